/*
 * Carries the success flag parsed from a QR notification response, written through setSucceed.
 */
package com.unionpay.minipay.newUI.qrcode.model;

/**
 * 请求结果
 * 
 */
public class QrResult
{
    private boolean succeed;

    public void setSucceed(boolean succeed)
    {
        this.succeed = succeed;
    }

}
