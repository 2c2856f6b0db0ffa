package com.framework.lib.adapter.recycler.divider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider drawn after each row (a colour or a drawable, of a given size), which rows may hide
 * through a VisibilityProvider.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_SIZE = 2;

    public interface VisibilityProvider {
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    protected final Paint mPaint;
    protected final Drawable mDrawable;
    protected final int mSize;
    protected final VisibilityProvider mVisibilityProvider;

    protected FlexibleDividerDecoration(Builder builder) {
        mDrawable = builder.mDrawable;
        if (mDrawable == null) {
            mPaint = new Paint();
            mPaint.setColor(builder.mColor);
        } else {
            mPaint = null;
        }
        mSize = builder.mSize;
        mVisibilityProvider = builder.mVisibilityProvider;
    }

    protected boolean hidden(int position, RecyclerView parent) {
        return mVisibilityProvider != null && mVisibilityProvider.shouldHideDivider(position, parent);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || hidden(position, parent)) {
                continue;
            }
            Rect bounds = getDividerBound(position, parent, child);
            if (mDrawable != null) {
                mDrawable.setBounds(bounds);
                mDrawable.draw(c);
            } else {
                c.drawRect(bounds, mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect rect, View v, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(v);
        if (position == RecyclerView.NO_POSITION || hidden(position, parent)) {
            rect.set(0, 0, 0, 0);
            return;
        }
        setItemOffsets(rect, position, parent);
    }

    protected int dividerSize() {
        if (mDrawable != null && mSize <= 0) {
            return Math.max(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        }
        return mSize;
    }

    protected abstract Rect getDividerBound(int position, RecyclerView parent, View child);

    protected abstract void setItemOffsets(Rect outRect, int position, RecyclerView parent);

    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder> {
        protected final Context mContext;
        protected final Resources mResources;
        private int mColor = 0xFFDDDDDD;
        private Drawable mDrawable;
        private int mSize = DEFAULT_SIZE;
        private VisibilityProvider mVisibilityProvider;

        public Builder(Context context) {
            mContext = context;
            mResources = context.getResources();
        }

        public T color(int color) {
            mColor = color;
            return (T) this;
        }

        public T colorResId(int colorId) {
            return color(ContextCompat.getColor(mContext, colorId));
        }

        public T drawable(int id) {
            mDrawable = ContextCompat.getDrawable(mContext, id);
            return (T) this;
        }

        public T size(int size) {
            mSize = size;
            return (T) this;
        }

        public T sizeResId(int sizeId) {
            return size(mResources.getDimensionPixelSize(sizeId));
        }

        public T visibilityProvider(VisibilityProvider provider) {
            mVisibilityProvider = provider;
            return (T) this;
        }
    }
}
