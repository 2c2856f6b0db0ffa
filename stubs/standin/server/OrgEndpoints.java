/*
 * Part of the backend stand-in (see StandInServer): the org directory (com.branoro.rest.OrgRestClient
 * and com.branoro.core.impl.OrganizationCoreImpl), under the org server URL the server list hands
 * out as "org_server" (https://api.host.example//muc-api/api/), on every host.
 * - organization/orgs and organization/emps: the packs, a zip with one entry of length-delimited
 *   protobuf messages (PbOrganizationDept.Dept, PbOrganizationUser.User; field layout in
 *   stubs/standin/proto/*.proto, which the client's pb classes follow too), built from the store
 *   on each request, Content-MD5 the zip's hex MD5 (what checkFile compares);
 * - look-ups: emp, depts, deptsForInit, empsForInit, empsByDept, getEmps, search, userCount.
 * Users are the store's table "users" (OrganizationUser's fields, from the column list in
 * OrganizationCoreImpl.getCursor), departments the table "depts" (departmentNumber, code, name,
 * nameEn, parentId; parentName and empCount are worked out here). Every call needs a session.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OrgEndpoints implements StandInServer.Area {

    private static final String BASE = "/muc-api/api/";

    /** PbOrganizationUser.User: field numbers 1.. in this order, all strings. */
    static final String[] USER_FIELDS = {"uid", "cn", "en", "departmentnumber", "departmentname",
            "departmentnameEn", "codeDept", "companyname", "companynumber", "employeenumber", "empstatus",
            "gender", "mail", "mobile", "telephonenumber", "position", "positionname", "positionnameEn",
            "positiontype", "positionIdx", "rank", "photo", "py", "signature", "manager", "appkey",
            "displayId", "extras", "contactExtras", "modifytimestamp"};

    /** PbOrganizationDept.Dept: 1..6 strings, 7 empCount (int32), 8 timestamp (int64). */
    static final String[] DEPT_FIELDS = {"departmentNumber", "code", "name", "nameEn", "parentId", "parentName"};

    interface OrgHandler {
        void handle(Call call, Store store) throws Exception;
    }

    @Override
    public void register(StandInServer s) {
        get(s, "organization/orgs", (c, store) -> {
            ByteArrayOutputStream pack = new ByteArrayOutputStream();
            for (JsonObject dept : depts(store)) {
                delimited(pack, dept(store, dept));
            }
            c.zip(single("dept", pack.toByteArray()));
        });
        get(s, "organization/emps", (c, store) -> {
            ByteArrayOutputStream pack = new ByteArrayOutputStream();
            for (JsonObject user : users(store)) {
                delimited(pack, message(user, USER_FIELDS));
            }
            c.zip(single("user", pack.toByteArray()));
        });
        get(s, "organization/emp", (c, store) -> {
            JsonObject user = store.user(c.query("targetUid"));
            if (user == null) {
                c.fail(Call.NOT_FOUND, "no such user");
            } else {
                c.ok(Store.publicUser(user));
            }
        });
        // Children of a department; the roots when none is named.
        get(s, "organization/depts", (c, store) -> c.ok(children(store, c.query("deptNumber"))));
        // The departments from the root down to the user's, each with its children (the tree
        // OrganizationCoreImpl.deptsForInit stores before it reads queryUserDepartTree).
        get(s, "organization/deptsForInit", (c, store) -> {
            Map<String, JsonObject> tree = new LinkedHashMap<>();
            JsonObject dept = store.find("depts", "departmentNumber", c.query("deptNumber"));
            List<JsonObject> path = new ArrayList<>();
            while (dept != null) {
                path.add(0, dept);
                dept = store.find("depts", "departmentNumber", PlatformEndpoints.text(dept, "parentId"));
            }
            for (JsonObject d : path) {
                tree.put(PlatformEndpoints.text(d, "departmentNumber"), deptJson(store, d));
                for (JsonObject child : children(store, PlatformEndpoints.text(d, "departmentNumber"))) {
                    tree.put(PlatformEndpoints.text(child, "departmentNumber"), child);
                }
            }
            c.ok(tree.values());
        });
        OrgHandler byDept = (c, store) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject user : users(store)) {
                if (PlatformEndpoints.text(user, "departmentnumber").equals(c.query("deptNumber"))) {
                    list.add(user);
                }
            }
            c.ok(list);
        };
        get(s, "organization/empsByDept", byDept);
        get(s, "organization/empsForInit", byDept);
        OrgHandler getEmps = (c, store) -> {
            String uids = c.param("targetUids") != null ? c.param("targetUids") : c.param("uids");
            List<JsonObject> list = new ArrayList<>();
            for (String uid : uids == null ? new String[0] : uids.split(",")) {
                JsonObject user = store.user(uid.trim());
                if (user != null) {
                    list.add(Store.publicUser(user));
                }
            }
            c.ok(list);
        };
        get(s, "organization/getEmps", getEmps);
        s.route("POST", "*", BASE + "organization/getEmps", c -> session(c, getEmps));
        // SearchPage (missing; getList() is read): {list, total, pageNum, pageSize}. Matches uid,
        // name, English name, mail or mobile; pageNum counts from 1.
        get(s, "organization/search", (c, store) -> {
            String term = String.valueOf(c.query("search")).toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject user : users(store)) {
                for (String field : new String[]{"uid", "cn", "en", "mail", "mobile"}) {
                    if (PlatformEndpoints.text(user, field).toLowerCase().contains(term)) {
                        found.add(user);
                        break;
                    }
                }
            }
            int pageNum = Math.max(1, intParam(c.query("pageNum"), 1));
            int pageSize = Math.max(1, intParam(c.query("pageSize"), 20));
            int from = Math.min(found.size(), (pageNum - 1) * pageSize);
            JsonObject page = new JsonObject();
            page.add("list", Call.GSON.toJsonTree(found.subList(from, Math.min(found.size(), from + pageSize))));
            page.addProperty("total", found.size());
            page.addProperty("pageNum", pageNum);
            page.addProperty("pageSize", pageSize);
            c.ok(page);
        });
        // Users in the given departments (numbers joined by commas).
        get(s, "organization/userCount", (c, store) -> {
            List<String> depts = Arrays.asList(String.valueOf(c.query("depts")).split(","));
            int count = 0;
            for (JsonObject user : users(store)) {
                if (depts.contains(PlatformEndpoints.text(user, "departmentnumber"))) {
                    count++;
                }
            }
            c.ok(count);
        });
    }

    private static void get(StandInServer s, String path, OrgHandler handler) {
        s.route("GET", "*", BASE + path, c -> session(c, handler));
    }

    private static void session(Call c, OrgHandler handler) throws Exception {
        if (c.user() == null) {
            c.fail(Call.NOT_LOGGED_IN, "not logged in");
        } else {
            handler.handle(c, c.store());
        }
    }

    static List<JsonObject> users(Store store) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject user : store.table("users")) {
            JsonObject copy = Store.publicUser(user);
            JsonObject dept = store.find("depts", "departmentNumber", PlatformEndpoints.text(user, "departmentnumber"));
            if (dept != null) {
                copy.addProperty("departmentname", PlatformEndpoints.text(dept, "name"));
                copy.addProperty("departmentnameEn", PlatformEndpoints.text(dept, "nameEn"));
                copy.addProperty("codeDept", PlatformEndpoints.text(dept, "code"));
            }
            list.add(copy);
        }
        return list;
    }

    private static List<JsonObject> depts(Store store) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject dept : store.table("depts")) {
            list.add(deptJson(store, dept));
        }
        return list;
    }

    private static List<JsonObject> children(Store store, String parent) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject dept : store.table("depts")) {
            String parentId = PlatformEndpoints.text(dept, "parentId");
            if (parent == null || parent.isEmpty() ? parentId.isEmpty() : parentId.equals(parent)) {
                list.add(deptJson(store, dept));
            }
        }
        return list;
    }

    /** A department with its parent's name and the number of users in it and below it. */
    private static JsonObject deptJson(Store store, JsonObject dept) {
        JsonObject copy = dept.deepCopy();
        JsonObject parent = store.find("depts", "departmentNumber", PlatformEndpoints.text(dept, "parentId"));
        copy.addProperty("parentName", parent == null ? "" : PlatformEndpoints.text(parent, "name"));
        int count = 0;
        for (JsonObject user : users(store)) {
            String code = PlatformEndpoints.text(user, "codeDept");
            String own = PlatformEndpoints.text(dept, "code");
            if (code.equals(own) || code.startsWith(own + ".")) {
                count++;
            }
        }
        copy.addProperty("empCount", count);
        if (!copy.has("timestamp")) {
            copy.addProperty("timestamp", 0L);
        }
        return copy;
    }

    private static byte[] dept(Store store, JsonObject dept) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] strings = message(dept, DEPT_FIELDS);
        out.write(strings, 0, strings.length);
        varintField(out, 7, dept.get("empCount").getAsLong());
        varintField(out, 8, dept.get("timestamp").getAsLong());
        return out.toByteArray();
    }

    // ---- protobuf wire format: strings (wire type 2) and varints (wire type 0) ----

    /** The named fields as strings, numbered from 1; empty ones left out as proto3 does. */
    static byte[] message(JsonObject row, String[] fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i++) {
            JsonElement value = row.get(fields[i]);
            if (value == null || value.isJsonNull()) {
                continue;
            }
            byte[] bytes = (value.isJsonPrimitive() ? value.getAsString() : value.toString()).getBytes(StandardCharsets.UTF_8);
            if (bytes.length > 0) {
                varint(out, ((i + 1) << 3) | 2);
                varint(out, bytes.length);
                out.write(bytes, 0, bytes.length);
            }
        }
        return out.toByteArray();
    }

    private static void varintField(ByteArrayOutputStream out, int number, long value) {
        if (value != 0) {
            varint(out, number << 3);
            varint(out, value);
        }
    }

    /** As writeDelimitedTo: the length as a varint, then the message. */
    static void delimited(ByteArrayOutputStream out, byte[] message) {
        varint(out, message.length);
        out.write(message, 0, message.length);
    }

    static void varint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static Map<String, byte[]> single(String name, byte[] bytes) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put(name, bytes);
        return entries;
    }

    private static int intParam(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
