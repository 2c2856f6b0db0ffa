package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.common.sdk.util.AlgorithmUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipInputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start against the backend stand-in, over the code's own hosts and request shapes (the
 * Retrofit clients that send them don't compile yet): the server list, the platform login
 * (MapRestClient.pwdLogin as ModuleCoreImpl.pwdLogin fills it, the password encrypted by the
 * code's AlgorithmUtil.DES), the org directory packs and the SDK licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpEndpointsTest {

    private static final String APP_KEY = "c2549d8e";
    private static final String MAM = "https://portal.example//mam-api/";
    private static final String ORG = "https://api.host.example//muc-api/api/";

    private final OkHttpClient http = new OkHttpClient();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void seededUserLogsInAndGetsServerListAndOrgDirectory() throws Exception {
        JsonObject servers = call(new Request.Builder().url("https://api.host.example//muc-api/api/server/getServers"));
        assertTrue(servers.get("success").getAsBoolean());
        assertEquals("im.example", valueOf(servers, "im_server").get("ip").getAsString());
        assertEquals(ORG, valueOf(servers, "org_server").get("url").getAsString());

        JsonObject login = pwdLogin("alice", "alice-pass-1");
        assertTrue(login.get("success").getAsBoolean());
        JsonObject data = login.getAsJsonObject("data");
        String token = data.get("accessToken").getAsString();
        assertEquals("alice", data.getAsJsonObject("userInfo").get("uid").getAsString());
        assertEquals("Example Co./Engineering/Mobile", data.getAsJsonObject("userInfo").get("fullDeptName").getAsString());

        // CustomAspect's pre-check now sees alice logged in on Android (platform 2).
        JsonObject check = call(new Request.Builder().url("https://api.example//mam-api/user/checkUserLogin")
                .post(new FormBody.Builder().add("appKey", APP_KEY).add("username", "alice").build()));
        assertEquals(2, check.get("data").getAsInt());

        List<Map<Integer, String>> depts = pack(ORG + "organization/orgs?appKey=" + APP_KEY, token, "dept");
        List<Map<Integer, String>> users = pack(ORG + "organization/emps?appKey=" + APP_KEY, token, "user");
        Map<Integer, String> alice = null;
        for (Map<Integer, String> user : users) {
            if ("alice".equals(user.get(1))) {
                alice = user;
            }
        }
        assertEquals("D111", alice.get(4));     // departmentnumber
        assertEquals("1.1.1", alice.get(7));    // codeDept
        Map<Integer, String> engineering = null;
        for (Map<Integer, String> dept : depts) {
            if ("D110".equals(dept.get(1))) {
                engineering = dept;
            }
        }
        assertEquals("1.1", engineering.get(2));
        assertEquals("D100", engineering.get(5)); // parentId
        assertEquals("2", engineering.get(7));    // empCount: bob and alice below

        JsonObject emps = call(new Request.Builder().url(ORG + "organization/empsByDept?deptNumber=D110").header("accessToken", token));
        assertEquals("bob", emps.getAsJsonArray("data").get(0).getAsJsonObject().get("uid").getAsString());
        assertFalse(emps.getAsJsonArray("data").get(0).getAsJsonObject().has("password"));
    }

    @Test
    public void wrongPasswordAndMissingSessionAreRefused() throws Exception {
        JsonObject login = pwdLogin("carol", "alice-pass-1");
        assertFalse(login.get("success").getAsBoolean());
        assertEquals(Call.WRONG_PASSWORD, login.get("code").getAsInt());
        assertTrue(login.get("data").isJsonNull());

        JsonObject org = call(new Request.Builder().url(ORG + "organization/depts").header("accessToken", "not-a-token"));
        assertEquals(Call.NOT_LOGGED_IN, org.get("code").getAsInt());
    }

    @Test
    public void sdkLicenceServerRefuses() throws Exception {
        JsonObject key = call(new Request.Builder().url("https://www.service.example/authc-restapi/security/getKeys/sdk"));
        assertNotEquals(0, key.get("code").getAsInt());
        assertTrue(key.get("data").isJsonNull());
    }

    /** ModuleCoreImpl.pwdLogin's form, signed as MapSDK.sign signs it. */
    private JsonObject pwdLogin(String username, String password) throws IOException {
        Map<String, String> params = new TreeMap<>();
        params.put("appKey", APP_KEY);
        params.put("appVersion", "1.0");
        params.put("deviceId", "robolectric");
        params.put("encrypt", "true");
        params.put("osVersion", "15");
        params.put("deviceName", "robolectric");
        params.put("password", AlgorithmUtil.DES.encryptString(APP_KEY, password));
        params.put("platform", "2");
        params.put("username", username);
        StringBuilder sign = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sign.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        params.put("sign", AlgorithmUtil.MD5.toMD5(sign.append("key=YOUR_SIGN_KEY").toString()));
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        return call(new Request.Builder().url(MAM + "user/pwdlogin").post(form.build()));
    }

    private JsonObject call(Request.Builder request) throws IOException {
        try (Response response = http.newCall(request.build()).execute()) {
            assertEquals(200, response.code());
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static JsonObject valueOf(JsonObject servers, String code) {
        for (JsonElement item : servers.getAsJsonArray("data")) {
            if (item.getAsJsonObject().get("code").getAsString().equals(code)) {
                return item.getAsJsonObject().getAsJsonObject("value");
            }
        }
        throw new AssertionError("no " + code);
    }

    /** The one zip entry's length-delimited messages, string fields by number. */
    private List<Map<Integer, String>> pack(String url, String token, String entry) throws IOException {
        byte[] messages;
        try (Response response = http.newCall(new Request.Builder().url(url).header("accessToken", token).build()).execute();
             ZipInputStream zip = new ZipInputStream(response.body().byteStream())) {
            assertEquals(entry, zip.getNextEntry().getName());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = zip.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            messages = out.toByteArray();
        }
        List<Map<Integer, String>> list = new ArrayList<>();
        InputStream in = new ByteArrayInputStream(messages);
        while (in.available() > 0) {
            byte[] message = new byte[(int) varint(in)];
            assertEquals(message.length, in.read(message));
            InputStream fields = new ByteArrayInputStream(message);
            Map<Integer, String> map = new TreeMap<>();
            while (fields.available() > 0) {
                long key = varint(fields);
                if ((key & 7) == 2) {
                    byte[] value = new byte[(int) varint(fields)];
                    fields.read(value);
                    map.put((int) (key >>> 3), new String(value, StandardCharsets.UTF_8));
                } else {
                    map.put((int) (key >>> 3), String.valueOf(varint(fields)));
                }
            }
            list.add(map);
        }
        return list;
    }

    private static long varint(InputStream in) throws IOException {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.read();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }
}
