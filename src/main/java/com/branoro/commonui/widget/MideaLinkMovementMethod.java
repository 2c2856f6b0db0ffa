package com.branoro.commonui.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

/**
 * Lets a tap on a link in a text go to the app instead of another app: a web link, an e-mail
 * address or a phone number is posted as an event (LinkBean answers them).
 */
public class MideaLinkMovementMethod extends LinkMovementMethod {

    private static MideaLinkMovementMethod instance;

    public static MideaLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new MideaLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);
        if (spans.length == 0) {
            return super.onTouchEvent(widget, buffer, event);
        }
        post(spans[0].getURL());
        return true;
    }

    /** Posts the event for a link's URL. */
    static void post(String url) {
        if (url == null) {
            return;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("mailto:")) {
            EventBus.getDefault().post(new OnEmailClickEvent(url.substring("mailto:".length())));
        } else if (lower.startsWith("tel:")) {
            EventBus.getDefault().post(new OnPhoneClickEvent(url.substring("tel:".length())));
        } else {
            EventBus.getDefault().post(new OnWebLinkClickEvent(url));
        }
    }

    public static class OnWebLinkClickEvent {
        private final String url;

        public OnWebLinkClickEvent(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class OnEmailClickEvent {
        private final String email;

        public OnEmailClickEvent(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }
    }

    public static class OnPhoneClickEvent {
        private final String phone;

        public OnPhoneClickEvent(String phone) {
            this.phone = phone;
        }

        public String getPhone() {
            return phone;
        }
    }
}
