package com.branoro.widget.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid of dots to draw an unlock pattern on. The listener hears the start, each dot added,
 * the finished pattern and the clearing; the display mode colours the pattern right or wrong.
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        Correct, Wrong, Animate
    }

    /** A dot of the grid. */
    public static final class Cell {
        private final int row;
        private final int column;

        Cell(int row, int column) {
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
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static final Cell[][] CELLS = new Cell[3][3];

    static {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                CELLS[i][j] = new Cell(i, j);
            }
        }
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] drawn = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    private boolean tactileFeedback = true;
    private boolean inputEnabled = true;
    private float touchX = -1;
    private float touchY = -1;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /** Shows a pattern (the preview of the first one drawn). */
    public void setPattern(DisplayMode mode, List<Cell> cells) {
        clearCells();
        for (Cell cell : cells) {
            pattern.add(cell);
            drawn[cell.getRow()][cell.getColumn()] = true;
        }
        setDisplayMode(mode);
    }

    public List<Cell> getPattern() {
        return Collections.unmodifiableList(new ArrayList<>(pattern));
    }

    public void clearPattern() {
        clearCells();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private void clearCells() {
        pattern.clear();
        for (boolean[] row : drawn) {
            java.util.Arrays.fill(row, false);
        }
    }

    private float cellSize(boolean horizontal) {
        return (horizontal ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellSize(true) * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellSize(false) * (row + 0.5f);
    }

    private Cell cellAt(float x, float y) {
        float w = cellSize(true);
        float h = cellSize(false);
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        float radius = Math.min(w, h) * 0.35f;
        return dx * dx + dy * dy <= radius * radius ? CELLS[row][column] : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearCells();
                displayMode = DisplayMode.Correct;
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCell(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                addCell(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                touchX = touchY = -1;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(getPattern());
                } else if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void addCell(float x, float y) {
        touchX = x;
        touchY = y;
        Cell cell = cellAt(x, y);
        if (cell != null && !drawn[cell.getRow()][cell.getColumn()]) {
            if (!pattern.isEmpty()) {
                // a dot passed over on the straight line between two dots is added too
                Cell last = pattern.get(pattern.size() - 1);
                int midRow = (last.getRow() + cell.getRow());
                int midColumn = (last.getColumn() + cell.getColumn());
                if (midRow % 2 == 0 && midColumn % 2 == 0 && !drawn[midRow / 2][midColumn / 2]
                        && (Math.abs(last.getRow() - cell.getRow()) == 2 || Math.abs(last.getColumn() - cell.getColumn()) == 2)) {
                    pattern.add(CELLS[midRow / 2][midColumn / 2]);
                    drawn[midRow / 2][midColumn / 2] = true;
                }
            }
            pattern.add(cell);
            drawn[cell.getRow()][cell.getColumn()] = true;
            if (tactileFeedback) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            if (listener != null) {
                listener.onPatternCellAdded(getPattern());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int active = displayMode == DisplayMode.Wrong ? Color.rgb(0xf5, 0x4d, 0x4d) : Color.rgb(0x2d, 0x7d, 0xf6);
        float radius = Math.min(cellSize(true), cellSize(false)) * 0.12f;
        pathPaint.setColor(active);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), pathPaint);
        }
        if (!pattern.isEmpty() && touchX >= 0) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, pathPaint);
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                dotPaint.setColor(drawn[i][j] ? active : Color.LTGRAY);
                canvas.drawCircle(centerX(j), centerY(i), radius, dotPaint);
            }
        }
    }
}
