/*
 * Maps user and account request ids to endpoints, HTTP body formats and, for two ids, rewritten
 * payloads. build picks the URL for each id. url() targets the base domain, and
 * urlWithoutBaseDomain takes a full URL prefixed with FusionConfig.C_SERVER_URL. afterBuild runs
 * on the built IRequest. For the safe password change it encrypts the body and adds a signed
 * header; for the menu query it replaces the body with fixed fields. Ids with no branch, such as
 * the local DB queries, get no settings here.
 */
package com.jallatro.base.module.owner.action;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import okhttp3.Headers;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.utils.LnRsaUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Desp: 用户设置
 */
public class UserRequestSetting extends RequestSetting {

    public static final int LOGIN = id();

    public static final int LOGOUT = id();

    public static final int GET_OWNER_INFO_V2 = id();

    public static final int EDIT_OWNER_INFO = id();

    public static final int EDIT_PASSWORD = id();

    public static final int CONTACTS = id();

    public static final int MESSAGE_CENTER = id();
    //消息中心本地缓存
    public static final int MESSAGE_CENTER_DB = id();

    //获取所有小区
    public static final int GET_AUTH_COMMUNITY = id();
    //获取所有小区
    public static final int GET_AUTH_COMMUNITY_DB = id();
    //获取主页面菜单
    public static final int GET_MAIN_MENU_DB = id();

    public static final int CHANGE_COMMUNITY = id();

    public static final int MESSAGE_DEL = id();

    public static final int MESSAGE_UPDATE_STATUS = id();

    public static final int MESSAGE_NOT_READ_NUMS = id();

    public static final int SUBMIT_TOKEN = id();

    public static final int GET_TEL_CAPTCHAS = id();

    public static final int GET_MENU_BY_URL_DB = id();

    public static final int GET_MENU_BY_ID_DB = id();
    public static final int GET_LEVEL2_MENU_BY_ID_DB = id();

    //意见反馈二维吗
    public static final int GET_USER_FEEDBACK_QQGROUP_QRCODE = id();

    //获取menu v2
    public static final int GET_USER_MENU_V2 = id();

    //设置用户deviceID
    public static final int SETTING_USER_DEVICEID = id();

    //get极光推送BTags
    public static final int GET_JPUSH_BTAGS = id();

    //查询员工待办工单数量
    public static final int QUERY_STAFF_PENDING_ORDER_NUMS = id();

    //查询本地缓存大小
    public static final int QUERY_LOCAL_CACHE_SIZE = id();

    //删除本地缓存
    public static final int DELETE_LOCAL_CACHE = id();

    // 删除本地填写历史数据
    public static final int DELETE_USER_FILL_DATA = id();

    //安全中心修改密码
    public static final int SAFE_EDIT_PWD = id();

    public static final int QUERY_ALL_PENDING_MEUNS = id();

    //判断年报菜单是否存在
    public static final int IS_EXIST_ANNUAL_REPORT_MENU = id();

    public UserRequestSetting(int httpRequestId, Object requestParams) {
        super(httpRequestId, requestParams);
    }

    @Override
    public void build(int httpRequestId, Object requestParams) {
        // Login posts form fields; ids without postForm or postJson are left with the request's
        // default method.
        if (httpRequestId == LOGIN) {
            url("uhomecp-sso/v3/propertyUser/login.json");
            postForm();
        } else if (httpRequestId == LOGOUT) {
            url("uhomecp-sso/v3/propertyUser/logout.json");
        } else if (httpRequestId == CONTACTS) {
            // Endpoints on the C server get the full URL by prefixing FusionConfig.C_SERVER_URL
            // instead of using the base domain.
            urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/rest-api/v1/admin/get-maill-list.json");
        } else if (httpRequestId == SUBMIT_TOKEN) {
            urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-cbs-api/user/submitToken").postJson();
        } else if (httpRequestId == EDIT_PASSWORD) {
            url("uhomecp-sso/v1/propertyUser/updatePassword.json");
            postForm();
        } else if (httpRequestId == GET_USER_MENU_V2) {
            url("basic-data-api/rest-api/v1/userApi/queryResByUserId").postJson();
        } else if (httpRequestId == GET_OWNER_INFO_V2) {
            url("uhomecp-sso/v3/propertyUser/profile.json");
        } else if (httpRequestId == MESSAGE_CENTER) {
            urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-sso/v1/msg/getMsgForEe.json?groupId=");
        } else if (httpRequestId == EDIT_OWNER_INFO) {
            url("uhomecp-sso/v1/propertyUser/updateProperyInfo.json").postForm();
        } else if (httpRequestId == GET_JPUSH_BTAGS) {
            urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "bms-api/bms/message/api/getBTags");
        } else if (httpRequestId == GET_AUTH_COMMUNITY) {
            url("order-admin-api/rest-api/v6/organ/community/getCommunitysByUser");
        } else if (httpRequestId == CHANGE_COMMUNITY) {
            // The URL ends at "communityId=" and nothing is appended in this class.
            url("uhomecp-sso/v1/propertyUser/switchCommunity.json?communityId=");
        } else if (httpRequestId == GET_TEL_CAPTCHAS) {
            urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-sso/v1/userApp/getTelCaptchas");
        } else if (httpRequestId == SETTING_USER_DEVICEID){
            url("uhomecp-esgateway/oa/checkingin/settingUserDeviceId.json").postForm();
        } else if (httpRequestId == QUERY_STAFF_PENDING_ORDER_NUMS){
            url("order-admin-api/rest-api/v5/order/common/queryPendingOrderTotal.json").postForm();
        } else if (httpRequestId == GET_USER_FEEDBACK_QQGROUP_QRCODE){
            urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/common/findDictionaryInfo.json?code=service_qr_code");
        } else if (httpRequestId == SAFE_EDIT_PWD) {
            url("uhomecp-ocm/rest-api/v1/ocm/pwd/modifyPwdForApp").postForm();
        }
    }

    @Override
    public void afterBuild(int httpRequestId, IRequest request) {
        // LOGIN is excluded first; only SAFE_EDIT_PWD and GET_USER_MENU_V2 are changed after
        // build.
        if (httpRequestId != LOGIN) {
            if (httpRequestId == SAFE_EDIT_PWD) {
                HashMap<String, String> newRequestData = new HashMap<>();
                //公钥
                String encrypt = CommonPreferences.getInstance().getEditPwdEncryptPublicKey();
                // The caller must have set the request data to a String (the JSON text); any other
                // type fails this cast.
                String jsonStr = (String) request.getRequestData();
                // The plaintext JSON is encrypted with the stored public key and sent under
                // "body", alongside the current userId in clear.
                newRequestData.put("body", LnRsaUtil.encrypt(jsonStr, encrypt));
                newRequestData.put("userId", UserInfoPreferences.getInstance().getUserId());
                request.setRequestData(newRequestData);
                Headers.Builder header = new Headers.Builder();
                // The "sign" header is computed from the same plaintext and key, so body and
                // header stay tied to one payload.
                header.add("sign", LnRsaUtil.header(jsonStr, encrypt));
                headers(header);
            } else if (httpRequestId == GET_USER_MENU_V2) {
                // Any request data from the caller is replaced by userId plus a fixed
                // resAppShowType of "2".
                HashMap<String, String> requestData = new HashMap<>();
                requestData.put("userId", UserInfoPreferences.getInstance().getUserId());
                requestData.put("resAppShowType", "2");
                // Wrapped in a JSONObject to match the postJson set for this id in build.
                request.setRequestData(new JSONObject(requestData));
            }
        }
    }
}
