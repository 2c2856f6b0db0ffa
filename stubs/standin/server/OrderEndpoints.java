/*
 * Part of the backend stand-in (see StandInServer): the work-order server of com.jallatro.order
 * (order-admin-api v5 order/*, report-order-api) on the host of BaseEndpoints, for staff with a
 * session there. Answers are {code, message, data}, code "0" done.
 * - orders (table "orders"): each has its node (resultCode), the staff it waits for ("pending"),
 *   the staff who acted on it ("handlers"), the staff told of it ("notified"), its creation form
 *   ("detail") and its timeline ("tracks"). The actions offered follow the node: accept (take) or
 *   return, dispatch, handle (with a form), forward, return, hang, resume, follow up, close; each
 *   moves the node, adds a track and records the acting staff, so an order handled on one screen
 *   is in the handled list on the next. Notes, urging, hang follow-ups, cancelling, transferring
 *   and switching the business type add to the timeline too.
 * - lists: pending (the caller's), all (search), handled, notified; order types, status lists,
 *   houses, areas, the dictionary.
 * - templates (table "orderTemplates"): service templates and their forms; submitting one makes a
 *   new order waiting in the community's dispatch pool.
 * - organisation: the tree, posts (table "orderPosts") and the staff in a post.
 * - charging: paid services and goods (tables "paidServices", "paidGoods"), payment methods, a
 *   payment QR code (paid when table "orderPayments" says so), cash or combined payment, which
 *   moves the order on; scores (table "scoreItems"), the points a grab order's (scoreFlag)
 *   handler claims when finishing it (table "orderScores"), which the checker reviews when closing
 *   it, and the grab-order points report.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.server.BaseEndpoints.HOST;
import static standin.server.BaseEndpoints.fail;
import static standin.server.BaseEndpoints.ok;
import static standin.server.BaseEndpoints.staff;
import static standin.server.BaseEndpoints.str;

final class OrderEndpoints implements StandInServer.Area {

    static final String V5 = "/order-admin-api/rest-api/v5/";

    @Override
    public void register(StandInServer s) {
        String q = V5 + "order/query/", h = V5 + "order/handle/", cm = V5 + "order/common/";
        s.route("*", HOST, q + "queryPendingOrderList.json", this::pendingList);
        s.route("*", HOST, q + "queryOrderList.json", c -> list(c, "all"));
        s.route("*", HOST, q + "queryHandleOrderList.json", c -> list(c, "handlers"));
        s.route("*", HOST, q + "queryNotifyOrderList.json", c -> list(c, "notified"));
        s.route("*", HOST, q + "queryOrderTypeList.json", this::orderTypes);
        s.route("*", HOST, cm + "querySearchOrderStatusList.json", this::statusList);
        s.route("*", HOST, cm + "queryHandleOrderStatusList.json", this::statusList);
        s.route("*", HOST, cm + "getHouseList.json", this::houses);
        s.route("*", HOST, cm + "queryDictList.json", this::dictList);
        s.route("*", HOST, V5 + "common/area/queryAreaListByUser.json", this::areas);
        s.route("*", HOST, q + "queryOrderBaseInfo.json", this::baseInfo);
        s.route("*", HOST, q + "queryOrderDetail.json", this::detail);
        s.route("*", HOST, q + "queryTrackList.json", this::tracks);
        s.route("*", HOST, q + "queryActionFormsV2.json", this::actionForms);
        s.route("*", HOST, q + "teamworkHandleFinish.json", this::teamworkFinished);
        s.route("*", HOST, q + "queryUserHandleStatus.json", this::userHandleStatus);
        s.route("*", HOST, q + "queryHangTrackInfo.json", this::hangTrackInfo);
        s.route("*", HOST, q + "queryOrderCustHouse.json", this::custHouse);
        s.route("*", HOST, h + "handleOrderV2.json", this::handle);
        s.route("*", HOST, h + "addRecord.json", c -> note(c, "ACTION_COMMENT", "Note"));
        s.route("*", HOST, h + "urgingOrder.json", c -> note(c, "ACTION_URGENT", "Urged"));
        s.route("*", HOST, h + "saveHangTrack.json", c -> note(c, "ACTION_HANG_TRACK", "Follow-up"));
        s.route("*", HOST, h + "cancelOrder.json", this::cancel);
        s.route("*", HOST, h + "transferOrder.json", this::transfer);
        s.route("*", HOST, h + "saveServiceType.json", this::switchBusiType);
        String b = V5 + "order/batchSyn/", t = V5 + "order/template/";
        s.route("*", HOST, b + "batchGetOrderBaseInfo.json", c -> batch(c, "base"));
        s.route("*", HOST, b + "batchGetOrderDetail.json", c -> batch(c, "detail"));
        s.route("*", HOST, b + "batchGetTrackList.json", c -> batch(c, "tracks"));
        s.route("*", HOST, b + "batchGetActionForms.json", c -> batch(c, "actions"));
        s.route("*", HOST, t + "queryServiceList.json", this::serviceList);
        s.route("*", HOST, V5 + "order/agent/queryServiceList.json", this::serviceList);
        s.route("*", HOST, t + "queryServFormList.json", this::servFormList);
        s.route("*", HOST, t + "queryServFormListByDifId.json", this::servFormList);
        s.route("*", HOST, t + "queryServiceByDifId.json", this::serviceByDifId);
        s.route("*", HOST, cm + "getBespeakOption.json", this::bespeakOptions);
        s.route("*", HOST, h + "submitOrder.json", c -> submit(c, false));
        s.route("*", HOST, V5 + "order/agent/submitAgentOrder.json", c -> submit(c, true));
        String pay = V5 + "order/paid/";
        s.route("*", HOST, pay + "getPayMethod.json", this::payMethods);
        s.route("*", HOST, pay + "queryPayDetail.json", this::payDetail);
        s.route("*", HOST, pay + "checkOrderPayFlag.json", this::payFlag);
        s.route("*", HOST, pay + "getPaidQrCodeV3.json", this::payQrCode);
        s.route("*", HOST, pay + "servicePay.json", this::servicePay);
        s.route("*", HOST, "/order-pay/qr/*", this::payQrImage);
        s.route("*", HOST, q + "queryPaidServcieItems.json", c -> catalog(c, "paidService", "paidServices"));
        s.route("*", HOST, q + "queryGoodsItems.json", c -> catalog(c, "goods", "paidGoods"));
        String score = "/report-order-api/rest-api/v5/order/score/";
        s.route("*", HOST, score + "getUserScoreOrder.json", this::scoreOrders);
        s.route("*", HOST, score + "getUserScoreOrderTotal.json", this::scoreTotal);
        s.route("*", HOST, score + "getUserScoreOrderDetail.json", this::scoreDetail);
        s.route("*", HOST, q + "queryScoreServcieItems", c -> catalog(c, "scoreService", "scoreItems"));
        s.route("*", HOST, "/report-order-api/rest-api/v5/order/staff/queryStaffAchievementsInfo.json", this::performance);
        s.route("*", HOST, V5 + "organ/tree/queryAllOrganInfoByOrganId", this::organTree);
        s.route("*", HOST, V5 + "common/post/getOrganPosts", this::organPosts);
        s.route("*", HOST, V5 + "common/post/getPostUsers", this::postUsers);
    }

    // ---- request and state helpers ----

    /** A request's fields, wherever the app put them: a JSON body, the query or a form. */
    static final class Params {
        private final Call c;
        private JsonObject body;

        Params(Call c) throws java.io.IOException {
            this.c = c;
            String type = c.header("Content-Type");
            if (type != null && type.startsWith("application/json")) {
                String text = new String(c.body(), java.nio.charset.StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    body = JsonParser.parseString(text).getAsJsonObject();
                }
            }
        }

        String get(String name) throws java.io.IOException {
            if (body != null && body.has(name) && !body.get(name).isJsonNull()) {
                JsonElement e = body.get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            String v = c.query(name);
            if (v == null) {
                v = c.form(name);
            }
            return v == null ? "" : v;
        }

        /** A JSON array field (a JSON body's array, or a field holding JSON text). */
        JsonArray array(String name) throws java.io.IOException {
            if (body != null && body.has(name) && body.get(name).isJsonArray()) {
                return body.getAsJsonArray(name);
            }
            String v = get(name);
            try {
                return v.isEmpty() ? new JsonArray() : JsonParser.parseString(v).getAsJsonArray();
            } catch (RuntimeException e) {
                return new JsonArray();
            }
        }
    }

    static JsonArray arr(JsonObject row, String field) {
        JsonElement e = row.get(field);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            row.add(field, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    static String name(Call c) {
        JsonObject user = c.user();
        return user == null ? "" : str(user, "cn");
    }

    JsonObject order(Call c, String id) {
        return c.store().find("orders", "serviceOrderId", id);
    }

    static String nodeName(String node) {
        switch (node) {
            case "NODE_DS_TAKE": return "To accept";
            case "NODE_DS_DISPATCH": return "To dispatch";
            case "NODE_DS_DEAL": return "Handling";
            case "NODE_DS_CHECK": return "To check";
            case "NODE_DS_PAID_NEW": return "To pay";
            case "NODE_DS_CLOSE": return "Closed";
            case "NODE_DS_CANCEL": return "Cancelled";
            default: return node;
        }
    }

    /** The order as the lists and the base info give it. */
    static JsonObject summary(JsonObject o) {
        JsonObject s = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                s.add(e.getKey(), e.getValue());
            }
        }
        String node = str(o, "resultCode");
        s.addProperty("resultCodeName", nodeName(node));
        s.addProperty("resultName", nodeName(node));
        s.addProperty("trackId", str(o, "serviceOrderId") + "-" + (o.has("trackSeq") ? o.get("trackSeq").getAsInt() : 1));
        s.addProperty("createDate", o.has("createTime") ? o.get("createTime").getAsLong() : 0L);
        s.addProperty("otherSystem", 0);
        return s;
    }

    static String trackId(JsonObject o) {
        return str(o, "serviceOrderId") + "-" + (o.has("trackSeq") ? o.get("trackSeq").getAsInt() : 1);
    }

    /** A timeline entry for what the caller did; the order's track id moves on. */
    static void addTrack(Call c, JsonObject staff, JsonObject o, String actionCode, String trackName, JsonArray variables) {
        JsonObject t = new JsonObject();
        t.addProperty("trackId", trackId(o));
        t.addProperty("trackCode", str(o, "resultCode"));
        t.addProperty("actionCode", actionCode);
        t.addProperty("trackName", trackName);
        String now = Long.toString(System.currentTimeMillis());
        t.addProperty("createDate", now);
        t.addProperty("handleDate", now);
        t.addProperty("trackStatus", "1");
        JsonArray users = new JsonArray();
        JsonObject u = new JsonObject();
        u.addProperty("userId", str(staff, "userId"));
        u.addProperty("userName", name(c));
        u.addProperty("userType", "1");
        users.add(u);
        t.add("currentUser", users);
        t.add("variables", variables == null ? new JsonArray() : variables);
        arr(o, "tracks").add(t);
        o.addProperty("trackSeq", (o.has("trackSeq") ? o.get("trackSeq").getAsInt() : 1) + 1);
        JsonArray handlers = arr(o, "handlers");
        if (!BaseEndpoints.contains(handlers, str(staff, "userId"))) {
            handlers.add(str(staff, "userId"));
        }
    }

    static boolean visible(JsonObject staff, JsonObject o) {
        JsonElement communities = staff.get("communities");
        return communities != null && communities.isJsonArray()
                && BaseEndpoints.contains(communities.getAsJsonArray(), str(o, "organId"));
    }

    /** {resultList, totalCount} for a page of rows. */
    static JsonObject page(List<JsonObject> rows, Params params) throws java.io.IOException {
        int pageNo = Math.max(1, parseInt(params.get("pageNo"), 1));
        int length = Math.max(1, parseInt(params.get("pageLength"), parseInt(params.get("pageSize"), 20)));
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * length; i < rows.size() && i < pageNo * length; i++) {
            list.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("resultList", list);
        data.addProperty("totalCount", rows.size());
        data.addProperty("pageNo", pageNo);
        return data;
    }

    static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ---- lists ----

    private void pendingList(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        Params params = new Params(c);
        String only = params.get("serviceOrderId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : c.store().table("orders")) {
            if (BaseEndpoints.contains(arr(o, "pending"), str(staff, "userId"))
                    && (only.isEmpty() || only.equals(str(o, "serviceOrderId")))) {
                rows.add(summary(o));
            }
        }
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        data.add("resultList", list);
        ok(c, data);
    }

    /** The whole search ("all", the caller's communities) or the caller's handled/notified orders. */
    private void list(Call c, String by) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        Params params = new Params(c);
        String status = params.get("resultCode").isEmpty() ? params.get("status") : params.get("resultCode");
        String organId = params.get("organId"), templateId = params.get("templateId");
        if ("0".equals(organId)) {
            organId = "";
        }
        String organIds = params.get("organIds");
        String tel = params.get("contactTel"), houseId = params.get("houseId");
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> orders = new ArrayList<>(c.store().table("orders"));
        java.util.Collections.reverse(orders);
        for (JsonObject o : orders) {
            boolean mine = "all".equals(by) ? visible(staff, o) : BaseEndpoints.contains(arr(o, by), str(staff, "userId"));
            if (mine && (status.isEmpty() || status.equals(str(o, "resultCode")))
                    && (organId.isEmpty() || organId.equals(str(o, "organId")))
                    && (organIds.isEmpty() || java.util.Arrays.asList(organIds.split(",")).contains(str(o, "organId")))
                    && (templateId.isEmpty() || templateId.equals(str(o, "templateId")))
                    && (tel.isEmpty() || tel.equals(str(o, "contactTel")))
                    && (houseId.isEmpty() || houseId.equals(str(o, "houseId")))) {
                rows.add(summary(o));
            }
        }
        ok(c, page(rows, params));
    }

    /** The types of the communities asked for (ids joined by commas; all without one). */
    private void orderTypes(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        String organIds = new Params(c).get("organId");
        JsonArray data = new JsonArray();
        for (JsonObject t : c.store().table("orderTemplates")) {
            if (!organIds.isEmpty() && !java.util.Arrays.asList(organIds.split(",")).contains(str(t, "organId"))) {
                continue;
            }
            JsonObject type = new JsonObject();
            type.addProperty("templateId", str(t, "templateId"));
            type.addProperty("templateName", str(t, "name"));
            type.add("busiTypes", t.has("busiTypes") ? t.get("busiTypes") : new JsonArray());
            data.add(type);
        }
        ok(c, data);
    }

    private void statusList(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray data = new JsonArray();
        for (String node : new String[]{"NODE_DS_TAKE", "NODE_DS_DISPATCH", "NODE_DS_DEAL", "NODE_DS_CHECK", "NODE_DS_CLOSE", "NODE_DS_CANCEL"}) {
            JsonObject s = new JsonObject();
            s.addProperty("code", node);
            s.addProperty("name", nodeName(node));
            s.addProperty("resultCode", node);
            s.addProperty("resultName", nodeName(node));
            data.add(s);
        }
        ok(c, data);
    }

    private void houses(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        Params params = new Params(c);
        String key = params.get("houseName").isEmpty() ? params.get("keyWord") : params.get("houseName");
        JsonArray data = new JsonArray();
        for (JsonObject h : c.store().table("houses")) {
            String houseName = str(h, "houseName").isEmpty() ? str(h, "name") : str(h, "houseName");
            if (key.isEmpty() || houseName.contains(key)) {
                JsonObject row = new JsonObject();
                row.addProperty("houseId", str(h, "houseId"));
                row.addProperty("houseName", houseName);
                data.add(row);
            }
        }
        ok(c, data);
    }

    private void dictList(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        String code = new Params(c).get("dictCode");
        JsonArray data = new JsonArray();
        for (JsonObject d : c.store().table("orderDicts")) {
            if (code.isEmpty() || code.equals(str(d, "dictCode"))) {
                data.add(d);
            }
        }
        ok(c, data);
    }

    private void areas(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonArray data = new JsonArray();
        for (JsonObject a : c.store().table("communityAreas")) {
            if (str(a, "organId").equals(str(staff, "jobCommunity"))) {
                data.add(a);
            }
        }
        ok(c, data);
    }

    // ---- one order ----

    /** The order by the request's serviceOrderId, or null after answering. */
    private JsonObject requested(Call c, Params params) throws Exception {
        JsonObject o = order(c, params.get("serviceOrderId"));
        if (o == null) {
            fail(c, "404", "no such order");
        }
        return o;
    }

    private void baseInfo(Call c) throws Exception {
        Params params = new Params(c);
        if (staff(c) == null) {
            return;
        }
        JsonObject o = requested(c, params);
        if (o != null) {
            ok(c, summary(o));
        }
    }

    private void detail(Call c) throws Exception {
        Params params = new Params(c);
        if (staff(c) == null) {
            return;
        }
        JsonObject o = requested(c, params);
        if (o != null) {
            ok(c, arr(o, "detail"));
        }
    }

    private void tracks(Call c) throws Exception {
        Params params = new Params(c);
        if (staff(c) == null) {
            return;
        }
        JsonObject o = requested(c, params);
        if (o != null) {
            JsonArray newestFirst = new JsonArray();
            JsonArray tracks = arr(o, "tracks");
            for (int i = tracks.size() - 1; i >= 0; i--) {
                newestFirst.add(tracks.get(i));
            }
            ok(c, newestFirst);
        }
    }

    static JsonObject widget(String id, String type, String title, int required) {
        JsonObject w = new JsonObject();
        w.addProperty("attrInstId", id);
        w.addProperty("attrCode", id);
        w.addProperty("widgetType", type);
        w.addProperty("title", title);
        w.addProperty("readable", 1);
        w.addProperty("writable", 1);
        w.addProperty("required", required);
        return w;
    }

    static JsonObject action(String code, String name, String type, JsonObject... form) {
        JsonObject a = new JsonObject();
        a.addProperty("actionCode", code);
        a.addProperty("actionName", name);
        a.addProperty("actionType", type);
        JsonArray list = new JsonArray();
        int seq = 1;
        for (JsonObject w : form) {
            w.addProperty("seq", seq++);
            list.add(w);
        }
        a.add("formList", list);
        return a;
    }

    /** What the order's node lets its pending staff do. */
    static JsonArray actions(Store store, JsonObject o) {
        JsonArray list = new JsonArray();
        if ("1".equals(str(o, "canCancel"))) {
            list.add(action("ACTION_UNDO", "Cancel order", "UNDO"));
        }
        if (o.has("hangStatus") && o.get("hangStatus").getAsInt() == 2) {
            list.add(action("ACTION_RELIEVE_HANG", "Resume", "RELIEVE_HANG"));
            list.add(action("ACTION_HANG_TRACK", "Follow up", "HANG_TRACK", widget("track", "textarea", "Follow-up", 1)));
            return list;
        }
        switch (str(o, "resultCode")) {
            case "NODE_DS_TAKE":
                list.add(action("ACTION_HANDLE", "Accept", "TAKE_ORDER"));
                list.add(action("ACTION_BACK", "Return", "BACK", widget("reason", "textarea", "Reason", 1)));
                break;
            case "NODE_DS_DISPATCH":
                list.add(action("ACTION_HANDLE", "Dispatch", "DISPATCH", widget("handler", "handler_radio", "Handler", 1)));
                list.add(action("ACTION_FORCE_CLOSE", "Close", "FORCE_CLOSE", widget("reason", "textarea", "Reason", 1)));
                break;
            case "NODE_DS_DEAL":
                list.add(scored(store, o, action("ACTION_HANDLE", "Finish", "DEAL",
                        widget("result", "textarea", "Result", 1), widget("photos", "photo", "Photos", 0), busiTypes(store, o))));
                list.add(action("ACTION_FORWARD", "Forward", "FORWARD", widget("handler", "handler_radio", "Handler", 1)));
                list.add(action("ACTION_BACK", "Return", "BACK", widget("reason", "textarea", "Reason", 1)));
                list.add(action("ACTION_HANG", "Hang", "HANG", widget("reason", "textarea", "Reason", 1)));
                break;
            case "NODE_DS_CHECK":
                list.add(reviewed(store, o, action("ACTION_HANDLE", "Close", "CHECK", widget("visit", "textarea", "Visit result", 1))));
                break;
            case "NODE_DS_PAID_NEW":
                list.add(action("ACTION_HANDLE", "Take payment", "PAY"));
                break;
            default:
                break;
        }
        return list;
    }

    /** A grab order's (scoreFlag) finishing form: the points its handlers claim (widget "scoreService"). */
    static JsonObject scored(Store store, JsonObject o, JsonObject action) {
        if (!o.has("scoreFlag") || o.get("scoreFlag").getAsInt() == 0) {
            return action;
        }
        JsonArray users = new JsonArray();
        for (JsonElement id : arr(o, "pending")) {
            JsonObject staff = store.find("propertyStaff", "userId", id.getAsString());
            JsonObject user = new JsonObject();
            user.addProperty("userId", id.getAsString());
            user.addProperty("userName", staff == null ? "" : str(store.user(str(staff, "uid")), "cn"));
            user.addProperty("dealClass", 1);
            users.add(user);
        }
        JsonObject init = new JsonObject();
        init.add("users", users);
        JsonObject w = widget("scores", "scoreService", "Points", 0);
        w.addProperty("initData", init.toString());
        w.addProperty("seq", action.getAsJsonArray("formList").size() + 1);
        action.getAsJsonArray("formList").add(w);
        return action;
    }

    /**
     * A grab order's (scoreFlag) closing form: the points its handlers claimed (table "orderScores"),
     * by handler, for the checker to review (widget "reviewScoreService"; useCount is the count the
     * checker grants, at most the claimed revUseCount).
     */
    static JsonObject reviewed(Store store, JsonObject o, JsonObject action) {
        if (!o.has("scoreFlag") || o.get("scoreFlag").getAsInt() == 0) {
            return action;
        }
        Map<String, JsonObject> users = new java.util.LinkedHashMap<>();
        double total = 0;
        int items = 0;
        for (JsonObject row : store.table("orderScores")) {
            if (!str(row, "serviceOrderId").equals(str(o, "serviceOrderId"))) {
                continue;
            }
            JsonObject user = users.get(str(row, "userId"));
            if (user == null) {
                JsonObject staff = store.find("propertyStaff", "userId", str(row, "userId"));
                user = new JsonObject();
                user.addProperty("userId", str(row, "userId"));
                user.addProperty("userName", staff == null ? "" : str(store.user(str(staff, "uid")), "cn"));
                user.addProperty("dealClass", row.has("dealClass") ? row.get("dealClass").getAsInt() : 1);
                user.addProperty("scoreOrderId", str(o, "serviceOrderId"));
                user.addProperty("totalScore", 0.0);
                user.add("scoreItem", new JsonArray());
                users.put(str(row, "userId"), user);
            }
            double count = row.has("useCount") ? row.get("useCount").getAsDouble() : 1;
            double points = row.get("score").getAsDouble();
            JsonObject item = new JsonObject();
            item.addProperty("catalogName", str(row, "catalogName"));
            item.addProperty("scoreName", str(row, "scoreName"));
            item.addProperty("scoreType", "1");
            item.addProperty("score", points / count);
            item.addProperty("useCount", count);
            item.addProperty("revScore", points / count);
            item.addProperty("revUseCount", count);
            user.getAsJsonArray("scoreItem").add(item);
            user.addProperty("totalItem", user.getAsJsonArray("scoreItem").size());
            user.addProperty("totalScore", user.get("totalScore").getAsDouble() + points);
            total += points;
            items++;
        }
        if (users.isEmpty()) {
            return action;
        }
        JsonObject init = new JsonObject();
        init.addProperty("totalItem", items);
        init.addProperty("totalScore", total);
        JsonArray list = new JsonArray();
        users.values().forEach(list::add);
        init.add("userScores", list);
        JsonObject w = widget("review", "reviewScoreService", "Points review", 0);
        w.addProperty("initData", init.toString());
        w.addProperty("seq", action.getAsJsonArray("formList").size() + 1);
        action.getAsJsonArray("formList").add(w);
        return action;
    }

    /** The checker's review: each claimed item counts the granted count (useCount) times its score. */
    private static void review(Call c, JsonObject o, String review) {
        if (review.isEmpty()) {
            return;
        }
        for (JsonElement u : JsonParser.parseString(review).getAsJsonObject().getAsJsonArray("userScores")) {
            for (JsonElement e : u.getAsJsonObject().getAsJsonArray("scoreItem")) {
                JsonObject item = e.getAsJsonObject();
                for (JsonObject row : c.store().table("orderScores")) {
                    if (str(row, "serviceOrderId").equals(str(o, "serviceOrderId")) && str(row, "userId").equals(str(u.getAsJsonObject(), "userId"))
                            && str(row, "scoreName").equals(str(item, "scoreName"))) {
                        row.addProperty("useCount", Double.parseDouble(str(item, "useCount")));
                        row.addProperty("score", Double.parseDouble(str(item, "score")) * Double.parseDouble(str(item, "useCount")));
                    }
                }
            }
        }
    }

    /** The points claimed in a finishing form, as rows of "orderScores" (item score x count). */
    private static void claim(Call c, JsonObject o, String points) {
        if (points.isEmpty()) {
            return;
        }
        for (JsonElement u : JsonParser.parseString(points).getAsJsonObject().getAsJsonArray("userScores")) {
            for (JsonElement e : u.getAsJsonObject().getAsJsonArray("scoreItem")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("serviceOrderId", str(o, "serviceOrderId"));
                row.addProperty("userId", str(u.getAsJsonObject(), "userId"));
                row.addProperty("catalogName", str(item, "scoreNameDetail").split("-")[0]);
                row.addProperty("scoreName", str(item, "scoreName"));
                row.addProperty("score", Double.parseDouble(str(item, "score")) * Double.parseDouble(str(item, "useCount")));
                row.addProperty("useCount", Double.parseDouble(str(item, "useCount")));
                row.addProperty("createTime", System.currentTimeMillis());
                c.store().table("orderScores").add(row);
            }
        }
    }

    /** The business types of the order's template, to switch between (the current one chosen). */
    static JsonObject busiTypes(Store store, JsonObject o) {
        JsonObject w = widget("busiType", "switch_busi_type", "Business type", 0);
        JsonObject template = store.find("orderTemplates", "templateId", str(o, "templateId"));
        JsonArray types = template != null && template.has("busiTypes") ? template.getAsJsonArray("busiTypes") : new JsonArray();
        w.addProperty("initData", types.toString());
        for (JsonElement t : types) {
            if (str(t.getAsJsonObject(), "busiTypeCode").equals(str(o, "busiTypeCode"))) {
                w.addProperty("attrValue", str(t.getAsJsonObject(), "busiTypeId"));
            }
        }
        return w;
    }

    private void actionForms(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonObject o = requested(c, new Params(c));
        if (o == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("trackId", trackId(o));
        data.add("actionList", BaseEndpoints.contains(arr(o, "pending"), str(staff, "userId")) ? actions(c.store(), o) : new JsonArray());
        ok(c, data);
    }

    private void teamworkFinished(Call c) throws Exception {
        Params params = new Params(c);
        if (staff(c) == null) {
            return;
        }
        JsonObject o = requested(c, params);
        if (o != null) {
            ok(c, true);
        }
    }

    /** The dispatch pool of a community (table "orderDispatchers"). */
    static List<String> dispatchers(Call c, String organId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject d : c.store().table("orderDispatchers")) {
            if (organId.equals(str(d, "organId"))) {
                ids.add(str(d, "userId"));
            }
        }
        return ids;
    }

    /** The user id a handler_radio variable names. */
    static String chosenHandler(JsonArray variables) {
        for (JsonElement e : variables) {
            JsonObject v = e.getAsJsonObject();
            if ("handler".equals(str(v, "attrInstId"))) {
                String value = str(v, "attrValue");
                try {
                    return str(JsonParser.parseString(value).getAsJsonObject(), "id");
                } catch (RuntimeException ex) {
                    return value;
                }
            }
        }
        return "";
    }

    static JsonArray only(String... ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            if (!id.isEmpty()) {
                a.add(id);
            }
        }
        return a;
    }

    /** Titles of the action's widgets beside the values entered (the timeline shows them). */
    static JsonArray titled(JsonObject action, JsonArray variables) {
        JsonArray out = new JsonArray();
        for (JsonElement e : variables) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            for (JsonElement w : action.getAsJsonArray("formList")) {
                if (str(w.getAsJsonObject(), "attrInstId").equals(str(v, "attrInstId"))) {
                    v.addProperty("title", str(w.getAsJsonObject(), "title"));
                    v.addProperty("widgetType", str(w.getAsJsonObject(), "widgetType"));
                }
            }
            out.add(v);
        }
        return out;
    }

    private void handle(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        Params params = new Params(c);
        JsonObject o = requested(c, params);
        if (o == null) {
            return;
        }
        String me = str(staff, "userId");
        String actionCode = params.get("actionCode");
        if (!BaseEndpoints.contains(arr(o, "pending"), me)) {
            fail(c, "1", "this order is not waiting for you");
            return;
        }
        JsonObject action = null;
        for (JsonElement a : actions(c.store(), o)) {
            if (actionCode.equals(str(a.getAsJsonObject(), "actionCode"))) {
                action = a.getAsJsonObject();
            }
        }
        if (action == null) {
            fail(c, "3", "this action is not open at this step");
            return;
        }
        JsonArray variables = params.array("variables");
        for (JsonElement w : action.getAsJsonArray("formList")) {
            JsonObject widget = w.getAsJsonObject();
            if (widget.get("required").getAsInt() == 1 && value(variables, str(widget, "attrInstId")).isEmpty()) {
                fail(c, "4", str(widget, "title") + " is required");
                return;
            }
        }
        String node = str(o, "resultCode");
        addTrack(c, staff, o, actionCode, str(action, "actionName"), titled(action, variables));
        String organId = str(o, "organId");
        switch (actionCode) {
            case "ACTION_HANDLE":
                if ("NODE_DS_TAKE".equals(node)) {
                    o.addProperty("resultCode", "NODE_DS_DEAL");
                } else if ("NODE_DS_DISPATCH".equals(node)) {
                    String handler = chosenHandler(variables);
                    o.addProperty("resultCode", "NODE_DS_TAKE");
                    o.add("pending", only(handler));
                } else if ("NODE_DS_DEAL".equals(node)) {
                    claim(c, o, value(variables, "scores"));
                    o.addProperty("resultCode", o.has("charges") && total(o.getAsJsonObject("charges")) > 0
                            ? "NODE_DS_PAID_NEW" : "NODE_DS_CHECK");
                    if (!"NODE_DS_PAID_NEW".equals(str(o, "resultCode"))) {
                        o.add("pending", only(str(o, "creator")));
                    }
                } else if ("NODE_DS_CHECK".equals(node)) {
                    review(c, o, value(variables, "review"));
                    o.addProperty("resultCode", "NODE_DS_CLOSE");
                    o.add("pending", new JsonArray());
                }
                break;
            case "ACTION_FORWARD":
                o.add("pending", only(chosenHandler(variables)));
                break;
            case "ACTION_BACK":
                o.addProperty("resultCode", "NODE_DS_DISPATCH");
                o.add("pending", toArray(dispatchers(c, organId)));
                break;
            case "ACTION_HANG":
                o.addProperty("hangStatus", 2);
                break;
            case "ACTION_RELIEVE_HANG":
                o.addProperty("hangStatus", 0);
                break;
            case "ACTION_FORCE_CLOSE":
                o.addProperty("resultCode", "NODE_DS_CLOSE");
                o.add("pending", new JsonArray());
                break;
            default:
                break;
        }
        ok(c, null);
    }

    static JsonArray toArray(List<String> ids) {
        JsonArray a = new JsonArray();
        ids.forEach(a::add);
        return a;
    }

    static String value(JsonArray variables, String attrInstId) {
        for (JsonElement e : variables) {
            JsonObject v = e.getAsJsonObject();
            if (attrInstId.equals(str(v, "attrInstId"))) {
                String value = str(v, "attrValue");
                return "[]".equals(value) || "{}".equals(value) ? "" : value;
            }
        }
        return "";
    }

    /**
     * A note or an urging: a task under the order's latest timeline entry. A hang follow-up goes to
     * the order's hang history.
     */
    private void note(Call c, String actionCode, String taskName) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        Params params = new Params(c);
        JsonObject o = requested(c, params);
        if (o == null) {
            return;
        }
        String field = "ACTION_COMMENT".equals(actionCode) ? "comment" : "ACTION_URGENT".equals(actionCode) ? "urgentMsg" : "trackContent";
        String text = params.get(field);
        if (text.isEmpty()) {
            fail(c, "4", "the text is required");
            return;
        }
        String now = Long.toString(System.currentTimeMillis());
        JsonObject info = new JsonObject();
        info.addProperty("commentId", Long.toString(c.store().newId()));
        info.addProperty("userId", str(staff, "userId"));
        info.addProperty("userName", name(c));
        info.addProperty("userType", "1");
        info.addProperty("createTime", now);
        info.addProperty("discussion", text);
        info.addProperty("parId", params.get("parId"));
        info.addProperty("uploadPhoto", params.get("photos"));
        if ("ACTION_HANG_TRACK".equals(actionCode)) {
            JsonObject track = new JsonObject();
            track.addProperty("userName", name(c));
            track.addProperty("status", 1);
            track.addProperty("trackContent", text);
            track.addProperty("photos", params.get("photos"));
            track.addProperty("createTime", System.currentTimeMillis());
            track.addProperty("updateTime", System.currentTimeMillis());
            arr(o, "hangTracks").add(track);
            ok(c, null);
            return;
        }
        JsonArray tracks = arr(o, "tracks");
        JsonObject latest = tracks.get(tracks.size() - 1).getAsJsonObject();
        JsonObject task = new JsonObject();
        task.addProperty("taskCode", actionCode);
        task.addProperty("taskName", taskName);
        task.addProperty("handleDate", now);
        task.add("ACTION_COMMENT".equals(actionCode) ? "comment" : "urgentinfo", info);
        arr(latest, "tasks").add(task);
        if ("ACTION_URGENT".equals(actionCode)) {
            o.addProperty("urgentLevel", 1);
        }
        ok(c, null);
    }

    private void cancel(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        Params params = new Params(c);
        JsonObject o = requested(c, params);
        if (o == null) {
            return;
        }
        if (!"1".equals(str(o, "canCancel"))) {
            fail(c, "5", "this order can no longer be cancelled");
            return;
        }
        JsonArray variables = new JsonArray();
        JsonObject v = new JsonObject();
        v.addProperty("title", "Reason");
        v.addProperty("widgetType", "text");
        v.addProperty("attrValue", params.get("cause"));
        variables.add(v);
        addTrack(c, staff, o, "ACTION_UNDO", "Cancelled", variables);
        o.addProperty("resultCode", "NODE_DS_CANCEL");
        o.addProperty("canCancel", "0");
        o.add("pending", new JsonArray());
        ok(c, null);
    }

    private void transfer(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        Params params = new Params(c);
        JsonObject o = requested(c, params);
        if (o == null) {
            return;
        }
        if (!BaseEndpoints.contains(arr(o, "pending"), str(staff, "userId"))) {
            fail(c, "1", "this order is not waiting for you");
            return;
        }
        JsonArray variables = new JsonArray();
        JsonObject v = new JsonObject();
        v.addProperty("title", "Comment");
        v.addProperty("widgetType", "text");
        v.addProperty("attrValue", params.get("comment"));
        variables.add(v);
        addTrack(c, staff, o, "ACTION_TRANSFER", "Transferred to real estate", variables);
        o.addProperty("transferred", true);
        o.add("pending", new JsonArray());
        ok(c, null);
    }

    private void switchBusiType(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        Params params = new Params(c);
        JsonObject o = requested(c, params);
        if (o == null) {
            return;
        }
        String busiTypeId = params.get("busiTypeId").isEmpty() ? params.get("serviceTypeId") : params.get("busiTypeId");
        JsonObject template = c.store().find("orderTemplates", "templateId", str(o, "templateId"));
        JsonObject chosen = null;
        if (template != null && template.has("busiTypes")) {
            for (JsonElement b : template.getAsJsonArray("busiTypes")) {
                if (busiTypeId.equals(str(b.getAsJsonObject(), "busiTypeId"))) {
                    chosen = b.getAsJsonObject();
                }
            }
        }
        if (chosen == null) {
            fail(c, "6", "no such business type");
            return;
        }
        o.addProperty("busiTypeCode", str(chosen, "busiTypeCode"));
        o.addProperty("busiTypeName", str(chosen, "busiTypeName"));
        // the step starts again under the new type: a new track id, so forms are built afresh
        o.addProperty("trackSeq", o.get("trackSeq").getAsInt() + 1);
        ok(c, null);
    }

    /** The nodes the caller's pending orders stand at (the pending list's status filter). */
    private void userHandleStatus(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        java.util.Set<String> nodes = new java.util.LinkedHashSet<>();
        for (JsonObject o : c.store().table("orders")) {
            if (BaseEndpoints.contains(arr(o, "pending"), str(staff, "userId"))) {
                nodes.add(str(o, "resultCode"));
            }
        }
        JsonArray data = new JsonArray();
        for (String node : nodes) {
            JsonObject s = new JsonObject();
            s.addProperty("resultCode", node);
            s.addProperty("resultName", nodeName(node));
            data.add(s);
        }
        ok(c, data);
    }

    private void hangTrackInfo(Call c) throws Exception {
        Params params = new Params(c);
        if (staff(c) == null) {
            return;
        }
        JsonObject o = requested(c, params);
        if (o != null) {
            ok(c, arr(o, "hangTracks"));
        }
    }

    private void custHouse(Call c) throws Exception {
        Params params = new Params(c);
        if (staff(c) == null) {
            return;
        }
        JsonObject o = requested(c, params);
        if (o != null) {
            JsonObject data = new JsonObject();
            data.addProperty("houseId", str(o, "houseId"));
            data.addProperty("houseInfo", str(o, "houseInfo"));
            ok(c, data);
        }
    }

    // ---- offline download ----

    /** One part of each requested order (base info, creation form, timeline, actions) for offline work. */
    private void batch(Call c, String part) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonArray data = new JsonArray();
        for (String id : new Params(c).get("serviceOrderIds").split(",")) {
            JsonObject o = order(c, id.trim());
            if (o == null || !visible(staff, o)) {
                continue;
            }
            JsonObject row = "base".equals(part) ? summary(o) : new JsonObject();
            row.addProperty("serviceOrderId", str(o, "serviceOrderId"));
            if ("detail".equals(part)) {
                row.addProperty("formList", arr(o, "detail").toString());
            } else if ("tracks".equals(part)) {
                JsonArray tracks = arr(o, "tracks"), newestFirst = new JsonArray();
                for (int i = tracks.size() - 1; i >= 0; i--) {
                    newestFirst.add(tracks.get(i));
                }
                row.addProperty("trackInfos", newestFirst.toString());
            } else if ("actions".equals(part)) {
                row.addProperty("trackId", trackId(o));
                JsonArray actions = new JsonArray();
                if (BaseEndpoints.contains(arr(o, "pending"), str(staff, "userId"))) {
                    for (JsonElement a : actions(c.store(), o)) {
                        JsonObject action = a.getAsJsonObject().deepCopy();
                        action.addProperty("formList", action.getAsJsonArray("formList").toString());
                        actions.add(action);
                    }
                }
                row.add("actions", actions);
            }
            data.add(row);
        }
        ok(c, data);
    }

    // ---- creating orders ----

    /** A template as the service lists give it. */
    static JsonObject service(JsonObject t) {
        JsonObject s = new JsonObject();
        for (String f : new String[]{"templateId", "templateInstId", "templateDifId", "templateName", "aliasName", "aliasIcon"}) {
            s.addProperty(f, str(t, f));
        }
        s.addProperty("isBespeak", t.has("isBespeak") ? t.get("isBespeak").getAsInt() : 0);
        s.addProperty("categoryId", t.has("categoryId") ? t.get("categoryId").getAsInt() : 1);
        JsonArray busi = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("busiTypes")) {
            JsonObject b = new JsonObject();
            b.addProperty("busiTypeId", str(e.getAsJsonObject(), "busiTypeId"));
            b.addProperty("busiCode", str(e.getAsJsonObject(), "busiTypeCode"));
            b.addProperty("busiName", str(e.getAsJsonObject(), "busiTypeName"));
            busi.add(b);
        }
        s.add("busiType", busi);
        return s;
    }

    /** The templates of a community (the organ asked for, else the caller's). */
    private void serviceList(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        String organId = new Params(c).get("organId");
        if (organId.isEmpty()) {
            organId = str(staff, "jobCommunity");
        }
        JsonArray data = new JsonArray();
        for (JsonObject t : c.store().table("orderTemplates")) {
            if (organId.equals(str(t, "organId"))) {
                data.add(service(t));
            }
        }
        ok(c, data);
    }

    private void serviceByDifId(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        String difId = new Params(c).get("templateDifId");
        for (JsonObject t : c.store().table("orderTemplates")) {
            if (difId.equals(str(t, "templateDifId"))) {
                ok(c, service(t));
                return;
            }
        }
        fail(c, "404", "no such template");
    }

    private JsonObject template(Call c, Params params) throws Exception {
        JsonObject t = c.store().find("orderTemplates", "templateInstId", params.get("templateInstId"));
        if (t == null && !params.get("templateDifId").isEmpty()) {
            t = c.store().find("orderTemplates", "templateDifId", params.get("templateDifId"));
        }
        if (t == null) {
            fail(c, "404", "no such template");
        }
        return t;
    }

    private void servFormList(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject t = template(c, new Params(c));
        if (t != null) {
            ok(c, arr(t, "form"));
        }
    }

    private void bespeakOptions(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray data = new JsonArray();
        String[][] periods = {{"Morning", "AM", "9", "12"}, {"Afternoon", "PM", "13", "18"}};
        for (String[] period : periods) {
            JsonObject p = new JsonObject();
            p.addProperty("name", period[0]);
            p.addProperty("value", period[1]);
            p.addProperty("bespeakStart", Integer.parseInt(period[2]) * 3600000L);
            p.addProperty("bespeakEnd", Integer.parseInt(period[3]) * 3600000L);
            data.add(p);
        }
        ok(c, data);
    }

    /**
     * A new order from a template's form, waiting in the community's dispatch pool. For a
     * customer (agent) the contact and house come with the request, else from the form.
     */
    private void submit(Call c, boolean agent) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        Params params = new Params(c);
        JsonObject t = template(c, params);
        if (t == null) {
            return;
        }
        JsonArray variables = params.array("variables");
        JsonArray detail = new JsonArray();
        int seq = 1;
        for (JsonElement w : arr(t, "form")) {
            JsonObject widget = w.getAsJsonObject();
            String value = value(variables, str(widget, "attrInstId"));
            if (widget.has("required") && widget.get("required").getAsInt() == 1 && value.isEmpty()) {
                fail(c, "4", str(widget, "title") + " is required");
                return;
            }
            JsonObject d = new JsonObject();
            d.addProperty("attrInstId", str(widget, "attrInstId"));
            d.addProperty("seq", seq++);
            d.addProperty("widgetType", "label");
            d.addProperty("title", str(widget, "title"));
            d.addProperty("readable", 1);
            d.addProperty("writable", 0);
            d.addProperty("attrValue", value);
            detail.add(d);
        }
        String organId = params.get("organId").isEmpty() ? str(staff, "jobCommunity") : params.get("organId");
        JsonObject community = c.store().find("communities", "communityId", organId);
        JsonObject busi = null;
        for (JsonElement e : t.getAsJsonArray("busiTypes")) {
            if (params.get("busiTypeId").equals(str(e.getAsJsonObject(), "busiTypeId"))) {
                busi = e.getAsJsonObject();
            }
        }
        if (busi == null) {
            fail(c, "6", "choose a business type");
            return;
        }
        String id = Long.toString(c.store().newId());
        JsonObject o = new JsonObject();
        o.addProperty("serviceOrderId", id);
        o.addProperty("organId", organId);
        o.addProperty("organName", community == null ? "" : str(community, "name"));
        o.addProperty("categoryId", t.has("categoryId") ? t.get("categoryId").getAsInt() : 1);
        for (String f : new String[]{"templateId", "templateDifId", "templateName"}) {
            o.addProperty(f, str(t, f));
        }
        o.addProperty("templateInstName", str(t, "templateName"));
        o.addProperty("busiTypeCode", str(busi, "busiTypeCode"));
        o.addProperty("busiTypeName", str(busi, "busiTypeName"));
        JsonObject user = c.user();
        o.addProperty("contactName", agent ? params.get("contactName") : str(user, "cn"));
        o.addProperty("contactTel", agent ? params.get("contactTel") : str(user, "mobile"));
        o.addProperty("houseId", agent ? params.get("houseId") : "");
        o.addProperty("houseInfo", agent ? params.get("houseInfo") : "");
        o.addProperty("createTime", System.currentTimeMillis());
        o.addProperty("chanel", agent ? 3 : 2);
        o.addProperty("remark", detail.size() > 0 ? str(detail.get(0).getAsJsonObject(), "attrValue") : "");
        o.addProperty("resultCode", "NODE_DS_DISPATCH");
        o.addProperty("hangStatus", 0);
        o.addProperty("urgentLevel", "1".equals(params.get("isUrgent")) ? 1 : 0);
        o.addProperty("scoreFlag", 0);
        o.addProperty("dealClass", 1);
        o.addProperty("canCancel", "1");
        o.addProperty("creator", str(staff, "userId"));
        o.addProperty("bespeakDate", params.get("bespeakDate"));
        o.add("pending", toArray(dispatchers(c, organId)));
        o.add("handlers", new JsonArray());
        o.add("notified", new JsonArray());
        o.addProperty("trackSeq", 1);
        o.add("detail", detail);
        o.add("tracks", new JsonArray());
        addTrack(c, staff, o, "ACTION_SUBMIT", "Submitted", new JsonArray());
        o.getAsJsonArray("handlers").remove(new com.google.gson.JsonPrimitive(str(staff, "userId")));
        c.store().table("orders").add(o);
        JsonObject data = new JsonObject();
        data.addProperty("serviceOrderId", id);
        ok(c, data);
    }

    // ---- charging and payment ----

    /** A catalogue of paid services or goods: catalogs with sub-catalogs and their items. */
    private void catalog(Call c, String key, String table) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray catalogs = new JsonArray();
        for (JsonObject catalog : c.store().table(table)) {
            catalogs.add(catalog);
        }
        JsonObject data = new JsonObject();
        data.addProperty("type", 1);
        data.add(key, catalogs);
        ok(c, data);
    }

    private void payMethods(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray methods = new JsonArray();
        String[][] all = {{"CACHE", "Cash"}, {"MERGE", "Add to the house bill"}, {"WEIXIN", "QR code"}};
        for (String[] m : all) {
            JsonObject method = new JsonObject();
            method.addProperty("alaisName", m[0]);
            method.addProperty("name", m[1]);
            methods.add(method);
        }
        JsonObject data = new JsonObject();
        data.add("methods", methods);
        ok(c, data);
    }

    /** The order's charges: its paid services and goods, each line price x count, in fen. */
    private void payDetail(Call c) throws Exception {
        Params params = new Params(c);
        if (staff(c) == null) {
            return;
        }
        JsonObject o = requested(c, params);
        if (o == null) {
            return;
        }
        JsonObject charges = o.has("charges") ? o.getAsJsonObject("charges") : new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("totalFee", total(charges));
        data.add("payServices", charges.has("payServices") ? charges.get("payServices") : new JsonArray());
        data.add("materiels", charges.has("materiels") ? charges.get("materiels") : new JsonArray());
        ok(c, data);
    }

    static long total(JsonObject charges) {
        long total = 0;
        for (String[] part : new String[][]{{"payServices", "serviceList"}, {"materiels", "goodsList"}}) {
            if (charges.has(part[0])) {
                for (JsonElement group : charges.getAsJsonArray(part[0])) {
                    for (JsonElement line : group.getAsJsonObject().getAsJsonArray(part[1])) {
                        JsonObject l = line.getAsJsonObject();
                        total += Math.round(l.get("price").getAsLong() * l.get("useCount").getAsDouble());
                    }
                }
            }
        }
        return total;
    }

    private void payFlag(Call c) throws Exception {
        Params params = new Params(c);
        if (staff(c) == null) {
            return;
        }
        JsonObject o = requested(c, params);
        if (o == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("payFlag", paid(c, o) ? 1 : 0);
        ok(c, data);
    }

    /** Paid at the counter (servicePay), or by the customer scanning the code (table "orderPayments"). */
    private boolean paid(Call c, JsonObject o) {
        if (o.has("paid") && o.get("paid").getAsBoolean()) {
            return true;
        }
        JsonObject payment = c.store().find("orderPayments", "serviceOrderId", str(o, "serviceOrderId"));
        if (payment != null && !(o.has("paid") && o.get("paid").getAsBoolean())) {
            o.addProperty("paid", true);
            moveOnAfterPayment(o);
            return true;
        }
        return false;
    }

    static void moveOnAfterPayment(JsonObject o) {
        if ("NODE_DS_PAID_NEW".equals(str(o, "resultCode"))) {
            o.addProperty("resultCode", "NODE_DS_CHECK");
            o.add("pending", only(str(o, "creator")));
        }
    }

    /** The address of the code the customer scans to pay the order's total. */
    private void payQrCode(Call c) throws Exception {
        Params params = new Params(c);
        if (staff(c) == null) {
            return;
        }
        JsonObject o = requested(c, params);
        if (o == null) {
            return;
        }
        long total = total(o.has("charges") ? o.getAsJsonObject("charges") : new JsonObject());
        if (total <= 0) {
            fail(c, "7", "nothing to pay");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        answer.addProperty("data", "https://" + HOST + "/order-pay/qr/" + str(o, "serviceOrderId") + ".png");
        c.json(answer);
    }

    /** A plain 1x1 picture standing in for the payment code's image. */
    private void payQrImage(Call c) throws Exception {
        c.bytes("image/png", java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
    }

    /** Cash (payMethod 1) or added to the house bill with the customer's signature (2). */
    private void servicePay(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        Params params = new Params(c);
        JsonObject o = requested(c, params);
        if (o == null) {
            return;
        }
        if (!"NODE_DS_PAID_NEW".equals(str(o, "resultCode")) || paid(c, o)) {
            fail(c, "8", "this order is not waiting for payment");
            return;
        }
        String method = params.get("payMethod");
        if ("2".equals(method) && (params.get("sign").isEmpty() || params.get("houseId").isEmpty())) {
            fail(c, "9", "the customer's signature and house are required");
            return;
        }
        if (!"1".equals(method) && !"2".equals(method)) {
            fail(c, "10", "unknown payment method");
            return;
        }
        JsonArray variables = new JsonArray();
        JsonObject v = new JsonObject();
        v.addProperty("title", "Paid");
        v.addProperty("widgetType", "text");
        v.addProperty("attrValue", ("1".equals(method) ? "Cash " : "House bill ") + total(o.getAsJsonObject("charges")) / 100.0);
        variables.add(v);
        addTrack(c, staff, o, "ACTION_HANDLE", "Payment", variables);
        o.addProperty("paid", true);
        o.addProperty("payMethod", method);
        o.addProperty("paySign", params.get("sign"));
        moveOnAfterPayment(o);
        ok(c, null);
    }

    // ---- grab-order points (report-order-api) ----

    /** When a point was given: its createTime, or (seeded) daysAgo days before now. */
    static long scoreTime(JsonObject score) {
        return score.has("createTime") ? score.get("createTime").getAsLong()
                : System.currentTimeMillis() - score.get("daysAgo").getAsLong() * 86400000L;
    }

    /** The caller's points (table "orderScores"), in the date range asked for (yyyy-MM-dd). */
    private List<JsonObject> myScores(Call c, JsonObject staff, Params params) throws Exception {
        String begin = params.get("beginDate"), end = params.get("endDate");
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject score : c.store().table("orderScores")) {
            String date = day.format(new java.util.Date(scoreTime(score)));
            if (str(staff, "userId").equals(str(score, "userId"))
                    && (begin.isEmpty() || date.compareTo(begin) >= 0) && (end.isEmpty() || date.compareTo(end) <= 0)) {
                rows.add(score);
            }
        }
        return rows;
    }

    private void scoreOrders(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        Params params = new Params(c);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject score : myScores(c, staff, params)) {
            JsonObject o = order(c, str(score, "serviceOrderId"));
            JsonObject row = new JsonObject();
            row.addProperty("serviceOrderId", str(score, "serviceOrderId"));
            row.addProperty("organId", o == null ? "" : str(o, "organId"));
            row.addProperty("userId", str(score, "userId"));
            row.addProperty("templateName", o == null ? "" : str(o, "templateName"));
            row.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(scoreTime(score))));
            row.addProperty("resultCodeName", o == null ? "" : nodeName(str(o, "resultCode")));
            row.addProperty("statScore", str(score, "score"));
            rows.add(row);
        }
        ok(c, page(rows, params));
    }

    private void scoreTotal(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        double total = 0;
        List<JsonObject> scores = myScores(c, staff, new Params(c));
        for (JsonObject score : scores) {
            total += score.get("score").getAsDouble();
        }
        JsonObject data = new JsonObject();
        data.addProperty("scoreTotal", String.valueOf(total));
        data.addProperty("serviceOrderNum", String.valueOf(scores.size()));
        ok(c, data);
    }

    private void scoreDetail(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        Params params = new Params(c);
        JsonObject o = requested(c, params);
        if (o == null) {
            return;
        }
        JsonArray details = new JsonArray();
        double total = 0;
        for (JsonObject score : c.store().table("orderScores")) {
            if (str(score, "serviceOrderId").equals(str(o, "serviceOrderId")) && str(score, "userId").equals(str(staff, "userId"))) {
                JsonObject d = new JsonObject();
                d.addProperty("catalogName", str(score, "catalogName"));
                d.addProperty("scoreName", str(score, "scoreName"));
                d.addProperty("score", str(score, "score"));
                d.addProperty("useCount", "1");
                d.addProperty("applyScore", str(score, "score"));
                d.addProperty("reviewScore", str(score, "score"));
                d.addProperty("reviewUseCount", "1");
                details.add(d);
                total += score.get("score").getAsDouble();
            }
        }
        JsonObject node = new JsonObject();
        node.addProperty("nodeInstName", "Handling");
        node.addProperty("statScore", String.valueOf(total));
        node.add("scoreDetailList", details);
        JsonArray nodes = new JsonArray();
        nodes.add(node);
        JsonObject data = new JsonObject();
        data.addProperty("serviceOrderId", str(o, "serviceOrderId"));
        data.addProperty("templateName", str(o, "templateName"));
        data.addProperty("resultCode", str(o, "resultCode"));
        data.addProperty("resultCodeName", nodeName(str(o, "resultCode")));
        data.addProperty("evalueRatio", "1");
        data.addProperty("reviewScoreTotal", String.valueOf(total));
        data.add("nodeInstList", nodes);
        ok(c, data);
    }

    /**
     * The caller's work in a month (statDate yyyy-MM) of a community: the orders they acted on,
     * those they dispatched, those created by customers among them, those paid and their amount.
     */
    private void performance(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        Params params = new Params(c);
        String month = params.get("statDate"), organId = params.get("organId");
        java.text.SimpleDateFormat monthOf = new java.text.SimpleDateFormat("yyyy-MM");
        int total = 0, dispatched = 0, customer = 0, paid = 0;
        long money = 0;
        for (JsonObject o : c.store().table("orders")) {
            if (!organId.isEmpty() && !organId.equals(str(o, "organId"))) {
                continue;
            }
            boolean acted = false, dispatch = false;
            for (JsonElement e : arr(o, "tracks")) {
                JsonObject t = e.getAsJsonObject();
                String who = str(t.getAsJsonArray("currentUser").get(0).getAsJsonObject(), "userId");
                String when = monthOf.format(new java.util.Date(Long.parseLong(str(t, "createDate"))));
                if (who.equals(str(staff, "userId")) && when.equals(month)) {
                    acted = true;
                    dispatch |= "NODE_DS_DISPATCH".equals(str(t, "trackCode"));
                }
            }
            if (acted) {
                total++;
                dispatched += dispatch ? 1 : 0;
                customer += o.has("chanel") && o.get("chanel").getAsInt() == 1 ? 1 : 0;
                if (o.has("paid") && o.get("paid").getAsBoolean()) {
                    paid++;
                    money += total(o.getAsJsonObject("charges"));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderTotal", String.valueOf(total));
        data.addProperty("autoOrderNum", String.valueOf(dispatched));
        data.addProperty("custOrderNum", String.valueOf(customer));
        data.addProperty("custSatisfiedScore", total == 0 ? "0" : "100");
        data.addProperty("paidOrderNum", String.valueOf(paid));
        data.addProperty("paidOrderMoney", String.valueOf(money));
        ok(c, data);
    }

    // ---- organisation ----

    private void organTree(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        String organId = new Params(c).get("organId");
        JsonObject root = null;
        for (JsonObject organ : c.store().table("orderOrgans")) {
            if (str(organ, "organId").equals(organId)) {
                root = organ;
            }
        }
        if (root == null) {
            fail(c, "404", "no such organ");
            return;
        }
        JsonArray data = new JsonArray();
        data.add(root);
        ok(c, data);
    }

    private void organPosts(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        String organId = new Params(c).get("organId");
        JsonArray data = new JsonArray();
        for (JsonObject post : c.store().table("orderPosts")) {
            if (organId.isEmpty() || organId.equals(str(post, "organId"))) {
                data.add(post);
            }
        }
        ok(c, data);
    }

    private void postUsers(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        String postId = new Params(c).get("postId");
        JsonArray data = new JsonArray();
        for (JsonObject u : c.store().table("orderPostStaff")) {
            if (postId.equals(str(u, "postId"))) {
                data.add(u);
            }
        }
        ok(c, data);
    }
}
