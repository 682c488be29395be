/*
 * Response holder for bound terminals. It holds a list of DataGetTermsBinded entries, a bound-card
 * count kept as a string, and a status code and message.
 */
package com.unionpay.minipay.newUI.user.model;

import java.util.ArrayList;

public class RecvGetTermsBinded {
	private String bindCardNum;
	private ArrayList<DataGetTermsBinded> data;
	public String getBindCardNum() {
		return bindCardNum;
	}
	public ArrayList<DataGetTermsBinded> getData() {
		return data;
	}
	public String getMsg() {
		return msg;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setBindCardNum(String bindCardNum) {
		this.bindCardNum = bindCardNum;
	}
	public void setData(ArrayList<DataGetTermsBinded> data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	/**
	 * These two fields are declared after the accessors, but they behave like the status fields of
	 * the other response holders.
	 */
	private String msg;
	private String statusCode;
}
