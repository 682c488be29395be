/*
 * A model holding one card number, with a getter and no setter.
 */
package com.unionpay.minipay.newUI.user.model;

/**
 * One card of the user's card list (the number as the portal shows it).
 */
public class DataCardNo {
	private String cardNo;
	public String getCardNo() {
		return cardNo;
	}
}
