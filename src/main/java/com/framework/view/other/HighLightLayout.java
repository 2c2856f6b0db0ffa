/*
 * FrameLayout that erases shaped holes from its own drawing where target views sit, using a
 * clearing paint mode. Each public region method measures the views' window rectangles into
 * RegionInfo objects, may grow the rectangles by an offset, stores them, and calls invalidate.
 * Single-view methods replace all stored regions with one, and list methods replace them with a
 * copy of the new list. onDraw then merges every stored shape into one Path and draws it once with
 * the clearing paint. Rectangles are measured when a region method is called, so a view that has
 * not been laid out yet yields a zero-size rectangle.
 */
package com.framework.view.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.framework.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class HighLightLayout extends FrameLayout {
    private List<RegionInfo> mRegions;
    /**
     * Reused on every draw instead of allocated in onDraw.
     */
    private Path mPath = new Path();
    private Paint mPaint = new Paint();

    public HighLightLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // CLEAR mode sets every pixel the path covers to fully transparent, so the color only has
        // to be transparent.
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // A ViewGroup skips onDraw by default, so without this no hole would be drawn.
        setWillNotDraw(false);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Clears the shapes from the previous draw so that removed regions stop showing.
        mPath.reset();
        if (null != mRegions) {
            for (RegionInfo info : mRegions) {
                RectF rect = info.rectF;
                // A null rectangle comes from a null target view and is skipped.
                if (null == rect)
                    continue;
                Logger.e(HighLightLayout.class.toString(), info.toString());
                if (info.shapeType == ShapeType.ROUNDRECT) {
                    // rx and ry are the corner radii on the x and y axes.
                    mPath.addRoundRect(rect, info.rx, info.ry, Path.Direction.CW);
                } else if (info.shapeType == ShapeType.CIRCLE) {
                    // The circle sits at the rectangle's center but takes its size only from
                    // radius; for example, left 100, right 200, top 50, bottom 150 gives a center
                    // of (150, 100).
                    float centerX = (rect.right + rect.left) / 2f;
                    float centerY = (rect.bottom + rect.top) / 2f;
                    mPath.addCircle(centerX, centerY, info.radius, Path.Direction.CW);
                } else if (info.shapeType == ShapeType.OVAL) {
                    mPath.addOval(rect, Path.Direction.CW);
                } else {
                    mPath.addRect(rect, Path.Direction.CW);
                }
            }
            // Drawn once after the loop, so every shape is cleared in a single pass.
            canvas.drawPath(mPath, mPaint);
        }
    }

    /**
     * Keeps only the new region, dropping any earlier single or batch regions.
     */
    private void add(RegionInfo region) {
        if (null == mRegions) {
            mRegions = new ArrayList<>();
        } else {
            mRegions.clear();
        }
        mRegions.add(region);
    }

    private void addAll(List<RegionInfo> regions) {
        // A copy is kept, so add() never empties the caller's list and later changes to that list
        // do not show up here.
        mRegions = new ArrayList<>(regions);
    }

    public void region(@NonNull RegionInfo regionInfo) {
        add(regionInfo);
        invalidate();
    }

    public void regions(@NonNull List<RegionInfo> regionInfos) {
        addAll(regionInfos);
        invalidate();
    }

    /**
     * rectFOffset grows the measured rectangle on every side before it is stored.
     */
    public void circleRegion(View targetView, float radius, int rectFOffset) {
        final RegionInfo regionInfo = new RegionInfo(targetView, radius);
        expandRectF(regionInfo.rectF, rectFOffset);
        add(regionInfo);
        invalidate();
    }

    public void circleRegion(View targetView, float radius) {
        circleRegion(targetView, radius, 0);
    }

    /**
     * Views and radii are paired by index; a null list or unequal sizes return early, keeping the
     * old regions and skipping the redraw.
     */
    public void circleRegions(List<View> targetViews, List<Float> radius) {
        if (null == targetViews || null == radius || targetViews.size() != radius.size())
            return;
        final int regionSize = targetViews.size();
        final List<RegionInfo> regionInfoList = new ArrayList<>();
        for (int i = 0; i < regionSize; i++) {
            final RegionInfo regionInfo = new RegionInfo(targetViews.get(i), radius.get(i));
            regionInfoList.add(regionInfo);
        }
        addAll(regionInfoList);
        invalidate();
    }

    public void rectRegion(View targetView, int rectFOffset) {
        final RegionInfo regionInfo = new RegionInfo(targetView);
        expandRectF(regionInfo.rectF, rectFOffset);
        add(regionInfo);
        invalidate();
    }

    public void rectRegion(View targetView) {
        rectRegion(targetView, 0);
    }

    /**
     * An empty list stores no regions, so the next draw cuts nothing; batch methods take no
     * offset, but RegionInfo.offset can be applied before calling regions.
     */
    public void rectRegions(List<View> targetViews) {
        if (null == targetViews)
            return;
        final int regionSize = targetViews.size();
        final List<RegionInfo> regionInfoList = new ArrayList<>();
        for (int i = 0; i < regionSize; i++) {
            final RegionInfo regionInfo = new RegionInfo(targetViews.get(i));
            regionInfoList.add(regionInfo);
        }
        addAll(regionInfoList);
        invalidate();
    }

    public void ovalRegion(View targetView, int rectFOffset) {
        final RegionInfo info = new RegionInfo(ShapeType.OVAL, targetView);
        expandRectF(info.rectF, rectFOffset);
        add(info);
        invalidate();
    }

    public void ovalRegion(View targetView) {
        ovalRegion(targetView, 0);
    }

    public void ovalRegions(List<View> targetViews) {
        if (null == targetViews)
            return;
        final int regionSize = targetViews.size();
        final List<RegionInfo> regionInfoList = new ArrayList<>();
        for (int i = 0; i < regionSize; i++) {
            final RegionInfo info = new RegionInfo(ShapeType.OVAL, targetViews.get(i));
            regionInfoList.add(info);
        }
        addAll(regionInfoList);
        invalidate();
    }

    public void roundRectRegion(View targetView, float rx, float ry, int rectFOffset) {
        final RegionInfo regionInfo = new RegionInfo(targetView, rx, ry);
        expandRectF(regionInfo.rectF, rectFOffset);
        add(regionInfo);
        invalidate();
    }

    public void roundRectRegion(View targetView, float rx, float ry) {
        roundRectRegion(targetView, rx, ry, 0);
    }

    /**
     * All three lists are paired by index and must be the same size, or nothing changes.
     */
    public void roundRectRegions(List<View> targetViews, List<Float> rx, List<Float> ry) {
        if (null == targetViews || null == rx || null == ry || targetViews.size() != rx.size() || targetViews.size() != ry.size())
            return;
        final int regionSize = targetViews.size();
        final List<RegionInfo> regionInfoList = new ArrayList<>();
        for (int i = 0; i < regionSize; i++) {
            final RegionInfo regionInfo = new RegionInfo(targetViews.get(i), rx.get(i), ry.get(i));
            regionInfoList.add(regionInfo);
        }
        addAll(regionInfoList);
        invalidate();
    }

    /**
     * Uses window coordinates, drawn as-is on this view's canvas; for example, a view at (40, 120)
     * sized 80x30 gives left 40, top 120, right 120, bottom 150.
     */
    private static RectF getViewLocation(View view) {
        if (null == view)
            return null;
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        final RectF rectF = new RectF();
        rectF.left = location[0];
        rectF.top = location[1];
        rectF.right = rectF.left + view.getWidth();
        rectF.bottom = rectF.top + view.getHeight();
        return rectF;
    }

    /**
     * Grows the rectangle by value on each side, and a negative value shrinks it; for example, 10
     * turns 40,120,120,150 into 30,110,130,160.
     */
    private static void expandRectF(RectF rectF, int value) {
        if (null == rectF || value == 0)
            return;
        rectF.left -= value;
        rectF.top -= value;
        rectF.right += value;
        rectF.bottom += value;
    }

    /**
     * onDraw treats RECT, and any other unmatched value, as a plain rectangle.
     */
    public enum ShapeType {
        CIRCLE,
        RECT,
        ROUNDRECT,
        OVAL
    }

    /**
     * Public, mutable description of one hole; onDraw reads rx and ry only for ROUNDRECT and
     * radius only for CIRCLE.
     */
    public static class RegionInfo {
        public RectF rectF;
        public float rx;
        public float ry;
        public float radius;
        public ShapeType shapeType;

        private RegionInfo() {
        }

        public RegionInfo(View targetView) {
            this(ShapeType.RECT, targetView);
        }

        /**
         * Measures the view once here, and the rectangle stays null when the view is null.
         */
        public RegionInfo(ShapeType shapeType, View targetView) {
            this.shapeType = shapeType;
            this.rectF = HighLightLayout.getViewLocation(targetView);
        }

        public RegionInfo(View targetView, float rx, float ry) {
            this(ShapeType.ROUNDRECT, targetView);
            this.rx = rx;
            this.ry = ry;
        }

        public RegionInfo(View targetView, float radius) {
            this(ShapeType.CIRCLE, targetView);
            this.radius = radius;
        }

        /**
         * Changes this rectangle in place and returns this so calls can be chained; a null
         * rectangle is left alone.
         */
        public RegionInfo offset(int value) {
            expandRectF(rectF, value);
            return this;
        }

        /**
         * Used by the log call in onDraw.
         */
        @Override
        public String toString() {
            return "RegionInfo{" +
                    "rectF=" + rectF +
                    ", rx=" + rx +
                    ", ry=" + ry +
                    ", radius=" + radius +
                    ", shapeType=" + shapeType +
                    '}';
        }
    }
}
