/*
 * Part of the backend stand-in (see StandInServer): the smart-device cloud of com.branoro.msmartsdk,
 * plain HTTP on port 10050.
 * - cloud.example /v1/...: account (login id, login, logout, user info), appliances (types, the
 *   user's list, bind by SN, unbind, rename, bind info) and the LAN key tokens (iot/secure/getToken).
 * - cloud.example /v2/b2bgateway/appliance/transparent/send: a command to an appliance, as on v1.
 * - iotlab.example, gateway.example /v2/b2bgateway/...: bind a set-up appliance, the appliance list.
 * State: the apps, users, appliance types and appliances of stubs/standin/data/msmart.json, and the
 * sessions, binds and renames the clients make.
 * Protocol, as the SDK speaks it: answers are {"errorCode":0,"msg":...,"result":{...}} (v1) or
 * {"errorCode":0,"msg":...,"data":{...}} (v2). Form requests carry a sign, SHA-256 of the path, the
 * sorted form fields and the app key, which is checked. A login sends SHA-256(loginId +
 * SHA-256(password) + appKey); the answer's accessToken is the session's data key, AES-encrypted
 * with the app key; serial numbers travel AES-encrypted with the data key (AES/ECB/PKCS5, the key
 * text's bytes when 16, 24 or 32 long and its MD5 otherwise, hex text). A LAN token is the key K1
 * encrypted with the appliance's secret (AES-256/CBC, zero IV), which only that appliance can read.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class MSmartEndpoints implements StandInServer.Area {

    static final int PORT = 10050;

    static final int SIGN_ERROR = 1002;
    static final int APPLIANCE_OFFLINE = 1010;
    static final int APPLIANCE_NOT_FOUND = 1300;
    static final int APPLIANCE_BOUND = 1301;
    static final int NO_PERMISSION = 1302;
    static final int WRONG_PASSWORD = 3101;
    static final int ACCOUNT_NOT_FOUND = 3102;
    static final int SESSION_INVALID = 3106;
    static final int MAX_LOGIN_FAILS = 5;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> loginIds = new ConcurrentHashMap<>();
    private final Map<String, Integer> fails = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();

    @Override
    public void register(StandInServer s) {
        s.http(PORT);
        v1(s, "user/login/id/get", false, this::loginId);
        v1(s, "user/login", false, this::login);
        v1(s, "user/logout", true, this::logout);
        v1(s, "user/info/get", true, this::userInfo);
        v1(s, "appliance/type/list/get", true, this::types);
        v1(s, "appliance/user/list/get", true, this::applianceList);
        v1(s, "appliance/user/bind", true, this::bind);
        v1(s, "appliance/user/unbind", true, this::unbind);
        v1(s, "appliance/info/modify", true, this::rename);
        v1(s, "appliance/info/bind/get", true, this::bindInfo);
        v1(s, "appliance/transparent/send", true, this::transparent);
        cloud(s, "/v2/b2bgateway/appliance/transparent/send", true, this::transparent);
        v1(s, "iot/secure/getToken", true, this::token);
        for (String host : new String[]{"iotlab.example", "gateway.example", "iot-gateway.example"}) {
            s.route("POST", host, "/v2/b2bgateway/device/bind", c -> v2(c, this::b2bBind));
            s.route("POST", host, "/v2/b2bgateway/gateway/appliance/list", c -> v2(c, this::b2bList));
        }
    }

    // ------------------------------------------------------------------ plumbing

    /** What a v1 endpoint does: fills result, or answers a failure itself and returns false. */
    interface V1 {
        boolean handle(Call c, JsonObject session, JsonObject result) throws Exception;
    }

    interface V2 {
        JsonObject handle(Call c, JsonObject session, JsonObject data) throws Exception;
    }

    private void v1(StandInServer s, String path, boolean logged, V1 endpoint) {
        cloud(s, "/v1/" + path, logged, endpoint);
    }

    /** A signed form call to the cloud host, answered in the v1 envelope. */
    private void cloud(StandInServer s, String route, boolean logged, V1 endpoint) {
        s.route("*", "cloud.example", route, c -> {
            JsonObject session = logged ? sessions.get(String.valueOf(c.param("sessionId"))) : null;
            if (logged && session == null) {
                error(c, SESSION_INVALID, "session invalid");
                return;
            }
            JsonObject app = s.store().find("msmartApps", "appId",
                    logged ? session.get("appId").getAsString() : c.param("appId"));
            if (app == null) {
                error(c, SIGN_ERROR, "unknown app");
                return;
            }
            if (!signOf(c, route, app.get("appKey").getAsString()).equals(c.param("sign"))) {
                error(c, SIGN_ERROR, "sign error");
                return;
            }
            JsonObject result = new JsonObject();
            if (endpoint.handle(c, session, result)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("errorCode", 0);
                answer.addProperty("msg", "ok");
                answer.add("result", result);
                c.json(answer);
            }
        });
    }

    /** The gateway calls send a JSON body ({"msgid":..,"data":{..}}) and the session as a parameter. */
    private void v2(Call c, V2 endpoint) throws Exception {
        JsonObject session = sessions.get(String.valueOf(c.param("sessionId")));
        JsonObject answer = new JsonObject();
        if (session == null) {
            answer.addProperty("errorCode", SESSION_INVALID);
            answer.addProperty("msg", "session invalid");
        } else {
            JsonObject body = c.json();
            JsonObject data = body.has("data") ? body.getAsJsonObject("data") : new JsonObject();
            JsonObject out = endpoint.handle(c, session, data);
            if (out.has("errorCode")) {
                answer = out;
            } else {
                answer.addProperty("errorCode", 0);
                answer.addProperty("msg", "ok");
                answer.add("data", out);
            }
        }
        c.json(answer);
    }

    private static void error(Call c, int code, String msg) throws Exception {
        c.json(failure(code, msg));
    }

    private static JsonObject failure(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    /** The SDK's sign: path, then key=value of every parameter but sign in key order, then the app key. */
    private static String signOf(Call c, String path, String appKey) throws Exception {
        Map<String, String> params = new TreeMap<>();
        for (String name : paramNames(c)) {
            if (!name.equals("sign")) {
                params.put(name, c.param(name));
            }
        }
        StringBuilder sb = new StringBuilder(path);
        boolean first = true;
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            if (p.getValue() != null && !p.getValue().isEmpty()) {
                sb.append(p.getKey()).append('=').append(p.getValue());
            }
        }
        return hex(sha256((sb + appKey).getBytes(StandardCharsets.UTF_8)));
    }

    /** The names of the url-encoded form fields, the only place the SDK's v1 calls put parameters. */
    private static List<String> paramNames(Call c) throws Exception {
        List<String> names = new ArrayList<>();
        String type = c.header("Content-Type");
        if (type == null || !type.startsWith("application/x-www-form-urlencoded")) {
            return names;
        }
        for (String pair : new String(c.body(), StandardCharsets.UTF_8).split("&")) {
            String name = URLDecoder.decode(pair.split("=", 2)[0], "UTF-8");
            if (!name.isEmpty() && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    private JsonObject user(Call c, JsonObject session) {
        return c.store().find("msmartUsers", "userId", session.get("userId").getAsString());
    }

    private static String text(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ------------------------------------------------------------------ account

    private boolean loginId(Call c, JsonObject session, JsonObject result) throws Exception {
        JsonObject user = account(c, c.param("loginAccount"));
        if (user == null) {
            error(c, ACCOUNT_NOT_FOUND, "account not found");
            return false;
        }
        String loginId = hex(bytes(8));
        loginIds.put(text(user, "userId"), loginId);
        result.addProperty("loginId", loginId);
        return true;
    }

    private boolean login(Call c, JsonObject ignored, JsonObject result) throws Exception {
        JsonObject user = account(c, c.param("loginAccount"));
        if (user == null) {
            error(c, ACCOUNT_NOT_FOUND, "account not found");
            return false;
        }
        String userId = text(user, "userId");
        String loginId = loginIds.remove(userId);
        JsonObject app = c.store().find("msmartApps", "appId", c.param("appId"));
        String appKey = text(app, "appKey");
        String expected = loginId == null ? null
                : hex(sha256((loginId + hex(sha256(text(user, "password").getBytes(StandardCharsets.UTF_8))) + appKey)
                .getBytes(StandardCharsets.UTF_8)));
        int failed = fails.getOrDefault(userId, 0);
        if (failed >= MAX_LOGIN_FAILS || expected == null || !expected.equals(c.param("password"))) {
            fails.put(userId, failed + 1);
            JsonObject answer = failure(WRONG_PASSWORD, "wrong password");
            JsonObject left = new JsonObject();
            left.addProperty("leftCount", Math.max(0, MAX_LOGIN_FAILS - failed - 1));
            answer.add("result", left);
            c.json(answer);
            return false;
        }
        fails.remove(userId);
        String dataKey = hex(bytes(8));
        String sessionId = hex(bytes(16));
        JsonObject session = new JsonObject();
        session.addProperty("userId", userId);
        session.addProperty("appId", text(app, "appId"));
        session.addProperty("dataKey", dataKey);
        sessions.put(sessionId, session);
        result.addProperty("sessionId", sessionId);
        result.addProperty("userId", userId);
        result.addProperty("accessToken", aesText(Cipher.ENCRYPT_MODE, appKey, dataKey));
        result.addProperty("nickname", text(user, "nickname"));
        result.addProperty("email", text(user, "email"));
        return true;
    }

    private JsonObject account(Call c, String account) {
        if (account == null) {
            return null;
        }
        JsonObject user = c.store().find("msmartUsers", "email", account);
        return user != null ? user : c.store().find("msmartUsers", "mobile", account);
    }

    private boolean logout(Call c, JsonObject session, JsonObject result) throws Exception {
        sessions.remove(c.param("sessionId"));
        return true;
    }

    private boolean userInfo(Call c, JsonObject session, JsonObject result) {
        JsonObject user = user(c, session);
        result.addProperty("id", text(user, "userId"));
        for (String field : new String[]{"nickname", "email", "mobile", "phone", "sex", "age", "address", "signature"}) {
            result.addProperty(field, text(user, field));
        }
        return true;
    }

    // ------------------------------------------------------------------ appliances

    private boolean types(Call c, JsonObject session, JsonObject result) throws Exception {
        String wanted = c.param("applianceType");
        JsonArray list = new JsonArray();
        for (JsonObject type : c.store().table("msmartTypes")) {
            if ("0xFF".equalsIgnoreCase(wanted) || text(type, "type").equalsIgnoreCase(wanted)) {
                list.add(type.deepCopy());
            }
        }
        result.add("list", list);
        return true;
    }

    private List<JsonObject> appliancesOf(Call c, String userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject appliance : c.store().table("msmartAppliances")) {
            if (userId.equals(text(appliance, "ownerId"))) {
                mine.add(appliance);
            }
        }
        return mine;
    }

    private boolean applianceList(Call c, JsonObject session, JsonObject result) throws Exception {
        String userId = session.get("userId").getAsString();
        JsonArray list = new JsonArray();
        for (JsonObject appliance : appliancesOf(c, userId)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", text(appliance, "id"));
            item.addProperty("name", text(appliance, "name"));
            item.addProperty("type", text(appliance, "type"));
            item.addProperty("sn", aesText(Cipher.ENCRYPT_MODE, dataKey(session), text(appliance, "sn")));
            item.addProperty("des", text(appliance, "des"));
            item.addProperty("modelNumber", text(appliance, "modelNumber"));
            item.addProperty("userId", userId);
            item.addProperty("userType", "1");
            item.addProperty("activeStatus", "1");
            item.addProperty("ownStatus", "1");
            item.addProperty("onlineStatus", text(appliance, "onlineStatus"));
            list.add(item);
        }
        result.add("list", list);
        return true;
    }

    /** Binds the appliance with this (encrypted) SN to the caller; returns it, or null with a failure. */
    private JsonObject bindBySn(Call c, JsonObject session, String encryptedSn, String name, String type,
                                String model, String des) throws Exception {
        String sn = aesText(Cipher.DECRYPT_MODE, dataKey(session), encryptedSn);
        JsonObject appliance = c.store().find("msmartAppliances", "sn", sn);
        if (appliance == null) {
            return failure(APPLIANCE_NOT_FOUND, "appliance not found");
        }
        String userId = session.get("userId").getAsString();
        String owner = text(appliance, "ownerId");
        if (owner != null && !owner.equals(userId)) {
            return failure(APPLIANCE_BOUND, "appliance bound to another user");
        }
        appliance.addProperty("ownerId", userId);
        appliance.addProperty("onlineStatus", "1");
        if (name != null) {
            appliance.addProperty("name", name);
        }
        if (type != null) {
            appliance.addProperty("type", type);
        }
        if (model != null) {
            appliance.addProperty("modelNumber", model);
        }
        if (des != null) {
            appliance.addProperty("des", des);
        }
        return appliance;
    }

    private boolean bind(Call c, JsonObject session, JsonObject result) throws Exception {
        JsonObject appliance = bindBySn(c, session, c.param("referSn"), c.param("applianceName"),
                c.param("applianceType"), c.param("modelNumber"), c.param("applianceDes"));
        if (appliance.has("errorCode")) {
            c.json(appliance);
            return false;
        }
        result.addProperty("id", text(appliance, "id"));
        return true;
    }

    private JsonObject owned(Call c, JsonObject session, String applianceId) throws Exception {
        JsonObject appliance = c.store().find("msmartAppliances", "id", applianceId);
        if (appliance == null) {
            error(c, APPLIANCE_NOT_FOUND, "appliance not found");
            return null;
        }
        if (!session.get("userId").getAsString().equals(text(appliance, "ownerId"))) {
            error(c, NO_PERMISSION, "not the appliance's user");
            return null;
        }
        return appliance;
    }

    private boolean unbind(Call c, JsonObject session, JsonObject result) throws Exception {
        JsonObject appliance = owned(c, session, c.param("applianceId"));
        if (appliance == null) {
            return false;
        }
        appliance.remove("ownerId");
        return true;
    }

    private boolean rename(Call c, JsonObject session, JsonObject result) throws Exception {
        JsonObject appliance = owned(c, session, c.param("applianceId"));
        if (appliance == null) {
            return false;
        }
        appliance.addProperty("name", c.param("applianceName"));
        if (c.param("applianceDes") != null) {
            appliance.addProperty("des", c.param("applianceDes"));
        }
        return true;
    }

    private boolean bindInfo(Call c, JsonObject session, JsonObject result) throws Exception {
        JsonObject appliance = owned(c, session, c.param("applianceId"));
        if (appliance == null) {
            return false;
        }
        JsonObject user = user(c, session);
        result.addProperty("activeStatus", "1");
        result.addProperty("bindStatus", "1");
        result.addProperty("sn", aesText(Cipher.ENCRYPT_MODE, dataKey(session), text(appliance, "sn")));
        result.addProperty("type", text(appliance, "type"));
        result.addProperty("name", text(appliance, "name"));
        result.addProperty("des", text(appliance, "des"));
        result.addProperty("modelNumber", text(appliance, "modelNumber"));
        result.addProperty("onlineStatus", text(appliance, "onlineStatus"));
        result.addProperty("userId", text(user, "userId"));
        result.addProperty("userAccount", text(user, "email"));
        result.addProperty("userName", text(user, "nickname"));
        return true;
    }

    /** The cloud holds no link to the appliances here: remote control reaches none of them. */
    private boolean transparent(Call c, JsonObject session, JsonObject result) throws Exception {
        if (owned(c, session, c.param("applianceId")) != null) {
            error(c, APPLIANCE_OFFLINE, "appliance offline");
        }
        return false;
    }

    /**
     * The LAN key token for the caller's appliance with this UDP key id (the SDK's derivation: SHA-256
     * of the id bytes, little end first, halves XORed): a fresh K1, and K1 under the appliance's secret.
     */
    private boolean token(Call c, JsonObject session, JsonObject result) throws Exception {
        String udpId = c.param("udpid");
        JsonArray list = new JsonArray();
        for (JsonObject appliance : appliancesOf(c, session.get("userId").getAsString())) {
            if (udpId != null && udpId.equalsIgnoreCase(udpKeyId(text(appliance, "id")))) {
                byte[] k1 = bytes(32);
                JsonObject entry = new JsonObject();
                entry.addProperty("udpId", udpId);
                entry.addProperty("key", hex(k1));
                entry.addProperty("token", hex(aesCbc(unhex(text(appliance, "secret")), k1)));
                list.add(entry);
            }
        }
        if (list.size() == 0) {
            error(c, NO_PERMISSION, "no appliance of the caller has this key id");
            return false;
        }
        result.add("tokenlist", list);
        return true;
    }

    // ------------------------------------------------------------------ gateway (v2)

    private JsonObject b2bBind(Call c, JsonObject session, JsonObject data) throws Exception {
        JsonObject props = data.has("devProps") ? data.getAsJsonObject("devProps") : new JsonObject();
        JsonObject appliance = bindBySn(c, session, text(props, "referSN"), text(props, "applianceName"),
                text(props, "applianceType"), text(props, "modelNumber"), text(props, "applianceDesc"));
        if (appliance.has("errorCode")) {
            return appliance;
        }
        if (data.has("houseId")) {
            appliance.addProperty("houseId", text(data, "houseId"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("devId", text(appliance, "id"));
        return out;
    }

    private JsonObject b2bList(Call c, JsonObject session, JsonObject data) throws Exception {
        JsonArray infos = new JsonArray();
        for (JsonObject appliance : appliancesOf(c, session.get("userId").getAsString())) {
            JsonObject info = new JsonObject();
            info.addProperty("applianceid", text(appliance, "id"));
            info.addProperty("appliancename", text(appliance, "name"));
            info.addProperty("appliancetype", text(appliance, "type"));
            info.addProperty("modelnumber", text(appliance, "modelNumber"));
            info.addProperty("sn", aesText(Cipher.ENCRYPT_MODE, dataKey(session), text(appliance, "sn")));
            info.addProperty("onlinestatus", text(appliance, "onlineStatus"));
            infos.add(info);
        }
        JsonObject out = new JsonObject();
        out.add("applianceinfos", infos);
        return out;
    }

    // ------------------------------------------------------------------ crypto

    private static String dataKey(JsonObject session) {
        return session.get("dataKey").getAsString();
    }

    /** The UDP key id of a decimal device id: its bytes little end first, SHA-256, halves XORed. */
    static String udpKeyId(String decimalId) {
        long id = Long.parseLong(decimalId);
        List<Byte> le = new ArrayList<>();
        while (id != 0) {
            le.add((byte) id);
            id >>>= 8;
        }
        byte[] bytes = new byte[le.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = le.get(i);
        }
        byte[] hash = sha256(bytes);
        byte[] folded = new byte[16];
        for (int i = 0; i < 16; i++) {
            folded[i] = (byte) (hash[i] ^ hash[i + 16]);
        }
        return hex(folded);
    }

    static String aesText(int mode, String key, String text) throws Exception {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        if (raw.length != 16 && raw.length != 24 && raw.length != 32) {
            raw = MessageDigest.getInstance("MD5").digest(raw);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return hex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(unhex(text)), StandardCharsets.UTF_8);
    }

    private static byte[] aesCbc(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static byte[] unhex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
