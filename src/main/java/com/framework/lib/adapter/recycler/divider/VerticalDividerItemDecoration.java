package com.framework.lib.adapter.recycler.divider;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A vertical divider after each column of a horizontal list, inset top and bottom by a margin.
 */
public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

    private final int mMargin;

    protected VerticalDividerItemDecoration(Builder builder) {
        super(builder);
        mMargin = builder.mMargin;
    }

    @Override
    protected Rect getDividerBound(int position, RecyclerView parent, View child) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int top = parent.getPaddingTop() + mMargin;
        int bottom = parent.getHeight() - parent.getPaddingBottom() - mMargin;
        int left = child.getRight() + params.rightMargin + (int) child.getTranslationX();
        return new Rect(left, top, left + dividerSize(), bottom);
    }

    @Override
    protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
        outRect.set(0, 0, dividerSize(), 0);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

        private int mMargin;

        public Builder(Context context) {
            super(context);
        }

        public Builder marginResId(int marginId) {
            mMargin = mResources.getDimensionPixelSize(marginId);
            return this;
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
