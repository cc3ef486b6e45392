/*
 * Drives the account center under Robolectric: setUp fills the XmwTimeData singleton with a bound
 * account, installs and shows a FloatDialog in XmwMatrix, taps its user button and takes the
 * started XmwUserCenterActivity through startNext. The tests then check the shown account, the
 * title and type extras of the page each entry starts for result, how result codes 99 and 100 from
 * a sub-page are handled, and the confirmed account switch. All state passes through these two
 * singletons, so each test relies on TestSupport.setUp running before it and tearDown after it.
 */
package com.calribex.calribex;

import static com.calribex.TestSupport.results;
import static com.calribex.TestSupport.startNext;
import static com.calribex.TestSupport.string;
import static com.calribex.TestSupport.tap;
import static com.calribex.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calribex.TestSupport;
import com.calribex.app.lib.R;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.view.FloatDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account center, opened from the floating button. */
@RunWith(RobolectricTestRunner.class)
public class XmwUserCenterActivityTest {

	private XmwUserCenterActivity center;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// These are the values the first test expects on screen, so they are set before the tap
		// that starts the center.
		XmwTimeData data = XmwTimeData.getInstance();
		data.account = "player1";
		data.nickname = "Neo";
		data.mobile = "13812345678";
		data.is_valid_mobile = "1";
		data.coin = "120";
		// The center is reached only through the float dialog's user button, so a dialog is
		// installed and shown first; the switch test later checks that it gets hidden.
		XmwMatrix.getInstance().floatDialog = new FloatDialog(TestSupport.game);
		XmwMatrix.getInstance().floatDialog.show();
		tap(XmwMatrix.getInstance().floatDialog.findViewById(R.id.xmw_v_float_user));
		center = startNext(XmwUserCenterActivity.class);
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	@Test
	public void showsTheAccountAndOpensEachEntry() {
		assertEquals("Neo", text(center, R.id.tv_user_name));
		// The mobile keeps its first three and last four digits: 13812345678 shows as 138****5678.
		assertEquals("138****5678", text(center, R.id.tv_phone));
		assertEquals("120", text(center, R.id.tv_xmb));
		assertEquals(string(R.string.xmw_bind_email), text(center, R.id.tv_bind_email));
		// Each row gives the view to tap, the title string the started page must carry and its
		// expected type; only the two phone-verification entries use types 1 and 2, and all the
		// others use 0.
		int[][] entries = { { R.id.tv_change_phone, R.string.xmw_verify_phone_number, 1 },
				{ R.id.tv_change_psw, R.string.xmw_verify_phone_number, 2 },
				{ R.id.tv_bind_email, R.string.xmw_bind_email, 0 },
				{ R.id.tv_gg, R.string.xmw_notice, 0 }, { R.id.tv_zx, R.string.xmw_news, 0 },
				{ R.id.tv_lb, R.string.xmw_pack, 0 }, { R.id.tv_zd, R.string.xmw_account_bill, 0 },
				{ R.id.tv_xmw, R.string.xmw_setting, 0 }, { R.id.tv_kf, R.string.xmw_player_services, 0 } };
		for (int[] e : entries) {
			tap(center.findViewById(e[0]));
			// getNextStartedActivityForResult takes the oldest pending start off the list, so each
			// pass sees the page started by its own tap; a tap that started nothing gives null
			// here, and the test fails.
			Intent page = shadowOf(center).getNextStartedActivityForResult().intent;
			assertEquals(string(e[1]), page.getStringExtra("title"));
			// The type extra is a string, so the int from the table is compared as its decimal
			// text.
			assertEquals(String.valueOf(e[2]), page.getStringExtra("type"));
		}
	}

	@Test
	public void subPageResultsRefreshThePhoneOrCloseTheCenter() {
		tap(center.findViewById(R.id.tv_change_phone));
		Intent page = shadowOf(center).getNextStartedActivityForResult().intent;
		// The singleton changes before the result arrives, so the masked 155****1111 can only
		// appear if the center reads the mobile again on result code 99.
		XmwTimeData.getInstance().mobile = "15500001111";
		shadowOf(center).receiveResult(page, 99, null);
		assertEquals("155****1111", text(center, R.id.tv_phone));
		assertFalse(center.isFinishing());
		// Result code 100 on the same request finishes the center instead of refreshing it.
		shadowOf(center).receiveResult(page, 100, null);
		assertTrue(center.isFinishing());
	}

	@Test
	public void switchAccountLogsOutAndTellsTheGame() {
		// The recorder's calls land in results as text; only the part before the first ':' is
		// checked.
		XmwMatrix.getInstance().changeUserCallback = TestSupport.recorder();
		tap(center.findViewById(R.id.tv_change));
		// Tapping tv_change opens a confirmation dialog, and the switch happens only through its
		// first button.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.xmw_v_wk_first));
		assertEquals("1", results.get(0).split(":")[0]);
		// A confirmed switch hides the float dialog, clears the login flag and closes the center.
		assertFalse(XmwMatrix.getInstance().floatDialog.isShowing());
		assertFalse(XmwTimeData.getInstance().isLogin);
		assertTrue(center.isFinishing());
	}
}
