/*
 * Part of the backend stand-in (see StandInServer): its state. Seeded from every
 * stubs/standin/data/*.json: each top-level array becomes a table of JSON objects (arrays of the
 * same name in several files are joined), any other top-level value a setting. Sessions are made
 * by logins and live as long as the server.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {

    private final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();
    private final Map<String, JsonElement> settings = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);

    static Store load(File home) throws IOException {
        Store store = new Store();
        File[] files = new File(home, "data").listFiles((dir, name) -> name.endsWith(".json"));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    if (entry.getValue().isJsonArray()) {
                        for (JsonElement row : entry.getValue().getAsJsonArray()) {
                            store.table(entry.getKey()).add(row.getAsJsonObject());
                        }
                    } else {
                        store.settings.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        return store;
    }

    /** A table by name (made empty when absent); changes to the list are the store's. */
    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new CopyOnWriteArrayList<>());
    }

    public JsonElement setting(String name) {
        return settings.get(name);
    }

    public void setting(String name, JsonElement value) {
        settings.put(name, value);
    }

    /** The first row whose field equals the value (compared as text), or null. */
    public JsonObject find(String table, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject row : table(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && value.equals(row.get(field).getAsString())) {
                return row;
            }
        }
        return null;
    }

    public long newId() {
        return ids.incrementAndGet();
    }

    // ---- users and sessions ----

    public JsonObject user(String uid) {
        return find("users", "uid", uid);
    }

    /** A user without the password, to hand out. */
    public static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    /** A new session when the password is the user's, else null. */
    public JsonObject login(String uid, String password, String platform) {
        JsonObject user = user(uid);
        if (user == null || password == null || !password.equals(user.get("password").getAsString())) {
            return null;
        }
        JsonObject session = new JsonObject();
        session.addProperty("uid", uid);
        session.addProperty("accessToken", UUID.randomUUID().toString().replace("-", ""));
        session.addProperty("secretKey", UUID.randomUUID().toString().replace("-", ""));
        session.addProperty("platform", platform);
        session.addProperty("time", System.currentTimeMillis());
        sessions.put(session.get("accessToken").getAsString(), session);
        return session;
    }

    /** A fresh token for the session that holds this secret key (auto login), or null. */
    public JsonObject renew(String secretKey) {
        for (JsonObject session : sessions.values()) {
            if (secretKey != null && secretKey.equals(session.get("secretKey").getAsString())) {
                sessions.remove(session.get("accessToken").getAsString());
                session.addProperty("accessToken", UUID.randomUUID().toString().replace("-", ""));
                session.addProperty("time", System.currentTimeMillis());
                sessions.put(session.get("accessToken").getAsString(), session);
                return session;
            }
        }
        return null;
    }

    public JsonObject session(String token) {
        return token == null ? null : sessions.get(token);
    }

    public JsonObject sessionUser(String token) {
        JsonObject session = session(token);
        return session == null ? null : user(session.get("uid").getAsString());
    }

    /** The user's live sessions. */
    public List<JsonObject> sessionsOf(String uid) {
        List<JsonObject> list = new CopyOnWriteArrayList<>();
        for (JsonObject session : sessions.values()) {
            if (session.get("uid").getAsString().equals(uid)) {
                list.add(session);
            }
        }
        return list;
    }

    public void logout(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }
}
