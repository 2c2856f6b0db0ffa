/*
 * Part of the backend stand-in (see StandInServer): the approval (OA) server of com.jallatro.order
 * (uhomecp-esgateway oa/* and rest-api/v4/oa/workflow/*). Answers are {code, message, data}, code
 * "0" done.
 * - request forms by template code (table "oaTemplates"); a request sent (leave, trip, overtime,
 *   shift swap, outing, HR, or a general process) waits for one of its template's approvers;
 * - requests (table "oaRequests"): the caller's own (in progress / finished), those waiting for
 *   the caller (claimable by the template's approvers) and those the caller handled; a request's
 *   form and history; claiming one, approving (an approved warehouse request is carried out, see
 *   OrderStoreEndpoints.settle) or rejecting it with a remark, withdrawing one's own before it is
 *   handled; the list filters and the general-process menu;
 * - leave: the caller's leave types, the days a leave spans, sending a leave request.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.server.BaseEndpoints.HOST;
import static standin.server.BaseEndpoints.fail;
import static standin.server.BaseEndpoints.ok;
import static standin.server.BaseEndpoints.staff;
import static standin.server.BaseEndpoints.str;

final class OrderApplyEndpoints implements StandInServer.Area {

    static final int PENDING = 1, APPROVED = 2, REJECTED = 3, WITHDRAWN = 4;

    @Override
    public void register(StandInServer s) {
        String wf = "/uhomecp-esgateway/rest-api/v4/oa/workflow/", oa = "/uhomecp-esgateway/oa/";
        s.route("*", HOST, wf + "getReqOrderList.json", c -> list(c, true));
        s.route("*", HOST, wf + "getPendingOrderList.json", c -> list(c, false));
        s.route("*", HOST, wf + "getScreeningConditions.json", this::conditions);
        s.route("*", HOST, wf + "getOrderDetailByServiceOrderId.json", this::detail);
        s.route("*", HOST, wf + "getHisDetailById.json", this::detail);
        s.route("*", HOST, wf + "claimTask.json", this::claim);
        s.route("*", HOST, wf + "submitOrder.json", this::review);
        s.route("*", HOST, wf + "getOrderHisInfoByServiceOrderId.json", this::history);
        s.route("*", HOST, wf + "updateProcessInstance.json", this::withdraw);
        s.route("*", HOST, wf + "getNoBusinessEntry.json", this::generalMenu);
        s.route("*", HOST, wf + "saveApplyInfo.json", c -> send(c, null));
        s.route("*", HOST, oa + "request/apply/forms.json", this::form);
        String[][] kinds = {{"hr/request/entry", "HR_ENTRY"}, {"hr/request/conversion", "HR_CONVERSION"}, {"hr/request/hrOut", "HR_OUT"},
                {"request/leave", "LEAVE_REQ"}, {"request/annulLeave", "ANNUL_LEAVE_REQ"}, {"request/businessTrip", "BUSINESS_TRIP_REQ"},
                {"request/workOvertime", "WORK_OVERTIME_REQ"}, {"request/switchShift", "SWITCH_SHIFT_REQ"}, {"request/businessOut", "BUSINESS_OUT_REQ"}};
        for (String[] kind : kinds) {
            s.route("*", HOST, oa + kind[0] + "/apply.json", c -> send(c, kind[1]));
        }
        s.route("*", HOST, oa + "request/getVacationTypeByUserId", this::leaveTypes);
        s.route("*", HOST, oa + "request/calculateLeaveDay", this::leaveDays);
        s.route("*", HOST, oa + "request/leave/submit.json", this::leave);
        s.route("*", HOST, oa + "request/workOvertime/getCheckinListByUser.json", c -> ok(c, new JsonArray()));
    }

    static String statusName(int status) {
        switch (status) {
            case PENDING: return "Waiting for approval";
            case APPROVED: return "Approved";
            case REJECTED: return "Rejected";
            default: return "Withdrawn";
        }
    }

    /** Whether the staff member approves requests of this template. */
    static boolean approves(Call c, String templateCode, String userId) {
        JsonObject t = c.store().find("oaTemplates", "templateCode", templateCode);
        return t != null && t.has("approvers") && BaseEndpoints.contains(t.getAsJsonArray("approvers"), userId);
    }

    static JsonObject row(JsonObject r) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"templateId", "templateName", "templateCode", "userName", "createDate", "remark", "assignee", "assigneeName", "trackName"}) {
            row.addProperty(f, str(r, f));
        }
        row.addProperty("id", r.get("id").getAsInt());
        row.addProperty("userId", r.get("userId").getAsInt());
        row.addProperty("status", r.get("status").getAsInt());
        row.addProperty("statusName", statusName(r.get("status").getAsInt()));
        row.addProperty("trackId", r.has("trackId") ? r.get("trackId").getAsInt() : 0);
        return row;
    }

    /** Mine (own requests: actionType 1 open, 2 finished) or for me (1 waiting, 2 handled by me). */
    private void list(Call c, boolean own) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        OrderEndpoints.Params params = new OrderEndpoints.Params(c);
        boolean open = !"2".equals(params.get("actionType"));
        String templateCode = params.get("templateCode");
        String me = str(staff, "userId");
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> all = new ArrayList<>(c.store().table("oaRequests"));
        java.util.Collections.reverse(all);
        for (JsonObject r : all) {
            int status = r.get("status").getAsInt();
            boolean mine;
            if (own) {
                mine = me.equals(str(r, "userId")) && (open == (status == PENDING));
            } else if (open) {
                mine = status == PENDING && (me.equals(str(r, "assignee"))
                        || str(r, "assignee").isEmpty() && approves(c, str(r, "templateCode"), me));
            } else {
                mine = me.equals(str(r, "reviewer"));
            }
            if (mine && (templateCode.isEmpty() || java.util.Arrays.asList(templateCode.split(",")).contains(str(r, "templateCode")))) {
                rows.add(row(r));
            }
        }
        JsonObject data = new JsonObject();
        JsonArray result = new JsonArray();
        rows.forEach(result::add);
        data.add("result", result);
        data.addProperty("totalCount", rows.size());
        ok(c, data);
    }

    private void conditions(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray groups = new JsonArray();
        JsonObject time = new JsonObject();
        time.addProperty("title", "Time");
        time.addProperty("code", "byTime");
        JsonArray times = new JsonArray();
        times.add(option("0", "All", ""));
        time.add("result", times);
        groups.add(time);
        JsonObject type = new JsonObject();
        type.addProperty("title", "Type");
        type.addProperty("code", "byTemplate");
        JsonArray types = new JsonArray();
        types.add(option("0", "All", ""));
        for (JsonObject t : c.store().table("oaTemplates")) {
            types.add(option(str(t, "templateId"), str(t, "templateName"), str(t, "templateCode")));
        }
        type.add("result", types);
        groups.add(type);
        ok(c, groups);
    }

    static JsonObject option(String id, String val, String templateCode) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("val", val);
        o.addProperty("templateCode", templateCode);
        return o;
    }

    private JsonObject request(Call c, OrderEndpoints.Params params) throws Exception {
        JsonObject r = c.store().find("oaRequests", "id", params.get("serviceOrderId"));
        if (r == null) {
            fail(c, "404", "no such request");
        }
        return r;
    }

    /**
     * The request's form as filled (read only); the flow part asks the approver who has claimed
     * the open request for a decision (if_pass "ok" or "no") and a remark.
     */
    private void detail(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonObject r = request(c, new OrderEndpoints.Params(c));
        if (r == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.add("formList", r.getAsJsonArray("formList"));
        JsonArray flow = new JsonArray();
        if (r.get("status").getAsInt() == PENDING && str(staff, "userId").equals(str(r, "assignee"))) {
            JsonObject decision = widget("if_pass", 100, "radio", "Decision");
            JsonArray options = new JsonArray();
            options.add(choice("ok", "Approve", 1));
            options.add(choice("no", "Reject", 0));
            decision.addProperty("initData", options.toString());
            flow.add(decision);
            JsonObject remark = widget("review_remark", 101, "textarea", "Remark");
            remark.addProperty("required", 0);
            flow.add(remark);
        }
        data.add("flowList", flow);
        ok(c, data);
    }

    private static JsonObject widget(String attr, int seq, String type, String title) {
        JsonObject w = new JsonObject();
        w.addProperty("attrInstId", attr);
        w.addProperty("attrCode", attr);
        w.addProperty("seq", seq);
        w.addProperty("widgetType", type);
        w.addProperty("title", title);
        w.addProperty("readable", 1);
        w.addProperty("writable", 1);
        w.addProperty("required", 1);
        return w;
    }

    private static JsonObject choice(String id, String value, int isDefault) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("value", value);
        o.addProperty("isDefault", isDefault);
        return o;
    }

    private void history(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject r = request(c, new OrderEndpoints.Params(c));
        if (r == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.add("resultList", r.getAsJsonArray("history"));
        ok(c, data);
    }

    static void record(Call c, JsonObject r, String trackName, String review, String remark) {
        JsonObject h = new JsonObject();
        JsonObject user = c.user();
        h.addProperty("currentUserName", user == null ? "" : str(user, "cn"));
        h.addProperty("pendingUserName", str(r, "assigneeName"));
        h.addProperty("curTrackName", trackName);
        h.addProperty("updateDate", BaseEndpoints.now());
        h.addProperty("reviewValueName", review);
        h.addProperty("reviewRemark", remark);
        r.getAsJsonArray("history").add(h);
    }

    private void claim(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonObject r = request(c, new OrderEndpoints.Params(c));
        if (r == null) {
            return;
        }
        String me = str(staff, "userId");
        if (r.get("status").getAsInt() != PENDING || !approves(c, str(r, "templateCode"), me)) {
            fail(c, "20", "this request is not yours to approve");
            return;
        }
        if (!str(r, "assignee").isEmpty() && !me.equals(str(r, "assignee"))) {
            fail(c, "21", "another approver has taken this request");
            return;
        }
        r.addProperty("assignee", me);
        JsonObject user = c.user();
        r.addProperty("assigneeName", user == null ? "" : str(user, "cn"));
        ok(c, null);
    }

    /** Approval (if_pass "ok") or rejection of a claimed request, with the reviewer's remark. */
    private void review(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        OrderEndpoints.Params params = new OrderEndpoints.Params(c);
        JsonObject r = request(c, params);
        if (r == null) {
            return;
        }
        String me = str(staff, "userId");
        if (r.get("status").getAsInt() != PENDING || !me.equals(str(r, "assignee"))) {
            fail(c, "22", "claim the request before handling it");
            return;
        }
        JsonArray variables = params.array("variables");
        String pass = OrderEndpoints.value(variables, "if_pass");
        String remark = OrderEndpoints.value(variables, "review_remark");
        if (!"ok".equals(pass) && remark.isEmpty()) {
            fail(c, "4", "give a reason for rejecting");
            return;
        }
        if ("ok".equals(pass) && r.has("goods")) {
            String why = OrderStoreEndpoints.settle(c, r.getAsJsonObject("goods"));
            if (why != null) {
                fail(c, "26", why);
                return;
            }
        }
        r.addProperty("status", "ok".equals(pass) ? APPROVED : REJECTED);
        r.addProperty("reviewer", me);
        r.addProperty("trackName", "Done");
        record(c, r, "Approval", "ok".equals(pass) ? "Approved" : "Rejected", remark);
        ok(c, null);
    }

    private void withdraw(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonObject r = request(c, new OrderEndpoints.Params(c));
        if (r == null) {
            return;
        }
        if (!str(staff, "userId").equals(str(r, "userId")) || r.get("status").getAsInt() != PENDING) {
            fail(c, "23", "only an open request of your own can be withdrawn");
            return;
        }
        r.addProperty("status", WITHDRAWN);
        record(c, r, "Withdrawn", "", "");
        ok(c, null);
    }

    private void generalMenu(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonObject t : c.store().table("oaTemplates")) {
            if (t.has("processDefinitionId")) {
                JsonObject m = new JsonObject();
                m.addProperty("name", str(t, "templateName"));
                m.addProperty("templateCode", str(t, "templateCode"));
                m.addProperty("iconUrl", "");
                m.addProperty("processDefinitionId", str(t, "processDefinitionId"));
                list.add(m);
            }
        }
        JsonObject data = new JsonObject();
        data.add("businessList", list);
        ok(c, data);
    }

    private JsonObject template(Call c, OrderEndpoints.Params params) throws Exception {
        JsonObject t = c.store().find("oaTemplates", "templateCode", params.get("templateCode"));
        if (t == null && !params.get("processDefinitionId").isEmpty()) {
            t = c.store().find("oaTemplates", "processDefinitionId", params.get("processDefinitionId"));
        }
        return t;
    }

    private void form(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject t = template(c, new OrderEndpoints.Params(c));
        if (t == null) {
            fail(c, "404", "no such request form");
            return;
        }
        ok(c, t.getAsJsonArray("form"));
    }

    /** A request of the template sent with its form values; it waits for an approver. */
    private void send(Call c, String templateCode) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        OrderEndpoints.Params params = new OrderEndpoints.Params(c);
        JsonObject t = templateCode == null ? template(c, params) : c.store().find("oaTemplates", "templateCode", templateCode);
        if (t == null) {
            fail(c, "404", "no such request form");
            return;
        }
        JsonArray variables = params.array("variables");
        JsonObject r = create(c, staff, t, variables);
        if (r != null) {
            ok(c, null);
        }
    }

    /** A new request, or null after answering what is missing. */
    static JsonObject create(Call c, JsonObject staff, JsonObject t, JsonArray variables) throws java.io.IOException {
        JsonArray filled = new JsonArray();
        for (JsonElement w : t.getAsJsonArray("form")) {
            JsonObject widget = w.getAsJsonObject().deepCopy();
            String value = OrderEndpoints.value(variables, str(widget, "attrInstId"));
            if (widget.has("required") && widget.get("required").getAsInt() == 1 && value.isEmpty()) {
                fail(c, "4", str(widget, "title") + " is required");
                return null;
            }
            widget.addProperty("attrValue", value);
            widget.addProperty("writable", 0);
            filled.add(widget);
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", c.store().newId());
        r.addProperty("templateId", str(t, "templateId"));
        r.addProperty("templateName", str(t, "templateName"));
        r.addProperty("templateCode", str(t, "templateCode"));
        r.addProperty("userId", str(staff, "userId"));
        JsonObject user = c.user();
        r.addProperty("userName", user == null ? "" : str(user, "cn"));
        r.addProperty("createDate", BaseEndpoints.now());
        r.addProperty("remark", filled.size() > 0 ? str(filled.get(0).getAsJsonObject(), "attrValue") : "");
        r.addProperty("assignee", "");
        r.addProperty("assigneeName", "");
        r.addProperty("status", PENDING);
        r.addProperty("trackName", "Approval");
        r.add("formList", filled);
        r.add("history", new JsonArray());
        record(c, r, "Sent", "", "");
        c.store().table("oaRequests").add(r);
        return r;
    }

    // ---- leave ----

    /** The caller's leave types and what is left of each (table "oaLeaveTypes"). */
    private void leaveTypes(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray types = new JsonArray();
        c.store().table("oaLeaveTypes").forEach(types::add);
        ok(c, types);
    }

    /** The leave type the request names (vacationConfigId), or null once the call failed for want of one. */
    private static JsonObject leaveType(Call c, OrderEndpoints.Params params) throws java.io.IOException {
        JsonObject type = c.store().find("oaLeaveTypes", "vacationConfigId", params.get("vacationConfigId"));
        if (type == null) {
            fail(c, "26", "choose a leave type");
        }
        return type;
    }

    /**
     * Days from the leave's start to its end (leaveStartTimeStr, leaveEndTimeStr: yyyy-MM-dd, a
     * time or a half day after it), counted by date.
     */
    private void leaveDays(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        OrderEndpoints.Params params = new OrderEndpoints.Params(c);
        if (leaveType(c, params) == null) {
            return;
        }
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        try {
            long from = day.parse(params.get("leaveStartTimeStr")).getTime();
            long to = day.parse(params.get("leaveEndTimeStr")).getTime();
            long days = Math.round((to - from) / 86400000.0) + 1;
            if (days <= 0) {
                fail(c, "24", "the leave ends before it starts");
                return;
            }
            ok(c, days);
        } catch (java.text.ParseException e) {
            fail(c, "25", "choose the start and end times");
        }
    }

    private void leave(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonObject t = c.store().find("oaTemplates", "templateCode", "LEAVE_REQ");
        OrderEndpoints.Params params = new OrderEndpoints.Params(c);
        JsonObject type = leaveType(c, params);
        if (type == null) {
            return;
        }
        // the leave screen's fields as the request's form
        String[][] fields = {{"leaveType", str(type, "vacationTypeName")}, {"startDate", params.get("leaveStartTimeStr")},
                {"endDate", params.get("leaveEndTimeStr")}, {"reason", params.get("leaveReason")}};
        JsonArray variables = new JsonArray();
        for (String[] field : fields) {
            JsonObject v = new JsonObject();
            v.addProperty("attrInstId", field[0]);
            v.addProperty("attrValue", field[1]);
            variables.add(v);
        }
        if (create(c, staff, t, variables) != null) {
            ok(c, null);
        }
    }
}
