/*
 * Part of the backend stand-in (see StandInServer): the smart-device cloud of com.branoro.msmartsdk,
 * plain HTTP on port 10050.
 * - cloud.example /v1/...: account (login id, login, logout, user info, user search by account),
 *   appliances (types, the user's list, bind by SN, unbind, rename, bind info) and the LAN key
 *   tokens (iot/secure/getToken).
 * - cloud.example /v2/b2bgateway/appliance/transparent/send: a command to an appliance, as on v1:
 *   carried to its module (standin.msmart.Appliance) on this machine's network as the SDK's LAN path
 *   reaches one (found by UDP broadcast to 6445, joined by cloud token), and answered with its reply.
 *   An appliance whose module does not answer the search is offline, in the lists too.
 * - iotlab.example, gateway.example /v2/b2bgateway/...: bind a set-up appliance, the appliance list,
 *   the plugin update check (no plugin due), a gateway's scene list and sub-device list.
 * State: the apps, users, appliance types, appliances and gateways (their scenes and sub-devices) of
 * stubs/standin/data/msmart.json, and the sessions, binds and renames the clients make.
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

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
    static final int DISCOVERY_PORT = 6445;
    /** How long the cloud waits for the modules to answer its search. */
    static final int SEARCH_MILLIS = 500;
    /** The key of the modules' LAN datagram bodies (the SDK's EncodeAndDecodeUtils). */
    private static final byte[] LAN_KEY = "msmart-lan-frame".getBytes(StandardCharsets.UTF_8);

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
        v1(s, "user/account/search", true, this::searchUser);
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
            s.route("POST", host, "/v2/b2bgateway/app/all/update/check", c -> v2(c, (call, session, data) -> new JsonObject()));
            s.route("POST", host, "/v2/b2bgateway/scene/list", c -> v2(c, gatewayList("scene_list")));
            s.route("POST", host, "/v2/b2bgateway/subdevice/list", c -> v2(c, gatewayList("list")));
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
        return profile(user(c, session), result);
    }

    /** Another user's profile, found by his login account (email or mobile). */
    private boolean searchUser(Call c, JsonObject session, JsonObject result) throws Exception {
        JsonObject user = account(c, c.param("loginAccount"));
        if (user == null) {
            error(c, ACCOUNT_NOT_FOUND, "account not found");
            return false;
        }
        return profile(user, result);
    }

    private static boolean profile(JsonObject user, JsonObject result) {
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
        List<JsonObject> mine = appliancesOf(c, userId);
        Map<String, InetSocketAddress> online = modules(mine);
        for (JsonObject appliance : mine) {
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
            item.addProperty("onlineStatus", online.containsKey(text(appliance, "id")) ? "1" : "0");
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
        result.addProperty("onlineStatus", modules(Arrays.asList(appliance)).isEmpty() ? "0" : "1");
        result.addProperty("userId", text(user, "userId"));
        result.addProperty("userAccount", text(user, "email"));
        result.addProperty("userName", text(user, "nickname"));
        return true;
    }

    /**
     * A command to the caller's appliance: the order (a LAN datagram as decimal bytes, under the data
     * key) carried to the appliance's module, the reply handed back the same way.
     */
    private boolean transparent(Call c, JsonObject session, JsonObject result) throws Exception {
        JsonObject appliance = owned(c, session, c.param("applianceId"));
        if (appliance == null) {
            return false;
        }
        InetSocketAddress module = modules(Arrays.asList(appliance)).get(text(appliance, "id"));
        if (module == null) {
            error(c, APPLIANCE_OFFLINE, "appliance offline");
            return false;
        }
        byte[] reply = carry(module, unhex(text(appliance, "secret")),
                decimals(aesText(Cipher.DECRYPT_MODE, dataKey(session), c.param("order"))));
        result.addProperty("reply", aesText(Cipher.ENCRYPT_MODE, dataKey(session), decimals(reply)));
        return true;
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
                entry.addProperty("token", hex(aesCbc(Cipher.ENCRYPT_MODE, unhex(text(appliance, "secret")), k1)));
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
        List<JsonObject> mine = appliancesOf(c, session.get("userId").getAsString());
        Map<String, InetSocketAddress> online = modules(mine);
        for (JsonObject appliance : mine) {
            JsonObject info = new JsonObject();
            info.addProperty("applianceid", text(appliance, "id"));
            info.addProperty("appliancename", text(appliance, "name"));
            info.addProperty("appliancetype", text(appliance, "type"));
            info.addProperty("modelnumber", text(appliance, "modelNumber"));
            info.addProperty("sn", aesText(Cipher.ENCRYPT_MODE, dataKey(session), text(appliance, "sn")));
            info.addProperty("onlinestatus", online.containsKey(text(appliance, "id")) ? "1" : "0");
            infos.add(info);
        }
        JsonObject out = new JsonObject();
        out.add("applianceinfos", infos);
        return out;
    }

    /** A list the caller's gateway (applianceid, beside data in the body) keeps, answered under its name. */
    private V2 gatewayList(String name) {
        return (c, session, data) -> {
            JsonObject gateway = c.store().find("msmartGateways", "id", text(c.json(), "applianceid"));
            if (gateway == null || !session.get("userId").getAsString().equals(text(gateway, "ownerId"))) {
                return failure(APPLIANCE_NOT_FOUND, "appliance not found");
            }
            JsonObject out = new JsonObject();
            out.add(name, gateway.get(name).deepCopy());
            return out;
        };
    }

    // ------------------------------------------------------------------ the modules

    /**
     * The modules of these appliances that answer a search, by appliance id: the SDK's LAN discovery
     * (request 0x92 broadcast to UDP 6445 on this machine's loopback network), where a module in
     * station mode answers with its scan record and its UDP key id, which names the appliance.
     */
    private Map<String, InetSocketAddress> modules(List<JsonObject> appliances) throws Exception {
        Map<String, String> byKeyId = new HashMap<>();
        for (JsonObject appliance : appliances) {
            byKeyId.put(udpKeyId(text(appliance, "id")), text(appliance, "id"));
        }
        Map<String, InetSocketAddress> found = new HashMap<>();
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.setBroadcast(true);
            byte[] search = lanDatagram((short) 0x92);
            udp.send(new DatagramPacket(search, search.length, InetAddress.getByName("127.255.255.255"), DISCOVERY_PORT));
            long end = System.currentTimeMillis() + SEARCH_MILLIS;
            byte[] buffer = new byte[1024];
            while (found.size() < byKeyId.size() && System.currentTimeMillis() < end) {
                udp.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    udp.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                // Sst plain packet: 8-byte head, the signed datagram (40-byte head, body, 16-byte
                // signature), the 16-byte key id; a module not set up answers without one.
                byte[] reply = Arrays.copyOf(packet.getData(), packet.getLength());
                String id = reply[0] != (byte) 0x83 ? null
                        : byKeyId.get(hex(Arrays.copyOfRange(reply, reply.length - 16, reply.length)));
                if (id != null) {
                    byte[] record = aesEcb(Cipher.DECRYPT_MODE, LAN_KEY, Arrays.copyOfRange(reply, 48, reply.length - 32));
                    found.put(id, new InetSocketAddress(InetAddress.getByAddress(
                            new byte[]{record[3], record[2], record[1], record[0]}),
                            (record[4] & 0xff) | (record[5] & 0xff) << 8));
                }
            }
        }
        return found;
    }

    /** A LAN datagram with no body and no signature: 5A5A, version, length and type low byte first. */
    private static byte[] lanDatagram(short type) {
        byte[] datagram = new byte[56];
        datagram[0] = 0x5A;
        datagram[1] = 0x5A;
        datagram[2] = 0x01;
        datagram[4] = 56;
        datagram[6] = (byte) type;
        datagram[7] = (byte) (type >> 8);
        return datagram;
    }

    /**
     * One datagram to the module and its answer, over its TCP port as the SDK's LAN channel goes:
     * the Sst key agreement by cloud token (a fresh K1 under the appliance's secret; the module
     * answers R under K1 and R's hash, the key being K1 xor R), then one AES frame each way
     * (count and message, padded; head, cipher text, hash of head and plain text).
     */
    private byte[] carry(InetSocketAddress module, byte[] secret, byte[] datagram) throws Exception {
        try (Socket socket = new Socket()) {
            socket.connect(module, 5000);
            socket.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] k1 = bytes(32);
            out.write(concat(new byte[]{(byte) 0x83, 0x70, 0, 64, 0x20, 0, 0, 0}, aesCbc(Cipher.ENCRYPT_MODE, secret, k1)));
            byte[] answer = new byte[72];
            in.readFully(answer);
            byte[] r = aesCbc(Cipher.DECRYPT_MODE, k1, Arrays.copyOfRange(answer, 8, 40));
            if (!Arrays.equals(sha256(r), Arrays.copyOfRange(answer, 40, 72))) {
                throw new IOException("the module refused the token");
            }
            byte[] key = new byte[32];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) (k1[i] ^ r[i]);
            }
            int pad = (16 - (datagram.length + 2) % 16) % 16;
            byte[] plain = new byte[datagram.length + 2 + pad];
            plain[1] = 1;
            System.arraycopy(datagram, 0, plain, 2, datagram.length);
            int length = plain.length + 30;
            byte[] head = {(byte) 0x83, 0x70, (byte) (length >> 8), (byte) length, 0x20, (byte) (pad << 4 | 0x06)};
            out.write(concat(head, aesCbc(Cipher.ENCRYPT_MODE, key, plain), sha256(concat(head, plain))));
            byte[] mark = new byte[4];
            in.readFully(mark);
            byte[] packet = Arrays.copyOf(mark, ((mark[2] & 0xff) << 8 | (mark[3] & 0xff)) + 8);
            in.readFully(packet, 4, packet.length - 4);
            byte[] reply = aesCbc(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(packet, 6, packet.length - 32));
            return Arrays.copyOfRange(reply, 2, reply.length - ((packet[5] >> 4) & 0x0f));
        }
    }

    /** The SDK's decimal byte text: signed bytes joined by commas. */
    private static String decimals(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(sb.length() == 0 ? "" : ",").append(b);
        }
        return sb.toString();
    }

    private static byte[] decimals(String text) {
        String[] parts = text.split(",");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        return bytes;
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
        if (mode == Cipher.ENCRYPT_MODE) {
            return hex(aesEcb(mode, raw, text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(aesEcb(mode, raw, unhex(text)), StandardCharsets.UTF_8);
    }

    private static byte[] aesCbc(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    private static byte[] aesEcb(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private static byte[] concat(byte[]... parts) {
        byte[] out = new byte[0];
        for (byte[] part : parts) {
            int at = out.length;
            out = Arrays.copyOf(out, at + part.length);
            System.arraycopy(part, 0, out, at, part.length);
        }
        return out;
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
