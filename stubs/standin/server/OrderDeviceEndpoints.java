/*
 * Part of the backend stand-in (see StandInServer): the equipment server of com.jallatro.order
 * (equipment-admin-api/equipmentCommonApi/service, one address, the operation named by "code" in
 * the request JSON, sent as the form field requestJson or as the body; the machine-room list on
 * uhomecp-admin; a community's buildings on uhomecp-esgateway). Answers are {code, message,
 * result}, code "0" done.
 * - devices and machine rooms (table "devices"), their ledgers, inspection/maintenance/reading
 *   records ("deviceRecords") and fault reports ("deviceRepairs"); a fault order created for a
 *   device is added to its reports;
 * - inspection and meter-reading plans inside orders ("devicePlanItems", by planDetailId): the
 *   list, check-in at a device (checkFlag 1: it must be checked in before its form is sent), its
 *   form and the values sent (the device is then done, dtActualTime, and the values are kept as a
 *   record of the device), leaving a device out, finishing the rest in one go; the same work
 *   done offline and uploaded later (upLoadServiceOrder);
 * - reminders ("deviceMessages"): abnormal inspections of the caller's community.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static standin.server.BaseEndpoints.HOST;
import static standin.server.BaseEndpoints.staff;
import static standin.server.BaseEndpoints.str;

final class OrderDeviceEndpoints implements StandInServer.Area {

    @Override
    public void register(StandInServer s) {
        s.route("POST", HOST, "/equipment-admin-api/equipmentCommonApi/service", this::service);
        s.route("POST", HOST, "/uhomecp-admin/equipmentCommonApi/service.json", this::service);
        s.route("POST", HOST, "/equipment-admin-api/equipmentCommonApi/upLoadServiceOrder", this::upload);
        s.route("GET", HOST, "/uhomecp-esgateway/rest-api/v1/community/getBuildInfoByComId.json", this::buildings);
    }

    static void result(Call c, Object result) throws java.io.IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        answer.add("result", result == null ? com.google.gson.JsonNull.INSTANCE : Call.GSON.toJsonTree(result));
        c.json(answer);
    }

    /** The request JSON: the requestJson form field, or the body. */
    static JsonObject request(Call c) throws java.io.IOException {
        String type = c.header("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            return c.json();
        }
        String json = c.form("requestJson");
        return json == null || json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
    }

    private void service(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonObject r = request(c);
        switch (str(r, "code")) {
            case "getEquipmentInfo": device(c, r); break;
            case "getEquipmentRepairs": repairs(c, r); break;
            case "getEquipmentHisDtInst": records(c, r); break;
            case "getEquipmentHisDtInstAttrsV2": recordForm(c, r); break;
            case "getEquipmentInfoAttrsV2": ledger(c, r); break;
            case "queryEquipmentInstByMachineId": roomDevices(c, r); break;
            case "queryEquipmentInstMsgList": reminders(c, staff, r); break;
            case "getEquipmentListsByPlanId": planItems(c, r); break;
            case "getEquipmentListsInfo": notFinished(c, r); break;
            case "qryEquipmentDtInstTips": tips(c, r); break;
            case "saveEquipmentSignInfo": signIn(c, staff, r); break;
            case "getEquipmentDtInstAttrsV2": itemForm(c, r); break;
            case "getEquipmentDtInstAttrsByMeterV2": meterForm(c, r); break;
            case "saveEquipmentDtInstAttrsV2": case "saveEquipmentDtInstAttrs": saveItem(c, staff, r); break;
            case "delEquipmentDtInstById": leaveOut(c, r); break;
            case "saveEquipmentListsByPlanIdBatch": finishRest(c, staff, r); break;
            case "creatEquipmentRepairOrderCallBack": repairOrder(c, staff, r); break;
            case "savePlanOrderRel": case "handlerEquipmentOrderBug": result(c, null); break;
            default: BaseEndpoints.fail(c, "404", "unknown operation " + str(r, "code"));
        }
    }

    private JsonObject byCode(Call c, JsonObject r) throws java.io.IOException {
        JsonObject d = c.store().find("devices", "equipmentInstCode", str(r, "equipmentInstCode"));
        if (d == null && !str(r, "equipmentInstId").isEmpty()) {
            d = c.store().find("devices", "equipmentInstId", str(r, "equipmentInstId"));
        }
        if (d == null) {
            BaseEndpoints.fail(c, "404", "no device with this code");
        }
        return d;
    }

    private void device(Call c, JsonObject r) throws Exception {
        JsonObject d = byCode(c, r);
        if (d != null) {
            result(c, d);
        }
    }

    static JsonArray page(List<JsonObject> rows, JsonObject r) {
        int pageNo = r.has("pageNo") ? Math.max(1, r.get("pageNo").getAsInt()) : 1;
        int length = r.has("pageLength") ? Math.max(1, r.get("pageLength").getAsInt()) : 10;
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * length; i < rows.size() && i < pageNo * length; i++) {
            list.add(rows.get(i));
        }
        return list;
    }

    static List<JsonObject> where(Call c, String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : c.store().table(table)) {
            if (value.equals(str(row, field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private void repairs(Call c, JsonObject r) throws Exception {
        result(c, page(where(c, "deviceRepairs", "equipmentInstCode", str(r, "equipmentInstCode")), r));
    }

    private void records(Call c, JsonObject r) throws Exception {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rec : where(c, "deviceRecords", "equipmentInstCode", str(r, "equipmentInstCode"))) {
            if (str(r, "dtType").isEmpty() || str(r, "dtType").equals(str(rec, "dtType"))) {
                rows.add(rec);
            }
        }
        result(c, page(rows, r));
    }

    /** A record's form as it was filled: {data: {formList}}. */
    private void recordForm(Call c, JsonObject r) throws Exception {
        JsonObject rec = c.store().find("deviceRecords", "dtInstId", str(r, "equipmentDtInstId"));
        if (rec == null) {
            BaseEndpoints.fail(c, "404", "no such record");
            return;
        }
        data(c, rec.getAsJsonArray("formList"));
    }

    static void data(Call c, JsonArray formList) throws java.io.IOException {
        JsonObject data = new JsonObject();
        data.add("formList", formList == null ? new JsonArray() : formList);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        answer.add("data", data);
        c.json(answer);
    }

    /** A device's or room's ledger: its fields as read-only labels. */
    private void ledger(Call c, JsonObject r) throws Exception {
        JsonObject d = byCode(c, r);
        if (d == null) {
            return;
        }
        JsonArray form = new JsonArray();
        String[][] fields = {{"equipmentInstName", "Name"}, {"equipmentInstCode", "Code"}, {"equipmentName", "Category"},
                {"equipmentInstAreaName", "Location"}, {"equipmentInstBrand", "Brand"}, {"equipmentInstModel", "Model"}};
        int seq = 1;
        for (String[] f : fields) {
            JsonObject w = new JsonObject();
            w.addProperty("attrInstId", f[0]);
            w.addProperty("seq", seq++);
            w.addProperty("widgetType", "label");
            w.addProperty("title", f[1]);
            w.addProperty("readable", 1);
            w.addProperty("writable", 0);
            w.addProperty("attrValue", str(d, f[0]));
            form.add(w);
        }
        data(c, form);
    }

    private void roomDevices(Call c, JsonObject r) throws Exception {
        List<JsonObject> rows = where(c, "devices", "machineId", str(r, "machineId"));
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        data.add("result", list);
        data.addProperty("totalCount", rows.size());
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        answer.add("data", data);
        c.json(answer);
    }

    /** Reminders, answered flat ({code, message, totalCount, ..., result}) as DeviceRemindInfo reads them. */
    private void reminders(Call c, JsonObject staff, JsonObject r) throws Exception {
        String name = str(r, "equipmentInstName"), code = str(r, "equipmentInstCode");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : where(c, "deviceMessages", "organId", str(staff, "jobCommunity"))) {
            if ((name.isEmpty() || str(m, "equipmentInstName").contains(name)) && (code.isEmpty() || str(m, "equipmentInstCode").contains(code))) {
                rows.add(m);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        answer.addProperty("totalCount", rows.size());
        answer.addProperty("pageNo", r.has("pageNo") ? r.get("pageNo").getAsInt() : 1);
        answer.addProperty("pageLength", r.has("pageLength") ? r.get("pageLength").getAsInt() : 10);
        answer.addProperty("totalPage", (rows.size() + 9) / 10);
        answer.add("result", page(rows, r));
        c.json(answer);
    }

    // ---- plans inside orders ----

    private void planItems(Call c, JsonObject r) throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        answer.addProperty("batchFlag", 1);
        JsonArray list = new JsonArray();
        for (JsonObject item : where(c, "devicePlanItems", "planDetailId", str(r, "planDetailId"))) {
            if (!item.has("left") || !item.get("left").getAsBoolean()) {
                JsonObject row = item.deepCopy();
                row.remove("formList");
                list.add(row);
            }
        }
        answer.add("result", list);
        c.json(answer);
    }

    private void notFinished(Call c, JsonObject r) throws Exception {
        int left = 0;
        for (JsonObject item : where(c, "devicePlanItems", "planDetailId", str(r, "planDetailId"))) {
            if (str(item, "dtActualTime").isEmpty() && !(item.has("left") && item.get("left").getAsBoolean())) {
                left++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("equipmentListCnt", String.valueOf(left));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        answer.add("data", data);
        c.json(answer);
    }

    private void tips(Call c, JsonObject r) throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        answer.addProperty("warFlag", 0);
        c.json(answer);
    }

    private JsonObject item(Call c, JsonObject r) throws java.io.IOException {
        JsonObject item = c.store().find("devicePlanItems", "equipmentDtInstId", str(r, "equipmentDtInstId"));
        if (item == null) {
            BaseEndpoints.fail(c, "404", "no such device in the plan");
        }
        return item;
    }

    /** Check-in at a device: the plan's device is signed now. */
    private void signIn(Call c, JsonObject staff, JsonObject r) throws Exception {
        long now = System.currentTimeMillis();
        String why = sign(c, staff, r, now);
        if (why != null) {
            BaseEndpoints.fail(c, "404", why);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        answer.addProperty("serverTime", now);
        c.json(answer);
    }

    /** Signs the plan's device at the time given; null when done, else why not. */
    private static String sign(Call c, JsonObject staff, JsonObject r, long at) {
        JsonObject item = c.store().find("devicePlanItems", "equipmentDtInstId", str(r, "equipmentDtInstId"));
        if (item == null) {
            return "no such device in the plan";
        }
        item.addProperty("checkTime", String.valueOf(at));
        item.addProperty("signUserId", str(staff, "userId"));
        return null;
    }

    private void itemForm(Call c, JsonObject r) throws Exception {
        JsonObject item = item(c, r);
        if (item != null) {
            data(c, item.getAsJsonArray("formList"));
        }
    }

    private void meterForm(Call c, JsonObject r) throws Exception {
        JsonObject d = byCode(c, r);
        if (d == null) {
            return;
        }
        JsonArray form = new JsonArray();
        form.add(OrderEndpoints.widget("reading", "text", "Meter reading", 1));
        data(c, form);
    }

    /** A device's form sent: the plan's device is done (it must be signed in first) and recorded. */
    private void saveItem(Call c, JsonObject staff, JsonObject r) throws Exception {
        String[] why = record(c, r);
        if (why != null) {
            BaseEndpoints.fail(c, why[0], why[1]);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        answer.addProperty("warFlag", 0);
        c.json(answer);
    }

    /** Records a device's form (see saveItem); null when done, else {code, why not}. */
    private static String[] record(Call c, JsonObject r) {
        JsonArray variables = r.has("variables") && r.get("variables").isJsonArray() ? r.getAsJsonArray("variables") : new JsonArray();
        JsonObject d;
        JsonArray form;
        JsonObject item = null;
        if (!str(r, "equipmentDtInstId").isEmpty()) {
            item = c.store().find("devicePlanItems", "equipmentDtInstId", str(r, "equipmentDtInstId"));
            if (item == null) {
                return new String[]{"404", "no such device in the plan"};
            }
            if (item.get("checkFlag").getAsInt() == 1 && str(item, "checkTime").isEmpty()) {
                return new String[]{"11", "check in at the device first"};
            }
            d = c.store().find("devices", "equipmentInstCode", str(item, "equipmentInstCode"));
            form = item.getAsJsonArray("formList");
        } else {
            d = c.store().find("devices", "equipmentInstCode", str(r, "equipmentInstCode"));
            if (d == null && !str(r, "equipmentInstId").isEmpty()) {
                d = c.store().find("devices", "equipmentInstId", str(r, "equipmentInstId"));
            }
            if (d == null) {
                return new String[]{"404", "no device with this code"};
            }
            form = new JsonArray();
            form.add(OrderEndpoints.widget("reading", "text", "Meter reading", 1));
        }
        JsonArray filled = new JsonArray();
        for (JsonElement w : form) {
            JsonObject widget = w.getAsJsonObject().deepCopy();
            String value = OrderEndpoints.value(variables, str(widget, "attrInstId"));
            if (widget.has("required") && widget.get("required").getAsInt() == 1 && value.isEmpty()) {
                return new String[]{"4", str(widget, "title") + " is required"};
            }
            widget.addProperty("attrValue", value);
            widget.addProperty("writable", 0);
            filled.add(widget);
        }
        long now = System.currentTimeMillis();
        if (item != null) {
            item.addProperty("dtActualTime", String.valueOf(now));
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("dtInstId", c.store().newId());
        rec.addProperty("equipmentInstCode", d == null ? "" : str(d, "equipmentInstCode"));
        rec.addProperty("dtType", item == null ? "3000" : str(item, "dtType"));
        rec.addProperty("dtTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(now)));
        JsonObject user = c.user();
        rec.addProperty("userName", user == null ? "" : str(user, "cn"));
        rec.add("formList", filled);
        c.store().table("deviceRecords").add(rec);
        return null;
    }

    private void leaveOut(Call c, JsonObject r) throws Exception {
        leave(c, r);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        answer.addProperty("warFlag", 0);
        c.json(answer);
    }

    /** The plan's devices given (comma separated) are left out of it. */
    private static void leave(Call c, JsonObject r) {
        for (String id : str(r, "equipmentDtInstId").split(",")) {
            JsonObject item = c.store().find("devicePlanItems", "equipmentDtInstId", id.trim());
            if (item != null) {
                item.addProperty("left", true);
            }
        }
    }

    /**
     * Work done offline on a device plan, sent later (requestJson: [{businessCode, data}]): device
     * check-ins at the time they were made, forms, devices left out. What cannot be done is
     * answered with code 999 and its errorData; the rest is done.
     */
    private void upload(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        String text = c.form("requestJson");
        JsonArray items = text == null || text.isEmpty() ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray();
        JsonArray errors = new JsonArray();
        for (JsonElement e : items) {
            String business = str(e.getAsJsonObject(), "businessCode");
            JsonObject data = e.getAsJsonObject().getAsJsonObject("data");
            String why = null;
            if ("DEVICE_BEGIN".equals(business)) {
                long at = str(data, "serverTime").isEmpty() ? System.currentTimeMillis() : Long.parseLong(str(data, "serverTime")) * 1000;
                why = sign(c, staff, data, at);
            } else if ("DEVICE_REPORT".equals(business)) {
                String[] failed = record(c, data);
                why = failed == null ? null : failed[1];
            } else if ("DELETE_DEIVCES".equals(business)) {
                leave(c, data);
            } else {
                why = "unknown business " + business;
            }
            if (why != null) {
                JsonObject item = c.store().find("devicePlanItems", "equipmentDtInstId", str(data, "equipmentDtInstId"));
                JsonObject d = item == null ? null : c.store().find("devices", "equipmentInstCode", str(item, "equipmentInstCode"));
                JsonObject error = new JsonObject();
                error.addProperty("businessCode", business);
                error.addProperty("errorId", str(data, "equipmentDtInstId"));
                error.addProperty("equipmentName", d == null ? "" : str(d, "equipmentInstName"));
                error.addProperty("message", why);
                errors.add(error);
            }
        }
        if (errors.size() > 0) {
            JsonObject data = new JsonObject();
            data.add("errorData", errors);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "999");
            answer.addProperty("message", "some of the work could not be saved");
            answer.add("data", data);
            c.json(answer);
        } else {
            BaseEndpoints.ok(c, null);
        }
    }

    /** Finishes the plan's devices still open that need no check-in or were checked in. */
    private void finishRest(Call c, JsonObject staff, JsonObject r) throws Exception {
        int done = 0;
        for (JsonObject item : where(c, "devicePlanItems", "planDetailId", str(r, "planDetailId"))) {
            boolean open = str(item, "dtActualTime").isEmpty() && !(item.has("left") && item.get("left").getAsBoolean());
            boolean signed = item.get("checkFlag").getAsInt() == 0 || !str(item, "checkTime").isEmpty();
            if (open && signed) {
                item.addProperty("dtActualTime", String.valueOf(System.currentTimeMillis()));
                done++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        answer.addProperty("result", done);
        c.json(answer);
    }

    /** A fault order was created for a device: it joins the device's fault reports. */
    private void repairOrder(Call c, JsonObject staff, JsonObject r) throws Exception {
        JsonObject d = byCode(c, r);
        if (d == null) {
            return;
        }
        JsonObject o = c.store().find("orders", "serviceOrderId", str(r, "serviceOrderId"));
        JsonObject rep = new JsonObject();
        rep.addProperty("equipmentInstCode", str(d, "equipmentInstCode"));
        rep.addProperty("orderItemId", Integer.parseInt(str(r, "serviceOrderId")));
        rep.addProperty("serviceTime", BaseEndpoints.now());
        rep.addProperty("serviceName", o == null ? "Fault" : str(o, "templateName"));
        JsonObject user = c.user();
        rep.addProperty("userName", user == null ? "" : str(user, "cn"));
        rep.addProperty("serviceDesc", o == null ? "" : str(o, "remark"));
        c.store().table("deviceRepairs").add(0, rep);
        result(c, null);
    }

    /** A community's buildings with units and floors (table "deviceBuildings"). */
    private void buildings(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        String communityId = c.query("communityId");
        JsonArray data = new JsonArray();
        for (JsonObject b : where(c, "deviceBuildings", "communityId", communityId == null ? "" : communityId)) {
            data.add(b);
        }
        BaseEndpoints.ok(c, data);
    }
}
