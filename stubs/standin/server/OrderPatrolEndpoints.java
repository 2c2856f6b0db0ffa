/*
 * Part of the backend stand-in (see StandInServer): the patrol server of com.jallatro.order
 * (patrol-admin-api/patrolMgrApi). Answers are {code, message, ...}: a route's fields at the top
 * level, other results under "data"; code "0" done.
 * - patrol routes inside patrol orders (table "patrols", each with its spots): the route and its
 *   spots, starting the route (the start time is the server's), checking in at a spot (the route
 *   must be started; a spot of an ordered route only after the earlier ones), skipping a spot with
 *   a reason, a spot's checklist and the problems found there; the started routes of the caller
 *   that record a track; a route's track points (table "patrolTrackPoints");
 * - patrol spots by QR code or NFC tag (table "patrolSpots"): a spot's details, its check items,
 *   its history (the spots of routes checked there) and the fault orders raised at it.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.server.BaseEndpoints.HOST;
import static standin.server.BaseEndpoints.fail;
import static standin.server.BaseEndpoints.staff;
import static standin.server.BaseEndpoints.str;

final class OrderPatrolEndpoints implements StandInServer.Area {

    @Override
    public void register(StandInServer s) {
        String p = "/patrol-admin-api/patrolMgrApi/";
        s.route("*", HOST, p + "queryPatrolInfoAndSpotList.json", this::route);
        s.route("*", HOST, p + "createPatrolInstOper.json", this::start);
        s.route("*", HOST, p + "updatePatrolSpotInst.json", this::spotBegin);
        s.route("*", HOST, p + "patrolSpotJump.json", this::jump);
        s.route("*", HOST, p + "getSpotInstInfo.json", this::checklist);
        s.route("*", HOST, p + "getPatrolSpotDetailAttrsV2.json", this::checklist);
        s.route("*", HOST, p + "saveSpotProblem.json", this::problems);
        s.route("*", HOST, p + "savePatrolInstInfoV2.json", this::problems);
        s.route("*", HOST, p + "checkPatrolAllEnd.json", this::allEnd);
        s.route("*", HOST, p + "getNeedUploadTrackPatrolInst.json", this::needTrack);
        s.route("*", HOST, p + "getPatrolTrackInfos.json", this::trackPoints);
        s.route("*", HOST, p + "getPatrolSpotBaseInfo.json", this::spotInfo);
        s.route("*", HOST, p + "getPatrolSpotInstsBySpotId.json", this::spotHistory);
        s.route("*", HOST, p + "getPatrolSpotDetails.json", this::spotCheckItems);
        s.route("*", HOST, p + "getPatrolSpotAbnormalOrders.json", this::spotOrders);
    }

    static void answer(Call c, JsonObject fields) throws java.io.IOException {
        JsonObject a = new JsonObject();
        a.addProperty("code", "0");
        a.addProperty("message", "success");
        for (java.util.Map.Entry<String, JsonElement> e : fields.entrySet()) {
            a.add(e.getKey(), e.getValue());
        }
        c.json(a);
    }

    static void data(Call c, JsonElement data) throws java.io.IOException {
        JsonObject fields = new JsonObject();
        fields.add("data", data);
        answer(c, fields);
    }

    private JsonObject patrol(Call c, OrderEndpoints.Params params) throws Exception {
        JsonObject route = c.store().find("patrols", "patrolInstId", params.get("patrolInstId"));
        if (route == null && !params.get("spotInstId").isEmpty()) {
            route = bySpot(c, params.get("spotInstId"));
        }
        if (route == null) {
            fail(c, "404", "no such patrol");
        }
        return route;
    }

    static JsonObject bySpot(Call c, String spotInstId) {
        for (JsonObject route : c.store().table("patrols")) {
            if (spot(route, spotInstId) != null) {
                return route;
            }
        }
        return null;
    }

    static JsonObject spot(JsonObject route, String spotInstId) {
        for (JsonElement e : route.getAsJsonArray("spots")) {
            if (spotInstId.equals(str(e.getAsJsonObject(), "spotInstId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void route(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject route = patrol(c, new OrderEndpoints.Params(c));
        if (route == null) {
            return;
        }
        JsonObject fields = route.deepCopy();
        fields.addProperty("serverTime", route.has("startedAt") ? route.get("startedAt").getAsLong() : 0L);
        answer(c, fields);
    }

    private void start(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonObject route = patrol(c, new OrderEndpoints.Params(c));
        if (route == null) {
            return;
        }
        if (!route.has("startedAt")) {
            route.addProperty("startedAt", System.currentTimeMillis() / 1000);
            route.addProperty("userId", str(staff, "userId"));
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("serverTime", route.get("startedAt").getAsLong());
        answer(c, fields);
    }

    private void spotBegin(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        OrderEndpoints.Params params = new OrderEndpoints.Params(c);
        JsonObject route = bySpot(c, params.get("spotInstId"));
        if (route == null) {
            fail(c, "404", "no such spot");
            return;
        }
        if (!route.has("startedAt")) {
            fail(c, "12", "start the patrol first");
            return;
        }
        JsonObject spot = spot(route, params.get("spotInstId"));
        if (route.get("ordered").getAsInt() == 1) {
            for (JsonElement e : route.getAsJsonArray("spots")) {
                JsonObject earlier = e.getAsJsonObject();
                if (earlier == spot) {
                    break;
                }
                if (earlier.get("checkStatus").getAsInt() != 1 && earlier.get("jumpStatus").getAsInt() != 1) {
                    fail(c, "13", "walk the spots in order");
                    return;
                }
            }
        }
        String now = BaseEndpoints.now();
        spot.addProperty("checkStatus", 1);
        spot.addProperty("spotStatus", 1);
        spot.addProperty("startTime", now);
        spot.addProperty("endTime", now);
        if (!params.get("photoPath").isEmpty()) {
            spot.addProperty("photoPath", params.get("photoPath"));
        }
        JsonObject history = new JsonObject();
        history.addProperty("spotId", str(spot, "spotId"));
        history.addProperty("spotInstId", str(spot, "spotInstId"));
        history.addProperty("patrolResult", 1);
        history.addProperty("resultName", "Normal");
        JsonObject user = c.user();
        history.addProperty("userName", user == null ? "" : str(user, "cn"));
        history.addProperty("patrolTime", now);
        history.addProperty("organId", str(route, "organId"));
        history.addProperty("photoPath", str(spot, "photoPath"));
        c.store().table("patrolSpotHistory").add(0, history);
        JsonObject fields = new JsonObject();
        fields.addProperty("startTime", now);
        fields.addProperty("endTime", now);
        answer(c, fields);
    }

    private void jump(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        OrderEndpoints.Params params = new OrderEndpoints.Params(c);
        JsonObject route = bySpot(c, params.get("spotInstId"));
        if (route == null) {
            fail(c, "404", "no such spot");
            return;
        }
        if (params.get("reason").isEmpty()) {
            fail(c, "4", "a reason is required");
            return;
        }
        JsonObject spot = spot(route, params.get("spotInstId"));
        spot.addProperty("jumpStatus", 1);
        spot.addProperty("jumpReason", params.get("reason"));
        spot.addProperty("jumpOperateTime", BaseEndpoints.now());
        answer(c, new JsonObject());
    }

    /** A spot's checklist: {data: {formList}} (the problems found, when sent, are filled in). */
    private void checklist(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        OrderEndpoints.Params params = new OrderEndpoints.Params(c);
        JsonObject route = bySpot(c, params.get("spotInstId"));
        if (route == null) {
            fail(c, "404", "no such spot");
            return;
        }
        JsonObject spot = spot(route, params.get("spotInstId"));
        JsonObject data = new JsonObject();
        data.addProperty("formList", (spot.has("problems") ? spot.getAsJsonArray("problems") : route.getAsJsonArray("checklist")).toString());
        data(c, data);
    }

    private void problems(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        OrderEndpoints.Params params = new OrderEndpoints.Params(c);
        JsonObject route = bySpot(c, params.get("spotInstId"));
        if (route == null) {
            fail(c, "404", "no such spot");
            return;
        }
        JsonObject spot = spot(route, params.get("spotInstId"));
        if (spot.get("checkStatus").getAsInt() != 1) {
            fail(c, "14", "check in at the spot first");
            return;
        }
        JsonArray variables = params.array("variables");
        JsonArray filled = new JsonArray();
        for (JsonElement w : route.getAsJsonArray("checklist")) {
            JsonObject widget = w.getAsJsonObject().deepCopy();
            String value = OrderEndpoints.value(variables, str(widget, "attrInstId"));
            if (widget.has("required") && widget.get("required").getAsInt() == 1 && value.isEmpty()) {
                fail(c, "4", str(widget, "title") + " is required");
                return;
            }
            widget.addProperty("attrValue", value);
            widget.addProperty("writable", 0);
            filled.add(widget);
        }
        spot.add("problems", filled);
        answer(c, new JsonObject());
    }

    private void allEnd(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject route = patrol(c, new OrderEndpoints.Params(c));
        if (route == null) {
            return;
        }
        int left = 0;
        for (JsonElement e : route.getAsJsonArray("spots")) {
            JsonObject spot = e.getAsJsonObject();
            if (spot.get("checkStatus").getAsInt() != 1 && spot.get("jumpStatus").getAsInt() != 1) {
                left++;
            }
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("unfinishAmount", left);
        answer(c, fields);
    }

    /** The caller's started routes that record a track: {data: {patrolInst: [...]}}. */
    private void needTrack(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonObject route : c.store().table("patrols")) {
            if (route.has("startedAt") && str(staff, "userId").equals(str(route, "userId"))
                    && route.get("uploadFlag").getAsInt() == 1) {
                JsonObject inst = new JsonObject();
                inst.addProperty("patrolInstId", str(route, "patrolInstId"));
                inst.addProperty("organId", str(route, "organId"));
                inst.addProperty("uploadIntervalTime", route.get("uploadIntervalTime").getAsInt());
                inst.addProperty("forceCloseTime", str(route, "forceCloseTime"));
                list.add(inst);
            }
        }
        JsonObject data = new JsonObject();
        data.add("patrolInst", list);
        data(c, data);
    }

    private void trackPoints(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        String id = new OrderEndpoints.Params(c).get("patrolInstId");
        JsonArray points = new JsonArray();
        for (JsonObject point : c.store().table("patrolTrackPoints")) {
            if (id.equals(str(point, "patrolInstId"))) {
                points.add(point);
            }
        }
        data(c, points);
    }

    // ---- spot look-up ----

    /** A spot by its QR code (spotCode) or NFC tag (macId). */
    private JsonObject lookUp(Call c, OrderEndpoints.Params params) throws Exception {
        JsonObject spot = null;
        if (!params.get("spotCode").isEmpty()) {
            spot = c.store().find("patrolSpots", "spotCode", params.get("spotCode"));
        } else if (!params.get("macId").isEmpty()) {
            spot = c.store().find("patrolSpots", "macId", params.get("macId"));
        } else if (!params.get("spotId").isEmpty()) {
            spot = c.store().find("patrolSpots", "spotId", params.get("spotId"));
        }
        if (spot == null) {
            fail(c, "404", "no patrol spot with this code");
        }
        return spot;
    }

    private void spotInfo(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject spot = lookUp(c, new OrderEndpoints.Params(c));
        if (spot != null) {
            data(c, spot);
        }
    }

    private void spotHistory(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject spot = lookUp(c, new OrderEndpoints.Params(c));
        if (spot == null) {
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonObject h : c.store().table("patrolSpotHistory")) {
            if (str(spot, "spotId").equals(str(h, "spotId"))) {
                list.add(h);
            }
        }
        data(c, list);
    }

    private void spotCheckItems(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject spot = lookUp(c, new OrderEndpoints.Params(c));
        if (spot != null) {
            data(c, spot.has("checkItems") ? spot.get("checkItems") : new JsonArray());
        }
    }

    private void spotOrders(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject spot = lookUp(c, new OrderEndpoints.Params(c));
        if (spot != null) {
            data(c, spot.has("orders") ? spot.get("orders") : new JsonArray());
        }
    }
}
