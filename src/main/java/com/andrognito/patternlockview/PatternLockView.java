package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of dots (dotCount x dotCount) on which a pattern is drawn by joining dots with a finger.
 * Listeners are told when a pattern starts, grows, completes and is cleared. The view mode colours
 * the drawn pattern: CORRECT (normal), AUTO_DRAW (set by code) or WRONG.
 */
public class PatternLockView extends View {

    /** View modes. */
    public static final class PatternViewMode {
        public static final int CORRECT = 0;
        public static final int AUTO_DRAW = 1;
        public static final int WRONG = 2;

        private PatternViewMode() {
        }
    }

    /** How the grid fits a view that is not square. */
    public static final class AspectRatio {
        public static final int ASPECT_RATIO_SQUARE = 0;
        public static final int ASPECT_RATIO_WIDTH_BIAS = 1;
        public static final int ASPECT_RATIO_HEIGHT_BIAS = 2;

        private AspectRatio() {
        }
    }

    /** One dot of the grid. */
    public static class Dot {
        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).row == row && ((Dot) o).column == column;
        }

        @Override
        public int hashCode() {
            return row * 31 + column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final ArrayList<Dot> pattern = new ArrayList<>();

    private int dotCount = 3;
    private int dotNormalSize;
    private int dotSelectedSize;
    private int pathWidth;
    private boolean aspectRatioEnabled;
    private int aspectRatio = AspectRatio.ASPECT_RATIO_SQUARE;
    private int viewMode = PatternViewMode.CORRECT;
    private int dotAnimationDuration = 190;
    private int pathEndAnimationDuration = 100;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    private boolean inputEnabled = true;
    private boolean drawing;
    private float touchX = -1;
    private float touchY = -1;

    private final int normalColor = Color.rgb(0xbb, 0xbb, 0xbb);
    private final int correctColor = Color.rgb(0x2d, 0x8c, 0xf0);
    private final int wrongColor = Color.rgb(0xf4, 0x43, 0x36);

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotNormalSize = (int) (10 * density);
        dotSelectedSize = (int) (24 * density);
        pathWidth = (int) (3 * density);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void removePatternLockListener(PatternLockViewListener listener) {
        listeners.remove(listener);
    }

    public int getDotCount() {
        return dotCount;
    }

    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        clearPattern();
        requestLayout();
    }

    public void setDotSelectedSize(int size) {
        dotSelectedSize = size;
        invalidate();
    }

    public void setPathWidth(int width) {
        pathWidth = width;
        invalidate();
    }

    public void setAspectRatioEnabled(boolean enabled) {
        aspectRatioEnabled = enabled;
        requestLayout();
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public int getPatternViewMode() {
        return viewMode;
    }

    /** Colours the drawn pattern by mode; a wrong pattern shows in the wrong colour. */
    public void setViewMode(int mode) {
        viewMode = mode;
        invalidate();
    }

    public void setDotAnimationDuration(int duration) {
        dotAnimationDuration = duration;
    }

    public void setPathEndAnimationDuration(int duration) {
        pathEndAnimationDuration = duration;
    }

    public void setInStealthMode(boolean stealth) {
        inStealthMode = stealth;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    /** The pattern drawn so far (a copy). */
    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    /** Shows a pattern set by code, in the given mode. */
    public void setPattern(int mode, List<Dot> dots) {
        pattern.clear();
        if (dots != null) {
            pattern.addAll(dots);
        }
        setViewMode(mode);
    }

    public void clearPattern() {
        pattern.clear();
        drawing = false;
        viewMode = PatternViewMode.CORRECT;
        invalidate();
        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
            listener.onCleared();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!aspectRatioEnabled) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        switch (aspectRatio) {
            case AspectRatio.ASPECT_RATIO_WIDTH_BIAS:
                height = Math.min(width, height);
                break;
            case AspectRatio.ASPECT_RATIO_HEIGHT_BIAS:
                width = Math.min(width, height);
                break;
            default:
                width = height = Math.min(width, height);
                break;
        }
        setMeasuredDimension(width, height);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) dotCount;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) dotCount;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
    }

    /** The dot whose touch area (70% of its cell) holds the point, or null. */
    private Dot dotAt(float x, float y) {
        float cw = cellWidth();
        float ch = cellHeight();
        int column = (int) ((x - getPaddingLeft()) / cw);
        int row = (int) ((y - getPaddingTop()) / ch);
        if (row < 0 || row >= dotCount || column < 0 || column >= dotCount) {
            return null;
        }
        float radius = Math.min(cw, ch) * 0.35f;
        if (Math.hypot(x - centerX(column), y - centerY(row)) > radius) {
            return null;
        }
        return new Dot(row, column);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                viewMode = PatternViewMode.CORRECT;
                drawing = true;
                for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                    listener.onStarted();
                }
                addDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addDotAt(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    addDotAt(event.getX(), event.getY());
                    drawing = false;
                    touchX = touchY = -1;
                    invalidate();
                    List<Dot> done = getPattern();
                    for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                        listener.onComplete(done);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    private void addDotAt(float x, float y) {
        touchX = x;
        touchY = y;
        Dot dot = dotAt(x, y);
        if (dot != null && !pattern.contains(dot)) {
            // A dot passed over between the last dot and this one (same line) joins first.
            if (!pattern.isEmpty()) {
                Dot last = pattern.get(pattern.size() - 1);
                int dr = dot.getRow() - last.getRow();
                int dc = dot.getColumn() - last.getColumn();
                if ((dr % 2 == 0) && (dc % 2 == 0) && (Math.abs(dr) == 2 || Math.abs(dc) == 2)
                        && (dr == 0 || dc == 0 || Math.abs(dr) == Math.abs(dc))) {
                    Dot middle = new Dot(last.getRow() + dr / 2, last.getColumn() + dc / 2);
                    if (!pattern.contains(middle)) {
                        pattern.add(middle);
                    }
                }
            }
            pattern.add(dot);
            if (tactileFeedbackEnabled) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
            List<Dot> progress = getPattern();
            for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                listener.onProgress(progress);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = viewMode == PatternViewMode.WRONG ? wrongColor : correctColor;
        boolean showPattern = !inStealthMode || viewMode == PatternViewMode.WRONG;
        if (showPattern && !pattern.isEmpty()) {
            Path path = new Path();
            Dot first = pattern.get(0);
            path.moveTo(centerX(first.getColumn()), centerY(first.getRow()));
            for (int i = 1; i < pattern.size(); i++) {
                Dot dot = pattern.get(i);
                path.lineTo(centerX(dot.getColumn()), centerY(dot.getRow()));
            }
            if (drawing && touchX >= 0) {
                path.lineTo(touchX, touchY);
            }
            pathPaint.setColor(color);
            pathPaint.setStrokeWidth(pathWidth);
            canvas.drawPath(path, pathPaint);
        }
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                boolean selected = showPattern && pattern.contains(new Dot(row, column));
                dotPaint.setColor(selected ? color : normalColor);
                float size = selected ? dotSelectedSize : dotNormalSize;
                canvas.drawCircle(centerX(column), centerY(row), size / 2f, dotPaint);
            }
        }
    }
}
