/*
 * Holds the code and message of one transport attempt, plus the datagram it carried and, when a
 * resolver ran, the parsed result; success means code 0.
 */
package com.branoro.msmartsdk.access.common.transport;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class TransportResponse<Result> {
    public final static int ERROR_CODE_INTERRUPTED = -100;
    public final static int ERROR_CODE_REQUEST_FAILED = -101;
    public final static int ERROR_CODE_TIME_OUT = -102;
    public final static int ERROR_CODE_RESOLVE_FAILED = -103;
    public final static int ERROR_CODE_DISCONNECT = -104;

    protected final static int SUCCESS = 0;

    public final String mMessage;
    public final int mCode;
    protected WifiDatagram mWifiDatagram;
    protected Result mResult;

    public TransportResponse(int code, String msg, WifiDatagram wifiDatagram) {
        this.mMessage = msg;
        this.mCode = code;
        this.mWifiDatagram = wifiDatagram;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mCode == SUCCESS;
    }

    public WifiDatagram getWifiDatagram() {
        return mWifiDatagram;
    }

    public Result getResult() {
        return mResult;
    }

    /**
     * Package-private, so only code in this package, such as TransportHelper after its resolver
     * succeeds, can attach a result; otherwise getResult returns null.
     */
    void setResult(Result respResult) {
        this.mResult = respResult;
    }

}
