/*
 * Response holder for looking up bank information by card number. It carries a
 * DataGetBankInfByCardNo payload plus a status code and message.
 */
package com.unionpay.minipay.newUI.user.model;

public class RecvGetBankInfByCardNo {
	private DataGetBankInfByCardNo data;
	private String msg;
	private String statusCode;
	public DataGetBankInfByCardNo getData() {
		return data;
	}
	public String getMsg() {
		return msg;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setData(DataGetBankInfByCardNo data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	
}
