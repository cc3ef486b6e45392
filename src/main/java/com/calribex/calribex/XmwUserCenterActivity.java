/*
 * Shows an account panel filled from the shared XmwTimeData singleton. initViews sizes the panel
 * for landscape or portrait, inflates the matching content, binds the views and attaches click
 * listeners. initData fills in the name, phone, email label, avatar and coin text, and runs both
 * at creation and on every resume, so data changed by other screens shows up when the user
 * returns. Most buttons go through setTitle, which opens CommentActivity with a title and a type
 * string under request code 100. onActivityResult then closes this screen or refreshes labels.
 * Switching account goes through a WKDialog and XmwMatrix logout.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.calribex.app.lib.R;
import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.util.Tools;
import com.calribex.view.WKDialog;

public class XmwUserCenterActivity extends Activity {

    private ImageView tv_change;
    private ImageView tv_close,iv_user_icon;
    private TextView tv_user_name,tv_change_phone,tv_bind_email;
    private TextView tv_phone,tv_change_psw,tv_gg,tv_zx,tv_zd,tv_kf,tv_lb,tv_xmw;
    private TextView tv_xmb;
    private LinearLayout ll_content,ll_land,ll_port;
    private Window window;
    private LinearLayout ll_root,ll_root1;
    /**
     * Holds this activity so the anonymous listeners below can reach it, since inside them this is
     * the listener.
     */
    private XmwUserCenterActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xmw_user_center);
        instance = this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        Adjust.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }
    private void initViews(){
        window = getWindow();
        ll_content = (LinearLayout) findViewById(R.id.ll_content);

        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        ll_root1 = (LinearLayout) findViewById(R.id.ll_root1);
        // These casts need ll_root's parent to be a LinearLayout and ll_root1's parent to be a
        // FrameLayout in xmw_user_center. Any other parent type throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_root.getLayoutParams(); //取控件当前的布局参数
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) ll_root1.getLayoutParams(); //取控件当前的布局参数
        DisplayMetrics outMetrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Rect outRect = new Rect();
        // outRect.top is where the visible window frame starts, normally below the status bar. The
        // panel heights below subtract it so only usable space is counted.
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        if (XmwTimeData.getInstance().islandscape) {
//横屏
            ll_land = (LinearLayout) View.inflate(instance,R.layout.xmw_user_land,null);
            ll_content.addView(ll_land);
            // Multiplies before dividing so integer division truncates only once. Example: a
            // height of 1080 with top 60 gives 1020*81/100 = 826, and a width of 1920 gives
            // 1920*8/10 = 1536.
            layoutParams.height = (outMetrics.heightPixels-outRect.top )*81/100;
            layoutParams.width = outMetrics.widthPixels *8 /10;
        }else{
//竖屏
            ll_port = (LinearLayout) View.inflate(instance,R.layout.xmw_user_port,null);
            ll_content.addView(ll_port);
            // Portrait example: a height of 2340 with top 80 gives 2260*69/100 = 1559, and a width
            // of 1080 gives 1080*85/100 = 918.
            layoutParams.height = (outMetrics.heightPixels-outRect.top  )*69/100;
            layoutParams.width = outMetrics.widthPixels*85/100 ;

        }
        layoutParams1.gravity=Gravity.CENTER;
        layoutParams.gravity=Gravity.CENTER;
        ll_root.setLayoutParams(layoutParams); //使设置好的布局参数应用到控件
        ll_root1.setLayoutParams(layoutParams1); //使设置好的布局参数应用到控件

        // These lookups come after the orientation layout has been added to ll_content, so ids
        // defined inside that inflated layout can be found.
        tv_change= (ImageView) findViewById(R.id.tv_change);
        tv_close= (ImageView) findViewById(R.id.tv_close);
        iv_user_icon= (ImageView) findViewById(R.id.iv_user_icon);
        tv_user_name= (TextView) findViewById(R.id.tv_user_name);
        tv_phone= (TextView) findViewById(R.id.tv_phone);
        tv_xmb= (TextView) findViewById(R.id.tv_xmb);
        tv_change_phone= (TextView) findViewById(R.id.tv_change_phone);
        tv_change_psw= (TextView) findViewById(R.id.tv_change_psw);
        tv_bind_email= (TextView) findViewById(R.id.tv_bind_email);
        tv_gg= (TextView) findViewById(R.id.tv_gg);
        tv_zx= (TextView) findViewById(R.id.tv_zx);
        tv_zd= (TextView) findViewById(R.id.tv_zd);
        tv_kf= (TextView) findViewById(R.id.tv_kf);
        tv_lb= (TextView) findViewById(R.id.tv_lb);
        tv_xmw= (TextView) findViewById(R.id.tv_xmw);
        // Needs the fields bound above. onResume calls it again, so on first launch the views are
        // filled twice.
        initData();
        tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_change_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the mode from the label initData set. The unbound label opens binding with
                // type "0"; otherwise phone verification opens with type "1".
                if (tv_change_phone.getText().toString().trim().equals(instance.getResources().getString(R.string.xmw_c_binphone_01))) {
                    //                    绑定手机
                    setTitle(instance.getResources().getString(R.string.xmw_c_binphone_01), "0");
                }else{
                    setTitle(instance.getResources().getString(R.string.xmw_verify_phone_number), "1");
                }

            }
        });
        tv_bind_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "1" (bound, as the label shows) opens the unbind page; any other value opens binding.
                if (!XmwTimeData.getInstance().is_valid_email.equals("1")) {
                    setTitle(instance.getResources().getString(R.string.xmw_bind_email), "0");


                }else{
                    setTitle(instance.getResources().getString(R.string.xmw_remove_bind_email), "1");
                }

            }
        });
        tv_gg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitle(instance.getResources().getString(R.string.xmw_notice), "0");
            }
        });
        tv_zx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitle(instance.getResources().getString(R.string.xmw_news), "0");
            }
        });
        tv_lb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitle(instance.getResources().getString(R.string.xmw_pack), "0");
            }
        });
        tv_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitle(instance.getResources().getString(R.string.xmw_account_bill), "0");
            }
        });
        tv_xmw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitle(instance.getResources().getString(R.string.xmw_setting), "0");
                            }
        });
        tv_kf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitle(instance.getResources().getString(R.string.xmw_player_services), "0");
            }
        });
    }
    private void initData(){
        String nickname = XmwTimeData.getInstance().nickname;
        // The literal text "null" counts as no nickname, so the account name is shown instead.
        if (TextUtils.isEmpty(nickname) || nickname.equals("null")){
            tv_user_name.setText(XmwTimeData.getInstance().account);
        }else{
            tv_user_name.setText(XmwTimeData.getInstance().nickname);
        }
        String mobile = "";
        String phone = "";
        // A missing, empty or "null" mobile shows the unbound texts. Otherwise the number is shown
        // through Tools.ShowPhoneNumber, and the button label switches to changing the phone.
        if (XmwTimeData.getInstance().mobile == null || XmwTimeData.getInstance().mobile.equals("") || XmwTimeData.getInstance().mobile.equals("null")){
//                未绑定手机号
            tv_change_phone.setText(instance.getResources().getString(R.string.xmw_c_binphone_01));
            tv_phone.setText(instance.getResources().getString(R.string.xmw_unbound_phone_number));

        }else{
//                已经绑定了
            mobile = XmwTimeData.getInstance().mobile;
            phone = XmwTimeData.getInstance().mobile;
            if (mobile != null && phone != null ) {
                tv_change_phone.setText(instance.getResources().getString(R.string.xmw_change_the_phone_number));
                phone = Tools.ShowPhoneNumber(phone);
                tv_phone.setText(phone);
            }
        }

        // This runs on every initData call, but setOnClickListener replaces the previous listener
        // rather than adding another. The isFastClick check drops rapid repeat taps.
        tv_change_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (com.calribex.control.Tools.isFastClick()) {
                    XmwLog.i("xmw_paygo.setOn----->请不要重复点击支付按钮");
                    return;
                }
                // A verified mobile ("1") routes the password change through phone verification
                // with type "2". Without one, the reset-password page opens directly with type
                // "0".
                if (XmwTimeData.getInstance().is_valid_mobile.equalsIgnoreCase("1")) {
                    setTitle(instance.getResources().getString(R.string.xmw_verify_phone_number), "2");
                } else {
                    //进入修改密码页面
                    setTitle(instance.getResources().getString(R.string.xmw_reset_login_pwd),"0");
                }
            }
        });
        // The same is_valid_email flag drives the email button's click listener, so the label and
        // the action stay in step.
        if(XmwTimeData.getInstance().is_valid_email.equals("1")){
//            已经绑定邮箱了
            tv_bind_email.setText(instance.getResources().getString(R.string.xmw_remove_bind_email));
        }else{
//                点击进入邮箱绑定界面
            tv_bind_email.setText(instance.getResources().getString(R.string.xmw_bind_email));
        }
        // Skips loading for an empty avatar, so the icon from the layout stays in place.
        if (!TextUtils.isEmpty(XmwTimeData.getInstance().avatar))
            Tools.setUrlImg(XmwTimeData.getInstance().avatar,iv_user_icon);
        String coin=XmwTimeData.getInstance().coin;
        tv_xmb.setText(coin);

    }
    /**
     * Every page opens under request code 100, which is the code onActivityResult checks for
     * results 100 and 99.
     */
    private void setTitle(String title,String type) {
        Intent intent = new Intent(instance,CommentActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("type",type);
        startActivityForResult(intent,100);
    }
    private void showDialog() {
        final WKDialog dialog = new WKDialog(instance, instance.getResources().getString(R.string.xmw_s_login_state03),instance.getResources().getString(R.string.xmw_is_change_phone));
        dialog.setButtonText(instance.getResources().getString(R.string.ensure),instance.getResources().getString(R.string.cancel));
        // The dialog is not cancelable, so it closes only through one of its buttons.
        dialog.setCancelable(false);
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // This button's listener performs the logout. The other button only dismisses.
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                //切换到登录界面
                XmwMatrix.getInstance().logoutXMW(XmwMatrix.getInstance().mcontext,
                        new XmwIDispatcherCallback() {
                            @Override
                            public void onFinished(int resultCode, String resultInfo) {
                                // Only result code 0 continues: it closes this screen, stores
                                // isqiehuan = "1" in the "xmw" preferences, closes the Xmw layer
                                // and reports code 1 to changeUserCallback. Any other code leaves
                                // things as they are after the dismiss.
                                if (resultCode == 0) {
                                    onBackPressed();
                                    instance.getSharedPreferences("xmw", MODE_PRIVATE).edit().putString("isqiehuan","1").apply();
                                    XmwLog.e("xmt中切换账号");
                                    XmwMatrix.getInstance().closeXmw(XmwMatrix.getInstance().mcontext);
                                    XmwMatrix.getInstance().changeUserCallback.onFinished(1,"切换账号");
                                }
                            }
                        });
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 100 from CommentActivity closes this screen as well. A result of 99 means a
        // phone was bound, so the phone labels are refreshed from XmwTimeData. onActivityResult
        // already runs on the main thread, so runOnUiThread runs the block straight away.
        if (requestCode == 100 && resultCode == 100) {
            finish();
        }else if(requestCode == 100 && resultCode == 99) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
//                    绑定手机
                    String mobile = XmwTimeData.getInstance().mobile;
                    tv_change_phone.setText(instance.getResources().getString(R.string.xmw_change_the_phone_number));
                    tv_phone.setText(Tools.ShowPhoneNumber(mobile));
                }
            });
        }else if(requestCode == 1001){
            if(XmwTimeData.getInstance().is_valid_email.equals("1")){
//            已经绑定邮箱了
                tv_bind_email.setText(instance.getResources().getString(R.string.xmw_remove_bind_email));
            }else{
//                点击进入邮箱绑定界面
                tv_bind_email.setText(instance.getResources().getString(R.string.xmw_bind_email));


            }
        }else if (requestCode==1002){
            if(XmwTimeData.getInstance().is_valid_email.equals("1")){
//            已经绑定邮箱了
                tv_bind_email.setText(instance.getResources().getString(R.string.xmw_remove_bind_email));
            }else{
//                点击进入邮箱绑定界面
                tv_bind_email.setText(instance.getResources().getString(R.string.xmw_bind_email));


            }
        }
    }

}
