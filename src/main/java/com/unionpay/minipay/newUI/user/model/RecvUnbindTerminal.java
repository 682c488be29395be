/*
 * Response holder with only a status code and a message. It has no payload and no display helper.
 */
package com.unionpay.minipay.newUI.user.model;

public class RecvUnbindTerminal {
	private String msg;
	private String statusCode;
	public String getMsg() {
		return msg;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
}
