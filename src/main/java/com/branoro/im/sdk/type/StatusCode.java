package com.branoro.im.sdk.type;

/**
 * Codes the SDK attaches to its events: kicked reasons are IM_1000 (other), IM_1001 (same account
 * login elsewhere) and IM_1002 (an administrator took the session away).
 */
public enum StatusCode {
    IM_1000("IM_1000"),
    IM_1001("IM_1001"),
    IM_1002("IM_1002");

    private final String code;

    StatusCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
