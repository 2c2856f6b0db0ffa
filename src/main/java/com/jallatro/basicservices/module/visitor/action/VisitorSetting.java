/*
 * Maps each visitor action id to the server endpoint for that request. Every constant takes its
 * value from id() when the class is initialised, and VisitorProcessor compares incoming action ids
 * against these same constants to pick a parser. build receives the action id and runs the one
 * matching branch. Some branches prefix FusionConfig.C_SERVER_URL and pass the full address to
 * urlWithoutBaseDomain, others give a relative path to url(), and the form-posting ones add
 * postForm().
 */
package com.jallatro.basicservices.module.visitor.action;

import com.framework.lib.net.RequestSetting;
import com.jallatro.base.config.FusionConfig;

public class VisitorSetting extends RequestSetting {


    public VisitorSetting(int actionId, Object reqObj) {
        // Forwards both values to RequestSetting; build below takes the same pair of arguments.
        super(actionId, reqObj);
    }

    /**
     * 获取访客二维码信息
     */
    public static final int GET_VISITOR_INFO = id();
    /**
     * get 数据字典信息
     */
    public static final int DICTIONARY_INFO = id();
    /**
     * get 获取小区下所有门禁列表
     */
    public static final int DOOR_LIST = id();
    /**
     * 创建访客信息
     */
    public static final int CREATE = id();
    /**
     * 查看访客历史记录
     */
    public static final int VISITOR_HISTORY_LIST = id();
    /**
     * 查询访客审核信息
     */
    public static final int VISITOR_APPROVE_LIST = id();
    /**
     * 是否通过访客审核
     */
    public static final int VISITOR_REJECT_APPROVE = id();
    /**
     * 获取分享短链接
     */
    public static final int VISITOR_GET_SHARE_URL = id();
    /**
     * 修改记录分享状态
     */
    public static final int SUBMIT_SHARE = id();

    /**
     * 通过业主电话和类型查询是否存在黑名单
     */
    public static final int GET_BLACK_LIST_INFO = id();

    /**
     * 获取通过电话号码获取到的名称
     */
    public static final int GET_VIST_CUST_INFO = id();


    /**
     * 获取证件类型
     */
    public static final int GET_PID_TYPE = id();
    /**
     * 扫描二维码获取访客信息
     */
    public static final int GET_VISI_CUST_BY_LOGID = id();
    /**
     * 发送访客短信
     */
    public static final int SEND_VISTCUST_SMS = id();

    /**
     * 创建请求
     */
    @Override
    public void build(int actionId, Object reqObj) {

        // 获取访客二维码信息
        if(actionId == GET_VISITOR_INFO){
            // The address is built from C_SERVER_URL rather than given in the relative url() form,
            // and postForm() makes this request a form post; SUBMIT_SHARE is the only other branch
            // that does so.
            urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/visitor/getVisitorByQcode.json").postForm();
        }else if(actionId == DICTIONARY_INFO){
            url("uhomecp-app/common/findDictionaryInfo.json?code=");
        }else if(actionId == DOOR_LIST){
            urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/door/propertyNewDoorList.json?communityId=");
        }else if(actionId == CREATE){
            url("uhomecp-visitor/rest-api/v4/adminuser/saveVistCustList.json?vistCustsInfo=");
        }else if(actionId == VISITOR_HISTORY_LIST){
            url("uhomecp-visitor/rest-api/v4/adminuser/getVistCustLogByCFW");
        }else if(actionId == VISITOR_APPROVE_LIST){
            url("uhomecp-visitor/rest-api/v1/visitorRestApiController/getVisitCheckInfoList.json");
        }else if(actionId == VISITOR_REJECT_APPROVE){
            url("uhomecp-visitor/rest-api/v1/visitorRestApiController/rejectVisitCheckInfo.json");
        }else if(actionId == VISITOR_GET_SHARE_URL){
            urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/visitor/getShareUrl.json");
        }else if(actionId == SUBMIT_SHARE){
            urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/visitor/sumitShare.json").postForm();
        }else if(actionId == GET_VIST_CUST_INFO){
            // GET_VIST_CUST_INFO and GET_BLACK_LIST_INFO share this path, and VisitorProcessor
            // parses both replies with the same method.
            url("uhomecp-visitor/rest-api/v4/adminuser/getVistCustInfo");
        }else if(actionId == GET_BLACK_LIST_INFO){
            url("uhomecp-visitor/rest-api/v4/adminuser/getVistCustInfo");
        }else if(actionId == GET_PID_TYPE){
            url("order-admin-api/rest-api/v1/old/order/getSysCommonData.json?qryCode=");
        }else if(actionId == GET_VISI_CUST_BY_LOGID){
            url("uhomecp-visitor/rest-api/v4/adminuser/getVistCustInfoByLogId.json");
        }else if(actionId == SEND_VISTCUST_SMS){
            // An action id matching none of these constants falls through every branch, so build
            // sets no address for it.
            url("uhomecp-visitor/rest-api/v4/adminuser/sendVistCustSms");
        }
    }
}
