/*
 * Holds the values for an image-code check request as plain Strings: the mobile number, the
 * entered code and the session and client fields that recur across these request classes. Setters
 * store and getters return each value unchanged, with no checks, and any field never set reads
 * back as null.
 */
package com.unionpay.minipay.newUI.user.model;

//SendCheckImgCheckcode	意义
//mobile	手机号
//imgcode	图片验证码
//conversationKey	会话ID
//uniIdentifier	唯一标识
//source	用户来源
//version	版本
//user_agent	系统类型
public class SendCheckImgCheckcode {

	private String mobile;
	/**
	 * Kept verbatim, so an empty or padded code is not trimmed or rejected here.
	 */
	private String imgcode;
	private String conversationKey;
	private String uniIdentifier;
	private String source;
	private String version;
	private String user_agent;

	public String getConversationKey() {
		return conversationKey;
	}

	public String getImgcode() {
		return imgcode;
	}

	public String getMobile() {
		return mobile;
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

	public void setImgcode(String imgcode) {
		this.imgcode = imgcode;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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
