/*
 * Packs a request for an order random number: a discountId, the transNumber count, the cdhdUsrId
 * and the session and client fields, each as a String. Setters store and getters return the values
 * unchanged; no field is checked or derived from another.
 */
package com.unionpay.minipay.newUI.user.model;

//SendGetOrderRandomNum	意义
//discountId	优惠项目id
//transNumber	转账笔数
//cdhdUsrId	用户ID
//conversationKey	会话ID
//uniIdentifier	唯一标识
//source	用户来源
//version	版本
//user_agent	系统类型
public class SendGetOrderRandomNum {

	/**
	 * May be left null; nothing here requires a discountId before the getters are used.
	 */
	private String discountId;
	/**
	 * A count kept as text, so setTransNumber("3") reads back as "3"; zero or a negative count is
	 * not rejected here.
	 */
	private String transNumber;
	private String cdhdUsrId;
	private String conversationKey;
	private String uniIdentifier;
	private String source;
	private String version;
	private String user_agent;

	public String getCdhdUsrId() {
		return cdhdUsrId;
	}

	public String getConversationKey() {
		return conversationKey;
	}

	public String getDiscountId() {
		return discountId;
	}

	public String getSource() {
		return source;
	}

	public String getTransNumber() {
		return transNumber;
	}

	public String getUniIdentifier() {
		return uniIdentifier;
	}

	public String getUser_agent() {
		return user_agent;
	}

	public String getVersion() {
		return version;
	}

	public void setCdhdUsrId(String cdhdUsrId) {
		this.cdhdUsrId = cdhdUsrId;
	}

	public void setConversationKey(String conversationKey) {
		this.conversationKey = conversationKey;
	}

	public void setDiscountId(String discountId) {
		this.discountId = discountId;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTransNumber(String transNumber) {
		this.transNumber = transNumber;
	}

	public void setUniIdentifier(String uniIdentifier) {
		this.uniIdentifier = uniIdentifier;
	}

	public void setUser_agent(String user_agent) {
		this.user_agent = user_agent;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
