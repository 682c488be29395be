/*
 * Holds seven text fields behind plain accessors with no checks; the same seven names appear in
 * DataLogin, which adds s_kei_dei_ky, and since the classes share no type, keeping their field
 * lists in step is done by hand.
 */
package com.unionpay.minipay.newUI.user.model;

public class DataRegister {
	/**
	 * Text rather than a number type, so any arithmetic on bindCardNum needs parsing by the
	 * caller, with null meaning the setter never ran.
	 */
	private String bindCardNum;
	private String encryptCdhdUsrId;
	private String mobile;
	private String securityLevel;
	private String ssoUrl;
	private String usrNm;
	private String welcomeTo;
	public String getBindCardNum() {
		return bindCardNum;
	}
	public String getEncryptCdhdUsrId() {
		return encryptCdhdUsrId;
	}
	public String getMobile() {
		return mobile;
	}
	public String getSecurityLevel() {
		return securityLevel;
	}
	public String getSsoUrl() {
		return ssoUrl;
	}
	public String getUsrNm() {
		return usrNm;
	}
	public String getWelcomeTo() {
		return welcomeTo;
	}
	public void setBindCardNum(String bindCardNum) {
		this.bindCardNum = bindCardNum;
	}
	public void setEncryptCdhdUsrId(String encryptCdhdUsrId) {
		this.encryptCdhdUsrId = encryptCdhdUsrId;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setSecurityLevel(String securityLevel) {
		this.securityLevel = securityLevel;
	}
	public void setSsoUrl(String ssoUrl) {
		this.ssoUrl = ssoUrl;
	}
	public void setUsrNm(String usrNm) {
		this.usrNm = usrNm;
	}
	public void setWelcomeTo(String welcomeTo) {
		this.welcomeTo = welcomeTo;
	}
	
	

}
