/*
 * Carries only the session and client fields for a card-list inquiry, each as a String, with no
 * user or card field. Setters overwrite and getters return each value unchanged; nothing is
 * checked, so a field never set reads back as null.
 */
package com.unionpay.minipay.newUI.user.model;

//SendInqueryCardlist	意义
//conversationKey	会话ID
//uniIdentifier	唯一标识
//source	用户来源
//version	版本
//user_agent	系统类型
public class SendInqueryCardlist {

	/**
	 * The request's sole link to a session; nothing else here identifies the user.
	 */
	private String conversationKey;
	private String uniIdentifier;
	private String source;
	private String version;
	private String user_agent;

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
