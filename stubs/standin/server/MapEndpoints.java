/*
 * Part of the backend stand-in (see StandInServer): the app platform's module and user services
 * under mam-api, as com.branoro.map.sdk.rest.MapRestClient sends them (on every host):
 * - the catalogue (app/widgets, appWidgets; PlatformEndpoints routes them here): the categories of
 *   table "categories" filled from table "modules", each module marked for the caller as favourite
 *   (displayType 1 for a default module, 2 for one the user added) in the user's order;
 * - module packages: widget/package/<identifier>/<version>.zip, a zip built on each request from
 *   the module's "files" (name -> text), with its hex MD5 in Content-MD5;
 * - favourites: custom/favorite/add|remove|sort (table "moduleFavorites": uid, identifier, seq);
 * - comments and scores: widget/commet/add (the client's spelling), widget/score/add,
 *   widget/comment/getCommentAndScore, widget/comment/list (10 a page, newest first);
 * - feedback: app/feedback/add (table "feedback"), app/feedback/template (table "feedbackTemplates");
 * - the app update: app/checkupdate and app/checkAppUpdate, from setting "appVersion", and its APK
 *   at the address its "bundle" gives (the file of that name in stubs/standin/downloads, a
 *   manifest-only package made with aapt);
 * - adverts: app/advert/startpage|homepage (table "adverts", by "page");
 * - remote data erase: dataErase/waitingExecute, complete, error (table "dataErase");
 * - the sale pages' serial check: sncode?method=checkSN (table "serials": sn, inUse);
 * - a module's screenshots: app/widget/snapshot?identifier&version, the rows of table
 *   "moduleSnapshots" ({identifier, version, snapshot}) of that module and version, as Snapshot;
 * - the user's own picture: /muc-api/api/user/getPhoto (MapRestClient's absolute path), AvatarInfo
 *   {uid, url} of the session's user, url his "photo" (empty when he has none); the pictures such a
 *   url names, /muc-api/api/user/photo/<name> (the file in stubs/standin/photos), for a session.
 * Shapes follow the client's result classes (com.branoro.map.sdk.rest.result, model).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MapEndpoints implements StandInServer.Area {

    private static final String BASE = "/mam-api/";
    private static final int PAGE_SIZE = 10;
    /** The client's AccessTokenExpiredException code: it logs in again and retries. */
    private static final int TOKEN_EXPIRED = 40001;

    interface UserHandler {
        void handle(Call call, Store store, JsonObject user) throws Exception;
    }

    @Override
    public void register(StandInServer s) {
        s.route("GET", "*", BASE + "widget/package/*", c -> {
            // widget/package/<identifier>/<version>.zip
            String[] parts = c.path().substring((BASE + "widget/package/").length()).split("/");
            JsonObject module = parts.length == 2 ? c.store().find("modules", "identifier", parts[0]) : null;
            if (module == null || !parts[1].equals(text(module, "version") + ".zip")) {
                c.status(404, "no such package");
                return;
            }
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> file : module.getAsJsonObject("files").entrySet()) {
                entries.put(file.getKey(), file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            }
            c.zip(entries);
        });

        // Favourites: the form repeats "modules" once per identifier.
        user(s, "POST", "custom/favorite/add", (c, store, user) -> {
            String uid = text(user, "uid");
            for (String identifier : repeated(c, "modules")) {
                if (store.find("modules", "identifier", identifier) == null) {
                    c.fail(Call.NOT_FOUND, "no such module: " + identifier);
                    return;
                }
            }
            for (String identifier : repeated(c, "modules")) {
                if (favorite(store, uid, identifier) == null) {
                    JsonObject row = new JsonObject();
                    row.addProperty("uid", uid);
                    row.addProperty("identifier", identifier);
                    row.addProperty("seq", favoritesOf(store, uid).size());
                    store.table("moduleFavorites").add(row);
                }
            }
            c.ok(null);
        });
        user(s, "POST", "custom/favorite/remove", (c, store, user) -> {
            String uid = text(user, "uid");
            for (String identifier : repeated(c, "modules")) {
                JsonObject module = store.find("modules", "identifier", identifier);
                if (module != null && isDefault(module)) {
                    c.fail(Call.BAD_REQUEST, "a default module cannot be removed: " + identifier);
                    return;
                }
            }
            for (String identifier : repeated(c, "modules")) {
                JsonObject row = favorite(store, uid, identifier);
                if (row != null) {
                    store.table("moduleFavorites").remove(row);
                }
            }
            c.ok(null);
        });
        user(s, "POST", "custom/favorite/sort", (c, store, user) -> {
            String uid = text(user, "uid");
            List<String> order = repeated(c, "modules");
            for (int i = 0; i < order.size(); i++) {
                JsonObject module = store.find("modules", "identifier", order.get(i));
                JsonObject row = favorite(store, uid, order.get(i));
                if (row == null && module != null && isDefault(module)) {
                    row = new JsonObject();
                    row.addProperty("uid", uid);
                    row.addProperty("identifier", order.get(i));
                    store.table("moduleFavorites").add(row);
                }
                if (row != null) {
                    row.addProperty("seq", i);
                }
            }
            c.ok(null);
        });

        // Comments and scores.
        user(s, "POST", "widget/commet/add", (c, store, user) -> {
            String identifier = c.form("identifier");
            String content = c.form("content");
            if (store.find("modules", "identifier", identifier) == null || content == null || content.trim().isEmpty()) {
                c.fail(Call.BAD_REQUEST, "no module or no comment");
                return;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", store.newId());
            row.addProperty("identifier", identifier);
            row.addProperty("comment", content);
            row.addProperty("modifiedUser", text(user, "uid"));
            row.addProperty("modifiedUserName", "true".equals(c.form("hidden_name")) ? "anonymous" : text(user, "cn"));
            row.addProperty("modifiedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            store.table("comments").add(row);
            c.ok(null);
        });
        user(s, "POST", "widget/score/add", (c, store, user) -> {
            String identifier = c.form("identifier");
            int score;
            try {
                score = Integer.parseInt(c.form("score"));
            } catch (NumberFormatException e) {
                score = 0;
            }
            if (store.find("modules", "identifier", identifier) == null || score < 1 || score > 5) {
                c.fail(Call.BAD_REQUEST, "no module or a score outside 1..5");
                return;
            }
            JsonObject row = null;
            for (JsonObject r : store.table("scores")) {
                if (identifier.equals(text(r, "identifier")) && text(user, "uid").equals(text(r, "uid"))) {
                    row = r;
                }
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("identifier", identifier);
                row.addProperty("uid", text(user, "uid"));
                store.table("scores").add(row);
            }
            row.addProperty("score", score);
            c.ok(null);
        });
        user(s, "GET", "widget/comment/getCommentAndScore", (c, store, user) -> {
            String identifier = c.query("identifier");
            int sum = 0, count = 0;
            for (JsonObject r : store.table("scores")) {
                if (text(r, "identifier").equals(identifier)) {
                    sum += r.get("score").getAsInt();
                    count++;
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("commentNum", commentsOf(store, identifier).size());
            result.addProperty("score", count == 0 ? 0 : Math.round((float) sum / count));
            c.ok(result);
        });
        user(s, "GET", "widget/comment/list", (c, store, user) -> {
            List<JsonObject> all = commentsOf(store, c.query("identifier"));
            int page = Math.max(1, parseInt(c.query("pageNum"), 1));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
                list.add(all.get(i));
            }
            JsonObject result = new JsonObject();
            result.add("list", list);
            result.addProperty("pages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            result.addProperty("total", all.size());
            c.ok(result);
        });

        // Feedback.
        user(s, "POST", "app/feedback/add", (c, store, user) -> {
            String content = c.form("content");
            if (content == null || content.trim().isEmpty()) {
                c.fail(Call.BAD_REQUEST, "no feedback");
                return;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", store.newId());
            row.addProperty("uid", text(user, "uid"));
            row.addProperty("content", content);
            row.addProperty("time", System.currentTimeMillis());
            store.table("feedback").add(row);
            c.ok(null);
        });
        user(s, "GET", "app/feedback/template", (c, store, user) -> c.ok(store.table("feedbackTemplates")));

        // The app update: the version on offer, and whether the caller's version is it.
        user(s, "GET", "app/checkupdate", (c, store, user) -> c.ok(checkUpdate(store, null)));
        s.route("GET", "*", BASE + "app/checkAppUpdate", c -> c.ok(checkUpdate(c.store(), c.query("appVersion"))));
        s.route("GET", "*", "/downloads/*", c -> {
            JsonElement latest = c.store().setting("appVersion");
            String bundle = latest == null ? "" : text(latest.getAsJsonObject(), "bundle");
            File apk = new File(StandInServer.home(), "downloads/" + bundle.substring(bundle.lastIndexOf('/') + 1));
            if (!bundle.endsWith(c.path()) || !apk.isFile()) {
                c.status(404, "no such file");
                return;
            }
            c.bytes("application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
        });

        // Adverts.
        for (String page : new String[]{"startpage", "homepage"}) {
            s.route("GET", "*", BASE + "app/advert/" + page, c -> {
                JsonObject result = new JsonObject();
                JsonObject advert = c.store().find("adverts", "page", page);
                if (advert != null) {
                    JsonObject copy = advert.deepCopy();
                    copy.remove("page");
                    result.add("advertisement", copy);
                }
                c.ok(result);
            });
        }

        // Remote data erase: tasks an administrator set for a device.
        s.route("GET", "*", BASE + "dataErase/waitingExecute", c -> {
            JsonArray waiting = new JsonArray();
            for (JsonObject task : c.store().table("dataErase")) {
                if (text(task, "deviceId").equals(c.query("deviceId")) && text(task, "appKey").equals(c.query("appKey"))
                        && "waiting".equals(text(task, "state"))) {
                    waiting.add(task);
                }
            }
            c.ok(waiting);
        });
        s.route("POST", "*", BASE + "dataErase/complete", c -> finishErase(c, "done", null));
        s.route("POST", "*", BASE + "dataErase/error", c -> finishErase(c, "error", c.form("reason")));

        // The sale pages' serial check (sncode?method=checkSN), from table "serials": callbackStatus
        // "1" a listed serial not in use, "2" one in use, "0" one not listed.
        s.route("GET", "*", BASE + "sncode", c -> {
            if (!"checkSN".equals(c.query("method"))) {
                c.status(404, "no such method");
                return;
            }
            JsonObject serial = c.store().find("serials", "sn", c.query("sn"));
            JsonObject result = new JsonObject();
            result.addProperty("callbackStatus", serial == null ? "0" : serial.get("inUse").getAsBoolean() ? "2" : "1");
            c.json(result);
        });
        user(s, "GET", "app/widget/snapshot", (c, store, user) -> {
            if (store.find("modules", "identifier", c.query("identifier")) == null) {
                c.fail(Call.NOT_FOUND, "no such module " + c.query("identifier"));
                return;
            }
            JsonArray snapshots = new JsonArray();
            for (JsonObject row : store.table("moduleSnapshots")) {
                if (text(row, "identifier").equals(c.query("identifier")) && text(row, "version").equals(c.query("version"))) {
                    JsonObject snapshot = new JsonObject();
                    snapshot.addProperty("snapshot", text(row, "snapshot"));
                    snapshots.add(snapshot);
                }
            }
            c.ok(snapshots);
        });
        s.route("GET", "*", "/muc-api/api/user/getPhoto", c -> {
            JsonObject user = c.user();
            if (user == null) {
                c.fail(TOKEN_EXPIRED, "access token expired");
                return;
            }
            JsonObject avatar = new JsonObject();
            avatar.addProperty("uid", text(user, "uid"));
            avatar.addProperty("url", text(user, "photo"));
            c.ok(avatar);
        });
        s.route("GET", "*", "/muc-api/api/user/photo/*", c -> {
            File photo = new File(StandInServer.home(), "photos/" + c.path().substring(c.path().lastIndexOf('/') + 1));
            if (c.user() == null) {
                c.fail(TOKEN_EXPIRED, "access token expired");
            } else if (!photo.isFile()) {
                c.status(404, "no such picture");
            } else {
                c.bytes("image/png", Files.readAllBytes(photo.toPath()));
            }
        });
    }

    /** The catalogue as the user (or, without one, anybody) sees it: GetWidgets {categories}. */
    static JsonObject catalogue(Store store, JsonObject user) {
        String uid = user == null ? null : text(user, "uid");
        JsonArray categories = new JsonArray();
        for (JsonObject row : store.table("categories")) {
            JsonObject category = row.deepCopy();
            JsonArray modules = new JsonArray();
            for (JsonObject module : store.table("modules")) {
                if (text(module, "categoryId").equals(text(category, "id"))) {
                    modules.add(forUser(store, module, uid));
                }
            }
            category.add("modules", modules);
            categories.add(category);
        }
        JsonObject result = new JsonObject();
        result.add("categories", categories);
        return result;
    }

    /** A module as ModuleInfo reads it, marked for the user. */
    private static JsonObject forUser(Store store, JsonObject module, String uid) {
        JsonObject info = module.deepCopy();
        info.remove("files");
        info.remove("default");
        info.remove("categoryId");
        if (info.get("modType").getAsInt() == 0) {
            info.addProperty("bundle", "widget/package/" + text(module, "identifier") + "/" + text(module, "version") + ".zip");
        }
        JsonObject favorite = uid == null ? null : favorite(store, uid, text(module, "identifier"));
        boolean isDefault = isDefault(module);
        info.addProperty("isFavorite", isDefault || favorite != null);
        info.addProperty("displayType", isDefault ? 1 : favorite != null ? 2 : 0);
        if (favorite != null && favorite.has("seq")) {
            info.addProperty("seq", favorite.get("seq").getAsInt());
        }
        return info;
    }

    private static boolean isDefault(JsonObject module) {
        return module.has("default") && module.get("default").getAsBoolean();
    }

    private static JsonObject favorite(Store store, String uid, String identifier) {
        for (JsonObject row : store.table("moduleFavorites")) {
            if (uid.equals(text(row, "uid")) && text(row, "identifier").equals(identifier)) {
                return row;
            }
        }
        return null;
    }

    private static List<JsonObject> favoritesOf(Store store, String uid) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.table("moduleFavorites")) {
            if (uid.equals(text(row, "uid"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<JsonObject> commentsOf(Store store, String identifier) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.table("comments")) {
            if (text(row, "identifier").equals(identifier)) {
                rows.add(0, row);
            }
        }
        return rows;
    }

    /** CheckUpdate {isLatest, latestVersion}; without the caller's version it is not known to be the latest. */
    private static JsonObject checkUpdate(Store store, String appVersion) {
        JsonElement latest = store.setting("appVersion");
        JsonObject result = new JsonObject();
        result.addProperty("isLatest", latest == null
                || appVersion != null && appVersion.equals(text(latest.getAsJsonObject(), "version")));
        result.add("latestVersion", latest);
        return result;
    }

    private static void finishErase(Call c, String state, String reason) throws IOException {
        JsonObject task = c.store().find("dataErase", "id", c.form("id"));
        if (task == null || !"waiting".equals(text(task, "state"))) {
            c.fail(Call.NOT_FOUND, "no waiting erase task " + c.form("id"));
            return;
        }
        task.addProperty("state", state);
        if (reason != null) {
            task.addProperty("reason", reason);
        }
        c.ok(null);
    }

    /** A route that needs a session; an unknown token is an expired one. */
    private static void user(StandInServer s, String method, String path, UserHandler handler) {
        s.route(method, "*", BASE + path, c -> {
            JsonObject user = c.user();
            if (user == null) {
                c.fail(TOKEN_EXPIRED, "access token expired");
                return;
            }
            handler.handle(c, c.store(), user);
        });
    }

    /** Every value of a form field sent more than once (Retrofit's @Field with an array). */
    private static List<String> repeated(Call c, String name) throws IOException {
        List<String> values = new ArrayList<>();
        for (String pair : new String(c.body(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], "UTF-8").equals(name)) {
                values.add(URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return values;
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String text(JsonObject row, String field) {
        return PlatformEndpoints.text(row, field);
    }
}
