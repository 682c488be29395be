/*
 * Response holder for an order message. It carries a DataUpointOrderMessage payload plus a status
 * code and message, and has no display helper.
 */
package com.unionpay.minipay.newUI.user.model;

public class RecvUpointOrderMessage {
	private DataUpointOrderMessage data;
	private String msg;
	private String statusCode;
	public DataUpointOrderMessage getData() {
		return data;
	}
	public String getMsg() {
		return msg;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setData(DataUpointOrderMessage data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	
}
