/*
 * Hosts a web payment page inside a WebView and closes itself once the page reports a result.
 * onCreate sets the layout, initUI turns on JavaScript and attaches a page client and a chrome
 * client, and initData builds the page URL from intent extras and loads it. The page reports its
 * outcome through JavaScript alerts, which the chrome client turns into a toast and finish(). The
 * pay_type extra is state shared across the class: when it is "1", every link opens in this same
 * WebView and Back asks for confirmation before closing. The lifecycle methods pause and resume
 * the WebView and its timers, and onDestroy tears the view down.
 */
package com.calribex.calribex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.calribex.app.lib.R;
import com.calribex.control.XmwMatrix;
import com.calribex.util.Tools;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * paypal支付页面，展示paypal界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class PayPalActivity extends Activity {


    WebView webView;
    LinearLayout loading;
    /**
     * Overwritten in initData from the "pay_type" extra. Only the value "1" changes how links and
     * the Back key are handled.
     */
    private String pay_type="0";
    private String amount;

    private Context context;
    private AppEventsLogger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI looks up web_user_guide and loding in this layout, so both ids must exist in it.
        setContentView(R.layout.new_dialog_user_guide);

        context=this;
        logger = AppEventsLogger.newLogger(context);

        // initUI must run first, because initData calls loadUrl on the webView that initUI looks
        // up.
        initUI();
        initData();
    }

    /***
     * 初始化ui
     */
    private void initUI() {
        webView = (WebView) findViewById(R.id.web_user_guide);
        loading=(LinearLayout) findViewById(R.id.loding);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        //图片加载
        settings.setLoadsImagesAutomatically(true);


        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webView.setWebViewClient(new WebViewLoginClient());
        webView.setWebChromeClient(new WebViewLoginChromeClient());
    }
    //支付结果弹窗的监听
    private class WebViewLoginChromeClient extends WebChromeClient {
        /**
         * 监听返回结果
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.e("PayActivity",message );

            // The payment page reports its outcome through JS alerts, and only these three exact
            // texts close the activity. Returning true suppresses the native alert for every
            // message, so other alerts are only logged; each is confirmed so the page's script goes on.
            if (message.equals("支付完成")) {
                Toast.makeText(PayPalActivity.this, "Pay Success", Toast.LENGTH_SHORT).show();

                PayPalActivity.this.finish();
            }
            if (message.equals("支付失败")) {
                Toast.makeText(PayPalActivity.this, "Pay Fail", Toast.LENGTH_SHORT).show();

                PayPalActivity.this.finish();
            }
            if (message.equals("支付取消")) {
                Toast.makeText(PayPalActivity.this, "Pay CanCle", Toast.LENGTH_SHORT).show();

                PayPalActivity.this.finish();
            }
            result.confirm();
            return true;
        }

    }

    //监听
    private class WebViewLoginClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("webView",url);
            // When pay_type is "1", each link is loaded into this WebView and true is returned, so
            // this view keeps the navigation. For any other value the default handling decides.
            if (pay_type.equals("1")){
                    view.loadUrl(url);
                    Log.e("PayPal",url);
                return true;
                }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("PayPal","description = "+description+"\nfailingUrl = "+failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (webView!=null){

                // Shows the page and hides the loading view once a page finishes. onPageStarted
                // does the reverse, so the spinner covers every page load, redirects included.
                loading.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (webView!=null){
                loading.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

            }
        }
    }

    /**
     * 用户进入paypal支付页面
     * order_serial 订单号
     * language 语言
     * amount 金额
     */
    private void initData() {
        String url = getIntent().getStringExtra("paypal_url");
        String order_serial = getIntent().getStringExtra("order_serial");
        pay_type = getIntent().getStringExtra("pay_type");
        amount = getIntent().getStringExtra("amount");
        // Appends the order serial straight onto paypal_url, so the serial becomes the last path
        // segment only if the extra ends with a slash. The language query parameter comes from
        // Tools.getLanguage().
        webView.loadUrl(url + order_serial+"?language=" + Tools.getLanguage());
        Log.e("webView",url + order_serial);
    }



    /**
     * 上传FBsdk信息
     */
    public void logActiveNewEvent(String currency, String amount, double purchaseAmount) {

        // Logs a custom "ActiveNew" event whose value is purchaseAmount and whose parameters are
        // the two strings. It then logs a purchase parsed from the amount string, always in USD. A
        // non-numeric amount throws NumberFormatException from parseDouble.
        Bundle params = new Bundle();
        params.putString("currency", currency);
        params.putString("amount", amount);
        logger.logEvent("ActiveNew",
                purchaseAmount, params);

        BigDecimal logpurchaseAmount = BigDecimal.valueOf(Double.parseDouble(amount));
        logger.logPurchase(logpurchaseAmount, Currency.getInstance("USD"));
    }








    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With pay_type "1", Back opens a confirmation dialog instead of closing. If showing the
        // dialog throws, the error goes to Flurry and the activity closes. Both branches return
        // true, so the key never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pay_type.equals("1")){
                try {
                    // 询问是否取消支付
                    ShowDialogView("Whether to cancel this payment");

                } catch (Exception e) {
                    // 当方法出现异常的时候，使用Flurry上传异常
                    FlurryExceptionEvent("PayPalAct_onKeyDown", e.getMessage());
                    e.printStackTrace();
                    finish();
                }
            }else{
                finish();
            }

            return true; // 拦截事件
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * 异常接口Exception
     */
    public void FlurryExceptionEvent(String strAct, String strException) {
        // Builds the event name from strAct. For example, "PayPalAct_onKeyDown" becomes
        // "Exception-PayPalAct_onKeyDown", with the message under "content".
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", strException);
        FlurryAgent.logEvent("Exception-" + strAct, params);
    }





    /**
     * 显示退出提示dialog
     */
    public void ShowDialogView(String content) {
        // Confirm closes the payment page and Cancel only dismisses the dialog. Touches outside
        // the dialog are ignored, so only the buttons or Back close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("Notice");
        builder.setMessage(content);

        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 关闭dialog
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * activity展示时调用
     */
    @Override
    protected void onResume() {
        // pauseTimers in onPause pauses JavaScript timers for every WebView in the process, so
        // resumeTimers is needed here for the page's scripts to run again.
        webView.onResume();
        webView.resumeTimers();
        super.onResume();
        Adjust.onResume();
        XmwMatrix.getInstance().PayInGame(4,"1");
    }

    /**
     * activity 隐藏时调用
     */
    @Override
    protected void onPause() {
        webView.onPause();
        webView.pauseTimers();
        super.onPause();
        Adjust.onPause();
    }

    /**
     * 释放webview内存
     */
    @Override
    protected void onDestroy() {

        if (webView != null) {
            // Loads a blank page and clears the history before detaching and destroying the view.
            // Setting the field to null makes the page callbacks skip their visibility changes
            // afterwards.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }


}
