/*
 * Holds the one ImageView of a location message cell, looked up by the chat_image id.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.solrorix.dc.R;

public class ChatLocationHolder extends ChatCellHolder {
    public ImageView chat_image;
    public ChatLocationHolder(View layout) {
        super(layout);
        chat_image = (ImageView) layout.findViewById(R.id.chat_image);
    }
}
