/*
 * Describes a delete request for one saved transfer card: the entry's seqId, the cdhdUsrId and the
 * session and client fields, all as Strings. Values pass through the setters and getters
 * unchanged, with no checks, so a seqId that was never set reads back as null.
 */
package com.unionpay.minipay.newUI.user.model;

// SendDelTransferCardNo	意义
// seqId	序号
// cdhdUsrId	用户ID
// conversationKey	会话ID
// uniIdentifier	唯一标识
// source	用户来源
// version	版本
// user_agent	系统类型
public class SendDelTransferCardNo {

	/**
	 * Picks the entry to delete; as a String it is never parsed, so "007" and "7" stay distinct
	 * values.
	 */
	private String seqId;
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

	public String getSeqId() {
		return seqId;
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

	public void setCdhdUsrId(String cdhdUsrId) {
		this.cdhdUsrId = cdhdUsrId;
	}

	public void setConversationKey(String conversationKey) {
		this.conversationKey = conversationKey;
	}

	public void setSeqId(String seqId) {
		this.seqId = seqId;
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
