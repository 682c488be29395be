/*
 * Response holder for the cards bound to a user. It carries a single DataGetCardsBinded payload
 * plus a status code and message.
 */
package com.unionpay.minipay.newUI.user.model;

public class RecvGetCardsBinded {
	private DataGetCardsBinded data;
	private String msg;
	private String statusCode;
	public DataGetCardsBinded getData() {
		return data;
	}
	public String getMsg() {
		return msg;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setData(DataGetCardsBinded data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	
}
