package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The app's own platform calls (area app), under mam-api:
 * - app/getLoginHref: the links under the login form, of the app key and language asked for
 *   (table "loginHrefs", rows {appKey, locale, hrefName, hrefContent, icon, seq, position});
 * - app/getFindSetting: the discover tab's entries for a logged-in user (table "findMenus");
 * - the pages the app opens by address on portal.example (table "appPages", rows {path, title, body}):
 *   the terms and privacy policy of About (policy/...) and the scanner's scan_url page (scan/),
 *   whose script shows the scanned text the app hands it (MideaCommon getExtra: {result}), and the
 *   page of Discover's Schedule link module (schedule/).
 */
final class AppEndpoints implements StandInServer.Area {
    private static final String BASE = "/mam-api/";

    public void register(StandInServer s) {
        s.route("GET", "*", BASE + "app/getLoginHref", c -> {
            String appKey = c.query("appKey");
            String locale = c.query("locale");
            JsonArray hrefs = new JsonArray();
            for (JsonObject row : c.store().table("loginHrefs")) {
                if (same(row, "appKey", appKey) && (locale == null || same(row, "locale", locale))) {
                    hrefs.add(row);
                }
            }
            c.ok(hrefs);
        });
        s.route("GET", "*", BASE + "app/getFindSetting", c -> {
            if (c.user() == null) {
                c.fail(Call.NOT_LOGGED_IN, "not logged in");
                return;
            }
            JsonArray menus = new JsonArray();
            for (JsonObject row : c.store().table("findMenus")) {
                menus.add(row);
            }
            JsonObject setting = new JsonObject();
            setting.add("findMenuList", menus);
            c.ok(setting);
        });
        for (String pages : new String[]{"/policy/*", "/scan/*", "/schedule/*"}) {
            s.route("GET", "portal.example", pages, c -> {
                JsonObject page = c.store().find("appPages", "path", c.path());
                if (page == null) {
                    c.status(404, "no such page");
                    return;
                }
                String html = "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>"
                        + page.get("title").getAsString() + "</title>\n</head>\n<body>\n"
                        + page.get("body").getAsString() + "</body>\n</html>\n";
                c.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            });
        }
    }

    private static boolean same(JsonObject row, String field, String value) {
        return row.has(field) && row.get(field).getAsString().equals(value);
    }
}
