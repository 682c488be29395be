/*
 * Response holder for deleting a transfer card number. It carries a DataDelTransferCardNo payload
 * plus a status code and message, and has no display helper.
 */
package com.unionpay.minipay.newUI.user.model;

public class RecvDelTransferCardNo {
	
	private DataDelTransferCardNo data;
	private String msg;
	private String statusCode;
	public DataDelTransferCardNo getData() {
		return data;
	}
	public String getMsg() {
		return msg;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setData(DataDelTransferCardNo data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
}
