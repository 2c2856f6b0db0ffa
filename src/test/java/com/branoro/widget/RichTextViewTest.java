package com.branoro.widget;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.branoro.im.sdk.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A chat row's rich text (RichTextView): a row the chat list reuses for another message shows that
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class RichTextViewTest {

    /** A stored rich-text message of one text element. */
    private static IMMessage rich(int id, String text) {
        IMMessage message = new IMMessage();
        message.setId(id);
        message.setMid("m" + id);
        message.setBody(text);
        IMMessage.ElementRichText element = new IMMessage.ElementRichText();
        element.type = "text";
        element.text = text;
        message.setElementContents(Collections.singletonList(element));
        return message;
    }

    @Test
    public void aRowReusedForAnotherMessageShowsThatMessage() {
        RichTextView row = new RichTextView(RuntimeEnvironment.getApplication());
        row.render(rich(1, "Lunch at noon?"));
        row.render(rich(2, "Yes, see you there"));
        assertEquals(1, row.getChildCount());
        assertEquals("Yes, see you there", ((TextView) row.getChildAt(0)).getText().toString());
    }
}
