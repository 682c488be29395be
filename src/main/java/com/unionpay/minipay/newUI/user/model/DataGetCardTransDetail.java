/*
 * Describes one transaction through six text fields, mchntName, transAmount, transCurr,
 * transStatus, transTime and transTp, each behind a plain getter and setter with no checks.
 */
package com.unionpay.minipay.newUI.user.model;

public class DataGetCardTransDetail {
	private String mchntName;
	/**
	 * Kept as a String, so no parsing, rounding or range check happens here; callers that compute
	 * with it must parse it and handle null or malformed text.
	 */
	private String transAmount;
	private String transCurr;
	private String transStatus;
	private String transTime;
	private String transTp;
	public String getMchntName() {
		return mchntName;
	}
	public String getTransAmount() {
		return transAmount;
	}
	public String getTransCurr() {
		return transCurr;
	}
	public String getTransStatus() {
		return transStatus;
	}
	public String getTransTime() {
		return transTime;
	}
	public String getTransTp() {
		return transTp;
	}
	public void setMchntName(String mchntName) {
		this.mchntName = mchntName;
	}
	public void setTransAmount(String transAmount) {
		this.transAmount = transAmount;
	}
	public void setTransCurr(String transCurr) {
		this.transCurr = transCurr;
	}
	public void setTransStatus(String transStatus) {
		this.transStatus = transStatus;
	}
	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
	public void setTransTp(String transTp) {
		this.transTp = transTp;
	}

	
	
	
}
