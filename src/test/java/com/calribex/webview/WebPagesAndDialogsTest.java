/*
 * Covers HotNewsActivity's web page, ExampleGame's exit dialog and XmwTipDialog under Robolectric.
 * The forum test opens the page from the float dialog's forum button with XmwTimeData.bbslink
 * pointing at the test server. It then drives the WebView through its shadow: history for the back
 * button, the WebViewClient's page callbacks for the progress dialog, the chrome client's alert,
 * and the JavaScript object named jsObject. The exit test puts colours in XmwConfigData and a
 * cached PNG plus a link in XmwTimeData before building the dialog, and the tip test checks which
 * texts fall back to string resources.
 */
package com.calribex.webview;

import static com.calribex.TestSupport.game;
import static com.calribex.TestSupport.startNext;
import static com.calribex.TestSupport.string;
import static com.calribex.TestSupport.tap;
import static com.calribex.TestSupport.text;
import static com.calribex.TestSupport.tip;
import static com.calribex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;

import com.calribex.TestSupport;
import com.calribex.app.lib.R;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.example.ExampleGame;
import com.calribex.view.FloatDialog;
import com.calribex.view.XmwTipDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The web page, the game's exit dialog and the tip dialog. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesAndDialogsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	@Test
	public void forumPageGoesBackInItsHistoryAndShowsAlerts() throws Exception {
		// Set before the tap; the page must load exactly this address.
		XmwTimeData.getInstance().bbslink = TestSupport.server.url() + "/bbs";
		XmwMatrix.getInstance().floatDialog = new FloatDialog(game);
		tap(XmwMatrix.getInstance().floatDialog.findViewById(R.id.xmw_v_float_forum));
		HotNewsActivity page = startNext(HotNewsActivity.class);
		WebView web = (WebView) page.findViewById(R.id.inf_webhotnews);
		assertEquals(string(R.string.xmw_v_forum), text(page, R.id.xmw_top_title));
		assertEquals(TestSupport.server.url() + "/bbs", shadowOf(web).getLastLoadedUrl());
		// Two history entries give the page something to go back to: the first back tap steps back
		// inside the WebView, and the second, with nothing left, finishes the activity.
		shadowOf(web).pushEntryToHistory(TestSupport.server.url() + "/bbs");
		shadowOf(web).pushEntryToHistory(TestSupport.server.url() + "/bbs/2");
		tap(page.findViewById(R.id.inf_hotnews_fanhui));
		assertFalse(page.isFinishing());
		tap(page.findViewById(R.id.inf_hotnews_fanhui));
		assertTrue(page.isFinishing());

		// There are two starts and only one finish, yet after the last page finishes no
		// ProgressDialog may still be showing.
		shadowOf(web).getWebViewClient().onPageStarted(web, TestSupport.server.url() + "/bbs", null);
		shadowOf(web).getWebViewClient().onPageStarted(web, TestSupport.server.url() + "/bbs/2", null);
		shadowOf(web).getWebViewClient().onPageFinished(web, TestSupport.server.url() + "/bbs/2");
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}

		// The listener does nothing; the shadow records whether the result was confirmed or
		// cancelled.
		JsResult alert = new JsResult(r -> { });
		shadowOf(web).getWebChromeClient().onJsAlert(web, "", "Saved", alert);
		assertEquals("Saved", tip());
		// Backing out of the tip must cancel the JS result; the test waits for this instead of
		// asserting it at once.
		ShadowDialog.getLatestDialog().onBackPressed();
		waitFor(() -> shadowOf(alert).wasCancelled());
		// A second page is opened because the first one has already finished.
		tap(XmwMatrix.getInstance().floatDialog.findViewById(R.id.xmw_v_float_forum));
		HotNewsActivity other = startNext(HotNewsActivity.class);
		HotNewsActivity.JsObject js = (HotNewsActivity.JsObject) shadowOf(
				(WebView) other.findViewById(R.id.inf_webhotnews)).getJavascriptInterface("jsObject");
		// From API 17 on, a WebView exposes to page scripts only methods annotated with
		// @JavascriptInterface, so the annotation is checked by reflection.
		assertTrue(js.getClass().getMethod("getMessage", String.class).isAnnotationPresent(JavascriptInterface.class));
		// Any message other than close, here an empty one, must leave the page open.
		js.getMessage("");
		assertFalse(other.isFinishing());
		js.getMessage("close");
		assertTrue(other.isFinishing());
	}

	@Test
	public void exitDialogTakesItsColoursPictureAndLink() throws Exception {
		// The light colour must become the fill of qiehuanView's background, and the dark colour
		// that of exitBtn's.
		XmwConfigData.getInstance().light = "#00AA00";
		XmwConfigData.getInstance().dark = "#AA0000";
		// A real 4x4 PNG is written to the cache so the dialog can load it from a file URI.
		File picture = new File(game.getCacheDir(), "exit.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		XmwTimeData.getInstance().exitImg = picture.toURI().toString();
		XmwTimeData.getInstance().exitUrl = TestSupport.server.url() + "/news";
		ExampleGame.ExitDialog dialog = new ExampleGame.ExitDialog(game);
		assertEquals(Color.parseColor("#00AA00"),
				((GradientDrawable) dialog.qiehuanView.getBackground()).getColor().getDefaultColor());
		assertEquals(Color.parseColor("#AA0000"),
				((GradientDrawable) dialog.exitBtn.getBackground()).getColor().getDefaultColor());
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		ImageView image = (ImageView) shown.findViewById(R.id.xmw_exit_image);
		// The picture arrives later than construction, so the test waits for a drawable before
		// tapping it.
		waitFor(() -> image.getDrawable() != null);
		tap(image);
		// Tapping the picture must open exitUrl as an ACTION_VIEW intent.
		Intent open = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(TestSupport.server.url() + "/news", open.getDataString());
		// The exit button must finish the game activity itself.
		tap(dialog.exitBtn);
		assertTrue(game.isFinishing());
	}

	@Test
	public void tipDialogFallsBackToItsStrings() {
		XmwTipDialog dialog = new XmwTipDialog(game);
		// An empty title and a null sure text must fall back to the confirm_title and ensure
		// strings.
		dialog.setTitle("");
		dialog.setSure(null);
		dialog.setContent("Done");
		assertEquals(string(R.string.confirm_title), dialog.getTitleView().getText().toString());
		assertEquals(string(R.string.ensure), dialog.getSureView().getText().toString());
		// Non-empty texts replace the fallbacks.
		dialog.setTitle("Notice");
		dialog.setSure("OK");
		assertEquals("Notice", dialog.getTitleView().getText().toString());
		assertEquals("OK", dialog.getSureView().getText().toString());
		assertEquals("Done", dialog.getContentView().getText().toString());
	}
}
