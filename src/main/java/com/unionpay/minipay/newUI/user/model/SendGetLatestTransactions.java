/*
 * Carries a paged, filtered query for recent transactions: user, paging, transaction type, date
 * range, termSn, termSuffix and the session and client fields, all as Strings. Callers set what
 * they need through the setters and read it back through the getters; nothing is parsed,
 * range-checked or ordered here, so filters never set stay null.
 */
package com.unionpay.minipay.newUI.user.model;

//SendGetLatestTransactions	意义
// cdhdUsrId 	个人账号
// pageSize 每页返回条数
// currentPage 当前页
// transTp 交易类型
// beginDt 起始日期
// endDt 截止日期
// conversationKey 会话秘钥
// uniIdentifier 唯一标识
// source 用户来源
// version 版本
// user_agent 系统类型
public class SendGetLatestTransactions {
	private String cdhdUsrId;
	private String termSn;
	/**
	 * Numbers travel as text: a page size of 20 is stored as "20", and zero, negatives or
	 * non-digits are kept exactly as given.
	 */
	private String pageSize;
	private String currentPage;
	private String transTp;
	/**
	 * beginDt and endDt are free-form text; no date format is enforced, and a beginDt later than
	 * endDt is kept without complaint.
	 */
	private String beginDt;
	private String endDt;
	private String conversationKey;
	private String uniIdentifier;
	private String source;
	private String version;
	private String user_agent;
	/**
	 * Like termSn, outside the table above yet a full property with its own getter and setter.
	 */
	private String termSuffix;

	public String getBeginDt() {
		return beginDt;
	}

	public String getCdhdUsrId() {
		return cdhdUsrId;
	}

	public String getConversationKey() {
		return conversationKey;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public String getEndDt() {
		return endDt;
	}

	public String getPageSize() {
		return pageSize;
	}

	public String getSource() {
		return source;
	}

	public String getTermSn() {
		return termSn;
	}

	public String getTermSuffix() {
		return termSuffix;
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

	public void setCdhdUsrId(String cdhdUsrId) {
		this.cdhdUsrId = cdhdUsrId;
	}

	public void setConversationKey(String conversationKey) {
		this.conversationKey = conversationKey;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public void setEndDt(String endDt) {
		this.endDt = endDt;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTermSn(String termSn) {
		this.termSn = termSn;
	}

	public void setTermSuffix(String termSuffix) {
		this.termSuffix = termSuffix;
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
