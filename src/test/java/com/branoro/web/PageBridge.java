package com.branoro.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The page's side of Cordova's bridge in a container screen, as cordova.js drives it when the page
 * has loaded (Robolectric runs no JavaScript): prompt() calls through the web view's
 * WebChromeClient, "gap_init" for the bridge secret (native-to-JS mode POLLING), "gap:" for an exec
 * and "gap_poll:" for the answers that come later; the answers are decoded from Cordova's message
 * format ("<length> S|F<keep><status> <callbackId> <payload>").
 */
public final class PageBridge {

    /** One answer a plugin sent to the page. */
    public static final class Answer {
        public final String callbackId;
        public final boolean ok;
        public final boolean keep;
        /** Boolean, Double, String, JSONObject, JSONArray or null. */
        public final Object value;

        Answer(String callbackId, boolean ok, boolean keep, Object value) {
            this.callbackId = callbackId;
            this.ok = ok;
            this.keep = keep;
            this.value = value;
        }

        public JSONObject json() {
            return (JSONObject) value;
        }

        @Override
        public String toString() {
            return (ok ? "OK " : "ERROR ") + callbackId + " " + value;
        }
    }

    private final WebView webView;
    private final String url;
    private final int secret;
    private final List<Answer> answers = new ArrayList<>();
    private int nextCallbackId = 1;

    private PageBridge(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
        String answer = prompt("", "gap_init:0");
        if (answer == null || answer.isEmpty()) {
            throw new AssertionError("the bridge refused the page " + url);
        }
        secret = Integer.parseInt(answer);
    }

    /** The page the screen loaded has finished loading (its scripts ran), then opens the bridge. */
    public static PageBridge open(Activity activity) {
        WebView webView = find(activity.getWindow().getDecorView());
        if (webView == null || webView.getUrl() == null) {
            throw new AssertionError("no page loaded");
        }
        return open(activity, webView.getUrl());
    }

    /** The page at this url (one the screen posted to, say) has finished loading in the screen's web view. */
    public static PageBridge open(Activity activity, String url) {
        WebView webView = find(activity.getWindow().getDecorView());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        return new PageBridge(webView, url);
    }

    public static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public String url() {
        return url;
    }

    /** cordova.exec(success, fail, service, action, args): the call's callback id. */
    public String exec(String service, String action, JSONArray args) {
        String callbackId = service + nextCallbackId++;
        String header = new JSONArray().put(secret).put(service).put(action).put(callbackId).toString();
        decode(prompt(args.toString(), "gap:" + header));
        return callbackId;
    }

    /**
     * The next answer to this call, running the main looper (and polling) and starting the
     * services the code asks for (WebRig) until it comes (10 s).
     */
    public Answer await(String callbackId) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Answer answer : answers) {
                if (answer.callbackId.equals(callbackId)) {
                    answers.remove(answer);
                    return answer;
                }
            }
            WebRig.startRequestedServices();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            decode(prompt("", "gap_poll:" + secret));
            Thread.sleep(50);
        }
        throw new AssertionError("no answer to " + callbackId);
    }

    /** exec, then its first answer. */
    public Answer call(String service, String action, Object... args) throws Exception {
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            array.put(arg);
        }
        return await(exec(service, action, array));
    }

    private String prompt(String message, String defaultValue) {
        final String[] result = new String[1];
        JsPromptResult prompt = new JsPromptResult(r -> result[0] = ((JsPromptResult) r).getStringResult());
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url, message, defaultValue, prompt);
        return result[0];
    }

    private void decode(String messages) {
        if (messages == null) {
            return;
        }
        int at = 0;
        while (at < messages.length() && messages.charAt(at) != '*') {
            int space = messages.indexOf(' ', at);
            int length = Integer.parseInt(messages.substring(at, space));
            String message = messages.substring(space + 1, space + 1 + length);
            at = space + 1 + length;
            char kind = message.charAt(0);
            if (kind != 'S' && kind != 'F') {
                continue; // a JavaScript statement
            }
            int first = message.indexOf(' ');
            int second = message.indexOf(' ', first + 1);
            int status = Integer.parseInt(message.substring(2, first));
            if (status == 0) {
                continue; // NO_RESULT: the answer comes later
            }
            answers.add(new Answer(message.substring(first + 1, second), status == 1,
                    message.charAt(1) == '1', payload(message.substring(second + 1))));
        }
    }

    private static Object payload(String payload) {
        try {
            switch (payload.charAt(0)) {
                case 't':
                    return Boolean.TRUE;
                case 'f':
                    return Boolean.FALSE;
                case 'N':
                    return null;
                case 'n':
                    return Double.valueOf(payload.substring(1));
                case 's':
                    return payload.substring(1);
                default:
                    return new JSONTokener(payload).nextValue();
            }
        } catch (Exception e) {
            throw new AssertionError("bad payload " + payload, e);
        }
    }
}
