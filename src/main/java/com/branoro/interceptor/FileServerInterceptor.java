/*
 * Checks or assigns the file server for a message depending on direction: downloads must already
 * carry a server that passes MucServerListBean.isVaild, while uploads get one written into the
 * message.
 */
package com.branoro.interceptor;

import com.branoro.bean.MucServerListBean;
import com.branoro.im.sdk.exception.FileBisException;
import com.branoro.im.sdk.interceptor.FileInterceptor;
import com.branoro.im.sdk.model.IMMessage;
import com.solrorix.dc.R;

/**
 * 文件服务器选择拦截处理器
 */
public class FileServerInterceptor implements FileInterceptor {

    /**
     * 是否执行拦截
     */
    @Override
    public boolean intercept(IMMessage message) {
        return true;//没什么好处理的
    }

    /**
     * 文件服务相关操作
     *
     * @return 始终返回true
     * @throws RuntimeException 下载时文件服务器无效
     */
    @Override
    public boolean intercept(IMMessage message, boolean isDownload) throws RuntimeException {
        if (isDownload) {//下载
            // A failed check stops the download with FileBisException carrying the file_err_server
            // string id.
            if (!MucServerListBean.isVaild(message)) {
                throw new FileBisException(R.string.file_err_server, "not found server in file servers");
            }
        } else {//上传
            MucServerListBean.putFileServerToMessage(message);
        }
        return true;
    }
}
