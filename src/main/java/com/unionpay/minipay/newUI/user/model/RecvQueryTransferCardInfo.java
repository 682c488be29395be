/*
 * Response holder for one page of transfer-card records. It holds a list of
 * DataQueryTransferCardInfo entries plus the current page, page size, total pages and total count,
 * alongside a status code and message. The paging values stay as received strings and may be null,
 * so callers must convert and check them before doing any page arithmetic.
 */
package com.unionpay.minipay.newUI.user.model;

import java.util.ArrayList;

public class RecvQueryTransferCardInfo {
	private String currentPage;
	/**
	 * Null until setData is called. The getter returns this same list.
	 */
	private ArrayList<DataQueryTransferCardInfo> data;
	private String msg;
	private String pageSize;
	private String statusCode;
	private String totalNum;
	private String totalPage;
	public String getCurrentPage() {
		return currentPage;
	}
	public ArrayList<DataQueryTransferCardInfo> getData() {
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
	public String getTotalNum() {
		return totalNum;
	}
	public String getTotalPage() {
		return totalPage;
	}
	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}
	public void setData(ArrayList<DataQueryTransferCardInfo> data) {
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
	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}
	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}
}
