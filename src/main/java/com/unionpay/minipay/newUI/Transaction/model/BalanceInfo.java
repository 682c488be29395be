/*
 * Balance-query result filled from JSON by Gson. It holds two amount strings and a debit flag,
 * each reached through a plain getter and setter.
 */
package com.unionpay.minipay.newUI.Transaction.model;

/**
 * 余额查询结果JSON解析类
 */
public class BalanceInfo {
	private String avl;
	private String ldg;
	private boolean deb;
	
	public String getAvl() {
		return avl;
	}
	
	public String getLdg() {
		return ldg;
	}

	public boolean isDeb() {
		return deb;
	}
	
	public void setAvl(String id) {
		this.avl = id;
	}
	
	public void setDeb(boolean debit) {
		this.deb = debit;
	}
	
	public void setLdg(String ledger) {
		this.ldg = ledger;
	}


}
