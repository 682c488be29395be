/*
 * Response holder for a card-list query. It holds a list of DataCardNo entries plus a status code
 * and message. getDisplayString returns the message, or an empty string when it is null.
 */
package com.unionpay.minipay.newUI.user.model;

import java.util.ArrayList;

public class RecvInqueryCardlist {
	private ArrayList<DataCardNo> data;
	private String msg;
	private String statusCode;
	public ArrayList<DataCardNo> getData() {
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
	public void setData(ArrayList<DataCardNo> data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
}
