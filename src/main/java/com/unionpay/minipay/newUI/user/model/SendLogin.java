/*
 * Collects a login request: the user name, password, a termSn value and the session and client
 * fields, each as a String. Setters store and getters return the values unchanged; the class
 * checks no field for emptiness or format.
 */
package com.unionpay.minipay.newUI.user.model;

//SendLogin	意义
//usrNm	用户名
//password	用户密码
//conversationKey	会话ID
//uniIdentifier	唯一标识
//source	用户来源
//version	版本
//user_agent	系统类型
public class SendLogin {
	private String usrNm;
	/**
	 * Kept as the exact String passed to setPassword; no hashing or encoding happens in this
	 * class.
	 */
	private String password;
	/**
	 * Settable and readable like the listed fields even though the table above leaves it out.
	 */
	private String termSn;
	private String conversationKey;
	private String uniIdentifier;
	private String source;
	private String version;
	private String user_agent;

	public String getConversationKey() {
		return conversationKey;
	}

	public String getPassword() {
		return password;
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

	public String getUsrNm() {
		return usrNm;
	}

	public String getVersion() {
		return version;
	}

	public void setConversationKey(String conversationKey) {
		this.conversationKey = conversationKey;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public void setUsrNm(String usrNm) {
		this.usrNm = usrNm;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
