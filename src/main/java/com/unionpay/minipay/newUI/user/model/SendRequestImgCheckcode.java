/*
 * A mutable bean that holds only the five String fields shared by the request beans in this
 * package, with one getter and one setter per field. It declares the same fields as
 * SendRequestMsgCheckcode and SendRequestQuestion. No value is checked, trimmed or defaulted, so
 * any field left unset reads back as null.
 */
package com.unionpay.minipay.newUI.user.model;

/**
 * 请求body内容
 * 
 **/
public class SendRequestImgCheckcode {

    private String user_agent;
    private String source;// 来源
    private String version;// 版本

    private String uniIdentifier;
    private String conversationKey;

    public String getConversationKey() {
        return conversationKey;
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

    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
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
