/*
 * Pins down view behaviours that names alone don't show: which WKDialog button runs which
 * listener, that XmwAccountAdapter and XmwPayAdaper report the position a row was last bound to,
 * and when XmwEditText shows its clear icon. Each callback appends a string to the calls list, and
 * the tests compare that list in order, so the order of the taps matters. A plain Activity built
 * in setUp hosts every view.
 */
package com.calribex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calribex.app.lib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

	private Activity activity;
	/**
	 * Starts empty for each test because JUnit makes a new instance for every test method.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Returns a listener that appends name to calls, so the order of clicks shows up in the list.
	 */
	private View.OnClickListener record(final String name) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calls.add(name);
			}
		};
	}

	/**
	 * Depth-first search for the first TextView whose text equals text; it returns null when there
	 * is none, so the caller's performClick then throws.
	 */
	private static View labelled(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = labelled(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first text labels the button that runs the negative listener, the second the positive. */
	@Test
	public void wkDialogFirstTextIsNegativeSecondPositive() {
		WKDialog d = new WKDialog(activity, "title", "content");
		d.setButtonText("first", "second");
		d.setPositiveButton(record("positive"));
		d.setNegativeButton(record("negative"));
		d.show();
		// The buttons are looked up by label in the shown window, so the test does not depend on
		// the layout's ids.
		View root = d.getWindow().getDecorView();
		labelled(root, "first").performClick();
		labelled(root, "second").performClick();
		assertEquals(Arrays.asList("negative", "positive"), calls);
	}

	/** Rows report their own position, also when a row view is reused for another position. */
	@Test
	public void adapterTapsReportTheRowsPosition() {
		XmwAccountAdapter accounts = new XmwAccountAdapter(activity, Arrays.asList("ann", "bob"));
		accounts.setOnClicked(new XmwAccountAdapter.OnClicked() {
			@Override
			public void onItemSelected(int position) {
				calls.add("select" + position);
			}

			@Override
			public void onItemDelete(int position) {
				calls.add("delete" + position);
			}
		});
		ListView list = new ListView(activity);
		// The row built for position 0 is passed back as convertView for position 1; a listener
		// that kept the old position would record select0 here.
		View row = accounts.getView(1, accounts.getView(0, null, list), list);
		row.performClick();
		// The delete view is a child of the row and must report the same position, 1.
		row.findViewById(R.id.xmw_v_account_delete).performClick();
		assertEquals(Arrays.asList("select1", "delete1"), calls);

		// The pay adapter reports taps as messages to this handler, which records them as
		// what:arg1.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				calls.add(msg.what + ":" + msg.arg1);
			}
		};
		List<XmwPayAdaper.paytype> types = new ArrayList<XmwPayAdaper.paytype>();
		XmwPayAdaper pay = new XmwPayAdaper(activity, types, handler);
		for (int i = 0; i < 3; i++) {
			// paytype is a non-static inner class, so each instance has to be created through the
			// adapter.
			XmwPayAdaper.paytype t = pay.new paytype();
			t.imageid = R.drawable.xmw_v_flag;
			t.name = "pay" + i;
			// Only position 2 starts checked.
			t.ischecked = i == 2;
			types.add(t);
		}
		// Position 0 is unchecked, so its check mark is INVISIBLE; the same view rebound to
		// position 2 must show it.
		View cell = pay.getView(0, null, list);
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.xmw_v_pay_check).getVisibility());
		cell = pay.getView(2, cell, list);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.xmw_v_pay_check).getVisibility());
		cell.performClick();
		// The adapter's message waits in the main looper's queue; idle runs it before the
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		// calls already holds select1 and delete1, so the pay tap is entry 2: what 102 with arg1
		// 2, the tapped position.
		assertEquals("102:2", calls.get(2));
	}

	/** The clear button shows only with focus and text; a tap on it empties the field and says so. */
	@Test
	public void clearButtonShowsWithFocusAndTextAndClears() {
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		XmwEditText field = new XmwEditText(activity);
		EditText other = new EditText(activity);
		// The fixed 300 by 100 size gives the field a known width for the touch point computed
		// below; other is there only to take focus away.
		box.addView(field, new LinearLayout.LayoutParams(300, 100));
		box.addView(other);
		activity.setContentView(box);
		// Idle lets layout run, so the field has its size before the touch test.
		shadowOf(Looper.getMainLooper()).idle();
		field.setOndelTouched(new XmwEditText.OndelTouched() {
			@Override
			public void onItemOntouch() {
				calls.add("cleared");
			}
		});

		field.setText("abc");
		// Index 2 of getCompoundDrawables is the right-hand drawable, where the clear icon sits;
		// with text but no focus it stays null.
		assertNull(field.getCompoundDrawables()[2]);
		field.requestFocus();
		assertNotNull(field.getCompoundDrawables()[2]);
		field.setText("");
		assertNull(field.getCompoundDrawables()[2]);
		field.setText("abc");
		assertNotNull(field.getCompoundDrawables()[2]);
		other.requestFocus();
		assertNull(field.getCompoundDrawables()[2]);

		field.requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		// The touch point lies 2 pixels inside the right padding edge, that is 300 minus
		// paddingRight minus 2, so it falls on the icon at the right.
		float x = field.getWidth() - field.getPaddingRight() - 2;
		// DOWN and UP are both sent, as a real tap would, so the test holds whichever of the two
		// the field acts on.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
		assertEquals("", field.getText().toString());
		assertEquals(Arrays.asList("cleared"), calls);
	}
}
