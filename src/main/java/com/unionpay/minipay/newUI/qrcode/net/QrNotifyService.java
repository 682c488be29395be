/*
 * Declares the two backend notifications for a QR trade, one after a scan and one with the payment
 * outcome, each keyed by the request's tn.
 */
package com.unionpay.minipay.newUI.qrcode.net;

import com.unionpay.minipay.newUI.qrcode.model.QrResult;
import com.unionpay.minipay.newUI.qrcode.model.QrTradeRequest;

public interface QrNotifyService
{
    /**
     * 扫描二维码后通知后台订单已经扫描
     */
    public QrResult notifyOrderScanned(QrTradeRequest request);
    
    /**
     * 支付结果通知
     */
    public QrResult notifyTransDone(QrTradeRequest request);
}
