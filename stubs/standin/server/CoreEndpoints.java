/*
 * Part of the backend stand-in (see StandInServer): the calls of the app's core (area core).
 * - push-api/bind (com.branoro.push.rest.PushRestClient): binds a device token to an account,
 *   an empty token unbinds; the Authorization is Basic "appKey:secret" of an app in table
 *   "pushApps" ({appKey, secret}); bindings are table "pushBindings" ({appKey, alias, token, model}).
 *   Answers PushBindResult {status, msg}: 0 bound, 401 wrong app or secret, 404 unknown account.
 * - mam-api/my/favorite/add|del|list (com.branoro.rest.RxFavouriteClient): the favourites of the
 *   session's user, table "favorites" ({id, uid, mip, favoriteType, favoriteTime, sourceName,
 *   content}); list answers MyFavoritesListResult {list, total}, newest first, of one type when
 *   asked, and only those older than the given id when one is given.
 * - muc-api/idm/getIDMSingleSignOnInfo (com.branoro.rest.IdmRestClient): a single sign-on ticket
 *   for an account and its password, the form signed as IdmBean.sign does; answers IdmInfo
 *   {success, statusCode, siamtgt}: statusCode 0 with a new ticket (table "idmTickets"), 1 wrong
 *   account or password, 2 bad signature.
 * - muc-api/api/access/getUserAppAccess (com.branoro.rest.RxImRestClient): the user's app access
 *   as a JSON text (table "appAccess", rows {uid, access}; uid "*" is everyone's).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

final class CoreEndpoints implements StandInServer.Area {

    /** IdmBean's signing secret, as the app sends it. */
    private static final String IDM_SECRET = "YOUR_SIGN_SECRET";

    interface UserHandler {
        void handle(Call c, Store store, JsonObject user) throws Exception;
    }

    @Override
    public void register(StandInServer s) {
        s.route("POST", "*", "/push-api/bind", this::bind);

        user(s, "POST", "/mam-api/my/favorite/add", (c, store, user) -> {
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(store.newId()));
            row.addProperty("uid", text(user, "uid"));
            row.addProperty("mip", c.form("mid"));
            row.addProperty("favoriteType", c.form("favorite_type"));
            row.addProperty("favoriteTime", String.valueOf(System.currentTimeMillis()));
            row.addProperty("sourceName", c.form("source_name"));
            row.addProperty("content", c.form("content"));
            store.table("favorites").add(row);
            c.ok(null);
        });
        user(s, "GET", "/mam-api/my/favorite/del", (c, store, user) -> {
            JsonObject row = store.find("favorites", "id", c.query("id"));
            if (row == null || !text(row, "uid").equals(text(user, "uid"))) {
                c.fail(Call.NOT_FOUND, "no such favourite");
                return;
            }
            store.table("favorites").remove(row);
            c.ok(null);
        });
        user(s, "GET", "/mam-api/my/favorite/list", (c, store, user) -> {
            String before = c.query("id");
            String type = c.query("type");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject row : store.table("favorites")) {
                if (!text(row, "uid").equals(text(user, "uid"))
                        || type != null && !type.isEmpty() && !type.equals(text(row, "favoriteType"))
                        || before != null && !before.isEmpty() && Long.parseLong(text(row, "id")) >= Long.parseLong(before)) {
                    continue;
                }
                JsonObject copy = row.deepCopy();
                copy.remove("uid");
                list.add(0, copy);
            }
            JsonObject result = new JsonObject();
            result.add("list", Call.GSON.toJsonTree(list));
            result.addProperty("total", list.size());
            c.ok(result);
        });

        s.route("POST", "*", "/muc-api/idm/getIDMSingleSignOnInfo", this::idm);

        user(s, "GET", "/muc-api/api/access/getUserAppAccess", (c, store, user) -> {
            JsonObject row = store.find("appAccess", "uid", c.query("uid"));
            if (row == null) {
                row = store.find("appAccess", "uid", "*");
            }
            c.ok(row == null ? "{}" : row.get("access").toString());
        });
    }

    private void bind(Call c) throws Exception {
        Store store = c.store();
        JsonObject result = new JsonObject();
        String[] app = basic(c.header("Authorization"));
        JsonObject pushApp = app == null ? null : store.find("pushApps", "appKey", app[0]);
        if (pushApp == null || !text(pushApp, "secret").equals(app[1])) {
            result.addProperty("status", 401);
            result.addProperty("msg", "wrong app key or secret");
            c.json(result);
            return;
        }
        JsonObject request = c.json();
        String alias = text(request, "alias");
        JsonObject android = request.has("android") && request.get("android").isJsonObject()
                ? request.getAsJsonObject("android") : new JsonObject();
        if (store.user(alias) == null) {
            result.addProperty("status", 404);
            result.addProperty("msg", "no such account");
            c.json(result);
            return;
        }
        List<JsonObject> bindings = store.table("pushBindings");
        for (JsonObject row : new ArrayList<>(bindings)) {
            if (text(row, "alias").equals(alias) && text(row, "appKey").equals(app[0])) {
                bindings.remove(row);
            }
        }
        String token = text(android, "token");
        if (!token.isEmpty()) {
            JsonObject row = new JsonObject();
            row.addProperty("appKey", app[0]);
            row.addProperty("alias", alias);
            row.addProperty("token", token);
            row.addProperty("model", text(android, "model"));
            bindings.add(row);
        }
        result.addProperty("status", 0);
        result.addProperty("msg", token.isEmpty() ? "unbound" : "bound");
        c.json(result);
    }

    private void idm(Call c) throws Exception {
        Map<String, String> params = new TreeMap<>();
        for (String name : new String[]{"account", "password", "appKey"}) {
            String value = c.form(name);
            if (value != null) {
                params.put(name, value);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        if (!sign(params).equalsIgnoreCase(String.valueOf(c.form("sign")))) {
            result.addProperty("statusCode", 2);
            c.json(result);
            return;
        }
        JsonObject user = c.store().user(params.get("account"));
        if (user == null || !text(user, "password").equals(params.get("password"))) {
            result.addProperty("statusCode", 1);
            c.json(result);
            return;
        }
        JsonObject ticket = new JsonObject();
        ticket.addProperty("uid", text(user, "uid"));
        ticket.addProperty("tgt", "TGT-" + UUID.randomUUID().toString().replace("-", ""));
        ticket.addProperty("time", System.currentTimeMillis());
        c.store().table("idmTickets").add(ticket);
        result.addProperty("statusCode", 0);
        result.addProperty("siamtgt", text(ticket, "tgt"));
        c.json(result);
    }

    /** IdmBean.sign: md5 of secret + each non-empty key and value in key order + secret. */
    private static String sign(Map<String, String> params) throws Exception {
        StringBuilder text = new StringBuilder(IDM_SECRET);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                text.append(entry.getKey()).append(entry.getValue());
            }
        }
        text.append(IDM_SECRET);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** {user, password} of a Basic Authorization, or null. */
    private static String[] basic(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    /** A route that needs a session. */
    private static void user(StandInServer s, String method, String path, UserHandler handler) {
        s.route(method, "*", path, c -> {
            JsonObject user = c.user();
            if (user == null) {
                c.fail(Call.NOT_LOGGED_IN, "not logged in");
                return;
            }
            handler.handle(c, c.store(), user);
        });
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
