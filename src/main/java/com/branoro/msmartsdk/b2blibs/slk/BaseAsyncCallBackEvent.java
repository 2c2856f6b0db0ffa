/*
 * Carries the result of an asynchronous call, and the constructor used decides whether it
 * succeeded. The fields are protected so subclasses can read them and add their own data, while
 * other callers only get read access through the getters.
 */
package com.branoro.msmartsdk.b2blibs.slk;

public class BaseAsyncCallBackEvent {
    protected int errorCode;
    protected boolean isSuccess;
    protected String errorMessage;
    protected long eventCode;

    public BaseAsyncCallBackEvent(int errorCode, String errorMessage, long eventCode) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.eventCode = eventCode;

        // This constructor always marks failure, even when errorCode is 0.
        isSuccess = false;
    }

    public BaseAsyncCallBackEvent(long eventCode) {
        this.eventCode = eventCode;
        // errorCode stays 0 and errorMessage stays null by Java defaults, so check isSuccess
        // rather than the code.
        isSuccess = true;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getEventCode() {
        return eventCode;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseAsyncCallBackEvent{");
        sb.append(" errorCode=").append(errorCode).append(" | ");
        sb.append(" isSuccess=").append(isSuccess).append(" | ");
        sb.append(" errorMessage='").append(errorMessage).append("'").append(" | ");
        sb.append(" eventCode=").append(eventCode).append(" | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }
}
