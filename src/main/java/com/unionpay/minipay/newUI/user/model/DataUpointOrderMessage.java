/*
 * Holds one order's text fields, merId, merName, orderAmount, orderNumber, orderTime and
 * transNumber, plus a list of DataDiscountUpoint entries, each reached through plain accessors.
 */
package com.unionpay.minipay.newUI.user.model;

import java.util.ArrayList;

public class DataUpointOrderMessage {

	/**
	 * Stored and returned as the same list reference, so changes made through getDiscounts show up
	 * in this object; it is null until setDiscounts runs, so check before iterating.
	 */
	private ArrayList<DataDiscountUpoint> discounts;

	private String merId;
	private String merName;
	/**
	 * Text, while DataDiscountUpoint's discountAmount is an int, so comparing or subtracting them
	 * means parsing orderAmount first.
	 */
	private String orderAmount;
	private String orderNumber;
	private String orderTime;
	private String transNumber;
	public ArrayList<DataDiscountUpoint> getDiscounts() {
		return discounts;
	}
	public String getMerId() {
		return merId;
	}
	public String getMerName() {
		return merName;
	}
	public String getOrderAmount() {
		return orderAmount;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public String getTransNumber() {
		return transNumber;
	}
	public void setDiscounts(ArrayList<DataDiscountUpoint> discounts) {
		this.discounts = discounts;
	}
	public void setMerId(String merId) {
		this.merId = merId;
	}
	public void setMerName(String merName) {
		this.merName = merName;
	}
	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public void setTransNumber(String transNumber) {
		this.transNumber = transNumber;
	}
	

}
