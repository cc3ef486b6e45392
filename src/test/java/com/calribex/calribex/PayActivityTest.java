/*
 * Opens the pay screen through XmwMatrix.pay with a 9.99 order and taps through it against the
 * local GameServer, covering the PayPal, Google Play and wallet paths, server errors, help and
 * Back. Each test waits for background requests with waitFor and reads started activities from the
 * application's queue. tearDown turns billing off again because IabHelper's availability flag
 * outlives a test.
 */
package com.calribex.calribex;

import static com.calribex.TestSupport.results;
import static com.calribex.TestSupport.startNext;
import static com.calribex.TestSupport.string;
import static com.calribex.TestSupport.tap;
import static com.calribex.TestSupport.text;
import static com.calribex.TestSupport.tip;
import static com.calribex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.GridView;

import com.android.vending.util.IabHelper;
import com.calribex.TestSupport;
import com.calribex.app.lib.R;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.model.PayInfo;
import com.calribex.util.Tools;
import com.calribex.view.XmwInstallTipDialog;
import com.calribex.view.XmwPayAdaper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pay screen, from the game's pay call, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// The order sign includes the account, so a logged-in name must be set before the screen
		// opens.
		XmwTimeData.getInstance().account = "player1";
	}

	@After
	public void tearDown() {
		IabHelper.setBillingAvailable(false);
		TestSupport.tearDown();
	}

	private static PayActivity openPay() {
		PayInfo order = new PayInfo();
		order.amount = "9.99";
		order.purchase_serial = "game-order-1";
		XmwMatrix.getInstance().pay(order, TestSupport.recorder());
		// pay only queues the intent; startNext builds the screen from it.
		return startNext(PayActivity.class);
	}

	/** Taps the method at grid position cell, then Pay. */
	private static void pay(PayActivity screen, int cell) {
		GridView grid = (GridView) screen.findViewById(R.id.xmwgridview);
		// Tapping a freshly built cell view is enough to change the selection.
		tap(grid.getAdapter().getView(cell, null, grid));
		tap(screen.findViewById(R.id.xmw_paygo));
	}

	private static Intent waitForStart() {
		// Peeking leaves the intent queued, so nextStarted can take it after the wait.
		waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return TestSupport.nextStarted();
	}

	@Test
	public void payScreenOrdersAndOpensPayPalWithTheSerial() {
		PayActivity screen = openPay();
		assertEquals("$ 9.99", text(screen, R.id.payorderinfomsg));
		assertNull(screen.getActionBar());
		GridView grid = (GridView) screen.findViewById(R.id.xmwgridview);
		assertEquals(3, grid.getAdapter().getCount());
		// Cell 1 starts checked; tapping cell 0 moves the check from cell 1 to cell 0.
		assertTrue(((XmwPayAdaper.paytype) grid.getAdapter().getItem(1)).ischecked);
		tap(grid.getAdapter().getView(0, null, grid));
		assertTrue(((XmwPayAdaper.paytype) grid.getAdapter().getItem(0)).ischecked);
		assertFalse(((XmwPayAdaper.paytype) grid.getAdapter().getItem(1)).ischecked);
		pay(screen, 1);
		Intent paypal = waitForStart();
		assertEquals(PayPalActivity.class.getName(), paypal.getComponent().getClassName());
		assertEquals(XmwTimeData.getInstance().Paypal_url, paypal.getStringExtra("paypal_url"));
		// The order serial starts with "ORD" rather than being the game's "game-order-1". Choosing
		// cell 1 sends pay_type "1" and stores 1 as defaultPay.
		assertTrue(paypal.getStringExtra("order_serial").startsWith("ORD"));
		assertEquals("1", paypal.getStringExtra("pay_type"));
		assertEquals(1, screen.getSharedPreferences("yxq_xmw_info", 0).getInt("defaultPay", -1));
	}

	@Test
	public void payPalPageClosesOnItsAlertsAndAsksOnBack() {
		PayActivity screen = openPay();
		// With the game's serial cleared, the page still loads the PayPal URL followed by the
		// intent's order serial and the language.
		XmwMatrix.getInstance().payInfo.purchase_serial = null;
		pay(screen, 1);
		PayPalActivity page = startNext(PayPalActivity.class);
		WebView web = (WebView) page.findViewById(R.id.web_user_guide);
		String serial = page.getIntent().getStringExtra("order_serial");
		assertEquals(XmwTimeData.getInstance().Paypal_url + serial + "?language=" + Tools.getLanguage(),
				shadowOf(web).getLastLoadedUrl());
		// Back asks in an AlertDialog instead of closing the page.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertFalse(page.isFinishing());
		List<Boolean> answers = new ArrayList<Boolean>();
		// Any other alert text is confirmed with true and leaves the page open; the completion
		// text shows the "Pay Success" toast and finishes the page.
		shadowOf(web).getWebChromeClient().onJsAlert(web, "", "Loading", new JsResult(r -> answers.add(r.getResult())));
		assertEquals(Arrays.asList(true), answers);
		assertFalse(page.isFinishing());
		shadowOf(web).getWebChromeClient().onJsAlert(web, "", "支付完成", new JsResult(r -> answers.add(r.getResult())));
		assertEquals("Pay Success", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void googleWithoutBillingShowsTheInstallTip() {
		// Cell 0 is Google Play. With billing unavailable, the tip names Google Play and never
		// shows the raw billing message.
		pay(openPay(), 0);
		waitFor(() -> tip().contains("Google Play"));
		assertFalse(tip().contains("Billing service unavailable"));
	}

	@Test
	public void walletNotInstalledShowsTheInstallPrompt() {
		// paysort 4 with a wallet package that is not installed makes cell 0 lead to the install
		// prompt.
		XmwTimeData.getInstance().paysort = 4;
		XmwTimeData.getInstance().wallet_packagename = "com.example.wallet";
		pay(openPay(), 0);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof XmwInstallTipDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void serverErrorShowsItsDescriptionAndOpensNothing() {
		// A different appkey changes the SDK's sign, so the server rejects the order. Its
		// description is appended to the xmw_pay_except text and no screen starts.
		XmwTimeData.getInstance().appkey = "not-the-games-key";
		PayActivity screen = openPay();
		pay(screen, 1);
		waitFor(() -> (string(R.string.xmw_pay_except) + "The order sign does not match")
				.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertNull(TestSupport.nextStarted());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void helpShowsTheServiceNumberAndBackTellsTheGame99() {
		XmwTimeData.getInstance().KFQQ = "800-555-0100";
		PayActivity screen = openPay();
		tap(screen.findViewById(R.id.payhelpabout));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.xmwhelp_view).getVisibility());
		assertTrue(text(screen, R.id.xmw_helptencentnum).endsWith("800-555-0100"));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back leaves the help panel for the pay view without telling the game; the
		// second reports 99 and finishes.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		shadowOf(screen.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pay_view2).getVisibility());
		assertTrue(results.isEmpty());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("99", results.get(0).split(":")[0]);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void googlePlayPurchaseReachesTheGame() {
		// With billing on, cell 0 starts GooglePayActivity for the "coins_999" sku. Running that
		// activity reports code 0 to the game, with the order's payload in the info.
		IabHelper.setBillingAvailable(true);
		pay(openPay(), 0);
		Intent google = waitForStart();
		assertEquals(GooglePayActivity.class.getName(), google.getComponent().getClassName());
		assertEquals("coins_999", google.getStringExtra("sku"));
		org.robolectric.Robolectric.buildActivity(GooglePayActivity.class, google).setup();
		waitFor(() -> !results.isEmpty());
		assertTrue(results.get(0).startsWith("0:"));
		assertTrue(results.get(0).contains(google.getStringExtra("payload")));
	}
}
