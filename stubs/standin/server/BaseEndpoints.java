/*
 * Part of the backend stand-in (see StandInServer): the property-management platform the base
 * module of com.jallatro talks to (manifest server_url, www.service.example). Staff are the
 * platform's users (their password, their sessions: accessToken header or cookie) with a row in
 * table "propertyStaff" (organisation, job, the communities they may work in and the one they
 * work in now). Answers are {code, message, data}, code "0" done; a missing or unknown session
 * answers "0000002", which the app turns into an expired session.
 * - sign-in: login (sets the accessToken cookie), logout, profile, password change (plain, and
 *   the RSA one: the app encrypts with the key getKeys/default hands out), the login-password
 *   check, the SMS code for a password change;
 * - menus: table "menus" (flat, parentResId) answered as the tree queryResByUserId gives;
 * - projects: the staff's communities (table "communities") and switching the one worked in;
 * - staff directory: every staff member;
 * - messages: tables "eeMessages" and "assistantMessages", each message answered once (kept
 *   as delivered), push tags;
 * - field tools: the last SMS code sent to a phone (table "telCaptchas");
 * - app version (table "appVersions") and maintenance notice (table "sysTips"), the dictionary;
 * - uploads: files kept in memory (table "uploads") under upload/<id>/<name>, served back.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

final class BaseEndpoints implements StandInServer.Area {

    static final String HOST = "www.service.example";
    static final String EXPIRED = "0000002";

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private KeyPair keys;

    @Override
    public void register(StandInServer s) {
        s.route("POST", HOST, "/uhomecp-sso/v3/propertyUser/login.json", this::login);
        s.route("GET", HOST, "/uhomecp-sso/v3/propertyUser/logout.json", this::logout);
        s.route("GET", HOST, "/uhomecp-sso/v3/propertyUser/profile.json", this::profile);
        s.route("POST", HOST, "/uhomecp-sso/v1/propertyUser/updatePassword.json", this::updatePassword);
        s.route("POST", HOST, "/uhomecp-sso/v1/propertyUser/updateProperyInfo.json", this::updateInfo);
        s.route("GET", HOST, "/authc-restapi/security/getKeys/default", this::keys);
        s.route("POST", HOST, "/uhomecp-ocm/rest-api/v1/ocm/pwd/modifyPwdForApp", this::modifyPassword);
        s.route("GET", HOST, "/uhomecp-ocm/rest-api/v1/ocm/pwd/checkLoginPwdForApp", this::checkLoginPassword);
        s.route("GET", HOST, "/uhomecp-ocm/rest-api/v1/ocm/sms/sendRandomCode", this::sendSmsCode);
        s.route("POST", HOST, "/basic-data-api/rest-api/v1/userApi/queryResByUserId", this::menus);
        s.route("GET", HOST, "/order-admin-api/rest-api/v6/organ/community/getCommunitysByUser", this::communities);
        s.route("GET", HOST, "/uhomecp-sso/v1/propertyUser/switchCommunity.json", this::switchCommunity);
        s.route("GET", HOST, "/uhomecp-app/rest-api/v1/admin/get-maill-list.json", this::staffDirectory);
        s.route("GET", HOST, "/uhomecp-sso/v1/msg/getMsgForEe.json", c -> newMessages(c, "eeMessages", "receiver"));
        s.route("GET", HOST, "/message-web/assistant/getMessage", c -> newMessages(c, "assistantMessages", "receiver"));
        s.route("GET", HOST, "/bms-api/bms/message/api/getBTags", this::pushTags);
        s.route("GET", HOST, "/uhomecp-sso/v1/userApp/getTelCaptchas", this::telCaptcha);
        s.route("GET", HOST, "/bms-api/bms/version/api/inspect", this::version);
        s.route("GET", HOST, "/uhomecp-app/common/querySysTip.do", this::sysTip);
        s.route("GET", HOST, "/uhomecp-app/common/findDictionaryInfo.json", this::dictionary);
        s.route("POST", HOST, "/uhomecp-app/common/oneFileUpload.json", c -> upload(c, false));
        s.route("POST", HOST, "/uhomecp-app/common/multiUpload.json", c -> upload(c, true));
        s.route("POST", HOST, "/uhomecp-app/common/uploadMultipartFile.json", c -> upload(c, true));
        s.route("GET", HOST, "/upload/*", this::download);
    }

    // ---- answers ----

    static void ok(Call c, Object data) throws java.io.IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        answer.add("data", data == null ? JsonNull.INSTANCE : Call.GSON.toJsonTree(data));
        c.json(answer);
    }

    static void fail(Call c, String code, String message) throws java.io.IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("data", JsonNull.INSTANCE);
        c.json(answer);
    }

    /** The caller's staff row, or null after answering EXPIRED. */
    static JsonObject staff(Call c) throws java.io.IOException {
        JsonObject user = c.user();
        JsonObject staff = user == null ? null : c.store().find("propertyStaff", "uid", user.get("uid").getAsString());
        if (staff == null) {
            fail(c, EXPIRED, "登录已过期，请重新登录");
        }
        return staff;
    }

    static String str(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- sign-in ----

    private void login(Call c) throws Exception {
        String username = c.form("username");
        JsonObject session = c.store().login(username, c.form("password"), "2"); // signed in from the Android app
        JsonObject staff = c.store().find("propertyStaff", "uid", username);
        if (session == null || staff == null) {
            fail(c, "1", "用户名或密码错误");
            return;
        }
        String token = session.get("accessToken").getAsString();
        c.header("Set-Cookie", "accessToken=" + token + "; Path=/");
        JsonObject data = new JsonObject();
        data.addProperty("userId", str(staff, "userId"));
        data.addProperty("accessToken", token);
        ok(c, data);
    }

    private void logout(Call c) throws Exception {
        c.store().logout(c.token());
        ok(c, null);
    }

    private void profile(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonObject user = c.user();
        JsonObject community = c.store().find("communities", "communityId", str(staff, "jobCommunity"));
        JsonObject data = new JsonObject();
        data.addProperty("userId", str(staff, "userId"));
        data.addProperty("organId", str(staff, "organId"));
        data.addProperty("organName", str(staff, "organName"));
        data.addProperty("organType", str(staff, "organType"));
        data.addProperty("organCode", str(staff, "organCode"));
        data.addProperty("jobCommunity", str(staff, "jobCommunity"));
        data.addProperty("jobCommunityName", community == null ? "" : str(community, "name"));
        data.addProperty("jobNumber", str(staff, "jobNumber"));
        data.addProperty("tel", str(user, "mobile"));
        data.addProperty("name", str(user, "cn"));
        data.addProperty("ico", str(staff, "ico"));
        data.addProperty("email", str(user, "mail"));
        data.addProperty("sex", "M".equals(str(user, "gender")) ? "1" : "2");
        data.addProperty("accessToken", c.token());
        data.addProperty("deviceId", c.header("deviceId") == null ? "" : c.header("deviceId"));
        data.addProperty("postName", str(staff, "postName"));
        ok(c, data);
    }

    private boolean changePassword(Call c, JsonObject staff, String oldPassword, String newPassword) throws Exception {
        JsonObject user = c.store().user(str(staff, "uid"));
        if (oldPassword == null || !oldPassword.equals(str(user, "password"))) {
            fail(c, "2", "原密码错误");
            return false;
        }
        if (newPassword == null || newPassword.length() < 6) {
            fail(c, "3", "新密码至少6位");
            return false;
        }
        user.addProperty("password", newPassword);
        return true;
    }

    private void updatePassword(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff != null && changePassword(c, staff, c.form("oldPassword"), c.form("newPassword"))) {
            ok(c, null);
        }
    }

    private void updateInfo(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        if (c.form("ico") != null) {
            staff.addProperty("ico", c.form("ico"));
        }
        ok(c, null);
    }

    private synchronized KeyPair keyPair() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        return keys;
    }

    private void keys(Call c) throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("signKey", Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded()));
        ok(c, data);
    }

    /** RSA/ECB/PKCS1Padding in key-sized blocks, as the app's EncryptUtils writes it. */
    private byte[] decrypt(String base64) throws Exception {
        byte[] data = Base64.getDecoder().decode(base64.trim());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair().getPrivate());
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += 128) {
            out.write(cipher.doFinal(data, offset, Math.min(128, data.length - offset)));
        }
        return out.toByteArray();
    }

    private void modifyPassword(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        String json;
        try {
            json = new String(Base64.getDecoder().decode(decrypt(c.form("body"))), StandardCharsets.UTF_8);
            // sign: RSA of base64(the hex MD5 of the JSON)
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(json.getBytes(StandardCharsets.UTF_8))) {
                md5.append(String.format("%02x", b));
            }
            String sign = new String(decrypt(c.header("sign")), StandardCharsets.UTF_8);
            if (!sign.equals(Base64.getEncoder().encodeToString(md5.toString().getBytes(StandardCharsets.UTF_8)))) {
                fail(c, "4", "签名错误");
                return;
            }
        } catch (Exception e) {
            fail(c, "4", "无法解密");
            return;
        }
        JsonObject body = JsonParser.parseString(json).getAsJsonObject();
        if (!str(staff, "userId").equals(c.form("userId"))) {
            fail(c, "5", "用户不符");
            return;
        }
        String sms = body.has("smsCode") ? body.get("smsCode").getAsString() : null;
        if (sms != null && !sms.equals(latestCaptcha(c, str(c.store().user(str(staff, "uid")), "mobile")))) {
            fail(c, "6", "验证码错误");
            return;
        }
        if (changePassword(c, staff, str(body, "oldPassword"), str(body, "newPassword"))) {
            ok(c, null);
        }
    }

    private void checkLoginPassword(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("sendSmsFlag", 0);
        ok(c, data);
    }

    private void sendSmsCode(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("tel", str(c.store().user(str(staff, "uid")), "mobile"));
        row.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
        row.addProperty("time", now());
        c.store().table("telCaptchas").add(row);
        ok(c, null);
    }

    // ---- menus and projects ----

    private JsonObject menuTree(List<JsonObject> menus, int resId) {
        JsonObject node = null;
        for (JsonObject m : menus) {
            if (m.get("resId").getAsInt() == resId) {
                node = m.deepCopy();
            }
        }
        if (node == null) {
            node = new JsonObject();
            node.addProperty("resId", resId);
        }
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject m : menus) {
            if (m.get("parentResId").getAsInt() == resId) {
                children.add(menuTree(menus, m.get("resId").getAsInt()));
            }
        }
        children.sort((a, b) -> a.get("orderNo").getAsInt() - b.get("orderNo").getAsInt());
        JsonArray child = new JsonArray();
        children.forEach(child::add);
        node.add("child", child);
        return node;
    }

    private void menus(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        if (!str(staff, "userId").equals(str(c.json(), "userId"))) {
            fail(c, "5", "用户不符");
            return;
        }
        // staff working in no community see no menus
        ok(c, menuTree(str(staff, "jobCommunity").isEmpty() ? new ArrayList<>() : c.store().table("menus"), 0));
    }

    private void communities(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonArray data = new JsonArray();
        for (JsonObject community : c.store().table("communities")) {
            if (contains(staff.getAsJsonArray("communities"), str(community, "communityId"))) {
                data.add(community);
            }
        }
        ok(c, data);
    }

    private void switchCommunity(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        String id = c.query("communityId");
        if (id == null || !contains(staff.getAsJsonArray("communities"), id)) {
            fail(c, "3", "没有该项目的权限");
            return;
        }
        staff.addProperty("jobCommunity", id);
        ok(c, null);
    }

    private void staffDirectory(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray data = new JsonArray();
        for (JsonObject row : c.store().table("propertyStaff")) {
            JsonObject user = c.store().user(str(row, "uid"));
            if (user == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("userId", str(row, "userId"));
            item.addProperty("name", str(user, "cn"));
            item.addProperty("organId", str(row, "organId"));
            item.addProperty("organName", str(row, "organName"));
            item.addProperty("tel", str(user, "mobile"));
            data.add(item);
        }
        ok(c, data);
    }

    // ---- messages ----

    private void newMessages(Call c, String table, String receiverField) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonArray data = new JsonArray();
        for (JsonObject message : c.store().table(table)) {
            if (str(message, receiverField).equals(str(staff, "uid")) && !message.get("delivered").getAsBoolean()) {
                message.addProperty("delivered", true);
                JsonObject copy = message.deepCopy();
                copy.remove(receiverField);
                copy.remove("delivered");
                data.add(copy);
            }
        }
        ok(c, data);
    }

    private void pushTags(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonArray tags = new JsonArray();
        tags.add("staff_" + str(staff, "userId"));
        for (JsonElement community : staff.getAsJsonArray("communities")) {
            tags.add("community_" + community.getAsString());
        }
        JsonObject data = new JsonObject();
        data.add("tags", tags);
        ok(c, data);
    }

    // ---- tools, version, dictionary ----

    private static String latestCaptcha(Call c, String tel) {
        String code = null;
        for (JsonObject row : c.store().table("telCaptchas")) {
            if (str(row, "tel").equals(tel)) {
                code = str(row, "code");
            }
        }
        return code;
    }

    private void telCaptcha(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        String code = latestCaptcha(c, c.query("tel"));
        if (code == null) {
            fail(c, "1", "该手机号没有验证码");
        } else {
            ok(c, code);
        }
    }

    private void version(Call c) throws Exception {
        JsonObject newest = null;
        for (JsonObject v : c.store().table("appVersions")) {
            if (str(v, "clientType").equals(c.query("clientType"))
                    && (newest == null || v.get("versionId").getAsInt() > newest.get("versionId").getAsInt())) {
                newest = v;
            }
        }
        ok(c, newest);
    }

    private void sysTip(Call c) throws Exception {
        ok(c, c.store().find("sysTips", "sysId", c.query("sysId")));
    }

    private void dictionary(Call c) throws Exception {
        JsonArray result = new JsonArray();
        for (JsonObject row : c.store().table("dictionary")) {
            if (str(row, "code").equals(c.query("code"))) {
                result.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("result", result);
        ok(c, data);
    }

    // ---- files ----

    private void upload(Call c, boolean many) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray paths = new JsonArray();
        for (Call.Part part : c.parts().values()) {
            if (part.filename == null) {
                continue;
            }
            String path = "upload/" + c.store().newId() + "/" + part.filename;
            files.put(path, part.bytes);
            JsonObject row = new JsonObject();
            row.addProperty("path", path);
            row.addProperty("size", part.bytes.length);
            c.store().table("uploads").add(row);
            paths.add(path);
        }
        if (paths.size() == 0) {
            fail(c, "1", "没有文件");
        } else if (many) {
            ok(c, paths);
        } else {
            ok(c, paths.get(0).getAsString());
        }
    }

    private void download(Call c) throws Exception {
        byte[] bytes = files.get(c.path().substring(1));
        if (bytes == null) {
            c.status(404, "no such file");
        } else {
            c.bytes("application/octet-stream", bytes);
        }
    }
}
