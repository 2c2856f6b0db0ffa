/*
 * Part of the backend stand-in (see StandInServer): the org server's contact calls of the app's
 * tabs (area screens), under muc-api/api/ (com.branoro.rest.OrgRestClient, RxImRestClient):
 * - contacts/listContactsGroupByUid: the session user's contact groups with their members, from
 *   tables "contactGroups" ({owner, id, name}) and "contacts" ({owner, groupId, uid, appKey});
 *   answers ContactGroup {id, name, queryTimestamp, contactUserMaps: [{groupId, uid, appKey}]}.
 * - contacts/remove (form appKey, uid, fUid): the user uid takes fUid out of all his groups;
 *   only the session's own user may change his contacts.
 * - emp/getExtInfoV2 (query appKey, uidToGet): a user's signature, from table "signatures" ({uid,
 *   sign}); answers EmpExtInfo {uid, headPhoto, sign}. appKey is the org app the request is made
 *   in: the user must be in its directory, the users' appkey, which is the app key itself or the
 *   one table "orgApps" ({appKey, directory}) names for it (the me tab asks with a fixed app key).
 * - emp/updateSign (form appKey, uid, sign): the session's own user sets his signature.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class ScreensEndpoints implements StandInServer.Area {

    private static final String BASE = "/muc-api/api/";

    @Override
    public void register(StandInServer s) {
        s.route("GET", "*", BASE + "contacts/listContactsGroupByUid", c -> {
            JsonObject user = c.user();
            if (user == null) {
                c.fail(Call.NOT_LOGGED_IN, "not logged in");
                return;
            }
            String owner = PlatformEndpoints.text(user, "uid");
            JsonArray groups = new JsonArray();
            for (JsonObject row : c.store().table("contactGroups")) {
                if (!owner.equals(PlatformEndpoints.text(row, "owner"))) {
                    continue;
                }
                int id = row.get("id").getAsInt();
                JsonArray members = new JsonArray();
                for (JsonObject contact : c.store().table("contacts")) {
                    if (owner.equals(PlatformEndpoints.text(contact, "owner")) && id == contact.get("groupId").getAsInt()) {
                        JsonObject member = new JsonObject();
                        member.addProperty("groupId", id);
                        member.addProperty("uid", PlatformEndpoints.text(contact, "uid"));
                        member.addProperty("appKey", PlatformEndpoints.text(contact, "appKey"));
                        members.add(member);
                    }
                }
                JsonObject group = new JsonObject();
                group.addProperty("id", id);
                group.addProperty("name", PlatformEndpoints.text(row, "name"));
                group.addProperty("queryTimestamp", System.currentTimeMillis());
                group.add("contactUserMaps", members);
                groups.add(group);
            }
            c.ok(groups);
        });
        s.route("POST", "*", BASE + "contacts/remove", c -> {
            JsonObject user = c.user();
            String uid = c.form("uid");
            String fUid = c.form("fUid");
            if (user == null) {
                c.fail(Call.NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (uid == null || fUid == null || !uid.equals(PlatformEndpoints.text(user, "uid"))) {
                c.fail(Call.BAD_REQUEST, "uid and fUid are required, uid must be the session's user");
                return;
            }
            boolean removed = c.store().table("contacts").removeIf(contact ->
                    uid.equals(PlatformEndpoints.text(contact, "owner")) && fUid.equals(PlatformEndpoints.text(contact, "uid")));
            if (removed) {
                c.ok(null);
            } else {
                c.fail(Call.NOT_FOUND, fUid + " is not a contact of " + uid);
            }
        });
        s.route("GET", "*", BASE + "emp/getExtInfoV2", c -> {
            String uid = c.query("uidToGet");
            if (c.user() == null) {
                c.fail(Call.NOT_LOGGED_IN, "not logged in");
                return;
            }
            // appKey is the org app the request is made in; the user is looked up in its directory
            JsonObject app = c.store().find("orgApps", "appKey", c.query("appKey"));
            String directory = app == null ? c.query("appKey") : PlatformEndpoints.text(app, "directory");
            JsonObject user = c.store().user(uid);
            if (user == null || !PlatformEndpoints.text(user, "appkey").equals(directory)) {
                c.fail(Call.NOT_FOUND, uid + " is not in the directory of app " + c.query("appKey"));
                return;
            }
            JsonObject row = c.store().find("signatures", "uid", uid);
            JsonObject info = new JsonObject();
            info.addProperty("uid", uid);
            info.addProperty("headPhoto", "");
            info.addProperty("sign", row == null ? "" : PlatformEndpoints.text(row, "sign"));
            c.ok(info);
        });
        s.route("POST", "*", BASE + "emp/updateSign", c -> {
            JsonObject user = c.user();
            String uid = c.form("uid");
            String sign = c.form("sign");
            if (user == null) {
                c.fail(Call.NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (uid == null || sign == null || !uid.equals(PlatformEndpoints.text(user, "uid"))) {
                c.fail(Call.BAD_REQUEST, "uid and sign are required, uid must be the session's user");
                return;
            }
            JsonObject row = c.store().find("signatures", "uid", uid);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("uid", uid);
                c.store().table("signatures").add(row);
            }
            row.addProperty("sign", sign);
            c.ok(sign);
        });
    }
}
