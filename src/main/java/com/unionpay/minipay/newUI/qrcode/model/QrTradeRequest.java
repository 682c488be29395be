/*
 * Wraps the trade id (tn) that QrNotifyClient appends to its notification URLs.
 */
package com.unionpay.minipay.newUI.qrcode.model;

/**
 * 交易信息请求
 * 
 */
public class QrTradeRequest
{
    private String tn;

    public String getTn()
    {
        return tn;
    }

    public void setTn(String tn)
    {
        this.tn = tn;
    }

}
