/*
 * Holds the same four card fields as DataDelTransferCardNo and DataGetCardsBindedInfo as plain
 * text with accessors; the types share no base class, so values move between them only by copying
 * field by field.
 */
package com.unionpay.minipay.newUI.user.model;

public class DataGetBankInfByCardNo {
	private String bankCd;
	private String bankNm;
	private String card;
	private String cardTp;
	public String getBankCd() {
		return bankCd;
	}
	public String getBankNm() {
		return bankNm;
	}
	public String getCard() {
		return card;
	}
	public String getCardTp() {
		return cardTp;
	}
	public void setBankCd(String bankCd) {
		this.bankCd = bankCd;
	}
	public void setBankNm(String bankNm) {
		this.bankNm = bankNm;
	}
	public void setCard(String card) {
		this.card = card;
	}
	public void setCardTp(String cardTp) {
		this.cardTp = cardTp;
	}
	
	
	
}
