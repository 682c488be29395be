/*
 * Response holder for a card's transaction details. It holds a list of DataGetCardTransDetail
 * entries plus a status code and message, and the list is null until setData is called.
 */
package com.unionpay.minipay.newUI.user.model;

import java.util.ArrayList;

public class RecvGetCardTransDetail {
	private ArrayList<DataGetCardTransDetail> data;
	private String msg;
	private String statusCode;
	public ArrayList<DataGetCardTransDetail> getData() {
		return data;
	}
	public String getMsg() {
		return msg;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setData(ArrayList<DataGetCardTransDetail> data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
}
