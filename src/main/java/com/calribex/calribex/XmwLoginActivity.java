/*
 * Runs the account screen: it restores saved accounts, then either logs in automatically or shows
 * the guest, account login, register, phone-register, find-password or help panel, and reports the
 * result through XmwMatrix's curcallback. All panels are RelativeLayouts inside one content view.
 * setView and backView swap them, and view_resource remembers which panel is showing. Network
 * calls go through AsyncHttpConnection, and their callbacks mostly report back by posting numbered
 * messages to the Handler from createHandler, which does the UI work. Six ListOrderedMap instances
 * keyed by username hold the saved accounts in parallel and are written to a JSON file after each
 * change. A successful login runs message 12, then getConfig, gethome and showWelcome, and finally
 * message 15, which closes the activity.
 */
package com.calribex.calribex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.calribex.app.lib.R;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.util.DeviceUtil;
import com.calribex.util.FileService;
import com.calribex.util.ListOrderedMap;
import com.calribex.util.MD5Ecnrypt;
import com.calribex.util.ScreenShotUtil;
import com.calribex.util.SimpleCrypto;
import com.calribex.util.Tools;
import com.calribex.view.FloatDialog;
import com.calribex.view.WKDialog;
import com.calribex.view.XmwAccountAdapter;
import com.calribex.view.XmwEditText;
import com.calribex.view.XmwTipDialog;
import com.calribex.view.picker.CountryPicker;
import com.calribex.view.picker.CountryPickerListener;
import com.calribex.webview.AccountActivity;
import com.calribex.webview.RealNameAuthActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XmwLoginActivity extends Activity {
    private static final String TAG = "XmwLoginActivity";
    /**
     * Set to this activity in onCreate and used throughout for string resources and as the context
     * for dialogs and analytics, so it refers to the most recently created instance.
     */
    public static Context con;
    private LinearLayout back_page_register_name;
    private LinearLayout back_page_login;
    private LinearLayout back_page_register_phone;
    private RelativeLayout ll_xmw_notice_bg;
    private Button Login_btn;
    private Button register_btn;
    private Button rephone_btn;
    private Button rephone_send;
    private XmwEditText rename_tv;
    private XmwEditText repwd_tv;
    private Handler handler;
    private ProgressDialog m_Dialog;
    private Animation leftin;
    private Animation leftout;
    private Animation rightin;
    private Animation rightout;
    /**
     * Private preferences file "yxq_xmw_info". getoldname reads a legacy username/password pair
     * from it and sets "isnewsdk" to true once that pair has been imported.
     */
    private SharedPreferences yxq_xmw_info;
    /**
     * mMainNames, mUserNames, mPasswords, mUserPhone, mUsersetguest and mUsertimeless are all
     * keyed by username and are filled, removed and cleared together. removeAccount and
     * getStringParams read them by the same index, so every insertion or removal must touch all
     * six. mMainNames holds the dropdown label (the phone number when one is stored, otherwise the
     * username), and mUserPhone uses "0" to mean no phone.
     */
    private ListOrderedMap mMainNames;
    private ListOrderedMap mUserNames;
    private ListOrderedMap mPasswords;
    private ListOrderedMap mUserPhone;
    private ListOrderedMap mUsersetguest;
    private ListOrderedMap mUsertimeless;
    private XmwAccountAdapter optionsAdapter; // 账号适配器
    /**
     * Layout ids of the panels swapped by setView and backView, assigned in onCreate.
     * view_resource holds the id currently on screen, and that panel is the one hidden by the next
     * setView or backView.
     */
    private int Auto_login, Login_resource, Login_resource2, Regist_resource,
            findtype_resource, pfind_resource, help_resource, view_resource;
    /**
     * Username and password of the current or last account. openfile fills them from the saved
     * file, every successful login or registration updates them, and getStringParams writes them
     * back as the top-level name and pass.
     */
    private String rename = "";
    public String repass = "";
    /**
     * Help contact value filled by gethelpmsg. While it is still empty, each tap on the help entry
     * starts another fetch.
     */
    private String helptencent = "";
    private ImageView iv_icon;
    private RelativeLayout hasAccount;
    private TextView guest_login_bottom1;
    private TextView guest_login_bottom2;
    private TextView twitter_login_bottom1;
    private TextView facebook_login_bottom2;
    private RelativeLayout onekey;
    boolean isqie = false;
    private TextView tv_sdk_version;
    private TextView tv_sdk_name;
    private LinearLayout ll_regist_title;
    private RelativeLayout rl_findtype_title;
    private RelativeLayout rl_find_psw_title;
    private RelativeLayout rl_regist_phone_title;
    private AppEventsLogger logger;
    private TextView register_phone_bottom_1;
    private TextView register_phone_bottom_2;

    private TextView tv_xmwhelp_back;

    private TextView userlogin_bottom1;
    private TextView userlogin_bottom2;
    private TextView register_user_bottom1;
    private TextView register_user_bottom2;
    private RelativeLayout rl_help_title;
    private View layout_option;
    private TextView userlogin_bottom3;
    private TextView tv_agreement;
    private TextView tv_agreement2;
    private RelativeLayout rl_welcome;
    private RelativeLayout rl_update_user;
    private ImageView wel_iv_icon;
    private ImageView up_iv_icon;

    /**
     * Endpoint URLs are concatenated when the activity object is constructed, so the XmwTimeData
     * host fields (ahost, ahostv3, ohost) must already be set before the activity starts. Later
     * changes to those hosts are not picked up here.
     */
    private String accountfind = XmwTimeData.getInstance().ahost
            + "/users/account/reset";
    private String registiUrl = XmwTimeData.getInstance().ahost + "/users";// 正常注册地址
    private String registiUrlFast = XmwTimeData.getInstance().ahostv3
            + "/users/guest";// 快速注册地址
    private String loginUrl = XmwTimeData.getInstance().ohost
            + "/oauth2/authorize";// 登入接口地址
    private String home = XmwTimeData.getInstance().ahost + "/users/home";
    private String help = XmwTimeData.getInstance().ahost + "/contacts";
    private String phonecodeurl = XmwTimeData.getInstance().ahost
            + "/captcha_codes";
    private String phoneregister = XmwTimeData.getInstance().ahost
            + "/users/mobile/register";
    private LinearLayout xmw_bind_back;
    private TextView xmw_bind_btn;
    private XmwEditText xmw_bind_et1;
    private XmwEditText xmw_bind_et2;
    private CountryPicker mCountryPicker;
    private TextView tv_select_country;
    private TextView tv_select_country_find;
    /**
     * Copied from the "isLandScape" extra in initXmwLoginActivity; it chooses sensor-portrait or
     * sensor-landscape orientation and is mirrored into XmwTimeData.
     */
    private boolean islandscape = false;
    /**
     * False while any panel animation runs. dispatchTouchEvent drops every touch event until this
     * turns true again.
     */
    private boolean cantouch = true;
    /**
     * One listener shared by all four slide animations. setView and backView start two animations
     * at once, so touch comes back as soon as whichever of the two ends first.
     */
    private Animation.AnimationListener anlistener = new Animation.AnimationListener()
    {

        @Override
        public void onAnimationStart(Animation animation) {
            cantouch = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            cantouch = true;
        }
    };
    Button cGetcode;
    private XmwEditText xmw_phone;
    private XmwEditText find_pwd;
    private XmwEditText get_code;
    private RelativeLayout find_pwd_btn;
    private LinearLayout phonefind;
    private LinearLayout xmw_help;
    private Button xmw_bind_getcode;
    /**
     * The guest upgrade banner is shown at most once per activity instance. On a later showWelcome
     * for a guest, the screen just closes after 800 ms.
     */
    private boolean hasShowUpdateTip = false;
    /**
     * Set when the guest taps the upgrade banner. That stops the automatic close that showWelcome
     * schedules 2000 ms later.
     */
    private boolean clickUpdate = false;
    private LinearLayout xmwhelp_back;
    private String deviceUrl = XmwTimeData.getInstance().ahost + "/devices";
    /**
     * Value of "real_name_auth" from the last login response. showWelcome compares it with "0" to
     * decide whether to show the real-name dialog.
     */
    private String real_name_auth;

    /**
     * Callbacks from the rows of the account dropdown built in initpop.
     */
    private XmwAccountAdapter.OnClicked onItemClicked = new XmwAccountAdapter.OnClicked()
    {

        // Closes the popup (uploadOptionPop toggles it while it is showing) and fills the form
        // with the chosen account. It then removes and re-adds that account through
        // updateNumberList, which also saves the list and refreshes the adapter.
        @Override
        public void onItemSelected(int position) {
            uploadOptionPop();
            setnamepass(mMainNames.getValue(position), mPasswords.getValue(position));
            updateNumberList(mMainNames.getValue(position), mPasswords.getValue(position), position);

        }

        // Deletes the row's account from all six maps, saves the file and reloads the adapter from
        // mMainNames so the row disappears at once.
        @Override
        public void onItemDelete(int position) {
            removeAccount(position);
            storeAccounts(null);
            optionsAdapter.setList(mMainNames.getAllValueList());
            optionsAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Slides forward from the panel in view_resource to xmw_id: hides the old panel, shows the new
     * one with the left-moving animations and records xmw_id as current. The account dropdown is
     * closed first so it does not stay floating over the new panel.
     */
    private void setView(int xmw_id) {
        if(selectPopupWindow != null){
            selectPopupWindow.dismiss();
            jiantou.setBackgroundResource(R.drawable.xmw_new_dropdown);
        }


        RelativeLayout out_view = (RelativeLayout) findViewById(view_resource);
        RelativeLayout in_view = (RelativeLayout) findViewById(xmw_id);
        out_view.setVisibility(View.GONE);
        out_view.startAnimation(leftout);
        in_view.setVisibility(View.VISIBLE);
        in_view.startAnimation(leftin);
        view_resource = xmw_id;
    }


    /**
     * Like setView, but leaves the current panel visible. It is used only to show the Auto_login
     * panel on top after a successful login.
     */
    private void setViewForLogin(int xmw_id) {

        if(selectPopupWindow != null){
            selectPopupWindow.dismiss();
            jiantou.setBackgroundResource(R.drawable.xmw_new_dropdown);
        }

        RelativeLayout in_view = (RelativeLayout) findViewById(xmw_id);
        in_view.setVisibility(View.VISIBLE);
        in_view.startAnimation(leftin);
        view_resource = xmw_id;
    }

    /**
     * Reverse of setView, using the right-moving animations to go back to xmw_id. The panel named
     * by view_resource is looked up and hidden, so view_resource must always hold an id that
     * exists in the layout.
     */
    private void backView(int xmw_id) {
        RelativeLayout out_view = (RelativeLayout) findViewById(view_resource);
        RelativeLayout in_view = (RelativeLayout) findViewById(xmw_id);
        out_view.setVisibility(View.GONE);
        out_view.startAnimation(rightout);
        in_view.setVisibility(View.VISIBLE);
        in_view.startAnimation(rightin);
        view_resource = xmw_id;
    }

    /**
     * True when the panel with this id is VISIBLE. onKeyDown uses it to decide where Back leads.
     */
    private boolean getViewVisible(int xmw_id) {
        return (((RelativeLayout) findViewById(xmw_id)).getVisibility() == View.VISIBLE);
    }

    /**
     * Fills the login form and makes name and pass the current account. The username field shows
     * the stored phone number instead of the name when mUserPhone holds anything other than "0".
     * For example, name "player1" with phone "5551234" shows 5551234, while a missing entry or "0"
     * shows player1. The password is always shown as given.
     */
    private void setnamepass(String name, String pass) {
        rename = name;
        repass = pass;
        String phone = mUserPhone.getValue(name);
        if (phone != null) {
            if (phone.equals("0")) {
                name_tv.setText(name);
            } else {
                name_tv.setText(mUserPhone.getValue(name));
            }
        } else {
            name_tv.setText(name);
        }
        pwd_tv.setText(pass);
        name_tv.setClearDrawableVisible(false);
    }

    /**
     * The startup order matters. The window feature must be requested before setContentView runs
     * in initXmwLoginActivity. The panel ids and the handler must exist first, because startFloat
     * and openfile post messages. The preferences must be opened before getoldname reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.i(TAG, "----->login create!");
        super.onCreate(savedInstanceState);
        con = this;
        logger = AppEventsLogger.newLogger(con);
        Auto_login = R.id.auto_layout;
        Login_resource = R.id.login_view_guest;
        Login_resource2 = R.id.login_view;
        Regist_resource = R.id.register_view;
        findtype_resource = R.id.xmw_findtypeview;
        pfind_resource = R.id.xmw_phonefindview;
        help_resource = R.id.xmwhelp_view;
        handler = createHandler();
        yxq_xmw_info = getSharedPreferences("yxq_xmw_info",
                Activity.MODE_PRIVATE);
        initXmwLoginActivity();

    }

    /**
     * Reads the launch extras, sets orientation and layout, then builds the views, shows or hides
     * the floating dialog and loads saved accounts. Message 90 calls this again, which rebuilds
     * every view and reloads the accounts. view_resource starts at the account login panel.
     */
    @SuppressLint("NewApi")
    private void initXmwLoginActivity() {
        Bundle bundle = getIntent().getExtras();
        islandscape = bundle.getBoolean("isLandScape", false);
        XmwTimeData.getInstance().islandscape = islandscape;
        int themeStyle = bundle.getInt("themeStyle", -1);
        isqie = false;
        if (!islandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.xmw_c_user);
        view_resource = Login_resource2;
        // themeStyle 2 swaps the user_view background. Any other value, including the default -1,
        // keeps the layout's own background.
        if (themeStyle == 2) {
            ((RelativeLayout) findViewById(R.id.user_view))
                    .setBackgroundResource(R.drawable.xmw_nomalbg);
        }
        // init must run before initaccount. openfile ends by posting message 30, and handling that
        // message reads the views and may go on to auto-login.
        init();
        startFloat();
        initaccount();
    }

    /**
     * Creates the shared FloatDialog on XmwMatrix's context the first time only. It then shows the
     * dialog for buoy "1" or dismisses it for "0" by posting 1000 or 1001; any other buoy value
     * leaves it unchanged. It runs at startup and again in message 20, after getConfig may have
     * changed buoy.
     */
    public void startFloat() {
        if (XmwMatrix.getInstance().floatDialog == null) {
            XmwMatrix.getInstance().floatDialog = new FloatDialog(
                    XmwMatrix.getInstance().mcontext);
        }
        if (XmwConfigData.getInstance().buoy.equals("1")) { // 开启悬浮框
            handler.sendEmptyMessage(1000);
        } else if (XmwConfigData.getInstance().buoy.equals("0")) { // 关闭悬浮框
            handler.sendEmptyMessage(1001);
        }
    }

    /**
     * Loads the four slide animations, looks up every panel's views and binds most clicks to
     * myClick. doClick then tells those views apart by identity.
     */
    private void init() {
        leftin = AnimationUtils.loadAnimation(this, R.anim.appear_to_left);
        leftout = AnimationUtils.loadAnimation(this, R.anim.disappear_to_left);
        rightin = AnimationUtils.loadAnimation(this, R.anim.appear_to_right);
        rightout = AnimationUtils.loadAnimation(this, R.anim.disappear_to_right);
        leftin.setAnimationListener(this.anlistener);
        leftout.setAnimationListener(this.anlistener);
        rightin.setAnimationListener(this.anlistener);
        rightout.setAnimationListener(this.anlistener);

        back_page_register_phone = (LinearLayout) findViewById(R.id.back_page_register_phone);
        back_page_register_name = (LinearLayout) findViewById(R.id.back_page_register_name);
        back_page_login = (LinearLayout) findViewById(R.id.back_page_login);
        back_page_register_phone.setOnClickListener(myClick);
        back_page_register_name.setOnClickListener(myClick);
        back_page_login.setOnClickListener(myClick);
        rl_help_title = (RelativeLayout) findViewById(R.id.rl_help_title);
        tv_xmwhelp_back = (TextView) findViewById(R.id.tv_xmwhelp_back);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);



        onekey = (RelativeLayout) findViewById(R.id.onekey);
        tv_sdk_name = (TextView) findViewById(R.id.tv_sdk_name);
        tv_sdk_name.setText(con.getResources().getString(
                R.string.xmw_passed));
        hasAccount = (RelativeLayout) findViewById(R.id.hasAccount);
        guest_login_bottom1 = (TextView) findViewById(R.id.guest_login_bottom1);
        twitter_login_bottom1 = (TextView) findViewById(R.id.twitter_login_bottom1);
        facebook_login_bottom2 = (TextView) findViewById(R.id.facebook_login_bottom2);
        rl_findtype_title = (RelativeLayout) findViewById(R.id.rl_findtype_title);
        onekey.setOnClickListener(myClick);
        guest_login_bottom1.setOnClickListener(myClick);
        hasAccount.setOnClickListener(myClick);
        twitter_login_bottom1.setOnClickListener(myClick);
        facebook_login_bottom2.setOnClickListener(myClick);

        // The one-key (fast guest) registration button is shown only when XmwTimeData.isonekey is
        // set.
        if (XmwTimeData.getInstance().isonekey) {
            onekey.setVisibility(View.VISIBLE);
        } else {
            onekey.setVisibility(View.GONE);
        }
        name_tv = (XmwEditText) findViewById(R.id.dl_dl_edit1);
        pwd_tv = (XmwEditText) findViewById(R.id.dl_dl_edit2);
        jiantou = (ImageView) findViewById(R.id.more_dlimg);
        Login_btn = (Button) findViewById(R.id.dl_dialog_button_cancel1);
        rl_regist_phone_title = (RelativeLayout) findViewById(R.id.rl_regist_phone_title);
        ll_xmw_notice_bg = (RelativeLayout) findViewById(R.id.ll_xmw_notice_bg);
        userlogin_bottom1 = (TextView) findViewById(R.id.userlogin_bottom1);
        userlogin_bottom2 = (TextView) findViewById(R.id.userlogin_bottom2);
        userlogin_bottom3 = (TextView) findViewById(R.id.userlogin_bottom3);
        ((LinearLayout) findViewById(R.id.more_dl))
                .setOnClickListener(more_dlclickListener);
        Login_btn.setOnClickListener(myClick);
        userlogin_bottom1.setOnClickListener(myClick);
        userlogin_bottom2.setOnClickListener(myClick);
        userlogin_bottom3.setOnClickListener(myClick);
        // Tapping the username field's clear icon also empties the password (myOndelTouched).
        // Touching the field closes the account dropdown (myOnTouch).
        name_tv.setOndelTouched(myOndelTouched);
        name_tv.setOnTouchListener(myOnTouch);
        rename_tv = (XmwEditText) findViewById(R.id.re_name);
        repwd_tv = (XmwEditText) findViewById(R.id.re_pwd);
        register_btn = (Button) findViewById(R.id.register_btn);
        register_user_bottom1 = (TextView) findViewById(R.id.register_user_bottom1);
        register_user_bottom2 = (TextView) findViewById(R.id.register_user_bottom2);
        ll_regist_title = (LinearLayout) findViewById(R.id.ll_regist_title);
        rl_find_psw_title = (RelativeLayout) findViewById(R.id.rl_find_psw_title);
        register_btn.setOnClickListener(myClick);
        register_user_bottom1.setOnClickListener(myClick);
        register_user_bottom2.setOnClickListener(myClick);
        rephone_number = (XmwEditText) findViewById(R.id.rephone_number);
        rephone_pw = (XmwEditText) findViewById(R.id.rephone_pw);
        rephone_code = (XmwEditText) findViewById(R.id.rephone_code);
        rephone_send = (Button) findViewById(R.id.rephone_send);
        rephone_btn = (Button) findViewById(R.id.rephone_btn);
        register_phone_bottom_1 = (TextView) findViewById(R.id.register_phone_bottom_1);
        register_phone_bottom_2 = (TextView) findViewById(R.id.register_phone_bottom_2);
        rephone_send.setOnClickListener(myClick);
        rephone_btn.setOnClickListener(myClick);
        register_phone_bottom_1.setOnClickListener(myClick);
        register_phone_bottom_2.setOnClickListener(myClick);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        tv_agreement2 = (TextView) findViewById(R.id.tv_agreement2);
        tv_agreement.setOnClickListener(myClick);
        tv_agreement2.setOnClickListener(myClick);
        initphonefind();
        tv_select_country = (TextView) findViewById(R.id.tv_select_country);
        tv_select_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSelectCountry();
            }
        });

        // get_code was assigned inside initphonefind above, so initphonefind must stay before this
        // chaining call.
        name_tv.setnextedit(pwd_tv);
        rename_tv.setnextedit(repwd_tv);
        get_code.setnextedit(find_pwd);
        phonefind = (LinearLayout) findViewById(R.id.xmw_phonefind);
        phonefind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setView(pfind_resource);
            }
        });
        xmw_help = (LinearLayout) findViewById(R.id.xmw_help);
        xmw_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Help contact data is fetched only when needed. Message 80 is posted right away
                // and shows whatever kf_email XmwTimeData holds at that moment.
                if (helptencent.equalsIgnoreCase("")) {
                    gethelpmsg();
                }
                handler.sendEmptyMessage(80);
            }
        });

        inithelp();
        // The close button posts 21, which reports cancellation (code 99) to the caller before
        // finishing.
        findViewById(R.id.login_close).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(21);
                    }
                });
        initWelcomeView();
    }

    /**
     * Opens a CountryPicker dialog fragment. The chosen dial code is shown on tv_select_country
     * and copied into C_code, which getPhoneCode and phoneRegister send as nationcode after
     * stripping the '+'.
     */
    @SuppressLint("NewApi")
    private void ShowSelectCountry() {
        mCountryPicker = CountryPicker.newInstance("Select Country");
        mCountryPicker.setListener(new CountryPickerListener() {
            @SuppressLint("NewApi")
            @Override
            public void onSelectCountry(String name, String code,
                                        String dialCode, int flagDrawableResID) {
                tv_select_country.setText(dialCode);
                C_code = tv_select_country.getText().toString();
                mCountryPicker.dismiss();
            }
        });
        mCountryPicker.show(getFragmentManager(), "COUNTRY_PICKER");
    }

    /**
     * Both post-login banners start hidden; showWelcome later makes one of them visible.
     */
    private void initWelcomeView() {
        rl_welcome = (RelativeLayout) findViewById(R.id.rl_welcome);
        rl_update_user = (RelativeLayout) findViewById(R.id.rl_update_user);
        wel_iv_icon = (ImageView) findViewById(R.id.wel_iv_icon);
        up_iv_icon = (ImageView) findViewById(R.id.up_iv_icon);

        rl_welcome.setVisibility(View.GONE);
        rl_update_user.setVisibility(View.GONE);
    }

    /**
     * Both back buttons on the help panel slide back to the account login panel.
     */
    private void inithelp() {
        xmwhelp_back = (LinearLayout) findViewById(R.id.xmwhelp_back);
        xmwhelp_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backView(Login_resource2);
            }
        });
        findViewById(R.id.help_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        backView(Login_resource2);
                    }
                });
    }

    /**
     * Sets up the find-password-by-phone panel. It has its own country picker, which writes the
     * same C_code field as the register panel, a get-code button handled by doClick, and a submit
     * button that calls resetpass.
     */
    private void initphonefind() {
        xmw_phone = (XmwEditText) findViewById(R.id.xmw_phone);
        get_code = (XmwEditText) findViewById(R.id.get_code);
        find_pwd = (XmwEditText) findViewById(R.id.find_pwd);
        tv_select_country_find = (TextView) findViewById(R.id.tv_select_country_find);
        tv_select_country_find.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                mCountryPicker = CountryPicker.newInstance("Select Country");
                mCountryPicker.setListener(new CountryPickerListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onSelectCountry(String name, String code,
                                                String dialCode, int flagDrawableResID) {
                        tv_select_country_find.setText(dialCode);
                        C_code = tv_select_country_find.getText().toString();
                        mCountryPicker.dismiss();
                    }
                });
                mCountryPicker.show(getFragmentManager(), "COUNTRY_PICKER");
            }
        });
        // find_back1 returns to the find-type chooser, while find_back returns straight to account
        // login.
        findViewById(R.id.find_back1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backView(findtype_resource);
            }
        });
        tv_sdk_version = (TextView) findViewById(R.id.tv_sdk_version);
        tv_sdk_version.setText(XmwTimeData.getInstance().StrSDKVersion);
        cGetcode = (Button) findViewById(R.id.cre_getcode);
        cGetcode.setOnClickListener(myClick);
        findViewById(R.id.find_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        backView(Login_resource2);
                    }
                });
        find_pwd_btn = (RelativeLayout) findViewById(R.id.find_pwd_btn);
        // Only the new password is checked here: it must be non-empty and at least 6 characters,
        // so "12345" is rejected. Phone and code go to the server as typed, and resetpass is
        // called with no username.
        find_pwd_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                String cxmw_phone = xmw_phone.getText().toString();
                String cfind_pwd = find_pwd.getText().toString();
                String cget_code = get_code.getText().toString();
                if ("".equalsIgnoreCase(cfind_pwd)) {
                    showMessage(con.getResources().getString(
                            R.string.xmw_pwd_no_empty));
                    return;
                }
                if (cfind_pwd.length() < 6) {
                    showMessage(con.getResources().getString(
                            R.string.xmw_pwd_no_six));
                    return;
                }
                resetpass(null, cxmw_phone, cget_code, cfind_pwd);
            }
        });

    }

    /**
     * Swallows every touch while cantouch is false. On ACTION_DOWN outside the focused
     * XmwEditText, it hides every field's clear icon and the soft keyboard, then lets normal
     * dispatch run. Other actions go to the window first and fall back to onTouchEvent, which also
     * closes the dropdown.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!this.cantouch) return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = getCurrentFocus();
            if (isShouldHideInput(focused, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                this.name_tv.setClearDrawableVisible(false);
                this.pwd_tv.setClearDrawableVisible(false);
                this.rename_tv.setClearDrawableVisible(false);
                this.repwd_tv.setClearDrawableVisible(false);
                this.xmw_phone.setClearDrawableVisible(false);
                this.get_code.setClearDrawableVisible(false);
                this.find_pwd.setClearDrawableVisible(false);
                if (imm != null)
                    imm.hideSoftInputFromWindow(
                            focused.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * True only when the focused view is an XmwEditText and the touch lies strictly outside its
     * bounds. The bounds come from getLocationInWindow plus the view's size. For example, a field
     * at (40, 200) sized 300x60 covers x 40..340 and y 200..260, so a touch at raw (350, 230)
     * returns true and the keyboard closes, while one at (100, 230) returns false. Touches exactly
     * on an edge count as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && v instanceof XmwEditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if ((event.getRawX() > left) && (event.getRawX() < right)
                    && (event.getRawY() > top) && (event.getRawY() < bottom))
                return false;
            return true;
        }
        return false;
    }

    /**
     * GETs the contacts endpoint for this client id. On 200 it stores "qq" in helptencent and
     * XmwTimeData.KFQQ, along with kf_email and bbslink. Non-200 responses and bad JSON leave the
     * previous values in place.
     */
    private void gethelpmsg() {
        AsyncHttpConnection instance = AsyncHttpConnection.getInstance();
        ParamsWrapper wrapper = new ParamsWrapper();
        wrapper.put("client_id", XmwTimeData.getInstance().OAppId);
        instance.get(help, wrapper, new StringResponseHandler() {
            @Override
            protected void onResponse(String object, URL url, int state) {
                if (state == 200) {

                    try {
                        JSONObject json = new JSONObject(object);
                        helptencent = json.optString("qq", "");
                        XmwTimeData.getInstance().KFQQ = helptencent;
                        XmwTimeData.getInstance().kf_email = json.optString("email", "");
                        XmwTimeData.getInstance().bbslink = json.optString(
                                "bbs_link", "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts a registration. With isfast true it sends only client, device and agent fields to the
     * guest URL, and the server returns a generated username and password. With isfast false it
     * sends username, password and optional mobile to the normal URL. On success the account is
     * saved through updatausers, followed by message 4 (show the filled login form) or message 7
     * (fill the form and log in at once).
     */
    private void callServiceHttpPost(String username, String mobile,
                                     String pwd, boolean isfast) {
        AsyncHttpConnection instance = AsyncHttpConnection.getInstance();
        ParamsWrapper wrapper = new ParamsWrapper();
        if (!isfast) {
            if (mobile != null) {
                wrapper.put("mobile", mobile);
            }
            wrapper.put("password", pwd);
            wrapper.put("username", username);
        }
        wrapper.put("client_id", XmwTimeData.getInstance().OAppId);
        wrapper.put("IMEI", XmwTimeData.getInstance().XmwIMEI);
        // agent_id is sent only when set and non-empty; doLogin and phoneRegister follow the same
        // rule.
        if (XmwTimeData.getInstance().agent_id != null && !XmwTimeData.getInstance().agent_id.equalsIgnoreCase("")) {
            wrapper.put("agent_id", XmwTimeData.getInstance().agent_id);
        }
        String url = "";
        if (!isfast) {
            url = registiUrl;
        } else {
            url = registiUrlFast;
        }
        Log.e("callServiceHttpPost", "client_id = " + XmwTimeData.getInstance().OAppId);
        instance.post(url, wrapper, new StringResponseHandler() {
            @Override
            protected void onResponse(String object, URL url, int state) {
                XmwLog.i("callServiceHttpPost_state   :" + state);
                if (state == 200) {
                    try {
                        JSONObject json = new JSONObject(object);
                        // Registration analytics are recorded as soon as the body parses as JSON,
                        // before any account fields are read.
                        RegistrationEvent("Registration");
                        logCompletedRegistrationEvent("account");
                        SendRegisterSuccess("1");
                        // A normal registration keeps the values the user typed; the response body
                        // is not used for them.
                        if (!isfast) {

                            rename = username;
                            repass = pwd;
                            showMessage(con.getResources().getString(
                                    R.string.xmw_regist_success));

                        } else {

                            // A fast registration takes the generated credentials from the
                            // response; missing fields become empty strings.
                            rename = json.optString("username", "");
                            repass = json.optString("password", "");

                            Log.i("Registration", "你好呀" + rename);
                            // Only when external storage reports mounted, the new credentials are
                            // appended to a file named after the username in xmwanuser under
                            // getFilesDir(): username bytes, then password bytes, with no
                            // separator. ScreenShotUtil.createRegistView is given the same pair. A
                            // failure in either step is only printed and does not stop the login
                            // flow.
                            String state2 = Environment.getExternalStorageState();
                            if (state2.equals(Environment.MEDIA_MOUNTED)) {
                                // 快速注册的账号另存一份到本应用的私有目录
                                String xmw_myUser = getFilesDir()
                                        .getAbsolutePath() + "/xmwanuser";
                                String xmw_myUserName = xmw_myUser + "/";
                                File file1 = new File(xmw_myUser);
                                if (!file1.exists()) {
                                    file1.mkdirs();
                                }
                                File file2 = new File(xmw_myUserName, rename);
                                try {
                                    FileOutputStream outputstream = new FileOutputStream(
                                            file2, true);
                                    outputstream.write(rename.getBytes());
                                    outputstream.write(repass.getBytes());
                                    outputstream.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    new ScreenShotUtil(XmwLoginActivity.this)
                                            .createRegistView(rename, repass);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Saves the account into the dropdown maps and the file before the
                        // progress indicator closes and the next screen is chosen.
                        updatausers(rename, repass);
                        dismissProcess();
                        if (!isfast) {
                            regtologin();
                        } else {
                            fastregtologin();
                        }
                    } catch (Exception e) {
                        // Any exception in the success path, including bad JSON, is reported as
                        // abnormal data and recorded as a failed registration.
                        dismissProcess();
                        SendRegisterSuccess("0");
                        showMessage(con.getResources().getString(
                                R.string.xmw_abnormal_data));
                        e.printStackTrace();
                    }

                } else if (state == 1001) {
                    // 1001 and 1002 are the connection layer's own codes, shown as timeout and
                    // connection failure. Any other status shows the server's error_description,
                    // or the connection-failed text if the body is not JSON.
                    dismissProcess();
                    SendRegisterSuccess("0");
                    showMessage(con.getResources().getString(
                            R.string.xmw_request_timed_out));
                } else if (state == 1002) {

                    dismissProcess();
                    SendRegisterSuccess("0");
                    showMessage(con.getResources().getString(
                            R.string.xmw_network_connection_failed));
                } else {
                    dismissProcess();
                    SendRegisterSuccess("0");
                    try {
                        JSONObject json = new JSONObject(object);
                        String error_description = json.optString(
                                "error_description", "");
                        showMessage(error_description);
                    } catch (JSONException e) {
                        showMessage(con.getResources().getString(
                                R.string.xmw_network_connection_failed));
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shows the progress indicator through message 91 before posting; every response branch of
     * callServiceHttpPost closes it again.
     */
    private void doRegister(final String username, String mobile, String pwd,
                            boolean isfast) {
        showProcess("Registration...");
        callServiceHttpPost(username, mobile, pwd, isfast);
    }

    /**
     * Posts account and password to the OAuth authorize URL with a fixed version "300". A 200
     * carrying a non-empty authorization_code counts as success: the credentials become current
     * and are saved, the token is built, login-day analytics run, and message 12 passes
     * {"authorization_code": ...} on to the caller. A 200 without the code, a timeout or a
     * connection error sends message 81 back to the login panel. Any other status shows the server
     * error and stays on the current panel.
     */
    private void doLogin(final String usename, String password) {
        Log.e("zwk", "调用doLogin--");
        // showloginAuto skips the progress indicator when m_Dialog is set.
        showloginAuto("Login...");
        FlurryEvent("doLogin_begin", "");
        AsyncHttpConnection instance = AsyncHttpConnection.getInstance();
        ParamsWrapper wrapper = new ParamsWrapper();
        wrapper.put("account", usename);
        wrapper.put("password", password);
        wrapper.put("version", "300");
        wrapper.put("client_id", XmwTimeData.getInstance().OAppId);
        if (XmwTimeData.getInstance().agent_id != null && !XmwTimeData.getInstance().agent_id.equalsIgnoreCase("")) {
            wrapper.put("agent_id", XmwTimeData.getInstance().agent_id);
        }
        instance.post(loginUrl, wrapper, new StringResponseHandler() {
            @Override
            public void onResponse(String response, URL url, final int state) {
                // The progress indicator is dismissed for every outcome before the status is
                // examined.
                dismissProcess();
                FlurryEvent("doLogin_end", response);
                XmwLog.i("url:" + url);
                XmwLog.i("state:" + state);
                switch (state) {
                    case 200:
                        try {
                            FlurryEvent("doLogin_success", "");
                            JSONObject json = new JSONObject(response);
                            real_name_auth = json.optString("real_name_auth", "");
                            String authorization_code = json.optString("authorization_code", "");
                            int login_days = json.optInt("login_days", 0);
                            // The response's token is stored in access_token_new even when
                            // authorization_code turns out to be empty.
                            XmwTimeData.getInstance().access_token_new = json.optString("token", "");
                            if (!"".equalsIgnoreCase(authorization_code)) {
                                JSONObject user = new JSONObject();
                                user.put("authorization_code",
                                        authorization_code);
                                XmwTimeData.getInstance().account = usename;
                                XmwConfigData.getInstance().account = usename;
                                rename = usename;
                                repass = password;
                                updatausers(rename, repass);
                                // xmw_settoken builds access_token from the raw credentials, or
                                // only closes XmwMatrix's progress when isRonghe is set.
                                xmw_settoken(rename, repass,
                                        XmwTimeData.getInstance().OAppId);
                                LoginDayEvent(login_days);
                                SendLoginSuccess("1");
                                Message msg = new Message();
                                msg.what = 12;
                                msg.obj = user.toString();
                                handler.sendMessage(msg);
                            } else {
                                SendLoginSuccess("0");
                                String error_description = json
                                        .optString("error_description", "");
                                showMessage(con.getResources().getString(
                                        R.string.xmw_login_fail)
                                        + "\n" + error_description);
                                handler.sendEmptyMessage(81);
                                return;
                            }
                        } catch (JSONException e) {
                            // Bad JSON in a 200 response is handled like a connection failure and
                            // returns to the login panel.
                            FlurryEvent("doLogin_fail04", e.toString());
                            SendLoginSuccess("0");
                            showMessage(con.getResources().getString(R.string.xmw_network_connection_failed));
                            handler.sendEmptyMessage(81);
                            e.printStackTrace();
                        }
                        break;
                    case 1001:
                        FlurryEvent("doLogin_fail01", "");
                        SendLoginSuccess("0");
                        showMessage(con.getResources().getString(
                                R.string.xmw_login_timed_out));
                        handler.sendEmptyMessage(81);
                        break;
                    case 1002:
                        FlurryEvent("doLogin_fail02", "");
                        SendLoginSuccess("0");
                        showMessage(con.getResources().getString(
                                R.string.xmw_network_connection_failed));
                        handler.sendEmptyMessage(81);
                        break;
                    default:
                        FlurryEvent("doLogin_fail03", "");
                        SendLoginSuccess("0");
                        try {
                            JSONObject json = new JSONObject(response);
                            String error_description = json.optString(
                                    "error_description", "");
                            showMessage(con.getResources().getString(R.string.xmw_login_fail)
                                    + "\n" + error_description);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Dispatches on resultCode; requestCode is not checked. Code 11 comes back from switching
     * accounts: the returned newUser and newPsw are saved, and the account that was current
     * (rename) is removed from the list by its index in mUserNames. Codes 12 and 99 just close the
     * screen through message 15. Code 99 first clears IS_GUEST unless XmwTimeData still reports a
     * guest.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String user,psw;
        switch (resultCode) {
            case 11: //切换账号回调
                Bundle b = data.getExtras();
                // If the result carries no extras, b is null and the NullPointerException from
                // b.getString is caught here. Either way, message 15 then closes the screen.
                try {
                    user = b.getString("newUser");
                    psw = b.getString("newPsw");
                    if(!TextUtils.isEmpty(user) && !TextUtils.isEmpty(psw)) {
                        // rename must be captured before updatausers, because updatausers
                        // overwrites it with the new user.
                        String guest = rename;
                        updatausers(user, psw);
                        removeAccount(mUserNames.getAllValueList().indexOf(guest));
                        storeAccounts(null);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(15);
                break;
            case 12:
                handler.sendEmptyMessage(15);
                break;
            case 99:
                if (!XmwTimeData.getInstance().IS_GUEST) {
                    IS_GUEST = false;
                }
                handler.sendEmptyMessage(15);
            default:
                break;
        }
    }

    /**
     * Asks a registered user without a verified mobile whether to bind a phone. The positive
     * button opens CommentActivity with type "0" for request 100. The negative button closes the
     * login screen through message 15. The dialog cannot be dismissed with Back.
     */
    private void showBindPhoneDialog() {
        final WKDialog d = new WKDialog(XmwLoginActivity.con,
                con.getResources().getString(R.string.xmw_whether_bind), con
                .getResources().getString(R.string.xmw_bind_check));
        d.setButtonText(
                con.getResources().getString(R.string.xmw_nextup),
                con.getResources().getString(R.string.xmw_to_bind));
        d.setCancelable(false);
        d.setPositiveButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(XmwLoginActivity.this,
                        CommentActivity.class);
                mIntent.putExtra(
                        "title",
                        con.getResources().getString(
                                R.string.xmw_c_binphone_01));
                mIntent.putExtra("type", "0");
                startActivityForResult(mIntent, 100);

            }
        });
        d.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                handler.sendEmptyMessage(15);
            }
        });
        d.show();
    }

    /**
     * Final step after gethome. It may first show the real-name dialog, then lays the Auto_login
     * panel on top and decides how the screen closes. A registered user with a verified mobile
     * sees the welcome banner and the screen closes after 800 ms. Without a verified mobile, it
     * closes after 800 ms when is_show_valid_mobile is 0 and shows the bind-phone dialog
     * otherwise. A guest sees the upgrade banner once, and the screen closes after 2000 ms unless
     * the banner is tapped.
     */
    private void showWelcome(String rename) {
        dismissProcess();
        // The dialog appears only when the config's real_name_auth is "1" and this login reported
        // "0". It is the forced variant when force_real_name_auth is also "1". For example, config
        // "1", force "0", login "0" gives the skippable dialog, and login "1" gives none.
        if (XmwConfigData.getInstance().real_name_auth.equals("1")) {
            if (XmwConfigData.getInstance().real_name_auth.equals("1") && real_name_auth.equals("0")
                    || XmwConfigData.getInstance().force_real_name_auth.equals("1") && real_name_auth.equals("0")) {
                if (XmwConfigData.getInstance().force_real_name_auth.equals("1")) {
                    showDialog(true);
                } else {
                    showDialog(false);
                }
            }
        }
        setViewForLogin(Auto_login);
        // IS_GUEST and is_valid_mobile were set by gethome. If that request failed, they keep
        // their earlier values, which start as false.
        if (!IS_GUEST) {
            XmwLog.e("正式用户");
            rl_welcome.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.auto_user)).setText(rename);
            if (is_valid_mobile) {
                rl_update_user.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(15, 800);
            } else {
                XmwLog.e(con.getResources().getString(
                        R.string.xmw_no_bind_phone));
                if (XmwTimeData.getInstance().is_show_valid_mobile == 0) {
                    handler.sendEmptyMessageDelayed(15, 800);
                    Log.e("LoginUI", "不显示手机号绑定");
                } else {
                    showBindPhoneDialog();
                }

            }
        } else {
            if (hasShowUpdateTip) {
                handler.sendEmptyMessageDelayed(15, 800);
            } else {
                hasShowUpdateTip = true;
                rl_welcome.setVisibility(View.GONE);
                rl_update_user.setVisibility(View.VISIBLE);
                XmwLog.e("试玩账号");
                rl_update_user.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        clickUpdate = true;
                        // 创建或更新账号
                        Intent mIntent = new Intent(XmwLoginActivity.this,
                                UpdataUserActivity.class);
                        startActivityForResult(mIntent, 100);

                    }
                });
                // Auto-close for guests who ignore the banner. A tap sets clickUpdate first, so
                // this runnable then does nothing.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!clickUpdate) {
                            handler.sendEmptyMessage(15);
                        }
                    }
                }, 2000L);
            }
        }
    }

    /**
     * Posts message 1 so the tip dialog is built on the handler's thread, which makes this
     * callable from network callbacks. Null or empty text shows nothing.
     */
    private void showMessage(String str) {
        Message message = new Message();
        message.what = 1;
        message.obj = str;
        handler.sendMessage(message);
    }

    /**
     * Whether the logged-in account is a guest, taken from gethome's is_guest; it decides which
     * banner showWelcome shows.
     */
    private boolean IS_GUEST = false;
    /**
     * True when gethome reported is_valid_mobile "1".
     */
    private boolean is_valid_mobile = false;
    /**
     * Set by openfile so that the next message 30 chains into message 20 (start float, fetch help,
     * auto-login) exactly once.
     */
    private boolean is_toLogin = false;
    /**
     * Country dial code for phone requests, "1" by default. The picker sets it with a leading '+',
     * which getPhoneCode and phoneRegister strip in place; an empty value is reset to "1".
     */
    private String C_code = "1";

    /**
     * Unless isRonghe is set, builds access_token as username_DIGEST_OAppId_agent_id. DIGEST is
     * EncodeMD5Hex of the EncodeMD5Hex results for username and password joined together. For
     * username "player1", app "123" and agent "7", the token reads player1_<digest>_123_7, and a
     * null agent_id appears as "null". It then marks the login screen as no longer shown and shows
     * XmwMatrix's floating view. With isRonghe set, it only closes XmwMatrix's progress.
     */
    public void xmw_settoken(String username, String password, String OAppId) {

        if (XmwMatrix.getInstance().isRonghe) {
            XmwMatrix.getInstance().disprogress();
        } else {
            String token = "";
            try {

                String username2 = MD5Ecnrypt.EncodeMD5Hex(username);
                String MD5pass = MD5Ecnrypt.EncodeMD5Hex(password);
                String token1 = username2 + MD5pass;
                String value = MD5Ecnrypt.EncodeMD5Hex(token1);
                token = username + "_" + value + "_" + OAppId + "_" + XmwTimeData.getInstance().agent_id;
                XmwTimeData.getInstance().access_token = token;
            } catch (Exception e) {
                Log.e("xmw_settoken : ", e.toString());
                e.printStackTrace();
            }
            XmwTimeData.getInstance().isLoginShow = false;
            XmwMatrix.getInstance().showXMWFloating();

        }

    }

    /**
     * Progress is shown through message 91 so the call works from any thread. The text is only
     * printed, and XmwMatrix draws its own indicator.
     */
    public void showProcess(String tips) {
        Message msg = new Message();
        msg.obj = tips;
        msg.what = 91;
        handler.sendMessage(msg);
    }

    public void showProcess2(String tips) {
        System.out.println("sdk tip2:" + tips);
        XmwMatrix.getInstance().progress();
    }

    /**
     * Counterpart of showProcess, routed through message 92.
     */
    public void dismissProcess() {
        Message message = new Message();
        message.what = 92;
        handler.sendMessage(message);
    }

    public void dismissProcess2() {
        XmwMatrix.getInstance().disprogress();
    }

    private void showloginAuto(String tips) {

        if (m_Dialog != null) {
            return;
        }
        showProcess(tips);
    }

    private void killMe() {
        dismissProcess();
        finish();
    }

    /**
     * Message 4 returns to the account login panel with the saved credentials filled in, leaving
     * the user to tap login.
     */
    private void regtologin() {
        handler.sendEmptyMessage(4);
    }

    /**
     * Message 7 fills the form and logs in at once with the generated guest credentials.
     */
    private void fastregtologin() {
        handler.sendEmptyMessage(7);
    }

    /**
     * All UI changes requested by network callbacks and helpers arrive here as message codes: 1
     * tip dialog, 4 and 7 after registration, 12 login done, 14 welcome, 15 close, 20 first start,
     * 21 cancel, 30 dropdown refresh, 80 help, 81 back to login, 90 rebuild, 91 and 92 progress,
     * 100 code countdown, 1000 and 1001 floating dialog.
     */
    @SuppressLint("ResourceAsColor")
    private Handler createHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (!Tools.isNullString((String) msg.obj)) {
                            // Dialogs are skipped once the activity is finishing. Any failure
                            // while showing one is logged as an analytics exception event instead
                            // of propagating.
                            if (con != null && !isFinishing()) {
                                try {
                                    final XmwTipDialog TipsDialog = new XmwTipDialog(con);

                                    TipsDialog.setContent((String) msg.obj);
                                    TipsDialog.getSureView().setOnClickListener(new View.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(View v) {

                                            TipsDialog.cancel();
                                        }
                                    });
                                    TipsDialog.show();
                                } catch (Exception e) {
                                    FlurryExceptionEvent(
                                            "XmwLoginAct_TipDialog",
                                            e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            System.out.print("提示消息为空");
                        }
                        break;
                    case 4:
                        backView(Login_resource2);
                        setnamepass(rename, repass);
                        break;
                    case 7:
                        setnamepass(rename, repass);
                        doLogin(rename, repass);
                        break;
                    // Hides both login panels, marks XmwTimeData as logged in and hands msg.obj
                    // (the authorization_code JSON) to the caller with code 0. It then starts the
                    // config, home and welcome chain.
                    case 12:
                        Log.e("zwk", "登录成功！！！！！");
                        findViewById(Login_resource).setVisibility(View.GONE);
                        findViewById(Login_resource2).setVisibility(View.GONE);
                        XmwTimeData.getInstance().isLoginShow = false;
                        XmwTimeData.getInstance().isLogin = true;
                        XmwMatrix.getInstance().curcallback.onFinished(0, (String)msg.obj);
                        getConfig();
                        break;
                    case 14:
                        showWelcome(rename);
                        break;
                    // Closes everything: hides both banners, shows the floating view and finishes
                    // through killMe.
                    case 15:
                        rl_welcome.setVisibility(View.GONE);
                        rl_update_user.setVisibility(View.GONE);
                        XmwMatrix.getInstance().showXMWFloating();
                        killMe();
                        break;
                    // First-start step after the accounts load. If the "xmw" preferences hold
                    // isqiehuan "1", the saved account is only filled in, the login panel is
                    // shown, and the flag is reset to "0" so this applies once. Otherwise
                    // startLogin may log in automatically.
                    case 20:

                        startFloat();
                        gethelpmsg();
                        SharedPreferences mSharedPreferences =
                                getSharedPreferences("xmw",
                                        Activity.MODE_PRIVATE);
                        if (mSharedPreferences.getString("isqiehuan", "0")
                                .equalsIgnoreCase("1")) {
                            setnamepass(rename, repass);
                            setView(Login_resource2);
                            mSharedPreferences.edit()
                                    .putString("isqiehuan", "0").commit();
                        } else {
                            startLogin();
                        }
                        break;
                    // Cancel: reports code 99 with an empty payload to the caller, then finishes.
                    case 21:
                        XmwTimeData.getInstance().isLoginShow = false;
                        XmwMatrix.getInstance().curcallback.onFinished(99, "");
                        killMe();
                        break;
                    // Shows the dropdown trigger only when accounts are saved. Right after
                    // openfile, it then continues with message 20.
                    case 30:
                        LinearLayout lay = (LinearLayout) findViewById(R.id.more_dl);
                        if (lay != null && mMainNames.size() > 0) {
                            lay.setVisibility(View.VISIBLE);
                        } else {
                            lay.setVisibility(View.INVISIBLE);
                        }
                        if (is_toLogin) {
                            is_toLogin = false;
                            sendEmptyMessage(20);
                        }
                        break;
                    // Shows the help panel with kf_email underlined; tapping the text copies the
                    // address to the clipboard.
                    case 80:
                        TextView xmwhelptencent = (TextView) findViewById(R.id.xmw_helptencentnum);
                        xmwhelptencent.setText(con.getResources().getString(R.string.xmw_kf_email)
                                + XmwTimeData.getInstance().kf_email);
                        xmwhelptencent.getPaint().setFlags(
                                Paint.UNDERLINE_TEXT_FLAG); // 下划线
                        xmwhelptencent.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v) {
                                Tools.copyToClipboard(XmwTimeData.getInstance().kf_email, con);
                            }
                        });
                        setView(help_resource);
                        break;
                    // Returns to account login after a failed login.
                    case 81:
                        XmwLog.i("login fail  切换到登陆界面");
                        setView(Login_resource2);
                        break;
                    // Rebuilds the whole activity state through initXmwLoginActivity.
                    case 90:

                        initXmwLoginActivity();
                        break;
                    // Progress messages are routed to XmwMatrix's indicator.
                    case 91:
                        showProcess2((String) msg.obj);
                        break;
                    case 92:
                        dismissProcess2();
                        break;
                    // Starts a 60 s countdown, ticking every second, on the button passed in
                    // msg.obj.
                    case 100:
                        Button getcode = (Button) msg.obj;
                        RephoneTimeCount rephonetimecount = new RephoneTimeCount(
                                60000, 1000, getcode);
                        rephonetimecount.start();
                        break;
                    // Shows or dismisses the floating dialog, as chosen by startFloat.
                    case 1000:
                        XmwMatrix.getInstance().floatDialog
                                .show();
                        break;
                    case 1001:
                        XmwMatrix.getInstance().floatDialog
                                .dismiss();
                        break;
                    default:
                        break;
                }
            }

        };
    }

    /**
     * Logs a Flurry event named "Exception-" + eventid, with the message as its "content"
     * parameter.
     */
    public void FlurryExceptionEvent(String eventid, String content) {
        Map<String, String> parammap = new HashMap<String, String>();
        parammap.put("content", content);
        FlurryAgent.logEvent("Exception-" + eventid, parammap);
    }

    /**
     * Reports this device (MAC from Tools.getMac, model and Android release) for the current
     * account; any exception is only printed.
     */
    public void getDevices() {
        try {
            String mac = Tools.getMac();
            String model = android.os.Build.MODEL;
            String systemVersion = android.os.Build.VERSION.RELEASE;
            postDevices(XmwTimeData.getInstance().account, XmwTimeData.getInstance().XmwIMEI, mac, model, "android " + systemVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs the device fields to /devices and ignores the response.
     */
    private void postDevices(String account, String imei, String mac, String name, String platform) {
        AsyncHttpConnection instance = AsyncHttpConnection.getInstance();
        ParamsWrapper wrapper = new ParamsWrapper();
        wrapper.put("client_id", XmwTimeData.getInstance().OAppId);
        wrapper.put("account", account);
        wrapper.put("imei", imei);
        wrapper.put("mac", mac);
        wrapper.put("name", name);
        wrapper.put("platform", platform);

        instance.post(deviceUrl, wrapper, new StringResponseHandler() {

            @Override
            public void onResponse(String object, URL url, int state) {
            }
        });
    }

    /**
     * Fetches per-account config after login. On 200 it fills the real-name, pay-password,
     * small_amount (default "100"), floating-view and account-switch settings. A nested "weixin"
     * JSON string sets isOld to true exactly when its payment is "weixin_new", and leaves isOld
     * alone when payment is absent. gethome runs afterwards whether or not this request succeeded.
     */
    protected void getConfig() {
        AsyncHttpConnection instance = AsyncHttpConnection.getInstance();
        ParamsWrapper wrapper = new ParamsWrapper();
        wrapper.put("client_id", XmwTimeData.getInstance().OAppId);
        wrapper.put("agent_id", XmwTimeData.getInstance().agent_id);
        wrapper.put("account", XmwTimeData.getInstance().account);
        instance.post(XmwTimeData.getInstance().ahost + "/config", wrapper,
                new StringResponseHandler() {
                    @Override
                    protected void onResponse(String object, URL url, int state) {
                        Log.e("config:", object);
                        if (state == 200) {
                            JSONObject json;
                            try {
                                json = new JSONObject(object);
                                XmwConfigData.getInstance().real_name_auth = json.optString("real_name_auth", "");
                                XmwConfigData.getInstance().force_real_name_auth = json.optString("force_real_name_auth", "");
                                XmwTimeData.getInstance().has_set_pay_password = json.optString("has_set_pay_password", "");
                                XmwTimeData.getInstance().required_pay_password = json.optString("required_pay_password", "0");
                                XmwTimeData.getInstance().small_amount = json.optString("small_amount", "100");
                                String weixin = json.optString("weixin", "");
                                // The weixin value is itself a JSON string; an empty one is parsed
                                // as {} so the lookup below finds nothing.
                                json = new JSONObject(TextUtils.isEmpty(weixin) ? "{}" : weixin);
                                if (!TextUtils.isEmpty(json.optString("payment"))) {
                                    if (json.optString("payment").equals("weixin_new")) {
                                        XmwConfigData.getInstance().isOld = true;
                                    } else {
                                        XmwConfigData.getInstance().isOld = false;
                                    }
                                }
                                // json is parsed again from the full body, because it was replaced
                                // by the weixin object above.
                                json = new JSONObject(object);
                                XmwConfigData.getInstance().buoy = json.optString("buoy", "0");
                                XmwConfigData.getInstance().changeUser = json.optString("changeuser", "1");
                                XmwConfigData.getInstance().deny_xmbpay = json.optString("deny_xmbpay", "0");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        gethome();
                    }
                });
    }

    /**
     * Saves the account list one last time when a current account exists, then closes the dropdown
     * and the progress indicator. storeAccounts ignores its argument.
     */
    @Override
    protected void onDestroy() {
        if (!rename.equals("")) {
            storeAccounts(rename);
        }
        if (selectPopupWindow != null) {
            selectPopupWindow.dismiss();
            jiantou.setBackgroundResource(R.drawable.xmw_new_dropdown);
        }
        dismissProcess();
        super.onDestroy();
    }

    /**
     * Back first closes the dropdown if it is open. Otherwise, from the guest panel it cancels
     * through message 21, from the account login panel it goes back to the guest panel, and from
     * any other panel it goes back to account login. The method always returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
                selectPopupWindow.dismiss();
                jiantou.setBackgroundResource(R.drawable.xmw_new_dropdown);
                return false;
            }
            if (getViewVisible(Login_resource)) {
                handler.sendEmptyMessage(21);
            } else {
                if (getViewVisible(Login_resource2)) {
                    backView(Login_resource);
                } else {
                    backView(Login_resource2);
                }
            }
            return false;
        }
        return false;
    }


    /**
     * Touches that reach the activity itself close the dropdown.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
            selectPopupWindow.dismiss();
            jiantou.setBackgroundResource(R.drawable.xmw_new_dropdown);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Closes the progress indicator whenever a configuration change is delivered here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        dismissProcess();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Creates the six parallel account maps and fills them from storage in openfile.
     */
    private void initaccount() {
        mMainNames = new ListOrderedMap();
        mUserNames = new ListOrderedMap();
        mPasswords = new ListOrderedMap();
        mUserPhone = new ListOrderedMap();
        mUsersetguest = new ListOrderedMap();
        mUsertimeless = new ListOrderedMap();
        openfile();
        XmwLog.i("mainnames:" + mMainNames.size());
    }

    /**
     * Called from message 20. With saved accounts and a remembered last account (rename read from
     * the file), it logs that account in automatically. With accounts but no remembered one, it
     * only fills the form with the entry at the last index. With no accounts, it shows the guest
     * panel. For example, a file whose top-level name is "player1" leads to doLogin("player1",
     * ...).
     */
    public void startLogin() {
        Log.e("zwk", "自动登录");
        if (mMainNames.size() > 0) {
            if (rename.equalsIgnoreCase("")) {
                setnamepass(mMainNames.getValue(mUserNames.size() - 1),
                        mPasswords.getValue(mUserNames.size() - 1));
            } else {
                setnamepass(rename, repass);
                doLogin(rename, repass);
            }
        } else {
            // view_resource is set to the target first, so setView hides and re-shows the same
            // guest panel.
            view_resource = Login_resource;
            setView(Login_resource);
        }
    }

    /**
     * Builds the dropdown once, sized to the name/password block's width plus 2 px, and binds an
     * adapter over the values of mMainNames that reports to onItemClicked.
     */
    private void initpop() {

        final LinearLayout namepassview = (LinearLayout) findViewById(R.id.dl_dl_lin);
        layout_option = getLayoutInflater().inflate(R.layout.account_option,
                null);
        final ListView options = (ListView) layout_option
                .findViewById(R.id.account_options_list);
        selectPopupWindow = new PopupWindow(layout_option,
                namepassview.getWidth() + 2, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        if (mMainNames != null) {
            optionsAdapter = new XmwAccountAdapter(this,
                    mMainNames.getAllValueList());
            optionsAdapter.setOnClicked(onItemClicked);
            options.setAdapter(optionsAdapter);
        }
    }

    /**
     * Removes the row and re-adds the account through updatausers, which also makes it current.
     * The file is saved twice: after the removal and after the re-add.
     */
    private void updateNumberList(String name, String pass, int position) {
        removeAccount(position);
        storeAccounts(null);
        updatausers(name, pass);
        optionsAdapter.setList(mMainNames.getAllValueList());
        optionsAdapter.notifyDataSetChanged();
    }

    /**
     * Created on the first dropdown tap. Many places check it for null before closing it.
     */
    private PopupWindow selectPopupWindow;

    /**
     * Toggles the dropdown under the name/password block and swaps the jiantou arrow image. It
     * does nothing before initpop has run.
     */
    @SuppressWarnings("deprecation")
    private void uploadOptionPop() {
        if (selectPopupWindow != null) {
            if (selectPopupWindow.isShowing()) {
                selectPopupWindow.dismiss();
                jiantou.setBackgroundResource(R.drawable.xmw_new_dropdown);
                selectPopupWindow.setFocusable(false);
            } else {
                final LinearLayout namepassview = (LinearLayout) findViewById(R.id.dl_dl_lin);
                selectPopupWindow.showAsDropDown(namepassview, -1, 0);
                jiantou.setBackgroundResource(R.drawable.xmw_new_pullup);
                selectPopupWindow.setFocusable(false);
                selectPopupWindow.setOutsideTouchable(true);
                selectPopupWindow.update();
            }
        }
    }

    /**
     * Reloads the adapter from mMainNames before every toggle, so accounts added since the popup
     * was built appear.
     */
    private View.OnClickListener more_dlclickListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            if (selectPopupWindow == null) {
                initpop();
            }
            optionsAdapter.setList(mMainNames.getAllValueList());
            optionsAdapter.notifyDataSetChanged();
            uploadOptionPop();
        }
    };

    /**
     * Writes the whole account list; the parameter is not used.
     */
    public void storeAccounts(String params) {
        savefile();

    }

    /**
     * Adds or refreshes an account and makes it current. A new name gets phone, guest and timeless
     * values of "0". An existing name keeps those values, and only its labels and password are
     * replaced. Message 30 updates the dropdown, and the list is saved at once.
     */
    public void updatausers(String user, String pass) {
        rename = user;
        repass = pass;
        if (mUserNames.getValue(user) == null) {
            mUserNames.put(user, user);
            mMainNames.put(user, user);
            mPasswords.put(user, pass);
            mUserPhone.put(user, "0");
            mUsersetguest.put(user, "0");
            mUsertimeless.put(user, "0");
        } else {
            mUserNames.put(user, user);
            mMainNames.put(user, user);
            mPasswords.put(user, pass);
        }
        handler.sendEmptyMessage(30);
        storeAccounts(user);
    }

    /**
     * Used after a phone bind or password reset. It drops a saved entry whose username equals
     * phonenum, then one whose stored phone equals phonenum. It then stores the user with that
     * phone, isguest "1" and timeless "0", labelled with the phone unless that is "0". For
     * example, binding 5551234 to player1 removes a separate saved account named 5551234, and
     * player1's row then shows 5551234.
     */
    public void updatausers(String user, String pass, String phonenum) {
        rename = user;
        repass = pass;
        int m = 0;
        int j = 0;
        Iterator<String> it = mUserNames.getAllValueList().iterator();
        while (it.hasNext()) {
            String s = it.next();
            if (s.equalsIgnoreCase(phonenum)) {
                // Only the first match is removed. The key is read from mUserNames at index m each
                // time, so mUserNames is emptied last.
                mMainNames.remove(mUserNames.getValue(m));
                mUserPhone.remove(mUserNames.getValue(m));
                mPasswords.remove(mUserNames.getValue(m));
                mUsersetguest.remove(mUserNames.getValue(m));
                mUsertimeless.remove(mUserNames.getValue(m));
                mUserNames.remove(mUserNames.getValue(m));
                break;
            }
            m++;
        }
        // The second scan uses mUserPhone's index j to pick the key from mUserNames, relying on
        // both maps keeping the same order.
        Iterator<String> it2 = mUserPhone.getAllValueList().iterator();
        while (it2.hasNext()) {
            String s = it2.next();
            if (s.equalsIgnoreCase(phonenum)) {
                mMainNames.remove(mUserNames.getValue(j));
                mUserPhone.remove(mUserNames.getValue(j));
                mPasswords.remove(mUserNames.getValue(j));
                mUsersetguest.remove(mUserNames.getValue(j));
                mUsertimeless.remove(mUserNames.getValue(j));
                mUserNames.remove(mUserNames.getValue(j));
                break;
            }
            j++;
        }
        mUserNames.put(user, user);
        mPasswords.put(user, pass);
        mUserPhone.put(user, phonenum);
        mUsersetguest.put(user, "1");
        mUsertimeless.put(user, "0");
        if (!phonenum.equals("0")) {
            mMainNames.put(user, phonenum);
        } else {
            mMainNames.put(user, user);
        }
        handler.sendEmptyMessage(30);
        storeAccounts(user);
    }

    /**
     * Removes the account at this index of mUserNames from all six maps. The key is looked up in
     * mUserNames each time, so mUserNames must be removed last. When the list becomes empty, the
     * dropdown is closed and its arrow reset.
     */
    public void removeAccount(int index) {
        mMainNames.remove(mUserNames.getValue(index));
        mUserPhone.remove(mUserNames.getValue(index));
        mPasswords.remove(mUserNames.getValue(index));
        mUsersetguest.remove(mUserNames.getValue(index));
        mUsertimeless.remove(mUserNames.getValue(index));
        mUserNames.remove(mUserNames.getValue(index));
        if (mMainNames.size() == 0) {
            selectPopupWindow.dismiss();
            jiantou.setBackgroundResource(R.drawable.xmw_new_dropdown);
            selectPopupWindow.setFocusable(false);
        }
        handler.sendEmptyMessage(30);
    }

    /**
     * Stores getStringParams() under the name "xmwname" through FileService; openfile reads the
     * same name back.
     */
    private void savefile() {
        FileService ds = new FileService(getApplicationContext());
        ds.saveToSDCard("xmwname", getStringParams());
    }

    /**
     * Serialises the accounts as {"name": current, "pass": current password, "lists": "[...]"},
     * where lists is the array converted to a string, so openfile has to parse it a second time.
     * Items are read by index j from the parallel maps. For example, two accounts produce a
     * two-item array, each item with name, pass, phone, isguest and timeless.
     */
    public String getStringParams() {
        JSONObject json = new JSONObject();
        JSONArray jsonarry = new JSONArray();
        try {
            int j = 0;
            Iterator<String> it = mUserNames.getAllValueList().iterator();
            while (it.hasNext()) {
                String n = it.next();
                JSONObject item = new JSONObject();
                item.put("name", n);
                item.put("pass", mPasswords.getValue(j));
                item.put("phone", mUserPhone.getValue(j));
                item.put("isguest", mUsersetguest.getValue(j));
                item.put("timeless", mUsertimeless.getValue(j));
                jsonarry.put(item);
                j++;
            }
            json.put("name", rename);
            json.put("pass", repass);
            json.putOpt("lists", jsonarry.toString());

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return json.toString();
    }

    /**
     * One-time import from the legacy preferences. When "isnewsdk" is not yet true and a username
     * is stored, the password is Base64-decoded, decrypted with SimpleCrypto.des3DecodeECB, added
     * as a plain account and filled into the form, and then "isnewsdk" is set. A failure before
     * that point leaves the flag unset, so the import is tried again on the next start.
     */
    private void getoldname() {
        if (yxq_xmw_info.getBoolean("isnewsdk", false)) {
        } else {
            String yxq_username = yxq_xmw_info.getString("username", "");
            if ("".equalsIgnoreCase(yxq_username)) {
                return;
            }
            try {
                String yxq_password = yxq_xmw_info.getString("password", "");
                byte[] sSrc = yxq_password.getBytes("UTF-8");
                byte dSrc[] = Base64.decode(sSrc, Base64.DEFAULT);
                dSrc = SimpleCrypto.des3DecodeECB(dSrc);
                String pass = new String(dSrc, "UTF-8");
                mMainNames.put(yxq_username, yxq_username);
                mUserNames.put(yxq_username, yxq_username);
                mPasswords.put(yxq_username, pass);
                mUserPhone.put(yxq_username, "0");
                mUsersetguest.put(yxq_username, "0");
                mUsertimeless.put(yxq_username, "0");
                setnamepass(yxq_username, pass);
                yxq_xmw_info.edit().putBoolean("isnewsdk", true).commit();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Rebuilds the maps from storage. It clears them, imports any legacy account first through
     * getoldname, then adds every item from the saved file and restores rename and repass from the
     * file's top level. Missing phone, guest and timeless values default to "0". A missing file
     * leaves only the legacy account, and a JSON error keeps whatever was added before it. It
     * always ends by setting is_toLogin and posting 30, which starts the first-login flow.
     */
    private void openfile() {
        Log.e("@@@@", "@@@@@@@@@");
        if (mUserNames != null && mPasswords != null) {
            mMainNames.clear();
            mUserNames.clear();
            mPasswords.clear();
            mUserPhone.clear();
            mUsersetguest.clear();
            mUsertimeless.clear();
        }
        FileService ds = new FileService(getApplicationContext());
        String username = ds.readFromSDCard("xmwname");
        getoldname();
        if (username != null) {
            JSONObject json;
            try {
                json = new JSONObject(username);
                rename = json.optString("name", "");
                repass = json.optString("pass", "");
                // lists holds a JSON array stored as a string; see getStringParams.
                JSONArray jsonarray1 = new JSONArray(json.optString("lists"));
                for (int i = 0; i < jsonarray1.length(); i++) {
                    String rename = jsonarray1.getJSONObject(i).optString(
                            "name", "");
                    String repass = jsonarray1.getJSONObject(i).optString(
                            "pass", "");
                    String rephone = jsonarray1.getJSONObject(i).optString(
                            "phone", "0");
                    String guest = jsonarray1.getJSONObject(i).optString(
                            "isguest", "0");
                    String timeless = jsonarray1.getJSONObject(i).optString(
                            "timeless", "0");
                    mUserNames.put(rename, rename);
                    mPasswords.put(rename, repass);
                    mUserPhone.put(rename, rephone);
                    mUsersetguest.put(rename, guest);
                    mUsertimeless.put(rename, timeless);
                    // Same label rule as in updatausers: the phone when one is stored, otherwise
                    // the username.
                    if (!rephone.equals("0")) {
                        mMainNames.put(rename, rephone);
                    } else {
                        mMainNames.put(rename, rename);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        is_toLogin = true;
        handler.sendEmptyMessage(30);
    }

    /** 获取验证码按钮的倒计时 */
    public class RephoneTimeCount extends CountDownTimer {
        public Button getcodebtn;

        public RephoneTimeCount(long millisInFuture, long countDownInterval,
                                Button getcodebtn) {
            super(millisInFuture, countDownInterval);
            this.getcodebtn = getcodebtn;
        }

        /**
         * When the 60 s run ends, restores the button's label and background and enables it again.
         */
        @Override
        public void onFinish() {
            getcodebtn
                    .setText(con.getResources().getString(R.string.xmw_get_code));
            getcodebtn.setBackgroundResource(R.drawable.xmw_corner_blue);
            getcodebtn.setEnabled(true);
        }

        /**
         * Keeps the button disabled and shows the whole seconds left; for example, 42500 ms
         * remaining shows "42s".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            getcodebtn.setEnabled(false);
            getcodebtn.setBackgroundResource(R.drawable.xmw_butbggray);
            getcodebtn.setText(millisUntilFinished / 1000 + "s");
        }
    }

    /**
     * 获取home json
     */
    private void gethome() {
        // Loads the account's home profile after config. Codes 1001 and 1002 skip parsing and the
        // device upload and go straight to message 14. Any other status is parsed as JSON: profile
        // fields go to XmwTimeData, and IS_GUEST and is_valid_mobile are set from their "1" flags.
        // A parse failure keeps their old values. The device is then reported, and message 14 runs
        // the welcome step.
        showProcess("Get information...");
        AsyncHttpConnection instance = AsyncHttpConnection.getInstance();
        ParamsWrapper wrapper = new ParamsWrapper();
        wrapper.put("account", XmwTimeData.getInstance().account);
        wrapper.put("client_id", XmwTimeData.getInstance().OAppId);
        instance.get(home, wrapper, new StringResponseHandler() {
            @Override
            public void onResponse(String object, URL url, int state) {
                dismissProcess();
                XmwLog.i("gethome_content:" + object);
                try {
                    if (state == 1001 || state == 1002) {
                        handler.sendEmptyMessage(14);
                        return;
                    } else {
                        JSONObject json = new JSONObject(object);
                        String is_guest = json.optString("is_guest", "");
                        String is_valid_mobile1 = json.optString(
                                "is_valid_mobile", "");
                        XmwTimeData.getInstance().avatar = json.optString("avatar", "");
                        XmwTimeData.getInstance().nickname = json.optString("nickname", "");
                        XmwTimeData.getInstance().coin = json.optString("coin", "");
                        XmwTimeData.getInstance().mobile = json.optString("mobile", "");
                        XmwTimeData.getInstance().is_valid_mobile = json.optString("is_valid_mobile", "");
                        XmwTimeData.getInstance().is_valid_email = json.optString("is_valid_email", "");
                        if (is_guest.equalsIgnoreCase("1")) {
                            IS_GUEST = true;
                            XmwTimeData.getInstance().IS_GUEST = true;
                        } else {
                            IS_GUEST = false;
                            XmwTimeData.getInstance().IS_GUEST = false;
                        }
                        if (is_valid_mobile1.equalsIgnoreCase("1")) {
                            is_valid_mobile = true;
                        } else {
                            is_valid_mobile = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                /** 上传设备号 */
                getDevices();
                handler.sendEmptyMessage(14);
            }
        });
    }

    /**
     * Requests an SMS code for the number typed in xetMobile. type names the purpose (register,
     * find or bind), and isforget is sent as is_verified. On 200 the button passed in starts its
     * 60 s countdown through message 100 and a "code sent" tip appears. Failures show the timeout,
     * connection or server error_description text.
     */
    private void getPhoneCode(String cid, boolean isforget,
                              final Button getcode, XmwEditText xetMobile, String type) {
        String mobile = xetMobile.getText().toString();
        // Normalises C_code in place: "" becomes "1" and "+44" becomes "44".
        if (C_code.equals("")) C_code = "1";
        else C_code = C_code.replace("+", "");
        showProcess("Loading...");
        AsyncHttpConnection instance = AsyncHttpConnection.getInstance();
        ParamsWrapper wrapper = new ParamsWrapper();
        wrapper.put("mobile", mobile);
        wrapper.put("client_id", cid);
        wrapper.put("is_verified", isforget);
        wrapper.put("type", type);
        wrapper.put("nationcode",C_code);
        instance.post(phonecodeurl, wrapper, new StringResponseHandler() {
            @Override
            protected void onResponse(String object, URL url, int state) {
                dismissProcess();
                if (state == 200) {
                    try {
                        JSONObject json = new JSONObject(object);
                        Log.i(TAG, "PhoneCode received: " + json.has("captcha"));
                        Message msg = new Message();
                        msg.what = 100;
                        msg.obj = getcode;
                        handler.sendMessage(msg);
                        showMessage(con.getResources().getString(
                                R.string.xmw_code_send_success));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (state == 1001) {
                    showMessage(con.getResources().getString(
                            R.string.xmw_request_timed_out));
                } else if (state == 1002) {
                    showMessage(con.getResources().getString(
                            R.string.xmw_network_connection_failed));
                } else {
                    try {
                        JSONObject json = new JSONObject(object);
                        String error_description = json.optString(
                                "error_description", "");
                        showMessage(error_description);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Registers by phone with the typed number, password and SMS code. On 200 the server's
     * username and password become the saved current account, and message 4 returns to the filled
     * login panel. Every failure branch records a failed registration and shows a message.
     */
    private void phoneRegister(String number, String pass, String cid,
                               String phonecode) {
        showProcess("Get Info...");
        if (C_code.equals("")) C_code = "1";
        else C_code = C_code.replace("+", "");
        AsyncHttpConnection instance = AsyncHttpConnection.getInstance();
        ParamsWrapper wrapper = new ParamsWrapper();
        wrapper.put("mobile", number);
        wrapper.put("password", pass);
        wrapper.put("client_id", cid);
        wrapper.put("captcha", phonecode);
        wrapper.put("nationcode",C_code);
        if (XmwTimeData.getInstance().agent_id != null && !XmwTimeData.getInstance().agent_id.equalsIgnoreCase("")) {
            wrapper.put("agent_id", XmwTimeData.getInstance().agent_id);
        }
        instance.post(phoneregister, wrapper, new StringResponseHandler() {
            @Override
            protected void onResponse(String object, URL url, int state) {
                Log.e("phoneRegister_content", "state " + state);
                dismissProcess();
                if (state == 200) {
                    try {
                        JSONObject json = new JSONObject(object);
                        String phoneusername = json.optString("username");
                        String phonepassword = json.optString("password");
                        RegistrationEvent("Registration");
                        SendRegisterSuccess("1");
                        logCompletedRegistrationEvent("phone");
                        rename = phoneusername;
                        repass = phonepassword;
                        updatausers(rename, repass);
                        regtologin();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (state == 1001) {
                    SendRegisterSuccess("0");
                    showMessage(con.getResources().getString(
                            R.string.xmw_request_timed_out));
                } else if (state == 1002) {
                    SendRegisterSuccess("0");
                    showMessage(con.getResources().getString(
                            R.string.xmw_network_connection_failed));
                } else {
                    SendRegisterSuccess("0");
                    try {
                        JSONObject json = new JSONObject(object);
                        String error_description = json.optString(
                                "error_description", "");
                        showMessage(error_description);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Binds mobile to the account using the SMS code. On 200 the phone is stored against the
     * current account through updatausers(rename, repass, mobile). The context parameter is not
     * used.
     */
    public void bindphone(final Context context, final String username,
                          final String mobile, String code) {
        showProcess("Binding..");
        AsyncHttpConnection instance = AsyncHttpConnection.getInstance();
        ParamsWrapper wrapper = new ParamsWrapper();
        wrapper.put("account", username);
        wrapper.put("mobile", mobile);
        wrapper.put("captcha", code);
        instance.post(XmwTimeData.getInstance().bindPhone_url, wrapper,
                new StringResponseHandler() {
                    @Override
                    protected void onResponse(String object, URL url, int state) {
                        dismissProcess();
                        if (state == 200) {
                            showMessage("Bind Successfully");
                            updatausers(rename, repass, mobile);
                        } else if (state == 1001) {
                            showMessage("Request Timeout");
                        } else if (state == 1002) {
                            showMessage("Network Connection is Failed");
                        } else {
                            try {
                                JSONObject json = new JSONObject(object);
                                String error_description = json.optString(
                                        "error_description", "");
                                showMessage(error_description);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

    }

    /**
     * Resets a password using mobile and SMS code, with username optional. On 200 the response's
     * username and the new password are saved with the mobile attached, and message 4 returns to
     * the filled login panel.
     */
    private void resetpass(String username, String mobile, String captcha,
                           String password) {
        showProcess("Revising..");
        AsyncHttpConnection instance = AsyncHttpConnection.getInstance();
        ParamsWrapper wrapper = new ParamsWrapper();
        wrapper.put("mobile", mobile);
        wrapper.put("captcha", captcha);
        wrapper.put("password", password);
        if (username != null) {
            wrapper.put("username", username);
        }
        instance.post(accountfind, wrapper, new StringResponseHandler() {
            @Override
            protected void onResponse(String object, URL url, int state) {
                dismissProcess();
                if (state == 200) {
                    try {
                        JSONObject json = new JSONObject(object);
                        repass = password;
                        rename = json.optString("username");
                        updatausers(rename, repass, mobile);
                        regtologin();

                    } catch (JSONException e) {
                        showMessage(con.getResources().getString(
                                R.string.xmw_network_connection_failed));
                        e.printStackTrace();
                    }
                } else if (state == 1001) {
                    showMessage(con.getResources().getString(
                            R.string.xmw_request_timed_out));
                } else if (state == 1002) {
                    Log.e("1002 : ", object);
                    showMessage(con.getResources().getString(
                            R.string.xmw_network_connection_failed));
                } else {
                    try {
                        JSONObject json = new JSONObject(object);
                        String error_description = json.optString(
                                "error_description", "");
                        showMessage(error_description);
                    } catch (JSONException e) {
                        showMessage(con.getResources().getString(
                                R.string.xmw_network_connection_failed));
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Adjust session tracking follows the activity's pause and resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    /**
     * Tracks the Adjust token from XmwTimeData.registration and logs Regevent through the Facebook
     * logger.
     */
    public void RegistrationEvent(String Regevent) {
        System.out.println("事件追踪 - register");
        AdjustEvent event = new AdjustEvent(XmwTimeData.getInstance().registration);
        Adjust.trackEvent(event);
        logger.logEvent(Regevent);
    }

    /**
     * Logs Facebook's completed-registration event with the method used, "account" or "phone".
     */
    public void logCompletedRegistrationEvent(String registrationMethod) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_registration_method", registrationMethod);
        logger.logEvent("fb_mobile_complete_registration", parameters);
    }

    /**
     * Maps login_days 1, 3 and 7 to the matching XmwTimeData Adjust token and Facebook event name,
     * then tracks the Adjust event.
     */
    public void LoginDayEvent(int days) {//登录天数事件  次日留存 3日留存 7日留存
        System.out.println("事件追踪 - LoginDayEvent");
        String loginDayEvent = "";
        switch (days) {
            case 1:
                loginDayEvent = XmwTimeData.getInstance().next_day_login;
                logger.logEvent("next_day_login");
                break;
            case 3:
                loginDayEvent = XmwTimeData.getInstance().three_days_login;
                logger.logEvent("3_days_login");
                break;
            case 7:
                loginDayEvent = XmwTimeData.getInstance().seven_days_login;
                logger.logEvent("7_days_login");
                break;
        }
        AdjustEvent event = new AdjustEvent(loginDayEvent);
        Adjust.trackEvent(event);

    }

    /**
     * 统计--用户点击注册按钮
     */
    private void SendUserRegister(String id) {
        // Stores which button started a registration as source_id (5 one-key, 6 phone, 7 username)
        // and builds event 8.
        XmwTimeData.getInstance().source_id = id;
        SendEvent("8");
    }

    /**
     * 统计 -- 注册成功
     */
    private void SendRegisterSuccess(String eventType) {
        // Event 11, with isRegisterState "1" for success and "0" for failure.
        XmwTimeData.getInstance().isRegisterState = eventType;
        SendEvent("11");
    }

    /**
     * 统计 -- 登陆成功
     */
    private void SendLoginSuccess(String eventType) {
        // Event 12, with isLoginState "1" for success and "0" for failure.
        XmwTimeData.getInstance().isLoginState = eventType;
        SendEvent("12");
    }

    /**
     * Event 13 for a third-party login tap, with the 1 or 2 passed from doClick.
     */
    private void SendClickThree(String three_source_id) {
        XmwTimeData.getInstance().three_source_id = three_source_id;
        SendEvent("13");
    }

    /**
     * Assembles the device, app and session fields shared by every event, plus fields specific to
     * actId. Event 8 adds source_id. Event 11 adds isstate and source_id, and account only on
     * success. Event 12 adds isstate, and account only on success. Event 13 adds three_source_id.
     */
    private void SendEvent(final String actId) {
        Log.e("SendEventXmwLoginAct", actId);
        AsyncHttpConnection.getInstance();
        ParamsWrapper wrapper = new ParamsWrapper();
        wrapper.put("imei", XmwTimeData.getInstance().XmwIMEI);
        wrapper.put("androidid", DeviceUtil.getInstance().ANDROIDID(con));
        wrapper.put("model", DeviceUtil.getInstance().getPhoneModel());
        wrapper.put("client_id", XmwTimeData.getInstance().OAppId);
        wrapper.put("system_version", DeviceUtil.getSystemVersion());
        wrapper.put("app_version", DeviceUtil.getAppVersionName(con));
        wrapper.put("actid", actId);
        wrapper.put("sessionid", XmwTimeData.getInstance().sessionID);
        wrapper.put("game_version", XmwTimeData.getInstance().game_version);
        if (actId.equals("8")) {
            wrapper.put("source_id", XmwTimeData.getInstance().source_id);
        } else {
            if (actId.equals("11")) {
                if (XmwTimeData.getInstance().isRegisterState.equals("0")) {
                    wrapper.put("isstate", "0");
                    wrapper.put("source_id", XmwTimeData.getInstance().source_id);
                } else {
                    wrapper.put("account", XmwTimeData.getInstance().account);
                    wrapper.put("isstate", "1");
                    wrapper.put("source_id", XmwTimeData.getInstance().source_id);
                }
            } else if (actId.equals("12")) {
                if (XmwTimeData.getInstance().isLoginState.equals("0")) {
                    wrapper.put("isstate", "0");
                } else {
                    wrapper.put("account", XmwTimeData.getInstance().account);
                    wrapper.put("isstate", "1");
                }
            } else if (actId.equals("13")) {
                wrapper.put("source_id", XmwTimeData.getInstance().three_source_id);
            }
        }
    }

    /**
     * Logs "SDKLogin-" + eventid to Flurry, attaching other_content as "content" only when it is
     * non-empty.
     */
    private void FlurryEvent(String eventid, String other_content) {
        Map<String, String> parammap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(other_content)) {
            parammap.put("content", other_content);
            FlurryAgent.logEvent("SDKLogin-" + eventid, parammap);
        } else {
            FlurryAgent.logEvent("SDKLogin-" + eventid);
        }
    }


    private ImageView jiantou;        //输入框下拉 ImageView

    /**
     * Single click listener shared by most buttons; doClick tells the buttons apart by identity.
     */
    public View.OnClickListener myClick = new View.OnClickListener()
    {
        public void onClick(View v) {
            doClick(v);

        }

    };

    /**
     * Closes the dropdown when the username field is touched. It returns false so the field still
     * receives the touch.
     */
    public View.OnTouchListener myOnTouch = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event) {
            if (selectPopupWindow != null) {
                selectPopupWindow.dismiss();
                jiantou.setBackgroundResource(R.drawable.xmw_new_dropdown);
            }
            return false;
        }
    };

    /**
     * Runs when the username's clear icon is touched, so the password is emptied along with the
     * name.
     */
    public XmwEditText.OndelTouched myOndelTouched = new XmwEditText.OndelTouched()
    {
        @Override
        public void onItemOntouch() {
            pwd_tv.setText("");
        }
    };

    /**
     * Central click dispatcher. A click less than 1000 ms after the previous one is dropped by
     * Tools.isFastClick. Each branch compares v by identity with a view stored in the fields.
     */
    public void doClick(View v) {
        if (Tools.isFastClick(1000)) {
            XmwLog.i("请勿重复点击");
            return;
        }
        if (v == onekey) {
            if (selectPopupWindow != null) {
                selectPopupWindow.dismiss();
                jiantou.setBackgroundResource(R.drawable.xmw_new_dropdown);
            }
            // One-key registration: records source 5, then starts a fast registration with no
            // credentials.
            SendUserRegister("5");
            doRegister(null, null, null, true);
        } else if (v == hasAccount) {
            setView(Login_resource2);
        } else if (v == guest_login_bottom1) {
            setView(R.id.register_phone);
        } else if (v == guest_login_bottom2) {
            setView(Regist_resource);
        } else if (v == Login_btn) {
            if (selectPopupWindow != null) {
                selectPopupWindow.dismiss();
                jiantou.setBackgroundResource(R.drawable.xmw_new_dropdown);
            }
            String userName = name_tv.getText().toString();
            String password = pwd_tv.getText().toString();
            // checkEditText shows its own message and stops the login when a field is missing or
            // too short.
            if (checkEditText(userName, password)) {
                doLogin(userName, password);
            }
        } else if (v == userlogin_bottom1) {
            // The phone-register panel can be reached from several places; the country selector is
            // made visible before the panel is shown.
            tv_select_country.setVisibility(View.VISIBLE);
            setView(R.id.register_phone);
        } else if (v == userlogin_bottom2) {
            setView(Regist_resource);
        } else if (v == userlogin_bottom3) {
            setView(findtype_resource);
        } else if (v == register_btn) {
            String userName = rename_tv.getText().toString();
            String password = repwd_tv.getText().toString();
            if (checkEditText(userName, password)) {
                SendUserRegister("7");
                doRegister(userName, null, password, false);
            }
        } else if (v == register_user_bottom1) {
            if (!tv_select_country.isShown()) {
                tv_select_country.setVisibility(View.VISIBLE);
            }
            setView(R.id.register_phone);
        } else if (v == register_user_bottom2) {
            setView(Login_resource2);
        } else if (v == tv_agreement) {
            Intent it = new Intent();
            it.putExtra("title", con.getResources().getString(R.string.xmw_c_regist_04));
            it.putExtra("titleurl", XmwTimeData.getInstance().regist_agreement_url);
            it.setClass(con, AccountActivity.class);
            startActivity(it);
        } else if (v == tv_agreement2) {
            Intent it = new Intent();
            it.putExtra("title", con.getResources().getString(R.string.xmw_c_regist_04));
            it.putExtra("titleurl", XmwTimeData.getInstance().regist_agreement_url);
            it.setClass(con, AccountActivity.class);
            startActivity(it);
        } else if (v == rephone_btn) {
            // Phone registration checks only that number, code and password are non-empty after
            // trimming before it sends the request.
            String phoneNum = rephone_number.getText().toString().trim();
            String code = rephone_code.getText().toString().trim();
            String pw = rephone_pw.getText().toString().trim();
            if (phoneNum.equalsIgnoreCase("")) {
                showMessage(con.getResources().getString(R.string.xmw_phone_no_empty));
                return;
            }
            if (code.equalsIgnoreCase("")) {
                showMessage(con.getResources().getString(
                        R.string.xmw_veriycode_no_empty));
                return;
            }
            if (pw.equalsIgnoreCase("")) {
                showMessage(con.getResources().getString(R.string.xmw_pwd_no_empty));
                return;
            }
            SendUserRegister("6");
            phoneRegister(phoneNum, pw, XmwTimeData.getInstance().OAppId, code);
        } else if (v == register_phone_bottom_1) {
            setView(Regist_resource);
        } else if (v == register_phone_bottom_2) {
            setView(Login_resource2);
        } else if (v == back_page_register_phone || v == back_page_register_name) {
            // The back arrows on both register panels return to account login; the one on the
            // login panel returns to the guest panel.
            backView(Login_resource2);
        } else if (v == back_page_login) {
            backView(Login_resource);
        } else if (v == xmw_bind_back) {
            handler.sendEmptyMessage(15);
        } else if (v == xmw_bind_btn) {
            String phonenum = xmw_bind_et1.getText().toString();
            String code = xmw_bind_et2.getText().toString();
            if (phonenum.equalsIgnoreCase("")) {
                showMessage(con.getResources().getString(R.string.xmw_phone_no_empty));
                return;
            }
            if (code.equalsIgnoreCase("")) {
                showMessage(con.getResources().getString(
                        R.string.xmw_veriycode_no_empty));
                return;
            }
            // Binds the typed phone to the current account name held in rename.
            bindphone(con, rename, phonenum, code);
        } else if (v == rephone_send) {
            // Each code button passes itself, so only that button counts down. The type string
            // tells the server the purpose, and only the find flow sends is_verified as true.
            getPhoneCode(XmwTimeData.getInstance().OAppId, false, rephone_send,
                    rephone_number, "xmwSregister");
        } else if (v == cGetcode) {
            getPhoneCode(XmwTimeData.getInstance().OAppId, true, cGetcode,
                    xmw_phone, "xmwSFind");
        } else if (v == xmw_bind_getcode) {
            getPhoneCode(XmwTimeData.getInstance().OAppId, false,
                    xmw_bind_getcode, xmw_bind_et1, "xmwSBind");
        } else if (v == twitter_login_bottom1) {
            // Third-party logins record the source, then hand off to LoginActivity with the
            // provider URL.
            SendClickThree("1");
            thirdPartyLogin(XmwTimeData.getInstance().twitter_url, "1");
        } else if (v == facebook_login_bottom2) {
            SendClickThree("2");
            thirdPartyLogin(XmwTimeData.getInstance().facebook_url, "2");
        }
    }

    /**
     * Starts LoginActivity with the URL and type as title extras, then finishes this activity at
     * once.
     */
    public void thirdPartyLogin(String str, String type) {
        Intent mainTwitterFacebook = new Intent(this, LoginActivity.class);
        mainTwitterFacebook.putExtra("login_url", str);
        mainTwitterFacebook.putExtra("title", type);
        startActivity(mainTwitterFacebook);
        finish();
    }

    /**
     * The username must be non-empty and at least 4 characters, and the password non-empty and at
     * least 6. The first rule that fails shows its message and returns false. For example,
     * "abc"/"123456" fails on the username, and "player1"/"12345" fails on the password.
     */
    public boolean checkEditText(String userName, String password) {
        if ("".equalsIgnoreCase(userName)) {
            showMessage(con.getResources().getString(
                    R.string.xmw_username_no_empty));
            return false;
        }
        if (userName.length() < 4) {
            showMessage(con.getResources().getString(R.string.xmw_username_no_six));
            return false;
        }
        if ("".equalsIgnoreCase(password)) {
            showMessage(con.getResources().getString(R.string.xmw_pwd_no_empty));
            return false;
        }
        if (password.length() < 6) {
            showMessage(con.getResources().getString(R.string.xmw_pwd_no_six));
            return false;
        }
        return true;
    }

    /**
     * Account login form fields; name_tv passes focus on to pwd_tv.
     */
    private XmwEditText name_tv;
    private XmwEditText pwd_tv;

    /**
     * Phone registration form fields, read and trimmed in doClick.
     */
    private XmwEditText rephone_number;
    private XmwEditText rephone_pw;
    private XmwEditText rephone_code;


    /**
     * Real-name verification prompt, built on XmwMatrix's context and not cancellable. With must
     * true, the positive button ends the whole process with System.exit(0); otherwise it only
     * closes the dialog. The negative button opens RealNameAuthActivity on the /users/real_name
     * page with the current access_token and agent_id, passing must as "isMast".
     */
    private void showDialog(final boolean must) {
        final WKDialog d = new WKDialog(XmwMatrix.getInstance().mcontext,
                con.getResources().getString(R.string.xmw_real_name),
                con.getResources().getString(R.string.xmw_real_name_tips));
        // must chooses the second button's label: exit game when verification is forced, later
        // otherwise.
        if (must) {
            d.setButtonText(
                    con.getResources().getString(R.string.xmw_immediate_real_name),
                    con.getResources().getString(R.string.xmw_exit_game));
        } else {
            d.setButtonText(
                    con.getResources().getString(R.string.xmw_immediate_real_name),
                    con.getResources().getString(R.string.xmw_later_on));
        }
        d.setCancelable(false);
        d.setPositiveButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (must) {
                    d.dismiss();
                    System.exit(0);
                } else {
                    d.dismiss();
                }
            }
        });
        d.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                Intent intent = new Intent(XmwLoginActivity.this, RealNameAuthActivity.class);
                intent.putExtra("url", XmwTimeData.getInstance().ahost + "/users/real_name?access_token=" + XmwTimeData.getInstance().access_token + "&agent_id=" + XmwTimeData.getInstance().agent_id);
                intent.putExtra("isMast", must);
                startActivity(intent);
            }
        });
        d.show();
    }

}
