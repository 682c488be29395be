/*
 * A mutable bean combining the five shared String fields of this package's request beans with
 * cdhdUsrId, mobile and shortMsgType. Every field has one getter and one setter that simply store
 * and return the value. Nothing is validated or derived, so a field that is never set reads back
 * as null.
 */
package com.unionpay.minipay.newUI.user.model;

/**
 * 请求body内容
 * 
 **/
public class SendSendCheckCode {

    private String user_agent;
    private String source;// 来源
    private String version;// 版本

    private String uniIdentifier;
    private String conversationKey;

    /**
     * shortMsgType is a free String with no enum or allowed-value check in this class, so any
     * value set, including null or an empty string, passes through unchanged.
     */
    private String cdhdUsrId;
    private String mobile;
    private String shortMsgType;

    public String getCdhdUsrId() {
        return cdhdUsrId;
    }

    public String getConversationKey() {
        return conversationKey;
    }

    public String getMobile() {
        return mobile;
    }

    public String getShortMsgType() {
        return shortMsgType;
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

    public void setCdhdUsrId(String cdhdUsrId) {
        this.cdhdUsrId = cdhdUsrId;
    }

    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setShortMsgType(String shortMsgType) {
        this.shortMsgType = shortMsgType;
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
