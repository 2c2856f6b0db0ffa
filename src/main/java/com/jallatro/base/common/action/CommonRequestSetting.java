/*
 * Maps request ids for file uploads, version checks and maintenance notices to endpoints. build
 * sets upload URLs relative to the base domain and sets the two queries as full addresses under
 * C_SERVER_URL. MULTIPART_FILE_UPLOAD_FOR_WH gets no URL in build; afterBuild resolves it from the
 * request's extra data.
 */
package com.jallatro.base.common.action;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.util.StringUtils;
import com.jallatro.base.config.FusionConfig;

/**
 * 常用请求配置文件
 */
public class CommonRequestSetting extends RequestSetting {

    // 单文件上传
    public static final int ONE_IMG_UPLOAD = id();
    public static final int MULTIPART_IMG_UPLOAD_FOR_SERVICE = id();// 客服服务单图片上传
    public static final int MULTIPART_FILE_UPLOAD = id();
    public static final int MULTIPART_FILE_UPLOAD_FOR_WH = id();
    public static final int VERSION_CHECK = id();
    public static final int SYSTEM_MAINTENANCE = id();

    public CommonRequestSetting(int requestId, Object data) {
        super(requestId, data);
    }

    @Override
    public void build(int requestId, Object data) {
        // Ids without a branch here, such as MULTIPART_FILE_UPLOAD_FOR_WH, leave the setting
        // exactly as the parent built it.
        if (requestId == ONE_IMG_UPLOAD) {
            url("uhomecp-app/common/oneFileUpload.json").postFile();
        } else if (requestId == MULTIPART_IMG_UPLOAD_FOR_SERVICE) {
            url("uhomecp-app/common/multiUpload.json").postFile();
        } else if (requestId == MULTIPART_FILE_UPLOAD) {
            url("uhomecp-app/common/uploadMultipartFile.json").postFile();
        } else if (requestId == VERSION_CHECK) {
            urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "bms-api/bms/version/api/inspect?clientType=2");
        } else if (requestId == SYSTEM_MAINTENANCE) {
            urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/common/querySysTip.do?sysId=2");
        }
    }

    @Override
    public void afterBuild(int requestId, IRequest request) {
        if (requestId == MULTIPART_FILE_UPLOAD_FOR_WH) {
            // The extra data must be a non-null String path or address. Another type fails the
            // cast, and null fails on the length check.
            String url = (String) request.getOtherData();
            // A leading slash is dropped unless the path is just "/". For example,
            // "/upload/a.json" becomes "upload/a.json" and is then prefixed with SERVER_URL, while
            // a full http address is used unchanged.
            if (url.length() > 1 && url.substring(0, 1).equals("/")) {
                url = url.substring(1);
            }
            if (!StringUtils.isHttpUrl(url)) {
                url = FusionConfig.SERVER_URL + url;
            }
            urlWithoutBaseDomain(url).postFile();
        }
    }

}
