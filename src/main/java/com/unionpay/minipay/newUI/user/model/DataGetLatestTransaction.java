/*
 * Holds one transaction record as nine text fields with plain accessors; it repeats the six fields
 * of DataGetCardTransDetail and adds cardNo, termSn and transStn, but the two types are unrelated,
 * so code handling both must read each one separately.
 */
package com.unionpay.minipay.newUI.user.model;

public class DataGetLatestTransaction {
	private String cardNo;
	private String mchntName;
	private String termSn;
	/**
	 * Stored as given text, like transCurr and transTime; no amount parsing or currency pairing is
	 * done here, so a null or blank value passes through untouched.
	 */
	private String transAmount;
	private String transCurr;
	private String transStatus;
	private String transStn;
	private String transTime;
	private String transTp;
	public String getCardNo() {
		return cardNo;
	}
	public String getMchntName() {
		return mchntName;
	}
	public String getTermSn() {
		return termSn;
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
	public String getTransStn() {
		return transStn;
	}
	public String getTransTime() {
		return transTime;
	}
	public String getTransTp() {
		return transTp;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public void setMchntName(String mchntName) {
		this.mchntName = mchntName;
	}
	public void setTermSn(String termSn) {
		this.termSn = termSn;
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
	public void setTransStn(String transStn) {
		this.transStn = transStn;
	}
	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
	public void setTransTp(String transTp) {
		this.transTp = transTp;
	}
	
	
	
}
