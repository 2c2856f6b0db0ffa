/*
 * Two-row picker: the first row chooses a resource in the resource list page, and the second
 * chooses a use time for that resource in the time page. Both pages answer through
 * ResourceViewListener callbacks, which accept only results whose request code equals
 * getRequestCode. Both labels render the same attrValue through ShowValueI, and the saved form is
 * that value's JSON. Time selection works only after a resource with a non-empty id has been
 * chosen.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.ResourceViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueI;
import com.framework.template.model.value.ShowValueI;
import com.framework.template.theme.TemplateTheme;

/**
 * 资源切换选择
 */
public class CustomResourceRadioView extends ChildLinearLayout implements ResourceViewListener {

    private TextView mResourceTv;
    private TextView mTimeTv;

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Always 0 padding on the outer view; each row sets its own padding instead.
        super.setPadding(0, 0, 0, 0);
    }

    public CustomResourceRadioView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        super(context, theme, data);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, final TemplateViewInfo data) {
        setOrientation(VERTICAL);
        int upDownMarginSize = (int) getTheme().getUpDownMarginSize();
        int largeMarginSize = (int) getTheme().getLargeMarginSize();
        LinearLayout tBox = createNewLinearLayout(this, 0, getTheme().getGravity(), 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        tBox.setPadding(largeMarginSize, upDownMarginSize, largeMarginSize, upDownMarginSize);
        createTitleTvDefault(tBox);

        // The marked words serve as the hint. The arrow icon and click handling exist only when
        // the view is writable.
        mResourceTv = createContentTvDefault(tBox, getMarkedWords(),
                data.attrValue != null && data.attrValue instanceof ShowValueI ? ((ShowValueI) data.attrValue).showContent() : "",
                isWritable() ? R.drawable.arrow_btn : 0);
        if (isWritable()) {
            mResourceTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // initData is forwarded only when it is a String, otherwise "".
                    String initStr = getViewData().initData != null && getViewData().initData instanceof String ? (String) getViewData().initData : "";
                    getTheme().getGoPageInterface().goIntoOaResourceListActivity((Activity) getContext(),
                            getTitle(), initStr, null, getRequestCode());
                }
            });
            // Registration happens only in editable mode, so read-only views never receive page
            // results.
            ActOperViewListenerManager.addListener(this);
        }

        createHorizontalLine(this);
        LinearLayout mBox = createNewLinearLayout(this, 0, getTheme().getGravity(), 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        mBox.setPadding(largeMarginSize, upDownMarginSize, largeMarginSize, upDownMarginSize);
        createTitleTvDefault(mBox, "使用时间");
        mTimeTv = createContentTvDefault(mBox, "请选择使用时间",
                data.attrValue != null && data.attrValue instanceof ShowValueI ? ((ShowValueI) data.attrValue).showResourceUseTime() : "",
                isWritable() ? R.drawable.arrow_btn : 0);
        if (isWritable()) {
            mTimeTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the theme or its page interface is null, a tap does nothing, not even the
                    // toast.
                    if (getTheme() != null && getTheme().getGoPageInterface() != null) {
                        // Time selection needs an AttrValueI whose resource has a non-empty id. In
                        // every other case the user gets the "请先选择资源" toast.
                        if (getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueI && ((AttrValueI) getViewData().attrValue).resource != null) {
                            String id = ((AttrValueI) getViewData().attrValue).resource.id;
                            if (!TextUtils.isEmpty(id)) {
                                getTheme().getGoPageInterface().goIntoOaResourceTimeActivity((Activity) getContext(),
                                        "选择时间", id, getRequestCode());
                                return;
                            }
                        }
                        T.show(getContext(),"请先选择资源");
                    }
                }
            });
        }
    }


    @Override
    protected String checkUserInputData(String input) {
        // An empty required value shows the prompt text and returns null to mark it invalid.
        if (TextUtils.isEmpty(input) && isRequired()) {
            T.show(getContext(), getMarkedWords());
            input = null;
        }
        return input;
    }


    @Override
    public String getInputDataForSave() {
        // Returns "" when the value is not an AttrValueI.
        return (getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueI) ? ((AttrValueI) getViewData().attrValue).toJsonStr(): "";
    }

    @Override
    public void callBackFromActivityResult(int requestCode, AttrValue localResult) {
        if (requestCode == getRequestCode() && localResult != null) {
            // The whole value is replaced, including any earlier start and end time, and the
            // time label is refreshed from the new value.
            getViewData().attrValue = localResult;
            mResourceTv.setText(localResult instanceof ShowValueI ? ((ShowValueI) localResult).showContent() : "");
            mTimeTv.setText(localResult instanceof ShowValueI ? ((ShowValueI) localResult).showResourceUseTime() : "");
        }
    }

    @Override
    public void callBackFromNetResponse(int requestCode, AttrValue netResult) {

    }

    @Override
    public void callBackTimeFromActivityResult(int requestCode, AttrValue localResult) {
        // Only startTime and endTime are copied, so the chosen resource is kept. A result that
        // arrives before any resource value exists is ignored. Both values are cast to AttrValueI
        // without a type check.
        if (requestCode == getRequestCode() && localResult != null) {
            if (getViewData().attrValue != null) {
                ((AttrValueI) getViewData().attrValue).startTime = ((AttrValueI) localResult).startTime;
                ((AttrValueI) getViewData().attrValue).endTime = ((AttrValueI) localResult).endTime;
                mTimeTv.setText(localResult instanceof ShowValueI ? ((ShowValueI) localResult).showResourceUseTime() : "");
            }
        }
    }

    @Override
    public String getRequestType() {
        return "resource_radio";
    }

    @Override
    public Object getRequestData() {
        // Null because nothing from this view is sent for upload; shouldUploadFile likewise
        // returns false.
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
