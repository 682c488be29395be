/*
 * Groups a cardNum string, a termSn string and a list of DataGetCardsBindedInfo entries, each
 * behind a plain getter and setter.
 */
package com.unionpay.minipay.newUI.user.model;

import java.util.ArrayList;

public class DataGetCardsBinded {
	private String cardNum;
	/**
	 * Stored and returned as the same reference, never copied, and null until setCardsList runs;
	 * cardNum is separate text and is not kept in step with the list size.
	 */
	private ArrayList<DataGetCardsBindedInfo> cardsList;
	private String termSn;

	public String getCardNum() {
		return cardNum;
	}

	public ArrayList<DataGetCardsBindedInfo> getCardsList() {
		return cardsList;
	}

	public String getTermSn() {
		return termSn;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public void setCardsList(ArrayList<DataGetCardsBindedInfo> cardsList) {
		this.cardsList = cardsList;
	}

	public void setTermSn(String termSn) {
		this.termSn = termSn;
	}


	
}
