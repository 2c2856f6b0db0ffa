package com.branoro.rest.result;

/**
 * The SSO token of the H5 plugins (idm/getIDMSingleSignOnInfo): siamtgt, kept with the time it was fetched.
 */
public class IdmInfo {

    private boolean success;
    private int statusCode;
    private String siamtgt;
    private long timeStamp;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getSiamtgt() {
        return siamtgt;
    }

    public void setSiamtgt(String siamtgt) {
        this.siamtgt = siamtgt;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
