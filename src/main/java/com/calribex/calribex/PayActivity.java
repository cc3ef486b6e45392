/*
 * Shows a payment screen where the user picks a payment method from a grid, asks the server for an
 * order serial, and then hands off to a billing, web or wallet activity. onCreate registers
 * mHandler with XmwTimeData, builds the animations and views, loads the PayInfo from XmwMatrix,
 * and then posts messages 19 and 80 to fill the grid and the help panel. Nearly every view switch,
 * toast and close goes through mHandler message codes, so they run on the main thread even when
 * sent from HTTP or billing callbacks. paygo maps the checked grid index to a payment string, and
 * getOrder posts the signed order. The response picks GooglePay, PayPal or WalletPay, each of
 * which can start another activity and finish this one, while killMe may report a result code to
 * the current callback before closing.
 */
package com.calribex.calribex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.flurry.android.FlurryAgent;
import com.calribex.app.lib.R;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.AnimaCall;
import com.calribex.model.PayInfo;
import com.calribex.util.AppUtilConstants;
import com.calribex.util.PayUtil;
import com.calribex.util.Tools;
import com.calribex.util.XmwAnimationListener;
import com.calribex.view.XmwInstallTipDialog;
import com.calribex.view.XmwPayAdaper;
import com.calribex.view.XmwProgressDialog;
import com.calribex.view.XmwTipDialog;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PayActivity extends Activity {

	/**
	 * Set in onCreate and used by listeners and the order response handler to reach resources; it
	 * holds whichever PayActivity was created last.
	 */
	private static PayActivity instance;
	/**
	 * Replaced twice during startup: getpayinfo stores an empty PayInfo, then setpayinfo swaps in
	 * the XmwMatrix one that all later steps read.
	 */
	private static PayInfo payinfo;
	private Activity con;
	private SharedPreferences yxq_xmw_info;
	/**
	 * Grid index of the last chosen payment method, kept in the "yxq_xmw_info" preferences;
	 * initGrid falls back to 1 when the saved index is past the end of the grid.
	 */
	private int defaultPay = 1;
	private TextView xmw_helptencentnum;
	private String payqq = XmwTimeData.getInstance().KFQQ;
	String getOrder = XmwTimeData.getInstance().ahost + "/orders";
	/**
	 * While false, dispatchTouchEvent drops every touch; the animation listener's callback writes
	 * it, and message 101 sets it back to true.
	 */
	private boolean cantouch = true;

	/**
	 * Only one of these two is assigned, depending on the "ispandapay" intent extra; both receive
	 * the same XmwMatrix PayInfo.
	 */
	public PayInfo payinfopanda;
	public PayInfo payinfosp;

	private List<XmwPayAdaper.paytype> paytlist;
	private XmwPayAdaper paytypeAdp;
	private LinearLayout payView;
	private LinearLayout pandapay_view;
	private LinearLayout pandapay_back;
	private LinearLayout xmwhelp_view;
	private LinearLayout xmwhelp_back;
	private LinearLayout help_back;
	LinearLayout xmw_ll_pandapay_enough;
	LinearLayout xmw_ll_pandapay_notenough;

	private XmwAnimationListener anlistener;
	private Animation leftin, leftout, rightin, rightout;
	private Button xmw_paygo;
	private TextView xmw_paymaintitle2;
	private TextView tv_sure;
	private TextView tv_coin_sum;
	private TextView tv_coin_prompt;
	private TextView payorderinfomsg;
	private TextView tv_pay_cardtexttip;
	private TextView tv_coin_name;
	private Button xmw_panda_other;

	/**
	 * Result code that killMe turns into a callback code: 0 gives 99, 2 and 3 give 1, and any
	 * other value gives 0.
	 */
	private int isok = 0;
	private boolean ispaypanda = false;
	private int User_mount = 0;
	private int viplv = 0;
	private double rebate = 0.05;
	/**
	 * Stays -1 until initGrid marks the default item; paygo's default branch handles any value
	 * outside 0 to 2.
	 */
	private int checkindex = -1;
	public XmwProgressDialog progressDialog = null;

	private String pay_type = "0";// 1: PayPal, 2: rmpay

	/**
	 * When cantouch is false, the event is neither passed to the window nor to onTouchEvent, so no
	 * view reacts to touches while it is cleared.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (this.cantouch) {
			if (getWindow().superDispatchTouchEvent(ev)) {
				return true;
			}
			return this.onTouchEvent(ev);
		}
		return false;
	}

	/**
	 * Order matters: animations must exist before any message animates a view, getpayinfo must
	 * fill the payinfo fields before setpayinfo reads them, and messages 19 and 80 run only after
	 * onCreate returns and the layout is in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		con = this;
		// Publishing the handler lets code outside this class post the same message codes to this
		// screen.
		XmwTimeData.getInstance().handler = mHandler;
		initAnima();
		initUI();
		getpayinfo();
		setpayinfo();
		mHandler.sendEmptyMessage(19);
		mHandler.sendEmptyMessage(80);
	}

	/**
	 * Orientation comes from XmwTimeData.islandscape. Labels are built by prefixing the configured
	 * coin name, and every view lookup must come after setContentView.
	 */
	private void initUI() {
		if (!XmwTimeData.getInstance().islandscape)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.xmw_c_pay);
		yxq_xmw_info = this.getSharedPreferences("yxq_xmw_info", MODE_PRIVATE);
		// Defaults to index 1 when nothing has been saved yet.
		defaultPay = yxq_xmw_info.getInt("defaultPay", 1);

		xmw_paygo = (Button) findViewById(R.id.xmw_paygo);
		xmw_paymaintitle2 = (TextView) findViewById(R.id.xmw_paymaintitle2);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_coin_sum = (TextView) findViewById(R.id.tv_coin_sum);
		tv_coin_prompt = (TextView) findViewById(R.id.tv_coin_prompt);
		tv_coin_name = (TextView) findViewById(R.id.tv_coin_name);
		tv_coin_name.setText(XmwConfigData.getInstance().coinname);
		tv_coin_prompt.setText(XmwConfigData.getInstance().coinname
				+ "lacking\uff0cneed");
		tv_coin_sum.setText(XmwConfigData.getInstance().coinname + "balance:");
		tv_sure.setText(XmwConfigData.getInstance().coinname + "Pay?");
		xmw_paymaintitle2.setText(XmwConfigData.getInstance().coinname + "Pay");
		tv_pay_cardtexttip = (TextView) findViewById(R.id.tv_pay_cardtexttip);
		tv_pay_cardtexttip.setText(instance.getResources().getString(
				R.string.pay_cardtexttip));

		xmw_paygo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastClick filters a second tap that comes soon after the first, so one tap
				// cannot request two orders; the extra tap is only logged.
				if (com.calribex.control.Tools.isFastClick()) {
					XmwLog.i("xmw_paygo.setOn----->Please do not click the pay button repeatedly");
				} else {
					paygo();
				}
			}
		});

		payView = (LinearLayout) findViewById(R.id.pay_view2);

		pandapay_view = (LinearLayout) findViewById(R.id.pandapay_view);
		pandapay_back = (LinearLayout) findViewById(R.id.pandapay_back);
		xmw_panda_other = (Button) findViewById(R.id.xmw_panda_other);
		xmw_ll_pandapay_enough = (LinearLayout) findViewById(R.id.xmw_ll_pandapay_enough);
		xmw_ll_pandapay_notenough = (LinearLayout) findViewById(R.id.xmw_ll_pandapay_notenough);
		pandapay_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Message 4 slides the panda panel out to the right and the main pay view back in.
				mHandler.sendEmptyMessage(4);
			}
		});
		xmw_panda_other.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Shows a notice and then returns to the pay view instead of offering another
				// method.
				showMessage(instance.getResources().getString(
						R.string.xmw_platform_no));
				mHandler.sendEmptyMessage(4);
			}
		});

		LinearLayout payback = (LinearLayout) findViewById(R.id.pay_back);
		payback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Message 7 closes through killMe with the current isok, which is still 0 unless
				// message 103 or killMe(int) changed it, so a callback would receive code 99.
				mHandler.sendEmptyMessage(7);
			}
		});
	}

	/**
	 * Runs from message 80 once the layout exists; both back controls post 82, which slides the
	 * help panel out.
	 */
	public void initHelp() {
		xmw_helptencentnum = (TextView) findViewById(R.id.xmw_helptencentnum);
		xmwhelp_back = (LinearLayout) findViewById(R.id.xmwhelp_back);
		xmwhelp_view = (LinearLayout) findViewById(R.id.xmwhelp_view);
		help_back = (LinearLayout) findViewById(R.id.help_back);
		help_back.setVisibility(View.VISIBLE);
		xmw_helptencentnum.setText(con.getResources().getString(
				R.string.xmw_qq)
				+ payqq);
		xmw_helptencentnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		xmw_helptencentnum.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AppUtilConstants.QQ(PayActivity.instance, payqq);
				XmwLog.i("Contact number\uff1apayqq");
			}
		});

		xmwhelp_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mHandler.sendEmptyMessage(82);
			}
		});
		help_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mHandler.sendEmptyMessage(82);
			}
		});
	}

	/**
	 * A single listener serves all four animations; its callback writes cantouch, which lets the
	 * listener turn touch off and on around transitions.
	 */
	public void initAnima() {
		anlistener = new XmwAnimationListener(cantouch, new AnimaCall() {
			public void onCall(boolean cantouch1) {
				cantouch = cantouch1;
			}
		});
		leftin = AnimationUtils.loadAnimation(this, R.anim.appear_to_left);
		leftout = AnimationUtils.loadAnimation(this, R.anim.disappear_to_left);
		rightin = AnimationUtils.loadAnimation(this, R.anim.appear_to_right);
		rightout = AnimationUtils.loadAnimation(this, R.anim.disappear_to_right);

		leftin.setAnimationListener(anlistener);
		leftout.setAnimationListener(anlistener);
		rightin.setAnimationListener(anlistener);
		rightout.setAnimationListener(anlistener);
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity, which
	 * is the main thread. Codes: 4 panda back, 5 toast, 7 close, 8 show pay view, 19 build grid,
	 * 80 help link, 81 and 82 help in and out, 101 re-enable touch, 102 select item, 103 close
	 * with flag, 20001 error dialog, 20002 wallet install prompt.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				pandapay_view.setVisibility(View.GONE);
				pandapay_view.startAnimation(rightout);
				payView.setVisibility(View.VISIBLE);
				payView.startAnimation(rightin);
				break;
			case 5:
				// msg.obj must be a String; showMessage is the sender.
				Toast.makeText(PayActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 7:
				killMe();
				break;
			case 8:
				payView.setVisibility(View.VISIBLE);
				break;
			case 19:
				initGrid();
				// Calls refreshUI a second time after setpayinfo; it relies on setpayinfo having
				// already bound payorderinfomsg.
				refreshUI(payinfo.amount);
				payView.setVisibility(View.VISIBLE);
				payView.startAnimation(leftin);
				break;
			case 80:
				TextView helpview = (TextView) findViewById(R.id.payhelpabout);
				helpview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				helpview.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mHandler.sendEmptyMessage(81);
					}
				});
				initHelp();
				break;
			case 81:
				payView.setVisibility(View.GONE);
				payView.startAnimation(leftout);
				xmwhelp_view.setVisibility(View.VISIBLE);
				xmwhelp_view.startAnimation(leftin);
				break;
			case 82:
				xmwhelp_view.setVisibility(View.GONE);
				xmwhelp_view.startAnimation(rightout);
				payView.setVisibility(View.VISIBLE);
				payView.startAnimation(rightin);
				break;
			case 101:
				if (!cantouch)
					cantouch = true;
				break;
			case 102:
				// arg1 must be a valid index into paytlist. Every item is cleared before this one
				// is marked, so exactly one item stays checked and checkindex follows it.
				int index = msg.arg1;
				for (XmwPayAdaper.paytype pay : paytlist) {
					pay.ischecked = false;
				}
				paytlist.get(index).ischecked = true;
				paytypeAdp.notifyDataSetChanged();
				checkindex = index;
				break;
			case 103:
				// msg.obj must be an Integer. A flag of 0 goes through killMe(int), which stores 0
				// in isok; any other flag calls killMe() and leaves isok unchanged, so the flag
				// value itself is not kept.
				int paycheck_flag = (Integer) msg.obj;
				if (paycheck_flag == 0)
					killMe(paycheck_flag);
				else
					killMe();
				break;

			// Posted by WalletPay when the wallet package is not installed. The positive button
			// runs billing setup, and only on success opens the store page for the wallet package;
			// a failed setup posts 20001 with the result message.
			case 20002: // wallet
				XmwInstallTipDialog installTipDialog = new XmwInstallTipDialog(
						con);
				String wallet_name = XmwTimeData.getInstance().wallet_name;
				if (wallet_name != null && wallet_name != "") {
					installTipDialog.setAppName(wallet_name);
				}
				installTipDialog.setAppName(XmwTimeData.getInstance().wallet_name);
				installTipDialog.setAppIcon(XmwTimeData.getInstance().wallet_icon);
				installTipDialog.setMessage(XmwTimeData.getInstance().wallet_desc);
				installTipDialog.setPositiveButton(new OnClickListener() {
					public void onClick(View view) {
						String base64EncodedPublicKey = XmwTimeData
								.getInstance().base64EncodedPublicKey;
						mHelper = new IabHelper(con, base64EncodedPublicKey);
						Log.d("GooglePay", "Starting setup.");
						mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
							public void onIabSetupFinished(IabResult result) {
								Log.d("GooglePay", "Setup finished.");
								if (!result.isSuccess()) {
									Message message = new Message();
									message.what = 20001;
									message.obj = result.getMessage();
									mHandler.sendMessage(message);
								} else {
									launchAppDetail(
											con,
											XmwTimeData.getInstance().wallet_packagename);
								}
							}
						});
					}
				});
				installTipDialog.show();
				break;
			case 20001:
				String err_msg = (String) msg.obj;
				Log.e("PayActivity", "showTip_err_msg :" + err_msg);
				final XmwTipDialog TipsDialog = new XmwTipDialog(con);
				// A null or empty message shows no dialog at all.
				if (!Tools.isNullString(err_msg)) {
					// A billing-unavailable message is swapped for a fixed text before being
					// shown.
					if (err_msg.contains("Billing service unavailable on device")) {
						err_msg = "\u8bf7\u5148\u5b89\u88c5Google Play\u670d\u52a1";
					}
					TipsDialog.setContent(err_msg);
					TipsDialog.getSureView().setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							TipsDialog.cancel();
						}
					});
					TipsDialog.show();
				}
				break;
			}
		}
	};

	/**
	 * Both branches read the same XmwMatrix payInfo; which field receives it is decided by
	 * ispaypanda, which also controls signing and whether killMe reports to the callback.
	 */
	private void getpayinfo() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
			this.ispaypanda = bundle.getBoolean("ispandapay", false);
		payinfo = new PayInfo();
		if (ispaypanda) {
			payinfopanda = XmwMatrix.getInstance().payInfo;
		} else {
			payinfosp = XmwMatrix.getInstance().payInfo;
		}
	}

	/**
	 * The timestamp pattern MMddHHmmss gives month, day, hour, minute and second as two digits
	 * each, ten characters in total.
	 */
	private void setpayinfo() {
		if (ispaypanda)
			payinfo = payinfopanda;
		else
			payinfo = payinfosp;
		payinfo.setTimestamp(getTimeFormat());
		// payorderinfomsg is first bound here, so refreshUI works only after this line.
		payorderinfomsg = (TextView) this.findViewById(R.id.payorderinfomsg);
		refreshUI(payinfo.amount);
	}

	/**
	 * Prefixes the amount with "$ ", so an amount of "4.99" is shown as "$ 4.99".
	 */
	public void refreshUI(String chargeAmount) {
		payorderinfomsg.setText("$ " + chargeAmount);
	}

	/**
	 * paysort 5 selects the third image and name arrays, and any other value selects the first.
	 * These are static PayUtil fields, so the choice is shared. Each name array must be at least
	 * as long as its image array.
	 */
	private void initGrid() {
		GridView gridview = (GridView) findViewById(R.id.xmwgridview);
		paytlist = new ArrayList<XmwPayAdaper.paytype>();
		paytypeAdp = new XmwPayAdaper(this, paytlist, mHandler);

		if (XmwTimeData.getInstance().paysort == 5) {
			PayUtil.gridimg = PayUtil.gridimg3;
			PayUtil.name = PayUtil.name3;
		} else {
			PayUtil.gridimg = PayUtil.gridimg1;
			PayUtil.name = PayUtil.name1;
		}

		for (int i = 0; i < PayUtil.gridimg.length; i++) {
			int imageid = PayUtil.gridimg[i];
			String name = PayUtil.name[i];
			XmwPayAdaper.paytype pay = paytypeAdp.new paytype();
			pay.imageid = imageid;
			pay.name = name;
			pay.ischecked = false;
			paytlist.add(pay);
		}

		int size = paytlist.size();
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		// Each item takes 71 dp of width, so with 3 items at density 2.0 the grid is 426 px wide
		// and columns are 134 px. The 3 px spacing is raw pixels, and numColumns equal to the item
		// count keeps every item in one row.
		LayoutParams gridlp = new LinearLayout.LayoutParams((int) ((71 * size)
				* density), LayoutParams.WRAP_CONTENT);
		gridview.setLayoutParams(gridlp);
		gridview.setColumnWidth((int) (67 * density));
		gridview.setHorizontalSpacing(3);
		gridview.setStretchMode(GridView.NO_STRETCH);
		gridview.setNumColumns(size);

		// An out-of-range saved index is reset to 1, which assumes the grid has at least two
		// items; for example, a saved 2 with only two items becomes 1.
		if (defaultPay > PayUtil.gridimg.length - 1) {
			defaultPay = 1;
			paytlist.get(defaultPay).ischecked = true;
			checkindex = defaultPay;
		} else {
			paytlist.get(defaultPay).ischecked = true;
			checkindex = defaultPay;
		}
		gridview.setAdapter(paytypeAdp);
	}

	/**
	 * Index 0 means "google" when paysort is 2 and "walletpay" when it is 4, and with any other
	 * paysort the payment stays as it was. Indexes 1 and 2 set "paypal" and "rmpay". The chosen
	 * index is saved synchronously with commit.
	 */
	private void paygo() {
		XmwLog.i("\u70b9\u652f\u4ed8\u6309\u94ae,checkindex----->" + checkindex);
		switch (checkindex) {
		case 0://google or walletpay
			if (XmwTimeData.getInstance().paysort == 2) {
				payinfo.setPayment("google");
			}else if(XmwTimeData.getInstance().paysort == 4) {
				payinfo.setPayment("walletpay");
			}
			getOrder(payinfo);
			showProgress();
			break;
		case 1://PayPal
			payinfo.setPayment("paypal");
			getOrder(payinfo);
			showProgress();
			break;
		case 2://rmpay
			payinfo.setPayment("rmpay");
			getOrder(payinfo);
			showProgress();
			break;

		default:
			showMessage("Please Choose another payment method");
			break;
		}
		defaultPay = checkindex;
		yxq_xmw_info.edit().putInt("defaultPay", defaultPay).commit();
	}

	/**
	 * The progress dialog is reused and cannot be dismissed by the user; any exception from show
	 * is ignored so the order still proceeds.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new XmwProgressDialog(this);
		}
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		try {
			progressDialog.show();
		} catch (Exception e) {
		}

	}

	/**
	 * Does nothing when no dialog exists or none is showing, so it is called freely from every
	 * exit path.
	 */
	public void disprogress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Releases whichever IabHelper GooglePay, WalletPay or the wallet prompt created last.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		disprogress();
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	/**
	 * Posts to ahost + "/orders". The same time string is passed to signorder and sent as
	 * "timestamp", so the signature and the sent value line up.
	 */
	public void getOrder(PayInfo payinfo) {
		showMessage("Order Generated...");
		XmwTimeData.getInstance().android_id = Secure.getString(
				con.getContentResolver(), Secure.ANDROID_ID);

		String time = Tools.GetTimeNew();
		payinfo.setSign(Tools.signorder(payinfo, ispaypanda, time));

		AsyncHttpConnection instance = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		// agent_id is sent only when it is non-null and not empty.
		if (XmwTimeData.getInstance().agent_id != null
				&& !XmwTimeData.getInstance().agent_id
						.equalsIgnoreCase("")) {
			params.put("agent_id", XmwTimeData.getInstance().agent_id);
		}
		// The adjust payload is added only when gps_adid is set; if building the JSON fails, the
		// error is printed and the order is sent without it.
		if (XmwTimeData.getInstance().gps_adid != null) {
			JSONObject object = new JSONObject();
			try {
				object.put("app_token", XmwTimeData.getInstance().new_app_token);
				object.put("event_token",
						XmwTimeData.getInstance().ActiveNew);
				object.put("s2s", "1");
				object.put("gps_adid", XmwTimeData.getInstance().gps_adid);
				object.put("created_at", Tools.GetTimeNow());
				object.put("android_id",
						XmwTimeData.getInstance().android_id);
				object.put("revenue", payinfo.amount);
				object.put("currency", XmwTimeData.getInstance().currency);
				object.put("environment",
						XmwTimeData.getInstance().environment);
				params.put("adjust", object.toString());
				Log.e("adjust_object", object.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		params.put("account", XmwTimeData.getInstance().account);
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("amount", payinfo.getAmount());
		params.put("payment", payinfo.payment);
		params.put("timestamp", time);
		params.put("purchase_serial", payinfo.getPurchase_serial());
		params.put("sign", payinfo.getSign());

		instance.post(getOrder, params, new StringResponseHandler() {
			public void onResponse(String response, URL url, int returnCode) {
				disprogress();
				Log.e("order_content :", response);
				try {
					// 1001 and 1002 are the connection's timeout and network-failure codes;
					// anything else is parsed as JSON, and productid defaults to "1001".
					if (returnCode == 1001) {
						showMessage(PayActivity.instance.getResources().getString(
								R.string.xmw_request_timed_out));
					} else if (returnCode == 1002) {
						showMessage(PayActivity.instance.getResources().getString(
								R.string.xmw_network_connection_failed));
					} else {
						JSONObject jsonObject = new JSONObject(response);
						String serial = jsonObject.optString("serial", "");
						XmwTimeData.getInstance().productid = jsonObject
								.optString("productid", "1001");
						// An empty serial shows the server's error_description, but it is still
						// stored and passed to PayInGame(5, ...); only a non-empty serial leads to
						// a payment screen.
						if ("".equalsIgnoreCase(serial)) {
							String error_description = jsonObject.optString(
									"error_description", "");
							showMessage(con.getResources().getString(
									R.string.xmw_pay_except)
									+ error_description);
						}

						payinfo.purchase_serial = serial;
						System.out.println("order id:" + serial);

						XmwMatrix.getInstance().PayInGame(5, serial);

						if (!"".equalsIgnoreCase(serial)) {
							if (payinfo.payment.equals("google")) {
								GooglePay(
										con,
										payinfo.amount,
										serial, XmwTimeData.getInstance().productid);
							} else if (payinfo.payment.equals("paypal")) {
								PayPal(con, payinfo);
							} else if (payinfo.payment.equals("rmpay")) {
								PayPal(con, payinfo);
							} else if (payinfo.payment.equals("walletpay")) {
								WalletPay(
										con,
										payinfo.amount,
										serial,
										XmwTimeData.getInstance().productid);
							}
						}
					}
				} catch (Exception e) {
					// A JSON parse failure or any other exception in this block shows the
					// server-failure text and sends a log entry.
					showMessage(PayActivity.instance.getResources().getString(
							R.string.xmw_server_failed));
					e.printStackTrace();
					XmwLog.sendLog(con, "\u83b7\u53d6\u8ba2\u5355", e.toString());
				}
			}
		});
	}

	public IabHelper mHelper;

	/**
	 * Billing setup is used here to confirm that billing works before GooglePayActivity is opened
	 * with the amount, the order serial as payload, and the sku; on failure, message 20001 shows
	 * the setup error.
	 */
	public void GooglePay(final Context con, final String amount,
			final String payload, final String sku) {
		String base64EncodedPublicKey = XmwTimeData.getInstance().base64EncodedPublicKey;
		mHelper = new IabHelper(con, base64EncodedPublicKey);
		Log.d("GooglePay", "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("GooglePay", "Setup finished.");
				if (!result.isSuccess()) {
					Message message = new Message();
					message.what = 20001;
					message.obj = result.getMessage();
					mHandler.sendMessage(message);
				} else {
					Intent intent = new Intent(con, GooglePayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("amount", amount);
					bundle.putString("payload", payload);
					bundle.putString("sku", sku); // productId
					intent.putExtras(bundle);
					con.startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * pay_type becomes "1" for paypal and "2" for rmpay; any other payment keeps the previous
	 * value, which starts as "0".
	 */
	public void PayPal(Context con, PayInfo payinfo) {
		if (payinfo.payment.equals("paypal")) {
			pay_type = "1";
		} else if (payinfo.payment.equals("rmpay")) {
			pay_type = "2";
		}
		Intent intent = new Intent(con, PayPalActivity.class);
		intent.putExtra("paypal_url", XmwTimeData.getInstance().Paypal_url);
		intent.putExtra("order_serial", payinfo.purchase_serial);
		intent.putExtra("amount", payinfo.amount);
		intent.putExtra("pay_type", pay_type);
		con.startActivity(intent);
		finish();
	}

	/**
	 * With the wallet package missing, only the install prompt is shown. Otherwise, after billing
	 * setup succeeds, the wallet's package name + ".MainActivity" is started explicitly with the
	 * serial, amount, sku and isComeGame "1".
	 */
	public void WalletPay(final Context con, final String value,
			final String serial, final String sku) {
		if (!Tools.hasApplication(con, XmwTimeData.getInstance().wallet_packagename)) {
			mHandler.sendEmptyMessage(20002);
		} else {
			String base64EncodedPublicKey = XmwTimeData.getInstance().base64EncodedPublicKey;
			mHelper = new IabHelper(con, base64EncodedPublicKey);
			Log.d("GooglePay", "Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d("GooglePay", "Setup finished.");
					if (!result.isSuccess()) {
						Message message = new Message();
						message.what = 20001;
						message.obj = result.getMessage();
						mHandler.sendMessage(message);
					} else {
						Intent intent = new Intent();
						ComponentName componentName = new ComponentName(
								XmwTimeData.getInstance().wallet_packagename,
								XmwTimeData.getInstance().wallet_packagename + ".MainActivity");
						intent.putExtra("payload", serial);
						intent.putExtra("amount", value);
						intent.putExtra("sku", sku);
						intent.putExtra("isComeGame", "1");
						intent.setComponent(componentName);
						startActivity(intent);
						finish();
					}
				}
			});
		}
	}

	public void launchAppDetail(Context con, String packageName) {
		try {
			if (TextUtils.isEmpty(packageName))
				return;
			Uri uri = Uri.parse("market://details?id=" + packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setPackage("com.android.vending");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			con.startActivity(intent);
			finish();
		} catch (Exception e) {
			showMessage("Jump Fail");
		}
	}

	/**
	 * Posting code 5 lets background callbacks, such as the HTTP response, show toasts on the main
	 * thread.
	 */
	public void showMessage(String msg) {
		Message message = new Message();
		message.what = 5;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@SuppressLint("SimpleDateFormat")
	private String getTimeFormat() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddHHmmss");
		return simpleDateFormat.format(new Date());
	}

	public void killMe(int isok) {
		this.isok = isok;
		killMe();
	}

	/**
	 * The callback is told only when one is set and the screen is not in panda mode; finishPage
	 * runs either way.
	 */
	public void killMe() {
		disprogress();
		if (XmwMatrix.getInstance().curcallback != null && !ispaypanda) {
			if (isok == 0)
				XmwMatrix.getInstance().curcallback.onFinished(99, "\u652f\u4ed8\u5931\u8d25");
			else if (isok == 2)
				XmwMatrix.getInstance().curcallback.onFinished(1, "\u6b63\u5728\u5904\u7406");
			else if (isok == 3)
				XmwMatrix.getInstance().curcallback.onFinished(1, "\u672a\u652f\u4ed8");
			else
				XmwMatrix.getInstance().curcallback.onFinished(0, "\u652f\u4ed8\u6210\u529f");
		}
		finishPage();
	}

	public void finishPage() {
		PayActivity.this.finish();
	}

	/**
	 * Back first closes the panda panel or the help panel, and only then reports failure (isok 0)
	 * and closes. Other keys return false and are not consumed. If an exception occurs, a Flurry
	 * event is logged and the activity finishes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (pandapay_view.getVisibility() == View.VISIBLE)
				{
					mHandler.sendEmptyMessage(4);

				} else if (xmwhelp_view.getVisibility() == View.VISIBLE)
				{
					mHandler.sendEmptyMessage(82);
				} else {
					isok = 0;
					killMe();
				}
				return true;
			} catch (Exception e) {
				FlurryExceptionEvent("PayActivity", e.getMessage());
				e.printStackTrace();
				PayActivity.this.finish();
				return false;
			}
		} else
			return false;
	}

	/**
	 * The event name is "Exception-" + key, for example "Exception-PayActivity", with the message
	 * under "content".
	 */
	public void FlurryExceptionEvent(String key, String msg) {
		Map<String, String> events = new HashMap<String, String>();

		events.put("content", msg);
		FlurryAgent.logEvent("Exception-" + key, events);
	}

	/**
	 * Results are passed to mHelper only when a helper exists; with null data, the progress dialog
	 * is just hidden.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			disprogress();
			System.out.println("bundle is null");
		} else {
			System.out.println("resultCode:" + resultCode + " data:" + data
					+ " payinfo.getPayment()" + payinfo.getPayment());
			disprogress();
			if (mHelper == null)
				return;
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d("GooglePay", "onActivityResult handled by IABUtil.");
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}

	/**
	 * Adjust.onResume and Adjust.onPause track the SDK session, and PayInGame(4, "1") is sent on
	 * every resume, including the first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume();
		XmwMatrix.getInstance().PayInGame(4, "1");
	}
}
