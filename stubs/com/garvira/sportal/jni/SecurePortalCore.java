/*
 * Stand-in for the core of the native library "secure_portal" (LibSecurePortal's natives
 * nativeGetPort, nativeExeCmd, nativeLogWrite), which no registry serves. The build makes a small
 * libsecure_portal.so with gcc (stubs/native/secure_portal.c) whose three JNI functions hand each
 * call to the static methods here, so LibSecurePortal loads and calls it unchanged.
 *
 * What it does, as SPLibBridge and its callers use it:
 * - keeps the session settings the Java side sets (device info, VPN address, user data, bypass,
 *   tunnel state, SSL fingerprints, timeouts, auth extras);
 * - "message": sends a gateway message to the VPN gateway over HTTPS (POST /sac/<msgid> on
 *   vpn_host:vpn_port, JSON in and out), checking a pinned certificate fingerprint when one was
 *   put for that address; "ssl_fingerprint_check" compares a server's certificate fingerprint;
 * - a loopback server (nativeGetPort 0x10): "JRPC" JSON-RPC frames, an HTTP proxy (CONNECT and
 *   plain requests, connected directly: there is no tunnel here), and the tunnel handshake frame
 *   of GatewayLink (answered through the gateway; the tunnel's packets are then dropped, this
 *   stand-in carries no IP traffic); nativeGetPort 0x11 maps a remote address to a loopback port;
 * - TOTP (RFC 6238), AES in place of the SM4/AES vspace cipher, RSA for SecID bind data,
 *   PKCS#12 extraction, a connect probe. The TF-card (SM2) commands answer that no card is present.
 */
package com.garvira.sportal.jni;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SecurePortalCore {
    static final int ERR_PARAM = 0x0F000010;
    static final int ERR_CONNECT = 0x0F000002;
    static final int ERR_CERT = 0x0F000003;
    static final int ERR_NO_TFCARD = 0x0F0000F1;
    static final int ERR_UNKNOWN_CMD = 0x0F0000FF;
    static final int TAG_CONTROL = 0x01000001;

    private static final Map<String, JSONObject> settings = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    private static final Map<String, String> fingerprints = Collections.synchronizedMap(new HashMap<String, String>());
    private static volatile boolean tunnelEnabled = false;
    private static volatile String logLevel = "info";
    private static volatile int timeoutConnect = 8000, timeoutIO = 30000;
    private static ServerSocket loopback;

    private SecurePortalCore() {
    }

    // ---- the three natives ----

    /** 0x10: the loopback server's port; 0x11: a loopback port relaying to host:port. */
    public static synchronized int getPort(int type, String host, int port) {
        try {
            if (type == 0x10) {
                if (loopback == null) {
                    loopback = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                    accept(loopback, null, 0);
                }
                return loopback.getLocalPort();
            } else if (type == 0x11) {
                ServerSocket map = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                accept(map, host, port);
                return map.getLocalPort();
            }
        } catch (Exception ex) {
            log("getPort " + ex);
        }
        return 0;
    }

    /** Runs cmd; its JSON answer (with _errcode, _errmsg) goes into rsp when it fits. */
    public static int exeCmd(String cmd, String param, byte[] rsp, int rspSize) {
        JSONObject answer = execute(cmd, parse(param));
        int errcode = answer.optInt("_errcode", 0);
        if (rsp != null) {
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            if (bytes.length < Math.min(rspSize, rsp.length)) {
                System.arraycopy(bytes, 0, rsp, 0, bytes.length);
            }
        }
        return errcode;
    }

    public static int logWrite(byte[] b, int len) {
        log(new String(b, 0, Math.max(0, Math.min(len, b.length)), StandardCharsets.UTF_8));
        return 0;
    }

    // ---- commands ----

    static JSONObject execute(String cmd, JSONObject p) {
        log("cmd " + cmd);
        try {
            switch (cmd) {
                case "":
                    return ok();
                case "sys_set_info":
                case "session_set_bypass":
                case "session_set_ncdata":
                case "session_set_auth_extra":
                case "tunnel_set_option":
                case "ssl_certificate_set":
                case "session_set_vpn":
                    settings.put(cmd, p);
                    return ok();
                case "session_set_userdata":
                    settings.put(cmd, p);
                    tunnelEnabled = p.optInt("uid") > 0;
                    return ok();
                case "session_get_vpn": {
                    JSONObject vpn = setting("session_set_vpn");
                    String host = vpn.optString("vpn_host");
                    return ok().put("vpn_ip", host.isEmpty() ? "" : InetAddress.getByName(host).getHostAddress())
                            .put("vpn_port", vpn.optString("vpn_port"));
                }
                case "session_get_whoami":
                    return ok().put("_errcode", setting("session_set_userdata").optInt("uid"));
                case "session_set_tunnel": {
                    int state = p.optInt("state");
                    if (state == 1) tunnelEnabled = true;
                    if (state == 2) tunnelEnabled = false;
                    return ok().put("tunnel_enable", tunnelEnabled ? 1 : 0);
                }
                case "sys_get_hook":
                    // This stand-in hooks no sockets of the app.
                    return ok().put("net", 0).put("vspace", 0);
                case "get_debug":
                    return ok().put("debug", 0).put("log_level_name", logLevel);
                case "log_set_trace":
                case "log_set_debug":
                case "log_set_info":
                case "log_set_error":
                    logLevel = cmd.substring("log_set_".length());
                    return ok();
                case "sys_log_perform":
                    return ok().put("filepath", logFile().getAbsolutePath());
                case "sys_set_ssl_timeout":
                    timeoutConnect = p.optInt("vpn_timeout_connect", timeoutConnect);
                    timeoutIO = p.optInt("vpn_timeout_io", timeoutIO);
                    return ok();
                case "ssl_fingerprint_put":
                    if (p.optString("host").isEmpty()) fingerprints.clear();
                    else fingerprints.put(p.optString("host") + ":" + p.optString("port"), p.optString("fingerprint"));
                    return ok();
                case "message":
                    return "ssl_fingerprint_check".equals(p.optString("msgid")) ? checkFingerprint(p) : gateway(p);
                case "tools_probe_connect":
                    return probe(p.optString("url"));
                case "token_generate_totp":
                    return totp(p);
                case "vspace_crypt_buffer":
                    return cryptBuffer(p);
                case "vspace_crypt_file":
                    return cryptFile(p);
                case "vspace_erase":
                    // There is no virtual space in this stand-in, so nothing to erase.
                    return ok();
                case "secid_encrypt_authinfo":
                    return encryptAuthinfo(p);
                case "secid_encrypt_backup":
                case "secid_decrypt_backup":
                    return backup(cmd.equals("secid_encrypt_backup"), p);
                case "sys_ssl_extract_pfx":
                    return extractPfx(p);
                case "sys_set_ssl_smx":
                case "sys_ssl_read_key":
                case "sys_ssl_sign_cert":
                    return fail(ERR_NO_TFCARD, "no SM2 TF card on this device");
                default:
                    return fail(ERR_UNKNOWN_CMD, "unknown command " + cmd);
            }
        } catch (Exception ex) {
            return fail(ERR_PARAM, String.valueOf(ex.getMessage()));
        }
    }

    /** Sends one gateway message: POST https://host:port/sac/<msgid>. */
    static JSONObject gateway(JSONObject p) {
        String host = p.optString("host");
        int port = p.optInt("port", 443);
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https", host, port, "/sac/" + p.optString("msgid"));
            conn = (HttpURLConnection) url.openConnection();
            String pinned = fingerprints.get(host + ":" + port);
            if (pinned != null && conn instanceof HttpsURLConnection) {
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(null, new TrustManager[]{new PinnedTrust(pinned)}, new SecureRandom());
                ((HttpsURLConnection) conn).setSSLSocketFactory(ctx.getSocketFactory());
            }
            conn.setConnectTimeout(timeoutConnect);
            conn.setReadTimeout(timeoutIO);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            JSONObject body = new JSONObject();
            body.put("ticket", p.optString("ticket"));
            body.put("data", p.optJSONObject("data") != null ? p.optJSONObject("data") : new JSONObject());
            body.put("client", setting("sys_set_info"));
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            JSONObject answer = parse(in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8));
            if (code != 200) {
                return fail(ERR_CONNECT, "gateway answered HTTP " + code);
            }
            answer.put("_errcode", answer.optInt("errcode"));
            answer.put("_errmsg", answer.optString("errmsg"));
            answer.remove("errcode");
            answer.remove("errmsg");
            return answer;
        } catch (javax.net.ssl.SSLException ex) {
            return fail(ERR_CERT, "certificate check failed: " + ex.getMessage());
        } catch (Exception ex) {
            return fail(ERR_CONNECT, "cannot reach " + host + ":" + port + ": " + ex.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Base64 SHA-256 of the server's certificate, as ssl_fingerprint_put takes it. */
    static String fingerprint(X509Certificate cert) throws Exception {
        return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()), Base64.NO_WRAP);
    }

    static JSONObject checkFingerprint(JSONObject p) {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{new PinnedTrust(p.optString("fingerprint"))}, new SecureRandom());
            try (SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket()) {
                s.connect(new InetSocketAddress(p.optString("host"), p.optInt("port", 443)), timeoutConnect);
                s.startHandshake();
            }
            return ok();
        } catch (Exception ex) {
            return fail(ERR_CERT, "fingerprint does not match");
        }
    }

    /** Trusts a server whose certificate has the pinned fingerprint, and no other. */
    static final class PinnedTrust implements X509TrustManager {
        private final String pinned;

        PinnedTrust(String pinned) {
            this.pinned = pinned;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("client certificates are not checked here");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                if (chain.length > 0 && fingerprint(chain[0]).equals(pinned)) return;
            } catch (Exception ignored) {
            }
            throw new CertificateException("certificate fingerprint does not match");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    static JSONObject probe(String url) throws Exception {
        URI uri = new URI(url.contains("://") ? url : "https://" + url);
        int port = uri.getPort() > 0 ? uri.getPort() : ("http".equals(uri.getScheme()) ? 80 : 443);
        long start = System.currentTimeMillis();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(uri.getHost(), port), timeoutConnect);
        } catch (Exception ex) {
            return fail(ERR_CONNECT, "连接失败");
        }
        return ok().put("delay", Math.max(1, System.currentTimeMillis() - start));
    }

    /** RFC 6238: HMAC of the time step over the key (hex, or text) joined with the mask. */
    static JSONObject totp(JSONObject p) throws Exception {
        String key = p.optString("key");
        byte[] secret = key.matches("([0-9a-fA-F]{2})+") ? hex(key) : key.getBytes(StandardCharsets.UTF_8);
        byte[] mask = p.optString("mask").getBytes(StandardCharsets.UTF_8);
        byte[] k = new byte[secret.length + mask.length];
        System.arraycopy(secret, 0, k, 0, secret.length);
        System.arraycopy(mask, 0, k, secret.length, mask.length);
        long step = Math.max(1, p.optLong("step", 30));
        int digits = p.optInt("digits", 6);
        long now = System.currentTimeMillis() / 1000 + p.optLong("offset");
        String algo = "Hmac" + p.optString("algo", "sha1").toUpperCase().replace("-", "");
        Mac mac = Mac.getInstance(algo);
        mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, algo));
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(now / step).array());
        int off = h[h.length - 1] & 0x0F;
        int bin = ((h[off] & 0x7F) << 24) | ((h[off + 1] & 0xFF) << 16) | ((h[off + 2] & 0xFF) << 8) | (h[off + 3] & 0xFF);
        String token = String.valueOf(bin % (int) Math.pow(10, digits));
        while (token.length() < digits) token = "0" + token;
        return ok().put("token_totp", token).put("left", step - now % step);
    }

    /** AES-128-CBC, key SHA-256(password)[0..16], random IV before the cipher text. */
    static byte[] aes(boolean enc, byte[] data, String password) throws Exception {
        byte[] key = new byte[16];
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)), 0, key, 0, 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        if (enc) {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = c.doFinal(data);
            byte[] out = new byte[16 + body.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        }
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return c.doFinal(data, 16, data.length - 16);
    }

    static JSONObject cryptBuffer(JSONObject p) throws Exception {
        boolean enc = "1".equals(p.optString("encrypt"));
        byte[] out = aes(enc, Base64.decode(p.optString("base64"), Base64.NO_WRAP), p.optString("password"));
        return ok().put("base64", Base64.encodeToString(out, Base64.NO_WRAP));
    }

    /** The file is rewritten whole; cipher_tail carries the IV (kept by the Java side). */
    static JSONObject cryptFile(JSONObject p) throws Exception {
        boolean enc = "1".equals(p.optString("encrypt"));
        String password = new String(Base64.decode(p.optString("password"), Base64.NO_WRAP), StandardCharsets.UTF_8);
        byte[] data;
        try (InputStream in = new FileInputStream(p.optString("src_file"))) {
            data = readAll(in);
        }
        byte[] out;
        String tail = "";
        if (enc) {
            byte[] all = aes(true, data, password);
            tail = Base64.encodeToString(all, 0, 16, Base64.NO_WRAP);
            out = new byte[all.length - 16];
            System.arraycopy(all, 16, out, 0, out.length);
        } else {
            byte[] iv = Base64.decode(p.optString("cipher_tail"), Base64.NO_WRAP);
            byte[] all = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(data, 0, all, iv.length, data.length);
            out = aes(false, all, password);
        }
        try (OutputStream o = new FileOutputStream(p.optString("dst_file"))) {
            o.write(out);
        }
        return ok().put("cipher_tail", tail);
    }

    /** RSA (PKCS#1) with the server's public key (Base64 X.509). */
    static JSONObject encryptAuthinfo(JSONObject p) throws Exception {
        byte[] der = Base64.decode(p.optString("pubkey").replaceAll("-----[^-]+-----|\\s", ""), Base64.DEFAULT);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der)));
        byte[] out = c.doFinal(p.optString("bind_data").getBytes(StandardCharsets.UTF_8));
        return ok().put("bind_data", Base64.encodeToString(out, Base64.NO_WRAP));
    }

    static JSONObject backup(boolean enc, JSONObject p) {
        try {
            String data = p.optString("backup_data");
            byte[] out = aes(enc, enc ? data.getBytes(StandardCharsets.UTF_8) : Base64.decode(data, Base64.NO_WRAP),
                    p.optString("password"));
            return ok().put("backup_data", enc ? Base64.encodeToString(out, Base64.NO_WRAP) : new String(out, StandardCharsets.UTF_8));
        } catch (Exception ex) {
            return fail(ERR_PARAM, "wrong password or data");
        }
    }

    static JSONObject extractPfx(JSONObject p) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new java.io.ByteArrayInputStream(Base64.decode(p.optString("pfx_base64"), Base64.NO_WRAP)),
                p.optString("password").toCharArray());
        JSONArray pems = new JSONArray();
        for (Enumeration<String> e = ks.aliases(); e.hasMoreElements(); ) {
            Certificate[] chain = ks.getCertificateChain(e.nextElement());
            for (int i = 0; chain != null && i < chain.length; i++) {
                String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.encodeToString(chain[i].getEncoded(), Base64.DEFAULT)
                        + "-----END CERTIFICATE-----\n";
                pems.put(Base64.encodeToString(pem.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            }
        }
        return ok().put("pem_base64", pems);
    }

    // ---- the loopback server ----

    /** Serves each connection of server: the loopback protocols, or a relay to host:port. */
    static void accept(final ServerSocket server, final String host, final int port) {
        Thread t = new Thread("secure-portal-loopback") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        Thread w = new Thread("secure-portal-conn") {
                            @Override
                            public void run() {
                                try {
                                    if (host != null) relay(s, new Socket(host, port));
                                    else serve(s);
                                } catch (Exception ex) {
                                    close(s);
                                }
                            }
                        };
                        w.setDaemon(true);
                        w.start();
                    } catch (Exception ex) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    static void serve(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] head = new byte[4];
        in.readFully(head);
        String tag = new String(head, StandardCharsets.ISO_8859_1);
        if (tag.equals("JRPC")) {
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            JSONObject req = parse(new String(body, StandardCharsets.UTF_8));
            JSONObject params = req.optJSONObject("params") != null ? req.optJSONObject("params") : new JSONObject();
            JSONObject answer = new JSONObject().put("jsonrpc", "2.0").put("id", req.opt("id"))
                    .put("result", execute(req.optString("method"), params));
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            OutputStream o = s.getOutputStream();
            o.write(ByteBuffer.allocate(4).putInt(out.length).array());
            o.write(out);
            o.flush();
            close(s);
        } else if (ByteBuffer.wrap(head).getInt() == TAG_CONTROL) {
            tunnel(s, in);
        } else {
            proxy(s, in, tag);
        }
    }

    /** The tunnel handshake, answered through the gateway; later frames are read and dropped. */
    static void tunnel(Socket s, DataInputStream in) throws Exception {
        int len = in.readInt() - 4;
        in.readInt();
        byte[] body = new byte[len];
        in.readFully(body);
        JSONObject hello = parse(new String(body, StandardCharsets.UTF_8));
        JSONObject vpn = setting("session_set_vpn");
        JSONObject msg = new JSONObject().put("msgid", "nc_authorize").put("host", vpn.optString("vpn_host"))
                .put("port", vpn.optInt("vpn_port", 443)).put("ticket", hello.optString("ticket"))
                .put("data", new JSONObject().put("username", hello.optString("username"))
                        .put("utun_ip", hello.optString("utun_ip")));
        byte[] out = gateway(msg).toString().getBytes(StandardCharsets.UTF_8);
        OutputStream o = s.getOutputStream();
        o.write(ByteBuffer.allocate(12).putInt(TAG_CONTROL).putInt(out.length + 4).putInt(0).array());
        o.write(out);
        o.flush();
        byte[] buf = new byte[16 * 1024];
        while (in.read(buf) > 0) {
            // packets of the tunnel: not carried by this stand-in
        }
        close(s);
    }

    /** An HTTP proxy connecting directly: CONNECT host:port, or a request with an absolute URL. */
    static void proxy(Socket s, DataInputStream in, String first) throws Exception {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.write(first.getBytes(StandardCharsets.ISO_8859_1));
        while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0 || head.size() > 64 * 1024) {
                close(s);
                return;
            }
            head.write(b);
        }
        String text = head.toString("ISO-8859-1");
        String[] line = text.substring(0, text.indexOf("\r\n")).split(" ");
        if (line.length < 3) {
            close(s);
            return;
        }
        if (line[0].equals("CONNECT")) {
            int colon = line[1].lastIndexOf(':');
            Socket remote = new Socket();
            try {
                remote.connect(new InetSocketAddress(line[1].substring(0, colon), Integer.parseInt(line[1].substring(colon + 1))), timeoutConnect);
            } catch (Exception ex) {
                s.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                close(s);
                return;
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            relay(s, remote);
        } else {
            URI uri = new URI(line[1]);
            Socket remote = new Socket(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 80);
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) path += "?" + uri.getRawQuery();
            String rest = text.substring(text.indexOf("\r\n"));
            remote.getOutputStream().write((line[0] + " " + path + " " + line[2] + rest).getBytes(StandardCharsets.ISO_8859_1));
            relay(s, remote);
        }
    }

    /** Copies both ways until either side closes. */
    static void relay(final Socket a, final Socket b) {
        Thread t = new Thread("secure-portal-relay") {
            @Override
            public void run() {
                pump(b, a);
            }
        };
        t.setDaemon(true);
        t.start();
        pump(a, b);
    }

    static void pump(Socket from, Socket to) {
        byte[] buf = new byte[16 * 1024];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (Exception ignored) {
        }
        close(from);
        close(to);
    }

    // ---- helpers ----

    static JSONObject setting(String cmd) {
        JSONObject json = settings.get(cmd);
        return json != null ? json : new JSONObject();
    }

    static JSONObject ok() {
        try {
            return new JSONObject().put("_errcode", 0).put("_errmsg", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject fail(int code, String msg) {
        try {
            return new JSONObject().put("_errcode", code).put("_errmsg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject parse(String text) {
        try {
            return new JSONObject(text == null || text.isEmpty() ? "{}" : text);
        } catch (Exception ex) {
            return new JSONObject();
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    static void close(Socket s) {
        try {
            s.close();
        } catch (Exception ignored) {
        }
    }

    /** The core's log: one line per command, in the log_dir given by sys_set_info. */
    static File logFile() {
        String dir = setting("sys_set_info").optString("log_dir");
        return new File(dir.isEmpty() ? System.getProperty("java.io.tmpdir") : dir, "vpncore.log");
    }

    static synchronized void log(String line) {
        try (FileWriter w = new FileWriter(logFile(), true)) {
            w.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (Exception ignored) {
        }
    }
}
