/*
 * Part of the backend stand-in (see StandInServer): the calls of com.solrorix.dc (area dc).
 * The property-management server at the server list's "sige_api" (sige.example), answering the
 * {code, message, data} envelope (code "0" is success, "0000002" no session), the caller being
 * the session of its accessToken:
 * - uhomecp-sso/v3/propertyUser/profile: the caller's property profile from table "propertyStaff"
 *   ({uid, userId, organId, jobNumber, jobCommunity, communities}); data null for a caller who is
 *   no property staff; staff with areas (below) are managers.
 * - uhomecp-admin/rest-api/v4/adminuser/getAuthCommunityList.json: the communities (table
 *   "communities", {communityId, organId, name}) the caller's "communities" name.
 * - uhomecp-sso/v1/propertyUser/switchCommunity.json?communityId: makes one of them the caller's
 *   job community; another answers code "1".
 * - uhomecp-admin/rest-api/v4/adminuser/getCommuIdByOrganId.json?organId: the community id of an
 *   organisation, as text.
 * - order-admin-api/rest-api/v5/order/query/queryPendingOrderCountByMidea.json?organId&userId: the
 *   work orders (OrderEndpoints' table "orders") waiting for the caller, userId his staff id, in the
 *   community organId ("0" all), as DcUntreatedNum {total, totalCount, resultList: [{resultCode,
 *   number}]} (the counts as text, per node); another's userId answers code "1".
 * The org directory and platform calls at api.example (MucSigeClient), in the platform's Result
 * envelope:
 * - imm-api/api/organization/deptsOfOrgan|empsByDeptOfOrgan?deptNumber: the property organisation's
 *   departments under a department (table "propertyDepts", {departmentNumber, name, displayName,
 *   parent}) and the staff of one (table "propertyEmps", {uid, cn, deptCode: the chart's
 *   department, departmentnumber: the person's department in the org directory, toAppKey}).
 * - imm-api/api/organization/deptsOfProvider|empsByDeptOfProvider?deptNumber: the same for the
 *   suppliers' organisation (tables "providerDepts", "providerEmps"); no deptNumber gives the top.
 * - imm-api/api/organization/checkDeptOfProvider?uid: {success, data}: whether uid works for a
 *   supplier (is in "providerEmps").
 * - muc-api/api/segiuser/getAreaListByUserId: the caller's areas (table "propertyAreas",
 *   {uid, areaId, areaName}).
 * The Coco calendar at coco.example:
 * - saas-api/calendar/getCalendarSortInfo (JSON {startTime, endTime}): the caller's Coco items
 *   (table "cocoItems": {uid, group task|calendar|conference|imip, id, title, content, icon,
 *   location, detailed, allDayFlag, day, start, end}, day counted from today and start/end as
 *   "HH:mm" of the server's time zone) whose start lies in the window, in the order of their start,
 *   as {calendarInfos, details} with the times in epoch milliseconds (a task's end is its
 *   deadline, an IMIP item's start and end its hbm start and finish).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DcEndpoints implements StandInServer.Area {

    static final String SIGE = "sige.example";
    static final String API = "api.example";

    interface StaffHandler {
        void handle(Call c, Store store, JsonObject staff) throws Exception;
    }

    @Override
    public void register(StandInServer s) {
        staff(s, "GET", "/uhomecp-sso/v3/propertyUser/profile", (c, store, staff) -> {
            if (staff == null) {
                sige(c, "0", "ok", null);
                return;
            }
            JsonObject profile = new JsonObject();
            profile.addProperty("userId", number(text(staff, "userId")));
            profile.addProperty("jobNumber", text(staff, "jobNumber"));
            profile.addProperty("organId", text(staff, "organId"));
            profile.addProperty("jobCommunity", number(text(staff, "jobCommunity")));
            JsonObject community = store.find("communities", "organId", text(staff, "jobCommunity"));
            profile.addProperty("jobCommunityName", community == null ? "" : text(community, "name"));
            profile.addProperty("manager", areasOf(store, text(staff, "uid")).size() > 0);
            sige(c, "0", "ok", profile);
        });
        staff(s, "POST", "/uhomecp-admin/rest-api/v4/adminuser/getAuthCommunityList.json", (c, store, staff) -> {
            JsonArray list = new JsonArray();
            for (String organId : communitiesOf(staff)) {
                JsonObject community = store.find("communities", "organId", organId);
                if (community != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("organId", number(text(community, "organId")));
                    item.addProperty("communityId", number(text(community, "communityId")));
                    item.addProperty("name", text(community, "name"));
                    list.add(item);
                }
            }
            sige(c, "0", "ok", list);
        });
        staff(s, "GET", "/uhomecp-sso/v1/propertyUser/switchCommunity.json", (c, store, staff) -> {
            String organId = c.query("communityId");
            if (staff == null || organId == null || !communitiesOf(staff).contains(organId)) {
                sige(c, "1", "not a community of this user", null);
                return;
            }
            staff.addProperty("jobCommunity", organId);
            sige(c, "0", "ok", null);
        });
        staff(s, "GET", "/uhomecp-admin/rest-api/v4/adminuser/getCommuIdByOrganId.json", (c, store, staff) -> {
            JsonObject community = store.find("communities", "organId", c.query("organId"));
            if (community == null) {
                sige(c, "1", "no such organisation", null);
            } else {
                sige(c, "0", "ok", text(community, "communityId"));
            }
        });
        staff(s, "GET", OrderEndpoints.V5 + "order/query/queryPendingOrderCountByMidea.json", (c, store, staff) -> {
            if (staff == null || !text(staff, "userId").equals(c.query("userId"))) {
                sige(c, "1", "userId must be the caller's staff id", null);
                return;
            }
            String organId = "0".equals(c.query("organId")) ? null : c.query("organId");
            Map<String, Integer> byNode = new LinkedHashMap<>();
            int total = 0;
            for (JsonObject order : store.table("orders")) {
                if (BaseEndpoints.contains(OrderEndpoints.arr(order, "pending"), text(staff, "userId"))
                        && (organId == null || organId.equals(text(order, "organId")))) {
                    byNode.merge(text(order, "resultCode"), 1, Integer::sum);
                    total++;
                }
            }
            JsonArray resultList = new JsonArray();
            for (Map.Entry<String, Integer> node : byNode.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("resultCode", node.getKey());
                item.addProperty("number", String.valueOf(node.getValue()));
                resultList.add(item);
            }
            JsonObject counts = new JsonObject();
            counts.addProperty("total", String.valueOf(total));
            counts.addProperty("totalCount", String.valueOf(total));
            counts.add("resultList", resultList);
            sige(c, "0", "ok", counts);
        });

        s.route("GET", API, "/imm-api/api/organization/deptsOfOrgan",
                c -> c.ok(children(c.store(), "propertyDepts", c.query("deptNumber"))));
        s.route("GET", API, "/imm-api/api/organization/empsByDeptOfOrgan",
                c -> c.ok(emps(c.store(), "propertyEmps", c.query("deptNumber"))));
        s.route("GET", API, "/imm-api/api/organization/deptsOfProvider",
                c -> c.ok(children(c.store(), "providerDepts", c.query("deptNumber"))));
        s.route("GET", API, "/imm-api/api/organization/empsByDeptOfProvider",
                c -> c.ok(emps(c.store(), "providerEmps", c.query("deptNumber"))));
        s.route("GET", API, "/imm-api/api/organization/checkDeptOfProvider", c -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.addProperty("data", c.query("uid") != null && c.store().find("providerEmps", "uid", c.query("uid")) != null);
            c.json(answer);
        });
        s.route("GET", API, "/muc-api/api/segiuser/getAreaListByUserId", c -> {
            JsonObject user = c.user();
            if (user == null) {
                c.fail(Call.NOT_LOGGED_IN, "not logged in");
                return;
            }
            c.ok(areasOf(c.store(), text(user, "uid")));
        });
        s.route("POST", "coco.example", "/saas-api/calendar/getCalendarSortInfo*", c -> {
            JsonObject user = c.user();
            if (user == null) {
                c.fail(Call.NOT_LOGGED_IN, "not logged in");
                return;
            }
            JsonObject window = c.json();
            long from = window.get("startTime").getAsLong();
            long to = window.get("endTime").getAsLong();
            List<JsonObject> details = new ArrayList<>();
            for (JsonObject item : c.store().table("cocoItems")) {
                if (text(item, "uid").equals(text(user, "uid"))) {
                    JsonObject detail = coco(item);
                    long start = detail.get("start").getAsLong();
                    if (start >= from && start <= to) {
                        details.add(detail);
                    }
                }
            }
            details.sort(Comparator.comparingLong(d -> d.get("start").getAsLong()));
            JsonObject data = new JsonObject();
            data.add("calendarInfos", new JsonArray());
            data.add("details", Call.GSON.toJsonTree(details));
            c.ok(data);
        });
    }

    /** A sige.example call of the caller's session: its propertyStaff row, or null for no staff. */
    private static void staff(StandInServer s, String method, String path, StaffHandler handler) {
        s.route(method, SIGE, path, c -> {
            JsonObject user = c.user();
            if (user == null) {
                sige(c, BaseEndpoints.EXPIRED, "not logged in", null);
                return;
            }
            handler.handle(c, c.store(), c.store().find("propertyStaff", "uid", text(user, "uid")));
        });
    }

    private static void sige(Call c, String code, String message, Object data) throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("data", data == null ? null : Call.GSON.toJsonTree(data));
        c.json(answer);
    }

    private static JsonArray areasOf(Store store, String uid) {
        JsonArray list = new JsonArray();
        for (JsonObject area : store.table("propertyAreas")) {
            if (uid.equals(text(area, "uid"))) {
                JsonObject item = new JsonObject();
                item.addProperty("areaId", text(area, "areaId"));
                item.addProperty("areaName", text(area, "areaName"));
                list.add(item);
            }
        }
        return list;
    }

    /** A Coco item as the app reads it (CocoDetail), its times made from today. */
    private static JsonObject coco(JsonObject item) {
        JsonObject detail = new JsonObject();
        for (String field : new String[]{"group", "id", "title", "content", "icon", "location", "detailed"}) {
            detail.addProperty(field, text(item, field));
        }
        detail.addProperty("allDayFlag", (int) number(text(item, "allDayFlag")));
        int day = (int) number(text(item, "day"));
        long start = time(day, text(item, "start"));
        long end = time(day, text(item, "end"));
        detail.addProperty("start", start);
        detail.addProperty("startTime", start);
        detail.addProperty("endTime", end);
        detail.addProperty("deadline", end);
        detail.addProperty("hbmStartTime", start);
        detail.addProperty("hbmFinishTime", end);
        return detail;
    }

    /** Epoch milliseconds of "HH:mm" on the day this many days from today. */
    private static long time(int day, String hhmm) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, day);
        String[] parts = (hhmm.isEmpty() ? "00:00" : hhmm).split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** A number the store keeps as text; 0 for none. */
    private static long number(String text) {
        return text.isEmpty() ? 0 : Long.parseLong(text);
    }

    private static List<String> communitiesOf(JsonObject staff) {
        List<String> list = new ArrayList<>();
        if (staff != null && staff.has("communities")) {
            for (JsonElement e : staff.getAsJsonArray("communities")) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    /** The departments under parent; those without a parent when none is named. */
    private static JsonArray children(Store store, String table, String parent) {
        JsonArray list = new JsonArray();
        String wanted = parent == null ? "" : parent;
        for (JsonObject dept : store.table(table)) {
            if (wanted.equals(text(dept, "parent"))) {
                list.add(dept);
            }
        }
        return list;
    }

    private static JsonArray emps(Store store, String table, String deptNumber) {
        JsonArray list = new JsonArray();
        for (JsonObject emp : store.table(table)) {
            if (deptNumber != null && deptNumber.equals(text(emp, "deptCode"))) {
                list.add(emp);
            }
        }
        return list;
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
