package com.framework.download;

import com.framework.download.listener.DownloadListener;
import com.framework.lib.application.TestFrameworkInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Files downloaded over HTTP with progress, and paused and resumed where they stopped. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private static final byte[] FILE = new byte[256 * 1024];

    static {
        for (int i = 0; i < FILE.length; i++) {
            FILE[i] = (byte) (i * 31);
        }
    }

    /** Serves FILE slowly (so it can be paused), and the rest of it for a Range request. */
    static class FileServer extends Dispatcher {
        final List<String> ranges = new ArrayList<>();

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if (request.getPath().startsWith("/missing")) {
                return new MockResponse().setResponseCode(404);
            }
            String range = request.getHeader("Range");
            ranges.add(String.valueOf(range));
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D+", ""));
            Buffer body = new Buffer().write(Arrays.copyOfRange(FILE, from, FILE.length));
            MockResponse response = new MockResponse().setBody(body).addHeader("ETag", "\"v1\"");
            if (range != null) {
                response.setResponseCode(206).addHeader("Content-Range", "bytes " + from + "-" + (FILE.length - 1) + "/" + FILE.length);
            } else {
                // under /stall the next data comes only 3 s after each 16 KiB
                response.throttleBody(16 * 1024, request.getPath().startsWith("/stall") ? 3000 : 40, TimeUnit.MILLISECONDS);
            }
            return response;
        }
    }

    static class Listener extends DownloadListener {
        final List<Progress> progress = new ArrayList<>();
        String path;
        Error error;
        int paused;
        int started;

        @Override
        public void onStartOrResume() {
            started++;
        }

        @Override
        public void onPause() {
            paused++;
        }

        @Override
        public void onProgress(Progress p) {
            progress.add(p);
        }

        @Override
        public void onDownloadComplete(String filePath) {
            path = filePath;
        }

        @Override
        public void onError(Error e) {
            error = e;
        }

        Callable<Boolean> done() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return path != null || error != null;
                }
            };
        }
    }

    private MockWebServer server;
    private FileServer files;
    private File dir;

    @Before
    public void setUp() throws Exception {
        TestFrameworkInitializer.install();
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
        DownloadManager.initialize(RuntimeEnvironment.getApplication(),
                DownloadConfig.newBuilder().setDefaultSavePath(dir.getPath()).build());
        server = new MockWebServer();
        files = new FileServer();
        server.setDispatcher(files);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        TestFrameworkInitializer.uninstall();
        DownloadManager.cancelAll();
        server.shutdown();
    }

    private static byte[] read(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        int off = 0;
        while (off < data.length) {
            off += in.read(data, off, data.length - off);
        }
        in.close();
        return data;
    }

    @Test
    public void downloadsTheFileWithProgressUpToTheWhole() throws Exception {
        Listener listener = new Listener();
        DownloadManager.getInstance().start(server.url("/files/report.pdf").toString(), listener);
        TestFrameworkInitializer.awaitMain(listener.done());

        assertNull(listener.error);
        assertEquals(new File(dir, "report.pdf").getPath(), listener.path);
        assertArrayEquals(FILE, read(listener.path));
        assertTrue(listener.progress.size() > 2);
        Progress last = listener.progress.get(listener.progress.size() - 1);
        assertEquals(FILE.length, last.totalBytes);
        assertEquals(100, last.getPercent());
        assertFalse(new File(dir, "report.pdf.temp").exists());
    }

    @Test
    public void aPausedDownloadResumesFromTheBytesItHas() throws Exception {
        final Listener listener = new Listener();
        final int id = DownloadManager.getInstance().start("tag", server.url("/files/app.apk").toString(), dir.getPath(), listener);
        TestFrameworkInitializer.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !listener.progress.isEmpty();
            }
        });

        DownloadManager.pause(id);
        TestFrameworkInitializer.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.paused == 1;
            }
        });
        assertEquals(Status.PAUSED, DownloadManager.getStatus(id));
        long partial = new File(dir, "app.apk.temp").length();
        assertTrue(partial > 0 && partial < FILE.length);

        DownloadManager.resume(id);
        TestFrameworkInitializer.awaitMain(listener.done());

        assertNull(listener.error);
        assertArrayEquals(FILE, read(listener.path));
        assertEquals(2, listener.started);
        assertEquals("null", files.ranges.get(0));
        assertTrue(files.ranges.get(1).matches("bytes=\\d+-"));
        assertTrue(Long.parseLong(files.ranges.get(1).replaceAll("\\D+", "")) >= partial);
    }

    @Test
    public void resumeReturnsAtOnceWhileThePausedTaskWaitsForData() throws Exception {
        final Listener listener = new Listener();
        final int id = DownloadManager.getInstance().start("tag", server.url("/stall/big.apk").toString(), dir.getPath(), listener);
        TestFrameworkInitializer.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !listener.progress.isEmpty();
            }
        });
        DownloadManager.pause(id);

        long before = System.currentTimeMillis();
        DownloadManager.resume(id);
        assertTrue(System.currentTimeMillis() - before < 1000);

        TestFrameworkInitializer.awaitMain(listener.done());
        assertNull(listener.error);
        assertArrayEquals(FILE, read(listener.path));
    }

    @Test
    public void aServerErrorIsReported() throws Exception {
        Listener listener = new Listener();
        DownloadManager.getInstance().start(server.url("/missing/a.txt").toString(), listener);
        TestFrameworkInitializer.awaitMain(listener.done());

        assertTrue(listener.error.isServerError());
        assertNull(listener.path);
    }
}
