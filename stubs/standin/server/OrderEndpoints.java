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
 *   moves the order on; scores (table "scoreItems") and the grab-order points report.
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
        String now = BaseEndpoints.now();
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
        String status = params.get("resultCode"), organId = params.get("organId"), templateId = params.get("templateId");
        String tel = params.get("contactTel"), houseId = params.get("houseId");
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> orders = new ArrayList<>(c.store().table("orders"));
        java.util.Collections.reverse(orders);
        for (JsonObject o : orders) {
            boolean mine = "all".equals(by) ? visible(staff, o) : BaseEndpoints.contains(arr(o, by), str(staff, "userId"));
            if (mine && (status.isEmpty() || status.equals(str(o, "resultCode")))
                    && (organId.isEmpty() || organId.equals(str(o, "organId")))
                    && (templateId.isEmpty() || templateId.equals(str(o, "templateId")))
                    && (tel.isEmpty() || tel.equals(str(o, "contactTel")))
                    && (houseId.isEmpty() || houseId.equals(str(o, "houseId")))) {
                rows.add(summary(o));
            }
        }
        ok(c, page(rows, params));
    }

    private void orderTypes(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray data = new JsonArray();
        for (JsonObject t : c.store().table("orderTemplates")) {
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
            ok(c, arr(o, "tracks"));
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
    static JsonArray actions(JsonObject o) {
        JsonArray list = new JsonArray();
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
                list.add(action("ACTION_HANDLE", "Finish", "DEAL",
                        widget("result", "textarea", "Result", 1), widget("photos", "photo", "Photos", 0)));
                list.add(action("ACTION_FORWARD", "Forward", "FORWARD", widget("handler", "handler_radio", "Handler", 1)));
                list.add(action("ACTION_BACK", "Return", "BACK", widget("reason", "textarea", "Reason", 1)));
                list.add(action("ACTION_HANG", "Hang", "HANG", widget("reason", "textarea", "Reason", 1)));
                break;
            case "NODE_DS_CHECK":
                list.add(action("ACTION_HANDLE", "Close", "CHECK", widget("visit", "textarea", "Visit result", 1)));
                break;
            default:
                break;
        }
        return list;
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
        data.add("actionList", BaseEndpoints.contains(arr(o, "pending"), str(staff, "userId")) ? actions(o) : new JsonArray());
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
        if (!params.get("trackId").isEmpty() && !params.get("trackId").equals(trackId(o))) {
            fail(c, "2", "the order has moved on; refresh it");
            return;
        }
        JsonObject action = null;
        for (JsonElement a : actions(o)) {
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
                    o.addProperty("resultCode", o.has("paidService") && o.get("paidService").getAsBoolean()
                            ? "NODE_DS_PAID_NEW" : "NODE_DS_CHECK");
                    if (!"NODE_DS_PAID_NEW".equals(str(o, "resultCode"))) {
                        o.add("pending", only(str(o, "creator")));
                    }
                } else if ("NODE_DS_CHECK".equals(node)) {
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

    /** A note, an urging or a hang follow-up: a timeline entry with its text and photos. */
    private void note(Call c, String actionCode, String trackName) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        Params params = new Params(c);
        JsonObject o = requested(c, params);
        if (o == null) {
            return;
        }
        String text = params.get("content");
        for (String field : new String[]{"remark", "discussion", "trackContent", "recordContent", "urgeContent"}) {
            if (text.isEmpty()) {
                text = params.get(field);
            }
        }
        if (text.isEmpty()) {
            fail(c, "4", "the text is required");
            return;
        }
        JsonArray variables = new JsonArray();
        JsonObject v = new JsonObject();
        v.addProperty("title", trackName);
        v.addProperty("widgetType", "text");
        v.addProperty("attrValue", text);
        variables.add(v);
        String photos = params.get("imgs").isEmpty() ? params.get("photos") : params.get("imgs");
        if (!photos.isEmpty()) {
            JsonObject ph = new JsonObject();
            ph.addProperty("title", "Photos");
            ph.addProperty("widgetType", "photo");
            ph.addProperty("attrValue", photos);
            variables.add(ph);
        }
        int seq = o.has("trackSeq") ? o.get("trackSeq").getAsInt() : 1;
        addTrack(c, staff, o, actionCode, trackName, variables);
        o.addProperty("trackSeq", seq);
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
        v.addProperty("attrValue", params.get("reason").isEmpty() ? params.get("remark") : params.get("reason"));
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
        JsonArray variables = params.array("variables");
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
        ok(c, null);
    }

    private void userHandleStatus(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        int pending = 0;
        for (JsonObject o : c.store().table("orders")) {
            if (BaseEndpoints.contains(arr(o, "pending"), str(staff, "userId"))) {
                pending++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("pendingNum", pending);
        data.addProperty("status", pending > 0 ? 1 : 0);
        ok(c, data);
    }

    private void hangTrackInfo(Call c) throws Exception {
        Params params = new Params(c);
        if (staff(c) == null) {
            return;
        }
        JsonObject o = requested(c, params);
        if (o == null) {
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement t : arr(o, "tracks")) {
            JsonObject track = t.getAsJsonObject();
            if (str(track, "actionCode").startsWith("ACTION_HANG") || "ACTION_RELIEVE_HANG".equals(str(track, "actionCode"))) {
                JsonObject row = new JsonObject();
                row.addProperty("userName", str(track.getAsJsonArray("currentUser").get(0).getAsJsonObject(), "userName"));
                row.addProperty("createTime", str(track, "createDate"));
                row.addProperty("trackType", str(track, "actionCode"));
                JsonArray vars = track.getAsJsonArray("variables");
                row.addProperty("trackContent", vars.size() > 0 ? str(vars.get(0).getAsJsonObject(), "attrValue") : "");
                list.add(row);
            }
        }
        ok(c, list);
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
