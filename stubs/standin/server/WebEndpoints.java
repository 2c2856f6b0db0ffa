package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.MessageDigest;

/**
 * The H5 modules' file server (files.example), where a module page uploads files
 * through the container's MCFileTransfer plugin (multipart, the user's accessToken header):
 * - POST /upload keeps each file part of the caller's session (table "h5Files": id, uid, name,
 *   size, md5) and answers them;
 * - GET /files lists the caller's files.
 * No session, no upload.
 */
final class WebEndpoints implements StandInServer.Area {

    static final String HOST = "files.example";

    @Override
    public void register(StandInServer s) {
        s.route("POST", HOST, "/upload", c -> {
            JsonObject user = c.user();
            if (user == null) {
                c.fail(Call.NOT_LOGGED_IN, "not logged in");
                return;
            }
            JsonArray files = new JsonArray();
            for (Call.Part part : c.parts().values()) {
                if (part.filename == null) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", c.store().newId());
                row.addProperty("uid", user.get("uid").getAsString());
                row.addProperty("name", part.filename);
                row.addProperty("size", part.bytes.length);
                row.addProperty("md5", md5(part.bytes));
                c.store().table("h5Files").add(row);
                files.add(row);
            }
            if (files.size() == 0) {
                c.fail(Call.BAD_REQUEST, "no file");
            } else {
                c.ok(files);
            }
        });
        s.route("GET", HOST, "/files", c -> {
            JsonObject user = c.user();
            if (user == null) {
                c.fail(Call.NOT_LOGGED_IN, "not logged in");
                return;
            }
            JsonArray files = new JsonArray();
            for (JsonObject row : c.store().table("h5Files")) {
                if (row.get("uid").getAsString().equals(user.get("uid").getAsString())) {
                    files.add(row);
                }
            }
            c.ok(files);
        });
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
