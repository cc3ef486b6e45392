/*
 * Process-wide singleton whose public fields the SDK screens read and write without locking.
 * LoginActivity sets isLogin, UpdataUserActivity replaces account and IS_GUEST, and
 * CommentActivity stores mobile. The constructor applies DEFAULT_HOST so the addresses are set
 * before init, and XmwMatrix.init then calls setHost with the game's base.
 */
package com.calribex.data;

import android.os.Handler;

import com.calribex.network.AsynImageLoader;

/**
 * The SDK's session state: server addresses, the game's ids, the logged-in account and what the
 * server told about it. Every server address derives from one base address (setHost).
 */
public class XmwTimeData {

	public static final String DEFAULT_HOST = "http://m.gamesdk.example";

	private static XmwTimeData instance;

	public static synchronized XmwTimeData getInstance() {
		if (instance == null) {
			instance = new XmwTimeData();
		}
		return instance;
	}

	private XmwTimeData() {
		setHost(DEFAULT_HOST);
	}

	// server addresses
	public String ahost, ahostv3, ohost, bindPhone_url, Paypal_url;
	public String twitter_url, facebook_url, regist_agreement_url;

	public void setHost(String base) {
		ahost = base + "/sdk/v1";
		ahostv3 = base + "/sdk/v3";
		ohost = base;
		// Built from ahost, so this line must stay after ahost is set.
		bindPhone_url = ahost + "/users/mobile/bind";
		Paypal_url = base + "/pay/paypal/";
		twitter_url = base + "/oauth/twitter";
		facebook_url = base + "/oauth/facebook";
		regist_agreement_url = base + "/agreement";
	}

	// the game's ids
	public String OAppId = "";
	public String appkey = "";
	public String agent_id = "";
	public String XmwIMEI = "";
	public String android_id = "";
	public String StrSDKVersion = "3.0.0";
	public String game_version = "";
	public String sessionID = "";

	// the session
	public String account = "";
	public String access_token = "";
	public String access_token_new = "";
	/**
	 * Set by LoginActivity when sign-in succeeds and cleared by XmwMatrix.logoutXMW along with
	 * both tokens.
	 */
	public boolean isLogin = false;
	/**
	 * XmwMatrix.login sets this to true; LoginActivity clears it when sign-in succeeds or the
	 * player presses Back.
	 */
	public boolean isLoginShow = false;
	public boolean islandscape = false;
	public boolean isonekey = true;
	public boolean IS_GUEST = false;
	public int is_show_valid_mobile = 1;
	public Handler handler;
	public AsynImageLoader loader2;

	// the account's home
	public String avatar = "";
	public String nickname = "";
	public String coin = "";
	public String mobile = "";
	public String is_valid_mobile = "0";
	public String is_valid_email = "0";

	// contacts and pictures
	public String KFQQ = "";
	public String kf_email = "";
	public String bbslink = "";
	public String exitImg = "";
	public String exitUrl = "";

	// pay: paysort 2 puts Google at grid position 0, 4 the wallet, 5 the third icon set
	public int paysort = 2;
	public String productid = "";
	public String has_set_pay_password = "";
	public String required_pay_password = "0";
	public String small_amount = "100";
	/**
	 * GooglePayActivity hands this key to IabHelper.
	 */
	public String base64EncodedPublicKey = "";
	public String wallet_name = "";
	public String wallet_icon = "";
	public String wallet_desc = "";
	public String wallet_packagename = "";

	// attribution: the order carries it only when gps_adid is set
	public String gps_adid;
	public String new_app_token = "";
	public String ActiveNew = "";
	public String currency = "USD";
	public String environment = "production";
	public String registration = "";
	public String next_day_login = "";
	public String three_days_login = "";
	public String seven_days_login = "";

	// event reports
	public String source_id = "";
	public String three_source_id = "";
	public String isRegisterState = "0";
	public String isLoginState = "0";
}
