/*
 * Response holder for registration. It carries a DataRegister payload plus a status code and
 * message. getDisplayString returns the message, or an empty string when it is null.
 */
package com.unionpay.minipay.newUI.user.model;

public class RecvRegister {
	private DataRegister data;
	private String msg;
	private String statusCode;
	public DataRegister getData() {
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
	public void setData(DataRegister data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}	
}
