/*
 * Describes a paged query of saved transfer cards: the page size, the current page, the cdhdUsrId
 * and the session and client fields, each as a String. Setters store and getters return values
 * unchanged; no default page or size is filled in, so unset paging fields read back as null.
 */
package com.unionpay.minipay.newUI.user.model;

//SendQueryTransferCardInfo	意义
//pageSize	每页返回条数
//currentPage	当前页
//cdhdUsrId	用户ID
//conversationKey	会话ID
//uniIdentifier	唯一标识
//source	用户来源
//version	版本
//user_agent	系统类型
public class SendQueryTransferCardInfo {

	/**
	 * Paging values travel as text, e.g. size "10" and page "2"; neither is parsed, and zero or
	 * negative values are not rejected.
	 */
	private String pageSize;
	private String currentPage;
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

	public String getCurrentPage() {
		return currentPage;
	}

	public String getPageSize() {
		return pageSize;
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

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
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
