package com.branoro.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ViewSwitcher;

/**
 * A dialog of two steps in one view switcher (a question, then its answer).
 */
public class SimpleConfirmDialog extends Dialog {

    private final ViewSwitcher mViewSwitcher;

    public SimpleConfirmDialog(Context context) {
        super(context);
        mViewSwitcher = new ViewSwitcher(context);
        setContentView(mViewSwitcher);
    }

    public ViewSwitcher getmViewSwitcher() {
        return mViewSwitcher;
    }
}
