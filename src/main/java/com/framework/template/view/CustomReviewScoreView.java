/*
 * Shows a titled score row whose text opens a score page through the theme's go-page interface
 * when tapped. The chosen scores are kept in the view data's attrValue as an AttrValueO. initView
 * builds the row, seeds attrValue from the InitDataQ's reviewUserScoreItems when present, and
 * registers the view with ActOperViewListenerManager only when the field is writable. A tap copies
 * the current attrValue items into initData so the opened page sees the latest selection, and the
 * result comes back through callBackFromActivityResult, which replaces attrValue and the text.
 * checkUserInputData requires a positive summed totalItem, and getInputDataForSave serializes
 * attrValue to JSON.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataQ;
import com.framework.template.model.score.ReviewUserScoreItem;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueO;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义评分显示控件，用户选择后的评分展示
 */
public class CustomReviewScoreView extends ChildLinearLayout implements BaseActOperViewListener {
    /**
     * Kept for the color lookups in initView and callBackFromActivityResult, which need a context
     * after construction.
     */
    private Context mContext;
    /**
     * Content text that shows the score or the marked words; it is the only click target that
     * opens a score page.
     */
    private TextView mScoreTv;

    public CustomReviewScoreView(Context context, TemplateTheme themeR, TemplateViewInfo viewInfo) {
        super(context, themeR, viewInfo);
    }

    @Override
    public void initView(final Context context, TemplateTheme themeR, TemplateViewInfo viewInfo) {
        mContext = context;
        ShowValue attrValueShow = null;
        // getTemplateData returns getViewData here, so this reads the same attrValue that the rest
        // of the class reads and writes.
        if(getTemplateData().attrValue != null && (getTemplateData().attrValue instanceof ShowValue)) {
            attrValueShow = (ShowValue) getTemplateData().attrValue;
        }
        LinearLayout layout = createNewLinearLayout(this, 0, getTheme().getGravity(), 0, -1, -2, 0);
        layout.setPadding(0, 0, 0, 0);
        createTitleTvDefault(layout);
        // The arrow drawable is attached only when the field is writable; read-only rows show
        // plain text.
        mScoreTv = createContentTvDefault(layout, getMarkedWords(), attrValueShow != null ? attrValueShow.showContent() : "", isWritable() ? R.drawable.arrow_btn : 0);

        mScoreTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a theme or a go-page interface the tap does nothing.
                if(getTheme() != null && getTheme().getGoPageInterface() != null) {
                    // Pushes the items from the latest result into initData before navigating, so
                    // a second tap reopens the page with what the user last chose rather than the
                    // initial items; the cast assumes initData is an InitDataQ.
                    if(getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueO && getViewData().initData != null) {
                        AttrValueO attrValueO = (AttrValueO) getViewData().attrValue;
                        InitDataQ initDataQ = (InitDataQ) getViewData().initData;
                        initDataQ.reviewUserScoreItems = attrValueO.reviewUserScoreItems;
                    }

                    if(getViewData().initData != null) {
                        InitDataQ initDataQ = (InitDataQ) getViewData().initData;
                        // Exactly one item opens the detail page for that item alone, and only if
                        // its scoreItems is set, otherwise nothing opens; zero items, several
                        // items or a null list take the else branch. Example: 3 items open
                        // goIntoReviewScoreActivity with the whole InitDataQ.
                        if(initDataQ.reviewUserScoreItems != null && initDataQ.reviewUserScoreItems.size() == 1) {
                            ReviewUserScoreItem reviewUserScoreItem = initDataQ.reviewUserScoreItems.get(0);
                            if(reviewUserScoreItem.scoreItems != null) {
                                getTheme().getGoPageInterface().goIntoReviewScoreDetailActivity((Activity) getContext(), isWritable(), reviewUserScoreItem, getRequestCode());
                            }
                        } else {
                            getTheme().getGoPageInterface().goIntoReviewScoreActivity((Activity) getContext(), isWritable(), (InitDataQ) getViewData().initData, getRequestCode());
                        }
                    }
                }
            }
        });

        // A value already present at build time is shown in red, matching how a fresh result is
        // shown.
        if(attrValueShow != null) {
            mScoreTv.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        if(isWritable()) {
            ActOperViewListenerManager.addListener(this);
        }

        // When initData is null, the attrValue and the text set above are left as they are.
        InitDataQ initDataQ = (InitDataQ) getViewData().initData;
        if(initDataQ != null) {
            if(initDataQ.reviewUserScoreItems != null) {
                // Wraps the init items in a new AttrValueO so that save and check read them as the
                // current value; the cast requires the init list to be an ArrayList, or it throws
                // ClassCastException.
                AttrValueO mValue = new AttrValueO();
                mValue.reviewUserScoreItems = (ArrayList<ReviewUserScoreItem>) initDataQ.reviewUserScoreItems;
                getViewData().attrValue = mValue;
                // The text comes from initData's totalScore, not from a sum over the items.
                mScoreTv.setText(initDataQ.totalScore + " 分");
                mScoreTv.setTextColor(mContext.getResources().getColor(R.color.red));
            } else {
                // With no item list the row is made inert: it is not clickable, has no arrow and
                // shows a fixed "0.0 分".
                mScoreTv.setClickable(false);
                mScoreTv.setText("0.0 分");
                mScoreTv.setCompoundDrawables(null, null, null, null);
                mScoreTv.setTextColor(mContext.getResources().getColor(R.color.red));
            }
        }
    }

    @Override
    protected String checkUserInputData(String userInputData) {
        // Only required fields are checked; optional ones return the input unchanged.
        if(isRequired()) {//必填
            AttrValueO attrValue = (AttrValueO) getViewData().attrValue;
            if(attrValue == null) {
                userInputData = null;
                T.show(getContext(), getMarkedWords());
            } else {
                // Example: items with totalItem 2 and 0 sum to 2 and pass; all zeros or an empty
                // list give 0, so null is returned to mark the input as missing.
                int dealItem = caclTotalItem(attrValue.reviewUserScoreItems);
                if(dealItem <= 0) {
                    userInputData = null;
                    T.show(getContext(), getMarkedWords());
                } else if(TextUtils.isEmpty(userInputData)) {
                    // A passing but empty input becomes "" so that a valid score is not returned
                    // as null.
                    userInputData = "";
                }
            }
        }
        return userInputData;
    }

    /**
     * Sums totalItem over the list; a null or empty list gives 0.
     */
    private int caclTotalItem(List<ReviewUserScoreItem> userScoreItems) {
        int totalItem = 0;
        if(userScoreItems != null && userScoreItems.size() > 0) {
            for(ReviewUserScoreItem userScoreItem : userScoreItems) {
                totalItem += userScoreItem.totalItem;
            }
        }
        return totalItem;
    }

    @Override
    public String getInputDataForSave() {
        // Any value other than an AttrValueO, null included, saves as "".
        return getViewData().attrValue != null && (getViewData().attrValue instanceof AttrValueO) ? ((AttrValueO) getViewData().attrValue).toJsonStr() : "";
    }

    @Override
    public void callBackFromActivityResult(int requestCode, AttrValue attrValue) {
        // The request code selects the results meant for this row among the views registered with
        // the listener manager.
        if(requestCode == getRequestCode()) {
            getViewData().attrValue = attrValue;
            if(getViewData().attrValue != null && (getViewData().attrValue instanceof AttrValueO)) {
                // The instanceof check guards the ShowValue cast; a null or other result reverts
                // the text to the marked words, yet it is still stored in attrValue.
                mScoreTv.setText(((ShowValue)getViewData().attrValue).showContent());
                mScoreTv.setTextColor(mContext.getResources().getColor(R.color.red));
            } else {
                mScoreTv.setText(getMarkedWords());
            }
        }
    }

    @Override
    public void callBackFromNetResponse(int requestCode, AttrValue attrValue) {

    }

    @Override
    public String getRequestType() {
        return "reviewScoreService";
    }

    @Override
    public Object getRequestData() {
        return null;
    }

    @Override
    public boolean shouldUploadFile() {
        return false;
    }

    @Override
    public TemplateViewInfo getTemplateData() {
        return getViewData();
    }
}
