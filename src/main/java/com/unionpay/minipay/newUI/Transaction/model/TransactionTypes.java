/*
 * Integer codes for transaction kinds, sent as the "trans_type" intent extra and passed to
 * startTxn. They run from 1 to 16 with no gaps.
 */
package com.unionpay.minipay.newUI.Transaction.model;

/**
 * 交易类型枚举值
 */
public class TransactionTypes {
    /**
     * Codes start at 1, so the default of 0 used by getIntExtra matches no type.
     */
    public static final int TERM_RIGISTER = 1;		// 终端签到
    public static final int EC_OFFLINE_QUERY = 2;	// 脱机余额查询
    public static final int LOAD = 3;			// 现金圈存
    public static final int BALANCE = 4;		// 银联卡余额查询
    public static final int PURCHASE = 5;		// 消费
    public static final int CARD_BINDING = 6;	// 线下注册卡绑定
    public static final int TERM_UNBINDING = 7;	// 线下注册解绑
    public static final int CARD_RECORD_QUERY = 8; //绑定卡记录查询
    public static final int TRANSFER = 9; 	  //转账
    public static final int CREDIT_CARD_REPAYMENT = 10; //还款
    public static final int CREDIT_CARD_BILL_QUERY = 11; //贷记卡账单查询
    public static final int CREDIT_CARD_LIMIT_ADJUST = 12; //信用卡额度调整
    public static final int CIVIL_PAYMENT = 13; //民生缴费
    public static final int APP_DOWNLOAD = 14; //应用下载
    public static final int TICKET_DOWNLOAD = 15; //票券下载
    public static final int YUETONGKA = 16;

}
