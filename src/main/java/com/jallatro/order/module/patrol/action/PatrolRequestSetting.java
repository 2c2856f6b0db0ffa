/*
 * Maps each patrol request id to an endpoint under patrol-admin-api/patrolMgrApi and to the way
 * its body is sent. The ids are static fields filled by id() from RequestSetting in the order they
 * are declared. build() compares the incoming id against them and sets the URL, plus a form or
 * JSON post for most of them. PatrolTemplateActivity uses QUERY_PATROL_CHECK_ITEMS to load a
 * spot's check items and SAVE_SPOT_PROBLEM to submit the filled values.
 */
package com.jallatro.order.module.patrol.action;

import com.framework.lib.net.RequestSetting;

/**
 * 巡检相关请求设置
 * 
 */
public class PatrolRequestSetting extends RequestSetting {


   /** 查询巡检记录列表和巡检点详情*/
   public static final int QUERY_PATROL_LIST_AND_SPOTLIST = id();
   /** 获取巡检点详细信息以及巡检项信息*/
   @Deprecated
   public static final int QUERY_PATROL_SPOTL_DETAIL = id();
   
   /** 一键巡检开始巡更*/
   public static final int START_ALL_PATROL = id();
   /** 修改巡检点的状态为进入、跳过、完成*/
   public static final int UPDATE_PATROL_STATUS = id();
   /** 获取巡检点表单信息*/
   @Deprecated
   public static final int PATROL_FORM = id();
   /** 保存巡检点的巡检信息（动态表单）*/
   @Deprecated
   public static final int SAVE_PATROL_FORM = id();
   /** 检测巡检任务是否全部结束*/
   public static final int CHECK_PATROL_ALL_END = id();
   
   /** 查询巡检记录列表和巡检点详情 DB*/
   public static final int QUERY_PATROL_LIST_AND_SPOTLIST_DB = id();
   /** 获取巡检点详细信息 DB*/
   @Deprecated
   public static final int QUERY_PATROL_SPOTL_DETAIL_DB = id();
   /** 巡检跳过，进入巡检点*/
   public static final int JUMP_PATROL_SPOT = id();
   
   public static final int REPAIR_ORDER_CALL_BACK = id();

   /** 巡检点基本信息查询 */
   public static final int GET_PATROL_SPOT_BASE_INFO = id();

   /** 巡检点历史记录查询 */
   public static final int GET_PATROL_SPOT_HISTORY_LIST = id();


   /** 巡检点巡检项查询 */
   @Deprecated
   public static final int GET_PATROL_SPOT_CHECK_ITEMS = id();
   /** 巡检点巡检信息查询 */
   @Deprecated
   public static final int GET_PATROL_SPOT_CHECK_ITEM_DETAIL = id();
   /** 巡检点异常上报记录查询 */
   public static final int GET_PATROL_SPOT_REPORT_LIST = id();

   /** 查询待上传巡检单*/
   public  static final int QUERY_NEED_UPLOAD_PATROLINST= id();

   /** 查询巡检子轨迹*/
   public  static final int QUERY_PATROL_TRACK_INFOS= id();

   /** 查询巡检项  */
   public static final int QUERY_PATROL_CHECK_ITEMS = id();
   
   /**保存巡检点问题工单*/
   public static final int SAVE_SPOT_PROBLEM = id();
   
   
    /**
     * Only forwards the id and parameters to RequestSetting; the URL and body format for each id
     * are chosen in build().
     */
    public PatrolRequestSetting(int httpRequestId, Object requestParams) {
        super(httpRequestId, requestParams);
    }

   /**
    * Matches the id by equality against the constants, so only one branch runs. An id with no
    * branch, such as QUERY_PATROL_LIST_AND_SPOTLIST_DB or QUERY_PATROL_SPOTL_DETAIL_DB, leaves the
    * URL unset. A new constant needs its own branch here before it can be sent.
    */
   @Override
    public void build(int httpRequestId, Object requestParams) {
        if (httpRequestId == QUERY_PATROL_LIST_AND_SPOTLIST) {
            url("patrol-admin-api/patrolMgrApi/queryPatrolInfoAndSpotList.json").postForm();
        } else if (httpRequestId == QUERY_PATROL_SPOTL_DETAIL) {
            url("patrol-admin-api/patrolMgrApi/queryPatrolSpotDetails.json").postForm();
        } else if (httpRequestId == START_ALL_PATROL) {
            url("patrol-admin-api/patrolMgrApi/createPatrolInstOper.json").postForm();
        } else if (httpRequestId == UPDATE_PATROL_STATUS) {
            url("patrol-admin-api/patrolMgrApi/updatePatrolSpotInst.json").postForm();
        } else if (httpRequestId == PATROL_FORM) {
            url("patrol-admin-api/patrolMgrApi/getPatrolSpotDetailAttrsV2.json").postForm();
        } else if (httpRequestId == SAVE_PATROL_FORM) {
            url("patrol-admin-api/patrolMgrApi/savePatrolInstInfoV2.json").postJson();
        } else if (httpRequestId == REPAIR_ORDER_CALL_BACK) {
            url("patrol-admin-api/patrolMgrApi/savePatrolInstInfoV2.json").postJson();
        }else if (httpRequestId == CHECK_PATROL_ALL_END) {
            url("patrol-admin-api/patrolMgrApi/checkPatrolAllEnd.json").postForm();
        }else if (httpRequestId == JUMP_PATROL_SPOT) {
            url("patrol-admin-api/patrolMgrApi/patrolSpotJump.json").postForm();
        } else if (httpRequestId == GET_PATROL_SPOT_BASE_INFO) {
            // These five lookups set only the URL. Because neither postForm() nor postJson() is
            // called, the request method and body encoding stay whatever RequestSetting uses by
            // default.
            url("patrol-admin-api/patrolMgrApi/getPatrolSpotBaseInfo.json");
        } else if (httpRequestId == GET_PATROL_SPOT_HISTORY_LIST) {
            url("patrol-admin-api/patrolMgrApi/getPatrolSpotInstsBySpotId.json");
        } else if (httpRequestId == GET_PATROL_SPOT_CHECK_ITEMS) {
            url("patrol-admin-api/patrolMgrApi/getPatrolSpotDetails.json");
        } else if (httpRequestId == GET_PATROL_SPOT_CHECK_ITEM_DETAIL) {
            url("patrol-admin-api/patrolMgrApi/getPatrolSpotDetailInfo.json");
        } else if (httpRequestId == GET_PATROL_SPOT_REPORT_LIST) {
            url("patrol-admin-api/patrolMgrApi/getPatrolSpotAbnormalOrders.json");
        } else if(httpRequestId == QUERY_NEED_UPLOAD_PATROLINST){
                url("patrol-admin-api/patrolMgrApi/getNeedUploadTrackPatrolInst.json").postForm();
        } else if(httpRequestId == QUERY_PATROL_TRACK_INFOS){
            url("patrol-admin-api/patrolMgrApi/getPatrolTrackInfos.json").postForm();
        }else if(httpRequestId == QUERY_PATROL_CHECK_ITEMS){
            // PatrolTemplateActivity sends organId, spotInstId, source and canDeal here as flat
            // form fields.
            url("patrol-admin-api/patrolMgrApi/getSpotInstInfo.json").postForm();
        }else if(httpRequestId == SAVE_SPOT_PROBLEM){
            // Sent as JSON because PatrolTemplateActivity.requestSubmitTemplate passes a
            // serialized JSONObject holding spotInstId, organId, patrolInstId, userId and a
            // variables array, not a key-value map.
            url("patrol-admin-api/patrolMgrApi/saveSpotProblem.json").postJson();
        }

    }
}
