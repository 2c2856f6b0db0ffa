/*
 * Part of the backend stand-in (see StandInServer): the task server of com.jallatro.task on the host
 * of BaseEndpoints (task-app-api v100, task-web-api privileges, task-env-app-api and task-env-web-api
 * environment checks, task-ibatch-api files), for staff with a session there. Answers are
 * {code, message, data}, code "0" done. Seeded from stubs/standin/data/task.json.
 * - plans (table "taskPlans") and tasks ("taskTasks"): creator, person or post in charge,
 *   collaborators, checker, status (1 not started, 2 awaiting approval, 3 in progress, 4 awaiting
 *   check, 5 closed) and execution result (1 executing, 3 passed, 4 failed, 5 closed; 6 is
 *   reported for an executing one past its deadline). Starting a plan with an approver asks for
 *   approval ("taskApprovals"); completing moves to the check, the check closes it or sends it
 *   back with a new deadline; cancelling closes it. The buttons a user gets (privilege codes)
 *   follow the user's part and the status. Every action is kept in the track ("taskOpLogs").
 * - task items ("taskItems"), feedback ("taskFeedback"; completions leave feedback too), files
 *   uploaded (bytes kept in memory, rows in "taskFiles"), posts and organisations (the order
 *   module's "orderPosts", "orderPostStaff" and "orderOrgans").
 * - quality inspection: index instances of a task ("taskIndexes") with their standards
 *   ("taskStandards"), site records ("taskRecords": a record checks its index, deducts score,
 *   may open a work order in the order module's "orders"), reports ("taskReports"), rank rules,
 *   problem types, record configs, the task rule and the rectification templates; the offline
 *   download of a user's quality tasks and their indexes.
 * - environment checks: work objects of a task ("taskWorkObjects") and their records.
 * - warnings: warning events ("taskWarnRecords") of the caller's communities and their rules
 *   ("taskWarnConfigs").
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static standin.server.BaseEndpoints.HOST;
import static standin.server.BaseEndpoints.fail;
import static standin.server.BaseEndpoints.ok;
import static standin.server.BaseEndpoints.staff;
import static standin.server.BaseEndpoints.str;

final class TaskEndpoints implements StandInServer.Area {

    static final String TA = "/task-app-api/rest-api/v100/";
    static final String ENV = "/task-env-app-api/rest-api/v100/recordApi/recordActionAppRest/";
    static final String BAD = "-1";

    private final Map<String, byte[]> fileBytes = new ConcurrentHashMap<>();

    interface Action {
        void run(Call c, JsonObject p, JsonObject me) throws Exception;
    }

    /** GET and POST alike: the app sends some of these as queries and others as bodies. */
    private static void any(StandInServer s, String path, Action action) {
        StandInServer.Handler h = c -> {
            JsonObject me = staff(c);
            if (me != null) {
                action.run(c, params(c), me);
            }
        };
        s.route("GET", HOST, path, h);
        s.route("POST", HOST, path, h);
    }

    @Override
    public void register(StandInServer s) {
        // plans
        any(s, TA + "planQueryApi/planQueryAppRest/queryMyPlanByType", (c, p, me) -> planList(c, p, me, false));
        any(s, TA + "planQueryApi/planQueryAppRest/queryAllPlan", (c, p, me) -> planList(c, p, me, true));
        any(s, TA + "planInstApi/planInstAppRest/queryPlanInst", this::planDetail);
        any(s, TA + "planInstApi/planInstAppRest/getPlanInstMsg", this::planDetail);
        any(s, TA + "planInstApi/planInstAppRest/startupPlanInst", this::startPlan);
        any(s, TA + "planInstApi/planInstAppRest/cancelPlanInst", this::cancelPlan);
        any(s, TA + "planInstApi/planInstAppRest/completePlanInst", this::completePlan);
        any(s, TA + "planInstApi/planInstAppRest/checkPlanInst", this::checkPlan);
        any(s, TA + "planInstApi/planInstAppRest/queryMyApprovalPage", (c, p, me) -> approvals(c, p, me, false));
        any(s, TA + "planInstApi/planInstAppRest/queryMyApprovalHisPage", (c, p, me) -> approvals(c, p, me, true));
        any(s, TA + "planInstApi/planInstAppRest/getPlanApprovalByDesc", this::approvalDetail);
        any(s, TA + "planInstApi/planInstAppRest/submitOpinions", this::submitOpinion);
        any(s, TA + "planInstApi/planInstAppRest/queryPlanByRelPage", this::relatablePlans);
        any(s, "/task-web-api/rest-api/v100/taskPrivilegeCommonApi/taskPrivilegeCommonWebRest/getPlanPrivilege", this::planPrivilege);
        any(s, "/task-env-web-api/rest-api/v100/taskPrivilegeCommonApi/taskPrivilegeCommonWebRest/getPlanPrivilege", this::planPrivilege);
        // tasks
        any(s, TA + "taskQueryApi/taskQueryAppRest/queryMyTaskByType", this::myTasks);
        any(s, TA + "taskQueryApi/taskQueryAppRest/queryAllTask", this::allTasks);
        any(s, TA + "taskApi/ConfigCodeAppRest/queryTaskList", this::taskCodes);
        any(s, TA + "taskApi/taskActionAppRest/queryTaskDetail", this::taskDetail);
        any(s, TA + "taskApi/taskActionAppRest/queryTaskByPlan", this::planTasks);
        any(s, TA + "taskApi/taskActionAppRest/insertOutSideTask", (c, p, me) -> saveTask(c, p, me, null));
        any(s, TA + "taskApi/taskActionAppRest/updateTask", this::updateTask);
        any(s, TA + "taskApi/taskActionAppRest/editChargePerson", (c, p, me) -> editRole(c, p, me, "chargePersonId", "chargePostId", "person in charge"));
        any(s, TA + "taskApi/taskActionAppRest/editCheckPerson", (c, p, me) -> editRole(c, p, me, "checkPersonId", "checkPostId", "checker"));
        any(s, TA + "taskApi/taskActionAppRest/editChargePost", (c, p, me) -> editRole(c, p, me, "chargePostId", "chargePersonId", "post in charge"));
        any(s, TA + "taskApi/taskActionAppRest/editCheckPost", (c, p, me) -> editRole(c, p, me, "checkPostId", "checkPersonId", "checking post"));
        any(s, TA + "taskApi/taskActionAppRest/finishTask", this::finishTask);
        any(s, TA + "taskApi/taskActionAppRest/checkTask", this::checkTask);
        any(s, TA + "taskApi/taskActionAppRest/taskLinkPlan", this::linkPlans);
        any(s, TA + "taskCommon/taskOpLogAppRest/queryTaskOpLogList", this::track);
        any(s, "/task-web-api/rest-api/v100/taskPrivilegeCommonApi/taskPrivilegeCommonWebRest/getTaskPrivilege", this::taskPrivilege);
        any(s, "/task-env-web-api/rest-api/v100/taskPrivilegeCommonApi/taskPrivilegeCommonWebRest/getTaskPrivilege", this::taskPrivilege);
        // task items
        any(s, TA + "taskApi/taskItemActionAppRest/selectTaskItemRefTask", this::items);
        any(s, TA + "taskApi/taskItemActionAppRest/insertTaskItemRefTask", this::addItem);
        any(s, TA + "taskApi/taskItemActionAppRest/updateTaskItemRefTask", this::editItem);
        any(s, TA + "taskApi/taskItemActionAppRest/deleteTaskItemRefTask", this::deleteItem);
        any(s, TA + "taskApi/taskItemActionAppRest/updateCompleteTaskItemRefTask", this::completeItem);
        // feedback
        any(s, TA + "feedBackApi/feedBackActionAppRest/queryFeedBackPage", this::feedbackList);
        any(s, TA + "feedBackApi/feedBackActionAppRest/insertFeedBack", this::addFeedback);
        // posts and organisations
        any(s, TA + "taskApi/postWebRest/queryPostInfoListByOrganId", this::posts);
        any(s, TA + "taskApi/postWebRest/queryOrganTree", this::organTree);
        any(s, TA + "taskApi/postWebRest/queryUserListByPostIds", this::postUsers);
        // files
        s.route("POST", HOST, "/task-ibatch-api/rest-api/v100/taskManager/taskFileAction/uploadFile", this::upload);
        s.route("GET", HOST, "/task-ibatch-api/rest-api/v100/taskManager/taskFileAction/downloadFile", this::download);
        any(s, "/task-ibatch-api/rest-api/v100/taskManager/taskFileAction/deleteFile", this::deleteFiles);
        // quality inspection
        any(s, TA + "inspectApi/inspectInstAppRest/queryNoInspectInstPage", (c, p, me) -> indexPage(c, p, me, "1"));
        any(s, TA + "inspectApi/inspectInstAppRest/queryInspectInstPage", (c, p, me) -> indexPage(c, p, me, "2"));
        any(s, TA + "inspectApi/inspectInstAppRest/queryInspectInstDetail", this::indexDetail);
        any(s, TA + "inspectApi/inspectInstAppRest/queryClassificAllByInst", this::classifics);
        any(s, TA + "inspectApi/inspectInstAppRest/submitCheckScore", this::submitRank);
        any(s, TA + "inspectApi/inspectInstAppRest/queryReportData", this::reportPreview);
        any(s, TA + "inspectApi/inspectInstAppRest/submitDataReport", this::submitReport);
        any(s, TA + "inspectApi/inspectInstAppRest/queryInspectReportDetail", this::reportDetail);
        any(s, TA + "inspectApi/inspectInstAppRest/queryInspectInstByTaskIds", this::downloadIndexes);
        any(s, "/task-web-api/rest-api/v100/inspectApi/inspectInstWebRest/queryRankGraph", this::rankGraph);
        any(s, TA + "indexStandardApi/indexStandardAppRest/queryIndexStandardList", this::standardList);
        any(s, TA + "taskQueryApi/taskQueryAppRest/queryInspectTask", this::inspectTasks);
        any(s, TA + "recordApi/recordActionAppRest/insertRecord", (c, p, me) -> insertRecord(c, p, me, false));
        any(s, TA + "recordApi/recordActionAppRest/queryRecordPageList", (c, p, me) -> recordPage(c, p, me, false));
        any(s, TA + "recordApi/recordActionAppRest/queryIndexRecordDetail", this::recordDetail);
        any(s, TA + "recordApi/recordActionAppRest/submitOrder", this::submitOrder);
        any(s, TA + "recordApi/recordActionAppRest/queryPhotoRate", this::photoRate);
        any(s, TA + "recordApi/recordActionAppRest/queryRecordTypeList", this::recordTypes);
        any(s, TA + "recordApi/recordActionAppRest/queryRecordTypeListByCache", this::recordTypeTree);
        any(s, TA + "recordApi/recordActionAppRest/querySubScoreByInstId", this::subScoreLeft);
        any(s, TA + "recordApi/recordActionAppRest/getTempInfoByTemplateCode", this::templates);
        any(s, TA + "recordApi/recordActionAppRest/getBusiTypeInfo", this::busiTypes);
        any(s, TA + "taskApi/ConfigCodeAppRest/queryConfigCodeListByDic", this::recordConfigs);
        any(s, TA + "businessRuleConfigApi/ruleConfigWebRest/ruleConfigQuery", this::taskRule);
        any(s, TA + "businessRuleConfigApi/ruleRankConfigWebRest/queryTaskRuleRankList", this::rankRules);
        any(s, "/order-admin-api/rest-api/v5/order/template/queryServiceByDifId", this::serviceByDifId);
        // environment checks
        any(s, ENV + "queryWorkObjectByTaskId", this::workObjects);
        any(s, ENV + "queryWorkObjectTypeByTaskId", this::workObjectTypes);
        any(s, ENV + "queryStandardInstList", this::envStandards);
        any(s, ENV + "insertRecord", (c, p, me) -> insertRecord(c, p, me, true));
        any(s, ENV + "queryRecordPageList", (c, p, me) -> recordPage(c, p, me, true));
        any(s, ENV + "queryRecordDetail", this::envRecordDetail);
        any(s, ENV + "submitOrder", this::submitOrder);
        // warnings
        any(s, TA + "warnConfigApi/warnConfigAppRest/queryWarnConfigLog", this::warnEvents);
        any(s, TA + "warnConfigApi/warnConfigAppRest/queryWarnConfigLogDetail", this::warnDetail);
    }

    // ---------------------------------------------------------------- request and rows

    /** The request's fields: a JSON body, a url-encoded body, a query, or a JSON text sent as the query. */
    static JsonObject params(Call c) throws IOException {
        JsonObject p = new JsonObject();
        for (String name : c.queryNames()) {
            if (name.trim().startsWith("{")) {
                merge(p, name);
            } else {
                p.addProperty(name, c.query(name));
            }
        }
        String type = c.header("Content-Type") == null ? "" : c.header("Content-Type").toLowerCase();
        if (!"GET".equals(c.method()) && !type.startsWith("multipart/")) {
            String text = new String(c.body(), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                merge(p, text);
            } else if (!text.isEmpty()) {
                for (String pair : text.split("&")) {
                    String[] kv = pair.split("=", 2);
                    p.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        }
        return p;
    }

    private static void merge(JsonObject into, String json) {
        JsonElement e = JsonParser.parseString(json);
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                into.add(f.getKey(), f.getValue());
            }
        }
    }

    /** A field as text ("" when absent or null). */
    static String s(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String field) {
        try {
            return Double.parseDouble(s(o, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static List<String> list(JsonObject o, String field) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(field);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsString());
            }
        } else if (e != null && !e.isJsonNull()) {
            out.addAll(split(e.getAsString()));
        }
        return out;
    }

    static List<String> split(String text) {
        List<String> out = new ArrayList<>();
        for (String x : text.split("[,、]")) {
            if (!x.trim().isEmpty()) {
                out.add(x.trim());
            }
        }
        return out;
    }

    static JsonArray array(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    static String now() {
        return BaseEndpoints.now();
    }

    static boolean past(String date) {
        try {
            String d = date.length() == 16 ? date + ":00" : date;
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(d).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    static JsonObject find(Call c, String table, String field, String value) {
        return value == null || value.isEmpty() ? null : c.store().find(table, field, value);
    }

    static JsonObject page(List<JsonObject> rows, JsonObject p) {
        int size = i(s(p, "pageLength"), 0);
        int no = i(s(p, "pageNo"), 1);
        JsonArray result = new JsonArray();
        int from = size <= 0 ? 0 : (Math.max(no, 1) - 1) * size;
        int to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
        for (int k = from; k < to; k++) {
            result.add(rows.get(k));
        }
        JsonObject paginator = new JsonObject();
        paginator.addProperty("totalCount", rows.size());
        paginator.addProperty("page", no);
        paginator.addProperty("items", size);
        JsonObject data = new JsonObject();
        data.add("paginator", paginator);
        data.add("resultList", result);
        return data;
    }

    static String id(Call c, String prefix) {
        return prefix + c.store().newId();
    }

    static boolean has(String commaList, String value) {
        return split(commaList).contains(value);
    }

    // ---------------------------------------------------------------- people

    static String me(JsonObject staff) {
        return str(staff, "userId");
    }

    /** A staff member's name by user id. */
    static String name(Call c, String userId) {
        if (userId == null || userId.isEmpty()) {
            return "";
        }
        JsonObject staff = c.store().find("propertyStaff", "userId", userId);
        JsonObject user = staff == null ? null : c.store().user(str(staff, "uid"));
        if (user != null) {
            return str(user, "cn");
        }
        JsonObject inPost = c.store().find("orderPostStaff", "userId", userId);
        return inPost == null ? userId : str(inPost, "userName");
    }

    static String names(Call c, List<String> userIds) {
        List<String> out = new ArrayList<>();
        for (String id : userIds) {
            out.add(name(c, id));
        }
        return String.join("、", out);
    }

    static String postName(Call c, String postIds) {
        List<String> out = new ArrayList<>();
        for (String id : split(postIds)) {
            JsonObject post = c.store().find("orderPosts", "postId", id);
            out.add(post == null ? id : str(post, "postName"));
        }
        return String.join("、", out);
    }

    static List<String> postsOf(Call c, String userId) {
        List<String> out = new ArrayList<>();
        for (JsonObject row : c.store().table("orderPostStaff")) {
            if (userId.equals(str(row, "userId"))) {
                out.add(str(row, "postId"));
            }
        }
        return out;
    }

    static boolean inPosts(Call c, String postIds, String userId) {
        for (String post : postsOf(c, userId)) {
            if (has(postIds, post)) {
                return true;
            }
        }
        return false;
    }

    // the parts a user plays in a plan or a task
    static boolean creator(JsonObject o, String user) {
        return user.equals(s(o, "createBy"));
    }

    static boolean charger(Call c, JsonObject o, String user) {
        return user.equals(s(o, "chargePersonId")) || inPosts(c, s(o, "chargePostId"), user);
    }

    static boolean collaborator(Call c, JsonObject o, String user) {
        return list(o, "collPersonIds").contains(user) || inPosts(c, s(o, "collPostId"), user);
    }

    static boolean checker(Call c, JsonObject o, String user) {
        return user.equals(s(o, "checkPersonId")) || inPosts(c, s(o, "checkPostId"), user);
    }

    static boolean involved(Call c, JsonObject o, String user) {
        return creator(o, user) || charger(c, o, user) || collaborator(c, o, user) || checker(c, o, user)
                || user.equals(s(o, "approverId"));
    }

    static boolean byType(Call c, JsonObject o, String type, String user) {
        switch (type) {
            case "CREATE_BY_ME":
                return creator(o, user);
            case "CHARGE_BY_ME":
                return charger(c, o, user);
            case "COOPERATION_BY_ME":
                return collaborator(c, o, user);
            case "CHECK_BY_ME":
                return checker(c, o, user);
            default:
                return involved(c, o, user) || !"1".equals(s(o, "privacyStatus"));
        }
    }

    /** The execution result to report: an executing one past its deadline is overdue (6). */
    static String exeStatus(JsonObject o) {
        String exe = s(o, "exeStatus");
        if ("1".equals(exe) && !s(o, "expDate").isEmpty() && past(s(o, "expDate"))) {
            return "6";
        }
        return exe;
    }

    static boolean matches(JsonObject o, JsonObject p) {
        String exe = s(p, "exeStatus");
        String status = s(p, "statusCd");
        return (exe.isEmpty() || has(exe, exeStatus(o))) && (status.isEmpty() || has(status, s(o, "statusCd")));
    }

    static void log(Call c, String refId, String refType, String opName, String person, String content) {
        JsonObject row = new JsonObject();
        row.addProperty("opId", id(c, "OP"));
        row.addProperty("refId", refId);
        row.addProperty("refType", refType);
        row.addProperty("opName", opName);
        row.addProperty("opPerson", person);
        row.addProperty("opContent", content);
        row.addProperty("createDate", now());
        c.store().table("taskOpLogs").add(row);
    }

    static void addRole(Call c, JsonObject out, JsonObject o) {
        out.addProperty("chargePersonId", s(o, "chargePersonId"));
        out.addProperty("chargePersonName", name(c, s(o, "chargePersonId")));
        out.addProperty("chargePostId", s(o, "chargePostId"));
        out.addProperty("chargePostName", postName(c, s(o, "chargePostId")));
        out.addProperty("collPersonNames", names(c, list(o, "collPersonIds")));
        out.addProperty("collPostId", s(o, "collPostId"));
        out.addProperty("collPostName", postName(c, s(o, "collPostId")));
        out.addProperty("checkPersonId", s(o, "checkPersonId"));
        out.addProperty("checkPersonName", name(c, s(o, "checkPersonId")));
        out.addProperty("checkPostId", s(o, "checkPostId"));
        out.addProperty("checkPostName", postName(c, s(o, "checkPostId")));
    }

    JsonArray files(Call c, JsonObject o) {
        JsonArray out = new JsonArray();
        for (String fileId : list(o, "files")) {
            JsonObject f = find(c, "taskFiles", "fileId", fileId);
            if (f != null) {
                JsonObject file = new JsonObject();
                file.addProperty("fileId", fileId);
                file.addProperty("fileName", s(f, "fileName"));
                file.addProperty("fileUrl", s(f, "fileName"));
                file.addProperty("fileSize", i(s(f, "fileSize"), 0));
                file.addProperty("reqFileUrl", "https://" + HOST + "/task-ibatch-api/rest-api/v100/taskManager/taskFileAction/downloadFile?fileId=" + fileId);
                out.add(file);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- plans

    static List<JsonObject> tasksOf(Call c, String planId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : c.store().table("taskTasks")) {
            if (planId.equals(s(t, "planId"))) {
                out.add(t);
            }
        }
        return out;
    }

    /** Task counts of a plan: total, completed, on time, passed. */
    static int[] counts(Call c, JsonObject plan) {
        int[] n = new int[4];
        for (JsonObject t : tasksOf(c, s(plan, "planId"))) {
            n[0]++;
            String status = s(t, "statusCd");
            if ("4".equals(status) || "5".equals(status)) {
                n[1]++;
                String done = s(t, "finishDate");
                if (!done.isEmpty() && done.compareTo(s(t, "expDate")) <= 0) {
                    n[2]++;
                }
            }
            if ("3".equals(s(t, "exeStatus"))) {
                n[3]++;
            }
        }
        return n;
    }

    JsonObject planRow(Call c, JsonObject plan) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"planId", "organId", "planTitle", "createDate", "lastUpdateDate", "bussType",
                "bussTypeName", "statusCd", "remark"}) {
            row.addProperty(f, s(plan, f));
        }
        row.addProperty("publishPersonName", name(c, s(plan, "createBy")));
        addRole(c, row, plan);
        row.addProperty("exePre", i(s(plan, "exePre"), 0));
        row.addProperty("isTop", i(s(plan, "isTop"), 0));
        row.addProperty("exeStatus", exeStatus(plan));
        int[] n = counts(c, plan);
        row.addProperty("totalTaskCount", n[0]);
        row.addProperty("completeTaskCount", n[1]);
        row.addProperty("onTimeTaskCount", n[2]);
        row.addProperty("passTaskCount", n[3]);
        return row;
    }

    private void planList(Call c, JsonObject p, JsonObject me, boolean all) throws IOException {
        String user = me(me);
        String type = s(p, "myPlanType");
        String title = s(p, "planTitle");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject plan : c.store().table("taskPlans")) {
            boolean mine = type.isEmpty() ? (all ? byType(c, plan, "", user) : involved(c, plan, user)) : byType(c, plan, type, user);
            if (mine && matches(plan, p) && (title.isEmpty() || s(plan, "planTitle").contains(title))) {
                rows.add(plan);
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, "createDate")).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject plan : rows) {
            out.add(planRow(c, plan));
        }
        ok(c, page(out, p));
    }

    private JsonObject plan(Call c, JsonObject p) throws IOException {
        JsonObject plan = find(c, "taskPlans", "planId", s(p, "planId"));
        if (plan == null) {
            fail(c, BAD, "计划不存在");
        }
        return plan;
    }

    private void planDetail(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject plan = plan(c, p);
        if (plan == null) {
            return;
        }
        ok(c, planInfo(c, plan));
    }

    JsonObject planInfo(Call c, JsonObject plan) {
        JsonObject out = new JsonObject();
        for (String f : new String[]{"planId", "planTitle", "beginDate", "expDate", "createDate", "lastUpdateDate",
                "privacyStatus", "remindType", "remark", "bussType"}) {
            out.addProperty(f, s(plan, f));
        }
        int[] n = counts(c, plan);
        out.addProperty("totalTaskCount", n[0]);
        out.addProperty("completedTaskCount", n[1]);
        out.addProperty("onTimeTaskCount", n[2]);
        out.addProperty("passTaskCount", n[3]);
        out.addProperty("exePre", i(s(plan, "exePre"), 0));
        out.addProperty("isTop", i(s(plan, "isTop"), 0));
        out.addProperty("remindMinute", i(s(plan, "remindMinute"), 0));
        out.addProperty("createBy", name(c, s(plan, "createBy")));
        out.addProperty("createByName", name(c, s(plan, "createBy")));
        addRole(c, out, plan);
        out.addProperty("collPersonIds", String.join("、", list(plan, "collPersonIds")));
        out.addProperty("statusCd", s(plan, "statusCd"));
        out.addProperty("exeStatus", exeStatus(plan));
        out.add("files", files(c, plan));
        return out;
    }

    static String planPrivileges(Call c, JsonObject plan, String user) {
        List<String> codes = new ArrayList<>();
        String status = s(plan, "statusCd");
        boolean open = !"0".equals(status) && !"5".equals(status);
        if (!involved(c, plan, user)) {
            return "";
        }
        codes.add("P_1009");
        if (open) {
            codes.add("P_1008");
        }
        if ("1".equals(status) && (creator(plan, user) || charger(c, plan, user))) {
            codes.add("P_1005");
        }
        if (("1".equals(status) || "2".equals(status) || "3".equals(status)) && creator(plan, user)) {
            codes.add("P_1004");
        }
        if ("3".equals(status) && charger(c, plan, user)) {
            codes.add("P_1010");
        }
        if ("4".equals(status) && checker(c, plan, user)) {
            codes.add("P_1011");
        }
        return String.join(",", codes);
    }

    private void planPrivilege(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject plan = plan(c, p);
        if (plan != null) {
            ok(c, planPrivileges(c, plan, me(me)));
        }
    }

    private boolean allowed(Call c, boolean can, String message) throws IOException {
        if (!can) {
            fail(c, BAD, message);
        }
        return can;
    }

    static void setStatus(JsonObject o, String status, String exe) {
        o.addProperty("statusCd", status);
        if (exe != null) {
            o.addProperty("exeStatus", exe);
        }
        o.addProperty("lastUpdateDate", now());
    }

    private void startPlan(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject plan = plan(c, p);
        String user = me(me);
        if (plan == null || !allowed(c, planPrivileges(c, plan, user).contains("P_1005"), "无权启动该计划")) {
            return;
        }
        String approver = s(plan, "approverId");
        if (!approver.isEmpty()) {
            JsonObject apply = new JsonObject();
            apply.addProperty("applyOrderId", id(c, "AP"));
            apply.addProperty("planId", s(plan, "planId"));
            apply.addProperty("applyUser", user);
            apply.addProperty("applyTime", now());
            apply.addProperty("approverId", approver);
            apply.addProperty("ifPass", "");
            c.store().table("taskApprovals").add(apply);
            setStatus(plan, "2", null);
            log(c, s(plan, "planId"), "1", "Start", user, "Sent for approval to " + name(c, approver));
            done(c, "计划已提交审批", null);
        } else {
            runPlan(c, plan);
            log(c, s(plan, "planId"), "1", "Start", user, "Plan started");
            done(c, "计划已启动", null);
        }
    }

    /** The plan goes into progress and its tasks not started yet with it. */
    static void runPlan(Call c, JsonObject plan) {
        setStatus(plan, "3", "1");
        for (JsonObject t : tasksOf(c, s(plan, "planId"))) {
            if ("1".equals(s(t, "statusCd"))) {
                setStatus(t, "3", "1");
            }
        }
    }

    private void cancelPlan(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject plan = plan(c, p);
        String user = me(me);
        if (plan == null || !allowed(c, planPrivileges(c, plan, user).contains("P_1004"), "无权取消该计划")) {
            return;
        }
        setStatus(plan, "5", "5");
        log(c, s(plan, "planId"), "1", "Cancel", user, "Plan cancelled");
        done(c, "计划已取消", null);
    }

    private void completePlan(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject plan = plan(c, p);
        String user = me(me);
        if (plan == null || !allowed(c, planPrivileges(c, plan, user).contains("P_1010"), "无权完成该计划")) {
            return;
        }
        String content = s(p, "fdContent").isEmpty() ? s(p, "checkRemark") : s(p, "fdContent");
        boolean check = !s(plan, "checkPersonId").isEmpty() || !s(plan, "checkPostId").isEmpty();
        setStatus(plan, check ? "4" : "5", check ? null : "3");
        plan.addProperty("finishDate", now());
        feedback(c, "1", s(plan, "planId"), user, content, "2", "Completion", "", list(p, "fileIds"));
        log(c, s(plan, "planId"), "1", "Complete", user, content);
        done(c, "计划已完成", null);
    }

    private void checkPlan(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject plan = plan(c, p);
        String user = me(me);
        if (plan == null || !allowed(c, planPrivileges(c, plan, user).contains("P_1011"), "无权核查该计划")) {
            return;
        }
        if (check(c, plan, p)) {
            plan.addProperty("planScore", s(p, "planScore"));
            log(c, s(plan, "planId"), "1", "Check", user, s(p, "checkRemark"));
            done(c, "核查已提交", null);
        }
    }

    /** A check result: 2 sends it back (with a new deadline when asked), 3, 4 and 5 close it. */
    private boolean check(Call c, JsonObject o, JsonObject p) throws IOException {
        String result = s(p, "exeStatus");
        if ("2".equals(result)) {
            setStatus(o, "3", "1");
            if ("1".equals(s(p, "isBack")) && !s(p, "expDate").isEmpty()) {
                o.addProperty("expDate", s(p, "expDate"));
            }
        } else if ("3".equals(result) || "4".equals(result) || "5".equals(result)) {
            setStatus(o, "5", result);
        } else {
            fail(c, BAD, "请选择核查结果");
            return false;
        }
        o.addProperty("checkRemark", s(p, "checkRemark"));
        return true;
    }

    // ---------------------------------------------------------------- approvals

    private void approvals(Call c, JsonObject p, JsonObject me, boolean history) throws IOException {
        String user = me(me);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : c.store().table("taskApprovals")) {
            if (user.equals(s(a, "approverId")) && history != s(a, "ifPass").isEmpty()) {
                JsonObject plan = find(c, "taskPlans", "planId", s(a, "planId"));
                JsonObject row = new JsonObject();
                row.addProperty("applyOrderId", s(a, "applyOrderId"));
                row.addProperty("applyUserName", name(c, s(a, "applyUser")));
                row.addProperty("applyTime", s(a, "applyTime"));
                row.addProperty("applyStatus", history ? "done" : "wait");
                row.addProperty("ifPass", s(a, "ifPass"));
                row.addProperty("reviewRemark", s(a, "reviewRemark"));
                row.addProperty("planId", s(a, "planId"));
                row.addProperty("planTitle", s(plan, "planTitle"));
                row.addProperty("exePre", s(plan, "exePre"));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, "applyTime")).reversed());
        ok(c, page(rows, p));
    }

    static JsonObject applyOf(Call c, String planId, String applyOrderId) {
        JsonObject last = null;
        for (JsonObject a : c.store().table("taskApprovals")) {
            if (!applyOrderId.isEmpty() ? applyOrderId.equals(s(a, "applyOrderId")) : planId.equals(s(a, "planId"))) {
                last = a;
            }
        }
        return last;
    }

    private void approvalDetail(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject plan = plan(c, p);
        if (plan == null) {
            return;
        }
        JsonObject apply = applyOf(c, s(plan, "planId"), "");
        if (apply == null) {
            fail(c, BAD, "该计划没有审批申请");
            return;
        }
        JsonObject applyInfo = new JsonObject();
        applyInfo.addProperty("applyOrderId", s(apply, "applyOrderId"));
        applyInfo.addProperty("applyUserName", name(c, s(apply, "applyUser")));
        applyInfo.addProperty("applyTime", s(apply, "applyTime"));
        JsonObject planDetail = planInfo(c, plan);
        planDetail.addProperty("createBy", s(plan, "createBy"));
        JsonArray tasks = new JsonArray();
        for (JsonObject t : tasksOf(c, s(plan, "planId"))) {
            JsonObject task = new JsonObject();
            for (String f : new String[]{"taskId", "taskName", "planId", "organId", "createDate"}) {
                task.addProperty(f, s(t, f));
            }
            JsonArray items = new JsonArray();
            for (JsonObject item : c.store().table("taskItems")) {
                if (s(t, "taskId").equals(s(item, "taskId"))) {
                    JsonObject it = new JsonObject();
                    it.addProperty("itemId", s(item, "itemId"));
                    it.addProperty("itemName", s(item, "itemName"));
                    it.addProperty("createDate", s(item, "createDate"));
                    items.add(it);
                }
            }
            task.add("taskItems", items);
            tasks.add(task);
        }
        JsonObject data = new JsonObject();
        data.add("applyInfo", applyInfo);
        data.add("planDetail", planDetail);
        data.add("taskDetails", tasks);
        ok(c, data);
    }

    private void submitOpinion(Call c, JsonObject p, JsonObject me) throws IOException {
        String user = me(me);
        JsonObject apply = applyOf(c, s(p, "planId"), s(p, "applyOrderId"));
        if (apply == null || !user.equals(s(apply, "approverId"))) {
            fail(c, BAD, "无权审批该计划");
            return;
        }
        if (!s(apply, "ifPass").isEmpty()) {
            fail(c, BAD, "该计划已审批");
            return;
        }
        String type = s(p, "approvalType");
        if (!"1".equals(type) && !"2".equals(type)) {
            fail(c, BAD, "请选择审批结果");
            return;
        }
        JsonObject plan = find(c, "taskPlans", "planId", s(apply, "planId"));
        apply.addProperty("ifPass", "1".equals(type) ? "ok" : "no");
        apply.addProperty("reviewRemark", s(p, "approvalOpinion"));
        apply.addProperty("reviewTime", now());
        if (plan != null) {
            if ("1".equals(type)) {
                runPlan(c, plan);
            } else {
                setStatus(plan, "1", null);
            }
            log(c, s(plan, "planId"), "1", "1".equals(type) ? "Approved" : "Rejected", user, s(p, "approvalOpinion"));
        }
        done(c, "审批已提交", null);
    }

    static void done(Call c, String message, Object data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", message);
        answer.add("data", data == null ? com.google.gson.JsonNull.INSTANCE : Call.GSON.toJsonTree(data));
        c.json(answer);
    }

    private void relatablePlans(Call c, JsonObject p, JsonObject me) throws IOException {
        String user = me(me);
        JsonObject task = find(c, "taskTasks", "taskId", s(p, "taskId"));
        List<String> linked = task == null ? new ArrayList<>() : list(task, "refPlanIds");
        String title = s(p, "planTitle");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject plan : c.store().table("taskPlans")) {
            String status = s(plan, "statusCd");
            if (involved(c, plan, user) && !linked.contains(s(plan, "planId")) && !"5".equals(status) && !"0".equals(status)
                    && (title.isEmpty() || s(plan, "planTitle").contains(title))) {
                rows.add(planRow(c, plan));
            }
        }
        ok(c, page(rows, p));
    }

    // ---------------------------------------------------------------- tasks

    JsonObject taskRow(Call c, JsonObject t) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"planId", "taskId", "taskName", "organId", "communityId", "beginDate", "createDate",
                "statusCd", "bussType", "bussTypeName", "scoreMode", "taskPriority", "privacyStatus"}) {
            row.addProperty(f, s(t, f));
        }
        addRole(c, row, t);
        row.addProperty("collPersonId", String.join(",", list(t, "collPersonIds")));
        row.addProperty("collPersonIds", String.join(",", list(t, "collPersonIds")));
        row.addProperty("exeStatus", i(exeStatus(t), 0));
        row.addProperty("isTimeOut", "6".equals(exeStatus(t)) ? 1 : 0);
        row.addProperty("isTop", i(s(t, "isTop"), 0));
        row.addProperty("groupId", s(t, "communityId"));
        row.addProperty("publishPersonName", name(c, s(t, "createBy")));
        row.addProperty("createBy", name(c, s(t, "createBy")));
        JsonObject community = find(c, "communities", "communityId", s(t, "communityId"));
        row.addProperty("communityName", s(community, "name"));
        row.addProperty("organName", s(community, "name"));
        row.addProperty("groupName", s(community, "name"));
        return row;
    }

    private List<JsonObject> visibleTasks(Call c, JsonObject p, String user, String type) {
        String name = s(p, "taskName");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : c.store().table("taskTasks")) {
            if (byType(c, t, type, user) && (name.isEmpty() || s(t, "taskName").contains(name))) {
                rows.add(t);
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, "beginDate")).reversed());
        return rows;
    }

    /** My tasks of one part, grouped by their start day (a search: a plain list of mine). */
    private void myTasks(Call c, JsonObject p, JsonObject me) throws IOException {
        String user = me(me);
        String type = s(p, "myTaskType");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : visibleTasks(c, p, user, type)) {
            if (matches(t, p) && (!type.isEmpty() || involved(c, t, user))) {
                rows.add(t);
            }
        }
        if (!type.isEmpty()) {
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonObject t : rows) {
                String day = s(t, "beginDate").length() >= 10 ? s(t, "beginDate").substring(0, 10) : s(t, "beginDate");
                groups.computeIfAbsent(day, k -> new JsonArray()).add(taskRow(c, t));
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("key", g.getKey());
                group.add("value", g.getValue());
                out.add(group);
            }
            ok(c, page(out, p));
        } else {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : rows) {
                out.add(taskRow(c, t));
            }
            ok(c, page(out, p));
        }
    }

    private void allTasks(Call c, JsonObject p, JsonObject me) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : visibleTasks(c, p, me(me), s(p, "myTaskType"))) {
            out.add(taskRow(c, t));
        }
        ok(c, page(out, p));
    }

    private void taskCodes(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject data = new JsonObject();
        data.add("exeStatus", new JsonArray());
        data.add("statusCd", new JsonArray());
        for (JsonObject code : c.store().table("taskCodes")) {
            JsonObject row = new JsonObject();
            row.addProperty("codeVal", s(code, "codeVal"));
            row.addProperty("codeName", s(code, "codeName"));
            data.getAsJsonArray(s(code, "type")).add(row);
        }
        ok(c, data);
    }

    private JsonObject task(Call c, JsonObject p) throws IOException {
        JsonObject task = find(c, "taskTasks", "taskId", s(p, "taskId"));
        if (task == null) {
            fail(c, BAD, "任务不存在");
        }
        return task;
    }

    static List<JsonObject> itemsOf(Call c, String taskId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : c.store().table("taskItems")) {
            if (taskId.equals(s(item, "taskId"))) {
                out.add(item);
            }
        }
        return out;
    }

    static List<JsonObject> indexesOf(Call c, String taskId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject index : c.store().table("taskIndexes")) {
            if (taskId.equals(s(index, "taskId"))) {
                out.add(index);
            }
        }
        return out;
    }

    private void taskDetail(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject t = task(c, p);
        if (t == null) {
            return;
        }
        if ("1".equals(s(t, "privacyStatus")) && !involved(c, t, me(me))) {
            fail(c, BAD, "私密任务不能查看");
            return;
        }
        JsonObject out = taskRow(c, t);
        for (String f : new String[]{"expDate", "remark", "exePre", "remindType", "checkRemark"}) {
            out.addProperty(f, s(t, f));
        }
        out.addProperty("createBy", s(t, "createBy"));
        out.addProperty("remindMinute", i(s(t, "remindMinute"), 0));
        JsonObject plan = find(c, "taskPlans", "planId", s(t, "planId"));
        out.addProperty("planTitle", s(plan, "planTitle"));
        List<String> titles = new ArrayList<>();
        for (String planId : list(t, "refPlanIds")) {
            JsonObject ref = find(c, "taskPlans", "planId", planId);
            titles.add(ref == null ? planId : s(ref, "planTitle"));
        }
        out.addProperty("refPlanIds", String.join(",", list(t, "refPlanIds")));
        out.addProperty("refPlanTitles", String.join("、", titles));
        int done = 0;
        List<JsonObject> items = itemsOf(c, s(t, "taskId"));
        for (JsonObject item : items) {
            if ("1".equals(s(item, "statusCd"))) {
                done++;
            }
        }
        out.addProperty("totalTaskCount", items.size());
        out.addProperty("completeTaskCount", done);
        out.addProperty("inspectNum", Integer.toString(indexesOf(c, s(t, "taskId")).size()));
        out.add("files", files(c, t));
        ok(c, out);
    }

    private void planTasks(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject t : tasksOf(c, s(p, "planId"))) {
            if (!"1".equals(s(t, "privacyStatus")) || involved(c, t, me(me))) {
                out.add(taskRow(c, t));
            }
        }
        ok(c, out);
    }

    static String taskPrivileges(Call c, JsonObject t, String user) {
        if (!involved(c, t, user)) {
            return "";
        }
        String status = s(t, "statusCd");
        boolean running = "3".equals(status);
        boolean mine = creator(t, user) || charger(c, t, user);
        List<String> codes = new ArrayList<>();
        codes.add("T_1010");
        if (!"0".equals(status) && !"5".equals(status)) {
            codes.add("T_1009");
        }
        if (running && creator(t, user)) {
            codes.add("T_1002");
            codes.add("T_1016");
        }
        if (running && charger(c, t, user)) {
            codes.add("T_1005");
        }
        if ("4".equals(status) && checker(c, t, user)) {
            codes.add("T_1004");
        }
        if (running && mine) {
            codes.add("T_1006");
            codes.add("T_1008");
        }
        if (running && charger(c, t, user) && ("4".equals(s(t, "bussType")) || "6".equals(s(t, "bussType")))) {
            codes.add("T_1015");
        }
        return String.join(",", codes);
    }

    private void taskPrivilege(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject t = task(c, p);
        if (t != null) {
            ok(c, taskPrivileges(c, t, me(me)));
        }
    }

    /** A new task (task null) or the creator's edit of one. */
    private void saveTask(Call c, JsonObject p, JsonObject me, JsonObject task) throws IOException {
        String user = me(me);
        boolean create = task == null;
        if (create) {
            if (s(p, "taskName").isEmpty() || s(p, "beginDate").isEmpty() || s(p, "expDate").isEmpty()) {
                fail(c, BAD, "请填写任务标题和起止时间");
                return;
            }
            if (s(p, "chargePersonId").isEmpty() && s(p, "chargePostId").isEmpty()) {
                fail(c, BAD, "请选择责任人");
                return;
            }
            if (s(p, "checkPersonId").isEmpty() && s(p, "checkPostId").isEmpty()) {
                fail(c, BAD, "请选择核查人");
                return;
            }
            if (s(p, "expDate").compareTo(s(p, "beginDate")) < 0) {
                fail(c, BAD, "结束时间不能早于开始时间");
                return;
            }
            task = new JsonObject();
            task.addProperty("taskId", id(c, "TK"));
            task.addProperty("createBy", user);
            task.addProperty("createDate", now());
            task.addProperty("communityId", str(me, "jobCommunity"));
            task.addProperty("organId", str(me, "organId"));
            task.addProperty("bussType", "1");
            task.addProperty("bussTypeName", "");
            task.add("files", new JsonArray());
            setStatus(task, "3", "1");
        }
        for (String f : new String[]{"taskName", "beginDate", "expDate", "privacyStatus", "taskPriority", "exePre",
                "remindType", "remindMinute", "remark"}) {
            if (p.has(f)) {
                task.addProperty(f, s(p, f));
            }
        }
        if (p.has("chargePersonId") || p.has("chargePostId")) {
            task.addProperty("chargePersonId", s(p, "chargePersonId"));
            task.addProperty("chargePostId", s(p, "chargePostId"));
        }
        if (p.has("collPersonIds") || p.has("collPostId")) {
            task.add("collPersonIds", array(list(p, "collPersonIds")));
            task.addProperty("collPostId", s(p, "collPostId"));
        }
        if (p.has("checkPersonId") || p.has("checkPostId")) {
            task.addProperty("checkPersonId", s(p, "checkPersonId"));
            task.addProperty("checkPostId", s(p, "checkPostId"));
        }
        JsonArray files = task.has("files") ? task.getAsJsonArray("files") : new JsonArray();
        for (String fileId : list(p, "taskFileIds")) {
            files.add(fileId);
        }
        task.add("files", files);
        task.addProperty("lastUpdateDate", now());
        if (create) {
            c.store().table("taskTasks").add(task);
            log(c, s(task, "taskId"), "2", "Create", user, s(task, "taskName"));
            done(c, "任务已发布", null);
        } else {
            log(c, s(task, "taskId"), "2", "Edit", user, s(task, "taskName"));
            done(c, "任务已修改", null);
        }
    }

    private void updateTask(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject t = task(c, p);
        if (t != null && allowed(c, taskPrivileges(c, t, me(me)).contains("T_1002"), "无权编辑该任务")) {
            saveTask(c, p, me, t);
        }
    }

    private void editRole(Call c, JsonObject p, JsonObject me, String field, String other, String what) throws IOException {
        JsonObject t = task(c, p);
        String user = me(me);
        if (t == null) {
            return;
        }
        boolean checkerField = field.startsWith("check");
        String privileges = taskPrivileges(c, t, user);
        boolean can = checkerField ? privileges.contains("T_1016")
                : privileges.contains("T_1002") || (user.equals(s(t, "chargePersonId")) && "3".equals(s(t, "statusCd")));
        if (!allowed(c, can, "无权更换")) {
            return;
        }
        t.addProperty(field, s(p, field));
        t.addProperty(other, "");
        String who = field.endsWith("PostId") ? postName(c, s(p, field)) : name(c, s(p, field));
        log(c, s(t, "taskId"), "2", "Change " + what, user, who);
        done(c, "更换成功", null);
    }

    private void finishTask(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject t = task(c, p);
        String user = me(me);
        if (t == null || !allowed(c, taskPrivileges(c, t, user).contains("T_1005"), "无权完成该任务")) {
            return;
        }
        boolean check = !s(t, "checkPersonId").isEmpty() || !s(t, "checkPostId").isEmpty();
        setStatus(t, check ? "4" : "5", check ? null : "3");
        t.addProperty("finishDate", now());
        feedback(c, "2", s(t, "taskId"), user, s(p, "fdContent"), "2", "Completion", "", list(p, "fileIds"));
        log(c, s(t, "taskId"), "2", "Complete", user, s(p, "fdContent"));
        done(c, "任务已完成", null);
    }

    private void checkTask(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject t = task(c, p);
        String user = me(me);
        if (t == null || !allowed(c, taskPrivileges(c, t, user).contains("T_1004"), "无权核查该任务")) {
            return;
        }
        if (check(c, t, p)) {
            t.addProperty("taskScore", s(p, "taskScore"));
            log(c, s(t, "taskId"), "2", "Check", user, s(p, "checkRemark"));
            done(c, "核查已提交", null);
        }
    }

    private void linkPlans(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject t = task(c, p);
        String user = me(me);
        if (t == null || !allowed(c, taskPrivileges(c, t, user).contains("T_1006"), "无权关联计划")) {
            return;
        }
        List<String> ids = list(t, "refPlanIds");
        for (String planId : list(p, "planIds")) {
            if (find(c, "taskPlans", "planId", planId) != null && !ids.contains(planId)) {
                ids.add(planId);
            }
        }
        t.add("refPlanIds", array(ids));
        log(c, s(t, "taskId"), "2", "Link plans", user, String.join(",", ids));
        done(c, "关联成功", null);
    }

    private void track(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonArray out = new JsonArray();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject op : c.store().table("taskOpLogs")) {
            if (s(p, "refId").equals(s(op, "refId")) && s(p, "refType").equals(s(op, "refType"))) {
                rows.add(op);
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, "createDate")).reversed());
        for (JsonObject op : rows) {
            JsonObject row = op.deepCopy();
            row.addProperty("opPersonName", name(c, s(op, "opPerson")));
            out.add(row);
        }
        ok(c, out);
    }

    // ---------------------------------------------------------------- task items

    private void items(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject item : itemsOf(c, s(p, "taskId"))) {
            JsonObject row = item.deepCopy();
            row.addProperty("exePerson", name(c, s(item, "exePerson")));
            out.add(row);
        }
        ok(c, out);
    }

    private boolean canEditItems(Call c, String taskId, JsonObject me) throws IOException {
        JsonObject t = find(c, "taskTasks", "taskId", taskId);
        if (t == null) {
            fail(c, BAD, "任务不存在");
            return false;
        }
        return allowed(c, taskPrivileges(c, t, me(me)).contains("T_1008"), "无权操作任务事项");
    }

    private void addItem(Call c, JsonObject p, JsonObject me) throws IOException {
        if (s(p, "itemName").trim().isEmpty()) {
            fail(c, BAD, "请输入事项名称");
            return;
        }
        if (!canEditItems(c, s(p, "taskId"), me)) {
            return;
        }
        JsonObject item = new JsonObject();
        item.addProperty("itemId", id(c, "IT"));
        item.addProperty("taskId", s(p, "taskId"));
        item.addProperty("itemName", s(p, "itemName"));
        item.addProperty("statusCd", "0");
        item.addProperty("createDate", now());
        c.store().table("taskItems").add(item);
        log(c, s(p, "taskId"), "2", "Add item", me(me), s(p, "itemName"));
        done(c, "已添加", null);
    }

    private JsonObject item(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject item = find(c, "taskItems", "itemId", s(p, "itemId"));
        if (item == null) {
            fail(c, BAD, "事项不存在");
            return null;
        }
        return canEditItems(c, s(item, "taskId"), me) ? item : null;
    }

    private void editItem(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject item = item(c, p, me);
        if (item != null) {
            if (s(p, "itemName").trim().isEmpty()) {
                fail(c, BAD, "请输入事项名称");
                return;
            }
            item.addProperty("itemName", s(p, "itemName"));
            done(c, "已修改", null);
        }
    }

    private void deleteItem(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject item = item(c, p, me);
        if (item != null) {
            c.store().table("taskItems").remove(item);
            log(c, s(item, "taskId"), "2", "Delete item", me(me), s(item, "itemName"));
            done(c, "已删除", null);
        }
    }

    private void completeItem(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject item = item(c, p, me);
        if (item == null) {
            return;
        }
        if ("1".equals(s(item, "statusCd"))) {
            fail(c, BAD, "事项已完成");
            return;
        }
        item.addProperty("statusCd", "1");
        item.addProperty("exePerson", me(me));
        item.addProperty("finishResult", s(p, "finishResult").isEmpty() ? "1" : s(p, "finishResult"));
        item.addProperty("finishScore", s(p, "finishScore"));
        item.addProperty("finishDate", now());
        if (!s(p, "fdContent").isEmpty()) {
            feedback(c, "2", s(item, "taskId"), me(me), s(p, "fdContent"), "3", "Item done", s(item, "itemName"), list(p, "fileIds"));
        }
        log(c, s(item, "taskId"), "2", "Item done", me(me), s(item, "itemName"));
        done(c, "事项已完成", null);
    }

    // ---------------------------------------------------------------- feedback

    static void feedback(Call c, String refType, String refId, String user, String content, String type, String typeName,
                         String itemName, List<String> fileIds) {
        if (content.isEmpty() && fileIds.isEmpty()) {
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("fdId", id(c, "FD"));
        row.addProperty("refType", refType);
        row.addProperty("refId", refId);
        row.addProperty("fdPerson", user);
        row.addProperty("fdContent", content);
        row.addProperty("fdType", type);
        row.addProperty("fdTypeName", typeName);
        row.addProperty("itemName", itemName);
        row.addProperty("createDate", now());
        row.add("files", array(fileIds));
        c.store().table("taskFeedback").add(row);
    }

    private void feedbackList(Call c, JsonObject p, JsonObject me) throws IOException {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : c.store().table("taskFeedback")) {
            if (s(p, "refId").equals(s(f, "refId")) && (s(p, "refType").isEmpty() || s(p, "refType").equals(s(f, "refType")))) {
                JsonObject row = f.deepCopy();
                row.addProperty("fdPersonName", name(c, s(f, "fdPerson")));
                row.add("files", files(c, f));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, "createDate")).reversed());
        ok(c, page(rows, p));
    }

    private void addFeedback(Call c, JsonObject p, JsonObject me) throws IOException {
        String refType = s(p, "refType");
        JsonObject ref = "1".equals(refType) ? find(c, "taskPlans", "planId", s(p, "refId")) : find(c, "taskTasks", "taskId", s(p, "refId"));
        if (ref == null) {
            fail(c, BAD, "反馈对象不存在");
            return;
        }
        String privileges = "1".equals(refType) ? planPrivileges(c, ref, me(me)) : taskPrivileges(c, ref, me(me));
        if (!allowed(c, privileges.contains("1".equals(refType) ? "P_1008" : "T_1009"), "无权反馈")) {
            return;
        }
        if (s(p, "fdContent").isEmpty()) {
            fail(c, BAD, "请输入反馈内容");
            return;
        }
        feedback(c, refType, s(p, "refId"), me(me), s(p, "fdContent"), "1", "Feedback", "", list(p, "fileIds"));
        log(c, s(p, "refId"), refType, "Feedback", me(me), s(p, "fdContent"));
        done(c, "反馈成功", null);
    }

    // ---------------------------------------------------------------- posts and organisations

    private void posts(Call c, JsonObject p, JsonObject me) throws IOException {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject post : c.store().table("orderPosts")) {
            if (s(p, "organId").isEmpty() || s(p, "organId").equals(s(post, "organId"))) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"postId", "postName", "postCode", "organName", "postDesc", "parPostId", "parPostName"}) {
                    row.addProperty(f, s(post, f));
                }
                rows.add(row);
            }
        }
        ok(c, page(rows, p));
    }

    private static JsonArray organChildren(JsonArray level, String organId) {
        for (JsonElement e : level) {
            JsonObject o = e.getAsJsonObject();
            if (organId.equals(s(o, "organId"))) {
                return o.has("children") ? o.getAsJsonArray("children") : new JsonArray();
            }
            JsonArray inner = o.has("children") ? organChildren(o.getAsJsonArray("children"), organId) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private void organTree(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonArray top = new JsonArray();
        for (JsonObject o : c.store().table("orderOrgans")) {
            top.add(o);
        }
        JsonArray level = s(p, "organId").isEmpty() ? top : organChildren(top, s(p, "organId"));
        List<JsonObject> rows = new ArrayList<>();
        if (level != null) {
            for (JsonElement e : level) {
                JsonObject o = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("organId", s(o, "organId"));
                row.addProperty("organName", s(o, "organName"));
                row.addProperty("hasChildren", o.has("children") && o.getAsJsonArray("children").size() > 0);
                rows.add(row);
            }
        }
        ok(c, page(rows, p));
    }

    private void postUsers(Call c, JsonObject p, JsonObject me) throws IOException {
        List<String> posts = list(p, "postIds");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : c.store().table("orderPostStaff")) {
            if (posts.contains(s(row, "postId"))) {
                JsonObject user = new JsonObject();
                user.addProperty("userId", s(row, "userId"));
                user.addProperty("userName", s(row, "userName"));
                user.addProperty("postName", postName(c, s(row, "postId")));
                rows.add(user);
            }
        }
        ok(c, page(rows, p));
    }

    // ---------------------------------------------------------------- files

    private void upload(Call c) throws Exception {
        JsonObject me = staff(c);
        if (me == null) {
            return;
        }
        JsonArray out = new JsonArray();
        for (Call.Part part : c.parts().values()) {
            if (part.filename == null) {
                continue;
            }
            String fileId = id(c, "F");
            fileBytes.put(fileId, part.bytes);
            JsonObject row = new JsonObject();
            row.addProperty("fileId", fileId);
            row.addProperty("fileName", URLDecoder.decode(part.filename, "UTF-8"));
            row.addProperty("fileSize", part.bytes.length);
            row.addProperty("contentType", part.contentType == null ? "application/octet-stream" : part.contentType);
            row.addProperty("createBy", me(me));
            c.store().table("taskFiles").add(row);
            JsonObject answer = new JsonObject();
            answer.addProperty("fileId", fileId);
            answer.addProperty("fileName", s(row, "fileName"));
            out.add(answer);
        }
        if (out.size() == 0) {
            fail(c, BAD, "没有文件");
            return;
        }
        done(c, "上传成功", out.toString());
    }

    private void download(Call c) throws Exception {
        String fileId = c.query("fileId");
        JsonObject row = find(c, "taskFiles", "fileId", fileId);
        byte[] bytes = fileId == null ? null : fileBytes.get(fileId);
        if (row == null || bytes == null) {
            c.status(404, "no such file");
            return;
        }
        c.bytes(s(row, "contentType"), bytes);
    }

    private void deleteFiles(Call c, JsonObject p, JsonObject me) throws IOException {
        List<String> ids = list(p, "fileIds");
        for (String fileId : ids) {
            JsonObject row = find(c, "taskFiles", "fileId", fileId);
            if (row != null) {
                c.store().table("taskFiles").remove(row);
                fileBytes.remove(fileId);
            }
        }
        for (String table : new String[]{"taskTasks", "taskPlans"}) {
            for (JsonObject o : c.store().table(table)) {
                List<String> kept = list(o, "files");
                if (kept.removeAll(ids)) {
                    o.add("files", array(kept));
                }
            }
        }
        done(c, "已删除", null);
    }

    // ---------------------------------------------------------------- quality inspection

    JsonObject indexRow(Call c, JsonObject index) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"instId", "taskId", "proId", "indexCode", "proName", "classificId", "classificName",
                "indexTempId", "checkIndex", "instState", "checkResult", "modDate", "remark", "checkReq", "orderId",
                "communityId", "rankId", "rankName"}) {
            row.addProperty(f, s(index, f));
        }
        row.addProperty("instStateName", "2".equals(s(index, "instState")) ? "Checked" : "To check");
        row.addProperty("checkResultName", "2".equals(s(index, "checkResult")) ? "Abnormal" : "1".equals(s(index, "checkResult")) ? "Normal" : "");
        row.addProperty("indexScore", d(index, "indexScore"));
        row.addProperty("totalScore", d(index, "indexScore"));
        row.addProperty("subScore", d(index, "subScore"));
        List<JsonObject> records = recordsOf(c, s(index, "instId"), null);
        row.addProperty("totalRecordNum", records.size());
        boolean photo = false;
        for (JsonObject r : records) {
            photo |= !list(r, "files").isEmpty();
        }
        row.addProperty("isTakePhoto", photo ? "1" : "0");
        row.add("standards", standardsOf(c, index, false));
        return row;
    }

    static List<JsonObject> recordsOf(Call c, String instId, String standardId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : c.store().table("taskRecords")) {
            if (instId.equals(s(r, "instId")) && (standardId == null || standardId.isEmpty() || standardId.equals(s(r, "standardId")))) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparing((JsonObject o) -> s(o, "createDate")).reversed());
        return out;
    }

    JsonArray standardsOf(Call c, JsonObject index, boolean withRecords) {
        JsonArray out = new JsonArray();
        for (JsonObject st : c.store().table("taskStandards")) {
            if (s(index, "indexTempId").equals(s(st, "indexTempId"))) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"standardId", "indexTempId", "checkName", "checkContent", "checkValue"}) {
                    row.addProperty(f, s(st, f));
                }
                row.addProperty("indexCheckId", s(st, "standardId"));
                row.addProperty("instId", s(index, "instId"));
                JsonArray files = new JsonArray();
                JsonArray records = new JsonArray();
                for (JsonObject r : recordsOf(c, s(index, "instId"), s(st, "standardId"))) {
                    for (String fileId : list(r, "files")) {
                        JsonObject f = new JsonObject();
                        f.addProperty("fileId", fileId);
                        files.add(f);
                    }
                    records.add(recordRow(c, r));
                }
                row.add("fileIceList", files);
                if (withRecords) {
                    row.add("recordList", records);
                }
                out.add(row);
            }
        }
        return out;
    }

    private static boolean indexMatches(JsonObject row, JsonObject p) {
        return (s(p, "proId").isEmpty() || s(p, "proId").equals(s(row, "proId")))
                && (s(p, "classificId").isEmpty() || s(p, "classificId").equals(s(row, "classificId")))
                && (s(p, "isTakePhoto").isEmpty() || s(p, "isTakePhoto").equals(s(row, "isTakePhoto")));
    }

    static String reportId(JsonObject task) {
        return "RP-" + s(task, "taskId");
    }

    static JsonObject reportOf(Call c, String taskId) {
        return find(c, "taskReports", "taskId", taskId);
    }

    private void indexPage(Call c, JsonObject p, JsonObject me, String state) throws IOException {
        JsonObject t = task(c, p);
        if (t == null) {
            return;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject index : indexesOf(c, s(t, "taskId"))) {
            JsonObject row = indexRow(c, index);
            if (state.equals(s(index, "instState")) && indexMatches(row, p)) {
                rows.add(row);
            }
        }
        JsonObject data = page(rows, p);
        JsonObject report = reportOf(c, s(t, "taskId"));
        // a quality task's report has its id from the start; it exists once it is generated
        data.addProperty("isReport", report == null ? "0" : "1");
        data.addProperty("indexReportId", reportId(t));
        ok(c, data);
    }

    private JsonObject index(Call c, JsonObject p) throws IOException {
        JsonObject index = find(c, "taskIndexes", "instId", s(p, "instId"));
        if (index == null) {
            fail(c, BAD, "检查项不存在");
        }
        return index;
    }

    private void indexDetail(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject index = index(c, p);
        if (index == null) {
            return;
        }
        JsonObject row = indexRow(c, index);
        JsonObject inst = new JsonObject();
        for (String f : new String[]{"modDate", "remark", "orderId", "checkResult", "instId", "instState", "checkResultName",
                "subScore", "indexCode", "communityId", "rankName", "rankId"}) {
            inst.add(f, row.get(f));
        }
        JsonArray files = new JsonArray();
        for (JsonObject r : recordsOf(c, s(index, "instId"), null)) {
            for (String fileId : list(r, "files")) {
                JsonObject f = new JsonObject();
                f.addProperty("fileId", fileId);
                files.add(f);
            }
        }
        inst.add("files", files);
        JsonObject def = new JsonObject();
        for (String f : new String[]{"indexTempId", "checkIndex", "proId", "classificId", "indexScore", "totalScore", "checkReq"}) {
            def.add(f, row.get(f));
        }
        def.addProperty("proIdName", s(index, "proName"));
        def.addProperty("classificIdName", s(index, "classificName"));
        def.add("standards", standardsOf(c, index, false));
        JsonObject data = new JsonObject();
        data.add("inst", inst);
        data.add("index", def);
        ok(c, data);
    }

    private void classifics(Call c, JsonObject p, JsonObject me) throws IOException {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        int sum = 0;
        for (JsonObject index : indexesOf(c, s(p, "taskId"))) {
            if (!s(p, "instState").isEmpty() && !s(p, "instState").equals(s(index, "instState"))) {
                continue;
            }
            if (!s(p, "proId").isEmpty() && !s(p, "proId").equals(s(index, "proId"))) {
                continue;
            }
            sum++;
            boolean pros = s(p, "proId").isEmpty();
            String key = pros ? s(index, "proId") : s(index, "classificId");
            JsonObject g = groups.computeIfAbsent(key, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("classificId", k);
                o.addProperty("classificName", pros ? s(index, "proName") : s(index, "classificName"));
                o.addProperty("classificType", pros ? 1 : 2);
                o.addProperty("sumInst", 0);
                return o;
            });
            g.addProperty("sumInst", g.get("sumInst").getAsInt() + 1);
        }
        JsonObject data = new JsonObject();
        data.addProperty("sumInst", sum);
        JsonArray childs = new JsonArray();
        for (JsonObject g : groups.values()) {
            childs.add(g);
        }
        data.add("childs", childs);
        ok(c, data);
    }

    private void submitRank(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject index = index(c, p);
        if (index == null) {
            return;
        }
        JsonObject rank = find(c, "taskRankRules", "rankId", s(p, "rankId"));
        if (rank == null) {
            fail(c, BAD, "请选择评级");
            return;
        }
        index.addProperty("rankId", s(rank, "rankId"));
        index.addProperty("rankName", s(rank, "rankName"));
        index.addProperty("instState", "2");
        index.addProperty("checkResult", "1");
        index.addProperty("modDate", now());
        done(c, "评级已提交", null);
    }

    /** The report's figures of a task as they stand (remaining indexes counted normal). */
    JsonObject reportFigures(Call c, JsonObject t) {
        int indexNum = 0, abnormal = 0, records = 0, abnormalRecords = 0, orders = 0, stdNum = 0, stdAbnormal = 0;
        double total = 0, sub = 0;
        for (JsonObject index : indexesOf(c, s(t, "taskId"))) {
            indexNum++;
            total += d(index, "indexScore");
            sub += d(index, "subScore");
            if ("2".equals(s(index, "checkResult"))) {
                abnormal++;
            }
            if (!s(index, "orderId").isEmpty()) {
                orders++;
            }
            for (JsonElement e : standardsOf(c, index, false)) {
                stdNum++;
                boolean bad = false;
                for (JsonObject r : recordsOf(c, s(index, "instId"), s(e.getAsJsonObject(), "standardId"))) {
                    bad |= "0".equals(s(r, "recordResult"));
                }
                if (bad) {
                    stdAbnormal++;
                }
            }
            for (JsonObject r : recordsOf(c, s(index, "instId"), null)) {
                records++;
                if ("0".equals(s(r, "recordResult"))) {
                    abnormalRecords++;
                }
                if (!s(r, "orderId").isEmpty()) {
                    orders++;
                }
            }
        }
        JsonObject community = find(c, "communities", "communityId", s(t, "communityId"));
        JsonObject data = new JsonObject();
        data.addProperty("communityId", s(t, "communityId"));
        data.addProperty("communityName", s(community, "name"));
        data.addProperty("inspectType", "1");
        data.addProperty("inspectTypeName", "Project");
        data.addProperty("inspectTypeValue", s(t, "communityId"));
        data.addProperty("inspectTypeValueName", s(community, "name"));
        data.addProperty("reportName", s(t, "taskName") + " report");
        data.addProperty("totalScore", total - sub);
        data.addProperty("subScore", sub);
        data.addProperty("indexNum", indexNum);
        data.addProperty("normalNum", indexNum - abnormal);
        data.addProperty("exceptionNum", abnormal);
        data.addProperty("subIndexNum", stdNum);
        data.addProperty("subNormalNum", stdNum - stdAbnormal);
        data.addProperty("subExceptionNum", stdAbnormal);
        data.addProperty("recordNum", records);
        data.addProperty("recordNormalNum", records - abnormalRecords);
        data.addProperty("recordExceptionNum", abnormalRecords);
        data.addProperty("orderNum", Integer.toString(orders));
        data.addProperty("scoreMode", s(t, "scoreMode"));
        return data;
    }

    private void reportPreview(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject t = task(c, p);
        if (t != null) {
            ok(c, reportFigures(c, t));
        }
    }

    private void submitReport(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject t = task(c, p);
        if (t == null || !allowed(c, charger(c, t, me(me)), "无权生成报告")) {
            return;
        }
        if (reportOf(c, s(t, "taskId")) != null) {
            fail(c, BAD, "报告已生成");
            return;
        }
        if (s(p, "reportName").isEmpty()) {
            fail(c, BAD, "请输入报告名称");
            return;
        }
        for (JsonObject index : indexesOf(c, s(t, "taskId"))) {
            if ("1".equals(s(index, "instState"))) {
                index.addProperty("instState", "2");
                index.addProperty("checkResult", "1");
                index.addProperty("modDate", now());
            }
        }
        JsonObject report = reportFigures(c, t);
        report.addProperty("indexReportId", reportId(t));
        report.addProperty("taskId", s(t, "taskId"));
        report.addProperty("reportName", s(p, "reportName"));
        report.addProperty("checkSummarize", s(p, "checkSummarize"));
        report.addProperty("createBy", me(me));
        report.addProperty("createDate", now());
        c.store().table("taskReports").add(report);
        log(c, s(t, "taskId"), "2", "Report", me(me), s(p, "reportName"));
        done(c, "报告已生成", s(report, "indexReportId"));
    }

    private void reportDetail(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject report = find(c, "taskReports", "indexReportId", s(p, "indexReportId"));
        if (report == null) {
            fail(c, BAD, "报告不存在");
            return;
        }
        JsonObject out = report.deepCopy();
        out.addProperty("createByName", name(c, s(report, "createBy")));
        ok(c, out);
    }

    private void rankGraph(Call c, JsonObject p, JsonObject me) throws IOException {
        Map<String, JsonObject> ranks = new LinkedHashMap<>();
        for (JsonObject index : indexesOf(c, s(p, "taskId"))) {
            if (s(index, "rankId").isEmpty()) {
                continue;
            }
            JsonObject r = ranks.computeIfAbsent(s(index, "rankId"), k -> {
                JsonObject o = new JsonObject();
                o.addProperty("rankId", k);
                o.addProperty("rankName", s(index, "rankName"));
                o.addProperty("num", 0);
                return o;
            });
            r.addProperty("num", r.get("num").getAsInt() + 1);
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : ranks.values()) {
            out.add(r);
        }
        ok(c, out);
    }

    private void standardList(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject index = index(c, p);
        if (index == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.add("resultList", standardsOf(c, index, true));
        ok(c, data);
    }

    /** The caller's quality tasks in progress, as the offline list keeps them. */
    private void inspectTasks(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject t : c.store().table("taskTasks")) {
            if ("4".equals(s(t, "bussType")) && "3".equals(s(t, "statusCd")) && charger(c, t, me(me))) {
                JsonObject row = taskRow(c, t);
                row.addProperty("expDate", s(t, "expDate"));
                row.addProperty("publishPerson", name(c, s(t, "createBy")));
                row.addProperty("chargePerson", name(c, s(t, "chargePersonId")));
                row.addProperty("refPlanIds", String.join(",", list(t, "refPlanIds")));
                row.addProperty("inspectType", "1");
                row.addProperty("inspectTypeValue", s(t, "communityId"));
                row.addProperty("bussIdName", s(t, "bussTypeName"));
                row.addProperty("photoRate", s(t, "photoRate"));
                out.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("resultList", out);
        ok(c, data);
    }

    /** Per task: its checked and unchecked indexes, their trees and their records. */
    private void downloadIndexes(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonArray out = new JsonArray();
        for (String taskId : list(p, "taskIds")) {
            JsonObject t = find(c, "taskTasks", "taskId", taskId);
            if (t == null || !charger(c, t, me(me))) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("taskId", taskId);
            JsonArray records = new JsonArray();
            for (String state : new String[]{"2", "1"}) {
                String side = "2".equals(state) ? "checked" : "unchecked";
                JsonArray indexes = new JsonArray();
                Map<String, JsonObject> pros = new LinkedHashMap<>();
                for (JsonObject index : indexesOf(c, taskId)) {
                    if (!state.equals(s(index, "instState"))) {
                        continue;
                    }
                    indexes.add(indexRow(c, index));
                    JsonObject pro = pros.computeIfAbsent(s(index, "proId"), k -> node(k, s(index, "proName"), 1));
                    JsonObject cls = null;
                    for (JsonElement e : pro.getAsJsonArray("childs")) {
                        if (s(index, "classificId").equals(s(e.getAsJsonObject(), "classificId"))) {
                            cls = e.getAsJsonObject();
                        }
                    }
                    if (cls == null) {
                        cls = node(s(index, "classificId"), s(index, "classificName"), 2);
                        pro.getAsJsonArray("childs").add(cls);
                    }
                    for (JsonObject n : new JsonObject[]{pro, cls}) {
                        n.addProperty("sumInst", i(s(n, "sumInst"), 0) + 1);
                        n.addProperty("instIds", (s(n, "instIds").isEmpty() ? "" : s(n, "instIds") + ",") + s(index, "instId"));
                    }
                    for (JsonObject r : recordsOf(c, s(index, "instId"), null)) {
                        records.add(recordRow(c, r));
                    }
                }
                JsonArray nodes = new JsonArray();
                for (JsonObject n : pros.values()) {
                    nodes.add(n);
                }
                entry.add(side + "List", indexes);
                entry.addProperty(side + "SumInst", indexes.size());
                entry.add(side + "node", nodes);
            }
            entry.add("recordList", records);
            out.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("resultList", out);
        ok(c, data);
    }

    static JsonObject node(String id, String name, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("classificId", id);
        o.addProperty("classificName", name);
        o.addProperty("classificType", type);
        o.addProperty("sumInst", "0");
        o.addProperty("instIds", "");
        o.add("childs", new JsonArray());
        return o;
    }

    // ---------------------------------------------------------------- site records

    JsonObject recordRow(Call c, JsonObject r) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"recordId", "instId", "standardId", "organId", "communityId", "recordTypeId",
                "recordResult", "position", "remark", "suggest", "completeDeadline", "createBy", "orderId",
                "createDate", "riskLevel", "questionCause", "rectifyDifficulty", "workObjectId", "standardInstId"}) {
            row.addProperty(f, s(r, f));
        }
        JsonObject type = find(c, "taskRecordTypes", "recordTypeId", s(r, "recordTypeId"));
        row.addProperty("recordTypeName", s(type, "recordTypeName"));
        row.addProperty("recordResultName", "1".equals(s(r, "recordResult")) ? "Normal" : "Abnormal");
        row.addProperty("subScore", s(r, "subScore"));
        row.addProperty("createByName", name(c, s(r, "createBy")));
        JsonObject community = find(c, "communities", "communityId", s(r, "communityId"));
        row.addProperty("organName", s(community, "name"));
        String status = "1".equals(s(r, "recordResult")) ? "" : s(r, "orderId").isEmpty() ? "1" : "2";
        row.addProperty("status", status);
        row.addProperty("statusName", status.isEmpty() ? "" : "1".equals(status) ? "To rectify" : "Rectifying");
        JsonArray files = new JsonArray();
        for (String fileId : list(r, "files")) {
            JsonObject f = new JsonObject();
            f.addProperty("fileId", fileId);
            files.add(f);
        }
        row.add("fileIceList", files);
        return row;
    }

    /** A site record of an index (quality) or of a work object's standard (environment). */
    private void insertRecord(Call c, JsonObject p, JsonObject me, boolean env) throws IOException {
        JsonObject index = null, object = null;
        if (env) {
            object = find(c, "taskWorkObjects", "standardInstId", s(p, "standardInstId"));
            if (object == null) {
                fail(c, BAD, "检查标准不存在");
                return;
            }
        } else {
            index = index(c, p);
            if (index == null) {
                return;
            }
        }
        JsonObject t = find(c, "taskTasks", "taskId", s(env ? object : index, "taskId"));
        if (t == null || !allowed(c, "3".equals(s(t, "statusCd")) && charger(c, t, me(me)), "无权检查该任务")) {
            return;
        }
        boolean normal = "1".equals(s(p, "recordResult")) && !env;
        if (!normal && s(p, "position").isEmpty()) {
            fail(c, BAD, "请输入检查位置");
            return;
        }
        JsonObject r = new JsonObject();
        r.addProperty("recordId", id(c, "RC"));
        r.addProperty("taskId", s(t, "taskId"));
        for (String f : new String[]{"position", "remark", "suggest", "recordTypeId", "completeDeadline", "riskLevel",
                "rectifyDifficulty", "questionCause", "templateDifId", "busiTypeCode"}) {
            r.addProperty(f, s(p, f));
        }
        r.addProperty("recordResult", normal ? "1" : "0");
        if (env) {
            r.addProperty("workObjectId", s(object, "workObjectId"));
            r.addProperty("standardInstId", s(object, "standardInstId"));
            r.addProperty("instId", "");
        } else {
            r.addProperty("instId", s(index, "instId"));
            r.addProperty("standardId", s(p, "standardId"));
        }
        r.addProperty("communityId", s(t, "communityId"));
        r.addProperty("organId", s(t, "communityId"));
        r.addProperty("createBy", me(me));
        r.addProperty("createDate", now());
        r.add("files", array(list(p, "files")));
        double sub = 0;
        if (!normal && !env && "2".equals(s(t, "scoreMode"))) {
            sub = Math.min(d(p, "subScore"), d(index, "indexScore") - d(index, "subScore"));
            if (sub <= 0) {
                fail(c, BAD, "此项检查已达扣分上限");
                return;
            }
        }
        r.addProperty("subScore", sub);
        c.store().table("taskRecords").add(r);
        if (index != null) {
            index.addProperty("instState", "2");
            index.addProperty("subScore", d(index, "subScore") + sub);
            if (!normal) {
                index.addProperty("checkResult", "2");
            } else if (s(index, "checkResult").isEmpty()) {
                index.addProperty("checkResult", "1");
            }
            index.addProperty("modDate", now());
        }
        if ("1".equals(s(p, "isSubmitOrder")) && !normal) {
            String orderId = openOrder(c, me, r, s(p, "templateDifId"), s(p, "busiTypeCode"));
            if (orderId == null) {
                fail(c, BAD, "您检查的项目未开通整改模块");
                return;
            }
            if (index != null && s(index, "orderId").isEmpty()) {
                index.addProperty("orderId", orderId);
            }
        }
        log(c, s(t, "taskId"), "2", "Record", me(me), s(p, "position"));
        done(c, "提交成功", s(r, "recordId"));
    }

    /** A rectification work order in the order module for a record; null when its community has no template. */
    static String openOrder(Call c, JsonObject me, JsonObject record, String templateDifId, String busiCode) {
        JsonObject template = null;
        for (JsonObject tpl : c.store().table("taskOrderTemplates")) {
            if (s(record, "communityId").equals(s(tpl, "organId"))
                    && (templateDifId.isEmpty() || templateDifId.equals(s(tpl, "templateDifId")))) {
                template = tpl;
                break;
            }
        }
        if (template == null) {
            return null;
        }
        JsonObject busi = null;
        for (JsonElement e : template.getAsJsonArray("busiTypes")) {
            if (busiCode.equals(s(e.getAsJsonObject(), "busiCode"))) {
                busi = e.getAsJsonObject();
            }
        }
        String orderId = "SO" + c.store().newId();
        JsonObject community = find(c, "communities", "communityId", s(record, "communityId"));
        JsonArray pending = new JsonArray();
        for (JsonObject d : c.store().table("orderDispatchers")) {
            if (s(record, "communityId").equals(s(d, "organId"))) {
                pending.add(s(d, "userId"));
            }
        }
        String date = now();
        JsonObject order = new JsonObject();
        order.addProperty("serviceOrderId", orderId);
        order.addProperty("organId", s(record, "communityId"));
        order.addProperty("organName", s(community, "name"));
        order.addProperty("categoryId", i(s(template, "templateCategory"), 1));
        order.addProperty("templateId", s(template, "templateId"));
        order.addProperty("templateDifId", s(template, "templateDifId"));
        order.addProperty("templateName", s(template, "templateName"));
        order.addProperty("templateInstName", s(template, "templateInstName"));
        order.addProperty("templateType", "rectify");
        order.addProperty("busiTypeCode", s(busi, "busiCode"));
        order.addProperty("busiTypeName", s(busi, "busiName"));
        order.addProperty("contactName", name(c, me(me)));
        order.addProperty("contactTel", "");
        order.addProperty("houseId", "");
        order.addProperty("houseInfo", s(record, "position"));
        order.addProperty("createTime", System.currentTimeMillis());
        order.addProperty("chanel", 1);
        order.addProperty("remark", s(record, "remark"));
        order.addProperty("resultCode", "NODE_DS_TAKE");
        order.addProperty("hangStatus", 0);
        order.addProperty("urgentLevel", 0);
        order.addProperty("scoreFlag", 0);
        order.addProperty("dealClass", 1);
        order.addProperty("canCancel", "1");
        order.addProperty("creator", me(me));
        order.add("pending", pending);
        order.add("handlers", new JsonArray());
        order.add("notified", new JsonArray());
        order.addProperty("trackSeq", 1);
        order.add("detail", new JsonArray());
        JsonObject track = new JsonObject();
        track.addProperty("trackId", orderId + "-1");
        track.addProperty("trackCode", "NODE_DS_SUBMIT");
        track.addProperty("actionCode", "ACTION_SUBMIT");
        track.addProperty("trackName", "Submitted");
        track.addProperty("createDate", date);
        track.addProperty("handleDate", date);
        track.addProperty("trackStatus", "1");
        JsonArray current = new JsonArray();
        JsonObject who = new JsonObject();
        who.addProperty("userId", me(me));
        who.addProperty("userName", name(c, me(me)));
        who.addProperty("userType", "1");
        current.add(who);
        track.add("currentUser", current);
        track.add("variables", new JsonArray());
        JsonArray tracks = new JsonArray();
        tracks.add(track);
        order.add("tracks", tracks);
        c.store().table("orders").add(order);
        record.addProperty("orderId", orderId);
        return orderId;
    }

    private void recordPage(Call c, JsonObject p, JsonObject me, boolean env) throws IOException {
        List<JsonObject> rows = new ArrayList<>();
        if (env) {
            for (JsonObject r : c.store().table("taskRecords")) {
                if (s(p, "standardInstId").equals(s(r, "standardInstId"))) {
                    rows.add(recordRow(c, r));
                }
            }
        } else {
            for (JsonObject r : recordsOf(c, s(p, "instId"), s(p, "standardId"))) {
                rows.add(recordRow(c, r));
            }
        }
        ok(c, page(rows, p));
    }

    private JsonObject record(Call c, JsonObject p) throws IOException {
        JsonObject r = find(c, "taskRecords", "recordId", s(p, "recordId"));
        if (r == null) {
            fail(c, BAD, "记录不存在");
        }
        return r;
    }

    private void recordDetail(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject r = record(c, p);
        if (r == null) {
            return;
        }
        JsonObject index = find(c, "taskIndexes", "instId", s(r, "instId"));
        JsonObject standard = find(c, "taskStandards", "standardId", s(r, "standardId"));
        JsonObject indexDetail = new JsonObject();
        indexDetail.addProperty("classificIdName", s(index, "classificName"));
        indexDetail.addProperty("checkIndex", s(index, "checkIndex"));
        indexDetail.addProperty("checkName", standard == null ? s(index, "checkReq") : s(standard, "checkName"));
        JsonObject data = new JsonObject();
        data.add("recordDetail", recordRow(c, r));
        data.add("indexDetail", indexDetail);
        ok(c, data);
    }

    private void envRecordDetail(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject r = record(c, p);
        if (r == null) {
            return;
        }
        JsonObject row = recordRow(c, r);
        JsonObject object = find(c, "taskWorkObjects", "standardInstId", s(r, "standardInstId"));
        row.addProperty("workObjectName", s(object, "workObjectName"));
        row.addProperty("standardName", s(object, "standardName"));
        ok(c, row);
    }

    private void submitOrder(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject r = record(c, p);
        if (r == null) {
            return;
        }
        if (!s(r, "orderId").isEmpty()) {
            fail(c, BAD, "该记录已生成工单");
            return;
        }
        if ("1".equals(s(r, "recordResult"))) {
            fail(c, BAD, "正常记录无需整改");
            return;
        }
        String orderId = openOrder(c, me, r, s(p, "templateDifId"), s(p, "busiTypeCode"));
        if (orderId == null) {
            fail(c, BAD, "您检查的项目未开通整改模块");
            return;
        }
        JsonObject index = find(c, "taskIndexes", "instId", s(r, "instId"));
        if (index != null && s(index, "orderId").isEmpty()) {
            index.addProperty("orderId", orderId);
        }
        done(c, "工单已生成", orderId);
    }

    private void photoRate(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject t = task(c, p);
        if (t == null) {
            return;
        }
        int all = 0, photographed = 0;
        for (JsonObject index : indexesOf(c, s(t, "taskId"))) {
            all++;
            if ("1".equals(s(indexRow(c, index), "isTakePhoto"))) {
                photographed++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("photoRate", i(s(t, "photoRate"), 0));
        data.addProperty("nowRate", all == 0 ? 0 : photographed * 100 / all);
        ok(c, data);
    }

    private void recordTypes(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject type : c.store().table("taskRecordTypes")) {
            if (s(p, "parentRecordTypeId").equals(s(type, "parentRecordTypeId"))) {
                out.add(typeRow(c, type, false));
            }
        }
        ok(c, out);
    }

    JsonObject typeRow(Call c, JsonObject type, boolean tree) {
        JsonObject row = new JsonObject();
        row.addProperty("recordTypeId", s(type, "recordTypeId"));
        row.addProperty("recordTypeName", s(type, "recordTypeName"));
        JsonArray childs = new JsonArray();
        for (JsonObject child : c.store().table("taskRecordTypes")) {
            if (s(type, "recordTypeId").equals(s(child, "parentRecordTypeId"))) {
                childs.add(typeRow(c, child, tree));
            }
        }
        row.addProperty("isLeaf", childs.size() > 0 ? 1 : 2);
        if (tree) {
            row.add("childs", childs);
        }
        return row;
    }

    private void recordTypeTree(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject type : c.store().table("taskRecordTypes")) {
            if (s(type, "parentRecordTypeId").isEmpty()) {
                out.add(typeRow(c, type, true));
            }
        }
        ok(c, out);
    }

    private void subScoreLeft(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject index = index(c, p);
        if (index != null) {
            ok(c, Math.max(0, d(index, "indexScore") - d(index, "subScore")));
        }
    }

    private void templates(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject tpl : c.store().table("taskOrderTemplates")) {
            if (s(p, "organId").equals(s(tpl, "organId"))) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"templateDifId", "templateId", "templateName", "templateInstId", "templateInstName"}) {
                    row.addProperty(f, s(tpl, f));
                }
                row.addProperty("templateCategory", i(s(tpl, "templateCategory"), 1));
                out.add(row);
            }
        }
        ok(c, out);
    }

    private void busiTypes(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject tpl = find(c, "taskOrderTemplates", "templateInstId", s(p, "templateInstId"));
        ok(c, tpl == null ? new JsonArray() : tpl.getAsJsonArray("busiTypes"));
    }

    private void serviceByDifId(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject tpl = null;
        for (JsonObject t : c.store().table("taskOrderTemplates")) {
            if (s(p, "templateDifId").equals(s(t, "templateDifId"))
                    && (s(p, "organId").isEmpty() ? str(me, "jobCommunity").equals(s(t, "organId")) : s(p, "organId").equals(s(t, "organId")))) {
                tpl = t;
            }
        }
        if (tpl == null) {
            fail(c, BAD, "您检查的项目未开通整改模块，请联系管理员开通");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("templateInstId", s(tpl, "templateInstId"));
        data.addProperty("templateDifId", s(tpl, "templateDifId"));
        data.addProperty("aliasName", s(tpl, "templateInstName"));
        data.addProperty("templateId", s(tpl, "templateId"));
        data.addProperty("templateName", s(tpl, "templateName"));
        data.addProperty("categoryId", i(s(tpl, "templateCategory"), 1));
        data.add("busiType", tpl.getAsJsonArray("busiTypes"));
        ok(c, data);
    }

    private void recordConfigs(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject code : c.store().table("taskRecordConfigs")) {
            if (s(p, "columnName").equals(s(code, "columnName"))) {
                JsonObject row = new JsonObject();
                row.addProperty("codeId", s(code, "codeId"));
                row.addProperty("codeName", s(code, "codeName"));
                out.add(row);
            }
        }
        ok(c, out);
    }

    private void taskRule(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject rule = null;
        for (JsonObject r : c.store().table("taskRules")) {
            if (s(p, "groupId").equals(s(r, "groupId")) && s(p, "ruleType").equals(s(r, "ruleType"))) {
                rule = r;
            }
        }
        if (rule == null) {
            ok(c, null);
            return;
        }
        JsonObject out = rule.deepCopy();
        int days = i(s(rule, "rectificationPeriod"), 0);
        out.addProperty("rectificationDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L)));
        ok(c, out);
    }

    private void rankRules(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject r : c.store().table("taskRankRules")) {
            if (s(p, "groupId").equals(s(r, "groupId"))) {
                out.add(r);
            }
        }
        ok(c, out);
    }

    // ---------------------------------------------------------------- environment checks

    static List<JsonObject> objectsOf(Call c, String taskId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : c.store().table("taskWorkObjects")) {
            if (taskId.equals(s(o, "taskId"))) {
                out.add(o);
            }
        }
        return out;
    }

    static int envRecords(Call c, String standardInstId) {
        int n = 0;
        for (JsonObject r : c.store().table("taskRecords")) {
            if (standardInstId.equals(s(r, "standardInstId"))) {
                n++;
            }
        }
        return n;
    }

    private void workObjects(Call c, JsonObject p, JsonObject me) throws IOException {
        Map<String, JsonObject> objects = new LinkedHashMap<>();
        for (JsonObject o : objectsOf(c, s(p, "taskId"))) {
            if (!s(p, "workObjectType").isEmpty() && !s(p, "workObjectType").equals(s(o, "workObjectType"))) {
                continue;
            }
            JsonObject row = objects.computeIfAbsent(s(o, "workObjectId"), k -> {
                JsonObject w = new JsonObject();
                for (String f : new String[]{"workObjectId", "workObjectName", "workObjectType", "workObjectTypeName", "createDate"}) {
                    w.addProperty(f, s(o, f));
                }
                w.addProperty("createByName", name(c, s(o, "createBy")));
                w.addProperty("standardCount", 0);
                w.addProperty("recordCount", 0);
                return w;
            });
            row.addProperty("standardCount", row.get("standardCount").getAsInt() + 1);
            row.addProperty("recordCount", row.get("recordCount").getAsInt() + envRecords(c, s(o, "standardInstId")));
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : objects.values()) {
            out.add(o);
        }
        ok(c, out);
    }

    private void workObjectTypes(Call c, JsonObject p, JsonObject me) throws IOException {
        Map<String, String> types = new LinkedHashMap<>();
        for (JsonObject o : objectsOf(c, s(p, "taskId"))) {
            types.put(s(o, "workObjectType"), s(o, "workObjectTypeName"));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, String> t : types.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("workObjectType", t.getKey());
            row.addProperty("workObjectTypeName", t.getValue());
            out.add(row);
        }
        ok(c, out);
    }

    private void envStandards(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject o : objectsOf(c, s(p, "taskId"))) {
            if (!s(p, "workObjectId").equals(s(o, "workObjectId"))) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (String f : new String[]{"workObjectId", "workObjectName", "standardName", "indexTempId", "checkValue", "standardInstId"}) {
                row.addProperty(f, s(o, f));
            }
            JsonArray records = new JsonArray();
            JsonArray files = new JsonArray();
            for (JsonObject r : c.store().table("taskRecords")) {
                if (s(o, "standardInstId").equals(s(r, "standardInstId"))) {
                    records.add(recordRow(c, r));
                    for (String fileId : list(r, "files")) {
                        JsonObject f = new JsonObject();
                        f.addProperty("fileId", fileId);
                        files.add(f);
                    }
                }
            }
            row.add("recordList", records);
            row.add("fileIceList", files);
            out.add(row);
        }
        ok(c, out);
    }

    // ---------------------------------------------------------------- warnings

    private void warnEvents(Call c, JsonObject p, JsonObject me) throws IOException {
        List<String> communities = split(s(p, "communityId"));
        if (communities.isEmpty()) {
            communities.add(str(me, "jobCommunity"));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : c.store().table("taskWarnRecords")) {
            String day = s(w, "createDate").length() >= 10 ? s(w, "createDate").substring(0, 10) : s(w, "createDate");
            if (communities.contains(s(w, "communityId"))
                    && BaseEndpoints.contains(me.getAsJsonArray("communities"), s(w, "communityId"))
                    && (s(p, "warningType").isEmpty() || s(p, "warningType").equals(s(w, "warningType")))
                    && (s(p, "startDate").isEmpty() || day.compareTo(s(p, "startDate")) >= 0)
                    && (s(p, "endDate").isEmpty() || day.compareTo(s(p, "endDate")) <= 0)) {
                JsonObject row = w.deepCopy();
                JsonObject community = find(c, "communities", "communityId", s(w, "communityId"));
                row.addProperty("communityName", s(community, "name"));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, "createDate")).reversed());
        ok(c, page(rows, p));
    }

    private void warnDetail(Call c, JsonObject p, JsonObject me) throws IOException {
        JsonObject w = find(c, "taskWarnRecords", "waringRecordId", s(p, "waringRecordId"));
        if (w == null || !BaseEndpoints.contains(me.getAsJsonArray("communities"), s(w, "communityId"))) {
            fail(c, BAD, "预警事件不存在");
            return;
        }
        JsonObject record = w.deepCopy();
        JsonObject community = find(c, "communities", "communityId", s(w, "communityId"));
        record.addProperty("communityName", s(community, "name"));
        JsonObject rule = find(c, "taskWarnConfigs", "warningId", s(w, "warningId"));
        JsonObject waring = rule == null ? new JsonObject() : rule.deepCopy();
        JsonObject data = new JsonObject();
        data.add("waringRecord", record);
        data.add("waring", waring);
        ok(c, data);
    }
}
