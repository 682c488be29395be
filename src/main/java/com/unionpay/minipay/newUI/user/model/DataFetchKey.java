/*
 * Pairs a conversationKey string with a uniIdentifier string through plain accessors; both stay
 * null until set, and neither setter checks its input.
 */
package com.unionpay.minipay.newUI.user.model;

public class DataFetchKey {
	private String conversationKey;
	private String uniIdentifier;
	public String getConversationKey() {
		return conversationKey;
	}
	public String getUniIdentifier() {
		return uniIdentifier;
	}
	public void setConversationKey(String conversationKey) {
		this.conversationKey = conversationKey;
	}
	public void setUniIdentifier(String uniIdentifier) {
		this.uniIdentifier = uniIdentifier;
	}
	
	
}
