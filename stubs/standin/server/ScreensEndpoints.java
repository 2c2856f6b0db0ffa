/*
 * Part of the backend stand-in (see StandInServer): the org server's contact calls of the app's
 * tabs (area screens), under muc-api/api/ (com.branoro.rest.OrgRestClient, RxImRestClient):
 * - contacts/listContactsGroupByUid: the session user's contact groups with their members, from
 *   tables "contactGroups" ({owner, id, name}) and "contacts" ({owner, groupId, uid, appKey});
 *   answers ContactGroup {id, name, queryTimestamp, contactUserMaps: [{groupId, uid, appKey,
 *   remarks}]}, remarks the user's memo on the contact.
 * - contacts/remove (form appKey, uid, fUid): the user uid takes fUid out of all his groups;
 *   only the session's own user may change his contacts.
 * - emp/getExtInfoV2 (query appKey, uidToGet): a user's picture (his "photo") and signature, from
 *   table "signatures" ({uid, sign}); answers EmpExtInfo {uid, headPhoto, sign}. appKey is the org app the request is made
 *   in: the user must be in its directory, the users' appkey, which is the app key itself or the
 *   one table "orgApps" ({appKey, directory}) names for it (the me tab asks with a fixed app key).
 * - emp/updateSign (form appKey, uid, sign): the session's own user sets his signature.
 * - contacts/add (form appKey, uid, fUid, gId): the session's own user adds fUid to his group gId,
 *   or without one to his first group (a new group "Starred contacts" when he has none), so that
 *   listContactsGroupByUid lists him; contacts/updateMemo (form uid, appKey, fUid, memo): his remark
 *   on a contact of his, kept on the contact ("memo").
 * - contacts/groupList (query timestamp): the session user's groups, without members; the client
 *   asks with 0 and drops the groups an answer lacks, so every group is answered.
 *   contacts/groupUserList (query groupId, timestamp): the members of one of his groups as
 *   OrganizationUser (the directory's fields, "remarks" his memo), all of them, as the client
 *   rebuilds the group from the answer.
 * - emp/checkUserDetailAccess (query uid, appKey, accessUid): VCardExtInfo of accessUid: the fields
 *   others may see (table "detailAccess", {uid, FD_Mobile, FD_Telephone, FD_Email, FD_Account,
 *   vitaeUrl, vitaeAccess}; 1 or -1 shown, 0 hidden; a field or user it lacks is shown), the area of
 *   his mobile and his CV link.
 * - phonearea/getPhoneInfoByNumbers (query number, several joined by commas): PhoneInfo {number,
 *   province, city} of each number whose start is a prefix of table "phoneAreas" ({prefix,
 *   province, city}).
 * - app.example taskmng/team/createTeam (form teamJson, membersJson, talkGroupId, ssoToken;
 *   OpenTeamWorkActivity): the task team of a chat group, made by the session of ssoToken, who must
 *   be the team's createUserId; kept in table "taskTeams" ({teamId, teamName, createUserId,
 *   createUserName, members, talkGroupId}), one a group; answers CreateTeamResult {success,
 *   teamId, msg}.
 * - devserver.example midea/api/upload (multipart uploadfile; the developer mode's upload log):
 *   kept in table "devUploads" ({name, size, port}), the port it came in on.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ScreensEndpoints implements StandInServer.Area {

    private static final String BASE = "/muc-api/api/";
    /** The group a contact added without one goes to when the user has no group yet. */
    private static final String FIRST_GROUP = "Starred contacts";

    @Override
    public void register(StandInServer s) {
        s.route("POST", "devserver.example", "/midea/api/upload", c -> {
            Call.Part file = c.part("uploadfile");
            JsonObject row = new JsonObject();
            row.addProperty("name", file == null ? null : file.filename);
            row.addProperty("size", file == null ? 0 : file.bytes.length);
            row.addProperty("port", c.port());
            c.store().table("devUploads").add(row);
            c.status(200, "ok");
        });
        s.route("GET", "*", BASE + "contacts/listContactsGroupByUid", c -> {
            String owner = session(c);
            if (owner != null) {
                c.ok(groups(c.store(), owner, true));
            }
        });
        s.route("GET", "*", BASE + "contacts/groupList", c -> {
            String owner = session(c);
            if (owner != null) {
                c.ok(groups(c.store(), owner, false));
            }
        });
        s.route("GET", "*", BASE + "contacts/groupUserList", c -> {
            String owner = session(c);
            if (owner == null) {
                return;
            }
            JsonObject group = group(c.store(), owner, c.query("groupId"));
            if (group == null) {
                c.fail(Call.NOT_FOUND, "no group " + c.query("groupId") + " of " + owner);
                return;
            }
            List<JsonObject> members = new ArrayList<>();
            for (JsonObject member : OrgEndpoints.users(c.store())) {
                for (JsonObject contact : c.store().table("contacts")) {
                    if (owner.equals(PlatformEndpoints.text(contact, "owner"))
                            && PlatformEndpoints.text(group, "id").equals(PlatformEndpoints.text(contact, "groupId"))
                            && PlatformEndpoints.text(member, "uid").equals(PlatformEndpoints.text(contact, "uid"))) {
                        member.addProperty("remarks", PlatformEndpoints.text(contact, "memo"));
                        members.add(member);
                    }
                }
            }
            c.ok(members);
        });
        s.route("POST", "*", BASE + "contacts/add", c -> {
            String uid = own(c, "fUid");
            if (uid == null) {
                return;
            }
            String fUid = c.form("fUid");
            JsonObject friend = c.store().user(fUid);
            if (friend == null) {
                c.fail(Call.NOT_FOUND, "no such user " + fUid);
                return;
            }
            JsonObject group = group(c.store(), uid, c.form("gId"));
            if (group == null && c.form("gId") == null) {
                group = new JsonObject();
                group.addProperty("owner", uid);
                group.addProperty("id", c.store().newId());
                group.addProperty("name", FIRST_GROUP);
                c.store().table("contactGroups").add(group);
            }
            if (group == null) {
                c.fail(Call.NOT_FOUND, "no group " + c.form("gId") + " of " + uid);
                return;
            }
            String groupId = PlatformEndpoints.text(group, "id");
            for (JsonObject contact : c.store().table("contacts")) {
                if (uid.equals(PlatformEndpoints.text(contact, "owner")) && fUid.equals(PlatformEndpoints.text(contact, "uid"))
                        && groupId.equals(PlatformEndpoints.text(contact, "groupId"))) {
                    c.fail(Call.BAD_REQUEST, fUid + " is already a contact of " + uid);
                    return;
                }
            }
            JsonObject contact = new JsonObject();
            contact.addProperty("owner", uid);
            contact.add("groupId", group.get("id"));
            contact.addProperty("uid", fUid);
            contact.addProperty("appKey", PlatformEndpoints.text(friend, "appkey"));
            c.store().table("contacts").add(contact);
            c.ok(null);
        });
        s.route("POST", "*", BASE + "contacts/updateMemo", c -> {
            String uid = own(c, "fUid", "memo");
            if (uid == null) {
                return;
            }
            boolean found = false;
            for (JsonObject contact : c.store().table("contacts")) {
                if (uid.equals(PlatformEndpoints.text(contact, "owner")) && c.form("fUid").equals(PlatformEndpoints.text(contact, "uid"))) {
                    contact.addProperty("memo", c.form("memo"));
                    found = true;
                }
            }
            if (found) {
                c.ok(null);
            } else {
                c.fail(Call.NOT_FOUND, c.form("fUid") + " is not a contact of " + uid);
            }
        });
        s.route("POST", "*", BASE + "contacts/remove", c -> {
            String uid = own(c, "fUid");
            if (uid == null) {
                return;
            }
            String fUid = c.form("fUid");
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
            info.addProperty("headPhoto", PlatformEndpoints.text(user, "photo"));
            info.addProperty("sign", row == null ? "" : PlatformEndpoints.text(row, "sign"));
            c.ok(info);
        });
        s.route("POST", "*", BASE + "emp/updateSign", c -> {
            String uid = own(c, "sign");
            if (uid == null) {
                return;
            }
            String sign = c.form("sign");
            JsonObject row = c.store().find("signatures", "uid", uid);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("uid", uid);
                c.store().table("signatures").add(row);
            }
            row.addProperty("sign", sign);
            c.ok(sign);
        });
        s.route("GET", "*", BASE + "emp/checkUserDetailAccess", c -> {
            if (session(c) == null) {
                return;
            }
            String accessUid = c.query("accessUid");
            JsonObject user = c.store().user(accessUid);
            if (user == null) {
                c.fail(Call.NOT_FOUND, "no such user " + accessUid);
                return;
            }
            JsonObject row = c.store().find("detailAccess", "uid", accessUid);
            JsonObject fields = new JsonObject();
            for (String field : new String[]{"FD_Mobile", "FD_Telephone", "FD_Email", "FD_Account"}) {
                fields.addProperty(field, row == null || !row.has(field) ? -1 : row.get(field).getAsInt());
            }
            JsonObject info = new JsonObject();
            info.addProperty("accessUid", accessUid);
            info.add("fieldAccess", fields);
            info.add("phoneArea", phoneArea(c.store(), PlatformEndpoints.text(user, "mobile")));
            info.addProperty("vitaeUrl", row == null ? "" : PlatformEndpoints.text(row, "vitaeUrl"));
            info.addProperty("vitaeAccess", row == null || !row.has("vitaeAccess") ? 0 : row.get("vitaeAccess").getAsInt());
            c.ok(info);
        });
        s.route("GET", "*", BASE + "phonearea/getPhoneInfoByNumbers", c -> {
            if (session(c) == null) {
                return;
            }
            JsonArray infos = new JsonArray();
            for (String number : String.valueOf(c.query("number")).split(",")) {
                JsonObject info = phoneArea(c.store(), number.trim());
                if (info != null) {
                    infos.add(info);
                }
            }
            c.ok(infos);
        });
        s.route("POST", "app.example", "/taskmng/team/createTeam", c -> {
            JsonObject answer = new JsonObject();
            JsonObject user = c.store().sessionUser(c.form("ssoToken"));
            JsonObject team = c.form("teamJson") == null ? null : JsonParser.parseString(c.form("teamJson")).getAsJsonObject();
            String talkGroupId = c.form("talkGroupId");
            String msg = null;
            if (user == null) {
                msg = "not logged in";
            } else if (team == null || talkGroupId == null || c.form("membersJson") == null
                    || !PlatformEndpoints.text(user, "uid").equals(PlatformEndpoints.text(team, "createUserId"))) {
                msg = "teamJson, membersJson and talkGroupId are required, the team's creator must be the session's user";
            } else if (c.store().find("taskTeams", "talkGroupId", talkGroupId) != null) {
                msg = "group " + talkGroupId + " already has a task team";
            }
            answer.addProperty("success", msg == null);
            if (msg == null) {
                JsonObject row = team.deepCopy();
                row.addProperty("teamId", String.valueOf(c.store().newId()));
                row.add("members", JsonParser.parseString(c.form("membersJson")));
                row.addProperty("talkGroupId", talkGroupId);
                c.store().table("taskTeams").add(row);
                answer.addProperty("teamId", PlatformEndpoints.text(row, "teamId"));
                msg = "ok";
            }
            answer.addProperty("msg", msg);
            c.json(answer);
        });
    }

    /** The session's user, or null once "not logged in" is answered. */
    private static String session(Call c) throws IOException {
        JsonObject user = c.user();
        if (user == null) {
            c.fail(Call.NOT_LOGGED_IN, "not logged in");
            return null;
        }
        return PlatformEndpoints.text(user, "uid");
    }

    /**
     * The form's uid when it is the session's own user and the other fields are sent, or null once
     * the failure is answered: only the session's own user may change his contacts and signature.
     */
    private static String own(Call c, String... fields) throws IOException {
        String me = session(c);
        if (me == null) {
            return null;
        }
        boolean sent = true;
        for (String field : fields) {
            sent &= c.form(field) != null;
        }
        if (!sent || !me.equals(c.form("uid"))) {
            c.fail(Call.BAD_REQUEST, "uid and " + String.join(", ", fields) + " are required, uid must be the session's user");
            return null;
        }
        return me;
    }

    /**
     * The user's contact groups as ContactGroup {id, name, queryTimestamp}, with their members
     * (contactUserMaps: {groupId, uid, appKey}) when asked.
     */
    private static JsonArray groups(Store store, String owner, boolean withMembers) {
        JsonArray groups = new JsonArray();
        for (JsonObject row : store.table("contactGroups")) {
            if (!owner.equals(PlatformEndpoints.text(row, "owner"))) {
                continue;
            }
            int id = row.get("id").getAsInt();
            JsonObject group = new JsonObject();
            group.addProperty("id", id);
            group.addProperty("name", PlatformEndpoints.text(row, "name"));
            group.addProperty("queryTimestamp", System.currentTimeMillis());
            if (withMembers) {
                JsonArray members = new JsonArray();
                for (JsonObject contact : store.table("contacts")) {
                    if (owner.equals(PlatformEndpoints.text(contact, "owner")) && id == contact.get("groupId").getAsInt()) {
                        JsonObject member = new JsonObject();
                        member.addProperty("groupId", id);
                        member.addProperty("uid", PlatformEndpoints.text(contact, "uid"));
                        member.addProperty("appKey", PlatformEndpoints.text(contact, "appKey"));
                        member.addProperty("remarks", PlatformEndpoints.text(contact, "memo"));
                        members.add(member);
                    }
                }
                group.add("contactUserMaps", members);
            }
            groups.add(group);
        }
        return groups;
    }

    /** The owner's group of this id, or his first group when id is null; null when he has none such. */
    private static JsonObject group(Store store, String owner, String id) {
        for (JsonObject row : store.table("contactGroups")) {
            if (owner.equals(PlatformEndpoints.text(row, "owner")) && (id == null || id.equals(PlatformEndpoints.text(row, "id")))) {
                return row;
            }
        }
        return null;
    }

    /** PhoneInfo {number, province, city} of the number from table "phoneAreas", or null. */
    private static JsonObject phoneArea(Store store, String number) {
        for (JsonObject row : store.table("phoneAreas")) {
            String prefix = PlatformEndpoints.text(row, "prefix");
            if (!prefix.isEmpty() && number.startsWith(prefix)) {
                JsonObject info = new JsonObject();
                info.addProperty("number", number);
                info.addProperty("province", PlatformEndpoints.text(row, "province"));
                info.addProperty("city", PlatformEndpoints.text(row, "city"));
                return info;
            }
        }
        return null;
    }
}
