/*
 * Unchecked exception for file errors that carries a message and the id of a string resource
 * naming the error type.
 */
package com.branoro.im.sdk.exception;

/**
 * 文件业务异常
 */
public class FileBisException extends RuntimeException {

    public String msg;//错误信息

    public int errStringResId;//错误类型对应字符串资源Id

    public FileBisException(int errStringResId, String msg) {
        this.errStringResId = errStringResId;
        this.msg = msg;
    }
}
