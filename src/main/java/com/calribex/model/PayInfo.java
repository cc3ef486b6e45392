/*
 * Carries one order from the game into signing and payment. The game fills amount, payment and
 * purchase_serial directly, since only payment has a setter. Sign and timestamp are private and
 * set afterwards, and timestamp has no getter.
 */
package com.calribex.model;

/** The order the game hands to XmwMatrix.pay: what it costs, how it is paid, the game's serial. */
public class PayInfo {

	public String amount;
	public String payment;
	public String purchase_serial;
	private String sign;
	private String timestamp;

	public String getAmount() {
		return amount;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getPurchase_serial() {
		return purchase_serial;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
