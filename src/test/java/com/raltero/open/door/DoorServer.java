package com.raltero.open.door;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.server.StandInServer;

/**
 * The backend stand-in for the door tests: started in this JVM, and a platform session for a
 * user, got the way the app gets one (the platform login), whose token the door SDK is given.
 */
public final class DoorServer {

    /** The door server as the server list hands it out ("sige_api"). */
    public static final String DOOR_SERVER = "https://sige.example/";

    private DoorServer() {
    }

    public static void start() {
        try {
            StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs the user in to the platform and returns the session token.
     */
    public static String login(String uid, String password) {
        start();
        try {
            Map<String, String> params = new TreeMap<>();
            params.put("appKey", "c2549d8e");
            params.put("appVersion", "1.0");
            params.put("deviceId", "robolectric");
            params.put("encrypt", "false");
            params.put("osVersion", "35");
            params.put("deviceName", "robolectric");
            params.put("password", password);
            params.put("platform", "android");
            params.put("username", uid);
            StringBuilder text = new StringBuilder();
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
                form.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
            text.append("key=YOUR_SIGN_KEY");
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02x", b));
            }
            form.append("sign=").append(sign);
            HttpURLConnection connection = (HttpURLConnection) new URL("https://portal.example/mam-api/user/pwdlogin").openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
            JsonObject answer = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
            return answer.getAsJsonObject("data").get("accessToken").getAsString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The rows of a table of the stand-in's store, as JSON (the store may belong to another class
     * loader, so it is read through its published instance).
     */
    public static List<JsonObject> rows(String table) {
        start();
        try {
            Object store = System.getProperties().get("standin.server.store");
            List<?> rows = (List<?>) store.getClass().getMethod("table", String.class).invoke(store, table);
            List<JsonObject> out = new ArrayList<>();
            for (Object row : rows) {
                out.add(JsonParser.parseString(row.toString()).getAsJsonObject());
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
