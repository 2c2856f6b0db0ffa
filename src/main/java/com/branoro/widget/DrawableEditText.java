/*
 * An EditText that reports taps on its compound drawables. On ACTION_UP it walks the cached
 * drawables in left, top, right, bottom order. It tests the touch point against a strip along that
 * edge, sized from the drawable's bounds and the view's padding. The first hit calls the listener
 * with its position and drawable and turns the event into ACTION_CANCEL before the base class sees
 * it. The cache is filled at construction and refreshed whenever setCompoundDrawables is called.
 */
package com.branoro.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class DrawableEditText extends EditText {
	/**
	 * Indices match the order getCompoundDrawables returns, and are passed to the listener as the
	 * position.
	 */
	public static final int LeftDrawable 	= 0;
	public static final int TopDrawable 	= 1;
	public static final int RightDrawable 	= 2;
	public static final int BottomDrawable 	= 3;

	private Drawable[] mDrawables;
	private DrawableClickListener mDrawableClickListener;
	private Rect rBounds;

	public interface DrawableClickListener {
		public void onClick(int DrawablePosition, Drawable mDrawable);
	}

	public DrawableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DrawableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DrawableEditText(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The drawables are captured here and captured again whenever they are set, so the
		// current drawables are hit-tested.
		mDrawables = getCompoundDrawables();
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawables(left, top, right, bottom);
		mDrawables = getCompoundDrawables();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mDrawables != null) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			int length = mDrawables.length;
			// Only the first matching strip fires, so where strips overlap, such as a top-left
			// corner, left wins over top.
			for (int i = 0;i<length;i++) {
				Drawable drawable = mDrawables[i];
				if (drawable != null) {
					rBounds = drawable.getBounds();
					if (i == LeftDrawable) {
						// With paddingLeft=10 and a drawable 24 wide, x from 10 to 34 hits, at any
						// y inside the vertical padding.
						if (x >= this.getPaddingLeft() && x <= rBounds.width() + this.getPaddingLeft() && y >= this.getPaddingTop() && y <= this.getHeight() - this.getPaddingBottom()) {
							callDrawableClickListener(i , drawable);
							// The release is delivered to the base class as a cancelled gesture,
							// so it is not handled as an ordinary tap on the text.
							event.setAction(MotionEvent.ACTION_CANCEL);
							break;
						}
					} else if (i == TopDrawable) {
						// Top and bottom strips span the full inner width and are as tall as the
						// drawable.
						if (x >= this.getPaddingLeft() && x <= this.getWidth() - this.getPaddingRight() && y>= this.getPaddingTop() && y <= this.getPaddingTop() + rBounds.height()) {
							callDrawableClickListener(i , drawable);
							event.setAction(MotionEvent.ACTION_CANCEL);
							break;
						}
					} else if (i == RightDrawable) {
						// With width 400, paddingRight=10 and a drawable 24 wide, x from 366 to
						// 390 hits.
						if (x >= this.getWidth() - rBounds.width() - this.getPaddingRight() && x <= this.getWidth() - this.getPaddingRight() && y >= this.getPaddingTop() && y <= this.getHeight() - this.getPaddingBottom()) {
							callDrawableClickListener(i , drawable);
							event.setAction(MotionEvent.ACTION_CANCEL);
							break;
						}
					} else if (i == BottomDrawable) {
						if (x >= this.getPaddingLeft() && x <= this.getWidth() - this.getPaddingRight() && y >= this.getHeight() - this.getPaddingBottom() - rBounds.height() && y <= this.getHeight() - this.getPaddingBottom()) {
							callDrawableClickListener(i , drawable);
							event.setAction(MotionEvent.ACTION_CANCEL);
							break;
						}
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Any subclass that overrides this method MUST call through to the
	 * super class's implementation of finalize(), if has any.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			mDrawables = null;
			rBounds = null;
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.finalize();
	}

	/**
	 * Without a listener a hit is still converted to a cancel, so the tap is swallowed silently.
	 */
	private void callDrawableClickListener(int position , Drawable mDrawable) {
		if (mDrawableClickListener != null) {
			mDrawableClickListener.onClick(position , mDrawable);
		}
	}
	public void setOnCompoundDrawableClick( DrawableClickListener listener ) {
		mDrawableClickListener = listener;
	}
}
