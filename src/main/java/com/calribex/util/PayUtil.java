/*
 * Lists, in two parallel sets, the drawable and label of each payment method the pay grid shows.
 */
package com.calribex.util;

import com.calribex.app.lib.R;

/**
 * The pay screen's method grid: icon and name at the same position describe one option. Position
 * 0 is Google (set 1) or the wallet (set 3), 1 PayPal, 2 rmpay; PayActivity picks the set.
 */
public class PayUtil {

	public static int[] gridimg1 = { R.drawable.xmw_pay_google, R.drawable.xmw_pay_paypal,
			R.drawable.xmw_pay_rmpay };
	public static String[] name1 = { "Google Play", "PayPal", "RMPay" };

	public static int[] gridimg3 = { R.drawable.xmw_pay_wallet, R.drawable.xmw_pay_paypal,
			R.drawable.xmw_pay_rmpay };
	public static String[] name3 = { "Wallet", "PayPal", "RMPay" };

	/**
	 * gridimg and name are the pair readers use. They start as set 1 and must be reassigned
	 * together to keep the indexes aligned.
	 */
	public static int[] gridimg = gridimg1;
	public static String[] name = name1;
}
