/*
 * Part of the backend stand-in (see StandInServer): the SSL-VPN gateway of the secure-portal SDK
 * (com.garvira.sportal), as the stand-in of its native core (stubs/com/garvira/sportal/jni/
 * SecurePortalCore) reaches it: POST https://vpn.example/sac/<msgid> with {ticket, data, client},
 * answered {errcode, errmsg, ...}. Users, auth servers and services come from data/portal.json;
 * a login checks the password and opens a session (a ticket), which user data, heartbeat, the
 * tunnel handshake and logout need. Also the SDK's log uploads (SPLogUtil): /rest/log/ on the
 * gateway and https://203.0.113.10:8443/upload.php, kept in the table portal_logs.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

final class PortalEndpoints implements StandInServer.Area {
    static final String GATEWAY = "vpn.example";
    static final int ERR_INVALID_SESSION = 0x02000404;
    static final int ERR_WRONG_PASSWORD = 0x02000401;

    @Override
    public void register(StandInServer s) {
        s.route("POST", GATEWAY, "/sac/sac_portal_info", c -> {
            JsonObject a = answer(0, "");
            JsonArray servers = new JsonArray();
            for (JsonObject row : c.store().table("portal_auth_servers")) servers.add(row);
            a.add("auth_servers", servers);
            a.addProperty("sslsmx_cert_enable", 0);
            a.addProperty("vpn_ip_fixed", 0);
            c.json(a);
        });
        s.route("POST", GATEWAY, "/sac/sac_login", c -> {
            JsonObject data = body(c).getAsJsonObject("data");
            String username = str(data, "username");
            JsonObject user = c.store().find("portal_users", "username", username);
            JsonObject session = "1".equals(str(data, "renew")) ? session(c, str(data, "ticket")) : null;
            if (session == null && (user == null || !str(user, "password").equals(str(data, "password")))) {
                c.json(answer(ERR_WRONG_PASSWORD, "用户名或密码错误"));
                return;
            }
            if (session == null) {
                session = new JsonObject();
                session.addProperty("ticket", ticket());
                session.addProperty("username", username);
                c.store().table("portal_sessions").add(session);
            }
            user = c.store().find("portal_users", "username", str(session, "username"));
            JsonObject a = answer(0, "");
            a.addProperty("uid", user.get("uid").getAsInt());
            a.addProperty("eid", user.get("eid").getAsInt());
            a.addProperty("username", str(user, "username"));
            a.addProperty("ticket", str(session, "ticket"));
            c.json(a);
        });
        s.route("POST", GATEWAY, "/sac/sac_userdata", c -> {
            JsonObject user = user(c);
            if (user == null) {
                c.json(answer(ERR_INVALID_SESSION, "无效的登录会话"));
                return;
            }
            JsonObject a = answer(0, "");
            for (String key : new String[]{"uid", "eid", "username", "domain", "services", "iphosts", "policy"}) {
                if (user.has(key)) a.add(key, user.get(key));
            }
            c.json(a);
        });
        s.route("POST", GATEWAY, "/sac/sac_heartbeat", c -> c.json(user(c) == null
                ? answer(ERR_INVALID_SESSION, "无效的登录会话") : answer(0, "")));
        s.route("POST", GATEWAY, "/sac/sac_logout", c -> {
            JsonObject session = session(c, str(body(c), "ticket"));
            if (session != null) c.store().table("portal_sessions").remove(session);
            c.json(answer(session == null ? ERR_INVALID_SESSION : 0, ""));
        });
        s.route("POST", GATEWAY, "/sac/nc_authorize", c -> {
            JsonObject user = user(c);
            if (user == null) {
                c.json(answer(ERR_INVALID_SESSION, "无效的登录会话"));
                return;
            }
            JsonObject a = answer(0, "");
            a.addProperty("ipaddr", str(user, "tunnel_ip"));
            a.add("dns", user.has("tunnel_dns") ? user.get("tunnel_dns") : new JsonArray());
            a.add("routes", new JsonArray());
            c.json(a);
        });
        StandInServer.Handler upload = c -> {
            Call.Part file = c.part("file");
            JsonObject log = new JsonObject();
            log.addProperty("host", c.host());
            log.addProperty("filename", file == null ? "" : file.filename);
            log.addProperty("size", file == null ? 0 : file.bytes.length);
            c.store().table("portal_logs").add(log);
            JsonObject a = new JsonObject();
            a.addProperty("msg", file == null ? "没有日志文件" : "上传成功");
            c.json(a);
        };
        s.route("POST", GATEWAY, "/rest/log/", upload);
        s.route("POST", "203.0.113.10", "/upload.php", upload);
        s.https(8443);
    }

    private static JsonObject body(Call c) throws Exception {
        JsonObject body = JsonParser.parseString(new String(c.body(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!body.has("data")) body.add("data", new JsonObject());
        return body;
    }

    private static JsonObject session(Call c, String ticket) {
        return ticket.isEmpty() ? null : c.store().find("portal_sessions", "ticket", ticket);
    }

    private static JsonObject user(Call c) throws Exception {
        JsonObject session = session(c, str(body(c), "ticket"));
        return session == null ? null : c.store().find("portal_users", "username", str(session, "username"));
    }

    private static JsonObject answer(int errcode, String errmsg) {
        JsonObject a = new JsonObject();
        a.addProperty("errcode", errcode);
        a.addProperty("errmsg", errmsg);
        return a;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** 32 random bytes as hex: the SDK keeps a ticket as TICKET_LEN (32) bytes. */
    private static String ticket() {
        byte[] b = new byte[32];
        new SecureRandom().nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        return t.toString();
    }
}
