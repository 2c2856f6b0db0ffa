/*
 * Part of the backend stand-in (see StandInServer): one HTTP request to it and its answer.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Call {

    /** Codes of the app platform's Result envelope (com.drarezo.http.result.Result). */
    public static final int OK = 0;
    /** No or no longer valid accessToken: com.drarezo.http.error.AccessTokenExpiredException.CODE. */
    public static final int NOT_LOGGED_IN = 40001;
    public static final int BAD_REQUEST = 400;
    public static final int NOT_FOUND = 404;
    public static final int WRONG_PASSWORD = 1001;

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** A part of a multipart body. */
    public static final class Part {
        public String name, filename, contentType;
        public byte[] bytes;

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private final HttpExchange exchange;
    private final Store store;
    private final String path;
    private final Map<String, String> query = new LinkedHashMap<>();
    private Map<String, String> form;
    private Map<String, Part> parts;
    private byte[] body;
    private boolean answered;

    Call(HttpExchange exchange, Store store) {
        this.exchange = exchange;
        this.store = store;
        // The raw target: "//muc-api/x" must not be read as an authority, and "//" counts as "/".
        String target = exchange.getRequestURI().toString();
        if (target.startsWith("http://") || target.startsWith("https://")) {
            target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
        }
        int q = target.indexOf('?');
        path = target.substring(0, q < 0 ? target.length() : q).replaceAll("/{2,}", "/");
        if (q >= 0) {
            parseUrlEncoded(target.substring(q + 1), query);
        }
    }

    public Store store() {
        return store;
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /** The host the client asked for, without port. */
    public String host() {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "";
        }
        int colon = host.lastIndexOf(':');
        return (colon > 0 && host.indexOf(']') < colon ? host.substring(0, colon) : host).toLowerCase();
    }

    public int port() {
        return exchange.getLocalAddress().getPort();
    }

    public String path() {
        return path;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    /** The names of the query parameters (a bare JSON text sent as the whole query is one name). */
    public java.util.Set<String> queryNames() {
        return query.keySet();
    }

    /** A field of a url-encoded or multipart body. */
    public String form(String name) throws IOException {
        if (form == null) {
            form = new LinkedHashMap<>();
            String type = contentType();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body(), StandardCharsets.UTF_8), form);
            } else if (type.startsWith("multipart/")) {
                for (Part part : parts().values()) {
                    if (part.filename == null) {
                        form.put(part.name, part.text());
                    }
                }
            }
        }
        return form.get(name);
    }

    /** A query parameter, or else a form field. */
    public String param(String name) throws IOException {
        String value = query(name);
        return value != null ? value : form(name);
    }

    public Part part(String name) throws IOException {
        return parts().get(name);
    }

    public Map<String, Part> parts() throws IOException {
        if (parts == null) {
            parts = new LinkedHashMap<>();
            String type = contentType();
            int b = type.indexOf("boundary=");
            if (type.startsWith("multipart/") && b >= 0) {
                parseMultipart(body(), type.substring(b + 9).replace("\"", "").split(";")[0].trim());
            }
        }
        return parts;
    }

    public JsonObject json() throws IOException {
        String text = new String(body(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    public byte[] body() throws IOException {
        if (body == null) {
            try (InputStream in = exchange.getRequestBody()) {
                body = readAll(in);
            }
        }
        return body;
    }

    /** The caller's token: accessToken header, query or cookie, or an Authorization bearer. */
    public String token() {
        String token = header("accessToken");
        if (token == null) {
            token = query("accessToken");
        }
        String auth = header("Authorization");
        if (token == null && auth != null && auth.startsWith("Bearer ")) {
            token = auth.substring(7);
        }
        String cookie = header("Cookie");
        if (token == null && cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("accessToken")) {
                    token = kv[1];
                }
            }
        }
        return token;
    }

    /** The user of the caller's session, or null. */
    public JsonObject user() {
        return store.sessionUser(token());
    }

    // ---- answers ----

    /** The app platform's Result envelope: success, code 0, msg and data. */
    public void ok(Object data) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.addProperty("code", OK);
        result.addProperty("msg", "ok");
        result.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        json(result);
    }

    public void fail(int code, String msg) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("success", false);
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.add("data", JsonNull.INSTANCE);
        json(result);
    }

    public void json(Object any) throws IOException {
        JsonElement tree = any instanceof JsonElement ? (JsonElement) any : GSON.toJsonTree(any);
        send(200, "application/json; charset=utf-8", GSON.toJson(tree).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A file's bytes, as an HTTP file server answers: a single range asked (Range: bytes=a-b, a- or
     * -n) is answered with that part, 206 and Content-Range, or 416 when it lies past the end.
     */
    public void bytes(String contentType, byte[] bytes) throws IOException {
        header("Accept-Ranges", "bytes");
        Matcher range = RANGE.matcher(String.valueOf(header("Range")).trim());
        if (!range.matches() || range.group(1).isEmpty() && range.group(2).isEmpty()) {
            send(200, contentType, bytes);
            return;
        }
        int total = bytes.length;
        int from = range.group(1).isEmpty() ? Math.max(0, total - Integer.parseInt(range.group(2))) : Integer.parseInt(range.group(1));
        int to = range.group(1).isEmpty() || range.group(2).isEmpty() ? total - 1 : Math.min(Integer.parseInt(range.group(2)), total - 1);
        if (from > to) {
            header("Content-Range", "bytes */" + total);
            send(416, contentType, new byte[0]);
            return;
        }
        header("Content-Range", "bytes " + from + "-" + to + "/" + total);
        send(206, contentType, Arrays.copyOfRange(bytes, from, to + 1));
    }

    /** A zip of the given entries, with the hex MD5 of the zip in Content-MD5. */
    public void zip(Map<String, byte[]> entries) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buffer)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        byte[] bytes = buffer.toByteArray();
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            md5.append(String.format("%02x", b));
        }
        header("Content-MD5", md5.toString());
        bytes("application/zip", bytes);
    }

    public Call header(String name, String value) {
        exchange.getResponseHeaders().add(name, value);
        return this;
    }

    public void status(int code, String text) throws IOException {
        send(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(int code, String contentType, byte[] bytes) throws IOException {
        if (answered) {
            throw new IllegalStateException("answered twice");
        }
        answered = true;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = method().equalsIgnoreCase("HEAD");
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
        }
        exchange.sendResponseHeaders(code, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    boolean answered() {
        return answered;
    }

    // ---- parsing ----

    private String contentType() {
        String type = header("Content-Type");
        return type == null ? "" : type.toLowerCase().startsWith("multipart/") ? type : type.toLowerCase();
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            try {
                into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException | IllegalArgumentException e) {
                into.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
    }

    private void parseMultipart(byte[] data, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(data, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            Part part = new Part();
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2; // CRLF before the delimiter
            part.bytes = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(data, contentStart, part.bytes, 0, part.bytes.length);
            if (part.name != null) {
                parts.put(part.name, part);
            }
            at = next;
        }
    }

    private static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
