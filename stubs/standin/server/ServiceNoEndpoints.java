/*
 * Part of the backend stand-in (see StandInServer): the service-number (account) server of
 * com.branoro.serviceno (sn.example/api/mx/, as its ServiceRestClient calls it; the caller's
 * session is the accessToken query parameter). Answers the platform's Result envelope.
 * - numbers (table "serviceNumbers": sid, title, icon, summary, isBlock, isDeleted, welcome,
 *   autoReply, watermark, menus, keyword replies, image-texts, pushed history) and each user's
 *   subscriptions (table "serviceSubscriptions": uid, sid), from stubs/standin/data/features.json;
 * - get_user_subed_list, get_un_sub_sno_list (10 a page), search_sno_by_keywords,
 *   get_sno_detail_by_sid (isSub for the caller), sub_sno, cancel_sub;
 * - get_menus_for_sno, get_keywords_reply (the first rule whose keyword the text contains),
 *   get_welcome_or_sys_reply (replyType 1 welcome, 2 automatic reply), get_imgtext, watermark,
 *   get_sno_pushed_history_by_page (newest first, 10 a page), confirm_has_received.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ServiceNoEndpoints implements StandInServer.Area {

    private static final String HOST = "sn.example";
    private static final String BASE = "/api/mx/";
    private static final int PAGE = 10;

    private interface Handler {
        void handle(Call c, String uid) throws Exception;
    }

    private void route(StandInServer s, String method, String path, Handler handler) {
        s.route(method, HOST, BASE + path, c -> {
            JsonObject user = c.user();
            if (user == null) {
                c.fail(Call.NOT_LOGGED_IN, "not logged in");
                return;
            }
            synchronized (ServiceNoEndpoints.this) {
                handler.handle(c, user.get("uid").getAsString());
            }
        });
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    private static JsonObject number(Call c, String sid) {
        return c.store().find("serviceNumbers", "sid", sid);
    }

    private static JsonObject subscription(Call c, String uid, String sid) {
        for (JsonObject row : c.store().table("serviceSubscriptions")) {
            if (text(row, "uid").equals(uid) && text(row, "sid").equals(sid)) {
                return row;
            }
        }
        return null;
    }

    /** A number as the client's ServiceInfo, for the caller. */
    private static JsonObject info(Call c, JsonObject number, String uid) {
        JsonObject info = new JsonObject();
        for (String f : new String[]{"sid", "title", "icon", "summary", "isBlock", "isDeleted"}) {
            info.add(f, number.get(f));
        }
        info.addProperty("isSub", subscription(c, uid, text(number, "sid")) != null ? 1 : 0);
        return info;
    }

    private static boolean live(JsonObject number) {
        return !"1".equals(text(number, "isDeleted")) && !"1".equals(text(number, "isBlock"));
    }

    @Override
    public void register(StandInServer s) {
        route(s, "GET", "get_user_subed_list", (c, uid) -> {
            JsonArray list = new JsonArray();
            for (JsonObject number : c.store().table("serviceNumbers")) {
                if (subscription(c, uid, text(number, "sid")) != null) {
                    list.add(info(c, number, uid));
                }
            }
            c.ok(list);
        });

        route(s, "GET", "get_un_sub_sno_list", (c, uid) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject number : c.store().table("serviceNumbers")) {
                if (live(number) && subscription(c, uid, text(number, "sid")) == null) {
                    rows.add(info(c, number, uid));
                }
            }
            int page = Math.max(1, Integer.parseInt(c.query("pageNum")));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * PAGE; i < rows.size() && i < page * PAGE; i++) {
                list.add(rows.get(i));
            }
            JsonObject data = new JsonObject();
            data.addProperty("hasNextPage", page * PAGE < rows.size());
            data.add("list", list);
            c.ok(data);
        });

        route(s, "GET", "search_sno_by_keywords", (c, uid) -> {
            String keywords = c.query("keywords") == null ? "" : c.query("keywords").toLowerCase();
            JsonArray list = new JsonArray();
            for (JsonObject number : c.store().table("serviceNumbers")) {
                if (live(number) && !keywords.isEmpty() && text(number, "title").toLowerCase().contains(keywords)) {
                    list.add(info(c, number, uid));
                }
            }
            c.ok(list);
        });

        route(s, "GET", "get_sno_detail_by_sid", (c, uid) -> {
            JsonObject number = number(c, c.query("sid"));
            if (number == null) {
                c.fail(Call.NOT_FOUND, "no such service account");
            } else {
                c.ok(info(c, number, uid));
            }
        });

        route(s, "GET", "sub_sno", (c, uid) -> {
            JsonObject number = number(c, c.query("sid"));
            if (number == null || !live(number)) {
                c.fail(Call.NOT_FOUND, "no such service account");
                return;
            }
            if (subscription(c, uid, c.query("sid")) == null) {
                JsonObject row = new JsonObject();
                row.addProperty("uid", uid);
                row.addProperty("sid", number.get("sid").getAsInt());
                c.store().table("serviceSubscriptions").add(row);
            }
            c.ok(null);
        });

        route(s, "GET", "cancel_sub", (c, uid) -> {
            JsonObject row = subscription(c, uid, c.query("sid"));
            if (row == null) {
                c.fail(Call.NOT_FOUND, "not subscribed");
                return;
            }
            c.store().table("serviceSubscriptions").remove(row);
            c.ok(null);
        });

        route(s, "GET", "get_menus_for_sno", (c, uid) -> {
            JsonObject number = number(c, c.query("sid"));
            if (number == null) {
                c.fail(Call.NOT_FOUND, "no such service account");
                return;
            }
            JsonObject menu = new JsonObject();
            menu.addProperty("sid", text(number, "sid"));
            menu.addProperty("releaseType", number.has("menus") ? "1" : "0");
            menu.add("button_list", number.has("menus") ? number.get("menus") : new JsonArray());
            c.ok(menu);
        });

        route(s, "POST", "get_keywords_reply", (c, uid) -> {
            JsonObject number = number(c, c.param("sid"));
            String keywords = c.param("keywords") == null ? "" : c.param("keywords").toLowerCase();
            if (number != null && number.has("keywordReplies")) {
                for (JsonElement e : number.getAsJsonArray("keywordReplies")) {
                    JsonObject rule = e.getAsJsonObject();
                    if (keywords.contains(text(rule, "keyword").toLowerCase())) {
                        JsonObject reply = rule.getAsJsonObject("reply").deepCopy();
                        reply.addProperty("pushId", c.store().newId());
                        reply.addProperty("pushTime", now());
                        c.ok(reply);
                        return;
                    }
                }
            }
            c.fail(Call.NOT_FOUND, "no reply for these words");
        });

        route(s, "GET", "get_welcome_or_sys_reply", (c, uid) -> {
            JsonObject number = number(c, c.query("sid"));
            if (number == null) {
                c.fail(Call.NOT_FOUND, "no such service account");
                return;
            }
            c.ok(text(number, "2".equals(c.query("replyType")) ? "autoReply" : "welcome"));
        });

        route(s, "GET", "get_imgtext", (c, uid) -> {
            for (JsonObject number : c.store().table("serviceNumbers")) {
                if (number.has("imgtexts")) {
                    for (JsonElement e : number.getAsJsonArray("imgtexts")) {
                        if (text(e.getAsJsonObject(), "id").equals(c.query("id"))) {
                            c.ok(e.getAsJsonObject().get("msgList"));
                            return;
                        }
                    }
                }
            }
            c.fail(Call.NOT_FOUND, "no such image-text");
        });

        route(s, "GET", "watermark", (c, uid) -> {
            JsonObject number = number(c, c.query("sid"));
            c.ok(number != null && "1".equals(text(number, "watermark")) ? "show" : "hide");
        });

        route(s, "GET", "get_sno_pushed_history_by_page", (c, uid) -> {
            JsonObject number = number(c, c.query("sid"));
            List<JsonObject> pushes = new ArrayList<>();
            if (number != null && number.has("history")) {
                for (JsonElement e : number.getAsJsonArray("history")) {
                    pushes.add(e.getAsJsonObject());
                }
            }
            pushes.sort((a, b) -> text(b, "pushTime").compareTo(text(a, "pushTime")));
            int page = Math.max(1, Integer.parseInt(c.query("pageNum")));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * PAGE; i < pushes.size() && i < page * PAGE; i++) {
                list.add(pushes.get(i));
            }
            JsonObject data = new JsonObject();
            data.addProperty("lastPage", page * PAGE >= pushes.size());
            data.add("list", list);
            c.ok(data);
        });

        route(s, "GET", "confirm_has_received", (c, uid) -> c.ok(null));
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }
}
