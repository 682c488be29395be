/*
 * Bundles a query for the cards bound to a user: the cdhdUsrId, a termSn value and the session and
 * client fields, each as a String. Setters overwrite and getters return each value unchanged, with
 * no checks, and unset fields read back as null.
 */
package com.unionpay.minipay.newUI.user.model;

//SendGetCardsBinded	意义
//cdhdUsrId	用户ID
//conversationKey	会话ID
//uniIdentifier	唯一标识
//source	用户来源
//version	版本
//user_agent	系统类型
public class SendGetCardsBinded {

	private String cdhdUsrId;
	/**
	 * Absent from the table above, yet a full property, set through setTermSn and read through
	 * getTermSn like the listed fields.
	 */
	private String termSn;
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

	public String getSource() {
		return source;
	}

	public String getTermSn() {
		return termSn;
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

	public void setSource(String source) {
		this.source = source;
	}

	public void setTermSn(String termSn) {
		this.termSn = termSn;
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
