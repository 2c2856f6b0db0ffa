/*
 * Part of the backend stand-in (see StandInServer): the lock server of the BLE lock SDK
 * (com.dranoto.smartlife.sdk.service.LockService, https://smartlock-api.example/). Requests and
 * answers are the SDK's frames (frame/protocol/MessageCodec): byte 0xC2, a flag byte (0x20: the
 * body is encrypted, 0x10: compressed), the body length (4 bytes, big-endian), the body; bodies are
 * AES-128-CBC (IV first; key: the first 16 bytes of SHA-256 of "smartlife-frame-v1", as the SDK's
 * Crypto), compressed ones zlib after encryption. A request is {id, client, sign, data}; sign is
 * HMAC-SHA256 keyed with client.app_id over "pid=<client.pid>&k=v..." (data's keys sorted, values
 * as JSON); a request whose signature does not match is refused. Answers are {code, tips, data},
 * encrypted and compressed.
 * - lock/pull {sids}: the rows of table "locks" with those lock ids ({lock_info: [...]});
 * - lock/pull_by_mac {macs}: the rows with those MAC addresses;
 * - access/upload {access_info}: appended to table "lockAccesses" with the client's oid.
 * Codes: 0 done, 400 bad frame or request, 401 bad signature.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class LockEndpoints implements StandInServer.Area {

    private static final String HOST = "smartlock-api.example";
    private static final SecureRandom RANDOM = new SecureRandom();

    interface FrameHandler {
        JsonObject handle(Call call, JsonObject client, JsonObject data);
    }

    @Override
    public void register(StandInServer s) {
        s.route("POST", HOST, "/lock/pull", framed((c, client, data) -> locks(c, data, "sids", "lock_id")));
        s.route("POST", HOST, "/lock/pull_by_mac", framed((c, client, data) -> locks(c, data, "macs", "mac")));
        s.route("POST", HOST, "/access/upload", framed((c, client, data) -> {
            if (!data.has("access_info") || !data.get("access_info").isJsonArray()) {
                return status(400, "no access_info", null);
            }
            for (JsonElement item : data.getAsJsonArray("access_info")) {
                JsonObject record = item.getAsJsonObject().deepCopy();
                record.addProperty("oid", text(client, "oid"));
                c.store().table("lockAccesses").add(record);
            }
            return status(0, "ok", new JsonObject());
        }));
    }

    private static String text(JsonObject row, String field) {
        return row != null && row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : null;
    }

    private static JsonObject status(int code, String tips, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("tips", tips);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject locks(Call c, JsonObject data, String listField, String lockField) {
        if (!data.has(listField) || !data.get(listField).isJsonArray()) {
            return status(400, "no " + listField, null);
        }
        List<String> wanted = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(listField)) {
            wanted.add(e.getAsString());
        }
        JsonArray found = new JsonArray();
        for (JsonObject lock : c.store().table("locks")) {
            if (wanted.contains(text(lock, lockField))) {
                found.add(lock);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("lock_info", found);
        return status(0, "ok", reply);
    }

    private static StandInServer.Handler framed(FrameHandler handler) {
        return c -> {
            JsonObject answer;
            JsonObject request = decode(c.body());
            if (request == null || !request.has("data") || !request.get("data").isJsonObject()
                    || !request.has("client") || !request.get("client").isJsonObject()) {
                answer = status(400, "bad frame", null);
            } else {
                JsonObject client = request.getAsJsonObject("client");
                JsonObject data = request.getAsJsonObject("data");
                if (!sign(text(client, "app_id"), text(client, "pid"), data).equals(text(request, "sign"))) {
                    answer = status(401, "bad signature", null);
                } else {
                    answer = handler.handle(c, client, data);
                }
            }
            c.bytes("application/octet-stream", encode(answer));
        };
    }

    private static SecretKeySpec key() throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("smartlife-frame-v1".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    static String sign(String key, String pid, JsonObject data) throws Exception {
        if (key == null || key.isEmpty()) {
            return "";
        }
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            names.add(entry.getKey());
        }
        Collections.sort(names);
        StringBuilder text = new StringBuilder("pid=").append(pid == null ? "" : pid);
        for (String name : names) {
            text.append('&').append(name).append('=').append(data.get(name).toString());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    static JsonObject decode(byte[] frame) {
        try {
            if (frame.length < 6 || (frame[0] & 0xFF) != 0xC2) {
                return null;
            }
            int length = ByteBuffer.wrap(frame, 2, 4).getInt();
            if (length < 0 || length > frame.length - 6) {
                return null;
            }
            byte[] body = Arrays.copyOfRange(frame, 6, 6 + length);
            if ((frame[1] & 0x10) != 0) {
                Inflater inflater = new Inflater();
                inflater.setInput(body);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                while (!inflater.finished()) {
                    int n = inflater.inflate(buffer);
                    if (n == 0 && inflater.needsInput()) {
                        return null;
                    }
                    out.write(buffer, 0, n);
                }
                body = out.toByteArray();
            }
            if ((frame[1] & 0xE0) != 0) {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(body, 0, 16));
                body = cipher.doFinal(body, 16, body.length - 16);
            }
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] encode(JsonObject answer) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(answer.toString().getBytes(StandardCharsets.UTF_8));
        byte[] plain = new byte[16 + encrypted.length];
        System.arraycopy(iv, 0, plain, 0, 16);
        System.arraycopy(encrypted, 0, plain, 16, encrypted.length);
        Deflater deflater = new Deflater();
        deflater.setInput(plain);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        byte[] body = compressed.toByteArray();
        ByteBuffer frame = ByteBuffer.allocate(6 + body.length);
        frame.put((byte) 0xC2).put((byte) 0x30).putInt(body.length).put(body);
        return frame.array();
    }
}
