/*
 * Response holder for transaction counts by type. It holds a list of DataQueryTransTypeCount
 * entries, an overall total kept as a string, and a status code and message. None of these values
 * is parsed or validated here.
 */
package com.unionpay.minipay.newUI.user.model;

import java.util.ArrayList;

public class RecvQueryTransTypeCount {
	private ArrayList<DataQueryTransTypeCount> data;
	private String msg;
	private String statusCode;
	private String totalCount;
	public ArrayList<DataQueryTransTypeCount> getData() {
		return data;
	}
	public String getMsg() {
		return msg;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public String getTotalCount() {
		return totalCount;
	}
	public void setData(ArrayList<DataQueryTransTypeCount> data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
	
}
