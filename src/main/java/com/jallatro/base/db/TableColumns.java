/*
 * Defines the column names of the database tables as string constants, one nested interface per
 * table, so callers use names like TableColumns.MessageColumns.TITLE instead of bare literals.
 * Each value is a compile-time constant, so Java copies it into every class that uses it; a
 * changed value only takes effect in those classes after they are recompiled. A column string must
 * match the column actually created in its table. Some tables name columns in camelCase
 * ("orderId") and others in snake_case ("order_id"), so take a constant from the interface for the
 * table being queried. Several interfaces give the generic columns other1 and other2 task-specific
 * names.
 */
package com.jallatro.base.db;

/**
 * 数据库表字段
 */
public final class TableColumns {

    /**
     * 省、市列表
     */
    public interface TypeColumns
    {
        /**
         * Fields of a nested interface are implicitly public, static and final, so the explicit
         * modifiers here and in the other interfaces change nothing; each constant is the name of
         * a column, not a value stored in it.
         */
        public static final String ID = "id";
        public static final String TYPE = "type";
        /**
         * NAME is "name", the same text as MenuColumns.NAME and DoorColumns.NAME; equal strings in
         * different interfaces refer to columns of different tables and are interchangeable only
         * as text.
         */
        public static final String NAME = "name";
        public static final String VALUE = "value";
    }
	
	/**
     * 主菜单
     */
    public interface MenuColumns
    {
    	/**
    	 * MENUID and PARENTMENUID are two separate columns, "menuId" and "parentMenuId".
    	 */
    	public static final String MENUID = "menuId";
    	public static final String PARENTMENUID = "parentMenuId";
    	public static final String NAME = "name";
    	public static final String ICON = "icon";
    	public static final String SELECTED_ICON = "selectedIcon";
    	public static final String LINKTYPE = "linkType";
    	public static final String CALLURL = "callUrl";
    	public static final String RESCODE = "rescode";
    	public static final String ORDERNO = "orderNo";
    	public static final String MENU_TREE_IDS="menuTreeIds";
    	public static final String URL="url";
    }
    
    /** 
     * 门禁
     */
    public interface DoorColumns
    {
    	/**
    	 * DOORIDSTR ("doorIdStr") and DOORID ("doorId") are two distinct columns, so writing one
    	 * leaves the other untouched.
    	 */
    	public static final String DOORIDSTR = "doorIdStr";
    	public static final String NAME = "name";
    	public static final String DOORID = "doorId";
    	public static final String DESCRIPTTION = "description";
    	public static final String BUILDID = "buildId";
    	public static final String COMMUNITYID = "communityId";
    	public static final String FLAG = "flag";
    	public static final String BUILDNAME="buildName";
    	/**
    	 * DEVICEID's value is all lower case, "deviceid", unlike the camelCase values around it; a
    	 * column name built by analogy with its neighbours would not match, so use the constant.
    	 */
    	public static final String  DEVICEID= "deviceid";
    	public static final String  SSID = "ssid";
    	public static final String DEVICE_TYPE="deviceType";
    	public static final String DOORTYPE="doorType";
    }
    /**
     * 消息
     */
    public interface MessageColumns
    {
        /**
         * These are the columns of the first message table; MessageColumnsV2 defines a separate
         * snake_case set ("message_id", "group_id"), so constants from the two interfaces are not
         * interchangeable.
         */
        public static final String MSGID = "msgId";
        public static final String TITLE = "title";
        public static final String TYPE = "type";
        public static final String CONTENT = "content";
        public static final String OBJECTID = "objectId";
        public static final String SENDERID = "senderId";
        public static final String SENDERNAME = "senderName";
        public static final String SENDERHEADIMG = "senderHeadImg";
        public static final String RECEIVERID = "receiverId";
        public static final String UPDATETIME = "updateTime";
        public static final String BUSINESS_TYPE = "businessType";
        public static final String MESSGAE_STATUS = "messageStatus";

        /**
         * ISSUPERVISE has the same value, "isSupervise", as OrderListColumns.ISSUPERVISE and
         * OrderBaseColumns.IS_SUPERVISE.
         */
        public static final String GROUPID = "groupId";
        public static final String ISSUPERVISE = "isSupervise";
    }

    /**
     * 跟进任务
     */
    @Deprecated
    public interface OrderDetailColumns
    {
        //任务类型
        public static final String DISGROUPID = "disGroupId";
        //组件id
        public static final String PARAMID = "paramId";
        //是否可用，0: 不可输入不可显示，1:可输入可显示，2:显示不可输入
        public static final String READABLE = "readable";
        //下面两个字段仅当readable为2时可能为以下值
        //是否可用，0:显示不可输入，1:可输入可显示
        public static final String WRITABLE = "writable";
        //是否必填，0:非必填，1:必填
        public static final String OPTIONAL = "optional";
        //字段长度限制
        public static final String LIMIT = "input_limit";
        //组件内容
        public static final String VALUE = "value";
        //组件提示内容
        public static final String HINTCONTENT = "hintContent";
        //排序
        public static final String SEQUENCE = "sequence";
        //组件视图类型
        public static final String VIEWTYPE = "viewType";
        //小区id,组件为小区选择时需使用
        public static final String COMMUNITYID = "communityId";
        //组件视图id
        public static final String VIEWID = "viewId";
        //组件标题
        public static final String TITLE = "title";
        //阻塞验证表达式
        public static final String EXPRESSCODE = "expressCode";
        //错误提示
        public static final String ERRORTIP = "errorTip";
        public static final String TRACKID = "trackId";

        public static final String TEMPLATETYPE = "templateType";
        /**
         * ORDERID is camelCase "orderId", while the TbOrder* interfaces name their order column
         * "order_id".
         */
        public static final String ORDERID = "orderId";
        //任务业务类型,0维修，1装修，2巡检
        public static final String BUSINESSTYPE = "other2";

        /**
         * DEFAULTVALUE ("defaultValue") is its own column, separate from VALUE ("value").
         */
        public static final String DEFAULTVALUE= "defaultValue";

        /**
         * LOGICID is stored in the generic column "other1", just as BUSINESSTYPE above is stored
         * in "other2"; in this table those columns mean something only through these aliases, and
         * any further constant set to "other1" would address the same cell.
         */
        public static final String LOGICID = "other1";
    }

    /**
     * 跟进任务templateList
     */
    public interface OrderTemplateListColumns
    {
        /**
         * The columns form two parallel sets, templateInst* and template*, each with an id, a name
         * and an icon; only the instance set has a type column as well.
         */
        public static final String TEMPLATEINST_ID = "templateInstId";
        public static final String TEMPLATEINST_NAME = "templateInstName";
        public static final String TEMPLATEINST_TYPE = "templateInstType";
        public static final String TEMPLATE_NAME = "templateName";
        public static final String TEMPLATE_ICON = "templateIcon";
        public static final String TEMPLATE_ID = "templateId";
        public static final String TEMPLATEINST_ICON = "templateInstIcon";

        /**
         * IS_CHILD is snake_case, "is_child", inside an otherwise camelCase set.
         */
        public static final String IS_CHILD = "is_child";
        /**
         * ORGAN_CHANNEL stands for the generic "other1" column and OTHER2 keeps its generic name;
         * OrderListColumns uses the same two strings for its own ORGAN_CHANNEL and OTHER2.
         */
        public static final String ORGAN_CHANNEL = "other1";
        public static final String OTHER2 = "other2";//maintainClass
    }

    /**
     * 小区楼栋列表
     */
    public interface CommunityBuildColumns
    {
        /**
         * COMMUNITY_ID is stored in the plain column "id", not "community_id" as in
         * CommunityColumns, so the two constants cannot replace each other.
         */
        public static final String COMMUNITY_ID = "id";
        public static final String DATA = "data";
        /**
         * OTHER1 to OTHER3 keep their generic names here, with no task-specific alias.
         */
        public static final String OTHER1 = "other1";
        public static final String OTHER2 = "other2";
        public static final String OTHER3 = "other3";
    }

    /**
     * 普通提交参数存储
     */
    public interface UploadDataColumns
    {
        /**
         * _ID maps to "rowid" instead of a column named like the others;
         * TbOrderBackLogListColumns._ID uses the same string.
         */
        public static final String _ID = "rowid";

        public static final String STATUS = "status";

        public static final String TYPE = "type";

        public static final String LOGICID = "logicId";

        public static final String FILETYPE = "fileType";

        /**
         * KEY and VALUE are two plain columns, "key" and "value"; TYPE, FILETYPE, LOGICID,
         * ORDERID, STATUS and OTHER are further columns of the same row.
         */
        public static final String KEY = "key";

        public static final String VALUE = "value";

        public static final String ORDERID = "orderId";

        public static final String OTHER = "other";

    }

    /**
     * 巡更点
     */
    @Deprecated
    public interface PatrolObjectColumns
    {
        /**
         * Deprecated like OrderDetailColumns; ORDER_ID, PATROLINSTID and SPOTINSTID have the same
         * strings in PatrolSpotColumns.
         */
        public static final String ORDER_ID = "orderId";

        public static final String PATROLINSTID = "patrolInstId";

        public static final String SPOTDETAILID = "spotDetailId";

        public static final String SPOTDETAILNAME = "spotDetailName";

        public static final String TEMPLATEINSTID = "templateInstId";

        public static final String SPOTINSTID = "spotInstId";

        public static final String TEMPLATEID = "templateId";

        /**
         * IS_OFFLINE_OPER ("isOffLineOper", with a capital L) and IS_FAIL_UPLOAD ("isFailUpload")
         * recur unchanged in PatrolSpotColumns, PatrolDetailColumns and DeviceColumns.
         */
        public static final String IS_OFFLINE_OPER = "isOffLineOper";
        public static final String IS_FAIL_UPLOAD = "isFailUpload";
        public static final String OTHER1 = "other1";

    }

    /**
     * 巡更点签到
     */
    public interface PatrolSpotColumns
    {
        /**
         * ORDER_ID and PATROLINSTID have the same strings ("orderId", "patrolInstId") here as in
         * PatrolObjectColumns and PatrolDetailColumns, so the same text names that column in each
         * of those tables.
         */
        public static final String ORDER_ID = "orderId";
        public static final String SPOTINSTID = "spotInstId";
        public static final String SPOTNAME = "spotName";
        /**
         * The column behind POSITIONTIME is "positionName"; any lookup by column text must use
         * that string, not one built from the constant's name.
         */
        public static final String POSITIONTIME = "positionName";
        public static final String SPOTSEQ = "spotSeq";
        public static final String STATUS = "status";
        public static final String CHECKTYPE = "checkType";
        public static final String NEED_PHOTO = "needPhoto";
        public static final String PHOTO_PATH = "photoPath";
        /**
         * MAC, MAJOR and MINOR have the same strings, "mac", "major" and "minor", as in
         * DeviceColumns.
         */
        public static final String MAC = "mac";
        public static final String MAJOR = "major";
        public static final String MINOR = "minor";
        public static final String CHECK_STATUS = "checkStatus";
        /**
         * USER_START_TIME/USER_END_TIME and SCHEDULESTARTTIME/SCHEDULEENDTIME are two separate
         * pairs of columns, so setting one pair leaves the other as it was.
         */
        public static final String USER_START_TIME = "userStartTime";
        public static final String USER_END_TIME= "userEndTime";
        public static final String SCHEDULESTARTTIME = "scheduleStartTime";
        public static final String SCHEDULEENDTIME= "scheduleEndTime";
        public static final String STANDARD_PIC = "standardPic";
        public static final String LIMITTIME = "limitTime";
        /**
         * JUMP_STATUS, JUMP_OPERATE_TIME and JUMP_REASON are three separate columns of this table;
         * the list column JUMP_REASON_LIST belongs to PatrolDetailColumns, not here.
         */
        public static final String JUMP_STATUS = "jumpStatus";
        public static final String JUMP_OPERATE_TIME= "jumpOperateTime";
        public static final String JUMP_REASON = "jumpReason";

        public static final String PATROLINSTID = "patrolInstId";
        public static final String IS_OFFLINE_OPER = "isOffLineOper";
        public static final String IS_FAIL_UPLOAD = "isFailUpload";
        /**
         * OTHER1 keeps the generic name "other1" here, while PatrolDetailColumns gives the same
         * string the alias VALVEVALUE.
         */
        public static final String OTHER1 = "other1";

    }

    /**
     * 巡更单详情
     */
    public interface PatrolDetailColumns
    {
        public static final String ORDER_ID = "orderId";
        public static final String PATROLINSTID = "patrolInstId";
        /**
         * VALVEVALUE is the generic "other1" column under another name; no other constant in this
         * interface uses "other1".
         */
        public static final String VALVEVALUE = "other1";
        public static final String ROUTENAME = "routeName";
        public static final String STARTTIME = "startTime";
        public static final String ENDTIME= "endTime";
        public static final String IS_OFFLINE_OPER = "isOffLineOper";
        public static final String IS_FAIL_UPLOAD = "isFailUpload";
        /**
         * ORDERED ("ordered") and JUMP_REASON_LIST ("jumpReasonList") are plain columns with no
         * note of their own.
         */
        public static final String ORDERED = "ordered";
        public static final String JUMP_REASON_LIST = "jumpReasonList";

        public static final String TIME_LIMIT = "timeLimit";//限制时间开关
        public static final String FORCE_CLOSE_TIME = "forceCloseTime";//强制关闭开关
        public static final String SERVERTIME= "serverTime";//服务器时间

        /**
         * ORGAN_ID is camelCase "organId" here, while CommunityColumns and TbOrderBaseInfoColumns
         * use "organ_id".
         */
        public static final String ORGAN_ID = "organId";//组织ID
        public static final String UPLOAD_FLAG = "uploadFlag";

        public static final String UPLOAD_INTERVAL_TIME = "uploadIntervalTime";//扫描分米的时间间隔
    }

    /**
     * 设备
     */
    public interface DeviceColumns
    {
        /**
         * EQUIPMENTINSTID, UP_EQUIPMENT_INSTID and INNEREQUIPMENTID are three distinct columns, as
         * are the location columns ADDRESS, FLOOR, HOUSE_ID, UNIT_ID and BUILD_ID.
         */
        public static final String ADDRESS = "address";
        public static final String INNEREQUIPMENTID = "innerEquipmentId";
        public static final String UP_EQUIPMENT_INSTID = "upEquipmentInstId";
        public static final String EQUIPMENTINSTID = "equipmentInstId";
        public static final String ORDER_ID = "orderId";
        public static final String NAME = "name";
        public static final String BRANDNAME = "brandName";
        public static final String SUPPLIERNAME = "supplierName";
        public static final String MODELID= "modelId";
        public static final String PRICE = "price";
        public static final String FLOOR = "floor";
        public static final String CODE = "code";
        public static final String MAC = "mac";
        public static final String MAJOR = "major";
        public static final String MINOR = "minor";
        public static final String PHOTO_FLAG= "photoFlag";
        public static final String BATCH_FLAG = "batchFlag";
        public static final String CHECK_FLAG = "checkFlag";
        /**
         * CHECK_TYPE has the same string, "checkType", as PatrolSpotColumns.CHECKTYPE and
         * TbOrderBackLogListColumns.CHECK_TYPE.
         */
        public static final String CHECK_TIME = "checkTime";
        public static final String CHECK_TYPE = "checkType";


        public static final String REMARK = "remark";
        public static final String IS_FAIL_UPLOAD = "isFailUpload";
        public static final String IS_OFFLINE_OPER = "isOffLineOper";

        /**
         * Each DTTYPE constant is a separate column whose name carries its numeric code.
         */
        public static final String DTTYPE3000 = "dtType3000";//拍照
        public static final String DTTYPE2000 = "dtType2000";//扫码
        public static final String DTTYPE1000 = "dtType1000";//扫描蓝牙
        public static final String EQUIPMENT_TYPE_CODE = "equipmentTypeCode";
        /**
         * HOUSE_ID, UNIT_ID and BUILD_ID are camelCase here, while PublicInspectHouseDataColumns
         * uses snake_case "house_id", "unit_id" and "build_id".
         */
        public static final String HOUSE_ID = "houseId";
        public static final String UNIT_ID = "unitId";
        public static final String BUILD_ID = "buildId";
        public static final String DEALTIME = "dealTime";
        public static final String ORGANNAME = "organName";
        public static final String DETAIL_DEL_FLAG = "detailDelFlag";
        public static final String PLANDETAILID = "planDetailId";
        public static final String EQUIPMENTDTINSTID = "equipmentDtInstId";
    }

    /**
     * 跟进任务模板
     */
    public interface OrderListColumns
    {
        /**
         * These are per-order columns: ids, type, origin, status, urgency, community, address,
         * phone, dates and display flags.
         */
        public static final String ORDERID = "orderId";
        public static final String SEQID = "seqId";
        public static final String ORDERTYPE = "orderType";
        public static final String ORDERTYPE_ID = "orderTypeId";
        public static final String ORDER_ORIGIN = "orderOrigin";
        public static final String STATUS = "status";
        public static final String URGENT = "urgent";
        /**
         * The ORDER_ prefix exists only on the constant names; the column strings are
         * "community_name", "community_id", "address" and "phone".
         */
        public static final String ORDER_COMMUNITY_NAME = "community_name";
        public static final String ORDER_COMMUNITY_ID = "community_id";
        public static final String ORDER_ADDRESS = "address";
        public static final String ORDER_PHONE = "phone";
        public static final String CREATEDATE = "createDate";
        public static final String UPDATEDATE= "updateDate";
        /**
         * ORDER_ISCACHE and ORDER_SUBMIT map to "iscache" and "submit"; the constant names and the
         * column strings differ here too.
         */
        public static final String ORDER_ISCACHE= "iscache";
        public static final String ORDER_TYPE_NUM = "orderTypeNum";
        /**
         * ORGAN_CHANNEL and OTHER2 reuse "other1" and "other2" exactly as OrderTemplateListColumns
         * does.
         */
        public static final String ORGAN_CHANNEL = "other1";
        public static final String ORDER_SUBMIT = "submit";
        public static final String REMARK = "remark";
        public static final String HAS_RED_POINT = "hasRedPoint";
        public static final String ISSUPERVISE = "isSupervise";
        public static final String DISPLAYTYPE = "displayType";//显示类型；1：1条非竞争单，2，1条竞争单，3：多条非竞争单，4：多条竞争单，5：自有单，6：其他渠道
        public static final String ORDERSTATUS_CODE = "orderStatusCode";//工单状态code(使用tb_order_status_type表)
        public static final String TEMPLATEINSNAME = "templateInstName";//模板实例名称
        public static final String OTHER2 = "other2";//maintainClass
    }

    /**
     * 跟进任务跟进记录
     *
     */

    @Deprecated
	public interface OrderTrackColumns
    {
        /**
         * ORDER_ID is "orderId" here but "order_id" in TbOrderTrackInfoColumns, so the two
         * constants cannot replace each other.
         */
        public static final String CONTENT = "content";
        public static final String DATE_TIME = "dateTime";
        public static final String ORDER_ID = "orderId";
        public static final String COMMENT_ID = "commentId";
        public static final String PAR_ID = "parId";
        public static final String TRACK_ID = "trackId";
    }

    /**
     * 跟进任务基本信息
     */
    @Deprecated
    public interface OrderBaseColumns
    {
        /**
         * Deprecated; "houseInfo", "contactTel" and "organName" have the same strings in
         * TbOrderBackLogListColumns.
         */
        public static final String ORDER_ID = "orderId";
        public static final String CREATE_DATE = "createDate";
        public static final String HOUSE_INFO = "houseInfo";
        public static final String USER_NAME = "userName";
        public static final String CONTACT_TEL = "contactTel";
        public static final String TRACK_NAME = "trackName";
        public static final String ORGAN_NAME = "organName";
        public static final String CHANNEL = "channel";
        public static final String ORDER_SOURCE = "orderSource";
        public static final String IS_SUPERVISE = "isSupervise";
    }

    /**
     * 小区列表缓存
     */
    public interface CommunityColumns
    {
        /**
         * Every column here is snake_case; PY_NAME and PY_START are separate columns from NAME.
         */
        public static final String ORGAN_ID = "organ_id";
        public static final String COMMUNITY_ID = "community_id";
        public static final String NAME = "name";
        public static final String PY_NAME = "py_name";
        public static final String PY_START = "py_start";
    }

    /**
     * 消息群组
     */
    public interface MsgGroupColumnsV2
    {
        /**
         * Besides TITLE, GROUP_ID ("group_id") is the only column string this group table shares
         * with MessageColumnsV2.
         */
        public static final String GROUP_ID = "group_id";
        public static final String TITLE = "title";
        public static final String DESC = "desc";
        public static final String UPDATE_TIME = "update_time";
        /**
         * UNREAD_COUNT is a column of the group row; MessageColumnsV2 has no column with this
         * name.
         */
        public static final String UNREAD_COUNT = "unread_count";
    }
    /**
     * 消息
     *消息中心数据库 表名：message_v2
     */
    public interface MessageColumnsV2
    {
        /**
         * MESSAGE_ID and GROUP_ID are both snake_case, unlike MessageColumns.MSGID ("msgId") and
         * MessageColumns.GROUPID ("groupId").
         */
        public static final String MESSAGE_ID = "message_id";
        public static final String GROUP_ID = "group_id";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String REMARK = "remark";
        public static final String URL = "url";
        public static final String EXTRA = "extra";
        public static final String CONTENT_TYPE = "content_type";
        public static final String BANNER = "banner";
        /**
         * CREATE_TIME and INVALID_TIME are two separate time columns of each message row.
         */
        public static final String CREATE_TIME= "create_time";
        public static final String INVALID_TIME = "invalid_time";
    }

    /**
     * 订单状态名称
     */
    public interface OrderStatusTypeColumns
    {
        /**
         * RESULT_CODE and RESULT_CODE_NAME recur in camelCase in TbOrderBackLogListColumns
         * ("resultCode", "resultCodeName").
         */
        public static final String RESULT_CODE = "result_code";
        public static final String RESULT_CODE_NAME = "result_code_name";
        public static final String NUMBER = "number";
    }

    /**
     * 跟进任务基本信息
     */
    public interface TbOrderBaseInfoColumns
    {
        /**
         * ORDER_ID is "order_id" in this interface and in TbOrderTrackInfoColumns,
         * TbOrderSubmitInfoColumns and TbOrderActionFromColumns, so the same string names the
         * order column in all four tables.
         */
        public static final String ORDER_ID = "order_id";
        /**
         * ORDER_BASE_INFO is one column that holds the base info, not a set of separate fields as
         * in OrderBaseColumns.
         */
        public static final String ORDER_BASE_INFO = "order_base_info";
        public static final String ORDER_BUSI_TYPE = "order_busi_type";
        public static final String ORDER_TRACK_ID = "order_track_id";
        public static final String ORDER_TEMPLATE_TYPE = "order_template_type";
        public static final String ORGAN_ID = "organ_id";
        public static final String CATEGROY_ID = "categroy_id";
    }

    /**
     * 跟进任务操作历史
     */
    public interface TbOrderTrackInfoColumns
    {
        /**
         * Only two columns: the order id and a single ORDER_TRACK_INFO column.
         */
        public static final String ORDER_ID = "order_id";
        public static final String ORDER_TRACK_INFO = "order_track_info";
    }
    
    /**
     * 跟进任务操作历史
     */
    public interface TbOrderSubmitInfoColumns
    {
        /**
         * The same two-column shape as TbOrderTrackInfoColumns, with ORDER_SUBMIT_INFO in place of
         * ORDER_TRACK_INFO.
         */
        public static final String ORDER_ID = "order_id";
        public static final String ORDER_SUBMIT_INFO = "order_submit_info";
    }

    /**
     * 跟进任务跟进页面能操作项
     */
    public interface TbOrderActionFromColumns
    {
        /**
         * TEMPLATE_ENTRY_VALUE ("template_entry_value") has the same string here as in
         * TbOrderEntryInfoColumns and TbOtherServiceEntryInfoColumns.
         */
        public static final String ORDER_ID = "order_id";
        public static final String ACTION_CODE = "action_code";
        public static final String ACTION_NAME = "action_name";
        public static final String ACTION_TYPE = "action_type";
        public static final String WRITABLE_NUM = "writable_num";
        public static final String TEMPLATE_ENTRY_VALUE = "template_entry_value";
        /**
         * TRACK_ID is snake_case "track_id", while OrderDetailColumns and
         * TbOrderBackLogListColumns use "trackId".
         */
        public static final String TRACK_ID = "track_id";
        public static final String TEMPLATE_FROM_LIST = "template_from_list";
    }

    /**
     * 维修下一页值传递
     */
    public interface TbOrderEntryInfoColumns
    {
        /**
         * Shares TEMPLATE_ENTRY_VALUE and TEMPLATE_DETAIL with TbOtherServiceEntryInfoColumns;
         * this set adds a template instance id and three selected_* columns, the other adds order
         * and logic columns.
         */
        public static final String TEMPLATE_ENTRY_VALUE = "template_entry_value";
        public static final String TEMPLATE_DETAIL = "template_detail";
        public static final String TEMPLATE_INST_ID = "template_inst_id";
        public static final String SELECTED_BUSI_TYPE = "selected_busi_type";
        public static final String SELECTED_TIMES = "selected_times";
        public static final String SELECTED_DATE = "selected_date";
    }

    /**
     * 服务模板
     */
    public interface TbServiceTemplateColumns
    {
        /**
         * TEMPLATE_INST_ID is "template_inst_id", the same string as in TbOrderEntryInfoColumns,
         * while OrderTemplateListColumns uses camelCase "templateInstId".
         */
        public static final String TEMPLATE_INST_ID = "template_inst_id";
        public static final String TEMPLATE_LIST = "template_list";
    }

    /**
     * 跟进页传递
     */
    public interface TbOtherServiceEntryInfoColumns
    {
        public static final String TEMPLATE_ENTRY_VALUE = "template_entry_value";
        public static final String TEMPLATE_DETAIL = "template_detail";
        public static final String ORDER_ID = "order_id";
        /**
         * LOGIC_TYPE and LOGIC_ID are snake_case, unlike UploadDataColumns.LOGICID ("logicId").
         */
        public static final String LOGIC_TYPE = "logic_type";
        public static final String LOGIC_ID = "logic_id";
    }

    /**
     * 检查模板
     */
    public interface SceneRecordColumns
    {
        /**
         * RECORD_JSON_DATA's value is "record_data", the same string as
         * LocalRecordColumns.RECORD_DATA, and INST_ID is shared as well, so both tables have these
         * two columns.
         */
        public static final String RECORD_JSON_DATA = "record_data";
        public static final String INST_ID = "inst_id";
        public static final String STANDARD_ID = "standard_id";
        public static final String RECORD_ID = "record_id";
    }

    /**
     * 本地记录
     */
    public interface LocalRecordColumns
    {
        public static final String RECORD_DATA = "record_data";
        public static final String INST_ID = "inst_id";
    }

    /**
     * 检查订单
     */
    @Deprecated
    public interface RecordInspectColumns
    {
        /**
         * Deprecated; INST_ID is "inst_id" here too, beside two separate data columns for the
         * order and the inspection.
         */
        public static final String INST_ID = "inst_id";
        public static final String ORDER_DATA = "order_data";
        public static final String INSPECT_DATA = "inspect_data";
    }

    /**
     * 检查基本信息
     */
    public interface TaskIndexsColumns
    {
        /**
         * TASK_ID, INDEXS_ENTITY_INFO and LOCAL_PHOTO_RATE are three plain snake_case columns.
         */
        public static final String TASK_ID = "task_id";
        public static final String INDEXS_ENTITY_INFO = "indexs_entity_info";
        public static final String LOCAL_PHOTO_RATE = "local_photo_rate";
    }

    /**
     * 巡检模块 html标签
     */
    public interface InspectTasksColumns
    {
        /**
         * USER_ID is snake_case "user_id", while TbOrderBackLogListColumns.USER_ID is "userId".
         */
        public static final String USER_ID = "user_id";
        public static final String INSPECT_TASKS_INFO = "inspect_tasks_info";
    }

    /**
     * 工单表
     */
    public interface TbOrderBackLogListColumns
    {
        /**
         * _ID is "rowid", the same string as UploadDataColumns._ID.
         */
        public static final String _ID = "rowid";
        public static final String REMARK = "remark";
        public static final String HOUSE_INFO = "houseInfo";
        public static final String CREATE_TIME = "createTime";
        public static final String BUSI_TYPE_NAME = "busiTypeName";
        public static final String USER_ID = "userId";
        public static final String RESULT_CODE = "resultCode";
        public static final String RESULT_CODE_NAME = "resultCodeName";
        public static final String URGENT_LEVEL = "urgentLevel";
        public static final String CONTACT_NAME = "contactName";
        public static final String CONTACT_TEL = "contactTel";
        public static final String HANG_STATUS = "hangStatus";
        public static final String HANG_CONSUME_TIME = "hangConsumeTime";
        public static final String EVALUE = "evalue";
        public static final String EVALUE_INFO = "evalueInfo";
        public static final String HAS_RED_POINT = "hasRedPoint";
        public static final String CATEGORY_ID = "categoryId";
        public static final String ORGAN_ID = "organId";
        public static final String ORGAN_NAME = "organName";
        public static final String SUPERVISE_USER_NAMES = "superviseUserNames";
        public static final String SUPERVISE_USER_IDS = "superviseUserIds";
        public static final String CHECK_TYPE = "checkType";
        public static final String SUPTYPE = "suptype";//问题类型 100:产品建议 200:产品问题 300:前期遗留问题 400:房屋缺陷遗留 500:临时维修 600:户内巡检任务
        /**
         * SUPFLAG ("supflag") is a separate column from SUPTYPE ("suptype").
         */
        public static final String SUPFLAG = "supflag";
        public static final String TEMPLATE_ID="templateId";//客户弹窗templateid

        public static final String SOURCE_TYPE = "sourceType";//跟进编码：2003 如：按次维修、按次安检
        public static final String SCORE_FLAG = "scoreFlag";//是否需要客评分，0：不需要，1：需要
        public static final String OTHER_SYSTEM = "otherSystem";//是否其他系统，1：其他，0：非其他
        public static final String TEMPLATE_INST_NAME = "templateInstName";//melange_flow中的工单模板实例名称,如:按次维修、202安检、装修派工等
        public static final String HANG_TRACK_FLAG = "hangTrackFlag";//是否允许挂起下次跟进时间控制
        public static final String CHANNEL = "chanel";
        public static final String TEMPLATE_DIF_ID = "templateDifId";//区分各个分站系列id
        public static final String DEAL_CLASS = "dealClass";//工单归类，0：非竞争，1：竞争，2:其他渠道单
        /**
         * OVERTIME_CONF ("overTimeConf") and TRACK_BEGIN_TIME ("trackBeginTime") have no note of
         * their own.
         */
        public static final String OVERTIME_CONF = "overTimeConf";
        public static final String TRACK_BEGIN_TIME = "trackBeginTime";
        public static final String HAS_CACHE = "hasCache";// 是否是缓存
        public static final String CREATE_TIMEMILLIS = "createTimeMillis";//缓存工单生成时间(取毫秒,为了更好的排序)
        public static final String TEMPLATE_NAME = "templateName";//跟进模板名称
        /**
         * SERVICE_ORDER_ID is the only order-id column in this table; there is no plain ORDER_ID.
         */
        public static final String SERVICE_ORDER_ID= "serviceOrderId";
        public static final String TRACK_ID= "trackId";//跟进ID
    }

    /**
     * 检查任务数据
     */
    public interface UndertakeInspectTaskColumns
    {
        /**
         * INSPECTION_TASK_ID ("inspection_task_id") is shared with the inspect object, object
         * item, inst, record and transfer column sets, so one task id string links rows across all
         * of those tables.
         */
        public static final String TASK_DATA_JSON = "task_data_json";
        public static final String INSPECTION_TASK_ID = "inspection_task_id";
        public static final String EQUIPMENT_LIST_JSON = "equipment_list_json";
        public static final String INSPECTION_TASK_SCOPE_LIST = "inspection_task_scope_list";
        public static final String TASK_SAVE_STATUS = "task_save_status";
    }

    /**
     * 一般检查数据
     */
    public interface PublicInspectDataColumns
    {
        /**
         * Each column after COMMUNITY_ID has a name ending in _list.
         */
        public static final String COMMUNITY_ID = "community_id";
        public static final String ORDER_TYPE_LIST = "order_type_list";
        public static final String COMPANY_LIST = "company_list";
        public static final String BUILD_LIST = "build_list";
        public static final String PARKING_PLACE_LIST = "parking_place_list";
        public static final String PUB_AREA_RES_LIST = "pub_area_res_list";
        public static final String BLANK_LIST = "blank_list";
        public static final String PLANT_TEMPLATE_ICES_LIST = "plant_template_ices_list";
    }

    /**
     * 检查对象
     */
    public interface PublicInspectHouseDataColumns
    {
        /**
         * Besides the house JSON, the build, unit, house, community and floor ids are separate
         * columns of the row.
         */
        public static final String HOUSE_JSON_DATA = "house_json_data";
        public static final String BUILD_ID = "build_id";
        public static final String UNIT_ID = "unit_id";
        public static final String HOUSE_ID = "house_id";
        public static final String COMMUNITY_ID = "community_id";
        public static final String FLOOR_ID = "floor_id";
    }

    /**
     * 检查对象缓存
     */
    public interface InspectObjectDataColumns
    {
        /**
         * INSPECTION_OBJECT_ID ("inspection_object_id") is shared with
         * InspectObjectItemDataColumns and InspectInstDataColumns.
         */
        public static final String INSPECTION_TASK_ID = "inspection_task_id";
        public static final String INSPECTION_OBJECT_ID ="inspection_object_id";
        public static final String INSPECTION_TYPE_CODE = "inspection_type_code";
        public static final String EQUIP_ATTR_LIST = "equip_attr_list";
        public static final String OBJECT_DATA_JSON ="object_data_json";
    }

    /**
     * 检查对象检查项
     */
    public interface InspectObjectItemDataColumns
    {
        public static final String INSPECTION_TASK_ID = "inspection_task_id";
        public static final String INSPECTION_OBJECT_ID ="inspection_object_id";
        public static final String STANDARD_LIST = "standard_list";
        /**
         * ITEM_ID is a further id column on top of the task and object ids above.
         */
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_DATA_JSON = "item_data_json";
    }

    /**
     * 检查实例
     */
    public interface InspectInstDataColumns
    {
        public static final String INSPECTION_TASK_ID = "inspection_task_id";
        public static final String INSPECTION_INST_ID = "inspection_inst_id";
        public static final String INSPECTION_OBJECT_ID = "inspection_object_id";
        public static final String INST_DATA_JSON = "inst_data_json";
        /**
         * INST_DATA_JSON and NEW_INST_DATA_JSON are two separate JSON columns on the same row, so
         * writing one leaves the other as it was.
         */
        public static final String NEW_INST_DATA_JSON = "new_inst_data_json";
        public static final String INST_SAVE_STATUS = "inst_save_status";
        /**
         * SEQ is a plain "seq" column.
         */
        public static final String SEQ = "seq";
        //标识是否已上传过缺失材料记录
        public static final String IS_ABSENCE_UPLOAD = "is_absence_upload";
        //标识本地是否存在颜色标识
        public static final String ABSENCE_STATUS = "absence_status";
    }

    /**
     * 检查记录生成
     */
    public interface InspectRecordDataColumns
    {
        public static final String INSPECTION_TASK_ID = "inspection_task_id";
        public static final String INSPECTION_INST_ID = "inspection_inst_id";
        /**
         * ONLINE_RECORD_DATA_JSON and OFFLINE_RECORD_DATA_JSON are separate columns;
         * INSPECTION_INST_ID has the same string as in InspectInstDataColumns.
         */
        public static final String ONLINE_RECORD_DATA_JSON = "online_record_data_json";
        public static final String OFFLINE_RECORD_DATA_JSON = "offline_record_data_json";
        public static final String INSPECTION_RECORD_ID = "inspection_record_id";
        public static final String INSPECTION_STANDARD_ID = "inspection_standard_id";
        public static final String INSPECTION_STATUS= "inspection_status";
        public static final String RECORD_SAVE_STATUS = "record_save_status";
        public static final String IMAGE_PATHS_JSON = "image_paths_json";
    }

    /**
     * Columns of a transfer row: the task id and name, plus the transfer's size, status, action
     * and date.
     */
    public interface InspectTransferColumns
    {
        public static final String INSPECTION_TASK_ID = "inspection_task_id";
        public static final String INSPECTION_TASK_NAME = "inspection_task_name";
        public static final String TRANSFER_SIZE = "transfer_size";
        public static final String TRANSFER_STATUS = "transfer_status";
        public static final String TRANSFER_ACTION = "transfer_action";
        public static final String TRANSFER_DATE = "transfer_date";
    }

}
