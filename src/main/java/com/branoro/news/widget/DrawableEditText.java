package com.branoro.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The search box of the news search: an EditText that shows its compound drawables (the search icon). */
public class DrawableEditText extends EditText {
    public DrawableEditText(Context context) {
        super(context);
    }

    public DrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
