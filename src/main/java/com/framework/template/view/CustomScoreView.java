/*
 * Shows a titled score row that opens either a single score selection page or an assign score page
 * through the theme's go-page interface, and keeps the result in attrValue as an AttrValueN.
 * Before navigating, a tap copies each dealFlag from the InitDataR items onto the attrValue items
 * with the same userId, then hands those items to initData, so the opened page sees the current
 * selection with the init flags. Results return through callBackFromActivityResult or
 * callBackScoreFromActResult, both filtered by request code. checkUserInputData applies per-item
 * rules chosen by dealClass, and getInputDataForSave serializes attrValue to JSON. The view
 * registers with ActOperViewListenerManager only when writable.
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
import com.framework.template.listener.oper.ScoreViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataR;
import com.framework.template.model.score.UserScoreItem;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueN;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;

import java.util.List;

/**
 * 自定义评分显示控件，用户选择后的评分展示
 */
public class CustomScoreView extends ChildLinearLayout implements ScoreViewListener {
    /**
     * Needed for the color lookups made after initView has returned.
     */
    private Context mContext;
    private TextView mScoreTv;

    public CustomScoreView(Context context, TemplateTheme themeR, TemplateViewInfo viewInfo) {
        super(context, themeR, viewInfo);
    }

    @Override
    public void initView(final Context context, TemplateTheme themeR, TemplateViewInfo viewInfo) {
        mContext = context;
        ShowValue attrValueShow = null;
        if(getTemplateData().attrValue != null && (getTemplateData().attrValue instanceof ShowValue)) {
            attrValueShow = (ShowValue) getTemplateData().attrValue;
        }
        LinearLayout layout = createNewLinearLayout(this, 0, getTheme().getGravity(), 0, -1, -2, 0);
        layout.setPadding(0, 0, 0, 0);
        createTitleTvDefault(layout);
        // The arrow is shown only on writable rows.
        mScoreTv = createContentTvDefault(layout, getMarkedWords(), attrValueShow != null ? attrValueShow.showContent() : "", isWritable() ? R.drawable.arrow_btn : 0);

        mScoreTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getTheme() != null && getTheme().getGoPageInterface() != null) {
                    // The dealFlag sync runs only when both an AttrValueN value and initData
                    // exist; the cast assumes initData is an InitDataR.
                    if(getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueN && getViewData().initData != null) {
                        AttrValueN attrValueN = (AttrValueN) getViewData().attrValue;
                        InitDataR initDataR = (InitDataR) getViewData().initData;
                        // Compares every init item with every value item; for each pair sharing a
                        // userId, the init item's dealFlag overwrites the value item's. Example:
                        // init user A has dealFlag 1 and value user A has 0, so value user A
                        // becomes 1. userId is compared with equals, so a null userId on an init
                        // item throws NullPointerException.
                        if(attrValueN.userScoreItems != null && attrValueN.userScoreItems.size() > 0 &&
                                initDataR.userScoreItems != null && initDataR.userScoreItems.size() > 0) {
                            for(UserScoreItem iUserScoreItem : initDataR.userScoreItems) {
                                for(UserScoreItem mUserScoreItem : attrValueN.userScoreItems) {
                                    if(iUserScoreItem.userId.equals(mUserScoreItem.userId)) {
                                        if(iUserScoreItem.dealFlag != mUserScoreItem.dealFlag) {
                                            mUserScoreItem.dealFlag = iUserScoreItem.dealFlag;
                                        }
                                    }
                                }
                            }
                        }

                        // Runs even when either list is empty, so initData then takes the value's
                        // list as it is, possibly empty or null.
                        initDataR.userScoreItems = attrValueN.userScoreItems;
                    }

                    if(getViewData().initData != null) {
                        InitDataR initDataR = (InitDataR) getViewData().initData;
                        // Zero or one item opens the select score page; two or more items, or a
                        // null list, open the assign score page. Example: 2 users lead to
                        // goIntoAssignScoreActivity.
                        if(initDataR.userScoreItems != null && initDataR.userScoreItems.size() <= 1) {
                            getTheme().getGoPageInterface().goIntoSelectScoreActivity((Activity) getContext(), isWritable(), (InitDataR) getViewData().initData, getRequestCode());
                        } else {
                            getTheme().getGoPageInterface().goIntoAssignScoreActivity((Activity) getContext(), isWritable(), (InitDataR) getViewData().initData, getRequestCode());
                        }
                    }
                }
            }
        });

        if(attrValueShow != null) {
            mScoreTv.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        if(isWritable()) {
            ActOperViewListenerManager.addListener(this);
        }
    }

    @Override
    protected String checkUserInputData(String userInputData) {
        if(isRequired()) {//必填
            // The cast assumes attrValue is an AttrValueN whenever it is set.
            AttrValueN attrValue = (AttrValueN) getViewData().attrValue;
            if(attrValue == null) {
                userInputData = null;
                T.show(getContext(), getMarkedWords());
            } else {
                // Walks the items in order and returns null at the first one that fails.
                if(attrValue.userScoreItems != null) {
                    for(UserScoreItem userScoreItem : attrValue.userScoreItems) {
                        // Items with dealClass 1 need totalItem above 0 in every case, while items
                        // with dealClass 2 need it only when dealFlag is above -1. Example:
                        // dealClass 2 with dealFlag -1 and totalItem 0 passes, but with dealFlag 0
                        // it fails. Other dealClass values are not checked.
                        if(userScoreItem.dealClass == 1 && userScoreItem.totalItem <= 0) {
                            userInputData = null;
                            T.show(getContext(), getMarkedWords());
                            return userInputData;
                        } else if(userScoreItem.dealClass == 2 && userScoreItem.dealFlag > -1 && userScoreItem.totalItem <= 0) {
                            userInputData = null;
                            T.show(getContext(), getMarkedWords());
                            return userInputData;
                        }
                    }

                    // A passing but empty input becomes "" instead of null.
                    if(TextUtils.isEmpty(userInputData)) {
                        userInputData = "";
                    }
                } else {
                    // A required value whose item list is null fails the check.
                    userInputData = null;
                    T.show(getContext(), getMarkedWords());
                }
            }
        }
        return userInputData;
    }

    /**
     * Sums totalItem over the list; a null or empty list gives 0.
     */
    private int caclTotalItem(List<UserScoreItem> userScoreItems) {
        int totalItem = 0;
        if(userScoreItems != null && userScoreItems.size() > 0) {
            for(UserScoreItem userScoreItem : userScoreItems) {
                totalItem += userScoreItem.totalItem;
            }
        }
        return totalItem;
    }

    @Override
    public String getInputDataForSave() {
        // Any value other than an AttrValueN, null included, saves as "".
        return getViewData().attrValue != null && (getViewData().attrValue instanceof AttrValueN) ? ((AttrValueN) getViewData().attrValue).toJsonStr() : "";
    }

    @Override
    public void callBackFromActivityResult(int requestCode, AttrValue attrValue) {
        if(requestCode == getRequestCode()) {
            // The result is stored even when it is null, which clears the value and reverts the
            // text to the marked words.
            getViewData().attrValue = attrValue;
            if(getViewData().attrValue != null) {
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
        return "scoreService";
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

    /**
     * Same handling as callBackFromActivityResult, except that the text color is left unchanged.
     */
    @Override
    public void callBackScoreFromActResult(int requestCode, AttrValue attrValue) {
        if(requestCode == getRequestCode()) {
            getViewData().attrValue = attrValue;
            if(getViewData().attrValue != null) {
                mScoreTv.setText(((ShowValue)getViewData().attrValue).showContent());
            } else {
                mScoreTv.setText(getMarkedWords());
            }
        }
    }
}
