package com.branoro.rest.result;

/**
 * A server of the server list (muc-api server/getServers): its code and its value, the value's JSON
 * kept as text (MucServerListBean.FileServerResultJsonDeserializer).
 */
public class MucServerResult {

    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
