/*
 * Response holder for quitting, with a status code and a message. getDisplayString returns the
 * message, or an empty string when it is null.
 */
package com.unionpay.minipay.newUI.user.model;

public class RecvQuit {
	private String msg;
	private String statusCode;
	public String getDisplayString() {
		String strDisplay = "";
		if (this.msg != null) {
			strDisplay += this.msg;
			return strDisplay;
		}
		return strDisplay;	
	}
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
