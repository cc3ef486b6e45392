/*
 * Drives the SDK the way a game would. onCreate sets up the XmwMatrix singleton with the server
 * and key from the launching intent, registers a printing callback for user changes and starts
 * login. Only a login result of 0 leads on to a pay call for a fixed order, and that result is
 * printed too. The dialog's two views are wired to its own stay and exit actions.
 */
package com.calribex.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calribex.control.XmwMatrix;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.model.PayInfo;
import com.calribex.view.ConAlertDialog;

/**
 * The game's part: inits the SDK against the server it is given, logs in and, once logged in,
 * pays; it prints every callback it gets. Back shows the game's exit dialog.
 */
public class ExampleGame extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XmwMatrix sdk = XmwMatrix.getInstance();
		// The agent id goes in as an empty string; the last argument becomes the base of every
		// server address through XmwTimeData.setHost.
		sdk.init(this, "example-game", getIntent().getStringExtra("appKey"), "",
				getIntent().getStringExtra("server"));
		sdk.changeUserCallback = print("changeUser");
		// login stores this callback as XmwMatrix.curcallback; the login screens report 0 once the
		// player is signed in.
		sdk.login(false, new XmwIDispatcherCallback() {
			@Override
			public void onFinished(int resultCode, String resultInfo) {
				print("login").onFinished(resultCode, resultInfo);
				if (resultCode == 0) {
					PayInfo order = new PayInfo();
					order.amount = "4.99";
					// The current time in milliseconds makes the serial differ on each run.
					order.purchase_serial = "example-" + System.currentTimeMillis();
					// pay replaces curcallback, so every later result goes to the "pay" printer.
					XmwMatrix.getInstance().pay(order, print("pay"));
				}
			}
		});
	}

	/**
	 * Each call gets its own callback carrying the call's name, so each printed line shows which
	 * request answered.
	 */
	private static XmwIDispatcherCallback print(final String call) {
		return new XmwIDispatcherCallback() {
			@Override
			public void onFinished(int resultCode, String resultInfo) {
				System.out.println("game got " + call + " callback: " + resultCode + " " + resultInfo);
			}
		};
	}

	@Override
	public void onBackPressed() {
		new ExitDialog(this);
	}

	/** How a game makes its exit dialog from the SDK's. */
	public static class ExitDialog extends ConAlertDialog {

		private final Activity game;

		public ExitDialog(final Activity game) {
			super(game, 0);
			this.game = game;
			// qiehuanView and exitBtn come from ConAlertDialog; these listeners route them to
			// NegativeButton and onPositiveButton.
			qiehuanView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NegativeButton();
				}
			});
			exitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPositiveButton();
				}
			});
		}

		@Override
		protected String Positivetext() {
			return "Exit";
		}

		@Override
		protected void onPositiveButton() {
			dismiss();
			// Dismissing first and then finishing the activity that owns the dialog closes both.
			game.finish();
		}

		@Override
		protected String Title() {
			return "Leave the game?";
		}

		@Override
		protected String content() {
			return "";
		}

		@Override
		protected String Negativetext() {
			return "Stay";
		}

		@Override
		protected void NegativeButton() {
			dismiss();
		}
	}
}
