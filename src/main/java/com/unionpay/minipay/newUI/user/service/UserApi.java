/*
 * Declares the user-side service contract as 28 operations, each taking one Send request object
 * and returning one Recv reply object from the model package. Callers build the request, call the
 * method and read the reply; the interface itself expresses no shared state, call order or
 * threading rule. None of the methods declares a checked exception, so a failure can reach callers
 * only through the reply object or an unchecked exception, and any handling of null input is left
 * to each implementation.
 */
package com.unionpay.minipay.newUI.user.service;

import com.unionpay.minipay.newUI.user.model.RecvCheckCardno;
import com.unionpay.minipay.newUI.user.model.RecvCheckImgCheckcode;
import com.unionpay.minipay.newUI.user.model.RecvCheckMsgCheckcode;
import com.unionpay.minipay.newUI.user.model.RecvCheckQuestion;
import com.unionpay.minipay.newUI.user.model.RecvCommitNewpwd;
import com.unionpay.minipay.newUI.user.model.RecvDelTransferCardNo;
import com.unionpay.minipay.newUI.user.model.RecvFetchKey;
import com.unionpay.minipay.newUI.user.model.RecvGetBankInfByCardNo;
import com.unionpay.minipay.newUI.user.model.RecvGetCardTransDetail;
import com.unionpay.minipay.newUI.user.model.RecvGetCardsBinded;
import com.unionpay.minipay.newUI.user.model.RecvGetLatestTransactions;
import com.unionpay.minipay.newUI.user.model.RecvGetOrderRandomNum;
import com.unionpay.minipay.newUI.user.model.RecvGetTermsBinded;
import com.unionpay.minipay.newUI.user.model.RecvGetUserInfo;
import com.unionpay.minipay.newUI.user.model.RecvInqueryCardlist;
import com.unionpay.minipay.newUI.user.model.RecvInqueryValidtype;
import com.unionpay.minipay.newUI.user.model.RecvLogin;
import com.unionpay.minipay.newUI.user.model.RecvQueryTransTypeCount;
import com.unionpay.minipay.newUI.user.model.RecvQueryTransferCardInfo;
import com.unionpay.minipay.newUI.user.model.RecvQuit;
import com.unionpay.minipay.newUI.user.model.RecvRegister;
import com.unionpay.minipay.newUI.user.model.RecvRequestImgCheckcode;
import com.unionpay.minipay.newUI.user.model.RecvRequestMsgCheckcode;
import com.unionpay.minipay.newUI.user.model.RecvRequestQuestion;
import com.unionpay.minipay.newUI.user.model.RecvSaveTransferCardNo;
import com.unionpay.minipay.newUI.user.model.RecvSendCheckCode;
import com.unionpay.minipay.newUI.user.model.RecvUnbindTerminal;
import com.unionpay.minipay.newUI.user.model.RecvUpointOrderMessage;
import com.unionpay.minipay.newUI.user.model.SendCheckCardno;
import com.unionpay.minipay.newUI.user.model.SendCheckImgCheckcode;
import com.unionpay.minipay.newUI.user.model.SendCheckMsgCheckcode;
import com.unionpay.minipay.newUI.user.model.SendCheckQuestion;
import com.unionpay.minipay.newUI.user.model.SendCommitNewpwd;
import com.unionpay.minipay.newUI.user.model.SendDelTransferCardNo;
import com.unionpay.minipay.newUI.user.model.SendFetchKey;
import com.unionpay.minipay.newUI.user.model.SendGetBankInfByCardNo;
import com.unionpay.minipay.newUI.user.model.SendGetCardTransDetail;
import com.unionpay.minipay.newUI.user.model.SendGetCardsBinded;
import com.unionpay.minipay.newUI.user.model.SendGetLatestTransactions;
import com.unionpay.minipay.newUI.user.model.SendGetOrderRandomNum;
import com.unionpay.minipay.newUI.user.model.SendGetTermsBinded;
import com.unionpay.minipay.newUI.user.model.SendGetUserInfo;
import com.unionpay.minipay.newUI.user.model.SendInqueryCardlist;
import com.unionpay.minipay.newUI.user.model.SendInqueryValidtype;
import com.unionpay.minipay.newUI.user.model.SendLogin;
import com.unionpay.minipay.newUI.user.model.SendQueryTransTypeCount;
import com.unionpay.minipay.newUI.user.model.SendQueryTransferCardInfo;
import com.unionpay.minipay.newUI.user.model.SendQuit;
import com.unionpay.minipay.newUI.user.model.SendRegister;
import com.unionpay.minipay.newUI.user.model.SendRequestImgCheckcode;
import com.unionpay.minipay.newUI.user.model.SendRequestMsgCheckcode;
import com.unionpay.minipay.newUI.user.model.SendRequestQuestion;
import com.unionpay.minipay.newUI.user.model.SendSaveTransferCardNo;
import com.unionpay.minipay.newUI.user.model.SendSendCheckCode;
import com.unionpay.minipay.newUI.user.model.SendUnbindTerminal;
import com.unionpay.minipay.newUI.user.model.SendUpointOrderMessage;

/**
 * 用户服务接口定义
 *
 */
public interface UserApi {

	public RecvLogin login(SendLogin mLogin);

	/**
	 * The doubled prefix in SendSendCheckCode follows the rule used throughout: the request and
	 * reply types are the operation name with Send or Recv in front.
	 */
	public RecvSendCheckCode sendCheckCode(SendSendCheckCode mSendCheckCode);

	public RecvRegister register(SendRegister mRegister);

	/**
	 * The spelling inquery is part of both the method and type names, so renaming it means
	 * changing the interface and the Send and Recv classes together.
	 */
	public RecvInqueryValidtype inqueryValidtype(SendInqueryValidtype mInquery);

	public RecvRequestQuestion requestQuestion(SendRequestQuestion mRequestQuestion);

	public RecvCheckQuestion checkQuestion(SendCheckQuestion mCheckQuestion);

	public RecvCommitNewpwd commitNewpwd(SendCommitNewpwd mCommitNewpwd);

	/**
	 * Parameter names such as mGetTermInfo do not match their types; only the declared type fixes
	 * what a caller must pass.
	 */
	public RecvGetTermsBinded getTermsBinded(SendGetTermsBinded mGetTermInfo);

	public RecvGetCardsBinded getCardsBinded(SendGetCardsBinded mGetBindedInfo);

	public RecvInqueryCardlist inqueryCardlist(SendInqueryCardlist mInquery);

	public RecvUnbindTerminal unbindTerminal(SendUnbindTerminal mUnbind);

	/**
	 * requestImgCheckcode and checkImgCheckcode form a request and check pair by name only; the
	 * interface does not enforce that one runs before the other.
	 */
	public RecvRequestImgCheckcode requestImgCheckcode(SendRequestImgCheckcode mRequest);
	
	public RecvCheckImgCheckcode checkImgCheckcode(SendCheckImgCheckcode mSendCheckImgCode);

	public RecvCheckCardno checkCardno(SendCheckCardno mCheckCardno);
	
	public RecvRequestMsgCheckcode requestMsgCheckcode(SendRequestMsgCheckcode mRequestMsgCheckcode);
	
	public RecvCheckMsgCheckcode checkMsgCheckcode(SendCheckMsgCheckcode mCheckMsgCheckcode);
	
	public RecvGetOrderRandomNum getOrderRandomNum(SendGetOrderRandomNum mGetOrderRandomNum);

	/**
	 * Plural here, with SendGetLatestTransactions and RecvGetLatestTransactions, while the
	 * single-record model is DataGetLatestTransaction, so searches by name must allow for both
	 * forms.
	 */
	public RecvGetLatestTransactions getLatestTransactions(SendGetLatestTransactions mGetLatestTransactions);

	public RecvGetUserInfo getUserInfo(SendGetUserInfo mGetUserInfo);

	/**
	 * The parameter is named mGetLatestTransDetail but is typed SendGetCardTransDetail, so the
	 * type, not the name, decides which request is sent.
	 */
	public RecvGetCardTransDetail getCardTransDetail(SendGetCardTransDetail mGetLatestTransDetail);

	public RecvFetchKey fetchKey(SendFetchKey mFetchKey);
	
	public RecvQueryTransferCardInfo queryTransferCardInfo(SendQueryTransferCardInfo mQueryTransferCardInfo);

	public RecvSaveTransferCardNo saveTransferCardNo(SendSaveTransferCardNo mSaveTransferCardNo);
	
	/**
	 * The method name spells out delete while its types use Del, so lookups across this layer must
	 * match both spellings.
	 */
	public RecvDelTransferCardNo deleteTransferCardNo(SendDelTransferCardNo mDelTransferCardNo);
	
	public RecvQueryTransTypeCount queryTransTypeCount(SendQueryTransTypeCount mQueryTransTypeCount);

	public RecvGetBankInfByCardNo getBankInfByCardNo(SendGetBankInfByCardNo mBankInfByCardNo);

	public RecvUpointOrderMessage upointOrderMessage(SendUpointOrderMessage mSendUpointOrderMessage);

	/**
	 * Takes a SendQuit and returns a RecvQuit like every other operation; the interface does not
	 * say whether later calls are valid after it returns.
	 */
	public RecvQuit quit(SendQuit mQuit);


}
