/*
 * Integer constants naming file request types; only upload is defined.
 */
package com.framework.lib.net.model;

public interface FileRequestType {

    //上传文件的请求类型定义
    int UPLOAD = 1;
}
