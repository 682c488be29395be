/*
 * Describes a user-info request: a termSn value and the session and client fields, each as a
 * String, with no user id of its own. Setters store and getters return the values unchanged, with
 * no checks.
 */
package com.unionpay.minipay.newUI.user.model;

//SendGetUserInfo	意义
//conversationKey	会话ID
//uniIdentifier	唯一标识
//source	用户来源
//version	版本
//userAgent	系统类型
public class SendGetUserInfo {
	private String termSn;
	private String conversationKey;
	private String uniIdentifier;
	private String source;
	private String version;
	/**
	 * Named userAgent with getUserAgent and setUserAgent, so bean-based mapping sees property
	 * userAgent, not the user_agent the other request classes expose.
	 */
	private String userAgent;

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

	public String getUserAgent() {
		return userAgent;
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

	public void setTermSn(String termSn) {
		this.termSn = termSn;
	}

	public void setUniIdentifier(String uniIdentifier) {
		this.uniIdentifier = uniIdentifier;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
