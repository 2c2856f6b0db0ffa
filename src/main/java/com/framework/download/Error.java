package com.framework.download;

/**
 * Why a download failed: the server answered with an error status, or the connection (or the
 * file) failed.
 */
public class Error {

    private boolean isServerError;
    private boolean isConnectionError;
    private String message;

    public boolean isServerError() {
        return isServerError;
    }

    public void setServerError(boolean serverError) {
        isServerError = serverError;
    }

    public boolean isConnectionError() {
        return isConnectionError;
    }

    public void setConnectionError(boolean connectionError) {
        isConnectionError = connectionError;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{server=" + isServerError + ", connection=" + isConnectionError + ", message='" + message + "'}";
    }
}
