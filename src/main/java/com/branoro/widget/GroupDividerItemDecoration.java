package com.branoro.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Dividers of a list made of groups: a row whose holder says BEGIN gets a divider indented by its
 * padding (inside a group), FULL one across the whole width (the group's end), NONE none. The
 * background is drawn behind the indent.
 */
public class GroupDividerItemDecoration extends RecyclerView.ItemDecoration {

    public enum Type {
        BEGIN, FULL, NONE
    }

    /** A row's holder: which divider it has and how far an indented one starts. */
    public interface GroupDivider {
        Type getType();

        int getPadding();
    }

    private final Drawable divider;
    private final Drawable background;

    public GroupDividerItemDecoration(Drawable divider) {
        this(divider, null);
    }

    public GroupDividerItemDecoration(Drawable divider, Drawable background) {
        this.divider = divider;
        this.background = background;
    }

    private Type typeOf(RecyclerView parent, View child) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
        return holder instanceof GroupDivider ? ((GroupDivider) holder).getType() : Type.NONE;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Type type = typeOf(parent, view);
        outRect.set(0, 0, 0, type == null || type == Type.NONE || divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight()));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Type type = typeOf(parent, child);
            if (type == null || type == Type.NONE) {
                continue;
            }
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            int bottom = top + Math.max(1, divider.getIntrinsicHeight());
            int start = left;
            if (type == Type.BEGIN) {
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
                start += ((GroupDivider) holder).getPadding();
                if (background != null) {
                    background.setBounds(left, top, start, bottom);
                    background.draw(c);
                }
            }
            divider.setBounds(start, top, right, bottom);
            divider.draw(c);
        }
    }
}
