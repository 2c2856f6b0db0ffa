/*
 * Shows a text prompt dialog with an optional title, scrollable content and up to two buttons,
 * each hidden when its text is empty. A generic Builder collects the options, and build passes
 * them to the protected constructor. initViews fills the layout and decides visibility, and
 * initEvents then attaches click handlers only to the buttons left visible, so it depends on
 * initViews having run first. Each button click calls the listener and, when auto-close is on,
 * dismisses the dialog.
 */
package com.framework.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.view.R;
import com.framework.view.dialog.listener.OnDailogListener;

/**
 * App通用的文本提示框
 *
 */
@SuppressWarnings({"rawtypes", "deprecation", "unused"})
public class CustomAlterDialog extends BaseFrameworkDialog {
    protected String mTitle;
    protected String mContent;
    protected String mLBtnName;
    protected String mRBtnName;
    protected TextView mLBtn;
    protected TextView mRBtn;
    protected OnDailogListener mListener;
    protected boolean mIsCancelable;
    // Zero means the layout's own content gravity is kept.
    protected int mGravity;
    protected boolean mAutoClose;
    protected boolean mIsRBtnTxtBold;//右按钮的文字是否加粗，默认不加粗
    protected int mRBtnTxtColor;//右按钮字体颜色，默认不处理

    /**
     * 构造方法
     *
     * @param context        上下文
     * @param listener       回调监听
     * @param title          标题
     * @param content        内容
     * @param lbtnName       左按钮显示名称
     * @param rbtnName       右按钮显示名称
     * @param isCancelable   是否可取消
     * @param gravity        内容框对其方向
     * @param autoClose      是否自动关闭
     * @param isRBtnTxtBold  右按钮的文字是否加粗
     * @param rBtnTxtColor   右按钮字体颜色
     */
    protected CustomAlterDialog(Context context, OnDailogListener listener, String title, String content,
                                String lbtnName, String rbtnName, boolean isCancelable, int gravity, boolean autoClose,
                                boolean isRBtnTxtBold, int rBtnTxtColor) {
        // Protected, so instances come from Builder.build or from subclasses.
        super(context, R.style.CustomDialog);
        mTitle = title;
        mContent = content;
        mLBtnName = lbtnName;
        mRBtnName = rbtnName;
        mListener = listener;
        mIsCancelable = isCancelable;
        mGravity = gravity;
        mAutoClose = autoClose;
        this.mIsRBtnTxtBold = isRBtnTxtBold;
        this.mRBtnTxtColor = rBtnTxtColor;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.v_alert_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView tv_title = (TextView) findViewById(R.id.alert_title_tv);
        TextView tvContent = (TextView) findViewById(R.id.alert_content_tv);
        mLBtn = (TextView) findViewById(R.id.alert_lbtn);
        mRBtn = (TextView) findViewById(R.id.alert_rbtn);

        // A null or empty title hides the title view instead of showing blank text.
        if (TextUtils.isEmpty(mTitle)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(mTitle);
        }
        //设置内容
        if (TextUtils.isEmpty(mContent)) {
            tvContent.setVisibility(View.GONE);
        } else {
            if (mGravity != 0) {
                tvContent.setGravity(mGravity);
            }
            tvContent.setText(mContent);
            // Scrolling movement lets long content scroll inside the TextView.
            tvContent.setMovementMethod(new ScrollingMovementMethod());
        }

        if (!TextUtils.isEmpty(mLBtnName)) {
            mLBtn.setText(mLBtnName);
        } else {
            // Hiding an unnamed button also keeps initEvents from giving it a click handler.
            mLBtn.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mRBtnName)) {
            mRBtn.setText(mRBtnName);
            if (this.mIsRBtnTxtBold) {
                // Fake bold thickens the stroke through the Paint rather than switching typeface.
                mRBtn.getPaint().setFakeBoldText(true);
            }
        } else {
            mRBtn.setVisibility(View.GONE);
        }

        // Applied even when the right button is hidden. Since 0 means unset, a color whose int
        // value is 0 cannot be set this way.
        if (this.mRBtnTxtColor != 0) {
            mRBtn.setTextColor(this.mRBtnTxtColor);
        }

        //是否允许返回键关闭
        setCancelable(mIsCancelable);
    }

    @Override
    protected void initEvents() {
        // The null check covers initViews not having set the field. The listener runs before
        // dismiss, so it sees the dialog still showing.
        if (mLBtn != null && mLBtn.getVisibility() == View.VISIBLE) {
            mLBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onNegativeButton();
                    }
                    // With auto-close off, the dialog stays open and closing is left to the
                    // listener or the caller.
                    if (mAutoClose) {
                        dismiss();
                    }
                }
            });
        }

        if (mRBtn != null && mRBtn.getVisibility() == View.VISIBLE) {
            mRBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onPositiveButton();
                    }
                    if (mAutoClose) {
                        dismiss();
                    }
                }
            });
        }
    }

    @Override
    protected void initDatas() {

    }

    /**
     * 自定义文本提示框生成器,子类通过继承生成器,扩展新的属性
     *
     */
    public static class Builder<T extends Builder<T>> {
        /**
         * The self type T lets subclass builders chain their own setters. Each setter returns this
         * cast to T, which is only valid when T is the subclass itself.
         */
        protected String mTitleStr;
        protected String mLBtnStr;
        protected String mContentStr;
        protected String mRBtnStr;
        /**
         * Cancelable and click auto-close default to true. The other options default to null, 0 or
         * false, which hide or skip the matching feature.
         */
        protected boolean mIsCancelable = true;
        protected boolean mIsClickAutoClose = true;
        protected OnDailogListener mOnDailogListener;
        protected Context mContext;
        //内容框的Grability
        protected int mContentGravity;
        protected boolean mIsRBtnTxtBold;//右按钮的文字是否加粗，默认不加粗
        protected int mRBtnTxtColor;//右按钮字体颜色，默认不处理

        /**
         * The context is kept for the resource-id overloads, which resolve text and colors at the
         * time they are called.
         */
        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * Calling a setter again overwrites the earlier value; the String and resource overloads
         * share one field.
         */
        public T title(String titleString) {
            this.mTitleStr = titleString;
            return (T) this;
        }

        public T title(@StringRes int resourceId) {
            this.mTitleStr = mContext.getResources().getString(resourceId);
            return (T) this;
        }

        public T content(String contentString) {
            this.mContentStr = contentString;
            return (T) this;
        }

        public T content(@StringRes int resourceId) {
            this.mContentStr = mContext.getResources().getString(resourceId);
            return (T) this;
        }

        /**
         * 设置内容框对齐方式
         */
        public T contentGravity(int gravity) {
            this.mContentGravity = gravity;
            return (T) this;
        }

        public T lbtn(String lbtnStr) {
            this.mLBtnStr = lbtnStr;
            return (T) this;
        }

        public T lbtn(@StringRes int resourceId) {
            this.mLBtnStr = mContext.getResources().getString(resourceId);
            return (T) this;
        }

        public T rbtn(String rbtnStr) {
            this.mRBtnStr = rbtnStr;
            return (T) this;
        }

        public T rbtn(@StringRes int resourceId) {
            this.mRBtnStr = mContext.getResources().getString(resourceId);
            return (T) this;
        }

        /**
         * 右按钮字体颜色
         *
         * @param resourceId 颜色值
         */
        public T rbtnTxtColor(@ColorRes int resourceId) {
            // Resolves the resource to a color int immediately; a resource whose color is 0 is
            // ignored by initViews.
            this.mRBtnTxtColor = mContext.getResources().getColor(resourceId);
            return (T) this;
        }

        public T isCancelable(boolean isCancelable) {
            this.mIsCancelable = isCancelable;
            return (T) this;
        }

        public T isClickAutoClose(boolean isClickAutoClose) {
            this.mIsClickAutoClose = isClickAutoClose;
            return (T) this;
        }

        public T listener(OnDailogListener onDailogListener) {
            this.mOnDailogListener = onDailogListener;
            return (T) this;
        }

        public T isRBtnTxtBold(boolean isRBtnTxtBold) {
            this.mIsRBtnTxtBold = isRBtnTxtBold;
            return (T) this;
        }

        /**
         * Each call makes a new dialog without showing it. It always constructs CustomAlterDialog,
         * so a subclass builder needs its own build to get its own dialog type.
         */
        public CustomAlterDialog build() {
            return new CustomAlterDialog(mContext, mOnDailogListener, mTitleStr, mContentStr, mLBtnStr, mRBtnStr,
                    mIsCancelable, mContentGravity, mIsClickAutoClose, mIsRBtnTxtBold, mRBtnTxtColor);
        }
    }

}
