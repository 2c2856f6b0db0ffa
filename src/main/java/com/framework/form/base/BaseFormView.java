/*
 * Abstract base for a form field built on RelativeLayout, holding the attributes that every such
 * field shares. The constructor first reads styled attributes into protected fields through
 * initParams, then builds the children through initView, which calls four abstract hooks: top
 * line, title, content, bottom line. Subclasses build the views, update the texts, test for
 * emptiness and return the typed input B, all from the fields set here. isEmptyForTip joins the
 * subclass's isEmpty test with the required flag and the error text.
 */
package com.framework.form.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.framework.form.R;
import com.framework.lib.util.T;

/**
 * Title: BaseFormView
 */
public abstract class BaseFormView<B> extends RelativeLayout {
    //以下是所有控件公用的属性
    protected int mViewModel;          //控件的显示模式
    protected int mTitleTxtColor;      //控件标题颜色
    protected int mTitleTxtSize;       //控件标题字体大小(像素值)
    protected String mTitleTxtContent; //控件标题文本内容
    protected int mTitleTxtGravity;    //控件标题的布局方式
    protected boolean mTitleTxtBold;   //控件标题的风格
    protected int mTitlePaddingRight;  //控件标题的右边间距
    protected int mTitleWidth;         //控件标题的宽度
    protected int mPaddingLR;          //控件左右两侧的间距
    protected int mPaddingT;           //控件上侧的间距
    protected int mPaddingB;           //控件下侧的间距
    protected int mOrientation;        //布局的朝向 垂直或者水平
    protected int mTopLineColor;       //顶部横线的颜色
    protected int mTopLineHeight;      //顶部横线的高度
    protected int mMiddleLineColor;    //中间横线的颜色
    protected int mMiddleLineHeight;   //中间横线的高度
    protected int mBottomLineColor;    //底部横线的颜色
    protected int mBottomLineHeight;   //底部横线的高度
    protected String mErrorTipContent; //错误提示
    protected boolean mIsRequired;     //控件是否是必填的
    protected boolean mHasRequiredSign;//控件标题是否带有*(必填状态)

    protected BaseFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initParams and initView run inside this constructor, before any subclass field initializers.
     * A subclass field that has an initializer is assigned again after this returns, replacing
     * whatever these calls stored in it.
     */
    protected BaseFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context, attrs);
        initView(context);
    }

    /**
     * Subclasses that override this should call super first, so the shared fields are filled
     * before their own attributes are read.
     */
    protected void initParams(Context context, AttributeSet attrs) {
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.BaseFormView);
        mViewModel = typeArray.getInt(R.styleable.BaseFormView_formViewModel, 0);
        mOrientation = typeArray.getInt(R.styleable.BaseFormView_formOrientation, 0);
        mTopLineHeight = typeArray.getDimensionPixelSize(R.styleable.BaseFormView_formTopLineHeight, 0);
        // The colour is read only when the line has a height; otherwise the field keeps its int
        // default of 0.
        if (mTopLineHeight > 0) {
            mTopLineColor = typeArray.getColor(R.styleable.BaseFormView_formTopLineColor, Color.GRAY);
        }

        mMiddleLineHeight = typeArray.getDimensionPixelSize(R.styleable.BaseFormView_formMiddleLineHeight, 0);
        if (mMiddleLineHeight > 0) {
            mMiddleLineColor = typeArray.getColor(R.styleable.BaseFormView_formMiddleLineColor, Color.GRAY);
        }

        mBottomLineHeight = typeArray.getDimensionPixelSize(R.styleable.BaseFormView_formBottomLineHeight, 0);
        if (mBottomLineHeight > 0) {
            mBottomLineColor = typeArray.getColor(R.styleable.BaseFormView_formBottomLineColor, Color.GRAY);
        }

        // When an attribute is absent, these fallbacks are raw pixels, not dp: 30 left/right, 22
        // top and bottom.
        mPaddingLR = typeArray.getDimensionPixelSize(R.styleable.BaseFormView_formPaddingLR, 30);
        mPaddingT = typeArray.getDimensionPixelSize(R.styleable.BaseFormView_formPaddingT, 22);
        mPaddingB = typeArray.getDimensionPixelSize(R.styleable.BaseFormView_formPaddingB, 22);

        mErrorTipContent = typeArray.getString(R.styleable.BaseFormView_formErrorTip);
        mTitleTxtContent = typeArray.getString(R.styleable.BaseFormView_formTitleTxt);
        mTitleTxtColor = typeArray.getColor(R.styleable.BaseFormView_formTitleTxtColor, Color.BLACK);
        mTitleTxtSize = typeArray.getDimensionPixelSize(R.styleable.BaseFormView_formTitleTxtSize, 32);
        // The default title width is 22 * 9 = 198 pixels.
        mTitleWidth = typeArray.getDimensionPixelSize(R.styleable.BaseFormView_formTitleWidth, 22 * 9);
        mTitlePaddingRight = typeArray.getDimensionPixelSize(R.styleable.BaseFormView_formTitlePaddingRight, 20);
        mTitleTxtGravity = typeArray.getInteger(R.styleable.BaseFormView_formTitleTxtGravity, 0);
        mTitleTxtBold = typeArray.getBoolean(R.styleable.BaseFormView_formTitleTxtBold, false);

        mIsRequired = typeArray.getBoolean(R.styleable.BaseFormView_formIsRequired, false);
        mHasRequiredSign = typeArray.getBoolean(R.styleable.BaseFormView_formRequiredSign, false);

        // The TypedArray must be recycled once all reads are done, and it must not be read after
        // this call.
        typeArray.recycle();
    }

    /**
     * The hooks run in visual order, so a hook can rely on the views built by the hooks before it.
     */
    public void initView(Context context) {
        //初始化顶部横线
        initTopLine(context);
        //初始化标题
        initTitleTv(context);
        //初始化内容
        initContentTv(context);
        //底部横线
        initBottomLine(context);
    }

    protected abstract void initTopLine(Context context);

    protected abstract void initTitleTv(Context context);

    protected abstract void initContentTv(Context context);

    protected abstract void initBottomLine(Context context);

    public void updateErrorTipContent(String content) {
        mErrorTipContent = content;
    }

    public String getErrorTipContent() {
        return mErrorTipContent;
    }

    /**
     * The id is resolved through getResources().getString, which throws
     * Resources.NotFoundException for an unknown id. The text is then stored through the String
     * overload.
     */
    public void updateErrorTipContent(int contentId) {
        String tmpStr = getResources().getString(contentId);
        updateErrorTipContent(tmpStr);
    }

    protected abstract void updateTitleTvTxt(CharSequence content);

    protected abstract void updateContentTvTxtValue(CharSequence content, Object tag);

    protected abstract void updateContentTvTxtValue(CharSequence content);

    public void updateIsRequired(boolean isRequired) {
        mIsRequired = isRequired;
    }

    public boolean isRequired() {
        return mIsRequired;
    }

    protected abstract boolean isEmpty();

    /**
     * Returns the raw isEmpty result either way; the tip is only a side effect.
     */
    public boolean isEmptyForTip() {
        boolean isFlag = isEmpty();
        // The tip is shown only when all three hold: the field is empty, it is required, and an
        // error text exists. For example, an empty optional field returns true and shows nothing.
        if (isFlag && mIsRequired && !TextUtils.isEmpty(mErrorTipContent)) {
            T.show(getContext(), mErrorTipContent);
        }
        return isFlag;
    }

    protected abstract B getUserInputData();

}
