/*
 * Carries a new-password submission: the new password plus the session and client fields, each as
 * a String. Setters overwrite and getters return the values unchanged, with no length, format or
 * confirmation check, and unset fields read back as null.
 */
package com.unionpay.minipay.newUI.user.model;

//SendCommitNewpwd	意义
//newpwd	新密码
//conversationKey	会话ID
//uniIdentifier	唯一标识
//source	用户来源
//version	版本
//user_agent	系统类型
public class SendCommitNewpwd  {

	/**
	 * Held as the exact String passed to setNewpwd; the class neither hashes nor encodes it.
	 */
	private String newpwd;
	private String conversationKey;
	private String uniIdentifier;
	private String source;
	private String version;
	private String user_agent;

	public String getConversationKey() {
		return conversationKey;
	}

	public String getNewpwd() {
		return newpwd;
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

	public void setNewpwd(String newpwd) {
		this.newpwd = newpwd;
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
