package com.branoro.widget.sessionshortcut;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Lines between the entries of the "+" menu.
 */
public class SessionShortcutDecoration extends DividerItemDecoration {

    public SessionShortcutDecoration(Context context) {
        super(context, VERTICAL);
    }
}
