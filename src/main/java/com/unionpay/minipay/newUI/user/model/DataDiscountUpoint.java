package com.unionpay.minipay.newUI.user.model;

/**
 * Carries one discount entry as an activity name, an integer amount, an id, a result code and a
 * success flag, read and written through plain accessors with no validation.
 */
public class DataDiscountUpoint {
	private String activityName;
	/**
	 * Primitive int, so it reads 0 until set and a caller cannot tell an unset amount from a real
	 * zero; isSuccess likewise reads false by default, and nothing bounds the amount or rejects
	 * negatives.
	 */
	private int discountAmount;
	private String discountId;
	private String resultCode;
	private boolean success;
	public String getActivityName() {
		return activityName;
	}
	public int getDiscountAmount() {
		return discountAmount;
	}
	public String getDiscountId() {
		return discountId;
	}
	public String getResultCode() {
		return resultCode;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public void setDiscountAmount(int discountAmount) {
		this.discountAmount = discountAmount;
	}
	public void setDiscountId(String discountId) {
		this.discountId = discountId;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	
	
}
