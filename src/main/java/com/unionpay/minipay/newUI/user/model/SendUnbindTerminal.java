/*
 * A mutable bean made of the five shared String fields of this package's request beans plus
 * cdhdUsrId and termSn. Each field has a plain getter and setter, with no validation, defaults or
 * derived values. Unset fields stay null.
 */
package com.unionpay.minipay.newUI.user.model;

/**
 * 请求body内容
 * 
 **/
public class SendUnbindTerminal {

    private String user_agent;
    private String source;// 来源
    private String version;// 版本

    private String uniIdentifier;
    private String conversationKey;

    /**
     * These two fields are what set this bean apart from the bare five-field request beans. Both
     * are plain Strings stored exactly as given.
     */
    private String cdhdUsrId;
    private String termSn;

    public String getCdhdUsrId() {
        return cdhdUsrId;
    }

    public String getConversationKey() {
        return conversationKey;
    }

    public String getSource() {
        return source;
    }

    public String getTermSn() {
        return termSn;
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

    public void setSource(String source) {
        this.source = source;
    }

    public void setTermSn(String termSn) {
        this.termSn = termSn;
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
