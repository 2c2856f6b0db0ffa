package com.branoro.rest.result;

/**
 * The user's answer to a version of the privacy terms (user/privacy/checkAgree, setAgree).
 */
public class AgreeResult {

    private String privacyVersion;
    private boolean agree;

    public String getPrivacyVersion() {
        return privacyVersion;
    }

    public void setPrivacyVersion(String privacyVersion) {
        this.privacyVersion = privacyVersion;
    }

    public boolean isAgree() {
        return agree;
    }

    public void setAgree(boolean agree) {
        this.agree = agree;
    }
}
