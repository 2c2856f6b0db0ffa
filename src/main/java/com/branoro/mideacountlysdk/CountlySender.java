package com.branoro.mideacountlysdk;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Posts one report (a url-encoded form: msgJson and topic) to the data server. */
class CountlySender implements Runnable {

    private final String data;
    private final String serverUrl;

    CountlySender(String data, String serverUrl) {
        this.data = data;
        this.serverUrl = serverUrl;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] body = data.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            if (Countly.isDebug) {
                Log.d("USER_ACTION", "report sent: " + code);
            }
        } catch (Exception e) {
            // A report that can't be sent is dropped.
            Log.w("USER_ACTION", "report not sent: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
