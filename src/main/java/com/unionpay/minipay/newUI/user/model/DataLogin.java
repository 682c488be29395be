/*
 * Holds eight text fields with plain accessors and no checks; it has the seven fields of
 * DataRegister plus s_kei_dei_ky, yet the two classes share no type, so moving data between them
 * is a field-by-field copy.
 */
package com.unionpay.minipay.newUI.user.model;

public class DataLogin {
	private String bindCardNum;
	private String encryptCdhdUsrId;
	private String mobile;
	/**
	 * The accessors keep the underscores, getS_kei_dei_ky and setS_kei_dei_ky, so any binding by
	 * property name must use that exact spelling.
	 */
	private String s_kei_dei_ky;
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
	public String getS_kei_dei_ky() {
		return s_kei_dei_ky;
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
	public void setS_kei_dei_ky(String s_kei_dei_ky) {
		this.s_kei_dei_ky = s_kei_dei_ky;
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
