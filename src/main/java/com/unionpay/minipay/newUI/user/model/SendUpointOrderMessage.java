/*
 * A mutable bean holding the five String fields common to this package's request beans plus
 * cdhdUsrId, transNumber, termSn and mobile. Each of the nine fields has one getter and one setter
 * that store and return the value unchanged. Nothing is checked or defaulted, so every field reads
 * null until it is set.
 */
package com.unionpay.minipay.newUI.user.model;

/**
 * 请求body内容
 * 
 **/
public class SendUpointOrderMessage {

    private String user_agent;
    private String source;// 来源
    private String version;// 版本

    private String uniIdentifier;
    private String conversationKey;

    /**
     * transNumber is held as a String, so it is never parsed or range-checked here. Leading zeros
     * and non-digit characters are kept exactly as set.
     */
    private String cdhdUsrId;
    private String transNumber;
    private String termSn;
    private String mobile;

    public String getCdhdUsrId() {
        return cdhdUsrId;
    }

    public String getConversationKey() {
        return conversationKey;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSource() {
        return source;
    }

    public String getTermSn() {
        return termSn;
    }

    public String getTransNumber() {
        return transNumber;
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

    public void setCdhdUsrId(String cdhdUsrId) {
        this.cdhdUsrId = cdhdUsrId;
    }

    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTermSn(String termSn) {
        this.termSn = termSn;
    }

    public void setTransNumber(String transNumber) {
        this.transNumber = transNumber;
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
