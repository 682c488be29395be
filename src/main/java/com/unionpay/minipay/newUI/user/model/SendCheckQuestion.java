/*
 * Packs a security-question answer request: the question's id and text, the answer and the session
 * and client fields, all as Strings. Each setter overwrites one field and each getter returns it
 * unchanged; the class compares the answer with nothing, so any check happens wherever these
 * values are read.
 */
package com.unionpay.minipay.newUI.user.model;

//SendCheckQuestion	意义
//questionId	问题编号
//questionTx	问题文本
//questionAk	答案
//conversationKey	会话ID
//uniIdentifier	唯一标识
//source	用户来源
//version	版本
//user_agent	系统类型
public class SendCheckQuestion {
	/**
	 * Held as text, so an id like 3 is stored as "3" and never parsed here.
	 */
	private String questionId;
	private String questionTx;
	/**
	 * Stored as given, with no trimming or case folding, so the reader sees the answer exactly as
	 * set.
	 */
	private String questionAk;
	private String conversationKey;
	private String uniIdentifier;
	private String source;
	private String version;
	private String user_agent;

	public String getConversationKey() {
		return conversationKey;
	}

	public String getQuestionAk() {
		return questionAk;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getQuestionTx() {
		return questionTx;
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

	public void setQuestionAk(String questionAk) {
		this.questionAk = questionAk;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setQuestionTx(String questionTx) {
		this.questionTx = questionTx;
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
