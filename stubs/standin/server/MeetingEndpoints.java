/*
 * Part of the backend stand-in (see StandInServer): the meeting server of com.selbemex
 * (standin.meeting.MeetingServer, seeded from the setting "meeting" of data/meeting.json) at
 * meeting.example. Its api server (checkJoin, dial-out join, platform, account login, and the SDK
 * authorization, which refuses) answers on HTTPS 443; its MCU is the seed's mcuHost, a port of its
 * own where the same server's REST and its event WebSockets are served over TLS (the JDK's HTTP
 * server upgrades no connection to a WebSocket).
 */
package standin.server;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import standin.meeting.MeetingServer;

final class MeetingEndpoints implements StandInServer.Area {
    static final String HOST = "meeting.example";
    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private MeetingServer meeting;
    private SSLContext tls;

    @Override
    public void register(StandInServer s) {
        JsonObject seed = s.store().setting("meeting").getAsJsonObject();
        meeting = new MeetingServer(seed);
        s.route("*", HOST, "/api/v3/*", c -> {
            Map<String, String> query = new HashMap<>();
            for (String name : c.queryNames()) query.put(name, c.query(name));
            MeetingServer.Reply reply = meeting.handle(c.host(), c.method(), c.path(), query, Collections.emptyMap(), c.body());
            if (reply == null) {
                c.status(404, "no meeting endpoint " + c.path());
            } else {
                c.bytes(reply.contentType, reply.body);
            }
        });
        String mcuHost = seed.get("mcuHost").getAsString();
        s.tcp(Integer.parseInt(mcuHost.substring(mcuHost.indexOf(':') + 1)), this::mcu);
    }

    /** One TLS connection to the MCU: HTTP requests, kept alive, until one asks for the event WebSocket. */
    private void mcu(Socket plain) throws Exception {
        synchronized (this) {
            if (tls == null) tls = StandInServer.sslContext();
        }
        SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(plain, plain.getInetAddress().getHostAddress(), plain.getPort(), true);
        socket.setUseClientMode(false);
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        OutputStream out = socket.getOutputStream();
        try {
            String line;
            while ((line = readLine(in)) != null) {
                String[] request = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
                byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
                in.readFully(body);
                int q = request[1].indexOf('?');
                String path = q < 0 ? request[1] : request[1].substring(0, q);
                Map<String, String> query = new HashMap<>();
                if (q >= 0) {
                    for (String pair : request[1].substring(q + 1).split("&")) {
                        int eq = pair.indexOf('=');
                        query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                    }
                }
                if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                    events(in, out, path, query.get("token"), headers.get("sec-websocket-key"));
                    return;
                }
                MeetingServer.Reply reply = meeting.handle(headers.get("host"), request[0], path, query, headers, body);
                int status = reply == null ? 404 : reply.status;
                byte[] bytes = reply == null ? new byte[0] : reply.body;
                out.write(("HTTP/1.1 " + status + " \r\nContent-Type: " + (reply == null ? "text/plain" : reply.contentType)
                        + "\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(bytes);
                out.flush();
            }
        } finally {
            socket.close();
        }
    }

    /** The event WebSocket (RFC 6455): the server's events as text frames; pings answered, a close echoed. */
    private void events(DataInputStream in, OutputStream out, String path, String token, String key) throws Exception {
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((key + WEBSOCKET_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        boolean[] closed = {false};
        MeetingServer.EventSocket socket = new MeetingServer.EventSocket() {
            @Override
            public void send(String text) {
                frame(out, 0x1, text.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void close() {
                closed[0] = true;
                frame(out, 0x8, new byte[0]);
            }
        };
        if (!meeting.openSocket(path, token, socket)) {
            socket.close();
        }
        try {
            while (true) {
                int first = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                long length = second & 0x7f;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[(second & 0x80) != 0 ? 4 : 0];
                in.readFully(mask);
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length && mask.length > 0; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int opcode = first & 0x0f;
                if (opcode == 0x8) {
                    if (!closed[0]) socket.close();
                    return;
                }
                if (opcode == 0x9) {
                    frame(out, 0xA, payload);
                }
            }
        } finally {
            meeting.closeSocket(socket);
        }
    }

    /** One unmasked, final frame (server to client), written at once. */
    private static void frame(OutputStream out, int opcode, byte[] payload) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x80 | opcode);
        if (payload.length < 126) {
            f.write(payload.length);
        } else if (payload.length < 65536) {
            f.write(126);
            f.write(payload.length >> 8);
            f.write(payload.length & 0xff);
        } else {
            f.write(127);
            for (int shift = 56; shift >= 0; shift -= 8) f.write((int) ((long) payload.length >> shift) & 0xff);
        }
        f.write(payload, 0, payload.length);
        synchronized (out) {
            try {
                out.write(f.toByteArray());
                out.flush();
            } catch (IOException e) {
                // the client went away
            }
        }
    }

    /** A line of the request head without its CRLF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') line.write(b);
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1.name());
    }

    private static String decode(String s) throws IOException {
        return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
    }
}
