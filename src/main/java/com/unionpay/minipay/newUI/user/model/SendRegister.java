/*
 * A mutable bean carrying one registration request. It holds the five String fields user_agent,
 * source, version, uniIdentifier and conversationKey, which every other request bean in this
 * package also declares, plus mobile, verifyCd, password and termSn. Each field has one getter and
 * one setter that store and return the value unchanged. Nothing is validated, defaulted or
 * derived, so a field stays null until its setter is called, and the caller must fill every field
 * the request needs.
 */
package com.unionpay.minipay.newUI.user.model;

/**
 * 
 * 请求body内容
 * 
 **/
public class SendRegister {

    private String user_agent;
    private String source;// 来源
    private String version;// 版本

    /**
     * uniIdentifier and conversationKey are only stored and handed back; no method in this class
     * reads them.
     */
    private String uniIdentifier;
    private String conversationKey;

    private String mobile;// 手机号码
    private String verifyCd;// 短信验证码
    private String password;// 密码
    private String termSn;

    public String getConversationKey() {
        return conversationKey;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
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

    public String getVerifyCd() {
        return verifyCd;
    }

    public String getVersion() {
        return version;
    }

    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public void setVerifyCd(String verifyCd) {
        this.verifyCd = verifyCd;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
