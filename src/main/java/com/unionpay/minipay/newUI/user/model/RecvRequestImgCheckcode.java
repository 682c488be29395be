/*
 * Response holder for an image check-code request. Its data is a plain String rather than a
 * payload object. getDisplayString returns the message, or an empty string when it is null.
 */
package com.unionpay.minipay.newUI.user.model;

public class RecvRequestImgCheckcode {
	private String data;
	private String msg;
	private String statusCode;
	public String getData() {
		return data;
	}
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
	public void setData(String data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}		
}
