/*
 * Maps each source of a web page to a user-agent format string with two %s placeholders. getAgent
 * returns the raw template with those placeholders still unfilled.
 */
package com.branoro.commonui.type;

/**
 * fileName：UserAgentType <br>
 * for:网页 UserAgent 格式 <br>
 *
 */

public enum UserAgentType {
    AppStore("MissonWebKit/%s/%s (AppStore)"),
    IMPush("MissonWebKit/%s/%s (IMPush)"),
    ServiceNo("MissonWebKit/%s/%s (ServiceNO)"),
    FOUND("MissonWebKit/%s/%s (FOUND)"),
    Unknown("MissonWebKit/%s/%s (Unknown)"),
    ;


    private String agent;

    UserAgentType(String agent) {
        this.agent = agent;
    }

    public String getAgent() {
        return agent;
    }
}
