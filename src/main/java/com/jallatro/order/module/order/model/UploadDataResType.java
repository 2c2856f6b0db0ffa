package com.jallatro.order.module.order.model;

/**
 * 上传结果
 *
 */
public interface UploadDataResType {

    // 无任何离线数据可上传
    int NONE_OFFLINE_DATA = 0;
    // 上传成功
    int UPLOAD_SUCCESS = 1;
    // 上传失败
    int UPLOAD_FAIL = -1;
    // 网络出错
    int NETWORK_FAIL = -2;
    // 离线数据异常
    int OFFLINE_DATA_ERROR = -3;
}
