package com.branoro.commonui.model;

import java.io.Serializable;

/** The wallet page an H5 page opens: its url, the HTTP method and, for a POST, the form params. */
public class H5WalletInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private String method;
    private String params;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
