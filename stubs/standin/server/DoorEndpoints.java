/*
 * Part of the backend stand-in (see StandInServer): the door server of the door SDK
 * (com.raltero.open.door, PreferencesManagerImpl's paths under the door server URL; any host, so
 * both the server list's "sige_api" and the SDK's fallback www.door-service.example reach it).
 * Users are the platform's sessions (accessToken header; the elevator calls send it as "token";
 * the owner paths as an accessToken cookie); a user reaches the communities table "doorGrants"
 * gives them. Answers are {code, message, data}.
 * - door list (GET .../doorList, header communityId): the community's rows of table "doors";
 * - network door open (POST uhomecp-app/.../opendoor/submit.json): only network doors (device
 *   type 1 with door type 1, or 6 and 7), logged in table "doorOpenings";
 * - open records (POST .../openhis/submit): appended to table "doorRecords";
 * - door QR code (GET .../generateQRCodeForEmployee|generateQRCodeForOwner): a code valid for five
 *   minutes, kept in table "doorQrCodes";
 * - elevators: the community's groups and floors (table "elevatorGroups") and calls to a floor
 *   (apiName controlElevator), logged in table "elevatorCalls" and kept as the group's "target".
 * Codes: 0 done, 1 not logged in, 3 unknown door/elevator/floor, 4 no access, 5 not a network door,
 * 400 bad request.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

final class DoorEndpoints implements StandInServer.Area {

    private static final long QR_VALIDITY = 5 * 60 * 1000L;

    @Override
    public void register(StandInServer s) {
        for (String app : new String[]{"userapp", "cfwapp"}) {
            s.route("GET", "*", "/door-restapi/v1/" + app + "/doorList", this::doorList);
            s.route("POST", "*", "/uhomecp-app/v1/" + app + "/opendoor/submit.json", this::openDoor);
            s.route("POST", "*", "/door-restapi/v1/" + app + "/openhis/submit", this::openRecords);
        }
        s.route("GET", "*", "/door-restapi/v1/cfwapp/generateQRCodeForEmployee", this::qrCode);
        s.route("GET", "*", "/door-restapi/v1/userapp/generateQRCodeForOwner", this::qrCode);
        s.route("POST", "*", "/basic-data-api/rest-api/v1/customerElevGroupSetting/queryGroupFloorByUser", this::elevators);
        s.route("POST", "*", "/parking-midea/rest-api/v1/mideaParkingApi/invokeApi", this::callElevator);
    }

    private static void answer(Call c, int code, String message, JsonElement data) throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        if (data != null) {
            answer.add("data", data);
        }
        c.json(answer);
    }

    private static String text(JsonObject row, String field) {
        return row != null && row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : null;
    }

    /** The caller, or null after answering "not logged in". */
    private static JsonObject user(Call c, String token) throws Exception {
        JsonObject user = c.store().sessionUser(token);
        if (user == null) {
            answer(c, 1, "not logged in", null);
        }
        return user;
    }

    private static boolean granted(Call c, JsonObject user, String communityId) {
        for (JsonObject grant : c.store().table("doorGrants")) {
            if (text(grant, "uid").equals(text(user, "uid")) && text(grant, "communityId").equals(communityId)) {
                return true;
            }
        }
        return false;
    }

    private void doorList(Call c) throws Exception {
        JsonObject user = user(c, c.token());
        if (user == null) {
            return;
        }
        String communityId = c.header("communityId");
        if (!granted(c, user, communityId)) {
            answer(c, 4, "no door access in this community", null);
            return;
        }
        JsonArray doors = new JsonArray();
        for (JsonObject door : c.store().table("doors")) {
            if (communityId.equals(text(door, "communityId"))) {
                doors.add(door);
            }
        }
        answer(c, 0, "ok", doors);
    }

    private void openDoor(Call c) throws Exception {
        JsonObject user = user(c, c.token());
        if (user == null) {
            return;
        }
        JsonObject body = c.json();
        String communityId = body.has("organId") ? text(body, "organId") : text(body, "communityId");
        JsonObject door = null;
        for (JsonObject row : c.store().table("doors")) {
            if (text(row, "doorId").equals(text(body, "doorId")) && text(row, "communityId").equals(communityId)) {
                door = row;
            }
        }
        if (door == null) {
            answer(c, 3, "no such door", null);
            return;
        }
        if (!granted(c, user, communityId)) {
            answer(c, 4, "no access to this door", null);
            return;
        }
        String deviceType = text(door, "deviceType");
        boolean network = ("1".equals(deviceType) && "1".equals(text(door, "doorType")))
                || "6".equals(deviceType) || "7".equals(deviceType);
        if (!network) {
            answer(c, 5, "this door does not open over the network", null);
            return;
        }
        JsonObject opening = new JsonObject();
        opening.addProperty("doorId", text(door, "doorId"));
        opening.addProperty("uid", text(user, "uid"));
        opening.addProperty("userId", text(body, "userId"));
        opening.addProperty("time", System.currentTimeMillis());
        c.store().table("doorOpenings").add(opening);
        answer(c, 0, "door opened", null);
    }

    private void openRecords(Call c) throws Exception {
        JsonObject user = user(c, c.token());
        if (user == null) {
            return;
        }
        JsonObject body = c.json();
        if (!body.has("doorList") || !body.get("doorList").isJsonArray()) {
            answer(c, 400, "no doorList", null);
            return;
        }
        List<JsonObject> records = c.store().table("doorRecords");
        for (JsonElement item : body.getAsJsonArray("doorList")) {
            JsonObject record = item.getAsJsonObject().deepCopy();
            record.addProperty("uid", text(user, "uid"));
            record.addProperty("appSystemInfo", text(body, "appSystemInfo"));
            records.add(record);
        }
        answer(c, 0, "ok", null);
    }

    private void qrCode(Call c) throws Exception {
        JsonObject user = user(c, c.token());
        if (user == null) {
            return;
        }
        String communityId = c.header("communityId");
        if (!granted(c, user, communityId)) {
            answer(c, 4, "no door access in this community", null);
            return;
        }
        long expires = System.currentTimeMillis() + QR_VALIDITY;
        String code = "DOORQR|" + communityId + "|" + text(user, "uid") + "|" + expires + "|"
                + UUID.randomUUID().toString().replace("-", "");
        JsonObject issued = new JsonObject();
        issued.addProperty("code", code);
        issued.addProperty("uid", text(user, "uid"));
        issued.addProperty("communityId", communityId);
        issued.addProperty("expires", expires);
        c.store().table("doorQrCodes").add(issued);
        answer(c, 0, "ok", new com.google.gson.JsonPrimitive(code));
    }

    private static String elevatorToken(Call c) {
        String token = c.header("token");
        return token != null ? token : c.token();
    }

    private void elevators(Call c) throws Exception {
        JsonObject user = user(c, elevatorToken(c));
        if (user == null) {
            return;
        }
        String communityId = text(c.json(), "communityId");
        if (!granted(c, user, communityId)) {
            answer(c, 4, "no elevator access in this community", null);
            return;
        }
        JsonArray groups = new JsonArray();
        for (JsonObject group : c.store().table("elevatorGroups")) {
            if (communityId.equals(text(group, "communityId"))) {
                JsonObject out = new JsonObject();
                out.addProperty("elevId", text(group, "elevId"));
                out.addProperty("elevTag", text(group, "elevTag"));
                out.addProperty("elevName", text(group, "elevName"));
                out.add("floors", group.get("floors"));
                groups.add(out);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("keyU", text(user, "uid"));
        data.add("elevatorGroup", groups);
        answer(c, 0, "ok", data);
    }

    private void callElevator(Call c) throws Exception {
        JsonObject user = user(c, elevatorToken(c));
        if (user == null) {
            return;
        }
        JsonObject body = c.json();
        if (!"controlElevator".equals(text(body, "apiName"))) {
            answer(c, 400, "unknown api", null);
            return;
        }
        String communityId = text(body, "communityId");
        if (!granted(c, user, communityId)) {
            answer(c, 4, "no elevator access in this community", null);
            return;
        }
        JsonObject group = null;
        for (JsonObject row : c.store().table("elevatorGroups")) {
            if (communityId.equals(text(row, "communityId")) && text(row, "elevTag").equals(text(body, "devNo"))) {
                group = row;
            }
        }
        String floor = text(body, "floor");
        boolean known = false;
        if (group != null) {
            for (JsonElement f : group.getAsJsonArray("floors")) {
                known |= floor != null && floor.equals(text(f.getAsJsonObject(), "floor"));
            }
        }
        if (!known) {
            answer(c, 3, "no such elevator or floor", null);
            return;
        }
        group.addProperty("target", floor);
        JsonObject call = new JsonObject();
        call.addProperty("elevTag", text(group, "elevTag"));
        call.addProperty("floor", floor);
        call.addProperty("uid", text(user, "uid"));
        call.addProperty("time", System.currentTimeMillis());
        c.store().table("elevatorCalls").add(call);
        answer(c, 0, "elevator called", null);
    }
}
