/*
 * Response holder for querying the validation type. It carries a DataInqueryValidtype payload plus
 * a status code and message. getDisplayString returns the message, or an empty string when it is
 * null.
 */
package com.unionpay.minipay.newUI.user.model;

public class RecvInqueryValidtype {
	private DataInqueryValidtype data;
	private String msg;
	private String statusCode;
	public DataInqueryValidtype getData() {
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
	public void setData(DataInqueryValidtype data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

}
