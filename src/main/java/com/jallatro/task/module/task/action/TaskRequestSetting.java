/*
 * Maps each numeric request id to the HTTP details needed to call a remote task service: a
 * relative URL path, an HTTP method and a body content type. The static int constants are the ids,
 * each taken from the inherited id() at class initialisation. Callers construct an instance with
 * one of these ids and a parameter object. The three overrides then switch on that id using ==.
 * getBodyContentType and getMethod send most ids as JSON POST, and build picks the path, sometimes
 * chaining get(), postFile() or dataType() on the result of url().
 */
package com.jallatro.task.module.task.action;

import com.framework.lib.net.RequestSetting;
import okhttp3.MediaType;
import com.jallatro.task.module.quality.model.TaskRuleConfig;

/**
 * 请求构建类
 */
public class TaskRequestSetting extends RequestSetting {

    /**
     * Only forwards the chosen request id and its parameter object to RequestSetting. The
     * overrides below read httpRequestId, so the id passed here decides the URL, method and
     * content type of the whole request.
     */
    public TaskRequestSetting(int httpRequestId, Object requestParams) {
        super(httpRequestId, requestParams);
    }

    // 以下为请求ID
    public static final int GET_PLAN_LIST = id();

    /**
     * build gives this id and GET_MY_TASK the same queryMyTaskByType path, just as GET_PLAN_LIST
     * and GET_MY_PLAN share queryMyPlanByType. The two ids differ only in value, so a caller can
     * tell the responses apart while the server sees the same endpoint.
     */
    public static final int GET_TASK_LIST = id();

    /**
     * No branch in build tests this id, so building it calls url() with nothing. getMethod still
     * reports "POST" and getBodyContentType reports JSON_TYPE for it, because neither method names
     * it.
     */
    public static final int PLAN_TOP = id();

    /**
     * Like PLAN_TOP, this id matches no branch in build, so no path is set for it. It still falls
     * into the "POST" and JSON_TYPE defaults of the two methods below.
     */
    public static final int TASK_TOP = id();

    /**
     * 我的计划列表
     */
    public static final int GET_MY_PLAN = id();

    /**
     * 我的工单列表
     */
    public static final int GET_MY_TASK = id();

    /**
     * 我的反馈列表
     */
    public static final int PLAN_TASK_FEEDBACK_LIST = id();

    /**
     * 发起反馈
     */
    public static final int PLAN_TASK_FEEDBACK = id();

    /**
     * 我的审批列表
     */
    public static final int MY_APPROVE_LIST = id();

    /**
     * 审批历史列表
     */
    public static final int APPROVE_HISTORY_LIST = id();

    /**
     * 审批详情
     */
    public static final int GET_APPROVE_DETAIL = id();

    /**
     * 计划基本信息
     */
    public static final int PLAN_BASE_INFO = id();

    /**
     * 工单详细信息
     */
    public static final int TASK_DETAIL = id();

    /**
     * 生成工单模板
     */
    @Deprecated
    public static final int CREATE_TASK_TEMPLATE = id();

    /**
     * 启动审批，启动按钮
     */
    public static final int CHECK_PLAN = id();

    /**
     * 启动按钮
     */
    public static final int CHECK_TASK = id();

    /**
     * 查询计划下的工单列表
     */
    public static final int PLAN_TASK_LIST = id();

    /**
     * 跟踪记录（计划）
     */
    public static final int PLAN_TRACK = id();

    /**
     * 跟踪记录（工单）
     */
    public static final int TASK_TRACK = id();

    /**
     * key查询计划
     */
    public static final int SEARCH_PLAN = id();

    /**
     * key查询工单信息
     */
    public static final int SEARCH_TASK = id();

    /**
     * 查询各层级下工单列表
     */
    public static final int TASK_DETAIL_CHILDREN = id();

    /**
     * 工单详情新增工作项
     */
    public static final int TASK_ITEM_ADD = id();

    /**
     * 工单详情编辑工作项
     */
    public static final int TASK_ITEM_EDIT = id();

    /**
     * 工单详情删除工作项
     */
    public static final int TASK_ITEM_DELETE = id();

    /**
     * 提交审批
     */
    public static final int SUBMIT_APPROVE_RESULT = id();

    /**
     * 计划详情页权限
     */
    public static final int PLAN_PRIVILEGE = id();

    /**
     * 工单详情权限
     */
    public static final int TASK_PRIVILEGE = id();

    /**
     * 完成计划
     */
    public static final int COMPLETE_PLAN = id();

    /**
     * 取消计划
     */
    public static final int CANCEL_PLAN = id();

    /**
     * 启动计划
     */
    public static final int STARTUP_PLAN = id();

    /**
     * 录入工单
     */
    public static final int SUBMIT_CREATE_TASK = id();

    /**
     * 完成工作项
     */
    public static final int TASK_ITEM_COMPLETE = id();

    /**
     * 计划实例化信息
     */
    public static final int PLAN_INST = id();

    /**
     * 完成工单
     */
    public static final int COMPLETE_TASK = id();

    /**
     * 文件上传
     */
    public static final int MULTIPART_FILE_UPLOAD = id();

    /**
     * 删除文件
     */
    public static final int DELETE_FILE = id();

    /**
     * 获取负责人列表
     */
    @Deprecated
    public static final int GET_CHARGER_LIST = id();

    /**
     * 编辑工单
     */
    public static final int TASK_EDIT = id();

    /**
     * 编辑责任人
     */
    public static final int EDIT_CHARGER = id();

    /**
     * 下载文件，预览使用，需拼接参数
     */
    public static final int DOWNLOAD_FILE = id();

    /**
     * 关联计划查询
     */
    public static final int QUERY_RELATE_PLAN = id();

    /**
     * 关联计划操作
     */
    public static final int RELATE_PLAN = id();

    /**
     * 工单关联工作项
     */
    @Deprecated
    public static final int ORDER_RELATE_TASK_ITEM = id();

    /**
     * 检查--未评估的事件列表
     */
    public static final int NO_ASSESS_INDEX_LIST = id();

    /**
     * 检查--已评估的事件列表
     */
    public static final int ASSESSED_INDEX_LIST = id();

    /**
     * 提交评分
     */
    public static final int SUBMIT_CHECK_SCORE = id();

    /**
     * 查询检查工作项详情
     */
    public static final int QUERY_ASSESS_DETAIL = id();

    /**
     * 查询数据报表详情
     */
    public static final int GENERATE_REPORT_DETAIL = id();

    /**
     * 提交生成数据报表
     */
    public static final int SUBMIT_REPORT_DATA = id();

    /**
     * 检查--检查报表详情
     */
    public static final int INSPECT_REPORT_DETAIL = id();

    /**
     * 事件标准详情
     */
    public static final int INDEX_STANDARD_DETAIL = id();

    /**
     * 质量检查任务--已评估任务分类
     */
    public static final int QUERY_ASSESED_CLASSIFICS = id();

    /**
     * 质量检查任务--未评估任务分类
     */
    public static final int QUERY_NO_ASSESED_CLASSIFICS = id();

    /**
     * 检查--已提交检查结果进行生成工单
     */
    public static final int ORDER_RELATE_INDEX = id();

    /**
     * 告警事件查询
     */
    public static final int QUERY_WARN_EVENTS = id();

    /**
     * 告警事件详情
     */
    public static final int GET_WARN_DETAIL = id();

    /**
     * 查询检查任务
     */
    public static final int QUERY_INSPECT_TASKS = id();

    /**
     * 查询检查任务 数据库
     */
    public static final int QUERY_INSPECT_TASKS_DB = id();

    /**
     * 根据任务ID查询检查项
     */
    public static final int SYNC_INDEXS_BY_TASKID = id();

    /**
     * 根据组织机构ID服务列表
     */
    public static final int SYNC_SERVICE_BY_ORGANID = id();

    /**
     * 根据任务ID查询检查项 数据
     */
    public static final int QUERY_INDEXS_BY_TASKID_DB = id();

    /**
     * 根据任务ID查询待提交的检查项 数据
     */
    public static final int QUERY_NEED_SUBMIT_LOCAL_RECORDS_DB = id();

    /**
     * 根据任务ID查询待工作项排名 数据
     */
    public static final int QUERY_NEED_RANK_LOCAL_INDEXS_DB = id();

    /**
     * 检查批量提交工单
     */
    @Deprecated
    public static final int BATCH_SUBMIT_ORDER = id();

    /**
     * 提交质检结果
     */
    public static final int SAVE_INSPECT_DATA = id();

    /**
     * 问题类型--关联工单服务列表(common)
     */
    @Deprecated
    public static final int QUERY_SERVICE_LIST = id();

    /**
     * 问题类型--关联工单服务列表(本地数据)
     */
    @Deprecated
    public static final int QUERY_SERVICE_LIST_LOCAL = id();

    /**
     * 质量--工单服务查询
     */
    @Deprecated
    public static final int BATCH_HANDLE_ORDER_INFO = id();

    /**
     * 批量上传附件信息
     */
    @Deprecated
    public static final int BATCH_UPLOAD_OFFLINE_FILE = id();

    /**
     * 质量检查--事件标准列表
     */
    public static final int INDEX_STANDARD_LIST = id();

    /**
     * 质量检查提交结果
     */
    public static final int QUALITY_SUBMIT_RECORD = id();

    /**
     * 质量检查--检查记录查询
     */
    public static final int QUERY_RECORD_PAGE_LIST = id();

    /**
     * 检查记录数据库查询
     */
    public static final int QUERY_RECORD_LIST_DB = id();

    /**
     * 检查记录数据库查询
     */
    public static final int QUERY_LOCAL_RECORDS_DB = id();

    /**
     * 质量--检查详情
     */
    public static final int QUALITY_RECORD_DETAIL = id();

    /**
     * 质量检查提交工单
     */
    public static final int SUBMIT_ORDER = id();


    /**
     * 照片合格率
     */
    public static final int GET_PHOTO_RATE = id();

    /**
     * 检查问题类型列表
     */
    public static final int QUERY_PROBLEM_TYPE = id();

    /**
     * 检查问题类型列表
     */
    public static final int QUERY_PROBLEM_TYPE_LOCAL = id();

    /**
     * 编辑检查人
     */
    public static final int EDIT_CHECKER = id();

    /**
     * 对象查询
     */
    public static final int QUERY_WORK_OBJECT = id();

    /**
     * 环境检查查询检查记录
     */
    public static final int ENVIRONMENT_RECORD_LIST = id();

    /**
     * 环境检查检测结果提交
     */
    public static final int ENVIRONMENT_SUBMIT_RECORD = id();

    /**
     * 环境检查查询标准信息
     */
    public static final int ENVIRONMENT_STANDARD_LIST = id();

    /**
     * 环境检查查询检查记录详情
     */
    public static final int ENVIRONMENT_RECORD_DETAIL = id();

    /**
     * 环境检查提交工单
     */
    public static final int ENVIRONMENT_SUBMIT_ORDER = id();

    /**
     * 对象类型查询
     */
    public static final int QUERY_WORK_OBJECT_TYPE = id();

    /**
     * 环境计划详情页权限
     */
    public static final int ENV_PLAN_PRIVILEGE = id();

    /**
     * 环境工单详情权限
     */
    public static final int ENV_TASK_PRIVILEGE = id();

    /**
     * TASK_WEB 岗位列表
     */
    public static final int POST_LIST = id();

    /**
     * TASK_WEB 根据组织机构查询组织机构树
     */
    public static final int QUERY_ORGAN_TREE = id();

    /**
     * TASK_WEB 根据岗位列表查询用户列表
     */
    public static final int QUERY_USERS_BY_POSTIDS = id();

    /**
     * 编辑责任岗位
     */
    public static final int EDIT_CHARGE_POST = id();

    /**
     * 编辑检查岗位
     */
    public static final int EDIT_CHECK_POST = id();

    /**
     * 配置规则查询
     */
    public static final int QUERY_RULE_CONFIG = id();


    /**
     * 保存树形问题类型配置
     */
    public static final int SAVA_PROBLEM_TYPE = id();

    /**
     * 树形问题类型删除数据库
     */
    public static final int DELETE_LOCAL_RECORDS_DB = id();

    /**
     * 分数查询
     */
    public static final int QUERY_SUB_SCORE = id();

    /**
     * 依据标准ID获取工作项信息
     */
    public static final int QUERY_TEMPLATE_INST = id();
    
    /**
     * 查询业务类型信息
     */
    public static final int QUERY_BUSI_TYPE = id();

    /**
     * 依据标准ID获取工作项信息 通过 本地缓存模板
     */
    public static final int QUERY_TEMPLATE_INST_LOCAL = id();
    /**
     * 查询业务类型信息 通过 本地缓存模板
     */
    public static final int QUERY_BUSI_TYPE_LOCAL = id();
    /**
     * 依据配置code获取工作项信息
     */
    public static final int QUERY_TASK_TYPE = id();
    
    /**
     * 约租现场检查配置信息获取
     */
    public static final int QUERY_SCENE_RECORD_CONFIG = id();  
    
    /**
     * 约租现场检查配置信息获取 -本地
     */
    public static final int QUERY_SCENE_RECORD_CONFIG_LOCAL = id();  
    /**
     * 依据业务类型获取工作项规则
     */
    public static final int QUERY_TASK_RANK_RULE = id();
    
    /**
     * 依据业务类型获取工作项规则 - 本地
     */
    public static final int QUERY_TASK_RANK_RULE_LOCAL = id();  
    
    /**
     * 检查完保存工作项工作项结果
     */
    public static final int SAVE_INDEX_RANK_RESULT = id();
    
    /**
     * 上报工作项排名
     */
    public static final int REPORT_RANK_DATA = id();

    /**
     * Chooses the body encoding from the stored request id alone; the parameters play no part.
     * Only three ids get the parent's default and only the upload id gets multipart. Every other
     * id, including the local and database ids that build never maps, is sent as JSON.
     */
    @Override
    public MediaType getBodyContentType() {
        // These three ids are also three of the four branches in build that chain get(), and
        // getMethod lists them too. They defer to the parent so its default applies instead of
        // JSON. QUERY_SCENE_RECORD_CONFIG also chains get() in build but is not listed here, so it
        // falls to the final branch and reports JSON_TYPE.
        if (httpRequestId == CREATE_TASK_TEMPLATE || httpRequestId == TASK_DETAIL_CHILDREN ||
                httpRequestId == GET_CHARGER_LIST) {
            // Whatever content type RequestSetting chooses by default is returned unchanged for
            // these three ids. This class does not fix that value itself.
            return super.getBodyContentType();
        } else if (httpRequestId == MULTIPART_FILE_UPLOAD) {
            // A file upload needs a multipart body to carry the file bytes. This branch pairs with
            // the postFile() call that build chains onto the uploadFile path for the same id.
            return MULTIPART_TYPE;
        } else {
            // The default for all remaining ids, so a new id added without touching this method is
            // sent with a JSON body.
            return JSON_TYPE;
        }
    }

    /**
     * Decides the HTTP verb from the stored request id. Only five ids defer to the parent, and
     * every other id, known or not, is sent as POST. A new read-only endpoint that should use the
     * parent's method has to be added to the list below, not only to build.
     */
    @Override
    public String getMethod() {
        // The five ids here are the three from getBodyContentType plus QUERY_TASK_TYPE and
        // QUERY_SCENE_RECORD_CONFIG. In build, four of them chain get(), but QUERY_TASK_TYPE sets
        // only its path. Changing this list alone does not change what build sets up for these
        // ids.
        if (httpRequestId == CREATE_TASK_TEMPLATE || httpRequestId == TASK_DETAIL_CHILDREN ||
                httpRequestId == GET_CHARGER_LIST
                ||httpRequestId == QUERY_TASK_TYPE
                ||httpRequestId == QUERY_SCENE_RECORD_CONFIG) {
            // Returns the parent's method, whatever RequestSetting settles on for these ids, such
            // as the result of the get() chained in build.
            return super.getMethod();
        } else {
            // A literal upper-case "POST" is returned for every other id. Example: TASK_DETAIL is
            // not in the list above, so it reports "POST" and, from getBodyContentType, JSON_TYPE.
            return "POST";
        }
    }

    /**
     * Fills in the request for one id with a single if/else-if chain, so only the first matching
     * branch runs. The httpRequestId parameter hides the field of the same name, and only the
     * parameter is tested here; requestParams is not read at all. An id with no branch leaves this
     * method without calling url(). That is the case for PLAN_TOP, TASK_TOP,
     * SYNC_SERVICE_BY_ORGANID, SAVE_INSPECT_DATA and every *_DB and *_LOCAL id except
     * QUERY_SERVICE_LIST_LOCAL.
     */
    @Override
    public void build(int httpRequestId, Object requestParams) {
        // Trace for GET_MY_PLAN: it fails nothing before this test and matches its second half.
        // The path is set to queryMyPlanByType, and getMethod and getBodyContentType make it a
        // JSON POST. GET_PLAN_LIST takes the same branch.
        if (httpRequestId == GET_PLAN_LIST || httpRequestId == GET_MY_PLAN) {
            // The paths are relative, with the first segment naming the service. This file uses
            // task-app-api, task-web-api, task-env-web-api, task-env-app-api, task-ibatch-api,
            // common-api and order-admin-api. How the host is prefixed is left to url() in the
            // parent.
            url("task-app-api/rest-api/v100/planQueryApi/planQueryAppRest/queryMyPlanByType");
        } else if (httpRequestId == SEARCH_PLAN) {
            // SEARCH_PLAN reads queryAllPlan, while the branch above reads queryMyPlanByType. Only
            // the id decides which endpoint is used; the parameters do not.
            url("task-app-api/rest-api/v100/planQueryApi/planQueryAppRest/queryAllPlan");
        } else if (httpRequestId == GET_TASK_LIST || httpRequestId == GET_MY_TASK) {
            url("task-app-api/rest-api/v100/taskQueryApi/taskQueryAppRest/queryMyTaskByType");
        } else if (httpRequestId == SEARCH_TASK) {
            url("task-app-api/rest-api/v100/taskQueryApi/taskQueryAppRest/queryAllTask");
        } else if (httpRequestId == PLAN_BASE_INFO) {
            url("task-app-api/rest-api/v100/planInstApi/planInstAppRest/queryPlanInst");
        } else if (httpRequestId == PLAN_INST) {
            url("task-app-api/rest-api/v100/planInstApi/planInstAppRest/getPlanInstMsg");
        } else if (httpRequestId == TASK_DETAIL) {
            url("task-app-api/rest-api/v100/taskApi/taskActionAppRest/queryTaskDetail");
        } else if (httpRequestId == PLAN_TASK_LIST) {
            url("task-app-api/rest-api/v100/taskApi/taskActionAppRest/queryTaskByPlan");
        } else if (httpRequestId == PLAN_TASK_FEEDBACK) {
            url("task-app-api/rest-api/v100/feedBackApi/feedBackActionAppRest/insertFeedBack");
        } else if (httpRequestId == PLAN_TASK_FEEDBACK_LIST) {
            url("task-app-api/rest-api/v100/feedBackApi/feedBackActionAppRest/queryFeedBackPage");
        } else if (httpRequestId == MY_APPROVE_LIST) {
            url("task-app-api/rest-api/v100/planInstApi/planInstAppRest/queryMyApprovalPage");
        } else if (httpRequestId == APPROVE_HISTORY_LIST) {
            url("task-app-api/rest-api/v100/planInstApi/planInstAppRest/queryMyApprovalHisPage");
        } else if (httpRequestId == GET_APPROVE_DETAIL) {
            url("task-app-api/rest-api/v100/planInstApi/planInstAppRest/getPlanApprovalByDesc");
        } else if (httpRequestId == SUBMIT_APPROVE_RESULT) {
            url("task-app-api/rest-api/v100/planInstApi/planInstAppRest/submitOpinions");
        }else if (httpRequestId == CREATE_TASK_TEMPLATE) {
            // The result of url() is chainable, and get() here switches this request to GET.
            // CREATE_TASK_TEMPLATE also appears in the fallback lists of both overrides, so its
            // verb and content type come from the parent.
            url("task-app-api/rest-api/v100/taskQueryApi/taskQueryAppRest/queryTaskDefTemplate").get();

        } else if (httpRequestId == SUBMIT_CREATE_TASK) {
            url("task-app-api/rest-api/v100/taskApi/taskActionAppRest/insertOutSideTask");
        } else if (httpRequestId == TASK_EDIT) {
            url("task-app-api/rest-api/v100/taskApi/taskActionAppRest/updateTask");
        } else if (httpRequestId == EDIT_CHARGER) {
            url("task-app-api/rest-api/v100/taskApi/taskActionAppRest/editChargePerson");
        } else if (httpRequestId == EDIT_CHECKER) {
            url("task-app-api/rest-api/v100/taskApi/taskActionAppRest/editCheckPerson");
        } else if (httpRequestId == EDIT_CHARGE_POST) {
            url("task-app-api/rest-api/v100/taskApi/taskActionAppRest/editChargePost");
        }  else if (httpRequestId == EDIT_CHECK_POST) {
            url("task-app-api/rest-api/v100/taskApi/taskActionAppRest/editCheckPost");
        } else if (httpRequestId == CHECK_PLAN) {
            url("task-app-api/rest-api/v100/planInstApi/planInstAppRest/checkPlanInst");
        } else if (httpRequestId == CHECK_TASK) {
            url("task-app-api/rest-api/v100/taskApi/taskActionAppRest/checkTask");
        } else if (httpRequestId == PLAN_TRACK) {
            url("task-app-api/rest-api/v100/taskCommon/taskOpLogAppRest/queryTaskOpLogList");
        } else if (httpRequestId == TASK_TRACK) {
            // TASK_TRACK gets the same queryTaskOpLogList path as PLAN_TRACK above. The server
            // cannot tell the two ids apart by URL, so any plan-versus-task difference must come
            // from the parameters.
            url("task-app-api/rest-api/v100/taskCommon/taskOpLogAppRest/queryTaskOpLogList");
        } else if (httpRequestId == TASK_DETAIL_CHILDREN) {
            // Another get() branch; TASK_DETAIL_CHILDREN is in both fallback lists, matching
            // CREATE_TASK_TEMPLATE and GET_CHARGER_LIST.
            url("task-app-api/rest-api/v100/taskApi/taskItemActionAppRest/selectTaskItemRefTask").get();
        } else if (httpRequestId == TASK_ITEM_ADD) {
            url("task-app-api/rest-api/v100/taskApi/taskItemActionAppRest/insertTaskItemRefTask");
        } else if (httpRequestId == TASK_ITEM_EDIT) {
            url("task-app-api/rest-api/v100/taskApi/taskItemActionAppRest/updateTaskItemRefTask");
        } else if (httpRequestId == TASK_ITEM_DELETE) {
            url("task-app-api/rest-api/v100/taskApi/taskItemActionAppRest/deleteTaskItemRefTask");
        } else if (httpRequestId == TASK_ITEM_COMPLETE) {
            url("task-app-api/rest-api/v100/taskApi/taskItemActionAppRest/updateCompleteTaskItemRefTask");
        } else if (httpRequestId == PLAN_PRIVILEGE) {
            // Plan and task privilege calls go to task-web-api. The ENV_ variants right after use
            // the same controller and method names under task-env-web-api, so only the service
            // prefix differs.
            url("task-web-api/rest-api/v100/taskPrivilegeCommonApi/taskPrivilegeCommonWebRest/getPlanPrivilege");
        } else if (httpRequestId == ENV_PLAN_PRIVILEGE) {
            url("task-env-web-api/rest-api/v100/taskPrivilegeCommonApi/taskPrivilegeCommonWebRest/getPlanPrivilege");
        } else if (httpRequestId == TASK_PRIVILEGE) {
            url("task-web-api/rest-api/v100/taskPrivilegeCommonApi/taskPrivilegeCommonWebRest/getTaskPrivilege");
        } else if (httpRequestId == ENV_TASK_PRIVILEGE) {
            url("task-env-web-api/rest-api/v100/taskPrivilegeCommonApi/taskPrivilegeCommonWebRest/getTaskPrivilege");
        } else if (httpRequestId == COMPLETE_PLAN) {
            url("task-app-api/rest-api/v100/planInstApi/planInstAppRest/completePlanInst");
        } else if (httpRequestId == COMPLETE_TASK) {
            url("task-app-api/rest-api/v100/taskApi/taskActionAppRest/finishTask");
        } else if (httpRequestId == CANCEL_PLAN) {
            url("task-app-api/rest-api/v100/planInstApi/planInstAppRest/cancelPlanInst");
        } else if (httpRequestId == STARTUP_PLAN) {
            url("task-app-api/rest-api/v100/planInstApi/planInstAppRest/startupPlanInst");
        } else if (httpRequestId == MULTIPART_FILE_UPLOAD) {
            // postFile() is chained only here, and getBodyContentType returns MULTIPART_TYPE only
            // for this id. getMethod gives it "POST" by default, so all three settings line up for
            // an upload.
            url("task-ibatch-api/rest-api/v100/taskManager/taskFileAction/uploadFile").postFile();
        } else if (httpRequestId == DELETE_FILE) {
            url("task-ibatch-api/rest-api/v100/taskManager/taskFileAction/deleteFile");
        } else if (httpRequestId == DOWNLOAD_FILE) {
            // The path ends with "?fileId=" and an empty value. Whatever is appended is taken as
            // the fileId query value, and nothing in this method appends it.
            url("task-ibatch-api/rest-api/v100/taskManager/taskFileAction/downloadFile?fileId=");
        } else if (httpRequestId == GET_CHARGER_LIST) {
            // The only branch with a "v5/common" path and a ".json" suffix. It chains get() like
            // the other ids in the fallback lists.
            url("common-api/rest-api/v5/common/pub/admin/queryUsersPageByOrganId.json").get();
        }
        // 计划下 关联计划
        else if (httpRequestId == QUERY_RELATE_PLAN) {
            url("task-app-api/rest-api/v100/planInstApi/planInstAppRest/queryPlanByRelPage");
        }
        // 工单下 关联计划
        else if (httpRequestId == RELATE_PLAN) {
            url("task-app-api/rest-api/v100/taskApi/taskActionAppRest/taskLinkPlan");
        }
        else if (httpRequestId == ORDER_RELATE_TASK_ITEM) {
            url("task-app-api/rest-api/v100/taskCommon/taskItemRefAppRest/addTaskItemRef");
        } else if (httpRequestId == NO_ASSESS_INDEX_LIST) {
            url("task-app-api/rest-api/v100/inspectApi/inspectInstAppRest/queryNoInspectInstPage");
        } else if (httpRequestId == ASSESSED_INDEX_LIST) {
            url("task-app-api/rest-api/v100/inspectApi/inspectInstAppRest/queryInspectInstPage");
        } else if (httpRequestId == SUBMIT_CHECK_SCORE) {
            url("task-app-api/rest-api/v100/inspectApi/inspectInstAppRest/submitCheckScore");
        } else if (httpRequestId == QUERY_ASSESS_DETAIL) {
            url("task-app-api/rest-api/v100/inspectApi/inspectInstAppRest/queryInspectInstDetail");
        } else if (httpRequestId == GENERATE_REPORT_DETAIL) {
            url("task-app-api/rest-api/v100/inspectApi/inspectInstAppRest/queryReportData");
        } else if (httpRequestId == SUBMIT_REPORT_DATA) {
            url("task-app-api/rest-api/v100/inspectApi/inspectInstAppRest/submitDataReport");
        } else if (httpRequestId == INSPECT_REPORT_DETAIL) {
            url("task-app-api/rest-api/v100/inspectApi/inspectInstAppRest/queryInspectReportDetail");
        } else if (httpRequestId == INDEX_STANDARD_LIST) {
            url("task-app-api/rest-api/v100/indexStandardApi/indexStandardAppRest/queryIndexStandardList");
        } else if (httpRequestId == INDEX_STANDARD_DETAIL) {
            url("task-app-api/rest-api/v100/indexStandardApi/indexStandardAppRest/queryIndexStandardDetail");
        }
        // 质量检查任务， 已评估、未评估任务分类
        else if (httpRequestId == QUERY_NO_ASSESED_CLASSIFICS || httpRequestId == QUERY_ASSESED_CLASSIFICS) {
            // Both classification ids, assessed and not assessed, share this one
            // queryClassificAllByInst path. Which set the server returns depends on the
            // parameters, not on the URL.
            url("task-app-api/rest-api/v100/inspectApi/inspectInstAppRest/queryClassificAllByInst");
        } else if (httpRequestId == QUERY_SERVICE_LIST) {
            // QUERY_SERVICE_LIST and the next branch's QUERY_SERVICE_LIST_LOCAL build the
            // identical order-admin-api path. Of the local ids, only this one is given a URL.
            url("order-admin-api/rest-api/v5/order/template/queryServiceByDifId");
        } else if (httpRequestId == QUERY_SERVICE_LIST_LOCAL) {
            url("order-admin-api/rest-api/v5/order/template/queryServiceByDifId");
        } else if (httpRequestId == ORDER_RELATE_INDEX) {
            url("task-app-api/rest-api/v100/inspectApi/inspectInstAppRest/instIndexRefOrder");
        } else if (httpRequestId == QUERY_WARN_EVENTS) {
            url("task-app-api/rest-api/v100/warnConfigApi/warnConfigAppRest/queryWarnConfigLog");
        } else if (httpRequestId == GET_WARN_DETAIL) {
            url("task-app-api/rest-api/v100/warnConfigApi/warnConfigAppRest/queryWarnConfigLogDetail");
        } else if (httpRequestId == QUERY_INSPECT_TASKS) {
            url("task-app-api/rest-api/v100/taskQueryApi/taskQueryAppRest/queryInspectTask");
        } else if (httpRequestId == SYNC_INDEXS_BY_TASKID) {
            // SYNC_INDEXS_BY_TASKID is served by queryInspectInstByTaskIds. The related
            // QUERY_INDEXS_BY_TASKID_DB has no branch here, so no path is built for it.
            url("task-app-api/rest-api/v100/inspectApi/inspectInstAppRest/queryInspectInstByTaskIds");
        } else if (httpRequestId == BATCH_SUBMIT_ORDER) {
            url("task-app-api/rest-api/v100/inspectApi/inspectInstAppRest/submitBatchOrder");
        } else if (httpRequestId == QUERY_RECORD_PAGE_LIST) {
            url("task-app-api/rest-api/v100/recordApi/recordActionAppRest/queryRecordPageList");
        } else if (httpRequestId == QUALITY_SUBMIT_RECORD) {
            url("task-app-api/rest-api/v100/recordApi/recordActionAppRest/insertRecord");
        } else if (httpRequestId == QUALITY_RECORD_DETAIL) {
            url("task-app-api/rest-api/v100/recordApi/recordActionAppRest/queryIndexRecordDetail");
        } else if (httpRequestId == SUBMIT_ORDER) {
            url("task-app-api/rest-api/v100/recordApi/recordActionAppRest/submitOrder");
        } else if (httpRequestId == GET_PHOTO_RATE) {
            url("task-app-api/rest-api/v100/recordApi/recordActionAppRest/queryPhotoRate");
        } else if (httpRequestId == QUERY_PROBLEM_TYPE) {
            url("task-app-api/rest-api/v100/recordApi/recordActionAppRest/queryRecordTypeList");
        } else if (httpRequestId == QUERY_WORK_OBJECT) {
            // Work object, record and standard calls from this branch to ENVIRONMENT_SUBMIT_ORDER
            // go to task-env-app-api. Several of them reuse recordActionAppRest method names from
            // the task-app-api branches above, such as queryRecordPageList, insertRecord and
            // submitOrder.
            url("task-env-app-api/rest-api/v100/recordApi/recordActionAppRest/queryWorkObjectByTaskId");
        } else if (httpRequestId == QUERY_WORK_OBJECT_TYPE) {
            url("task-env-app-api/rest-api/v100/recordApi/recordActionAppRest/queryWorkObjectTypeByTaskId");
        } else if (httpRequestId == ENVIRONMENT_RECORD_LIST) {
            url("task-env-app-api/rest-api/v100/recordApi/recordActionAppRest/queryRecordPageList");
        } else if (httpRequestId == ENVIRONMENT_SUBMIT_RECORD) {
            url("task-env-app-api/rest-api/v100/recordApi/recordActionAppRest/insertRecord");
        } else if (httpRequestId == ENVIRONMENT_STANDARD_LIST) {
            url("task-env-app-api/rest-api/v100/recordApi/recordActionAppRest/queryStandardInstList");
        } else if (httpRequestId == ENVIRONMENT_RECORD_DETAIL) {
            url("task-env-app-api/rest-api/v100/recordApi/recordActionAppRest/queryRecordDetail");
        } else if (httpRequestId == ENVIRONMENT_SUBMIT_ORDER) {
            url("task-env-app-api/rest-api/v100/recordApi/recordActionAppRest/submitOrder");
        }else if (httpRequestId == POST_LIST) {
            url("task-app-api/rest-api/v100/taskApi/postWebRest/queryPostInfoListByOrganId");
        }else if (httpRequestId == QUERY_ORGAN_TREE) {
            url("task-app-api/rest-api/v100/taskApi/postWebRest/queryOrganTree");
        }else if (httpRequestId == QUERY_USERS_BY_POSTIDS) {
            url("task-app-api/rest-api/v100/taskApi/postWebRest/queryUserListByPostIds");
        }else if (httpRequestId == QUERY_RULE_CONFIG) {
            // The only branch that calls dataType, handing it getObjectType(TaskRuleConfig.class).
            // That is why TaskRuleConfig is imported; no other branch sets a type this way.
            url("task-app-api/rest-api/v100/businessRuleConfigApi/ruleConfigWebRest/ruleConfigQuery").dataType(getObjectType(TaskRuleConfig.class));
        }else if (httpRequestId == SAVA_PROBLEM_TYPE) {
            // SAVA_PROBLEM_TYPE is mapped to queryRecordTypeListByCache, a query path, and still
            // goes out as a JSON POST by the defaults above.
            url("task-app-api/rest-api/v100/recordApi/recordActionAppRest/queryRecordTypeListByCache");
        } else if (httpRequestId == QUERY_SUB_SCORE) {
            url("task-app-api/rest-api/v100/recordApi/recordActionAppRest/querySubScoreByInstId");
        }else if (httpRequestId == QUERY_TEMPLATE_INST) {
            url("task-app-api/rest-api/v100/recordApi/recordActionAppRest/getTempInfoByTemplateCode");
        }
        else if (httpRequestId == QUERY_BUSI_TYPE) {
            url("task-app-api/rest-api/v100/recordApi/recordActionAppRest/getBusiTypeInfo");
        }
        else if (httpRequestId == QUERY_TASK_TYPE) {
            // QUERY_TASK_TYPE has only its path set here, with no get(). getMethod still returns
            // the parent's method for it because it is listed there.
            url("task-app-api/rest-api/v100/taskApi/ConfigCodeAppRest/queryTaskList");
        }
        else if (httpRequestId == QUERY_SCENE_RECORD_CONFIG ) {
            // The path already ends in "?" with no parameters after it, and get() is chained.
            // getMethod therefore defers to the parent, while getBodyContentType still reports
            // JSON_TYPE, since this id is not in that method's list.
            url("task-app-api/rest-api/v100/taskApi/ConfigCodeAppRest/queryConfigCodeListByDic?").get();
        }
        else if (httpRequestId == QUERY_TASK_RANK_RULE ) {
            // Goes to task-app-api's ruleRankConfigWebRest. QUERY_TASK_RANK_RULE_LOCAL and
            // SAVE_INDEX_RANK_RESULT have no branch, so no path is built for them.
            url("task-app-api/rest-api/v100/businessRuleConfigApi/ruleRankConfigWebRest/queryTaskRuleRankList");
        }
		else if (httpRequestId == REPORT_RANK_DATA) {
            // Last branch of the chain: REPORT_RANK_DATA reads queryRankGraph on task-web-api's
            // inspectInstWebRest. It is sent as a JSON POST by the defaults.
            url("task-web-api/rest-api/v100/inspectApi/inspectInstWebRest/queryRankGraph");
        }
    }
}
