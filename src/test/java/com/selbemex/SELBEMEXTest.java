package com.selbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import com.selbemex.callbacks.CallBack;
import com.selbemex.entities.ErrorCode;
import com.selbemex.entities.Participant;
import com.selbemex.listeners.SELBEMEXListenerImpl;
import com.selbemex.webrtc.RTCManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Joining, controlling and leaving a meeting, and sharing a picture in it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SELBEMEXTest {

    private MeetingStandIn standIn;
    private Application app;
    private final Recorder events = new Recorder();

    static class Recorder extends SELBEMEXListenerImpl {
        volatile boolean connected, callConnected, live;
        volatile Boolean authorized;
        final List<String> errors = new CopyOnWriteArrayList<>();
        final List<String> participants = new CopyOnWriteArrayList<>();
        final List<String> chats = new CopyOnWriteArrayList<>();

        @Override
        public void onConnected() {
            connected = true;
        }

        @Override
        public void onCallConnected() {
            callConnected = true;
        }

        @Override
        public void onAuthorizationStatus(boolean isAuthorized) {
            authorized = isAuthorized;
        }

        @Override
        public void onError(ErrorCode error, String message) {
            errors.add(error + ": " + message);
        }

        @Override
        public void onAddParticipant(Participant participant) {
            participants.add(participant.getDisplay_name());
        }

        @Override
        public void onChatMessage(String displayName, String message) {
            chats.add(message);
        }

        @Override
        public void onLiveState(boolean active) {
            live = active;
        }
    }

    @Before
    public void setUp() throws Exception {
        standIn = new MeetingStandIn();
        app = RuntimeEnvironment.getApplication();
        RTCManager.init(app);
        new SELBEMEXPreferences(app).setApiServer(standIn.host);
        new SELBEMEXPreferences(app).setLivingRecorderServer("live.meeting.example");
    }

    @After
    public void tearDown() throws Exception {
        standIn.close();
    }

    private SELBEMEX join(String pin, String name) throws Exception {
        SELBEMEX vc = new SELBEMEX(app);
        vc.setSELBEMEXListener(events);
        vc.connect(MeetingStandIn.NUMBER, pin, name, new CallBack() {
            @Override
            public void success(String msg) {
            }

            @Override
            public void failure(String msg) {
                events.errors.add(msg);
            }
        });
        return vc;
    }

    @Test
    public void joinsAMeetingWithItsPinAndLeavesIt() throws Exception {
        try (MeetingStandIn.Participant guest = standIn.new Participant("Guest", MeetingStandIn.GUEST_PIN)) {
            SELBEMEX vc = join(MeetingStandIn.HOST_PIN, "Host");
            MeetingStandIn.await(() -> events.callConnected);
            assertTrue(events.connected);
            MeetingStandIn.await(() -> events.authorized != null);
            assertEquals(true, events.authorized); // a phone needs no authorization
            MeetingStandIn.await(() -> events.participants.contains("Guest"));
            String host = guest.await("participant_update",
                    d -> "Host".equals(d.optString("display_name")) && d.optBoolean("has_media")).getString("uuid");

            vc.disconnect();
            guest.await("participant_delete", d -> host.equals(d.optString("uuid")));
        }
    }

    @Test
    public void aWrongPinIsRefused() throws Exception {
        join("0000", "Host");
        MeetingStandIn.await(() -> !events.errors.isEmpty());
        assertEquals(ErrorCode.joinConferenceFailed + ": wrong meeting password", events.errors.get(0));
        assertEquals(false, events.connected);
    }

    @Test
    public void aSessionRequestToAnUnreachableMeetingServerIsReportedAsAFailedJoin() throws Exception {
        Dispatcher meeting = standIn.server.getDispatcher();
        standIn.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                MockResponse r = meeting.dispatch(request); // the join check names a meeting server that does not resolve
                return r.setBody(r.getBody().readUtf8().replace(standIn.host, "meeting.invalid"));
            }
        });
        join(MeetingStandIn.HOST_PIN, "Host");
        MeetingStandIn.await(() -> !events.errors.isEmpty());
        assertTrue(events.errors.get(0), events.errors.get(0).startsWith(ErrorCode.joinConferenceFailed + ": "));
        assertEquals(false, events.connected);
    }

    @Test
    public void theHostLocksMutesChatsAndStreamsWhileAGuestMayNot() throws Exception {
        try (MeetingStandIn.Participant guest = standIn.new Participant("Guest", MeetingStandIn.GUEST_PIN)) {
            SELBEMEX vc = join(MeetingStandIn.HOST_PIN, "Host");
            MeetingStandIn.await(() -> events.callConnected);

            vc.setConferenceLock(true);
            guest.await("service_update", d -> d.optBoolean("locked"));
            assertEquals(403, standIn.post("new_session", null, "{\"display_name\":\"Late\"}", MeetingStandIn.GUEST_PIN).getInt("http"));

            vc.setParticipantMute(guest.uuid, true);
            guest.await("participant_update", d -> guest.uuid.equals(d.optString("uuid")) && "YES".equals(d.optString("is_muted")));

            vc.sendChatMessage("hello");
            guest.await("message_received", d -> "hello".equals(d.optString("payload")));
            guest.post("message", "{\"type\":\"text/plain\",\"payload\":\"hi\"}");
            MeetingStandIn.await(() -> events.chats.contains("hi"));

            vc.switchLiving(true);
            guest.await("participant_create", d -> "anonymous_living".equals(d.optString("display_name")));
            MeetingStandIn.await(() -> events.live);

            assertEquals(403, guest.post("unlock", null).getInt("http"));
            vc.disconnect();
        }
    }

    @Test
    public void streamsLiveToTheServerItWasGiven() throws Exception {
        new SELBEMEXPreferences(app).setLivingRecorderServer("old.meeting.example");
        SELBEMEX vc = join(MeetingStandIn.HOST_PIN, "Host");
        vc.setLivingRecorderServer("live.meeting.example");
        MeetingStandIn.await(() -> events.callConnected);

        vc.switchLiving(true);
        MeetingStandIn.await(() -> events.live);
        vc.disconnect();
    }

    @Test
    public void sharesAPictureWithTheOthers() throws Exception {
        try (MeetingStandIn.Participant guest = standIn.new Participant("Guest", MeetingStandIn.GUEST_PIN)) {
            SELBEMEX vc = join(MeetingStandIn.HOST_PIN, "Host");
            MeetingStandIn.await(() -> events.callConnected);
            File picture = new File(app.getCacheDir(), "slide.jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }

            vc.sendPresentationImage(picture);
            guest.await("presentation_start", d -> true);
            String id = guest.await("presentation_frame", d -> true).getString("_eventId");
            try (Response r = standIn.client.newCall(new Request.Builder().url("https://" + standIn.host + "/api/services/"
                    + MeetingStandIn.ALIAS + "/presentation.jpeg?id=" + id + "&token=" + guest.token).build()).execute()) {
                assertEquals(200, r.code());
                assertEquals("image/jpeg", r.header("Content-Type"));
                assertTrue(r.body().bytes().length > 0);
            }
            vc.disconnect();
        }
    }

    @Test
    public void sharesABitmapOfOddWidth() throws Exception {
        try (MeetingStandIn.Participant guest = standIn.new Participant("Guest", MeetingStandIn.GUEST_PIN)) {
            SELBEMEX vc = join(MeetingStandIn.HOST_PIN, "Host");
            MeetingStandIn.await(() -> events.callConnected);

            vc.sendPresentationBitmap(Bitmap.createBitmap(1279, 720, Bitmap.Config.ARGB_8888));
            guest.await("presentation_start", d -> true);
            vc.disconnect();
        }
    }

    @Test
    public void sharesAnotherVideoFileOnTheConnectedCall() throws Exception {
        SELBEMEX vc = join(MeetingStandIn.HOST_PIN, "Host");
        MeetingStandIn.await(() -> events.callConnected);
        File first = new File(app.getCacheDir(), "first.mp4");
        File second = new File(app.getCacheDir(), "second.mp4");
        Files.write(first.toPath(), new byte[64]);
        Files.write(second.toPath(), new byte[64]);

        vc.sendPresentationVideo(first.getPath());
        VCPresentationVideo video = ReflectionHelpers.getField(vc, "presentationVideo");
        MeetingStandIn.await(() -> ReflectionHelpers.getField(video, "state") == SELBEMEX.State.CONNECTED);
        String answer = video.remoteSdp;
        vc.sendPresentationVideo(second.getPath());
        MeetingStandIn.await(() -> !video.remoteSdp.equals(answer)); // the server answered the new file's offer
        vc.disconnect();
    }

    @Test
    public void keepsOnlyTheLastAudioSsrc() {
        String head = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n";
        String video = "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=ssrc:3 cname:c\r\n";
        assertEquals(head + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\na=ssrc:2 cname:c\r\n" + video,
                SDPTransform.onlyPreserveLastAudioSsrc(head + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\n"
                        + "a=ssrc:1 cname:c\r\na=ssrc:2 cname:c\r\n" + video));
    }

    @Test
    public void bubblesH264UpToTheFrontOfTheVideoLineAndLeavesAnSdpWithoutVideoAlone() {
        String audio = "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\n";
        assertEquals(audio + "m=video 9 UDP/TLS/RTP/SAVPF 99 100 96 107\r\na=rtpmap:96 VP8/90000\r\n",
                SDPTransform.bubbleUpH264(audio + "m=video 9 UDP/TLS/RTP/SAVPF 96 100 107 99\r\na=rtpmap:96 VP8/90000\r\n"));
        assertEquals(audio, SDPTransform.bubbleUpH264(audio));
    }

    @Test
    public void removesACodecThatTheSdpOffersTwice() {
        String h264 = "a=rtpmap:%1$d H264/90000\r\na=fmtp:%1$d level-asymmetry-allowed=1;packetization-mode=%2$d;profile-level-id=42e01f\r\n";
        String sdp = SDPTransform.removeCodec("m=video 9 UDP/TLS/RTP/SAVPF 96 100 102\r\na=rtpmap:96 VP8/90000\r\n"
                + String.format(h264, 100, 1) + String.format(h264, 102, 0), SDPTransform.CODEC_H264_BASE);
        assertTrue(sdp, sdp.startsWith("m=video 9 UDP/TLS/RTP/SAVPF 96 107\r\n") && !sdp.contains("H264"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void anUnauthorizedPadLeavesTheMeetingAfterThirtyMinutes() throws Exception {
        try (MeetingStandIn.Participant guest = standIn.new Participant("Guest", MeetingStandIn.GUEST_PIN)) {
            join(MeetingStandIn.HOST_PIN, "Host");
            MeetingStandIn.await(() -> events.authorized != null);
            assertEquals(false, events.authorized);
            // the thirty minutes are posted just after the answer is told
            MeetingStandIn.await(() -> Shadows.shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis()
                    > SystemClock.uptimeMillis() + Duration.ofMinutes(29).toMillis());
            String host = guest.await("participant_update",
                    d -> "Host".equals(d.optString("display_name")) && d.optBoolean("has_media")).getString("uuid");

            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
            assertTrue(events.errors.stream().noneMatch(e -> e.startsWith(ErrorCode.unauthorized.name())));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            assertTrue(events.errors.stream().anyMatch(e -> e.startsWith(ErrorCode.unauthorized.name())));
            guest.await("participant_delete", d -> host.equals(d.optString("uuid")));
        }
    }
}
