package com.framework.download.httpclient;

import com.framework.download.HttpClient;
import com.framework.download.request.DownloadRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * HttpClient over HttpURLConnection: sends the request's headers, user agent and timeouts, asks
 * for the rest of the file from the bytes already downloaded (Range) and follows redirects.
 */
public class DefaultHttpClient implements HttpClient {

    private static final int MAX_REDIRECTS = 10;
    private HttpURLConnection mConnection;

    @Override
    public void connect(DownloadRequest request) throws IOException {
        String url = request.getUrl();
        for (int redirects = 0; ; redirects++) {
            mConnection = (HttpURLConnection) new URL(url).openConnection();
            mConnection.setReadTimeout(request.getReadTimeout());
            mConnection.setConnectTimeout(request.getConnectTimeout());
            mConnection.setInstanceFollowRedirects(false);
            if (request.getDownloadedBytes() > 0) {
                mConnection.addRequestProperty("Range", "bytes=" + request.getDownloadedBytes() + "-");
            }
            if (request.getUserAgent() != null) {
                mConnection.addRequestProperty("User-Agent", request.getUserAgent());
            }
            Map<String, List<String>> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    for (String value : entry.getValue()) {
                        mConnection.addRequestProperty(entry.getKey(), value);
                    }
                }
            }
            mConnection.connect();
            int code = mConnection.getResponseCode();
            boolean redirect = code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_SEE_OTHER || code == 307 || code == 308;
            if (!redirect || redirects >= MAX_REDIRECTS) {
                return;
            }
            String location = mConnection.getHeaderField("Location");
            mConnection.disconnect();
            if (location == null) {
                throw new IOException("redirect without Location");
            }
            url = new URL(new URL(url), location).toString();
        }
    }

    @Override
    public void close() {
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        return mConnection.getResponseCode();
    }

    @Override
    public String getResponseHeader(String key) {
        return mConnection.getHeaderField(key);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return mConnection.getInputStream();
    }

    @Override
    public long getContentLength() {
        String length = mConnection.getHeaderField("Content-Length");
        try {
            return length == null ? -1 : Long.parseLong(length);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public HttpClient clone() {
        return new DefaultHttpClient();
    }
}
