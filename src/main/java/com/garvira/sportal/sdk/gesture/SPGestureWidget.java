package com.garvira.sportal.sdk.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern pad of the gesture lock. Points are numbered 1 to 9 row by row; when the finger
 * lifts, the points it passed go to the callback as a code such as "1235".
 */
public class SPGestureWidget extends View {

    public interface GPCallback {
        void OnGestureCode(String codes, SPGestureWidget widget);
    }

    /** State shown after a code: SPGestureControl.POINT_STATE_* or STATE_SUCC. */
    public static final int STATE_SUCC = 3;

    private final GPCallback mCallback;
    private final List<Integer> mPath = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mState = SPGestureControl.POINT_STATE_NORMAL;
    private boolean mLocked = false;
    private float mTouchX = -1, mTouchY = -1;

    public SPGestureWidget(Context context, GPCallback callback) {
        super(context);
        mCallback = callback;
    }

    public void setParentViewGroup(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the code just entered in state for delayMillis, then clears the pad and runs next. */
    public void clearWithState(int state, long delayMillis, final Runnable next) {
        mState = state;
        mLocked = true;
        invalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mPath.clear();
                mState = SPGestureControl.POINT_STATE_NORMAL;
                mLocked = false;
                invalidate();
                if (next != null) next.run();
            }
        }, delayMillis);
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int point) {
        return (getWidth() - 3 * cell()) / 2 + ((point - 1) % 3 + 0.5f) * cell();
    }

    private float centerY(int point) {
        return (getHeight() - 3 * cell()) / 2 + ((point - 1) / 3 + 0.5f) * cell();
    }

    /** The point under x,y (within a third of a cell of its centre), or 0. */
    private int pointAt(float x, float y) {
        for (int p = 1; p <= 9; p++) {
            if (Math.hypot(x - centerX(p), y - centerY(p)) < cell() / 3) return p;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLocked) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.clear();
                mState = SPGestureControl.POINT_STATE_SELECTED;
                // fall through
            case MotionEvent.ACTION_MOVE:
                mTouchX = event.getX();
                mTouchY = event.getY();
                int p = pointAt(mTouchX, mTouchY);
                if (p > 0 && !mPath.contains(p)) mPath.add(p);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                mTouchX = mTouchY = -1;
                if (mPath.isEmpty()) {
                    mState = SPGestureControl.POINT_STATE_NORMAL;
                    invalidate();
                } else if (mCallback != null) {
                    StringBuilder codes = new StringBuilder();
                    for (int q : mPath) codes.append(q);
                    mCallback.OnGestureCode(codes.toString(), this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = mState == SPGestureControl.POINT_STATE_WRONG ? Color.RED
                : mState == STATE_SUCC ? Color.rgb(0x2E, 0x9D, 0x4F) : Color.rgb(0x13, 0xA0, 0xD6);
        mPaint.setStrokeWidth(cell() / 24);
        for (int p = 1; p <= 9; p++) {
            boolean on = mPath.contains(p);
            mPaint.setColor(on ? color : Color.LTGRAY);
            mPaint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(centerX(p), centerY(p), cell() / (on ? 8 : 4), mPaint);
        }
        mPaint.setColor(color);
        for (int i = 1; i < mPath.size(); i++) {
            canvas.drawLine(centerX(mPath.get(i - 1)), centerY(mPath.get(i - 1)),
                    centerX(mPath.get(i)), centerY(mPath.get(i)), mPaint);
        }
        if (!mPath.isEmpty() && mTouchX >= 0) {
            int last = mPath.get(mPath.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mPaint);
        }
    }
}
