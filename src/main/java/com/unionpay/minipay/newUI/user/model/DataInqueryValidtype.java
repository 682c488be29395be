/*
 * Holds hascard, haspass and hasquestion as three Strings with plain accessors; nothing here
 * interprets their text, so callers make any comparison themselves and must handle null, the value
 * before a setter runs.
 */
package com.unionpay.minipay.newUI.user.model;

public class DataInqueryValidtype {
	private String hascard;
	private String haspass;
	private String hasquestion;

	public String getHascard() {
		return hascard;
	}

	public String getHaspass() {
		return haspass;
	}

	public String getHasquestion() {
		return hasquestion;
	}

	public void setHascard(String hascard) {
		this.hascard = hascard;
	}

	public void setHaspass(String haspass) {
		this.haspass = haspass;
	}

	public void setHasquestion(String hasquestion) {
		this.hasquestion = hasquestion;
	}


}
