package com.framework.template.model;

/**
 * 动态表单全部view类型
 * ps:接入sdk的项目去实现自己业务view
 */
public interface TemplateViewType {
    //公共属性类型
    String TEXT = "text";//无需限制字符长度直接用
    /**
     * Values are compared with equals, so they must match widgetType exactly, including case. Look
     * up by value, not by name: TITLE_TEXT is "title".
     */
    String LABEL = "label";//汇总段落
    String ENUM = "enum";//单选
    String DATE = "date";//日期
    String DATE_TIME_NO_SECOND = "datetime_nosecond";// 单选时间
    String DATE_TIME = "datetime";
    String RADIO = "radio";//复杂单选(比如服务类型)
    String CHECKBOX = "checkbox";//复杂多选(比如服务类型)
    String TEXTAREA = "textarea";//直接无限字符长度输入
    String REVIEW_SCORE_SERVICE = "reviewScoreService";//评分(材料)
    String PHOTO = "photo";//相片
    String SCAN = "scan";//相片选择
    String DEVICE_CONTROL = "device_control";//控制
    String ACCESS = "access";
    String ALBUM = "album";
    String CAMERA = "camera";
    /**
     * Members of an interface are public static final whether or not they are marked.
     */
    public String HANDLER_RADIO = "handler_radio";//处理环节使用的单选
    public String HANDLER_CHECKBOX = "handler_checkbox";//处理环节使用的多选
    String RESOURCE_RADIO = "resource_radio";



    //查询类型  一个bean  绑定多个type,初始化数据公用
    String PROBLEM_CLASS = "problem_class";//问题分类
    String TIME = "time";//服务时间
    String SIGNATURE = "signature";//签名
    public String PHONE = "phone";
    public String PROTOCOL = "protocol";//签名协议
    public String FILE = "file";//文件上传
    public String RADIO_CHECKBOX = "radio_checkbox";//复杂多选(比如服务类型)
    public String STATUS_TEXT = "statustext";
    public String SWITCH_BUSI_TYPE = "switch_busi_type";//业务类型  下拉
    public String FEE = "fee";//处理费用
    public String HOME_SERVICES = "homeservices";//上门服务
    public String EQUIPMENT = "equipment";
    public String RECORD = "record";//录音
    public String RADIO_HOUSE = "radiohouse";//房屋

    String BAD_REPLY = "bad_reply";
    String LEAVE_APPLICATION = "leave_application";//请假申请
    String EVALUATE = "evaluate";
    String EVALUATE_REPLY = "evaluate_reply";
    String QUICK_REPLY = "quick_reply";
    String NOTIFY = "notify";
    String COMMUNITY_LOCATION = "community_location";//合并一起的  下拉选择
    String COMMUNITY_AREA = "community_area";//合并一起的  下拉选择
    String COLOR_LABEL = "color_label";//颜色色块

    /**
     * Deprecated entries are kept so that existing widget type strings still match.
     */
    @Deprecated
    String QUESTIONNAIRE = "questionnaire";//调查问卷(后台问题)

    String FITTING = "fitting";//配件

    /**
     * The name and value differ in case, so match on "patrolInstId".
     */
    String PATROL_INSTID = "patrolInstId";//巡检单号（标题）

    String PATROL_INST_LIST = "patrolInstList";//历史巡检单

    String DETAIL_HREF = "detail_href";//详情链接

    String TITLE_TEXT = "title";//段落导语

    @Deprecated
    String REMIND_TIME_MINUTE = "remind_time_minute";
    String SCORE_SERVICE = "scoreService";//（材料）

    String PAID_SERVICE = "paidService";// 有偿服务
}
