package com.branoro.msmartsdk.common.network.http;

/**
 * 一次HTTP请求的结果。code 是传输层结果（0 成功，负数为各类失败），
 * resultCode 是服务器返回的 errorCode。
 */
public class HttpResponse<T> {
    /** 请求被中断 */
    public static final int ERROR_CODE_INTERRUPTED = -100;
    /** 网络请求失败（连接失败、HTTP 状态码非 200） */
    public static final int ERROR_CODE_REQUEST_FAILED = -101;
    /** 请求超时 */
    public static final int ERROR_CODE_TIME_OUT = -102;
    /** 应答解析失败 */
    public static final int ERROR_CODE_RESOLVE_FAILED = -103;
    /** 服务器返回了错误码 */
    public static final int ERROR_CODE_SERVER = -104;

    public static final int SUCCESS = 0;

    private final int mCode;
    private final int mResultCode;
    private final String mMessage;
    private final String mRawData;
    private T mResult;

    public HttpResponse(int code, int resultCode, String message, String rawData) {
        this.mCode = code;
        this.mResultCode = resultCode;
        this.mMessage = message;
        this.mRawData = rawData;
    }

    public int getCode() {
        return mCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getRawData() {
        return mRawData;
    }

    public boolean isSuccess() {
        return mCode == SUCCESS;
    }

    public T getResult() {
        return mResult;
    }

    public void setResult(T result) {
        this.mResult = result;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + mCode + ", resultCode=" + mResultCode + ", message='" + mMessage + "'}";
    }
}
