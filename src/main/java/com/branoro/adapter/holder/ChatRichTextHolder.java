/*
 * Holds the RichTextView of a rich-text message cell, found by the message_rich id on top of the
 * base chat cell views.
 */
package com.branoro.adapter.holder;

import android.view.View;

import com.branoro.widget.RichTextView;
import com.solrorix.dc.R;

public class ChatRichTextHolder extends ChatCellHolder {
    public RichTextView richTextView;
    public ChatRichTextHolder(View itemView) {
        super(itemView);
        richTextView = (RichTextView) itemView.findViewById(R.id.message_rich);
    }
}
