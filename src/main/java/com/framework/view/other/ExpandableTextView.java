package com.framework.view.other;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;

/**
 * Text shown in a few lines at first; a tap shows all of it, another folds it again.
 */
public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 3;
    private boolean mExpanded;
    private SparseBooleanArray mCollapsedStatus;
    private int mPosition;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(this);
    }

    /**
     * For a list row: the text, folded or not as the row was left (the state kept by position).
     */
    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        mCollapsedStatus = collapsedStatus;
        mPosition = position;
        mExpanded = !collapsedStatus.get(position, true);
        setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        setText(text);
    }

    @Override
    public void onClick(View v) {
        mExpanded = !mExpanded;
        setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        if (mCollapsedStatus != null) {
            mCollapsedStatus.put(mPosition, !mExpanded);
        }
    }

    public boolean isExpanded() {
        return mExpanded;
    }
}
