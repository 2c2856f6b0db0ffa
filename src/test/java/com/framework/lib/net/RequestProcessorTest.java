package com.framework.lib.net;

import com.framework.lib.application.TestFrameworkInitializer;
import com.framework.lib.net.cookie.PersistentCookieStore;
import com.framework.lib.net.model.BaseResultCode;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.net.progress.ProgressInfo;
import com.framework.lib.net.progress.ProgressResponseListener;
import com.framework.lib.net.simple.RequestBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Requests described by a RequestSetting go through a processor to parsed results. */
@RunWith(RobolectricTestRunner.class)
public class RequestProcessorTest {

    static final int USER = 1;
    static final int LOGIN_FORM = 2;
    static final int PROFILE = 3;
    static final int UPLOAD = 4;
    static final int SEARCH = 5;

    public static class User {
        public String name;
        public int age;
    }

    /** One request per action id, against paths of the base domain. */
    public static class TestSetting extends RequestSetting {
        public TestSetting(int id, Object params) {
            super(id, params);
        }

        @Override
        public void build(int id, Object params) {
            switch (id) {
                case USER:
                    url("/user").postJson().dataType(getObjectType(User.class));
                    break;
                case LOGIN_FORM:
                    url("/login").postForm();
                    break;
                case PROFILE:
                    url("/profile").get();
                    break;
                case UPLOAD:
                    url("/upload").postFile().dataType(emptyInfoType());
                    break;
                case SEARCH:
                    url("/search?page=2").get();
                    break;
                default:
                    break;
            }
        }
    }

    /** Like the app's processors: a session-expired code stops the result and is reported. */
    public static class TestProcessor extends AbstractRequestProcessor {
        static volatile int expiredSessions;

        @Override
        protected Class<? extends RequestSetting> bindRequestSetting() {
            return TestSetting.class;
        }

        @Override
        public Map<String, String> getGlobalHeaders(int id, Object params) {
            Map<String, String> headers = new HashMap<>();
            headers.put("accessToken", "token-1");
            return headers;
        }

        @Override
        protected boolean processHttpFail(IRequest request, IResponse response) {
            return false;
        }

        @Override
        protected boolean processHttpSuccess(IRequest request, IResponse response) {
            if (response.getResultCode() == BaseResultCode.ERROR_LOGIN_SEESSION) {
                expiredSessions++;
                return true;
            }
            return false;
        }

        @Override
        protected void processBusiness(IRequest request, IResponse response) {
        }
    }

    static class Listener implements ProgressResponseListener {
        IResponse success;
        IResponse fail;
        final List<ProgressInfo> progress = new ArrayList<>();

        @Override
        public void onProcessSuccessResult(IRequest request, IResponse response) {
            success = response;
        }

        @Override
        public void onProcessFailResult(IRequest request, IResponse response) {
            fail = response;
        }

        @Override
        public void onResponseProgress(int processId, int id, String taskName, ProgressInfo entity) {
            progress.add(entity);
        }

        Callable<Boolean> answered() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return success != null || fail != null;
                }
            };
        }
    }

    private MockWebServer server;
    private Processor processor;

    @Before
    public void setUp() throws Exception {
        TestFrameworkInitializer.install();
        server = new MockWebServer();
        server.start();
        RequestSetting.setBaseDomain(server.url("").toString().replaceAll("/$", ""));
        processor = AbstractRequestProcessor.getInstance(TestProcessor.class);
        TestProcessor.expiredSessions = 0;
    }

    @After
    public void tearDown() throws Exception {
        TestFrameworkInitializer.uninstall();
        server.shutdown();
    }

    private Listener send(int action, Object data) throws Exception {
        Listener listener = new Listener();
        RequestUtils.processNetAction(listener, processor, action, data);
        TestFrameworkInitializer.awaitMain(listener.answered());
        return listener;
    }

    @Test
    public void jsonPostIsParsedIntoTheSettingsDataType() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"msg\":\"ok\",\"data\":{\"name\":\"Li\",\"age\":30}}"));

        Listener listener = send(USER, "{\"id\":7}");

        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        assertEquals("{\"id\":7}", recorded.getBody().readUtf8());
        assertTrue(recorded.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("token-1", recorded.getHeader("accessToken"));
        assertEquals(BaseResultCode.ACTION_SUCESS, listener.success.getResultCode());
        assertEquals("ok", listener.success.getResultDesc());
        User user = (User) listener.success.getResultData();
        assertEquals("Li", user.name);
        assertEquals(30, user.age);
    }

    @Test
    public void formLoginCookieIsKeptAndSentWithTheNextRequest() throws Exception {
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc123; Path=/")
                .setBody("{\"code\":\"0\",\"message\":\"welcome\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"message\":\"profile\"}"));
        Map<String, String> form = new HashMap<>();
        form.put("user", "li");
        form.put("pwd", "s3cret");

        Listener login = send(LOGIN_FORM, form);
        Map<String, String> query = new HashMap<>();
        query.put("q", "a b");
        Listener profile = send(PROFILE, query);

        RecordedRequest first = server.takeRequest();
        String body = first.getBody().readUtf8();
        assertTrue(first.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertTrue(body, body.contains("user=li") && body.contains("pwd=s3cret"));
        assertEquals("welcome", login.success.getResultDesc());
        RecordedRequest second = server.takeRequest();
        assertEquals("/profile?q=a+b", second.getPath());
        assertEquals("sid=abc123", second.getHeader("Cookie"));
        assertEquals("profile", profile.success.getResultDesc());
        assertTrue(PersistentCookieStore.getInstance().getAllCookiesStr().contains("sid=abc123"));
    }

    @Test
    public void getParametersFollowTheQueryTheUrlAlreadyHas() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"message\":\"found\"}"));
        Map<String, String> query = new HashMap<>();
        query.put("q", "li");

        Listener listener = send(SEARCH, query);

        assertEquals("/search?page=2&q=li", server.takeRequest().getPath());
        assertEquals("found", listener.success.getResultDesc());
    }

    @Test
    public void multipartUploadReportsProgressUpToTheWholeFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        byte[] bytes = new byte[64 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        out.write(bytes);
        out.close();
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"message\":\"stored\",\"data\":{}}"));
        Map<String, Object> data = new HashMap<>();
        data.put("file", file.getAbsolutePath());
        data.put("orderId", "42");

        final Listener listener = new Listener();
        RequestUtils.processNetAction(listener, processor, UPLOAD, data);
        TestFrameworkInitializer.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !listener.progress.isEmpty()
                        && listener.progress.get(listener.progress.size() - 1).getProgress() >= 1f;
            }
        });

        RecordedRequest recorded = server.takeRequest();
        String body = recorded.getBody().readUtf8();
        assertTrue(recorded.getHeader("Content-Type").startsWith("multipart/form-data"));
        assertTrue(body.contains("name=\"file\"; filename=\"photo.jpg\""));
        assertTrue(body.contains("name=\"orderId\""));
        ProgressInfo last = listener.progress.get(listener.progress.size() - 1);
        assertEquals(last.getContentLength(), last.getCurLength());
        assertTrue(last.getContentLength() > bytes.length);
        assertTrue(listener.progress.size() > 1);
    }

    @Test
    public void expiredSessionCodeStopsTheResultBeforeTheListener() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"600\",\"message\":\"session expired\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"message\":\"next\"}"));

        Listener expired = new Listener();
        RequestUtils.processNetAction(expired, processor, PROFILE, null);
        TestFrameworkInitializer.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestProcessor.expiredSessions == 1;
            }
        });
        Listener next = send(PROFILE, null);

        assertNull(expired.success);
        assertNull(expired.fail);
        assertEquals("next", next.success.getResultDesc());
    }

    @Test
    public void elevenScreensWithARequestInFlightEachGetTheirAnswer() throws Exception {
        final List<Listener> listeners = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"message\":\"profile\"}"));
            Listener listener = new Listener();
            listeners.add(listener);
            RequestUtils.processNetAction(listener, processor, PROFILE, null);
        }

        TestFrameworkInitializer.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Listener listener : listeners) {
                    if (listener.success == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void unauthorizedStatusFailsWithTheAuthorizationMessage() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(401));

        Listener listener = send(PROFILE, null);

        assertNull(listener.success);
        assertEquals("授权失败", listener.fail.getResultDesc());
        assertFalse(listener.fail.getThrowable() == null);
    }

    @Test
    public void aRequestBuiltWithoutATagIsSentAndAnswered() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"message\":\"profile\"}"));

        Listener listener = new Listener();
        RequestBuilder.factory(TestProcessor.class, PROFILE).listener(listener).startNet();
        TestFrameworkInitializer.awaitMain(listener.answered());

        assertEquals("/profile", server.takeRequest().getPath());
        assertEquals("profile", listener.success.getResultDesc());
    }
}
