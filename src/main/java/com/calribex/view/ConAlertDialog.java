/*
 * Builds an exit prompt on a separate AlertDialog that the constructor creates and shows at once,
 * instead of using this Dialog's own window. The prompt is filled from a fixed layout. Its two
 * buttons take fill colors from the light and dark strings in XmwConfigData, and the exit button's
 * label comes from the subclass through Positivetext(). An advert image is loaded through the
 * loader shared in XmwTimeData. dismiss() closes that inner AlertDialog, so callers close the
 * visible prompt through this object.
 */
package com.calribex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calribex.app.lib.R;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.network.AsynImageLoader;
import com.calribex.util.Tools;

public abstract class ConAlertDialog extends Dialog {
	
	public LinearLayout alert_close;
	public Button qiehuanView,exitBtn;
	private Activity context;
	private ImageView xmwexitadvert;
	
	public ConAlertDialog getInstance() {
		return instance;
	}

	public ConAlertDialog instance;

	/**
	 * Positivetext() runs inside this constructor, before any subclass field initializers have
	 * run, so an override must not depend on the subclass's own fields.
	 */
	public ConAlertDialog(Activity context, int theme) {
		super(context, theme);
		this.context = context;
		this.instance = this;
		
		ad = new AlertDialog.Builder(context).create();
		ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		// The window content is set only after show(), because showing an AlertDialog installs its
		// own default content, which would overwrite a layout set earlier.
		ad.show();
		Window window = ad.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setContentView(R.layout.xmwalert_exit_layout);
		xmwexitadvert = (ImageView)window.findViewById(R.id.xmw_exit_image);
		qiehuanView = (Button) window.findViewById(R.id.xmwqiehuan);
		// The casts need the button backgrounds in the layout to be shape drawables.
		// Color.parseColor throws IllegalArgumentException for a malformed color string, and that
		// exception leaves the constructor.
		GradientDrawable dibg1 = (GradientDrawable) qiehuanView.getBackground();
		dibg1.setColor(Color.parseColor(XmwConfigData.getInstance().light));
		
		exitBtn = (Button) window.findViewById(R.id.xmwtuichu);
		GradientDrawable dibg2 = (GradientDrawable) exitBtn.getBackground();
		dibg2.setColor(Color.parseColor(XmwConfigData.getInstance().dark));
		
		alert_close = (LinearLayout) window.findViewById(R.id.alert_close);
		
		
		exitBtn.setText(Positivetext());
		
		/*
		 * 显示退出广告图片
		 */
		showImage();
	}
	
	/**
	 * This is the dialog that is actually shown; every view field above points into its window.
	 */
	private AlertDialog ad;

	/*
	 * 显示退出广告图
	 */
	private void showImage() {
		// Any exception while setting up the advert is caught and printed, so the prompt stays up
		// without the image.
		try {

			// The loader is created lazily once and then shared through XmwTimeData, so later
			// prompts reuse it. Its Handler is bound to the looper of the calling thread.
			if (XmwTimeData.getInstance().loader2 == null) {
				XmwTimeData.getInstance().loader2 = new AsynImageLoader(new Handler());
			}
			
			xmwexitadvert.setTag(XmwTimeData.getInstance().exitImg);
			XmwTimeData.getInstance().loader2.loadBitmap(xmwexitadvert);
			xmwexitadvert.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With a non-empty exitUrl, a tap opens it through any app that handles a view
					// intent; otherwise the tap only prints a line.
					if (!Tools.isNullString(XmwTimeData.getInstance().exitUrl)) {
						
						Uri uri = Uri.parse(XmwTimeData.getInstance().exitUrl);
						Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(mIntent);
						
					}else {
						System.out.println("\u5e7f\u544a\u56fe\u94fe\u63a5\u4e3a\u7a7a!");
					}
					
				}
			});
			
		} catch (Exception e) {
			System.out.println("\u663e\u793a\u9000\u51fa\u5e7f\u544a\u56fe\u5f02\u5e38!");
		}

	}

	/**
	 * Supplies the exit button label; it is called during construction.
	 */
	protected abstract String Positivetext();
	
	protected abstract void onPositiveButton();

	protected abstract String Title();

	protected abstract String content();

	protected abstract String Negativetext();

	protected abstract void NegativeButton();

	
	@Override
	public void dismiss() {
		ad.dismiss();
	}
}
