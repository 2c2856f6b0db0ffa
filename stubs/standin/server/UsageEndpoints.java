package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Part of the backend stand-in (see StandInServer): the usage reports' data server (area app) at
 * stats.example/report, where com.branoro.mideacountlysdk.Countly posts each report as a form of
 * msgJson (the report) and topic. A report whose app_key is one of table "usageApps" ({appKey,
 * name}) is kept in table "usageReports" ({topic, report}); any other is refused.
 */
final class UsageEndpoints implements StandInServer.Area {

    @Override
    public void register(StandInServer s) {
        s.route("POST", "stats.example", "/report", c -> {
            JsonObject report = JsonParser.parseString(c.form("msgJson")).getAsJsonObject();
            String appKey = report.has("app_key") ? report.get("app_key").getAsString() : "";
            if (c.store().find("usageApps", "appKey", appKey) == null) {
                c.status(403, "unknown app key");
                return;
            }
            JsonObject row = new JsonObject();
            row.addProperty("topic", c.form("topic"));
            row.add("report", report);
            c.store().table("usageReports").add(row);
            c.status(200, "ok");
        });
    }
}
