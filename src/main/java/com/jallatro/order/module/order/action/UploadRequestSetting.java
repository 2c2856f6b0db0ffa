/*
 * Picks upload endpoints for images, files, audio and saved form data by request id. build covers
 * only the three multipart ids, giving each a file POST. afterBuild handles UPLOAD_USER_SAVE_DATA,
 * using the request's other data to choose an equipment or patrol form POST. The remaining ids get
 * no URL from either method.
 */
package com.jallatro.order.module.order.action;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;

public class UploadRequestSetting extends RequestSetting
{
    public static final int QUERY_USER_UPLOAD_DATA = id();
    public static final int UPLOAD_USER_SAVE_DATA = id();

    public static final int SAVE_DELETE_DEVICES_DATA = id();
    public static final int SAVE_DEVICE_BEGIN_DATA = id();
    public static final int SAVE_DEVICE_REPORT_DATA = id();

    public static final int SAVE_PATROL_ALL_START_DATA = id();
    public static final int SAVE_PATROL_SPOT_BEGIN_DATA = id();
    public static final int SAVE_PATROL_SPOT_END_DATA = id();
    public static final int SAVE_PATROL_REPORT_DATA = id();

    public static final int QUERY_UPLOAD_DATA_COUNT = id();

    public static final int MULTIPART_IMG_UPLOAD_FOR_SERVICE = id();
    public static final int MULTIPART_AUDIO_UPLOAD =id();
    public static final int MULTIPART_FILE_UPLOAD = id();

    public static final int SAVE_PATROL_SPOT_JUMP_DATA = id();


    public UploadRequestSetting(int rid, Object data)
    {
        super(rid, data);
    }

    @Override
    public void build(int rid, Object data)
    {
        if (rid == MULTIPART_IMG_UPLOAD_FOR_SERVICE) {
            url("uhomecp-app/common/multiUpload.json").postFile();
        }else if(rid==MULTIPART_FILE_UPLOAD || rid==MULTIPART_AUDIO_UPLOAD){
            url("uhomecp-app/common/uploadMultipartFile.json").postFile();
        }
    }

    @Override
    public void afterBuild(int rid, IRequest request) {
        // build sets nothing for UPLOAD_USER_SAVE_DATA, so its URL is chosen only here, from the
        // built request.
        if (rid == UPLOAD_USER_SAVE_DATA) {

            // other data carries the module type: 4 = equipment, 6 = patrol
            switch ((Integer) request.getOtherData()) {
                case 4:
                    url("equipment-admin-api/equipmentCommonApi/upLoadServiceOrder").postForm();
                    break;
                case 6:
                    url("patrol-admin-api/rest-api/v4/adminuser/upLoadServiceOrder").postForm();
                    break;
            }
        }
    }
}
