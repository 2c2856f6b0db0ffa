package standin.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * Stand-in for the IM server the IM SDK (com.branoro.im.sdk) talks to over TCP, one area of the
 * stand-in server (StandInServer starts it with the others): on the ports the server list
 * (table "servers", im_server and file_server) hands out, with the users of the shared Store.
 * A login is a platform session of the Store (as mam-api's pwdlogin makes), so the token it
 * hands out (accessToken, the IDM token and the accessToken cookie in loginRes.extras) is the one
 * the HTTP endpoints accept. It keeps the users' connections (online state), teams with members,
 * owners, managers, bulletins and shared files, and every delivered message until the receiver confirms
 * it (offline sync). Frames are JSON {"sid","cid","sq","data"}; replies {"sq","cid","success",
 * "errorCode","errorMsg","data"}; pushes carry sq 0. The file server beside it (ImFileServer)
 * moves the files. On the org server's url (muc-api/api/roaming/...) it answers the history of a
 * session (RxImRestClient) from the messages it keeps, and (group/getExtInfo?teamId) a team's
 * GroupExtInfo {teamId, headPhoto} to a member, the head picture its "headinfo".
 */
public class ImServer implements StandInServer.Area {
    static final int TYPE_NOTICE_GROUP = 2;
    static final int TYPE_NOTICE_NORMAL = 3;
    /** The platform code of an Android login (pwdlogin's "platform", as MapSDK's login sends it). */
    private static final String PLATFORM_ANDROID = "2";
    private static final String ONLINE = "standin.im.online";
    private static final String DROP = "standin.im.drop";
    private static final String KICK = "standin.im.kick";

    private final Map<String, Set<Frames>> online = new ConcurrentHashMap<>();
    /** Per user: delivery id to message, kept until a receipt confirms it. */
    private final Map<String, Map<String, JsonObject>> inbox = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> messages = new ConcurrentHashMap<>();
    private final Map<String, Team> teams = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> privateGroups = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    private Store store;
    private String appKey;
    private JsonObject imServer;

    static class Team {
        JsonObject info;
        final Map<String, JsonObject> members = new LinkedHashMap<>();
        final List<JsonObject> bulletins = new ArrayList<>();
        final Map<Integer, JsonObject> shareFiles = new LinkedHashMap<>();
    }

    @Override
    public void register(StandInServer server) {
        store = server.store();
        appKey = store.setting("company").getAsJsonObject().get("appKey").getAsString();
        imServer = store.find("servers", "code", "im_server").getAsJsonObject("value");
        JsonObject fileServer = store.find("servers", "code", "file_server").getAsJsonObject("value");
        ImFileServer files = new ImFileServer();
        server.tcp(imServer.get("port").getAsInt(), socket -> serve(new Frames(socket)));
        server.tcp(fileServer.get("port").getAsInt(), socket -> files.serve(new Frames(socket)));
        // for tests in any class loader (another Robolectric sandbox): JDK types only
        System.getProperties().put(ONLINE, (Predicate<String>) this::isOnline);
        System.getProperties().put(DROP, (Consumer<String>) this::dropConnections);
        System.getProperties().put(KICK, (Consumer<String>) this::adminKick);
        // the server's history of the sessions (RxImRestClient, on the org server's url)
        server.route("POST", "*", "/muc-api/api/roaming/queryRoamingMessagesWithUid", c -> {
            List<JsonObject> list = roaming(c);
            if (list == null) {
                return;
            }
            int begin = 0;
            for (int i = 0; c.form("beginId") != null && i < list.size(); i++) {
                if (c.form("beginId").equals(str(list.get(i), "mid"))) {
                    begin = i + 1;
                }
            }
            int max = c.form("max") == null ? 20 : Integer.parseInt(c.form("max"));
            c.ok(list.subList(Math.min(begin, list.size()), Math.min(list.size(), begin + Math.max(0, max))));
        });
        server.route("POST", "*", "/muc-api/api/roaming/queryRoamingMessageCountWithUid", c -> {
            List<JsonObject> list = roaming(c);
            if (list != null) {
                c.ok(obj("count", list.size()));
            }
        });
        server.route("GET", "*", "/muc-api/api/group/getExtInfo", c -> {
            String uid = c.user() == null ? null : str(c.user(), "uid");
            Team team = c.query("teamId") == null ? null : teams.get(c.query("teamId"));
            if (uid == null) {
                c.fail(standin.server.Call.NOT_LOGGED_IN, "not logged in");
            } else if (team == null || !team.members.containsKey(uid.toLowerCase())) {
                c.fail(standin.server.Call.NOT_FOUND, "no team " + c.query("teamId") + " of " + uid);
            } else {
                c.ok(obj("teamId", str(team.info, "team_id"), "headPhoto", str(team.info, "headinfo")));
            }
        });
    }

    /** The history a roaming call asks for (form sId, sIdType, type, subType), or null once it answered "not logged in". */
    private List<JsonObject> roaming(standin.server.Call c) throws IOException {
        String uid = c.user() == null ? null : str(c.user(), "uid");
        if (uid == null) {
            c.fail(standin.server.Call.NOT_LOGGED_IN, "not logged in");
            return null;
        }
        return roaming(uid, c.form("sId"), c.form("sIdType"), c.form("type"), c.form("subType"));
    }

    /**
     * The kept messages of a session the user may read, newest first: a team's (sIdType 1) when he
     * is a member, else those he sent or was sent; of the type and subtype when given.
     */
    private List<JsonObject> roaming(String uid, String sid, String sidType, String type, String subType) {
        String me = uid.toLowerCase();
        Team team = "1".equals(sidType) && sid != null ? teams.get(sid) : null;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages.values()) {
            boolean mine = team != null ? team.members.containsKey(me)
                    : me.equalsIgnoreCase(str(m, "fId")) || me.equalsIgnoreCase(str(m, "toId"));
            if (mine && sid != null && sid.equals(str(m, "sId"))
                    && (type == null || type.equals(str(m, "type"))) && (subType == null || subType.equals(str(m, "subType")))) {
                list.add(m);
            }
        }
        list.sort((a, b) -> Long.compare(seq(b), seq(a)));
        return list;
    }

    /** The order a message was kept in (its id, "m" and a number stamp gives). */
    private static long seq(JsonObject msg) {
        return Long.parseLong(str(msg, "mid").substring(1));
    }

    /**
     * Whether the user is connected to the running IM stand-in (from any class loader).
     */
    @SuppressWarnings("unchecked")
    public static boolean online(String username) {
        return ((Predicate<String>) System.getProperties().get(ONLINE)).test(username);
    }

    /**
     * Drops every connection of the user to the running IM stand-in, as a lost network would
     * (from any class loader).
     */
    @SuppressWarnings("unchecked")
    public static void drop(String username) {
        ((Consumer<String>) System.getProperties().get(DROP)).accept(username);
    }

    /**
     * An administrator takes the user's sessions away (from any class loader): each connection is
     * told it was kicked by an admin operation, then closed.
     */
    @SuppressWarnings("unchecked")
    public static void kick(String username) {
        ((Consumer<String>) System.getProperties().get(KICK)).accept(username);
    }

    private void adminKick(String username) {
        closeConnections(username, obj("sq", 0, "cid", "kicked", "success", true, "data", obj("from", "admin", "reason", "admin operate")));
    }

    private void dropConnections(String username) {
        closeConnections(username, null);
    }

    /** Takes the user offline: each of his connections gets the last frame (when one is given), then is closed. */
    private void closeConnections(String username, JsonObject lastFrame) {
        Set<Frames> conns = online.remove(username.toLowerCase());
        if (conns != null) {
            for (Frames f : conns) {
                if (lastFrame != null) {
                    f.write(lastFrame);
                }
                f.close();
            }
        }
    }

    private boolean isOnline(String username) {
        Set<Frames> conns = online.get(username.toLowerCase());
        return conns != null && !conns.isEmpty();
    }

    /**
     * The user's department path as the platform's user carries it (fullDeptName): the path above
     * the company (setting "orgParentPath"), then the department names from the root down, joined
     * by "_".
     */
    private String fullDeptName(JsonObject user) {
        StringBuilder name = new StringBuilder();
        for (JsonObject dept = store.find("depts", "departmentNumber", str(user, "departmentnumber")); dept != null;
                dept = store.find("depts", "departmentNumber", str(dept, "parentId"))) {
            name.insert(0, "_" + str(dept, "name"));
        }
        JsonElement parents = store.setting("orgParentPath");
        if (parents != null) {
            name.insert(0, "_" + parents.getAsString());
        }
        return name.length() == 0 ? "" : name.substring(1);
    }

    /** A user of the Store, or null. */
    private JsonObject user(String account) {
        return account == null ? null : store.user(account.toLowerCase());
    }

    private void serve(Frames conn) {
        try {
            while (!conn.closed) {
                JsonObject frame = conn.read();
                handle(conn, frame);
            }
        } catch (IOException e) {
            // connection ended
        } finally {
            conn.close();
            if (conn.user != null) {
                Set<Frames> conns = online.get(conn.user);
                if (conns != null) {
                    conns.remove(conn);
                }
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    // frames

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key, int def) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? def : e.getAsInt();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    private static JsonObject reply(JsonObject request, boolean success, String errorCode, String errorMsg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("sq", num(request, "sq", 0));
        r.addProperty("cid", str(request, "cid"));
        r.addProperty("success", success);
        if (errorCode != null) {
            r.addProperty("errorCode", errorCode);
            r.addProperty("errorMsg", errorMsg);
        }
        if (data != null) {
            r.add("data", data);
        }
        return r;
    }

    private static JsonObject ok(JsonObject request, JsonElement data) {
        return reply(request, true, null, null, data);
    }

    private static JsonObject fail(JsonObject request, String code, String msg) {
        return reply(request, false, code, msg, null);
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) pairs[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) pairs[i], v.toString());
            }
        }
        return o;
    }

    private void push(String user, String cid, JsonObject data, Frames except) {
        Set<Frames> conns = online.get(user.toLowerCase());
        if (conns == null) {
            return;
        }
        JsonObject frame = obj("sq", 0, "cid", cid, "success", true, "data", data);
        for (Frames f : conns) {
            if (f != except) {
                f.write(frame);
            }
        }
    }

    private void handle(Frames conn, JsonObject frame) {
        String cid = str(frame, "cid");
        JsonObject data = frame.has("data") && frame.get("data").isJsonObject() ? frame.getAsJsonObject("data") : new JsonObject();
        if ("login".equals(cid)) {
            conn.write(login(conn, frame, data));
            return;
        }
        if (conn.user == null) {
            conn.write(fail(frame, "IM_401", "not logged in"));
            return;
        }
        JsonObject reply;
        try {
            reply = dispatch(conn, cid, frame, data);
        } catch (RuntimeException e) {
            reply = fail(frame, "IM_500", String.valueOf(e.getMessage()));
        }
        if (reply != null) {
            conn.write(reply);
        }
    }

    private JsonObject dispatch(Frames conn, String cid, JsonObject frame, JsonObject data) {
        String me = conn.user;
        switch (cid) {
            case "heartbeat":
                return ok(frame, null);
            case "syncDone":
                syncDone(conn);
                return ok(frame, null);
            case "receipt":
                Map<String, JsonObject> box = inbox.get(me);
                if (box != null && data.has("tids")) {
                    for (JsonElement tid : data.getAsJsonArray("tids")) {
                        box.remove(tid.getAsString());
                    }
                }
                return ok(frame, null);
            case "refreshOnlineStatus":
                return ok(frame, onlineStatus(data));
            case "sendMsg":
                return sendMsg(conn, frame, data.getAsJsonObject("msg"));
            default:
                return team(conn, cid, frame, data);
        }
    }

    private JsonObject login(Frames conn, JsonObject frame, JsonObject data) {
        String username = str(data, "username");
        JsonObject user = user(username);
        if (user == null) {
            return fail(frame, "IM_2002", "user not found");
        }
        String key = username.toLowerCase();
        JsonObject session = session(key, data);
        if (session == null) {
            return fail(frame, "IM_2001", "wrong password");
        }
        Set<Frames> conns = online.computeIfAbsent(key, k -> new CopyOnWriteArraySet<Frames>());
        for (Frames old : conns) {
            old.write(obj("sq", 0, "cid", "kicked", "success", true, "data", obj("from", "mobile", "reason", "same account login")));
            old.close();
            conns.remove(old);
        }
        conn.user = key;
        conns.add(conn);
        String token = str(session, "accessToken");
        JsonObject extras = obj("cookies", "accessToken=" + token, "tokenPwd", str(session, "tokenPwd"),
                "idmToken", obj("token", token), "positionName", str(user, "positionname"),
                "employeenumber", str(user, "employeenumber"));
        JsonObject loginRes = obj(
                "userInfo", obj("username", key, "name", str(user, "cn"), "extras", extras,
                        "sex", str(user, "gender"), "mail", str(user, "mail"), "mobile", str(user, "mobile"),
                        "positionName", str(user, "positionname"), "fullDeptName", fullDeptName(user),
                        "deptName", str(store.find("depts", "departmentNumber", str(user, "departmentnumber")), "name")),
                "privileges", obj("roles", user.has("roles") ? user.get("roles") : new JsonArray()),
                "accessToken", token,
                "extras", extras);
        JsonArray servers = new JsonArray();
        servers.add(obj("ip", str(imServer, "ip"), "port", imServer.get("port").getAsInt()));
        return ok(frame, obj("loginRes", loginRes, "servers", obj("imServers", servers)));
    }

    /**
     * The platform session this login opens or takes up: a new one for the user's password
     * (passwordType 0), else the user's session of the access token, or of the token password
     * (passwordType 1) an earlier login handed out; null when none fits.
     */
    private synchronized JsonObject session(String uid, JsonObject data) {
        String password = str(data, "password");
        int type = num(data, "passwordType", 0);
        JsonObject session = store.session(str(data, "accessToken"));
        if (session != null && !uid.equals(str(session, "uid"))) {
            session = null;
        }
        if (session == null && type == 1 && password != null) {
            for (JsonObject s : store.sessionsOf(uid)) {
                if (password.equals(str(s, "tokenPwd"))) {
                    session = s;
                }
            }
        }
        if (session == null && type == 0) {
            session = store.login(uid, password, PLATFORM_ANDROID);
        }
        if (session != null && !session.has("tokenPwd")) {
            session.addProperty("tokenPwd", UUID.randomUUID().toString());
        }
        return session;
    }

    private void syncDone(Frames conn) {
        Map<String, JsonObject> box = inbox.get(conn.user);
        if (box == null || box.isEmpty()) {
            return;
        }
        JsonArray msgs = new JsonArray();
        JsonArray tids = new JsonArray();
        for (Map.Entry<String, JsonObject> e : new ArrayList<>(box.entrySet())) {
            tids.add(e.getKey());
            msgs.add(e.getValue());
        }
        conn.write(obj("sq", 0, "cid", "offMsg", "success", true, "data", obj("msgs", msgs, "tids", tids)));
    }

    private JsonObject onlineStatus(JsonObject data) {
        JsonArray result = new JsonArray();
        JsonArray asked = data.has("users") ? data.getAsJsonArray("users") : new JsonArray();
        for (JsonElement u : asked) {
            String id = u.getAsString();
            result.add(obj("user_id", id, "app", appKey, "mobile_online_status", isOnline(id) ? 1 : 0, "pc_online_status", 0));
        }
        return obj("users", result);
    }

    /**
     * Keeps the message for the user and pushes it to his connections (but the sending one).
     */
    private void deliver(String user, JsonObject msg, Frames except) {
        String key = user.toLowerCase();
        String tid = "tid" + ids.incrementAndGet();
        inbox.computeIfAbsent(key, k -> Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>())).put(tid, msg);
        JsonArray msgs = new JsonArray();
        msgs.add(msg);
        JsonArray tids = new JsonArray();
        tids.add(tid);
        push(key, "msg", obj("msgs", msgs, "tids", tids), except);
    }

    private void stamp(JsonObject msg) {
        long micros = System.currentTimeMillis() * 1000;
        msg.addProperty("timestamp", String.valueOf(micros / 1000000));
        msg.addProperty("timestamp_u", String.format("%06d", micros % 1000000));
        msg.addProperty("mid", "m" + ids.incrementAndGet());
    }

    private JsonObject sendMsg(Frames conn, JsonObject frame, JsonObject msg) {
        if (msg == null) {
            return fail(frame, "IM_400", "no msg");
        }
        String me = conn.user;
        if (!me.equalsIgnoreCase(str(msg, "fId"))) {
            return fail(frame, "IM_403", "fId is not the logged-in user");
        }
        if (msg.has("body") && !msg.get("body").isJsonPrimitive()) {
            msg.addProperty("body", msg.get("body").toString());
        }
        stamp(msg);
        int type = num(msg, "type", 0);
        int subType = num(msg, "subType", 0);
        String toId = str(msg, "toId");
        Team team = toId == null ? null : teams.get(toId);
        if (type == TYPE_NOTICE_NORMAL && subType == 2) {
            recall(me, msg);
        }
        if (team != null) {
            if (!team.members.containsKey(me)) {
                return fail(frame, "IM_404", "not a member of " + toId);
            }
            if (type == 1 && subType == 7) {
                shareFile(team, me, msg);
            }
            messages.put(str(msg, "mid"), msg);
            for (String member : team.members.keySet()) {
                deliver(member, msg, conn);
            }
        } else {
            if (user(toId) == null) {
                return fail(frame, "IM_404", "no such user " + toId);
            }
            messages.put(str(msg, "mid"), msg);
            deliver(toId, msg, conn);
            if (!toId.equalsIgnoreCase(me)) {
                deliver(me, msg, conn);
            }
        }
        return ok(frame, obj("msg", msg));
    }

    /**
     * Only the sender may recall his messages.
     */
    private void recall(String me, JsonObject notice) {
        try {
            JsonObject body = JsonParser.parseString(str(notice, "body")).getAsJsonObject();
            for (JsonElement mid : body.getAsJsonArray("mids")) {
                JsonObject original = messages.get(mid.getAsString());
                if (original != null && me.equalsIgnoreCase(str(original, "fId"))) {
                    original.addProperty("recalled", true);
                    for (Map<String, JsonObject> box : inbox.values()) {
                        synchronized (box) {
                            box.values().removeIf(m -> mid.getAsString().equals(str(m, "mid")));
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            // a malformed recall recalls nothing
        }
    }

    private void shareFile(Team team, String me, JsonObject msg) {
        try {
            JsonObject body = JsonParser.parseString(str(msg, "body")).getAsJsonObject();
            int id = ids.incrementAndGet();
            body.addProperty("sharefileId", id);
            msg.addProperty("body", body.toString());
            team.shareFiles.put(id, obj("id", id, "team_id", str(team.info, "team_id"), "account", me, "fApp", str(msg, "fApp"),
                    "nick", str(msg, "fName"), "taskId", str(body, "taskId"), "fName", str(body, "fName"),
                    "fSize", body.has("fSize") ? body.get("fSize").getAsLong() : 0, "created_at", System.currentTimeMillis() / 1000));
        } catch (RuntimeException e) {
            // a file message without a readable body is not listed
        }
    }

    // ----------------------------------------------------------------------------------------
    // teams

    private JsonObject member(String teamId, String account, String nick, String role) {
        JsonObject user = user(account);
        return obj("id", teamId + "_" + account.toLowerCase(), "team_id", teamId, "account", account.toLowerCase(),
                "accountApp", appKey, "nick_in_team", nick != null ? nick : user == null ? account : str(user, "cn"), "role", role);
    }

    private String role(Team team, String account) {
        JsonObject m = team.members.get(account);
        return m == null ? null : str(m, "role");
    }

    private boolean isManager(Team team, String account) {
        String role = role(team, account);
        return "1".equals(role) || "2".equals(role);
    }

    private void refreshCount(Team team) {
        team.info.addProperty("member_num", team.members.size());
    }

    /**
     * A group notice from the operator, in the team's session, to the given users.
     */
    private void notice(Team team, String operator, int subType, JsonObject body, Iterable<String> to) {
        JsonObject msg = obj("sId", str(team.info, "team_id"), "scene", "team_g", "fId", operator, "fApp", appKey,
                "toId", str(team.info, "team_id"), "type", TYPE_NOTICE_GROUP, "subType", subType, "body", body.toString());
        JsonObject user = user(operator);
        msg.addProperty("fName", user == null ? operator : str(user, "cn"));
        stamp(msg);
        for (String account : to) {
            deliver(account, msg, null);
        }
    }

    private List<String> accounts(JsonObject data, String key) {
        List<String> list = new ArrayList<>();
        if (data.has(key) && data.get(key).isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray(key)) {
                String account = e.isJsonObject() ? str(e.getAsJsonObject(), "account") : e.getAsString();
                if (user(account) != null) {
                    list.add(account.toLowerCase());
                }
            }
        }
        return list;
    }

    private void addMembers(Team team, String operator, List<String> added) {
        JsonArray fromArr = new JsonArray();
        JsonArray nickArr = new JsonArray();
        List<String> fresh = new ArrayList<>();
        for (String account : added) {
            if (!team.members.containsKey(account)) {
                JsonObject m = member(str(team.info, "team_id"), account, null, "3");
                team.members.put(account, m);
                fresh.add(account);
                fromArr.add(account);
                nickArr.add(str(m, "nick_in_team"));
            }
        }
        if (fresh.isEmpty()) {
            return;
        }
        refreshCount(team);
        for (String account : fresh) {
            notice(team, operator, 17, team.info, Collections.singletonList(account));
        }
        JsonObject body = obj("from", fresh.get(0), "team_id", str(team.info, "team_id"), "teamname", str(team.info, "name"),
                "fApp", appKey, "nick_in_team", nickArr.get(0).getAsString(), "fromArr", fromArr, "nick_in_teamArr", nickArr);
        notice(team, operator, 4, body, new ArrayList<>(team.members.keySet()));
    }

    private JsonObject team(Frames conn, String cid, JsonObject frame, JsonObject data) {
        String me = conn.user;
        if ("get_teams".equals(cid)) {
            JsonArray list = new JsonArray();
            for (Team t : teams.values()) {
                if (t.members.containsKey(me)) {
                    list.add(t.info);
                }
            }
            return ok(frame, obj("teams", list));
        }
        if ("create_team".equals(cid)) {
            String id = "t" + ids.incrementAndGet();
            Team t = new Team();
            t.info = obj("team_id", id, "name", str(data, "name"), "owner", me, "app_key", appKey, "headinfo", str(data, "headinfo"),
                    "join_mode", "needVerify", "enable_member_invite", true, "valid", 1);
            t.members.put(me, member(id, me, null, "1"));
            refreshCount(t);
            teams.put(id, t);
            List<String> others = accounts(data, "members");
            others.remove(me);
            addMembers(t, me, others);
            return ok(frame, obj("team", t.info));
        }
        if ("create_private_group".equals(cid)) {
            String number = str(data, "id");
            JsonObject group = privateGroups.computeIfAbsent(number, k -> obj("group_id", "p" + ids.incrementAndGet(), "account", new JsonArray()));
            JsonArray joined = group.getAsJsonArray("account");
            if (!joined.contains(new com.google.gson.JsonPrimitive(me))) {
                joined.add(me);
            }
            return ok(frame, group);
        }
        if ("apply_private_group".equals(cid)) {
            String groupId = str(data, "group_id");
            Team t = teams.get(groupId);
            if (t == null) {
                t = new Team();
                t.info = obj("team_id", groupId, "name", "#" + str(data, "id"), "owner", me, "app_key", appKey,
                        "join_mode", "noVerify", "enable_member_invite", true, "valid", 1);
                t.members.put(me, member(groupId, me, null, "1"));
                refreshCount(t);
                teams.put(groupId, t);
            } else {
                addMembers(t, me, Collections.singletonList(me));
            }
            return ok(frame, obj("team", t.info));
        }
        String teamId = str(data, "id");
        Team team = teamId == null ? null : teams.get(teamId);
        if (team == null) {
            return fail(frame, "IM_404", "no such team " + teamId);
        }
        boolean member = team.members.containsKey(me);
        switch (cid) {
            case "get_team":
                return ok(frame, team.info);
            case "apply_team": {
                String mode = str(team.info, "join_mode");
                if ("rejectAll".equals(mode)) {
                    return fail(frame, "IM_403", "team takes no applications");
                }
                if ("noVerify".equals(mode)) {
                    addMembers(team, me, Collections.singletonList(me));
                } else {
                    JsonObject body = obj("team_id", teamId, "teamname", str(team.info, "name"), "from", me,
                            "name", str(data, "name"), "msg", str(data, "msg"));
                    List<String> managers = new ArrayList<>();
                    for (String m : team.members.keySet()) {
                        if (isManager(team, m)) {
                            managers.add(m);
                        }
                    }
                    JsonObject msg = body;
                    JsonObject notice = obj("sId", teamId, "scene", "team_g", "fId", me, "fApp", appKey, "toId", teamId,
                            "type", TYPE_NOTICE_GROUP, "subType", 2, "body", msg.toString(), "fName", str(data, "name"));
                    stamp(notice);
                    for (String m : managers) {
                        deliver(m, notice, null);
                    }
                }
                return ok(frame, obj("team_id", teamId));
            }
            default:
                break;
        }
        if (!member) {
            return fail(frame, "IM_403", "not a member of " + teamId);
        }
        switch (cid) {
            case "get_team_members": {
                JsonArray list = new JsonArray();
                for (JsonObject m : team.members.values()) {
                    list.add(m);
                }
                return ok(frame, obj("team_id", teamId, "timetag", String.valueOf(System.currentTimeMillis()), "memberlist", list));
            }
            case "get_team_memberinfo": {
                JsonObject m = team.members.get(String.valueOf(str(data, "account")).toLowerCase());
                return m == null ? fail(frame, "IM_404", "not a member") : ok(frame, obj("member", m));
            }
            case "update_team": {
                if (!isManager(team, me)) {
                    return fail(frame, "IM_403", "only managers may change the team");
                }
                JsonObject changed = data.getAsJsonObject("team");
                for (String field : new String[]{"name", "intro", "headinfo", "join_mode", "enable_member_invite"}) {
                    if (changed != null && changed.has(field) && !changed.get(field).isJsonNull()) {
                        team.info.add(field, changed.get(field));
                    }
                }
                notice(team, me, 9, obj("teaminfo", team.info.toString()), new ArrayList<>(team.members.keySet()));
                return ok(frame, team.info);
            }
            case "update_team_taskmng":
                team.info.addProperty("taskmng_id", str(data, "taskmng_id"));
                return ok(frame, obj("id", teamId, "taskmng_id", str(data, "taskmng_id"), "from", me));
            case "add_team_members": {
                if (!isManager(team, me) && !team.info.get("enable_member_invite").getAsBoolean()) {
                    return fail(frame, "IM_403", "members may not invite");
                }
                addMembers(team, me, accounts(data, "members"));
                return ok(frame, obj("team_id", teamId));
            }
            case "pass_team_apply": {
                if (!isManager(team, me)) {
                    return fail(frame, "IM_403", "only managers may pass applications");
                }
                addMembers(team, me, Collections.singletonList(String.valueOf(str(data, "applicant")).toLowerCase()));
                return ok(frame, obj("team_id", teamId));
            }
            case "reject_team_apply": {
                if (!isManager(team, me)) {
                    return fail(frame, "IM_403", "only managers may reject applications");
                }
                String applicant = String.valueOf(str(data, "applicant")).toLowerCase();
                List<String> to = new ArrayList<>();
                to.add(applicant);
                for (String m : team.members.keySet()) {
                    if (isManager(team, m) && !m.equals(me)) {
                        to.add(m);
                    }
                }
                notice(team, me, 3, obj("team_id", teamId, "teamname", str(team.info, "name"), "from", applicant), to);
                return ok(frame, obj("team_id", teamId));
            }
            case "remove_team_members": {
                if (!isManager(team, me)) {
                    return fail(frame, "IM_403", "only managers may remove members");
                }
                List<String> removed = accounts(data, "members");
                removed.remove(str(team.info, "owner"));
                List<String> to = new ArrayList<>(team.members.keySet());
                JsonArray targets = new JsonArray();
                for (String account : removed) {
                    if (team.members.remove(account) != null) {
                        targets.add(account);
                    }
                }
                refreshCount(team);
                // the members are told of each one removed ("from" is he, reason 1: removed), and he is
                // told he left the team (as a join tells him with 17)
                for (JsonElement account : targets) {
                    JsonObject user = user(account.getAsString());
                    JsonObject left = obj("from", account.getAsString(), "team_id", teamId, "teamname", str(team.info, "name"),
                            "fApp", appKey, "nick_in_team", user == null ? account.getAsString() : str(user, "cn"));
                    JsonObject out = left.deepCopy();
                    out.addProperty("reason", 1);
                    out.add("targets", targets);
                    notice(team, me, 5, out, to);
                    notice(team, me, 18, left, Collections.singletonList(account.getAsString()));
                }
                return ok(frame, obj("team_id", teamId));
            }
            case "leave_team": {
                if (me.equals(str(team.info, "owner"))) {
                    return fail(frame, "IM_403", "the owner dismisses the team instead");
                }
                List<String> to = new ArrayList<>(team.members.keySet());
                JsonObject m = team.members.remove(me);
                refreshCount(team);
                notice(team, me, 5, obj("from", me, "team_id", teamId, "teamname", str(team.info, "name"), "fApp", appKey,
                        "nick_in_team", str(m, "nick_in_team")), to);
                return ok(frame, obj("team_id", teamId));
            }
            case "dismiss_team": {
                if (!me.equals(str(team.info, "owner"))) {
                    return fail(frame, "IM_403", "only the owner may dismiss the team");
                }
                teams.remove(teamId);
                notice(team, me, 11, obj("from", me, "team_id", teamId, "teamname", str(team.info, "name")),
                        new ArrayList<>(team.members.keySet()));
                return ok(frame, obj("team_id", teamId));
            }
            case "add_team_managers":
            case "remove_team_managers": {
                if (!me.equals(str(team.info, "owner"))) {
                    return fail(frame, "IM_403", "only the owner may change managers");
                }
                boolean add = "add_team_managers".equals(cid);
                JsonArray changed = new JsonArray();
                for (String account : accounts(data, "managers")) {
                    JsonObject m = team.members.get(account);
                    if (m != null && !"1".equals(str(m, "role"))) {
                        m.addProperty("role", add ? "2" : "3");
                        changed.add(account);
                    }
                }
                notice(team, me, add ? 7 : 8, obj("from", me, "team_id", teamId, "accounts", changed),
                        new ArrayList<>(team.members.keySet()));
                return ok(frame, obj("team_id", teamId));
            }
            case "change_team_owner": {
                String owner = String.valueOf(str(data, "owner")).toLowerCase();
                if (!me.equals(str(team.info, "owner"))) {
                    return fail(frame, "IM_403", "only the owner may hand the team over");
                }
                if (!team.members.containsKey(owner) || owner.equals(me)) {
                    return fail(frame, "IM_404", "not another member");
                }
                team.info.addProperty("owner", owner);
                team.members.get(me).addProperty("role", "3");
                team.members.get(owner).addProperty("role", "1");
                notice(team, me, 6, obj("from", me, "to", owner, "team_id", teamId, "fApp", appKey),
                        new ArrayList<>(team.members.keySet()));
                return ok(frame, obj("team_id", teamId));
            }
            case "add_team_bulletin": {
                if (!isManager(team, me)) {
                    return fail(frame, "IM_403", "only managers may post bulletins");
                }
                JsonObject b = data.getAsJsonObject("bulletin");
                JsonObject bulletin = obj("bulletin_id", ids.incrementAndGet(), "team_id", teamId, "account", me,
                        "subject", str(b, "subject"), "content", str(b, "content"), "updated_at", System.currentTimeMillis() / 1000);
                team.bulletins.add(0, bulletin);
                notice(team, me, 13, obj("team_id", teamId, "team_bulletin", bulletin), new ArrayList<>(team.members.keySet()));
                return ok(frame, bulletin);
            }
            case "get_team_bulletin_list": {
                int pageNo = Math.max(1, num(data, "pageNo", 1));
                int pageSize = Math.max(1, num(data, "pageSize", 20));
                JsonArray page = new JsonArray();
                for (int i = (pageNo - 1) * pageSize; i < Math.min(team.bulletins.size(), pageNo * pageSize); i++) {
                    page.add(team.bulletins.get(i));
                }
                return ok(frame, obj("team_id", teamId, "totalcounts", team.bulletins.size(), "bulletinlist", page));
            }
            case "get_team_sharefile_list": {
                int pageNo = Math.max(1, num(data, "pageNo", 1));
                int pageSize = Math.max(1, num(data, "pageSize", 20));
                List<JsonObject> all = new ArrayList<>(team.shareFiles.values());
                Collections.reverse(all);
                JsonArray page = new JsonArray();
                for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
                    page.add(all.get(i));
                }
                return ok(frame, obj("team_id", teamId, "totalcounts", all.size(), "sharefilelist", page));
            }
            case "remove_team_sharefile": {
                if (data.has("sharefiles")) {
                    for (JsonElement id : data.getAsJsonArray("sharefiles")) {
                        JsonObject file = team.shareFiles.get(id.getAsInt());
                        if (file != null && (me.equals(str(file, "account")) || isManager(team, me))) {
                            team.shareFiles.remove(id.getAsInt());
                        }
                    }
                }
                return ok(frame, obj("team_id", teamId));
            }
            case "check_team_sharefile_exist":
                return ok(frame, obj("result", team.shareFiles.containsKey(num(data, "sharefile_id", -1))));
            default:
                return fail(frame, "IM_400", "unknown cid " + cid);
        }
    }
}
