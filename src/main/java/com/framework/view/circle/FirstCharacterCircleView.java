/*
 * Draws a filled circle centered in the view, with one character of text centered inside it. The
 * constructor reads the radius, text size, text color and four circle colors from XML attributes,
 * then init builds both paints. setColorType picks which of the four colors fills the circle, and
 * setText stores the character and requests a redraw. Until setColorType gets a value from 0 to 3,
 * the circle paint keeps its default color.
 */
package com.framework.view.circle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.framework.view.R;

/**
 * 圆形第一个字符显示
 */
public class FirstCharacterCircleView extends View {

    private String mFirstNameStr = "";
    private int mCircleRadius;
    private int mTxtColor;
    private int mFirstCircleColor;
    private int mSecondCircleColor;
    private int mThirdCircleColor;
    private int mFourCircleColor;
    private int mTxtSize;
    private float mCenterX;
    private float mCenterY;
    private Paint mTxtPaint;
    private Paint.FontMetrics mFontMetrics;
    private Paint mCirclePaint;

    public FirstCharacterCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FirstCharacterCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each default below is used when the attribute is absent; the dimension defaults 28 and
        // 30 are raw pixels, not dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.v_name_circle_view);
        mCircleRadius = typedArray.getDimensionPixelSize(R.styleable.v_name_circle_view_v_circle_radius, 28);
        mTxtColor = typedArray.getColor(R.styleable.v_name_circle_view_v_txt_color, 0xFFFFFFFF);
        mTxtSize = typedArray.getDimensionPixelSize(R.styleable.v_name_circle_view_v_txt_size,30);
        mFirstCircleColor = typedArray.getColor(R.styleable.v_name_circle_view_v_first_circle_color, 0xFF0000FF);
        mSecondCircleColor = typedArray.getColor(R.styleable.v_name_circle_view_v_second_circle_color, 0xFFFFFF00);
        mThirdCircleColor = typedArray.getColor(R.styleable.v_name_circle_view_v_third_circle_color, 0xFF00FF00);
        mFourCircleColor = typedArray.getColor(R.styleable.v_name_circle_view_v_four_circle_color, 0xFFFF0000);
        // init must run after the attributes are read, because it copies mTxtSize and mTxtColor
        // into the text paint.
        typedArray.recycle();
        init();
    }

    private void init() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStrokeWidth(3);
        mTxtPaint = new Paint();
        mTxtPaint.setAntiAlias(true);
        mTxtPaint.setStrokeWidth(3);
        mTxtPaint.setTextSize(mTxtSize);
        mTxtPaint.setColor(mTxtColor);
        mTxtPaint.setTextAlign(Paint.Align.CENTER);
        // Metrics are taken once here, so the baseline in onDraw is only right for the text size
        // set at construction.
        mFontMetrics = mTxtPaint.getFontMetrics();
    }

    /**
     * Any value other than 0 to 3 leaves the current color in place. No redraw is requested, so
     * the change appears at the next draw.
     */
    public void setColorType(int colorType) {
        switch (colorType) {
            case 0:
                //一
                mCirclePaint.setColor(mFirstCircleColor);
                break;
            case 1:
                //二
                mCirclePaint.setColor(mSecondCircleColor);
                break;
            case 2:
                //三
                mCirclePaint.setColor(mThirdCircleColor);
                break;
            case 3:
                //四
                mCirclePaint.setColor(mFourCircleColor);
                break;
            default:
                break;
        }
    }

    public void setText(String nameStr) {
        // Keeps only the first char, e.g. "Alice" becomes "A"; null or empty input shows the
        // placeholder "无".
        if (!TextUtils.isEmpty(nameStr)) {
            mFirstNameStr = nameStr.substring(0, 1);
        } else {
            mFirstNameStr = "无";
        }
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer halves, e.g. width 101 gives center 50. The baseline below is centerY minus half
        // of (top + bottom); with top -30 and bottom 8 at center 50 it is 50 + 15 - 4 = 61, which
        // centers the glyph box vertically.
        mCenterX = getWidth() / 2;
        mCenterY = getHeight() / 2;
        // 绘制圆
        canvas.drawCircle(mCenterX, mCenterY, mCircleRadius, mCirclePaint);
        //文字基线
        int baseLineY = (int) (mCenterY - mFontMetrics.top / 2 - mFontMetrics.bottom / 2);
        //绘制文字
        canvas.drawText(mFirstNameStr, mCenterX, baseLineY, mTxtPaint);
    }
}
