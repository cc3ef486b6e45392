/*
 * Shows a progress dialog, sets up IabHelper with the public key from XmwTimeData and, once setup
 * succeeds, launches the purchase flow for the sku and payload extras. A setup failure, a purchase
 * failure or a success all end in done, which dismisses the dialog, reports to
 * XmwMatrix.curcallback and finishes. onActivityResult must pass results to the helper, or the
 * purchase listener is never called; onDestroy disposes the helper.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Purchase;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.view.XmwProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play purchase of sku with payload (PayActivity hands them over). The outcome reaches the
 * game's callback: 0 with sku, payload and order id, 99 with the billing message.
 */
public class GooglePayActivity extends Activity {

	/**
	 * launchPurchaseFlow is started with this code, and the helper claims results that carry it in
	 * onActivityResult.
	 */
	private static final int RC_REQUEST = 10001;

	private IabHelper mHelper;
	private XmwProgressDialog progressDialog;
	private String sku, payload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sku = getIntent().getStringExtra("sku");
		payload = getIntent().getStringExtra("payload");
		progressDialog = new XmwProgressDialog(this);
		progressDialog.show();
		mHelper = new IabHelper(this, XmwTimeData.getInstance().base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					done(99, result.getMessage());
					return;
				}
				mHelper.launchPurchaseFlow(GooglePayActivity.this, sku, RC_REQUEST, purchaseListener, payload);
			}
		});
	}

	private final IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (!result.isSuccess()) {
				done(99, result.getMessage());
				return;
			}
			// A success reports JSON of the form {"sku":…, "payload":…, "order_id":…}; if a put
			// fails, the fields before it are still sent.
			JSONObject json = new JSONObject();
			try {
				json.put("sku", purchase.getSku());
				json.put("payload", purchase.getDeveloperPayload());
				json.put("order_id", purchase.getOrderId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			done(0, json.toString());
		}
	};

	private void done(int code, String info) {
		progressDialog.dismiss();
		XmwMatrix.getInstance().curcallback.onFinished(code, info);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the helper does not claim go to Activity's default handling.
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}
}
