/*
 * Pairs a questionId with its questionTx as plain text fields; neither setter checks input, and
 * both read null until set.
 */
package com.unionpay.minipay.newUI.user.model;

public class DataRequestQuestion {
	private String questionId;
	private String questionTx;

	public String getQuestionId() {
		return questionId;
	}

	public String getQuestionTx() {
		return questionTx;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setQuestionTx(String questionTx) {
		this.questionTx = questionTx;
	}

}
