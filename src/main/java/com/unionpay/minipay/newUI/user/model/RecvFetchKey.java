/*
 * Response holder for a key fetch that carries a DataFetchKey payload plus a status code and
 * message. getDisplayString builds labelled lines such as "statusCode:00\nmsg:ok\n" and skips any
 * field that is null, so both fields being null yields "".
 */
package com.unionpay.minipay.newUI.user.model;

import java.io.UnsupportedEncodingException;

public class RecvFetchKey {	
	private DataFetchKey data;
	private String msg;
	private String statusCode;
	public DataFetchKey getData() {
		return data;
	}
	public String getDisplayString() {
		String strDisplay = "";
		if (this.statusCode != null) {
			strDisplay += "statusCode:";
			strDisplay += this.statusCode;
			strDisplay += "\n";
		}
		if (this.msg != null) {
			strDisplay += "msg:";
			try {
				// Re-reads the message's ISO-8859-1 bytes as UTF-8, which repairs UTF-8 text that
				// was decoded as Latin-1. For example, the bytes C3 A9 shown as "Ã©" become "é".
				strDisplay += new String(this.msg.getBytes("iso-8859-1"),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Java requires both charsets on every platform, so this branch should not run. If
				// it does, the raw message is appended unchanged.
				e.printStackTrace();
				strDisplay += this.msg;
			}
			strDisplay += "\n";
		}
		return strDisplay;
	}
	public String getMsg() {
		return msg;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setData(DataFetchKey data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
}
