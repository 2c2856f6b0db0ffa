package com.branoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows one text of a list at a time; next() turns to the following one.
 */
public class AdvTextSwitcher extends TextSwitcher {

    private final List<String> texts = new ArrayList<>();
    private int index = -1;

    public AdvTextSwitcher(Context context) {
        this(context, null);
    }

    public AdvTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                return new TextView(getContext());
            }
        });
    }

    public void setTexts(String[] texts) {
        setTexts(Arrays.asList(texts));
    }

    public void setTexts(List<String> texts) {
        this.texts.clear();
        this.texts.addAll(texts);
        index = -1;
        next();
    }

    public void next() {
        if (texts.isEmpty()) {
            return;
        }
        index = (index + 1) % texts.size();
        setText(texts.get(index));
    }
}
