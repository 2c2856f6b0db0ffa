package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.ConnectApplication;
import com.branoro.map.sdk.MapSDK;
import com.branoro.web.PageBridge;
import com.branoro.web.WebRig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

/**
 * The file transfer plugin (MCFileTransfer): a page uploads a file of the phone to its server
 * (multipart, with the user's token) and is told the server's answer; the upload is then listed as
 * finished; a file that is not there is an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MCFileTransferPluginTest {

    private static final String SERVER = "https://files.example/";

    @Before
    public void setUp() throws Exception {
        WebRig.start();
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    @Test
    public void aFileIsUploadedToThePagesServer() throws Exception {
        WebRig.login("dave", "dave-pass-4");
        PageBridge page = PageBridge.open(WebRig.open(WebRig.page("upload.html", "<html><body>Upload</body></html>")));
        File report = new File(WebRig.app().getFilesDir(), "report.txt");
        Files.write(report.toPath(), "Meter readings, March".getBytes(StandardCharsets.UTF_8));
        String missing = new File(WebRig.app().getFilesDir(), "none.txt").getAbsolutePath();

        String upload = page.exec("MCFileTransfer", "upload", new JSONArray().put(new JSONObject()
                .put("url", SERVER + "upload")
                .put("files", new JSONArray().put(report.getAbsolutePath()).put(missing))));
        PageBridge.Answer first = page.await(upload);
        PageBridge.Answer second = page.await(upload);
        PageBridge.Answer done = first.ok ? first : second;
        PageBridge.Answer failed = first.ok ? second : first;
        assertTrue(done.toString(), done.ok);
        assertEquals(report.getAbsolutePath(), done.json().getString("file"));
        JSONObject kept = new JSONObject(done.json().getString("callback")).getJSONArray("data").getJSONObject(0);
        assertEquals("report.txt", kept.getString("name"));
        assertEquals(report.length(), kept.getLong("size"));
        assertEquals(missing, failed.json().getString("file"));

        JSONArray files = new JSONObject(get(SERVER + "files")).getJSONArray("data");
        assertEquals(1, files.length());
        assertEquals("report.txt", files.getJSONObject(0).getString("name"));
        JSONArray state = (JSONArray) page.call("MCFileTransfer", "query").value;
        assertEquals(2, state.length());
        for (int i = 0; i < state.length(); i++) {
            JSONObject file = state.getJSONObject(i);
            assertEquals(file.getString("file").equals(missing) ? "error" : "finish", file.getString("state"));
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("accessToken", MapSDK.getAccessToken());
        try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return all.next();
        }
    }
}
