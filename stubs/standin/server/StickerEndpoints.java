/*
 * Part of the backend stand-in (see StandInServer): the sticker server of the chat's
 * sticker panel (com.drarezo.sticker), on the app platform server's path. The packages come from
 * the store (table "emoticonPackages", stubs/standin/data/stickers.json): the list an app key may
 * download, a package's zip (emoticon.json and the sticker pictures), its icon and one sticker's
 * picture (for a receiver without the package). The pictures are PNGs of a package's or sticker's
 * colour and size; each download is counted on its package.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class StickerEndpoints implements StandInServer.Area {

    private static final String BASE = "/mam-api/emoticon/";

    @Override
    public void register(StandInServer s) {
        s.route("GET", "*", BASE + "packages", c -> {
            String appKey = c.query("appKey");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject pack : c.store().table("emoticonPackages")) {
                if (pack.has("appKey") && !pack.get("appKey").getAsString().equals(appKey)) {
                    continue;
                }
                String id = pack.get("id").getAsString();
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("name", pack.get("name").getAsString());
                item.addProperty("bigPicUrl", "emoticon/package/" + id + "/icon");
                item.addProperty("packUrl", "emoticon/package/" + id + "/download");
                list.add(item);
            }
            c.ok(list);
        });
        // <id>/icon, <id>/download, <id>/sticker/<stickerId>
        s.route("GET", "*", BASE + "package/*", c -> {
            String[] parts = c.path().substring((BASE + "package/").length()).split("/");
            JsonObject pack = c.store().find("emoticonPackages", "id", parts[0]);
            if (pack == null || parts.length < 2) {
                c.status(404, "no such sticker package");
                return;
            }
            if (parts[1].equals("icon")) {
                c.bytes("image/png", png(48, 48, pack.get("color").getAsString()));
            } else if (parts[1].equals("download")) {
                synchronized (pack) {
                    pack.addProperty("downloads", pack.has("downloads") ? pack.get("downloads").getAsInt() + 1 : 1);
                }
                c.zip(packageZip(pack));
            } else if (parts[1].equals("sticker") && parts.length == 3 && sticker(pack, parts[2]) != null) {
                JsonObject sticker = sticker(pack, parts[2]);
                c.bytes("image/png", png(sticker.get("width").getAsInt(), sticker.get("height").getAsInt(),
                        sticker.get("color").getAsString()));
            } else {
                c.status(404, "no such sticker");
            }
        });
    }

    private static JsonObject sticker(JsonObject pack, String id) {
        for (JsonElement element : pack.getAsJsonArray("stickers")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** emoticon.json (the package and its stickers, pictures named relative to the zip) and the pictures. */
    private static Map<String, byte[]> packageZip(JsonObject pack) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        JsonArray stickers = new JsonArray();
        for (JsonElement element : pack.getAsJsonArray("stickers")) {
            JsonObject sticker = element.getAsJsonObject();
            String id = sticker.get("id").getAsString();
            int width = sticker.get("width").getAsInt();
            int height = sticker.get("height").getAsInt();
            String color = sticker.get("color").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("name", sticker.get("name").getAsString());
            item.addProperty("smallPicUrl", "small/" + id + ".png");
            item.addProperty("bigPicUrl", id + ".png");
            item.addProperty("width", width);
            item.addProperty("height", height);
            stickers.add(item);
            entries.put("small/" + id + ".png", png(width / 2, height / 2, color));
            entries.put(id + ".png", png(width, height, color));
        }
        JsonObject description = new JsonObject();
        description.addProperty("id", pack.get("id").getAsString());
        description.addProperty("name", pack.get("name").getAsString());
        description.add("stickerList", stickers);
        entries.put("emoticon.json", Call.GSON.toJson(description).getBytes(StandardCharsets.UTF_8));
        return entries;
    }

    /** A PNG of one colour ("#RRGGBB"). */
    static byte[] png(int width, int height, String color) throws IOException {
        int rgb = Integer.parseInt(color.substring(1), 16);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                deflate.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(body.length);
        out.write(name);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }
}
