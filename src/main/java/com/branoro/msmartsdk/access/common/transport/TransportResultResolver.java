/*
 * Base for turning a reply datagram into a typed result; subclasses implement resolverRespData and
 * may set errorCode and errorMsg, and TransportHelper uses errorMsg as the response message.
 */
package com.branoro.msmartsdk.access.common.transport;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public abstract class TransportResultResolver<Result> {

    protected static final String MSG = "msg";
    protected static final String RESULT = "result";
    protected final static String ERROR_CODE = "errorCode";
    protected static final int SUCCESS = 0;

    public TransportResultResolver(Class<Result> resultClass) {
        this.mResultClass = resultClass;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    protected int errorCode = SUCCESS;
    protected String errorMsg;
    protected final Class<Result> mResultClass;

    /**
     * TransportHelper treats a null return or any exception as a failed resolve and reports code
     * 4611.
     */
    protected abstract Result resolverRespData(WifiDatagram wifiDatagram) throws IllegalAccessException, InstantiationException;

}
