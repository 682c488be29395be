/*
 * A mutable bean with exactly the five shared String fields (user_agent, source, version,
 * uniIdentifier, conversationKey) and a plain getter and setter for each. Setters overwrite
 * without any check, and getters return whatever was last set, including null. The field set
 * matches SendRequestImgCheckcode field for field.
 */
package com.unionpay.minipay.newUI.user.model;

/**
 * 请求body内容
 * 
 **/
public class SendRequestMsgCheckcode {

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
