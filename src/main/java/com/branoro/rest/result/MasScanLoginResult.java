package com.branoro.rest.result;

/**
 * Answer of a PC login by QR code: the token of the scan.
 */
public class MasScanLoginResult {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
