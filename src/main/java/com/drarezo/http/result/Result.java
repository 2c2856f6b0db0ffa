package com.drarezo.http.result;

/**
 * The envelope of the app servers' JSON answers:
 * {"success": true|false, "code": 0, "msg": "...", "data": ...}. A failed answer reaches a
 * McObserver as a McHttpException with its code and msg; the code
 * {@link com.drarezo.http.error.AccessTokenExpiredException#CODE} means the access token expired.
 */
public class Result<T> {

    private boolean success;
    private int code;
    private String msg;
    private T data;

    /** An answer that is no success and carries nothing (a request that was not made). */
    public static <T> Result<T> empty() {
        return new Result<>();
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Result{success=" + success + ", code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
