/*
 * A mutable bean made of the five String fields shared by this package's request beans plus
 * cdhdUsrId, fwdUserNm, fwdBankNm, fwdCardNo, acpCardNo and mobile. Each of the eleven fields has
 * exactly one getter and one setter that store and return the value as given. No field is checked,
 * formatted or defaulted, so the caller must set every value the request needs, and unset ones
 * stay null.
 */
package com.unionpay.minipay.newUI.user.model;

/**
 * 请求body内容
 * 
 **/
public class SendSaveTransferCardNo {

    private String user_agent;
    private String source;// 来源
    private String version;// 版本

    private String uniIdentifier;
    private String conversationKey;

    /**
     * These six fields are specific to this bean. Card numbers and mobile are kept as Strings, so
     * leading zeros, spaces and length survive exactly as set, and no numeric or format check is
     * applied here.
     */
    private String cdhdUsrId;
    private String fwdUserNm;
    private String fwdBankNm;
    private String fwdCardNo;
    private String acpCardNo;
    private String mobile;

    public String getAcpCardNo() {
        return acpCardNo;
    }

    public String getCdhdUsrId() {
        return cdhdUsrId;
    }

    public String getConversationKey() {
        return conversationKey;
    }

    public String getFwdBankNm() {
        return fwdBankNm;
    }

    public String getFwdCardNo() {
        return fwdCardNo;
    }

    public String getFwdUserNm() {
        return fwdUserNm;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSource() {
        return source;
    }

    public String getUniIdentifier() {
        return uniIdentifier;
    }

    public String getUser_agent() {
        return user_agent;
    }

    public String getVersion() {
        return version;
    }

    public void setAcpCardNo(String acpCardNo) {
        this.acpCardNo = acpCardNo;
    }

    public void setCdhdUsrId(String cdhdUsrId) {
        this.cdhdUsrId = cdhdUsrId;
    }

    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    public void setFwdBankNm(String fwdBankNm) {
        this.fwdBankNm = fwdBankNm;
    }

    public void setFwdCardNo(String fwdCardNo) {
        this.fwdCardNo = fwdCardNo;
    }

    public void setFwdUserNm(String fwdUserNm) {
        this.fwdUserNm = fwdUserNm;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUniIdentifier(String uniIdentifier) {
        this.uniIdentifier = uniIdentifier;
    }

    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
