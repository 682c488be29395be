/*
 * Request holder for a card-number check. It carries icardNo and xcardNo, a conversation key, a
 * source, a unique identifier, a user agent and a version, all as plain strings with getters and
 * setters. Nothing here validates, formats or encrypts the values, so whatever a caller sets is
 * what the object holds.
 */
package com.unionpay.minipay.newUI.user.model;

public class SendCheckCardno {
	private String icardNo;
	private String xcardNo;
	private String conversationKey;
	private String source;
	
	private String uniIdentifier;
	
	private String user_agent;
	private String version;
	public String getConversationKey() {
		return conversationKey;
	}
	public String getIcardNo() {
		return icardNo;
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
	public String getXcardNo() {
		return xcardNo;
	}
	public void setConversationKey(String conversationKey) {
		this.conversationKey = conversationKey;
	}
	public void setIcardNo(String icardNo) {
		this.icardNo = icardNo;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setUniIdentifier(String uniIdentifier) {
		this.uniIdentifier = uniIdentifier;
	}
	/**
	 * The parameter is named userAgent, but the value goes into the underscored field user_agent,
	 * which is the name the getter and setter expose.
	 */
	public void setUser_agent(String userAgent) {
		user_agent = userAgent;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setXcardNo(String xcardNo) {
		this.xcardNo = xcardNo;
	}
	
}
