package com.branoro.widget.chatpopup;

import android.content.Context;

/**
 * The thin lines between the entries of the chat's pop-up menu.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
