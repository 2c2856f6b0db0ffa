package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.web.PageBridge;
import com.branoro.web.WebRig;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The recorder plugin (MCRecorder): the page starts a recording from the microphone, stops it and
 * is told the file and its length; a cancelled recording leaves no file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MCRecorderPluginTest {

    @Before
    public void setUp() throws Exception {
        WebRig.start();
        shadowOf((Application) WebRig.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    /** The microphone recorder the plugin's recording runs on (null before one starts). */
    private static MediaRecorder recorder(ModuleWebActivity container) throws Exception {
        Field appView = ModuleWebActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        Object plugin = ((CordovaWebView) appView.get(container)).getPluginManager().getPlugin("MCRecorder");
        Object recording = field(plugin, "mediaRecorderManger");
        return recording == null ? null : (MediaRecorder) field(recording, "recorder");
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aRecordingsFileAndLengthReachThePage() throws Exception {
        ModuleWebActivity container = WebRig.open(WebRig.page("record.html", "<html><body>Record</body></html>"));
        PageBridge page = PageBridge.open(container);

        assertEquals("start", page.call("MCRecorder", "startRecord").value);
        WebRig.waitUntil(() -> recorder(container) != null
                && shadowOf(recorder(container)).getState() == ShadowMediaRecorder.STATE_RECORDING);
        ShadowMediaRecorder microphone = shadowOf(recorder(container));
        assertEquals(MediaRecorder.AudioSource.MIC, microphone.getAudioSource());
        String path = microphone.getOutputPath();
        // what the recorder wrote: 4.2 seconds of sound
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4200");

        JSONObject recorded = page.call("MCRecorder", "stopRecord").json();
        assertEquals(path, recorded.getString("filepath"));
        assertEquals(4200, recorded.getLong("time"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, microphone.getState());

        page.call("MCRecorder", "startRecord");
        WebRig.waitUntil(() -> shadowOf(recorder(container)).getState() == ShadowMediaRecorder.STATE_RECORDING);
        File second = new File(shadowOf(recorder(container)).getOutputPath());
        assertTrue(second.createNewFile());
        assertEquals("cancel", page.call("MCRecorder", "cancelRecord").value);
        assertFalse(second.exists());
    }

    @Test
    public void aNewRecordingEndsTheOneBeforeAndKeepsAStoppedOnesFile() throws Exception {
        ModuleWebActivity container = WebRig.open(WebRig.page("record.html", "<html><body>Record</body></html>"));
        PageBridge page = PageBridge.open(container);

        MediaRecorder stopped = startRecording(page, container, null);
        String path = shadowOf(stopped).getOutputPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4200");
        assertTrue(new File(path).createNewFile());
        assertEquals(path, page.call("MCRecorder", "stopRecord").json().getString("filepath"));

        MediaRecorder running = startRecording(page, container, stopped);
        startRecording(page, container, running);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(running).getState());
        assertTrue(new File(path).exists());
    }

    /** A recording the busy microphone could not start still frees the recorder when stopped. */
    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aRecordingThatCouldNotStartFreesTheMicrophoneOnStop() throws Exception {
        ModuleWebActivity container = WebRig.open(WebRig.page("record.html", "<html><body>Record</body></html>"));
        PageBridge page = PageBridge.open(container);

        page.call("MCRecorder", "startRecord");
        WebRig.waitUntil(() -> recorder(container) != null
                && shadowOf(recorder(container)).getState() == ShadowMediaRecorder.STATE_PREPARED);
        MediaRecorder microphone = recorder(container);
        page.call("MCRecorder", "stopRecord");
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(microphone).getState());
    }

    /** A recording stopped at once, before any sound, still frees the recorder. */
    @Test
    @Config(shadows = SoundlessMicrophone.class)
    public void aRecordingStoppedBeforeAnySoundFreesTheMicrophone() throws Exception {
        ModuleWebActivity container = WebRig.open(WebRig.page("record.html", "<html><body>Record</body></html>"));
        PageBridge page = PageBridge.open(container);

        MediaRecorder microphone = startRecording(page, container, null);
        page.call("MCRecorder", "stopRecord");
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(microphone).getState());
    }

    /** A microphone another app holds: start fails, and a recorder never started cannot stop. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            throw new RuntimeException("start failed.");
        }

        @Implementation
        @Override
        protected void stop() {
            throw new IllegalStateException();
        }
    }

    /** A recorder that has taken no sound yet: stop fails, as MediaRecorder's does with no data. */
    @Implements(MediaRecorder.class)
    public static class SoundlessMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    /** Starts a recording and waits until a recorder other than the one before records. */
    private static MediaRecorder startRecording(PageBridge page, ModuleWebActivity container, MediaRecorder before) throws Exception {
        page.call("MCRecorder", "startRecord");
        WebRig.waitUntil(() -> recorder(container) != null && recorder(container) != before
                && shadowOf(recorder(container)).getState() == ShadowMediaRecorder.STATE_RECORDING);
        return recorder(container);
    }
}
