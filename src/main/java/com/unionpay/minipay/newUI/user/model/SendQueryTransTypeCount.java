/*
 * Holds a count-by-transaction-type query: an encryptCdhdUsrId, a termSn value, the type, a date
 * range and the session and client fields, all as Strings. Setters store and getters return each
 * value unchanged; no date parsing, range check or type lookup happens here.
 */
package com.unionpay.minipay.newUI.user.model;

//SendQueryTransTypeCount	意义
//encryptCdhdUsrId	加密的用户ID
//transTp	交易类型
//beginDt	起始日期
//endDt	截止日期
//conversationKey	会话ID
//uniIdentifier	唯一标识
//source	用户来源
//version	版本
//user_agent	系统类型
public class SendQueryTransTypeCount {
	/**
	 * Stored as passed; this class performs no encryption on it.
	 */
	private String encryptCdhdUsrId;
	private String termSn;
	/**
	 * No set of allowed type codes is enforced; any String, including an empty one, is kept.
	 */
	private String transTp;
	/**
	 * Free-form text: beginDt may be later than endDt, or either may be null, and the object keeps
	 * it that way.
	 */
	private String beginDt;
	private String endDt;
	private String conversationKey;
	private String uniIdentifier;
	private String source;
	private String version;
	private String user_agent;

	public String getBeginDt() {
		return beginDt;
	}

	public String getConversationKey() {
		return conversationKey;
	}

	public String getEncryptCdhdUsrId() {
		return encryptCdhdUsrId;
	}

	public String getEndDt() {
		return endDt;
	}

	public String getSource() {
		return source;
	}

	public String getTermSn() {
		return termSn;
	}

	public String getTransTp() {
		return transTp;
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

	public void setBeginDt(String beginDt) {
		this.beginDt = beginDt;
	}

	public void setConversationKey(String conversationKey) {
		this.conversationKey = conversationKey;
	}

	public void setEncryptCdhdUsrId(String encryptCdhdUsrId) {
		this.encryptCdhdUsrId = encryptCdhdUsrId;
	}

	public void setEndDt(String endDt) {
		this.endDt = endDt;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTermSn(String termSn) {
		this.termSn = termSn;
	}

	public void setTransTp(String transTp) {
		this.transTp = transTp;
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
