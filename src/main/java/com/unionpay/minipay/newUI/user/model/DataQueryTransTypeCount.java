/*
 * Pairs a transTp with a transCount, both kept as text; the count is not parsed here, so callers
 * convert it and handle null.
 */
package com.unionpay.minipay.newUI.user.model;

public class DataQueryTransTypeCount {
	private String transCount;
	private String transTp;
	public String getTransCount() {
		return transCount;
	}
	public String getTransTp() {
		return transTp;
	}
	public void setTransCount(String transCount) {
		this.transCount = transCount;
	}
	public void setTransTp(String transTp) {
		this.transTp = transTp;
	}
	
	
}
