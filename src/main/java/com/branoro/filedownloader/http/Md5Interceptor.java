package com.branoro.filedownloader.http;

import android.content.Context;

import com.branoro.common.sdk.log.MLog;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Checks a whole download (status 200) against the hex MD5 the server sends in Content-MD5: the
 * body is hashed while it is read, and a body that ends with another hash fails with an
 * IOException, so the downloader reports an error instead of keeping a broken file.
 */
public class Md5Interceptor implements Interceptor {

    private static final String CONTENT_MD5 = "Content-MD5";

    public Md5Interceptor(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        final String expected = response.header(CONTENT_MD5);
        final ResponseBody body = response.body();
        if (expected == null || body == null || response.code() != 200) {
            return response;
        }
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return response;
        }
        final BufferedSource checked = Okio.buffer(new ForwardingSource(body.source()) {
            private boolean done;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                if (read > 0) {
                    Buffer copy = new Buffer();
                    sink.copyTo(copy, sink.size() - read, read);
                    digest.update(copy.readByteArray());
                } else if (read == -1 && !done) {
                    done = true;
                    String actual = hex(digest.digest());
                    if (!actual.equalsIgnoreCase(expected)) {
                        MLog.e("md5 mismatch: " + actual + " != " + expected);
                        throw new IOException("Content-MD5 mismatch");
                    }
                }
                return read;
            }
        });
        return response.newBuilder().body(new ResponseBody() {
            @Override
            public okhttp3.MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public BufferedSource source() {
                return checked;
            }
        }).build();
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
