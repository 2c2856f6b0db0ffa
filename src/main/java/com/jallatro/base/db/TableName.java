/*
 * Lists table names as string constants; fields of an interface are implicitly public, static and
 * final, and each is a compile-time constant copied into the classes that use it, so a changed
 * value needs those classes recompiled.
 */
package com.jallatro.base.db;

/**
 * 数据库表名
 */
public interface TableName
{
	public final static String TYPE = "type";//省、市
    @Deprecated
    public final static String ORDER_LIST = "order_list";//跟进任务列表
    public final static String UPLOAD_DATA = "upload_data";//维修数据上传
    @Deprecated
    public final static String ORDER_TRACK_INFO = "order_track_info";//跟进任务跟进记录
    /**
     * MESSAGE and MESSAGE_V2 ("message", "message_v2") are two separate tables.
     */
    public final static String MESSAGE = "message";//新消息列表
    public final static String MESSAGE_GROUP = "message_group";//消息群组
    public final static String MENU = "menu";//主菜单
    public final static String DOOR = "door";//门禁
    public final static String COMMUNITY_LIST = "community_list";//小区列表
    @Deprecated
    public final static String ORDER_DETIAL = "order_detail";//跟进任务详细信息
    public final static String COMMUNITY_BUILD = "community_build";//小区楼栋
    @Deprecated
    public final static String ORDER_BASE_INFO = "order_base_info";//跟进任务基本信息
    @Deprecated
    public final static String ORDER_TEMPLATE_LIST = "order_template_list";//跟进任务模板列表
    @Deprecated
    public final static String PATROL_OBJECT = "patrol_object";//巡更点列表
    public final static String PATROL_DETAIL = "patrol_detail";//巡更单详情
    public final static String PATROL_SPOT = "patrol_spot";//巡更点签到
    public final static String ORDER_STATUS_TYPE  = "order_status_type";//跟进任务状态列表
    public final static String DEVICE_DETAIL = "device_detail";//设备信息
    @Deprecated
    public final static String RECORD_INSPECT_INFO = "record_inspect_info";//检查单
    /**
     * LOCAL_RECORD_INFO and SCENE_RECORD_INFO are distinct tables.
     */
    public final static String LOCAL_RECORD_INFO= "local_record_info";//本地记录
    public final static String SCENE_RECORD_INFO = "scene_record_info";//实施记录本地记录
    public final static String INSPECT_TASK_INFO = "inspect_task_info";//标签
    /**
     * INSPECT_TASK_INFO and INSPECT_INDEXS_LIST_INFO share a note but name different tables.
     */
    public final static String INSPECT_INDEXS_LIST_INFO= "inspect_indexs_list_info";//标签
    public final static String UNDERTAKE_INSPECT_TASKS = "undertake_inspect_tasks";//待检查的检查任务
    public final static String MESSAGE_V2 = "message_v2";//消息中心消息
    /**
     * "tb_order_base_info" is a separate table from the deprecated "order_base_info", and
     * TbOrderBaseInfoColumns.ORDER_BASE_INFO also uses the string "order_base_info", but as a
     * column name.
     */
    public final static String TB_ORDER_BASE_INFO = "tb_order_base_info";//跟进任务基本信息
    public final static String TB_ORDER_TRACK_INFO = "tb_order_track_info";//跟进任务操作记录
    /**
     * This shares its note with TB_ORDER_TRACK_INFO but names a different table,
     * "tb_order_submit_info".
     */
    public final static String TB_ORDER_SUBMIT_INFO = "tb_order_submit_info";//跟进任务操作记录
    public final static String TB_ORDER_ACTION_FROM_INFO = "tb_order_action_from_info";//跟进任务跟进中可跟进项
    public final static String TB_ORDER_BACKLOG = "tb_order_backlog";//工单表
    public final static String TB_SERVICE_ENTRY_INFO= "tb_service_entry_info";//维修下一页值传递
    public final static String TB_SERVICE_TEMPLATE = "tb_service_template";//服务模板
    /**
     * This constant and those below it have no note of their own.
     */
    public final static String TB_OTHER_SERVICE_ENTRY_INFO = "tb_other_service_entry_info";
    
    public final static String INSPECT_OBJECT_DATA = "inspect_object_data";
    public final static String INSPECT_INST_DATA = "inspect_inst_data";
    public final static String INSPECT_RECORD_DATA = "inspect_record_data";
    public final static String INSPECT_OBJECT_ITEM_DATA = "inspect_object_item_data";
    public final static String PUBLIC_INSPECT_DATA = "public_inspect_data";
    public final static String PUBLIC_INSPECT_HOUSE_DATA = "public_inspect_house_data";
    public final static String INSPECT_TRANSFER_INFO = "inspect_transfer_info";
}
