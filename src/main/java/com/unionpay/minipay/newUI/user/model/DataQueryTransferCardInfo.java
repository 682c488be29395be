/*
 * Holds five text fields, fwdBankNm, fwdCardNo, fwdUserNm, mobile and seqId, behind plain getters
 * and setters; nothing here checks format, length or null, so any card number or mobile value
 * passes through exactly as set.
 */
package com.unionpay.minipay.newUI.user.model;

public class DataQueryTransferCardInfo {
	private String fwdBankNm;
	private String fwdCardNo;
	private String fwdUserNm;
	private String mobile;
	private String seqId;
	public String getFwdBankNm() {
		return fwdBankNm;
	}
	public String getFwdCardNo() {
		return fwdCardNo;
	}
	public String getFwdUserNm() {
		return fwdUserNm;
	}
	public String getMobile() {
		return mobile;
	}
	public String getSeqId() {
		return seqId;
	}
	public void setFwdBankNm(String fwdBankNm) {
		this.fwdBankNm = fwdBankNm;
	}
	public void setFwdCardNo(String fwdCardNo) {
		this.fwdCardNo = fwdCardNo;
	}
	public void setFwdUserNm(String fwdUserNm) {
		this.fwdUserNm = fwdUserNm;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}

}
