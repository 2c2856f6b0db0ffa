/*
 * An evaluation field built from InitDataJ: its evaluates list defines the rating levels, and the
 * first entry flagged isDefault sets the starting level. In show model 2 a RatingBar is shown.
 * When the field is writable, a rating below 4 reveals a bottom box holding a message input and,
 * if quick-reply messages exist, a button that opens QuickReplyChooseWindow, whose choice fills
 * the input. In show model 1 the field shows only the stored evaluation name and, below 4, the
 * stored message. The chosen level and message live in an AttrValueF on the view data and are
 * serialized for saving.
 */
package com.framework.template.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.framework.lib.util.KeyboardUtils;
import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataJ;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueF;
import com.framework.template.model.value.ShowValue;
import com.framework.template.popup.QuickReplyChooseWindow;
import com.framework.template.theme.TemplateTheme;

/** 快速回复评价控件 */
public class CustomEvaluateReplyView extends ChildLinearLayout implements View.OnClickListener, OnChoosedListener {

    /**
     * Message input; created only in show model 2 when the field is writable, otherwise null.
     */
    private EditText mEdTxt;

    /** 评分未满分时显示的下方区域 */
    private LinearLayout mBottomBox;

    /** 快速回复PopupWindow */
    private QuickReplyChooseWindow mQuickReplyChooseWindow;
    /**
     * Divider above the bottom box; created only in show model 2 and toggled together with the box
     * through setLineVisibility.
     */
    private View mLine;

    public CustomEvaluateReplyView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        super(context, theme, data);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Any requested padding is discarded; the top row and the bottom box carry their own
        // padding instead.
        super.setPadding(0, 0, 0, 0);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        int upDownPadding = (int) getTheme().getUpDownMarginSize();
        int largePadding = (int) getTheme().getLargeMarginSize();
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout linearTop = createNewLinearLayout(this, LinearLayout.HORIZONTAL, getTheme().getGravity(), 0, -1, -1, 0);
        linearTop.setPadding(largePadding, upDownPadding, largePadding, upDownPadding);

        // The line is added before mBottomBox, so in this vertical layout it sits between the top
        // row and the box.
        if (2 == theme.getShowModel()) {/** 左、右样式左右上下结构，增加一种显示方式方式 */
            mLine = createHorizontalLine(this);
        }

        /** 可编辑时纵向排列，否则横向排列 */
        if (isWritable()) {
            // The box is vertical when writable, so the input sits above the quick-reply button,
            // and horizontal when read-only, so label and content share one row.
            mBottomBox = createNewLinearLayout(this, LinearLayout.VERTICAL, getTheme().getGravity(), 0, -1, -2, 0);
        } else {
            mBottomBox = createNewLinearLayout(this, LinearLayout.HORIZONTAL, getTheme().getGravity(), 0, -1, -2, 0);
        }
        mBottomBox.setPadding(largePadding, upDownPadding, largePadding, upDownPadding);

        /** 默认隐藏 */
        mBottomBox.setVisibility(GONE);
        // Both stay hidden until the rating or the read-only logic below decides to show them.
        setLineVisibility(false);

        /** 左边标题文本 */
        createTitleTvDefault(linearTop);

        if (data.initData != null && data.initData instanceof InitDataJ) {
            final InitDataJ jData = (InitDataJ) data.initData;
            if (jData.evaluates != null && jData.evaluates.size() > 0) {

                /** 默认选中的评级 */
                int numStars = 0;
                // numStars is the 1-based position of the first isDefault entry; for example, a
                // default at index 2 gives 3. With no default it stays 0.
                for (int i = 0; i < jData.evaluates.size(); i++) {
                    if (jData.evaluates.get(i).isDefault) {
                        numStars = i + 1;
                        break;
                    }
                }

                if (2 == theme.getShowModel()) {
                    /** 左、右样式左右上下结构，增加一种显示方式方式 */
                    LinearLayout ll = createNewLinearlayoutDefault(linearTop);
                    RatingBar ratingBar = (RatingBar) LayoutInflater.from(context).inflate(R.layout.template_view_rating_bar, ll, false);
                    // A read-only bar is only an indicator and cannot be changed by touch.
                    ratingBar.setIsIndicator(!isWritable());
                    // The bar has one star per evaluation level.
                    ratingBar.setNumStars(jData.evaluates.size());

                    if (isWritable()) {
                        ratingBar.setStepSize(1.0f);
                        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                if (jData.evaluates != null) {
                                    // A rating of 0 is not accepted: the bar is set back to 1,
                                    // which runs this listener again with rating 1.
                                    if (0 != rating) {
                                        // The AttrValueF is created on the first non-zero rating,
                                        // so getInputDataForSave returns an empty string until
                                        // then.
                                        if (getViewData().attrValue == null) {
                                            getViewData().attrValue = new AttrValueF();
                                        }
                                        // Ratings below 4 require a message and show the box and
                                        // line, while 4 and above hide them. For example, rating 3
                                        // sets mustFillMessage to true and evaluate to the id of
                                        // evaluates[2].
                                        mBottomBox.setVisibility(rating < 4 ? VISIBLE : GONE);
                                        setLineVisibility(rating < 4);
                                        ((AttrValueF) getViewData().attrValue).mustFillMessage = rating < 4;
                                        ((AttrValueF) getViewData().attrValue).evaluate = jData.evaluates.get((int) (rating - 1)).id;
                                    } else {
                                        ratingBar.setRating(1);
                                    }
                                }
                            }
                        });
                    }
                    ll.addView(ratingBar);
                    // The rating is set after the listener is attached, so for a writable bar a
                    // change to the default level goes through the listener and updates the box,
                    // line and AttrValueF.
                    ratingBar.setRating(numStars);

                    if (isWritable()) {
                        mEdTxt = createInputEtDefault(mBottomBox, getMarkedWords(),
                                (data.attrValue != null && data.attrValue instanceof AttrValueF) ? ((AttrValueF) data.attrValue).message : "");
                        /** 设置输入框的高度 */
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mEdTxt.getLayoutParams();
                        // The input is given a fixed height from a theme dimension instead of
                        // wrapping its content.
                        lp.height = getTheme().getSize(R.dimen.x180);
                        mEdTxt.setLayoutParams(lp);

                        // The quick-reply button is added only when there is at least one message
                        // to choose from.
                        if (jData.messages != null && jData.messages.size() > 0) {

                            /** 增加一个按钮，点击弹出快速回复选择 */
                            TextView tvQjhf = new TextView(context);
                            LayoutParams lpTv = new LayoutParams(getTheme().getSize(R.dimen.x140), getTheme().getSize(R.dimen.x38));
                            lpTv.bottomMargin = theme.getSize(R.dimen.x8);
                            tvQjhf.setLayoutParams(lpTv);
                            tvQjhf.setBackgroundResource(R.drawable.b1_fill_c19_oval);
                            tvQjhf.setOnClickListener(this);
                            tvQjhf.setGravity(Gravity.CENTER);
                            tvQjhf.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x24));
                            tvQjhf.setTextColor(ContextCompat.getColor(context, R.color.white));
                            tvQjhf.setText("差评原因");
                            mBottomBox.addView(tvQjhf);
                        }
                    } else {/** 不可编辑状态，显示评价内容 */
                        // The decision uses the default level's position, not the stored
                        // evaluation; a numStars of 0 (no default) also counts as below 4.
                        if (numStars < 4) {/** 显示评价内容模块 */
                            createTitleTvDefault(mBottomBox, "原因");
                            if (data.attrValue != null && data.attrValue instanceof AttrValueF) {
                                createContentTvDefault(mBottomBox, getMarkedWords(), ((AttrValueF) data.attrValue).message, 0);
                            }
                            mBottomBox.setVisibility(VISIBLE);
                            setLineVisibility(true);
                        }
                    }
                } else if (1 == theme.getShowModel()) {/** 上下结构传统样式显示 */
                    if (data.attrValue != null && data.attrValue instanceof AttrValueF) {
                        // In this style the stored evaluation name is shown as text instead of a
                        // rating bar.
                        createContentTvDefault(linearTop, "", ((AttrValueF) data.attrValue).evaluateName, 0);
                    }

                    if (numStars < 4) {/** 显示评价内容模块 */
                        createTitleTvDefault(mBottomBox, "评价内容");
                        if (data.attrValue != null && data.attrValue instanceof AttrValueF) {
                            createContentTvDefault(mBottomBox, getMarkedWords(), ((AttrValueF) data.attrValue).message, 0);
                        }
                        mBottomBox.setVisibility(VISIBLE);
                        setLineVisibility(true);
                    }
                }
            } else {
                // An empty evaluates list shows the empty-init tip instead of any rating UI, as
                // does initData that is missing or not an InitDataJ (below).
                showInitDataEmptyTip();
            }
        } else {
            showInitDataEmptyTip();
        }
    }

    @Override
    protected String checkUserInputData(String content) {
        if (TextUtils.isEmpty(content) && isRequired()) {
            T.show(getContext(), getMarkedWords());
            content = null;
        }
        return content;
    }

    @Override
    public String getInputDataForSave() {
        // No AttrValueF means no rating was made, so an empty string is saved.
        if (getViewData().attrValue == null) {
            return "";
        } else {
            /** 必填的时候才保存输入内容 */
            if (((AttrValueF) getViewData().attrValue).mustFillMessage) {
                ((AttrValueF) getViewData().attrValue).message = mEdTxt.getText().toString().trim();
            }
            // The message is copied from the input only when a rating below 4 required it;
            // otherwise the stored message is kept as it was.
            return ((AttrValueF) getViewData().attrValue).toJsonStr();
        }
    }

    @Override
    public void onClick(View v) {
        // Reached from the quick-reply button. The popup is created on first use and reused
        // afterwards, and the input's soft keyboard is hidden while it shows.
        if (getViewData().initData != null && ((InitDataJ) getViewData().initData).messages != null) {
            if (mQuickReplyChooseWindow == null) mQuickReplyChooseWindow = new QuickReplyChooseWindow(getContext(), this, getViewData());
            mQuickReplyChooseWindow.showWindow();
            KeyboardUtils.hideSoftInput(mEdTxt);
        }
    }

    @Override
    public void onChooseClick(AttrValue attrValue) {
        // The chosen quick reply replaces the input text rather than being appended; the chosen
        // value must be a ShowValue.
        mEdTxt.setText(((ShowValue) attrValue).showContent());
    }

    /**
     * Does nothing when mLine was never created, as in show model 1.
     */
    private void setLineVisibility(boolean isShow) {
        if (mLine != null) {
            mLine.setVisibility(isShow ? VISIBLE : GONE);
        }
    }
}
