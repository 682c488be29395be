/*
 * Plain holder for one order created from a QR code: nine text fields and one integer status, each
 * with a getter and a setter that store or return the value as given. Nothing is validated or
 * converted, so amount and creation time stay as strings, and any parsing or formatting is left to
 * callers.
 */
package com.unionpay.minipay.newUI.qrcode.model;

/**
 * 二维码生成的交易订单
 * 
 */
public class QrTransInfo
{
    /** 二维码的交易id */
    private String tn;

    /** 商户名称 */
    private String merchantName;

    /** 商户订单号 */
    private String orderId;

    /** 商户订单金额 */
    private String amount;

    /** 商户交易币种 */
    private String currency;

    /** 订单创建时间 */
    private String createTime;

    /** 异步返回通知消息的url */
    private String notifyUrl;

    /** 同步返回通知消息的url */
    private String payUrl;

    /** 二维码交易的状态 */
    private int status;

    /** 二维码交易备注 */
    private String remark;

    /**
     * [返回二维码的tn]
     */
    public String getTn()
    {
        // Null until setTn is called.
        return tn;
    }

    /**
     * [设置二维码支付的状态]
     */
    public void setStatus(int status)
    {
        // Any int is kept without a range check.
        this.status = status;
    }

    /**
     * [设置二维码的tn]
     */
    public void setTn(String tn)
    {
        this.tn = tn;
    }

    /**
     * [返回商户名称]
     */
    public String getMerchantName()
    {
        return merchantName;
    }

    /**
     * [设置商户名称]
     */
    public void setMerchantName(String merchantName)
    {
        this.merchantName = merchantName;
    }

    /**
     * [返回商户订单号]
     */
    public String getOrderId()
    {
        return orderId;
    }

    /**
     * [设置商户订单号]
     */
    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }

    /**
     * [返回商户订单金额]
     */
    public String getAmount()
    {
        return amount;

    }

    /**
     * [设置商户订单金额]
     */

    public void setAmount(String amount)
    {
        // Stored verbatim as text; a value such as "12.50" is not parsed, so callers decide its
        // unit and format.
        this.amount = amount;
    }

    /**
     * [返回订单币种]
     */
    public String getCurrency()
    {
        return currency;
    }

    /**
     * [设置订单币种]
     */
    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    /**
     * [返回订单创建时间]
     */
    public String getCreateTime()
    {
        return createTime;
    }

    /**
     * [设置订单创建时间]
     */
    public void setCreateTime(String createTime)
    {
        // Kept as the raw string given; no date parsing happens here.
        this.createTime = createTime;
    }

    /**
     * [返回异步通知url]
     */
    public String getNotifyUrl()
    {
        return notifyUrl;
    }

    /**
     * [设置异步通知url]
     */
    public void setNotifyUrl(String notifyUrl)
    {
        this.notifyUrl = notifyUrl;
    }

    /**
     * [返回支付返回页url]
     */
    public String getPayUrl()
    {
        return payUrl;
    }

    /**
     * [设置支付返回页url]
     */
    public void setPayUrl(String payUrl)
    {
        this.payUrl = payUrl;
    }

    /**
     * [得到二维码交易的状态]
     */
    public int getStatus()
    {
        // Returns 0, the Java default, if setStatus was never called.
        return status;
    }

    /**
     * [设置二维码交易备注]
     */
    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    /**
     * [得到二维码交易备注]
     */
    public String getRemark()
    {
        return remark;
    }

}
