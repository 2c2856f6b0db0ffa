/*
 * Sets up a sticker chat cell. It looks up the image view, hides the iv_loading view, and clears
 * the backgrounds of both the image and its direct parent view.
 */
package com.branoro.adapter.holder;

import android.view.View;

import com.branoro.commonui.widget.LoadingImageView;
import com.solrorix.dc.R;

public class ChatStickerHolder extends ChatCellHolder{

    public LoadingImageView chat_image;

    public ChatStickerHolder(View rootView) {
        super(rootView);
        chat_image = (LoadingImageView) rootView.findViewById(R.id.chat_image);
        View view = rootView.findViewById(R.id.iv_loading);
        view.setVisibility(View.GONE);
        chat_image.setBackground(null);
        ((View)chat_image.getParent()).setBackground(null);
    }

}
