package zhy.com.highlight;

import android.app.Activity;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.position.OnBaseCallback;
import zhy.com.highlight.shape.OvalLightShape;

/**
 * Stand-in for the HighLight guide library (zhy.com.highlight): an overlay over the activity's
 * content that shows a tip layout beside a target view, placed by the callback's margins. With
 * enableNext the tips are shown one at a time (next()); otherwise all at once.
 */
public class HighLight {

    public static class MarginInfo {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    private static class Item {
        int viewId;
        int layoutId;
        OnBaseCallback callback;
    }

    private final Activity activity;
    private final List<Item> items = new ArrayList<>();
    private boolean autoRemove = true;
    private boolean intercept = true;
    private boolean next;
    private int position = -1;
    private FrameLayout overlay;

    public HighLight(Activity activity) {
        this.activity = activity;
    }

    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public HighLight intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    public HighLight enableNext() {
        this.next = true;
        return this;
    }

    public HighLight addHighLight(int viewId, int layoutId, OnBaseCallback callback, OvalLightShape shape) {
        Item item = new Item();
        item.viewId = viewId;
        item.layoutId = layoutId;
        item.callback = callback;
        items.add(item);
        return this;
    }

    public void show() {
        if (overlay != null || items.isEmpty()) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
        overlay = new FrameLayout(activity);
        overlay.setClickable(intercept);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoRemove) {
                    remove();
                }
            }
        });
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (next) {
            position = 0;
            addTip(items.get(0));
        } else {
            for (Item item : items) {
                addTip(item);
            }
        }
    }

    public boolean isShowing() {
        return overlay != null;
    }

    /** Whether a further tip waits after the one shown. */
    public boolean isNext() {
        return next && position + 1 < items.size();
    }

    public void next() {
        if (!isShowing() || !isNext()) {
            return;
        }
        overlay.removeAllViews();
        position++;
        addTip(items.get(position));
    }

    public void remove() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
        position = -1;
    }

    private void addTip(Item item) {
        View tip = LayoutInflater.from(activity).inflate(item.layoutId, overlay, false);
        View target = activity.findViewById(item.viewId);
        RectF rect = new RectF();
        if (target != null) {
            int[] location = new int[2];
            target.getLocationInWindow(location);
            rect.set(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
        }
        MarginInfo marginInfo = new MarginInfo();
        View root = activity.getWindow().getDecorView();
        float rightMargin = root.getWidth() - rect.right;
        float bottomMargin = root.getHeight() - rect.bottom;
        if (item.callback != null) {
            item.callback.getPosition(rightMargin, bottomMargin, rect, marginInfo);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) marginInfo.leftMargin;
        params.topMargin = (int) marginInfo.topMargin;
        params.rightMargin = (int) marginInfo.rightMargin;
        params.bottomMargin = (int) marginInfo.bottomMargin;
        overlay.addView(tip, params);
    }
}
