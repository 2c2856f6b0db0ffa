package com.jallatro.base.service;

import android.app.Activity;

import com.framework.router.facade.template.IProvider;

/** 工单手动自动上传本地临时数据 */
public interface OrderUploadService extends IProvider {
    /** 是否有需要批量上传的数据 */
    boolean isExistPendingUploadData();
    /** 批量上传处理工单需要提交的数据 */
    void    uploadPendingUploadData(Activity activity);
}
