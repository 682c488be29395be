/*
 * The key exchange request body: three string fields with getters and setters, each null until it
 * is set.
 */
package com.unionpay.minipay.newUI.user.model;

/**
 * Key exchange request: the temporary key (sent RSA-encrypted), source and version.
 */
public class SendFetchKey {
	private String key;
	private String source;
	private String version;
	public String getKey() {
		return key;
	}
	public String getSource() {
		return source;
	}
	public String getVersion() {
		return version;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
