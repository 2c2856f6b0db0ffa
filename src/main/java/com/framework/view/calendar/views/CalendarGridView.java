package com.framework.view.calendar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.framework.view.calendar.bizs.decors.DPDecor;
import com.framework.view.calendar.bizs.themes.DPTManager;
import com.framework.view.calendar.cons.DPMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A title row (with previous and next at its sides, and OK at its right in MULTIPLE mode) over a
 * grid of cells; a tap picks a cell as the mode says: SINGLE answers at once, MULTIPLE collects
 * until OK, BETWEEN answers on the second tap, NONE ignores taps.
 */
public abstract class CalendarGridView extends View {

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(List<String> date);
    }

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected DPMode mMode = DPMode.SINGLE;
    protected DPDecor mDecor;
    protected boolean mTodayDisplay = true;
    protected final List<String> mChosen = new ArrayList<>();
    private OnDatePickedListener mPickedListener;
    private OnDateSelectedListener mSelectedListener;
    private String mBetweenStart;

    CalendarGridView(Context context) {
        super(context);
    }

    public void setMode(DPMode mode) {
        mMode = mode == null ? DPMode.SINGLE : mode;
    }

    public void setDPDecor(DPDecor decor) {
        mDecor = decor;
    }

    public void setTodayDisplay(boolean display) {
        mTodayDisplay = display;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        mPickedListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mSelectedListener = listener;
    }

    protected abstract int rows();

    protected abstract int columns();

    protected abstract String title();

    /** Column titles, or null for none. */
    protected abstract String[] header();

    /** The text of a cell, "" for an empty one. */
    protected abstract String cellText(int row, int column);

    /** What a cell stands for ("yyyy-M-d" or "yyyy-M"), null for an empty one. */
    protected abstract String cellValue(int row, int column);

    protected abstract boolean isToday(int row, int column);

    protected abstract void previous();

    protected abstract void next();

    private float titleHeight() {
        return getResources().getDisplayMetrics().density * 48;
    }

    private float headerHeight() {
        return header() == null ? 0 : getResources().getDisplayMetrics().density * 32;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = width / Math.max(1, columns());
        int height = (int) (titleHeight() + headerHeight() + cell * rows() * (columns() == 7 ? 0.8f : 0.6f));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private float cellHeight() {
        return (getHeight() - titleHeight() - headerHeight()) / rows();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DPTManager theme = DPTManager.getInstance();
        float w = getWidth();
        float cellW = w / columns();
        float cellH = cellHeight();
        canvas.drawColor(theme.colorBG());
        mPaint.setColor(theme.colorTitleBG());
        canvas.drawRect(0, 0, w, titleHeight(), mPaint);
        mPaint.setColor(theme.colorTitle());
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(titleHeight() * 0.4f);
        canvas.drawText("<", titleHeight() / 2, titleHeight() * 0.65f, mPaint);
        canvas.drawText(title(), w / 2, titleHeight() * 0.65f, mPaint);
        canvas.drawText(mMode == DPMode.MULTIPLE ? "OK" : ">", w - titleHeight() / 2, titleHeight() * 0.65f, mPaint);
        if (mMode == DPMode.MULTIPLE) {
            canvas.drawText(">", w - titleHeight() * 1.5f, titleHeight() * 0.65f, mPaint);
        }
        String[] header = header();
        if (header != null) {
            mPaint.setColor(theme.colorG());
            mPaint.setTextSize(headerHeight() * 0.45f);
            for (int c = 0; c < header.length; c++) {
                canvas.drawText(header[c], cellW * c + cellW / 2, titleHeight() + headerHeight() * 0.65f, mPaint);
            }
        }
        float top = titleHeight() + headerHeight();
        mPaint.setTextSize(Math.min(cellW, cellH) * 0.35f);
        Rect rect = new Rect();
        for (int r = 0; r < rows(); r++) {
            for (int c = 0; c < columns(); c++) {
                String value = cellValue(r, c);
                rect.set((int) (cellW * c), (int) (top + cellH * r), (int) (cellW * (c + 1)), (int) (top + cellH * (r + 1)));
                if (value != null && mChosen.contains(value) && mDecor != null) {
                    mDecor.drawDecorBG(canvas, rect, mPaint);
                }
                boolean today = mTodayDisplay && isToday(r, c);
                mPaint.setColor(today ? theme.colorToday() : (columns() == 7 && (c == 0 || c == 6) ? theme.colorWeekend() : theme.colorG()));
                canvas.drawText(cellText(r, c), rect.centerX(), rect.centerY() + mPaint.getTextSize() / 3, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        if (y < titleHeight()) {
            if (x < titleHeight()) {
                previous();
            } else if (mMode == DPMode.MULTIPLE && x > getWidth() - titleHeight()) {
                if (mSelectedListener != null) {
                    mSelectedListener.onDateSelected(new ArrayList<>(mChosen));
                }
            } else if (x > getWidth() - (mMode == DPMode.MULTIPLE ? 2 : 1) * titleHeight()) {
                next();
            }
            invalidate();
            return true;
        }
        float top = titleHeight() + headerHeight();
        if (y < top) {
            return true;
        }
        int column = (int) (x / (getWidth() / (float) columns()));
        int row = (int) ((y - top) / cellHeight());
        if (row >= rows() || column >= columns()) {
            return true;
        }
        String value = cellValue(row, column);
        if (value != null) {
            pick(value);
        }
        return true;
    }

    /**
     * What a tap on the cell of value does, by mode.
     */
    public void pick(String value) {
        switch (mMode) {
            case SINGLE:
                mChosen.clear();
                mChosen.add(value);
                invalidate();
                if (mPickedListener != null) {
                    mPickedListener.onDatePicked(value);
                }
                break;
            case MULTIPLE:
                if (!mChosen.remove(value)) {
                    mChosen.add(value);
                }
                invalidate();
                break;
            case BETWEEN:
                if (mBetweenStart == null) {
                    mBetweenStart = value;
                    mChosen.clear();
                    mChosen.add(value);
                    invalidate();
                } else {
                    List<String> range = between(mBetweenStart, value);
                    mBetweenStart = null;
                    mChosen.clear();
                    mChosen.addAll(range);
                    invalidate();
                    if (mSelectedListener != null) {
                        mSelectedListener.onDateSelected(range);
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Every value from one to the other, both included. */
    protected abstract List<String> between(String from, String to);

    protected static int[] parts(String value) {
        String[] s = value.split("-");
        int[] out = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            out[i] = Integer.parseInt(s[i]);
        }
        return out;
    }
}
