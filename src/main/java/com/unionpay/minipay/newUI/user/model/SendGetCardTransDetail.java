/*
 * Holds a request for one card's transaction detail: the card number, the cdhdUsrId and the
 * session and client fields, all as Strings. The class only stores values through its setters and
 * returns them through its getters; it does no validation, so a caller that skips a setter leaves
 * that field null.
 */
package com.unionpay.minipay.newUI.user.model;

//SendGetCardTransDetail	意义
//cdhdUsrId	用户ID
//cardNo	卡号
//conversationKey	会话ID
//uniIdentifier	唯一标识
//source	用户来源
//version	版本
//user_agent	系统类型
public class SendGetCardTransDetail {

	/**
	 * Same text form as in the bank-details lookup; no masking or formatting is applied here.
	 */
	private String cardNo;
	private String cdhdUsrId;
	private String conversationKey;
	private String uniIdentifier;
	private String source;
	private String version;
	private String user_agent;

	public String getCardNo() {
		return cardNo;
	}

	public String getCdhdUsrId() {
		return cdhdUsrId;
	}

	public String getConversationKey() {
		return conversationKey;
	}

	public String getSource() {
		return source;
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

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCdhdUsrId(String cdhdUsrId) {
		this.cdhdUsrId = cdhdUsrId;
	}

	public void setConversationKey(String conversationKey) {
		this.conversationKey = conversationKey;
	}

	public void setSource(String source) {
		this.source = source;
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
