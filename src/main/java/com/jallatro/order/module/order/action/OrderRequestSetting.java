/*
 * Maps numeric request ids to server endpoints for the order module. Each public static final int
 * takes its value from the inherited id() while the class initializes, in declaration order.
 * Callers pass one of these ids with a payload to the constructor. build then tests rid against
 * the constants in an if/else chain and, for the first match, sets a relative URL. It can also
 * chain JSON posting, a timeout or a response type onto that URL. Ids with no branch, such as
 * QUERY_PENDING_ORDER_DB and the other _DB constants, reach the end of build without any setter
 * call.
 */
package com.jallatro.order.module.order.action;

import com.framework.lib.net.RequestSetting;
import com.jallatro.order.module.order.model.OrganPostsInfo;
import com.jallatro.order.module.order.model.PostUsersInfo;

public class OrderRequestSetting extends RequestSetting
{
    /**
     * Values come from id() calls made in declaration order during class initialization. build
     * compares rid only against these fields, never against literal numbers.
     */
    public static final int QUERY_PENDING_ORDER = id();
    public static final int QUERY_ALL_ORDER_LIST = id();
    public static final int QUERY_HANDLE_ORDER_LIST=id();
    public static final int QUERY_ORDER_TYPE_LIST=id();
    public static final int QUERY_SEARCH_ORDER_STATUS_LIST=id();
    public static final int QUERY_HANDLE_ORDER_STATUS_LIST=id();
    public static final int GET_HOUSE_LIST=id();
    public static final int QUERY_ORDER_BASE_INFO=id();
    public static final int QUERY_ORDER_DETAIL=id();
    public static final int QUERY_TRACK_LIST=id();
    public static final int QUERY_ACTION_FORMS=id();
    public static final int HANDLE_ORDER=id();
    public static final int ADD_RECORD=id();
    public static final int URGING_ORDER=id();
    public static final int QUERY_SERVICE_LIST=id();
    public static final int QUERY_SERV_FORMLIST=id();
    public static final int SUBMIT_ORDER=id();
    public static final int BATCH_GET_ACTION_FORMS=id();
    public static final int BATCH_GET_ORDER_BASE_INFO=id();
    public static final int BATCH_GET_ORDER_DETAIL=id();
    public static final int BATCH_GET_TRACK_LIST=id();
    public static final int AGENT_QUERY_SERVICE_LIST = id();
    public static final int AGENT_QUERY_SERV_FORMLIST = id();
    public static final int AGENT_SUBMIT_ORDER = id();

    /**
     * Shares the first branch of build with QUERY_PENDING_ORDER, so both ids hit
     * queryPendingOrderList.json as a JSON POST.
     */
    public  static final int QUERY_PENDING_ONE_ORDER = id();
    /**
     * Most ids in this group have no branch in build; QUERY_DICT_LIST and TEAMWORK_HANDLE_FINISH
     * are the only ones that get a URL there.
     */
    public static final int QUERY_PENDING_ORDER_DB = id();
    public static final int QUERY_PENDING_TYPE_DB = id();
    public static final int UPDATE_ORDER_CACHESTATUS_DB = id();
    public static final int QUERY_SERVICE_LIST_DB = id();
    public static final int QUERY_SERV_FORMLIST_DB = id();
    public static final int SAVE_USER_DATA_FOR_INPUT = id();
    public static final int QUERY_TRACK_LIST_DB = id();
    public static final int QUERY_DICT_LIST = id();
    public static final int UPDATE_ORDER_REDPOINT_DB = id();
    public static final int ORDER_BASE_INFO_DB = id();
    public static final int QUERY_ORDER_DETAIL_DB = id();
    public static final int QUERY_ACTION_LIST_DB = id();
    public static final int QUERY_ACTION_FORM_DB = id();
    public static final int SAVE_USER_DATA_FOR_HANDLE = id();
    public static final int HANDLE_TEMPLATE_JSON_DATA = id();
    public static final int TEAMWORK_HANDLE_FINISH = id();

    /**
     * Neither of these two ids has a branch in build, so a request built with them gets no URL
     * from this class.
     */
    public static final int OTHER_SERVICE_FORM_DB = id();
    public static final int SAVE_USERDATA_FOR_OTHER_SERVICE = id();

    public static final int QUERY_DEVICE_REPORT_TEMPLATE = id();

    public static final int NOTIFY_ORDER_LIST = id();

    // 查询预约事由列表
    public static final int GET_BESPEAK_OPTION = id();
    // 查询某个类型服单模板列表
    public static final int QUERY_SERV_FORMLIST_BY_DIFID = id();
    public static final int SWITCH_BUSI_TYPE  = id();

    // 快速服务-付费服务列表
    public static final int QUERY_PAID_SERVICE_LIST = id();
    // 快速服务-商品列表
    public static final int QUERY_MATERIEL_LIST = id();
    // 快速服务-支付明细
    public static final int QUERY_PAY_DETAIL_LIST = id();
    // 快速服务-支付方式
    public static final int QUERY_PAY_METHOD_LIST = id();
    // 快速服务-服务单支付状态查询
    public static final int QUERY_ORDER_PAY_STATUS = id();
    // 快速服务-创建支付二维码
    public static final int CREATE_PAY_QRCODE = id();
    // 快速服务-合并支付
    public static final int MERGE_OR_CASH_PAY = id();

    /**
     * Neither QUERY_PAY_DETAIL_LIST_DB nor HANDLE_FEE_FROM_TRACK is matched in build.
     */
    public static final int QUERY_PAY_DETAIL_LIST_DB = id();
    public static final int HANDLE_FEE_FROM_TRACK = id();

    //行政区域列表
    public static final int QUERY_AREA_LIST = id();

    public static final int QUERY_SCORE_LIST = id();
    public static final int QUERY_USER_SCORE_ORDER_LIST = id();
    public static final int QUERY_USER_SCORE_ORDER_DETAIL = id();
    public static final int QUERY_USER_SCORE_ORDER_TOTAL = id();

    public static final int UNDO_ORDER = id();

    public static final int QUERY_ALL_ORGAN_INFO_BY_ORGANID = id();

    public static final int QUERY_ORGAN_POSTS = id();
    public static final int QUERY_POST_USERS = id();

    public static final int HANG_TRACK = id();
    public static final int QUERY_HANG_TRACK_INFO = id();
    public static final int QUERY_ORDER_CUST_HOUSE = id();

    /**
     * Of these four ids, only QUERY_PENDING_ORDER_STATUS has a branch in build; the three _DB ids
     * get no URL.
     */
    public static final int QUERY_PENDING_ORDER_STATUS_DB = id();
    public static final int QUERY_PENDING_ORDER_STATUS = id();
    public static final int QUERY_PENDING_ORDER_TYPE_DB = id();
    public static final int QUERY_PENDING_ORDER_BY_FILTER_DB = id();

    public static final int TRANSFER_ORDER = id();

    /**
     * Only forwards rid and data to RequestSetting; all endpoint selection in this class happens
     * in build.
     */
    public OrderRequestSetting(int rid, Object data)
    {
        super(rid, data);
    }

    /**
     * Example: rid == HANDLE_ORDER fails every earlier test, sets handleOrderV2.json and marks the
     * call as a JSON POST, while rid == QUERY_PENDING_ORDER_DB fails every test and sets nothing.
     * The data argument is never read in this method.
     */
    @Override
    public void build(int rid, Object data)
    {
        if (rid == QUERY_PENDING_ORDER || rid == QUERY_PENDING_ONE_ORDER)
        {
            url("order-admin-api/rest-api/v5/order/query/queryPendingOrderList.json").postJson();
        }
        else if (rid == QUERY_ALL_ORDER_LIST)
        {
            url("order-admin-api/rest-api/v5/order/query/queryOrderList.json").postJson();
        }
        else if(rid==QUERY_HANDLE_ORDER_LIST)
        {
            url("order-admin-api/rest-api/v5/order/query/queryHandleOrderList.json").postJson();
        }
        else if(rid==QUERY_ORDER_TYPE_LIST)
        {
            url("order-admin-api/rest-api/v5/order/query/queryOrderTypeList.json").postJson();
        }
        else if(rid==QUERY_SEARCH_ORDER_STATUS_LIST)
        {
            // This branch and several lookups after it call url without postJson, so those
            // requests keep whatever format RequestSetting uses by default.
            url("order-admin-api/rest-api/v5/order/common/querySearchOrderStatusList.json");
        }
        else if(rid==QUERY_HANDLE_ORDER_STATUS_LIST)
        {
            url("order-admin-api/rest-api/v5/order/common/queryHandleOrderStatusList.json");
        }
        else if(rid==GET_HOUSE_LIST)
        {
            url("order-admin-api/rest-api/v5/order/common/getHouseList.json");
        }
        else if(rid==QUERY_ORDER_BASE_INFO)
        {
            url("order-admin-api/rest-api/v5/order/query/queryOrderBaseInfo.json");
        }
        else if(rid==QUERY_ORDER_DETAIL)
        {
            url("order-admin-api/rest-api/v5/order/query/queryOrderDetail.json");
        }
        else if(rid==QUERY_TRACK_LIST)
        {
            url("order-admin-api/rest-api/v5/order/query/queryTrackList.json");
        }
        else if(rid==QUERY_ACTION_FORMS)
        {
            url("order-admin-api/rest-api/v5/order/query/queryActionFormsV2.json").postJson();
        }
        else if(rid==HANDLE_ORDER)
        {
            url("order-admin-api/rest-api/v5/order/handle/handleOrderV2.json").postJson();
        }
        else if(rid==ADD_RECORD)
        {
            url("order-admin-api/rest-api/v5/order/handle/addRecord.json").postJson();
        }
        else if(rid==URGING_ORDER)
        {
            url("order-admin-api/rest-api/v5/order/handle/urgingOrder.json");
        }
        else if(rid==QUERY_SERVICE_LIST)
        {
            url("order-admin-api/rest-api/v5/order/template/queryServiceList.json").postJson();
        }
        else if(rid==QUERY_SERV_FORMLIST)
        {
            url("order-admin-api/rest-api/v5/order/template/queryServFormList.json").postJson();
        }
        else if(rid==SUBMIT_ORDER)
        {
            url("order-admin-api/rest-api/v5/order/handle/submitOrder.json").postJson();
        }
        else if(rid==BATCH_GET_ACTION_FORMS)
        {
            // The four batch-sync branches are the only ones that call timeout, each passing
            // 120*1000 (120000), and none of them chains postJson.
            url("order-admin-api/rest-api/v5/order/batchSyn/batchGetActionForms.json").timeout(120*1000);
        }
        else if(rid==BATCH_GET_ORDER_BASE_INFO)
        {
            url("order-admin-api/rest-api/v5/order/batchSyn/batchGetOrderBaseInfo.json").timeout(120*1000);
        }
        else if(rid==BATCH_GET_ORDER_DETAIL)
        {
            url("order-admin-api/rest-api/v5/order/batchSyn/batchGetOrderDetail.json").timeout(120*1000);
        }
        else if(rid==BATCH_GET_TRACK_LIST)
        {
            url("order-admin-api/rest-api/v5/order/batchSyn/batchGetTrackList.json").timeout(120*1000);
        }
        else if(rid==AGENT_QUERY_SERVICE_LIST)
        {
            url("order-admin-api/rest-api/v5/order/agent/queryServiceList.json").postJson();
        }
        else if(rid==AGENT_QUERY_SERV_FORMLIST)
        {
            // Reuses the template queryServFormList.json path that QUERY_SERV_FORMLIST also uses,
            // not an agent/ path like the other two agent ids.
            url("order-admin-api/rest-api/v5/order/template/queryServFormList.json").postJson();
        }
        else if(rid==AGENT_SUBMIT_ORDER)
        {
            url("order-admin-api/rest-api/v5/order/agent/submitAgentOrder.json").postJson();
        }
        else if(rid==QUERY_DICT_LIST)
        {
            // The URL ends with dictCode= and no value; build appends nothing to it.
            url("order-admin-api/rest-api/v5/order/common/queryDictList.json?dictCode=");
        }
        else if(rid==TEAMWORK_HANDLE_FINISH)
        {
            url("order-admin-api/rest-api/v5/order/query/teamworkHandleFinish.json");
        }
        else if (rid == QUERY_DEVICE_REPORT_TEMPLATE)
        {
            url("order-admin-api/rest-api/v5/order/template/queryServiceByDifId.json").postJson();
        }else if(rid==NOTIFY_ORDER_LIST){
            url("order-admin-api/rest-api/v5/order/query/queryNotifyOrderList.json").postJson();
        }else if(rid==GET_BESPEAK_OPTION){
            url("order-admin-api/rest-api/v5/order/common/getBespeakOption.json");
        }else if(rid==QUERY_SERV_FORMLIST_BY_DIFID){
            url("order-admin-api/rest-api/v5/order/template/queryServFormListByDifId.json");
        }else if(rid==SWITCH_BUSI_TYPE){
            url("order-admin-api/rest-api/v5/order/handle/saveServiceType.json").postJson();
        }else if(rid==QUERY_PAID_SERVICE_LIST)
        {
            url("order-admin-api/rest-api/v5/order/query/queryPaidServcieItems.json");
        }else if(rid==QUERY_MATERIEL_LIST)
        {
            url("order-admin-api/rest-api/v5/order/query/queryGoodsItems.json");
        }
        else if(rid==QUERY_PAY_DETAIL_LIST)
        {
            url("order-admin-api/rest-api/v5/order/paid/queryPayDetail.json");
        }
        else if(rid==QUERY_PAY_METHOD_LIST)
        {
            url("order-admin-api/rest-api/v5/order/paid/getPayMethod.json");
        }
        else if(rid==QUERY_ORDER_PAY_STATUS)
        {
            url("order-admin-api/rest-api/v5/order/paid/checkOrderPayFlag.json");
        }
        else if(rid==CREATE_PAY_QRCODE)
        {
            url("order-admin-api/rest-api/v5/order/paid/getPaidQrCodeV3.json");
        }
        else if(rid==MERGE_OR_CASH_PAY)
        {
            url("order-admin-api/rest-api/v5/order/paid/servicePay.json").postJson();
        } else if(rid==QUERY_AREA_LIST) {
            url("order-admin-api/rest-api/v5/common/area/queryAreaListByUser.json");
        }else if(rid==QUERY_SCORE_LIST) {
            url("order-admin-api/rest-api/v5/order/query/queryScoreServcieItems");
        }else if(rid==QUERY_USER_SCORE_ORDER_LIST){
            // The three user-score ids point at report-order-api instead of order-admin-api, still
            // as JSON POSTs.
            url("report-order-api/rest-api/v5/order/score/getUserScoreOrder.json").postJson();
        }else if(rid==QUERY_USER_SCORE_ORDER_DETAIL){
            url("report-order-api/rest-api/v5/order/score/getUserScoreOrderDetail.json").postJson();
        }else if(rid==QUERY_USER_SCORE_ORDER_TOTAL){
            url("report-order-api/rest-api/v5/order/score/getUserScoreOrderTotal.json").postJson();
        } else if(rid== UNDO_ORDER){
            url("order-admin-api/rest-api/v5/order/handle/cancelOrder.json").postJson();
        } else if(rid==QUERY_ALL_ORGAN_INFO_BY_ORGANID) {
            // organId= is left empty here, as are postId= and userId= further down; build does not
            // use data to fill them in.
            url("order-admin-api/rest-api/v5/organ/tree/queryAllOrganInfoByOrganId?organId=");
        } else if (rid == QUERY_ORGAN_POSTS) {
            // This branch, the next one and QUERY_ORDER_CUST_HOUSE are the only ones that set a
            // response type through dataType. They use a list of OrganPostsInfo here, a list of
            // PostUsersInfo next, and a String-valued map for the customer house query.
            url("order-admin-api/rest-api/v5/common/post/getOrganPosts?organId=").dataType(getListType(OrganPostsInfo.class));
        } else if (rid == QUERY_POST_USERS) {
            url("order-admin-api/rest-api/v5/common/post/getPostUsers?postId=").dataType(getListType(PostUsersInfo.class));
        } else if (rid == HANG_TRACK) {
            url("order-admin-api/rest-api/v5/order/handle/saveHangTrack.json").postJson();
        } else if (rid == QUERY_HANG_TRACK_INFO) {
            url("order-admin-api/rest-api/v5/order/query/queryHangTrackInfo.json").postJson();
        } else if ( rid == QUERY_ORDER_CUST_HOUSE) {
            url("order-admin-api/rest-api/v5/order/query/queryOrderCustHouse.json").dataType(getMapType(String.class));
        } else if (rid == QUERY_PENDING_ORDER_STATUS) {
            url("order-admin-api/rest-api/v5/order/query/queryUserHandleStatus.json?userId=");
        } else if (rid == TRANSFER_ORDER) {
        // This is the last test in the chain, so any rid not matched by now leaves build without a
        // URL.
        url("order-admin-api/rest-api/v5/order/handle/transferOrder.json").postJson();
        }
    }
}
