// Stand-in meeting server for com.selbemex (the video meeting SDK): the api server (checkJoin,
// dial-out join, account login, platform, SDK authorization) and the MCU (sessions and tokens,
// participants and their calls with SDP offer and answer, conference and participant controls,
// chat, presentation, and the event WebSockets of meetings and of logged-in accounts).
// State: conferences and accounts from the seed, and the participants, calls, tokens and invites
// that the clients make. Every answer is computed from that state.
package standin.meeting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class MeetingServer {

    /** An answer: status, content type and body. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An open event WebSocket. */
    public interface EventSocket {
        void send(String text);

        void close();
    }

    static final int TOKEN_SECONDS = 120;

    static class Conference {
        String number, alias, hostPin, guestPin, sipkey, companyId;
        boolean canRecord, canLive, locked, guestsMuted, whiteboard, recording, living;
        String hostLayout = "1:7", guestLayout = "1:7";
        final Map<String, Participant> participants = new LinkedHashMap<>();
        byte[] presentation;
        int presentationFrame;
        String presenter;
    }

    static class Participant {
        String uuid, displayName, role, token, protocol = "WebRTC", direction = "in", overlay;
        long expires, ssrc, rtxSsrc;
        boolean muted, vmuted, stick, hasMedia, localAudioOff, localCameraOff, audioModel;
        EventSocket socket;
        Invite invite;
        final Map<String, Call> calls = new LinkedHashMap<>();
    }

    static class Call {
        String uuid, clayout, answer;
        boolean presentation, acked;
    }

    static class Account {
        String account, password, displayName, token, owner = "";
        long expires;
        EventSocket socket;
    }

    static class Invite {
        Conference conference;
        Participant placeholder;
        Account account;
        String token, time, bsskey;
    }

    private final String mcuHost;
    private final String livePushAddr;
    private final Map<String, Conference> conferences = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Invite> invites = new LinkedHashMap<>();
    private final AtomicLong ssrcs = new AtomicLong(3000);

    /**
     * The seed: {"mcuHost":..,"livePushAddr":..,"conferences":[{"number","alias","hostPin",
     * "guestPin","sipkey","companyId","record","live"}],"accounts":[{"account","password",
     * "displayName"}]}.
     */
    public MeetingServer(JsonObject seed) {
        mcuHost = seed.get("mcuHost").getAsString();
        livePushAddr = seed.get("livePushAddr").getAsString();
        for (JsonElement e : seed.getAsJsonArray("conferences")) {
            JsonObject o = e.getAsJsonObject();
            Conference c = new Conference();
            c.number = o.get("number").getAsString();
            c.alias = o.get("alias").getAsString();
            c.hostPin = o.get("hostPin").getAsString();
            c.guestPin = o.has("guestPin") ? o.get("guestPin").getAsString() : "";
            c.sipkey = o.get("sipkey").getAsString();
            c.companyId = o.get("companyId").getAsString();
            c.canRecord = o.has("record") && o.get("record").getAsBoolean();
            c.canLive = o.has("live") && o.get("live").getAsBoolean();
            conferences.put(c.alias, c);
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.account = o.get("account").getAsString();
            a.password = o.get("password").getAsString();
            a.displayName = o.get("displayName").getAsString();
            accounts.put(a.account, a);
        }
    }

    // ------------------------------------------------------------------ HTTP

    /**
     * Answers one request. host: the request's host; path without the query; query: its decoded
     * parameters; headers: by lower-case name; body: raw bytes (JSON, or a multipart upload).
     * Null when the path is none of this server's.
     */
    public synchronized Reply handle(String host, String method, String path, Map<String, String> query,
                                     Map<String, String> headers, byte[] body) {
        String text = body == null ? "" : new String(body, StandardCharsets.UTF_8);
        if (path.startsWith("/api/v3/")) {
            return api(path, text, headers);
        }
        if (path.startsWith("/api/services/")) {
            String[] p = path.substring("/api/services/".length()).split("/", 2);
            Conference c = conferences.get(p[0]);
            if (c == null) {
                return failed(404, "Conference not found");
            }
            String token = headers.containsKey("token") ? headers.get("token") : query.get("token");
            return service(c, p.length > 1 ? p[1] : "", method, token, headers, text, body, query);
        }
        if (path.startsWith("/api/registrations/")) {
            String[] p = path.substring("/api/registrations/".length()).split("/", 2);
            return registration(p[0], p.length > 1 ? p[1] : "", headers);
        }
        return null;
    }

    private Reply api(String path, String text, Map<String, String> headers) {
        JsonObject in = parse(text);
        switch (path) {
            case "/api/v3/meet/checkJoin.shtml": {
                Conference c = byNumber(str(in, "joinAccount"));
                if (c == null) {
                    return code(404, "the meeting does not exist");
                }
                String pin = str(in, "joinPwd");
                if (!pin.equals(c.hostPin) && !pin.equals(c.guestPin)) {
                    return code(403, "wrong meeting password");
                }
                return joinReply(c, pin);
            }
            case "/api/v3/meet/conference/meet/dot_out_call.shtml":
            case "/api/v3/app/conference/meet/dot_out_call.shtml": {
                String number = str(in, "joinAccount");
                for (Invite invite : invites.values()) {
                    Conference c = invite.conference;
                    if ((c.number.equals(number) || c.alias.equals(number)) && invite.time.equals(str(in, "timestamp"))
                            && invite.bsskey.equals(str(in, "secret_key"))) {
                        invites.remove(invite.token);
                        removeParticipant(c, invite.placeholder, null);
                        return joinReply(c, c.guestPin.isEmpty() ? c.hostPin : c.guestPin);
                    }
                }
                return code(403, "the invitation is not valid");
            }
            case "/api/v3/app/user/login/verify_user.shtml": {
                Account a = accounts.get(str(in, "account"));
                if (a == null || !a.password.equals(str(in, "pwd"))) {
                    return code(401, "wrong account or password");
                }
                JsonObject user = new JsonObject();
                user.addProperty("account", a.account);
                user.addProperty("display_name", a.displayName);
                return code(200, user);
            }
            case "/api/v3/app/getPlatform": {
                JsonObject data = new JsonObject();
                data.addProperty("platform", "yunshi");
                data.addProperty("mcuHost", mcuHost);
                data.addProperty("livePushAddr", livePushAddr);
                JsonObject out = new JsonObject();
                out.addProperty("code", 200);
                out.add("data", data);
                return Reply.json(200, out);
            }
            case "/api/v3/app/sdk/authorize":
                // The SDK licence: this stand-in authorizes no device.
                return code(403, "this device is not authorized");
            default:
                return null;
        }
    }

    private Reply joinReply(Conference c, String pin) {
        JsonObject r = new JsonObject();
        r.addProperty("mcuHost", mcuHost);
        r.addProperty("alias", c.alias);
        r.addProperty("sipkey", c.sipkey);
        r.addProperty("companyId", c.companyId);
        r.addProperty("isRecord", c.canRecord);
        r.addProperty("isLive", c.canLive);
        r.addProperty("password", pin);
        return code(200, r);
    }

    private Reply service(Conference c, String request, String method, String token, Map<String, String> headers,
                          String text, byte[] body, Map<String, String> query) {
        JsonObject in = parse(text);
        if (request.equals("new_session")) {
            return newSession(c, headers.get("pin"), in);
        }
        if (request.equals("end_session") && invites.containsKey(token)) {
            Invite invite = invites.remove(token); // the invited account turned the call down
            removeParticipant(c, invite.placeholder, null);
            return ok(new JsonPrimitive(true));
        }
        Participant me = byToken(c, token);
        if (me == null) {
            return failed(403, "Invalid TOKEN");
        }
        if (request.startsWith("participants/")) {
            String[] p = request.substring("participants/".length()).split("/", 2);
            Participant target = c.participants.get(p[0]);
            if (target == null) {
                return failed(404, "Participant not found");
            }
            return participantRequest(c, me, target, p.length > 1 ? p[1] : "", in, headers);
        }
        switch (request) {
            case "refresh_session": {
                me.token = newToken();
                me.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
                JsonObject r = new JsonObject();
                r.addProperty("token", me.token);
                r.addProperty("role", tokenRole(me));
                r.addProperty("expires", String.valueOf(TOKEN_SECONDS));
                return ok(r);
            }
            case "end_session":
                removeParticipant(c, me, null);
                return ok(new JsonPrimitive(true));
            case "service_status":
                return ok(status(c));
            case "message": {
                JsonObject m = new JsonObject();
                m.addProperty("uuid", me.uuid);
                m.addProperty("origin", me.displayName);
                m.addProperty("type", str(in, "type"));
                m.addProperty("payload", str(in, "payload"));
                for (Participant p : c.participants.values()) {
                    if (p != me) event(p, "message_received", m);
                }
                return ok(new JsonPrimitive(true));
            }
            case "presentation": {
                byte[] image = MultipartFile.first(headers.get("content-type"), body);
                if (image == null) {
                    return failed(400, "No picture");
                }
                boolean started = c.presenter != null;
                c.presentation = image;
                c.presenter = me.uuid;
                c.presentationFrame++;
                for (Participant p : c.participants.values()) {
                    if (p == me) continue;
                    if (!started) {
                        JsonObject d = new JsonObject();
                        d.addProperty("presenter_uuid", me.uuid);
                        d.addProperty("presenter_name", me.displayName);
                        event(p, "presentation_start", d);
                    }
                    JsonObject f = new JsonObject();
                    f.addProperty("_command", "event");
                    f.addProperty("_eventName", "presentation_frame");
                    f.addProperty("_eventId", String.valueOf(c.presentationFrame));
                    send(p, f);
                }
                return ok(new JsonPrimitive(true));
            }
            case "presentation.jpeg":
                if (c.presentation == null || !String.valueOf(c.presentationFrame).equals(query.get("id"))) {
                    return failed(404, "No presentation");
                }
                return new Reply(200, "image/jpeg", c.presentation);
            default:
                break;
        }
        if (!"chair".equals(me.role)) {
            return failed(403, "Only a host may do this");
        }
        switch (request) {
            case "lock":
            case "unlock":
                c.locked = request.equals("lock");
                serviceUpdate(c);
                return ok(new JsonPrimitive(true));
            case "muteguests":
            case "unmuteguests":
                c.guestsMuted = request.equals("muteguests");
                for (Participant p : c.participants.values()) {
                    if ("guest".equals(p.role)) {
                        p.muted = c.guestsMuted;
                        participantUpdate(c, p);
                    }
                }
                serviceUpdate(c);
                return ok(new JsonPrimitive(true));
            case "disconnect":
                for (Participant p : new ArrayList<>(c.participants.values())) {
                    removeParticipant(c, p, "Conference terminated by a host");
                }
                return ok(new JsonPrimitive(true));
            case "override_layout": {
                JsonArray layouts = in.has("layouts") ? in.getAsJsonArray("layouts") : new JsonArray();
                for (JsonElement e : layouts) {
                    JsonObject l = e.getAsJsonObject();
                    if ("hosts".equals(str(l, "audience"))) c.hostLayout = str(l, "layout");
                    else c.guestLayout = str(l, "layout");
                }
                sendLayouts(c);
                return ok(new JsonPrimitive(true));
            }
            case "dial":
                return dial(c, me, in);
            case "live":
            case "unlive":
                if (!c.canLive) return failed(403, "Live streaming is not enabled");
                c.living = request.equals("live");
                serviceUpdate(c);
                return ok(new JsonPrimitive(true));
            case "record":
            case "unrecord":
                if (!c.canRecord) return failed(403, "Recording is not enabled");
                c.recording = request.equals("record");
                serviceUpdate(c);
                return ok(new JsonPrimitive(true));
            case "start_whiteboard":
            case "stop_whiteboard":
                c.whiteboard = request.equals("start_whiteboard");
                serviceUpdate(c);
                return ok(new JsonPrimitive(true));
            default:
                return failed(404, "Unknown request " + request);
        }
    }

    private Reply newSession(Conference c, String pin, JsonObject in) {
        if (pin == null || (!pin.equals(c.hostPin) && !pin.equals(c.guestPin))) {
            return failed(403, "Invalid PIN");
        }
        if (c.locked) {
            return failed(403, "The conference is locked");
        }
        Participant p = new Participant();
        p.uuid = UUID.randomUUID().toString();
        p.displayName = in.has("display_name") ? str(in, "display_name") : "";
        p.role = pin.equals(c.hostPin) ? "chair" : "guest";
        p.muted = "guest".equals(p.role) && c.guestsMuted;
        p.token = newToken();
        p.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
        p.ssrc = ssrcs.incrementAndGet();
        p.rtxSsrc = ssrcs.incrementAndGet();
        c.participants.put(p.uuid, p);
        for (Participant other : c.participants.values()) {
            if (other != p) event(other, "participant_create", participant(p));
        }
        JsonObject r = new JsonObject();
        r.addProperty("token", p.token);
        r.addProperty("participant_uuid", p.uuid);
        r.addProperty("role", tokenRole(p));
        r.addProperty("owner", "");
        r.addProperty("service_type", "conference");
        r.addProperty("call_type", "video");
        r.addProperty("chat_enabled", true);
        r.addProperty("expires", String.valueOf(TOKEN_SECONDS));
        r.addProperty("bandwidth_in", 1280);
        r.addProperty("bandwidth_out", 1280);
        return ok(r);
    }

    private Reply participantRequest(Conference c, Participant me, Participant target, String request,
                                     JsonObject in, Map<String, String> headers) {
        if (request.equals("calls")) {
            if (target != me) return failed(403, "Not your participant");
            return newCall(c, me, in);
        }
        if (request.startsWith("calls/")) {
            if (target != me) return failed(403, "Not your participant");
            String[] p = request.substring("calls/".length()).split("/", 2);
            Call call = me.calls.get(p[0]);
            if (call == null) return failed(404, "Call not found");
            switch (p.length > 1 ? p[1] : "") {
                case "ack":
                    call.acked = true;
                    if (!call.presentation) {
                        me.hasMedia = true;
                        participantUpdate(c, me);
                        sendLayouts(c);
                    }
                    return ok(new JsonPrimitive(true));
                case "update": {
                    String answer = answerFor(me, in);
                    if (answer == null) return failed(400, "Bad SDP");
                    call.answer = answer;
                    return ok(callResult(call));
                }
                case "clayout":
                    call.clayout = str(in, "clayout");
                    if (me.socket != null) event(me, "layout", layout(c, me, call));
                    return ok(new JsonPrimitive(true));
                case "disconnect":
                    me.calls.remove(call.uuid);
                    if (call.presentation && me.uuid.equals(c.presenter)) {
                        stopPresentation(c);
                    }
                    if (!call.presentation && me.calls.values().stream().noneMatch(x -> !x.presentation)) {
                        me.hasMedia = false;
                        participantUpdate(c, me);
                        sendLayouts(c);
                    }
                    return ok(new JsonPrimitive(true));
                default:
                    return failed(404, "Unknown call request");
            }
        }
        if (request.equals("changeLocalStatus")) {
            if (target != me) return failed(403, "Not your participant");
            me.localAudioOff = in.has("local_audio") && in.get("local_audio").getAsInt() == 1;
            me.localCameraOff = in.has("local_camera") && in.get("local_camera").getAsInt() == 1;
            me.audioModel = in.has("ismute") && in.get("ismute").getAsInt() == 1;
            participantUpdate(c, me);
            return ok(new JsonPrimitive(true));
        }
        if (!"chair".equals(me.role)) {
            return failed(403, "Only a host may do this");
        }
        switch (request) {
            case "mute":
            case "unmute":
                target.muted = request.equals("mute");
                break;
            case "hard_vmute":
            case "hard_uvmute":
                target.vmuted = request.equals("hard_vmute");
                break;
            case "stick":
            case "unstick":
                target.stick = request.equals("stick");
                sendLayouts(c);
                break;
            case "unlock":
                break;
            case "overlaytext":
                target.overlay = str(in, "text");
                break;
            case "role": {
                String role = str(in, "role");
                if (!role.equals("chair") && !role.equals("guest")) return failed(400, "Unknown role");
                target.role = role;
                break;
            }
            case "disconnect":
                removeParticipant(c, target, "Disconnected by a host");
                return ok(new JsonPrimitive(true));
            default:
                return failed(404, "Unknown participant request");
        }
        participantUpdate(c, target);
        return ok(new JsonPrimitive(true));
    }

    private Reply newCall(Conference c, Participant me, JsonObject in) {
        Call call = new Call();
        call.uuid = UUID.randomUUID().toString();
        if ("presentation".equals(str(in, "call_type"))) {
            call.presentation = true; // pictures come by upload, no media
        } else {
            call.presentation = "send".equals(str(in, "present"));
            call.clayout = str(in, "clayout");
            call.answer = answerFor(me, in);
            if (call.answer == null) return failed(400, "Bad SDP");
        }
        me.calls.put(call.uuid, call);
        if (call.presentation && "send".equals(str(in, "present"))) {
            c.presenter = me.uuid;
            JsonObject d = new JsonObject();
            d.addProperty("presenter_uuid", me.uuid);
            d.addProperty("presenter_name", me.displayName);
            for (Participant p : c.participants.values()) {
                if (p != me) event(p, "presentation_start", d);
            }
        }
        return ok(callResult(call));
    }

    private String answerFor(Participant me, JsonObject in) {
        return MeetingSdp.answer(str(in, "sdp"), me.ssrc + 100000, me.ssrc + 200000, me.rtxSsrc + 200000);
    }

    private JsonObject callResult(Call call) {
        JsonObject r = new JsonObject();
        r.addProperty("call_uuid", call.uuid);
        if (call.answer != null) r.addProperty("sdp", call.answer);
        return r;
    }

    private Reply dial(Conference c, Participant me, JsonObject in) {
        String destination = str(in, "destination");
        String protocol = str(in, "protocol");
        String name = str(in, "remote_display_name");
        Account account = accounts.get(destination);
        boolean streaming = protocol.equals("rtmp") && destination.startsWith("rtmp://" + livePushAddr + "/");
        if (!streaming && account == null) {
            return failed(400, "Destination not reachable: " + destination);
        }
        Participant p = new Participant();
        p.uuid = UUID.randomUUID().toString();
        p.displayName = streaming ? name : account.displayName;
        p.role = "chair".equals(str(in, "role")) ? "chair" : "guest";
        p.protocol = protocol;
        p.direction = "out";
        p.hasMedia = streaming;
        c.participants.put(p.uuid, p);
        for (Participant other : c.participants.values()) {
            if (other != p) event(other, "participant_create", participant(p));
        }
        if (streaming) {
            if (name.equals("anonymous_living")) c.living = true;
            if (name.equals("anonymous_recorder")) c.recording = true;
        } else {
            Invite invite = new Invite();
            invite.conference = c;
            invite.placeholder = p;
            invite.account = account;
            invite.token = newToken();
            invite.time = String.valueOf(System.currentTimeMillis());
            invite.bsskey = MeetingSdp.randomString(32);
            invites.put(invite.token, invite);
            p.invite = invite;
            if (account.socket != null) {
                JsonObject d = new JsonObject();
                d.addProperty("conference_alias", c.alias);
                d.addProperty("remote_alias", me.uuid);
                d.addProperty("remote_display_name", me.displayName);
                d.addProperty("service_type", "conference");
                d.addProperty("owner", "");
                d.addProperty("token", invite.token);
                d.addProperty("time", invite.time);
                d.addProperty("bsskey", invite.bsskey);
                account.socket.send(eventText("incoming", d));
            }
        }
        JsonArray r = new JsonArray();
        r.add(p.uuid);
        return ok(r);
    }

    private Reply registration(String accountName, String request, Map<String, String> headers) {
        Account a = accounts.get(accountName);
        if (a == null) {
            return failed(404, "Unknown account");
        }
        switch (request) {
            case "new_session": {
                String auth = headers.get("authorization");
                String expected = "x-cloud-basic " + Base64.getEncoder().encodeToString(
                        (a.account.split("@")[0] + ":" + a.password).getBytes(StandardCharsets.UTF_8));
                if (!expected.equals(auth)) {
                    return failed(401, "Wrong account or password");
                }
                a.token = newToken();
                a.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
                JsonObject r = new JsonObject();
                r.addProperty("token", a.token);
                r.addProperty("owner", a.owner);
                r.addProperty("expires", String.valueOf(TOKEN_SECONDS));
                return ok(r);
            }
            case "refresh_session":
            case "end_session": {
                if (a.token == null || !a.token.equals(headers.get("token")) || a.expires < System.currentTimeMillis()) {
                    return failed(403, "Invalid TOKEN");
                }
                if (request.equals("end_session")) {
                    a.token = null;
                    if (a.socket != null) a.socket.close();
                    a.socket = null;
                    return ok(new JsonPrimitive(true));
                }
                a.token = newToken();
                a.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
                JsonObject r = new JsonObject();
                r.addProperty("token", a.token);
                r.addProperty("expires", String.valueOf(TOKEN_SECONDS));
                return ok(r);
            }
            default:
                return failed(404, "Unknown request");
        }
    }

    // ------------------------------------------------------------------ WebSockets

    /**
     * Opens an event socket for a path: /wapi/services/{alias}/wsevents (a participant's token)
     * or /api/registrations/{account}/wsevents (an account's token). False refuses it.
     */
    public synchronized boolean openSocket(String path, String token, EventSocket socket) {
        if (path.startsWith("/wapi/services/") && path.endsWith("/wsevents")) {
            Conference c = conferences.get(path.substring("/wapi/services/".length(), path.length() - "/wsevents".length()));
            Participant me = c == null ? null : byToken(c, token);
            if (me == null) return false;
            me.socket = socket;
            for (Participant p : c.participants.values()) {
                if (p != me) socket.send(eventText("participant_create", participant(p)));
            }
            socket.send(eventText("participant_create", participant(me)));
            socket.send(eventText("service_update", status(c)));
            socket.send(eventText("layout", layout(c, me, mainCall(me))));
            return true;
        }
        if (path.startsWith("/api/registrations/") && path.endsWith("/wsevents")) {
            Account a = accounts.get(path.substring("/api/registrations/".length(), path.length() - "/wsevents".length()));
            if (a == null || a.token == null || !a.token.equals(token) || a.expires < System.currentTimeMillis()) {
                return false;
            }
            a.socket = socket;
            return true;
        }
        return false;
    }

    public synchronized void closeSocket(EventSocket socket) {
        for (Conference c : conferences.values()) {
            for (Participant p : c.participants.values()) {
                if (p.socket == socket) p.socket = null;
            }
        }
        for (Account a : accounts.values()) {
            if (a.socket == socket) a.socket = null;
        }
    }

    // ------------------------------------------------------------------ state helpers

    private void removeParticipant(Conference c, Participant p, String reason) {
        if (c.participants.remove(p.uuid) == null) return;
        if (p.invite != null) invites.remove(p.invite.token);
        if (p.displayName.equals("anonymous_living")) c.living = false;
        if (p.displayName.equals("anonymous_recorder")) c.recording = false;
        if (p.uuid.equals(c.presenter)) stopPresentation(c);
        if (reason != null && p.socket != null) {
            JsonObject d = new JsonObject();
            d.addProperty("reason", reason);
            event(p, "disconnect", d);
        }
        if (p.socket != null) p.socket.close();
        p.socket = null;
        JsonObject d = new JsonObject();
        d.addProperty("uuid", p.uuid);
        for (Participant other : c.participants.values()) {
            event(other, "participant_delete", d);
        }
        sendLayouts(c);
    }

    private void stopPresentation(Conference c) {
        JsonObject d = new JsonObject();
        d.addProperty("presenter_uuid", c.presenter);
        String presenter = c.presenter;
        c.presenter = null;
        c.presentation = null;
        for (Participant p : c.participants.values()) {
            if (!p.uuid.equals(presenter)) event(p, "presentation_stop", d);
        }
    }

    private void participantUpdate(Conference c, Participant p) {
        for (Participant other : c.participants.values()) {
            event(other, "participant_update", participant(p));
        }
    }

    private void serviceUpdate(Conference c) {
        for (Participant p : c.participants.values()) {
            event(p, "service_update", status(c));
        }
    }

    private void sendLayouts(Conference c) {
        for (Participant p : c.participants.values()) {
            event(p, "layout", layout(c, p, mainCall(p)));
        }
    }

    private static Call mainCall(Participant p) {
        for (Call call : p.calls.values()) {
            if (!call.presentation) return call;
        }
        return null;
    }

    /** What a participant sees: the others sending media, sticked ones first, and their SSRCs. */
    private JsonObject layout(Conference c, Participant viewer, Call call) {
        String view = "chair".equals(viewer.role) ? c.hostLayout : c.guestLayout;
        if (call != null && call.clayout != null && !call.clayout.isEmpty()) view = call.clayout;
        List<Participant> shown = new ArrayList<>();
        for (Participant p : c.participants.values()) {
            if (p != viewer && p.hasMedia && p.invite == null && p.ssrc != 0) {
                if (p.stick) shown.add(0, p);
                else shown.add(p);
            }
        }
        JsonObject l = new JsonObject();
        l.addProperty("view", view);
        l.addProperty("host_view", c.hostLayout);
        l.addProperty("guest_view", c.guestLayout);
        l.addProperty("quality", "high");
        l.addProperty("ignore", false);
        JsonArray uuids = new JsonArray();
        JsonArray ssrcList = new JsonArray();
        JsonObject rtx = new JsonObject();
        for (Participant p : shown) {
            uuids.add(p.uuid);
            ssrcList.add(p.ssrc);
            rtx.addProperty(String.valueOf(p.ssrc), p.rtxSsrc);
        }
        l.add("participants", uuids);
        l.add("ssrcs", ssrcList);
        l.add("rtx_ssrcs_map", rtx);
        return l;
    }

    private JsonObject participant(Participant p) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", p.uuid);
        o.addProperty("display_name", p.overlay != null ? p.overlay : p.displayName);
        o.addProperty("overlay_text", p.overlay != null ? p.overlay : p.displayName);
        o.addProperty("role", p.role);
        o.addProperty("is_muted", p.muted ? "YES" : "NO");
        o.addProperty("is_vmuted", p.vmuted ? "YES" : "NO");
        o.addProperty("v_muted", p.vmuted ? 1 : 0);
        o.addProperty("spotlight", p.stick ? 1 : 0);
        o.addProperty("current_stick", p.stick ? "YES" : "NO");
        o.addProperty("has_media", p.hasMedia);
        o.addProperty("protocol", p.protocol);
        o.addProperty("call_direction", p.direction);
        o.addProperty("is_presenting", p.calls.values().stream().anyMatch(x -> x.presentation) ? "YES" : "NO");
        o.addProperty("is_audio_only_call", "NO");
        o.addProperty("is_video_call", "YES");
        o.addProperty("sender_ssrc", p.ssrc);
        o.addProperty("service_type", "conference");
        return o;
    }

    private JsonObject status(Conference c) {
        JsonObject s = new JsonObject();
        s.addProperty("sipkey", c.sipkey);
        s.addProperty("started", !c.participants.isEmpty());
        s.addProperty("guests_muted", c.guestsMuted);
        s.addProperty("locked", c.locked);
        s.addProperty("record_status", c.recording);
        s.addProperty("live_status", c.living);
        s.addProperty("whiteboard", c.whiteboard);
        if (c.whiteboard) {
            s.addProperty("wb_url", "https://" + mcuHost + "/whiteboard/" + c.alias);
            s.addProperty("wb_role", "editor");
        }
        return s;
    }

    private void event(Participant p, String name, JsonElement data) {
        if (p.socket != null) p.socket.send(eventText(name, data));
    }

    private void send(Participant p, JsonObject message) {
        if (p.socket != null) p.socket.send(message.toString());
    }

    private static String eventText(String name, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("_command", "event");
        o.addProperty("_eventName", name);
        o.add("data", data);
        return o.toString();
    }

    private Participant byToken(Conference c, String token) {
        if (token == null) return null;
        for (Participant p : c.participants.values()) {
            if (token.equals(p.token) && p.expires >= System.currentTimeMillis()) return p;
        }
        return null;
    }

    private Conference byNumber(String number) {
        for (Conference c : conferences.values()) {
            if (c.number.equals(number) || c.alias.equals(number)) return c;
        }
        return null;
    }

    private static String tokenRole(Participant p) {
        return "chair".equals(p.role) ? "HOST" : "GUEST";
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + MeetingSdp.randomString(16);
    }

    private static JsonObject parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static Reply ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("result", result);
        return Reply.json(200, o);
    }

    private static Reply failed(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failed");
        o.addProperty("result", message);
        return Reply.json(status, o);
    }

    private static Reply code(int code, Object results) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (results instanceof JsonElement) o.add("results", (JsonElement) results);
        else o.addProperty("results", String.valueOf(results));
        return Reply.json(200, o);
    }
}
