/*
 * Wraps one termSn string with a plain getter and setter.
 */
package com.unionpay.minipay.newUI.user.model;

public class DataGetTermsBinded {
	private String termSn;

	public String getTermSn() {
		return termSn;
	}

	public void setTermSn(String termSn) {
		this.termSn = termSn;
	}
	
}
