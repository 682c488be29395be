/*
 * Response holder for one page of recent transactions. It holds the list in data plus the paging
 * fields (current page, page size, total pages, total count) and a total amount, alongside a
 * status code and message. Every number is kept as the string received. Nothing is parsed or
 * checked here, so callers must null-check and convert the values themselves.
 */
package com.unionpay.minipay.newUI.user.model;

import java.util.ArrayList;

public class RecvGetLatestTransactions {

	private String currentPage;
	/**
	 * Null until setData is called. The getter hands out this same list, not a copy.
	 */
	private ArrayList<DataGetLatestTransaction> data;
	private String msg;
	private String pageSize;
	private String statusCode;
	private String totalAmount;
	private String totalNum;
	private String totalPage;
	public String getCurrentPage() {
		return currentPage;
	}
	public ArrayList<DataGetLatestTransaction> getData() {
		return data;
	}
	public String getMsg() {
		return msg;
	}
	public String getPageSize() {
		return pageSize;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public String getTotalNum() {
		return totalNum;
	}
	public String getTotalPage() {
		return totalPage;
	}
	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}
	public void setData(ArrayList<DataGetLatestTransaction> data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}
	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}
	
}
