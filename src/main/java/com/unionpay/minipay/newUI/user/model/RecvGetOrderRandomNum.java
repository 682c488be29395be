/*
 * A portal reply with a status code, a message and a string of data, read only through getters.
 */
package com.unionpay.minipay.newUI.user.model;

/**
 * The order random number: data is a plain string.
 */
public class RecvGetOrderRandomNum {
	private String data;
	private String msg;
	private String statusCode;
	public String getData() {
		return data;
	}
	public String getMsg() {
		return msg;
	}
	public String getStatusCode() {
		return statusCode;
	}
}
