package com.branoro.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

/**
 * The @-mentions of the chat's input: each "@name" is marked with a span that knows whom it
 * means, so the message can carry the uids.
 */
public class RemindHandler {

    private static final int REMIND_COLOR = Color.rgb(0x2d, 0x7d, 0xf6);

    private final EditText editText;

    public RemindHandler(EditText editText) {
        this.editText = editText;
    }

    /** A mention of one person. */
    public static class RemindDynamicDrawableSpan extends ForegroundColorSpan {
        private final String jid;
        private final String appkey;
        private final String nickname;

        public RemindDynamicDrawableSpan(String jid, String appkey, String nickname, Context context) {
            super(REMIND_COLOR);
            this.jid = jid;
            this.appkey = appkey;
            this.nickname = nickname;
        }

        public String getJid() {
            return jid;
        }

        public String getAppkey() {
            return appkey;
        }

        public String getNickname() {
            return nickname;
        }
    }

    /** A mention of everyone in the group; userInfoJson lists them. */
    public static class RemindAllDynamicDrawableSpan extends ForegroundColorSpan {
        private final String displayName;
        private final String userInfoJson;

        public RemindAllDynamicDrawableSpan(String displayName, String userInfoJson) {
            super(REMIND_COLOR);
            this.displayName = displayName;
            this.userInfoJson = userInfoJson;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getUserInfoJson() {
            return userInfoJson;
        }
    }

    /** The mentions in the input now. */
    public RemindDynamicDrawableSpan[] getReminds() {
        Editable text = editText.getText();
        return text.getSpans(0, text.length(), RemindDynamicDrawableSpan.class);
    }

    /** Puts "@name" at the cursor (in place of an "@" just typed) and marks it. */
    public void insert(String displayName, String jid, String appkey) {
        insertSpan(displayName, new RemindDynamicDrawableSpan(jid, appkey, displayName, editText.getContext()));
    }

    public void insertAtAll(String displayName, String userInfoJson) {
        insertSpan(displayName, new RemindAllDynamicDrawableSpan(displayName, userInfoJson));
    }

    private void insertSpan(String displayName, Object span) {
        Editable editable = editText.getText();
        int start = Math.max(0, editText.getSelectionStart());
        int end = Math.max(start, editText.getSelectionEnd());
        if (start > 0 && (editable.charAt(start - 1) == '@' || editable.charAt(start - 1) == '＠')) {
            start--;
        }
        editable.replace(start, end, displayName);
        int spanEnd = start + displayName.length();
        editable.setSpan(span, start, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editable.insert(spanEnd, " ");
        editText.setSelection(Math.min(editable.length(), spanEnd + 1));
    }

    /** Marks the first unmarked "@name" of a restored draft. */
    public void replace(String displayName, String jid, String appkey) {
        mark(displayName, new RemindDynamicDrawableSpan(jid, appkey, displayName, editText.getContext()));
    }

    public void replaceAtAll(String displayName, String userInfoJson) {
        mark(displayName, new RemindAllDynamicDrawableSpan(displayName, userInfoJson));
    }

    private void mark(String displayName, Object span) {
        Editable editable = editText.getText();
        String text = editable.toString();
        int from = 0;
        int index;
        while ((index = text.indexOf(displayName, from)) >= 0) {
            int end = index + displayName.length();
            if (editable.getSpans(index, end, RemindDynamicDrawableSpan.class).length == 0
                    && editable.getSpans(index, end, RemindAllDynamicDrawableSpan.class).length == 0) {
                editable.setSpan(span, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return;
            }
            from = end;
        }
    }
}
