/*
 * Part of the backend stand-in (see StandInServer): the app platform's start-up endpoints.
 * - the server list (muc-api on https://api.host.example//muc-api/, read by
 *   com.branoro.bean.MucServerListBean through MucServerClient.getServers()), from table "servers";
 * - the platform login (mam-api user/pwdlogin, autologin, logout, as MapRestClient sends them) and
 *   the pre-login check /mam-api/user/checkUserLogin (MucSigeClient);
 * - privacy consent (user/privacy/checkAgree|setAgree) and app widgets (app/widgets, appWidgets).
 * - the PC login by QR code: muc-api/api/user/qrcodeRequest (form uuid, the code the PC shows;
 *   MasScanLoginClient): the session's user takes the code (table "scanLogins", {uuid, uid, token,
 *   state "scanned"}) and gets the token that confirms or cancels it; a code another user took, or
 *   one no longer waiting, is refused. qrcodeLogin and qrcodeCancel (form uuid, token) by that user
 *   set the state "confirmed" or "cancelled".
 * The mam-api and muc-api paths answer on every host: the code calls them on api.host.example,
 * portal.example and api.example alike.
 * Shapes inferred from the callers (the result classes are missing), noted at each endpoint.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class PlatformEndpoints implements StandInServer.Area {

    /** MapSDK.sign's key, as the code writes it. */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    @Override
    public void register(StandInServer s) {
        // MucServerClient is missing: path inferred from its method name getServers() and the muc-api
        // "api/<noun>/<verb>" paths beside it. Items {code, value}; value is any JSON whose "url"
        // getValueUrl reads (file_server: an object or array of objects with "url").
        s.route("GET", "*", "/muc-api/api/server/getServers", c -> c.ok(c.store().table("servers")));

        // MapRestClient.pwdLogin: form fields appKey, appVersion, deviceId, encrypt, osVersion,
        // deviceName, password (DES/CBC of the text, key and iv the appKey, Base64), platform, username,
        // sign. Answer PwdLogin {accessToken, secretKey, userInfo (MapUserInfo), privileges{roles}}.
        s.route("POST", "*", "/mam-api/user/pwdlogin", c -> {
            Map<String, String> params = new TreeMap<>();
            for (String name : new String[]{"appKey", "appVersion", "deviceId", "encrypt", "osVersion",
                    "deviceName", "password", "platform", "username"}) {
                params.put(name, c.form(name));
            }
            if (!signed(params, c.form("sign"))) {
                c.fail(Call.BAD_REQUEST, "bad sign");
                return;
            }
            String password = params.get("password");
            if ("true".equals(params.get("encrypt"))) {
                password = decrypt(params.get("appKey"), password);
            }
            JsonObject session = c.store().login(params.get("username"), password, params.get("platform"));
            if (session == null) {
                c.fail(Call.WRONG_PASSWORD, "wrong username or password");
                return;
            }
            c.ok(pwdLogin(c.store(), session));
        });

        // MapRestClient.autoLogin: secretKey, appVersion, osVersion, sign; a new token for that session.
        s.route("POST", "*", "/mam-api/user/autologin", c -> {
            Map<String, String> params = new TreeMap<>();
            for (String name : new String[]{"appVersion", "osVersion", "secretKey"}) {
                params.put(name, c.form(name));
            }
            JsonObject session = signed(params, c.form("sign")) ? c.store().renew(params.get("secretKey")) : null;
            if (session == null) {
                c.fail(Call.NOT_LOGGED_IN, "session expired");
                return;
            }
            c.ok(pwdLogin(c.store(), session));
        });

        s.route("GET", "*", "/mam-api/user/logout", c -> {
            c.store().logout(c.token());
            c.ok(null);
        });

        // MucSigeClient.checkUserLogin(appKey, username): CustomAspect asks before a login; data 1, 2,
        // 4 or 5 means the account is logged in on another device (the platform of that session,
        // as pwdlogin's "platform"), 0 that it is not.
        s.route("POST", "*", "/mam-api/user/checkUserLogin", c -> {
            String uid = c.form("username");
            if (c.store().user(uid) == null) {
                c.fail(Call.NOT_FOUND, "no such user");
                return;
            }
            int platform = 0;
            for (JsonObject session : c.store().sessionsOf(uid)) {
                platform = Integer.parseInt(session.get("platform").getAsString());
            }
            c.ok(platform);
        });

        // MamServerClient.checkAgree/setAgree: AgreeResult is missing, inferred {privacyVersion, agree}.
        s.route("GET", "*", "/mam-api/user/privacy/checkAgree", c -> {
            JsonObject user = c.user();
            if (user == null) {
                c.fail(Call.NOT_LOGGED_IN, "not logged in");
                return;
            }
            c.ok(agreement(c.store(), user.get("uid").getAsString(), c.query("privacyVersion"), null));
        });
        s.route("POST", "*", "/mam-api/user/privacy/setAgree", c -> {
            JsonObject user = c.user();
            if (user == null) {
                c.fail(Call.NOT_LOGGED_IN, "not logged in");
                return;
            }
            c.ok(agreement(c.store(), user.get("uid").getAsString(), c.form("privacyVersion"),
                    Boolean.valueOf(c.form("agree"))));
        });

        // app/widgets (MamServerClient.getWidgts, MapRestClient.getWidgets): GetWidgets {categories:
        // [{id, name, modules: [ModuleInfo]}]}, built by MapEndpoints.catalogue; appWidgets is the same list
        // without a login (ModuleCoreImpl's withoutToken call).
        s.route("GET", "*", "/mam-api/app/widgets", c -> {
            if (c.user() == null) {
                c.fail(Call.NOT_LOGGED_IN, "not logged in");
                return;
            }
            c.ok(MapEndpoints.catalogue(c.store(), c.user()));
        });
        s.route("GET", "*", "/mam-api/app/appWidgets", c -> c.ok(MapEndpoints.catalogue(c.store(), null)));

        // MasScanLoginClient.qrcodeRequest: MasScanLoginResult {token}.
        s.route("POST", "*", "/muc-api/api/user/qrcodeRequest", c -> {
            JsonObject user = c.user();
            String uuid = c.form("uuid");
            if (user == null) {
                c.fail(Call.NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (uuid == null || uuid.isEmpty()) {
                c.fail(Call.BAD_REQUEST, "uuid is required");
                return;
            }
            JsonObject scan = c.store().find("scanLogins", "uuid", uuid);
            if (scan == null) {
                scan = new JsonObject();
                scan.addProperty("uuid", uuid);
                scan.addProperty("uid", text(user, "uid"));
                scan.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                scan.addProperty("state", "scanned");
                c.store().table("scanLogins").add(scan);
            } else if (!text(scan, "uid").equals(text(user, "uid")) || !"scanned".equals(text(scan, "state"))) {
                c.fail(Call.BAD_REQUEST, "this QR code is no longer valid");
                return;
            }
            JsonObject result = new JsonObject();
            result.addProperty("token", text(scan, "token"));
            c.ok(result);
        });

        // MasScanLoginClient.qrcodeLogin and qrcodeCancel (form uuid and the token qrcodeRequest gave):
        // the user who took the code confirms the PC's login or cancels it; a Result with no data.
        for (String[] answer : new String[][]{{"qrcodeLogin", "confirmed"}, {"qrcodeCancel", "cancelled"}}) {
            s.route("POST", "*", "/muc-api/api/user/" + answer[0], c -> {
                JsonObject user = c.user();
                if (user == null) {
                    c.fail(Call.NOT_LOGGED_IN, "not logged in");
                    return;
                }
                JsonObject scan = c.store().find("scanLogins", "uuid", c.form("uuid"));
                if (scan == null || !text(scan, "uid").equals(text(user, "uid"))
                        || !text(scan, "token").equals(c.form("token")) || !"scanned".equals(text(scan, "state"))) {
                    c.fail(Call.BAD_REQUEST, "this QR code is no longer valid");
                    return;
                }
                scan.addProperty("state", answer[1]);
                c.ok(null);
            });
        }
    }

    /** PwdLogin: MapUserInfo is missing; its fields are inferred from the reads (uid, username, name, ...). */
    private static JsonObject pwdLogin(Store store, JsonObject session) {
        JsonObject user = store.user(session.get("uid").getAsString());
        JsonObject info = new JsonObject();
        info.addProperty("uid", user.get("uid").getAsString());
        info.addProperty("username", user.get("uid").getAsString());
        info.addProperty("name", text(user, "cn"));
        info.addProperty("sex", text(user, "gender"));
        info.addProperty("mail", text(user, "mail"));
        info.addProperty("mobile", text(user, "mobile"));
        info.addProperty("positionName", text(user, "positionname"));
        info.addProperty("deptId", text(user, "departmentnumber"));
        info.addProperty("fullDeptName", fullDeptName(store, text(user, "departmentnumber")));
        info.addProperty("deptName", text(store.find("depts", "departmentNumber", text(user, "departmentnumber")), "name"));
        // getExtras(Class) parses this text as JSON (inferred).
        JsonObject extras = new JsonObject();
        extras.addProperty("positionName", text(user, "positionname"));
        extras.addProperty("employeenumber", text(user, "employeenumber"));
        info.addProperty("extras", extras.toString());
        JsonObject privileges = new JsonObject();
        privileges.add("roles", user.has("roles") ? user.get("roles") : new JsonArray());
        JsonObject result = new JsonObject();
        result.addProperty("accessToken", session.get("accessToken").getAsString());
        result.addProperty("secretKey", session.get("secretKey").getAsString());
        result.add("userInfo", info);
        result.add("privileges", privileges);
        return result;
    }

    /** The user's answer for a privacy version; a non-null agree records a new answer. */
    private static JsonObject agreement(Store store, String uid, String version, Boolean agree) {
        JsonObject row = null;
        for (JsonObject r : store.table("privacy")) {
            if (uid.equals(text(r, "uid")) && String.valueOf(version).equals(text(r, "privacyVersion"))) {
                row = r;
            }
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("privacyVersion", String.valueOf(version));
            row.addProperty("agree", false);
            if (agree != null) {
                store.table("privacy").add(row);
            }
        }
        if (agree != null) {
            row.addProperty("agree", agree);
        }
        JsonObject result = new JsonObject();
        result.addProperty("privacyVersion", text(row, "privacyVersion"));
        result.addProperty("agree", row.get("agree").getAsBoolean());
        return result;
    }

    /** Department names from the root down, joined by "/". */
    static String fullDeptName(Store store, String departmentNumber) {
        StringBuilder name = new StringBuilder();
        JsonObject dept = store.find("depts", "departmentNumber", departmentNumber);
        while (dept != null) {
            name.insert(0, name.length() == 0 ? text(dept, "name") : text(dept, "name") + "/");
            dept = store.find("depts", "departmentNumber", text(dept, "parentId"));
        }
        return name.toString();
    }

    static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** MapSDK.sign: md5 of "k=v&" over the non-empty values in key order, then "key=" + the key. */
    private static boolean signed(Map<String, String> params, String sign) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        text.append("key=").append(SIGN_KEY);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b));
        }
        return md5.toString().equalsIgnoreCase(sign);
    }

    /** AlgorithmUtil.DES.encryptString(key, text) undone. */
    private static String decrypt(String key, String base64) {
        try {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            byte[] iv = new byte[8];
            System.arraycopy(keyBytes, 0, iv, 0, Math.min(8, keyBytes.length));
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(iv));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
