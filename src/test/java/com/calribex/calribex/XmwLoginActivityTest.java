/*
 * Opens the login screen through XmwMatrix.login and drives each of its panels against the local
 * GameServer. It covers account login, guest quick play, registration by name and by phone,
 * password recovery, the saved-account drop-down, help and closing. It also covers the real-name
 * and phone-binding prompts, guest upgrade, accounts saved by an older SDK, and the floating
 * button. Results the game would receive collect in TestSupport.results, and saved accounts are
 * read back through FileService under the name "xmwname".
 */
package com.calribex.calribex;

import static com.calribex.TestSupport.fill;
import static com.calribex.TestSupport.results;
import static com.calribex.TestSupport.server;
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

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calribex.TestSupport;
import com.calribex.app.lib.R;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.util.FileService;
import com.calribex.util.SimpleCrypto;
import com.calribex.view.WKDialog;
import com.calribex.webview.HotNewsActivity;
import com.calribex.webview.RealNameAuthActivity;

import java.io.File;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The login screen, from the game's login call, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XmwLoginActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	private static XmwLoginActivity openLogin() {
		// login only queues XmwLoginActivity; startNext builds the screen from that intent.
		XmwMatrix.getInstance().login(false, TestSupport.recorder());
		return startNext(XmwLoginActivity.class);
	}

	private static void login(XmwLoginActivity screen, String name, String password) {
		fill(screen, R.id.dl_dl_edit1, name);
		fill(screen, R.id.dl_dl_edit2, password);
		// Tapping dl_dialog_button_cancel1 submits the two fields.
		tap(screen.findViewById(R.id.dl_dialog_button_cancel1));
	}

	private static String saved(Context context) {
		return new FileService(context).readFromSDCard("xmwname");
	}

	private static WKDialog wkDialog() {
		// Waits because the dialog appears only after the login request returns.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WKDialog);
		return (WKDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void quickPlaySavesTheGuestAndLogsIn() {
		// Mounted external storage lets the guest's image be written; the account file goes to the
		// app's files folder either way.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		XmwLoginActivity screen = openLogin();
		tap(screen.findViewById(R.id.onekey));
		// rl_update_user becoming visible marks the end of quick play; by then the game has
		// received code 0 with an authorization code.
		waitFor(() -> screen.findViewById(R.id.rl_update_user).getVisibility() == View.VISIBLE);
		assertTrue(results.get(0).startsWith("0:{\"authorization_code\":"));
		String guest = text(screen, R.id.dl_dl_edit1);
		// The saved record names the generated guest, whose name the login field now holds.
		assertTrue(saved(screen).contains("\"name\":\"" + guest + "\""));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "xmwanuser/" + guest + ".png").exists());
		// the name and password file stays in the app's own folder, out of other apps' reach
		assertFalse(new File(Environment.getExternalStorageDirectory(), "xmwanuser/" + guest).exists());
		assertTrue(new File(screen.getFilesDir(), "xmwanuser/" + guest).exists());
	}

	@Test
	public void accountLoginChecksItsFieldsAndShowsTheServersError() {
		server.addUser("player1", "secret1", null);
		XmwLoginActivity screen = openLogin();
		// Each row holds a name, a password and the tip the local checks give. These checks run in
		// this order without a request, so the tip is there right after the tap: empty name, a
		// three-character name, empty password, then a five-character password.
		String[][] wrong = { { "", "secret1", string(R.string.xmw_username_no_empty) },
				{ "abc", "secret1", string(R.string.xmw_username_no_six) },
				{ "player1", "", string(R.string.xmw_pwd_no_empty) },
				{ "player1", "12345", string(R.string.xmw_pwd_no_six) } };
		for (String[] w : wrong) {
			login(screen, w[0], w[1]);
			assertEquals(w[2], tip());
		}
		login(screen, "player1", "wrong-one");
		// A wrong password reaches the server, whose message ends the tip; the right password then
		// logs in with code 0.
		waitFor(() -> tip().endsWith("Wrong account or password"));
		login(screen, "player1", "secret1");
		waitFor(() -> !results.isEmpty());
		assertTrue(results.get(0).startsWith("0:{\"authorization_code\":"));
	}

	@Test
	public void noServerAnswersGivesTheConnectionTip() {
		// With the server stopped, the request fails and the connection tip shows, while the game
		// hears nothing.
		server.stop();
		XmwLoginActivity screen = openLogin();
		login(screen, "player1", "secret1");
		waitFor(() -> tip().equals(string(R.string.xmw_network_connection_failed)));
		assertTrue(results.isEmpty());
	}

	@Test
	public void theLastAccountLogsInByItselfNextTime() {
		// A first successful login saves the account, and opening the screen again logs it in with
		// no input.
		server.addUser("player1", "secret1", "5550101");
		login(openLogin(), "player1", "secret1");
		waitFor(() -> !results.isEmpty());
		results.clear();
		openLogin();
		waitFor(() -> !results.isEmpty());
		assertTrue(results.get(0).startsWith("0:{\"authorization_code\":"));
	}

	@Test
	public void registeringFillsTheLoginPanel() {
		server.addUser("taken1", "secret1", null);
		XmwLoginActivity screen = openLogin();
		tap(screen.findViewById(R.id.userlogin_bottom2));
		fill(screen, R.id.re_name, "taken1");
		fill(screen, R.id.re_pwd, "secret1");
		tap(screen.findViewById(R.id.register_btn));
		// The server's taken-name message is shown as it is. A new name then fills the login panel
		// with the registered name and password and switches to that panel.
		waitFor(() -> tip().equals("The user name taken1 is already taken"));
		fill(screen, R.id.re_name, "newbie1");
		tap(screen.findViewById(R.id.register_btn));
		waitFor(() -> text(screen, R.id.dl_dl_edit1).equals("newbie1"));
		assertEquals("secret1", text(screen, R.id.dl_dl_edit2));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.login_view).getVisibility());
	}

	@Test
	public void phoneRegistrationUsesThePickedDialCodeAndTheSmsCode() {
		XmwLoginActivity screen = openLogin();
		tap(screen.findViewById(R.id.tv_select_country));
		View picker = screen.getFragmentManager().findFragmentByTag("COUNTRY_PICKER").getView();
		ListView countries = (ListView) picker.findViewById(R.id.xmw_v_country_list);
		int uk = 0;
		// Scans the picker's rows, each a map with a "code" entry, for "GB" to find its position.
		while (!"GB".equals(((Map<?, ?>) countries.getAdapter().getItem(uk)).get("code"))) {
			uk++;
		}
		countries.performItemClick(null, uk, uk);
		// Picking the UK sets the country button to its dial code.
		assertEquals("+44", text(screen, R.id.tv_select_country));

		tap(screen.findViewById(R.id.rephone_btn));
		// The phone form checks the number, the code and the password, in that order, before
		// sending anything.
		assertEquals(string(R.string.xmw_phone_no_empty), tip());
		fill(screen, R.id.rephone_number, "7700900123");
		tap(screen.findViewById(R.id.rephone_btn));
		assertEquals(string(R.string.xmw_veriycode_no_empty), tip());
		tap(screen.findViewById(R.id.rephone_send));
		// The send button is disabled after a code is requested.
		waitFor(() -> !screen.findViewById(R.id.rephone_send).isEnabled());
		// "123" only has to be non-empty to pass the local code check.
		fill(screen, R.id.rephone_code, "123");
		tap(screen.findViewById(R.id.rephone_btn));
		assertEquals(string(R.string.xmw_pwd_no_empty), tip());
		fill(screen, R.id.rephone_pw, "phonepw1");
		String code = server.code("7700900123");
		// Types a six-digit code that is sure to differ from the one the server issued, so the
		// server rejects it.
		fill(screen, R.id.rephone_code, code.equals("000000") ? "111111" : "000000");
		tap(screen.findViewById(R.id.rephone_btn));
		waitFor(() -> tip().equals("Wrong verification code"));
		fill(screen, R.id.rephone_code, code);
		tap(screen.findViewById(R.id.rephone_btn));
		// A correct code registers the number as the account name and fills the login panel with
		// it and the password.
		waitFor(() -> text(screen, R.id.dl_dl_edit1).equals("7700900123"));
		assertEquals("phonepw1", text(screen, R.id.dl_dl_edit2));
		assertTrue(text(screen, R.id.rephone_send).endsWith("s"));
	}

	@Test
	public void findPasswordByPhoneFillsTheNewPassword() {
		server.addUser("player2", "oldpass1", "5550102");
		XmwLoginActivity screen = openLogin();
		tap(screen.findViewById(R.id.userlogin_bottom3));
		// Opens the recovery panel, then its phone option.
		tap(screen.findViewById(R.id.xmw_phonefind));
		fill(screen, R.id.xmw_phone, "5550102");
		tap(screen.findViewById(R.id.cre_getcode));
		// Waits for the server to issue the code before typing it.
		waitFor(() -> server.code("5550102") != null);
		fill(screen, R.id.get_code, server.code("5550102"));
		fill(screen, R.id.find_pwd, "newpass1");
		tap(screen.findViewById(R.id.find_pwd_btn));
		// A successful reset fills the login panel with the phone number and the new password.
		waitFor(() -> text(screen, R.id.dl_dl_edit2).equals("newpass1"));
		assertEquals("5550102", text(screen, R.id.dl_dl_edit1));
	}

	@Test
	public void savedAccountsDropDownPicksAndDeletes() {
		// The saved file holds the current name and pass, both empty, and a "lists" string that is
		// itself a JSON array of the saved accounts.
		new FileService(RuntimeEnvironment.getApplication()).saveToSDCard("xmwname",
				"{\"name\":\"\",\"pass\":\"\",\"lists\":\"[{\\\"name\\\":\\\"alice1\\\",\\\"pass\\\":\\\"apass11\\\"},"
						+ "{\\\"name\\\":\\\"bobby1\\\",\\\"pass\\\":\\\"bpass11\\\"}]\"}");
		XmwLoginActivity screen = openLogin();
		// With the current name empty, the field shows bobby1, the last entry of lists.
		assertEquals("bobby1", text(screen, R.id.dl_dl_edit1));
		tap(screen.findViewById(R.id.more_dl));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.account_options_list);
		ListAdapter accounts = list.getAdapter();
		assertEquals(2, accounts.getCount());
		// Tapping a row fills both fields with that account.
		tap(accounts.getView(0, null, list));
		assertEquals("alice1", text(screen, R.id.dl_dl_edit1));
		assertEquals("apass11", text(screen, R.id.dl_dl_edit2));
		// The delete control on the first row, tapped after alice1 was picked, removes bobby1 from
		// the file and keeps alice1.
		tap(accounts.getView(0, null, list).findViewById(R.id.xmw_v_account_delete));
		assertFalse(saved(screen).contains("bobby1"));
		assertTrue(saved(screen).contains("alice1"));
	}

	@Test
	public void helpShowsTheServiceEmailAndCopiesIt() {
		XmwLoginActivity screen = openLogin();
		// The service contact arrives with the config, so the help panel is opened only once KFQQ
		// is filled.
		waitFor(() -> !XmwTimeData.getInstance().KFQQ.isEmpty());
		tap(screen.findViewById(R.id.xmw_help));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.xmwhelp_view).getVisibility());
		assertTrue(text(screen, R.id.xmw_helptencentnum).endsWith("service@gamesdk.example"));
		// Tapping the contact line copies the contact, without the label before it, to the
		// clipboard.
		tap(screen.findViewById(R.id.xmw_helptencentnum));
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("service@gamesdk.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void closeAndBackOnTheFirstPanelAnswer99() {
		tap(openLogin().findViewById(R.id.login_close));
		XmwLoginActivity screen = openLogin();
		// Closing the first panel and pressing Back on it each report 99 with empty info, once per
		// screen.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(screen.getMainLooper()).idle();
		assertEquals("[99:, 99:]", results.toString());
	}

	@Test
	public void forcedRealNameDialogOpensTheRealNamePage() {
		// With both config flags set, a login ends in a dialog whose second button offers to leave
		// the game. Its first button opens the real-name page as a must, with the access token in
		// its URL.
		server.config.put("real_name_auth", "1");
		server.config.put("force_real_name_auth", "1");
		server.addUser("player1", "secret1", "5550101");
		login(openLogin(), "player1", "secret1");
		WKDialog dialog = wkDialog();
		assertEquals(string(R.string.xmw_exit_game), ((android.widget.Button) dialog.findViewById(R.id.xmw_v_wk_second)).getText());
		tap(dialog.findViewById(R.id.xmw_v_wk_first));
		Intent page = TestSupport.nextStarted();
		assertEquals(RealNameAuthActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getBooleanExtra("isMast", false));
		assertTrue(page.getStringExtra("url").startsWith(server.url() + "/sdk/v1/users/real_name?access_token="));
	}

	@Test
	public void accountWithoutPhoneIsAskedToBindIt() {
		// An account with no phone gets a dialog whose second button opens the phone-binding
		// CommentActivity; a 99 result from that page finishes the login screen.
		server.addUser("player1", "secret1", null);
		XmwLoginActivity screen = openLogin();
		login(screen, "player1", "secret1");
		tap(wkDialog().findViewById(R.id.xmw_v_wk_second));
		Intent bind = TestSupport.nextStarted();
		assertEquals(CommentActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals(string(R.string.xmw_c_binphone_01), bind.getStringExtra("title"));
		shadowOf(screen).receiveResult(bind, 99, null);
		shadowOf(screen.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void upgradedGuestReplacesTheGuestInTheSavedAccounts() {
		XmwLoginActivity screen = openLogin();
		tap(screen.findViewById(R.id.onekey));
		waitFor(() -> screen.findViewById(R.id.rl_update_user).getVisibility() == View.VISIBLE);
		String guest = text(screen, R.id.dl_dl_edit1);
		tap(screen.findViewById(R.id.rl_update_user));
		// Peeking keeps the intent, so the upgrade's result can be handed back against it with
		// receiveResult.
		Intent open = shadowOf(screen).peekNextStartedActivity();
		UpdataUserActivity upgrade = startNext(UpdataUserActivity.class);
		fill(upgrade, R.id.xmw_s_name, "upgraded1");
		fill(upgrade, R.id.xmw_s_password, "upgrade1");
		tap(upgrade.findViewById(R.id.xmw_s_submit));
		waitFor(upgrade::isFinishing);
		// The login screen stays open while the upgrade runs.
		assertFalse(screen.isFinishing());
		shadowOf(screen).receiveResult(open, shadowOf(upgrade).getResultCode(), shadowOf(upgrade).getResultIntent());
		// The returned result replaces the guest with the upgraded name, both in the saved file
		// and in XmwTimeData, and clears IS_GUEST.
		assertTrue(saved(screen).contains("upgraded1"));
		assertFalse(saved(screen).contains(guest));
		assertEquals("upgraded1", XmwTimeData.getInstance().account);
		assertFalse(XmwTimeData.getInstance().IS_GUEST);
	}

	@Test
	public void olderSdksAccountAppearsOnce() throws Exception {
		// Stores the name in plain text and the password DESede-encrypted with SimpleCrypto.KEY
		// and Base64-encoded, in the "yxq_xmw_info" preferences.
		Cipher des = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SimpleCrypto.KEY.getBytes("UTF-8"), "DESede"));
		RuntimeEnvironment.getApplication().getSharedPreferences("yxq_xmw_info", 0).edit()
				.putString("username", "oldplayer")
				.putString("password", Base64.encodeToString(des.doFinal("oldpass1".getBytes("UTF-8")), Base64.DEFAULT))
				.commit();
		XmwMatrix.getInstance().login(false, TestSupport.recorder());
		ActivityController<XmwLoginActivity> first = Robolectric.buildActivity(XmwLoginActivity.class,
				TestSupport.nextStarted()).setup();
		// The first screen shows the older account in both fields.
		assertEquals("oldplayer", text(first.get(), R.id.dl_dl_edit1));
		assertEquals("oldpass1", text(first.get(), R.id.dl_dl_edit2));
		first.destroy();
		XmwLoginActivity screen = openLogin();
		tap(screen.findViewById(R.id.more_dl));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.account_options_list);
		// After a second open, the drop-down lists that account exactly once.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void floatingButtonOpensTheAccountCenterAndTheForum() {
		server.config.remove("weixin"); // the rest of the config still applies
		server.addUser("player1", "secret1", "5550101");
		login(openLogin(), "player1", "secret1");
		// After login the floating dialog shows. Its user button opens the account center, and its
		// forum button opens HotNewsActivity on the server's /bbs page.
		waitFor(() -> XmwMatrix.getInstance().floatDialog.isShowing());
		tap(XmwMatrix.getInstance().floatDialog.findViewById(R.id.xmw_v_float_user));
		assertEquals(XmwUserCenterActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		tap(XmwMatrix.getInstance().floatDialog.findViewById(R.id.xmw_v_float_forum));
		Intent forum = TestSupport.nextStarted();
		assertEquals(HotNewsActivity.class.getName(), forum.getComponent().getClassName());
		assertEquals(server.url() + "/bbs", forum.getStringExtra("titleurl"));
	}
}
