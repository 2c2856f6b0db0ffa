package com.selbemex;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonParser;
import com.selbemex.utils.OkHttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.json.JSONObject;
import org.robolectric.Shadows;

import standin.meeting.MeetingServer;

/**
 * The stand-in meeting server (stubs/standin/meeting) served over HTTPS and WSS on this machine
 * for the tests, at the address the SDK is given as its api server; the certificate is trusted
 * for the test's duration. Also a second participant, speaking the server's REST and events.
 */
class MeetingStandIn implements AutoCloseable {

    static final String NUMBER = "800100";
    static final String ALIAS = "meet-800100";
    static final String HOST_PIN = "1234";
    static final String GUEST_PIN = "5678";
    static final String ACCOUNT = "alice@meeting";
    static final String ACCOUNT_PASSWORD = "alice-pass";

    final MockWebServer server = new MockWebServer();
    final String host;
    final MeetingServer meeting;
    final OkHttpClient client;
    private final SSLContext previous;

    MeetingStandIn() throws Exception {
        server.start();
        host = server.getHostName() + ":" + server.getPort();
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName(server.getHostName()).build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        HandshakeCertificates trust = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        previous = SSLContext.getDefault();
        SSLContext.setDefault(trust.sslContext());
        OkHttpUtil.resetClient();
        client = new OkHttpClient.Builder().sslSocketFactory(trust.sslSocketFactory(), trust.trustManager()).build();
        meeting = new MeetingServer(JsonParser.parseString("{\"mcuHost\":\"" + host + "\",\"livePushAddr\":\"live.meeting.example\","
                + "\"conferences\":[{\"number\":\"" + NUMBER + "\",\"alias\":\"" + ALIAS + "\",\"hostPin\":\"" + HOST_PIN
                + "\",\"guestPin\":\"" + GUEST_PIN + "\",\"sipkey\":\"" + NUMBER + "\",\"companyId\":\"c1\",\"record\":true,\"live\":true}],"
                + "\"accounts\":[{\"account\":\"" + ACCOUNT + "\",\"password\":\"" + ACCOUNT_PASSWORD + "\",\"displayName\":\"Alice\"}]}")
                .getAsJsonObject());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                Map<String, String> query = new HashMap<>();
                for (String name : request.getRequestUrl().queryParameterNames()) {
                    query.put(name, request.getRequestUrl().queryParameter(name));
                }
                if (path.endsWith("/wsevents")) {
                    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                        MeetingServer.EventSocket socket;

                        @Override
                        public void onOpen(WebSocket webSocket, Response response) {
                            socket = new MeetingServer.EventSocket() {
                                @Override
                                public void send(String text) {
                                    webSocket.send(text);
                                }

                                @Override
                                public void close() {
                                    webSocket.close(1000, "closed");
                                }
                            };
                            if (!meeting.openSocket(path, query.get("token"), socket)) {
                                webSocket.close(1008, "refused");
                            }
                        }

                        @Override
                        public void onClosing(WebSocket webSocket, int code, String reason) {
                            meeting.closeSocket(socket);
                            webSocket.close(1000, null);
                        }
                    });
                }
                Map<String, String> headers = new HashMap<>();
                Headers h = request.getHeaders();
                for (int i = 0; i < h.size(); i++) {
                    headers.put(h.name(i).toLowerCase(), h.value(i));
                }
                MeetingServer.Reply reply = meeting.handle(request.getHeader("Host"), request.getMethod(), path, query,
                        headers, request.getBody().readByteArray());
                if (reply == null) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setResponseCode(reply.status).setHeader("Content-Type", reply.contentType)
                        .setBody(new Buffer().write(reply.body));
            }
        });
    }

    /** A participant that is not the SDK: joins with a PIN, listens to the events, sends requests. */
    class Participant implements AutoCloseable {
        final String token;
        final String uuid;
        final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();
        private final WebSocket socket;

        Participant(String name, String pin) throws Exception {
            JSONObject reply = MeetingStandIn.this.post("new_session", null, "{\"display_name\":\"" + name + "\"}", pin);
            JSONObject result = new JSONObject(reply.getString("result"));
            token = result.getString("token");
            uuid = result.getString("participant_uuid");
            socket = client.newWebSocket(new Request.Builder()
                    .url("https://" + host + "/wapi/services/" + ALIAS + "/wsevents?token=" + token).build(), new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    try {
                        events.add(new JSONObject(text));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }

        JSONObject post(String request, String json) throws IOException {
            return MeetingStandIn.this.post(request, token, json, null);
        }

        /** The next event of that name (its data) that the test accepts, waiting up to 10 s. */
        JSONObject await(String eventName, java.util.function.Predicate<JSONObject> test) throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                JSONObject e = events.poll(50, TimeUnit.MILLISECONDS);
                idleMain();
                if (e != null && eventName.equals(e.optString("_eventName"))) {
                    JSONObject data = e.optJSONObject("data") != null ? e.optJSONObject("data") : e;
                    if (test.test(data)) {
                        return data;
                    }
                }
            }
            throw new AssertionError("no " + eventName + " event");
        }

        @Override
        public void close() {
            socket.close(1000, null);
        }
    }

    JSONObject post(String request, String token, String json, String pin) throws IOException {
        Request.Builder b = new Request.Builder().url("https://" + host + "/api/services/" + ALIAS + "/" + request)
                .post(RequestBody.create(MediaType.parse("application/json"), json == null ? "{}" : json));
        if (token != null) b.header("token", token);
        if (pin != null) b.header("pin", pin);
        try (Response r = client.newCall(b.build()).execute()) {
            JSONObject o = new JSONObject(r.body().string());
            o.put("http", r.code());
            return o;
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleMain();
            Thread.sleep(20);
        }
    }

    static void idleMain() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() throws Exception {
        SSLContext.setDefault(previous);
        OkHttpUtil.resetClient();
        server.shutdown();
    }
}
