/*
 * Holds three text values, minipay_identifier_web, pwdCtrSecureKey and usrNm, with plain accessors
 * and no checks; the getter and setter names keep the underscore form of the first field.
 */
package com.unionpay.minipay.newUI.user.model;

public class DataGetUserInfo {
	private String minipay_identifier_web;
	private String pwdCtrSecureKey;
	private String usrNm;
	public String getMinipay_identifier_web() {
		return minipay_identifier_web;
	}
	public String getPwdCtrSecureKey() {
		return pwdCtrSecureKey;
	}
	public String getUsrNm() {
		return usrNm;
	}
	public void setMinipay_identifier_web(String minipay_identifier_web) {
		this.minipay_identifier_web = minipay_identifier_web;
	}
	public void setPwdCtrSecureKey(String pwdCtrSecureKey) {
		this.pwdCtrSecureKey = pwdCtrSecureKey;
	}
	public void setUsrNm(String usrNm) {
		this.usrNm = usrNm;
	}
	
	
}
