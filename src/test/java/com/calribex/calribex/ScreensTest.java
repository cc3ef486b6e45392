/*
 * Builds the account center, guest upgrade, social login, Google Play, agreement and real-name
 * screens, either directly or through the login screen, with the local GameServer answering. setUp
 * installs a recorder as XmwMatrix's curcallback, so screens started without a game call still
 * report codes into TestSupport.results.
 */
package com.calribex.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.calribex.TestSupport.fill;
import static com.calribex.TestSupport.tap;
import static com.calribex.TestSupport.tip;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.util.IabHelper;
import com.calribex.TestSupport;
import com.calribex.app.lib.R;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.webview.AccountActivity;
import com.calribex.webview.RealNameAuthActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The screens the login, the account center and the pay screen open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		XmwMatrix.getInstance().curcallback = TestSupport.recorder();
	}

	@After
	public void tearDown() {
		IabHelper.setBillingAvailable(false);
		TestSupport.tearDown();
	}

	@Test
	public void accountCenterEntries() {
		XmwTimeData data = XmwTimeData.getInstance();
		data.account = "alice";
		data.access_token = "tok1";
		// The server must know alice for the code and password requests to succeed.
		TestSupport.server.addUser("alice", "secret1", null);
		XmwUserCenterActivity center = Robolectric.buildActivity(XmwUserCenterActivity.class).setup().get();

		tap(center.findViewById(R.id.tv_change_phone));
		// Binding a phone ends with result 99, stores the number in XmwTimeData and sets
		// is_valid_mobile to "1".
		assertEquals(99, sendForm(TestSupport.startNext(CommentActivity.class), "5550001"));
		assertEquals("5550001", data.mobile);
		assertEquals("1", data.is_valid_mobile);

		// a bound phone: the password entry verifies it first (type "2")
		tap(center.findViewById(R.id.tv_change_psw));
		CommentActivity reset = TestSupport.startNext(CommentActivity.class);
		fill(reset, R.id.xmw_s_password, "newpass1");
		// The password reset, once the bound phone's code is accepted, ends with result 100
		// instead.
		assertEquals(100, sendForm(reset, "5550001"));

		tap(center.findViewById(R.id.tv_gg));
		CommentActivity notice = TestSupport.startNext(CommentActivity.class);
		// The notice entry loads ahost's notice page with the access token as a query parameter.
		assertEquals(data.ahost + "/users/notice?access_token=tok1", lastUrl(notice, R.id.inf_webhotnews));
	}

	/** Gets the code for mobile, submits the form and answers the page's result. */
	private static int sendForm(CommentActivity page, String mobile) {
		fill(page, R.id.xmw_s_mobile, mobile);
		tap(page.findViewById(R.id.xmw_s_get_code));
		TestSupport.waitFor(() -> TestSupport.server.code(mobile) != null);
		fill(page, R.id.xmw_s_code, TestSupport.server.code(mobile));
		tap(page.findViewById(R.id.xmw_s_submit));
		TestSupport.waitFor(page::isFinishing);
		return shadowOf(page).getResultCode();
	}

	@Test
	public void guestUpgradeChecksTheNameAndBackGives12() {
		UpdataUserActivity form = Robolectric.buildActivity(UpdataUserActivity.class).setup().get();
		fill(form, R.id.xmw_s_name, "bob");
		fill(form, R.id.xmw_s_password, "secret9");
		tap(form.findViewById(R.id.xmw_s_submit));
		// A three-letter name fails the local length check before any request is sent.
		assertEquals(form.getString(R.string.xmw_username_no_six), tip());
		tap(form.findViewById(R.id.xmw_s_back));
		assertTrue(form.isFinishing());
		// Back on the upgrade form finishes it with result 12.
		assertEquals(12, shadowOf(form).getResultCode());
	}

	@Test
	public void socialLogin() {
		tap(openLogin().findViewById(R.id.twitter_login_bottom1));
		LoginActivity twitter = TestSupport.startNext(LoginActivity.class);
		WebView web = (WebView) twitter.findViewById(R.id.inf_webhotnews);
		assertEquals(XmwTimeData.getInstance().twitter_url, shadowOf(web).getLastLoadedUrl());
		// A redirect carrying authorization_code makes the page report that code to the game as
		// result 0, mark the session logged in and close.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/cb?state=s&authorization_code=ac9");
		assertEquals("0:{\"authorization_code\":\"ac9\"}", TestSupport.results.get(0));
		assertTrue(XmwTimeData.getInstance().isLogin);
		assertTrue(twitter.isFinishing());

		// The Facebook page is built from its URL with title "2"; Back reports 99 with empty info.
		LoginActivity facebook = build(LoginActivity.class, "login_url", XmwTimeData.getInstance().facebook_url, "title", "2");
		facebook.onBackPressed();
		assertEquals("99:", TestSupport.results.get(1));
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void googlePayWithoutBillingAnswers99() {
		// Without billing, the screen reports 99 with the unavailable message at once and closes.
		GooglePayActivity unavailable = build(GooglePayActivity.class, "amount", "1", "payload", "ORD1", "sku", "coins_1");
		assertTrue(TestSupport.results.get(0).startsWith("99:Billing service unavailable"));
		assertTrue(unavailable.isFinishing());
	}

	@Test
	public void webPages() throws Exception {
		tap(openLogin().findViewById(R.id.tv_agreement));
		AccountActivity agreement = TestSupport.startNext(AccountActivity.class);
		// The agreement link opens AccountActivity titled with xmw_c_regist_04 and loading
		// regist_agreement_url.
		assertEquals(agreement.getString(R.string.xmw_c_regist_04),
				((TextView) agreement.findViewById(R.id.xmw_top_title)).getText().toString());
		assertEquals(XmwTimeData.getInstance().regist_agreement_url, lastUrl(agreement, R.id.inf_webhotnews));

		RealNameAuthActivity realName = Robolectric.buildActivity(RealNameAuthActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RealNameAuthActivity.class)
						.putExtra("url", "http://127.0.0.1/real_name").putExtra("isMast", true)).setup().get();
		assertEquals("http://127.0.0.1/real_name", lastUrl(realName, R.id.web_user_guide));
		// With isMast true, Back does not finish the page.
		realName.onBackPressed();
		assertFalse(realName.isFinishing());
		WebView realNameWeb = (WebView) realName.findViewById(R.id.web_user_guide);
		JsResult alert = new JsResult(r -> { });
		// The real-name web view shows page alerts as a tip dialog; dismissing that dialog with
		// Back cancels the JsResult.
		shadowOf(realNameWeb).getWebChromeClient().onJsAlert(realNameWeb, "", "Checked", alert);
		assertEquals("Checked", tip());
		ShadowDialog.getLatestDialog().onBackPressed();
		TestSupport.waitFor(() -> shadowOf(alert).wasCancelled());
		RealNameAuthActivity.JsObject js = (RealNameAuthActivity.JsObject) shadowOf(
				(WebView) realName.findViewById(R.id.web_user_guide)).getJavascriptInterface("jsObject");
		// Checks that getMessage carries the annotation page scripts need to call it, then that ""
		// is ignored and "done" finishes the page.
		assertTrue(js.getClass().getMethod("getMessage", String.class).isAnnotationPresent(JavascriptInterface.class));
		js.getMessage("");
		assertFalse(realName.isFinishing());
		js.getMessage("done");
		assertTrue(realName.isFinishing());
	}

	/** The game's login call, up to the first panel. */
	private static XmwLoginActivity openLogin() {
		XmwMatrix.getInstance().login(false, TestSupport.recorder());
		XmwLoginActivity login = TestSupport.startNext(XmwLoginActivity.class);
		TestSupport.waitFor(() -> login.findViewById(R.id.twitter_login_bottom1).isShown());
		return login;
	}


	private static <T extends Activity> T build(Class<T> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// extras holds name/value pairs; an odd count throws on the missing last value.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String lastUrl(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}
}
