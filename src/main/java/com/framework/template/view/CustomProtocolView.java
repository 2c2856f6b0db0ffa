/*
 * An agreement field for a protocol described by an InitDataD (name, url, value); without one the
 * view hides itself. In read-only mode it shows a title plus "同意" or "不同意" followed by the
 * protocol name, based on the stored AttrValueA id. In writable mode it builds a toggle image, a
 * "同意" label and a tappable protocol name that opens the protocol's url. The flag is kept as "1"
 * for agreed and anything else for not agreed. The input check rejects empty or "0" whatever
 * isRequired says, so saving needs agreement.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataD;
import com.framework.template.model.value.AttrValueA;
import com.framework.template.theme.TemplateTheme;

/**
 * 这个特殊的协议，存储的是AttrValueA
 */
public class CustomProtocolView extends ChildLinearLayout {
    private TextView mContentTv;
    /**
     * Exists only in writable mode, and updateStatus sets its image.
     */
    private ImageView mOkBtn;

    public CustomProtocolView(Context context, TemplateTheme theme, TemplateViewInfo viewData) {
        super(context, theme, viewData);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo viewData) {
        if (viewData.initData != null && viewData.initData instanceof InitDataD) {
            final InitDataD dData = (InitDataD) viewData.initData;
            if (!isWritable()) {
                String isAgree;
                // A missing value or one that is not an AttrValueA counts as "0", not agreed.
                if (getViewData().attrValue == null || !(getViewData().attrValue instanceof AttrValueA)) {
                    isAgree = "0";
                } else {
                    isAgree = ((AttrValueA) getViewData().attrValue).id;
                }
                createTitleTvDefault();
                // With id "1" and name X this reads "同意《X》"; any other id gives "不同意《X》".
                createContentTvDefault(("1".equals(isAgree) ? "同意" : "不同意") + "《"+dData.name+"》", 0);
            } else {
                int largeMarginSize = (int) getTheme().getLargeMarginSize();
                int smallMarginSize = (int) getTheme().getSmallMarginSize();
                mOkBtn = new ImageView(context);
                LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                mOkBtn.setLayoutParams(okParams);
                // The right padding separates the toggle from the "同意" label.
                mOkBtn.setPadding(0, 0, largeMarginSize, 0);
                mOkBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String isAgree;
                        if (getViewData().attrValue == null || !(getViewData().attrValue instanceof AttrValueA)) {
                            isAgree = "0";
                        } else {
                            isAgree = ((AttrValueA) getViewData().attrValue).id;
                        }
                        // Flips the flag: "1" becomes "0", and anything else, including a missing
                        // value, becomes "1".
                        updateStatus("1".equals(isAgree) ? "0" : "1");
                    }
                });
                // Added first, so the row reads toggle, "同意", then the protocol name.
                addView(mOkBtn);

                createContentTv(this, ViewGroup.LayoutParams.WRAP_CONTENT, 0, smallMarginSize,
                        "", "同意", 0, 0);
                // Seeds the flag from dData.value, overwriting any id already stored. It must come
                // after mOkBtn is created because updateStatus sets its image.
                updateStatus(dData.value);

                TextView urlTv = createContentTv(this, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0,
                        "", "《" + dData.name + "》", 0, getTheme().getProtocolTvColor());
                urlTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the protocol name and url from the init data to the web page.
                        getTheme().getGoPageInterface().goIntoWebActivity((Activity) getContext(), dData.name, dData.url);
                    }
                });
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Writes the agree flag into the stored AttrValueA, creating one if absent or of another type.
     * Sets the toggle image: "1" is checked, any other value is unchecked.
     */
    private void updateStatus(String isAgree) {
        if (getViewData().attrValue == null || !(getViewData().attrValue instanceof AttrValueA)) {
            getViewData().attrValue = new AttrValueA();
        }
        ((AttrValueA) getViewData().attrValue).id = isAgree;

        if (!"1".equals(isAgree)) {
            mOkBtn.setImageResource(R.drawable.btn_list_radio_nor);
        } else {
            mOkBtn.setImageResource(R.drawable.btn_list_radio_tp_pre);
        }
    }

    @Override
    protected String checkUserInputData(String saveData) {
        // Unlike the other fields, this rejects empty or exactly "0" whatever isRequired says.
        if (TextUtils.isEmpty(saveData) || "0".equals(saveData)) {
            T.show(getContext(), getMarkedWords());
            return null;
        }
        return saveData;
    }

    @Override
    public String getInputDataForSave() {
        if(getViewData().attrValue!=null && getViewData().attrValue instanceof AttrValueA){
            // Any other value type saves as "", which the check above rejects.
            return ((AttrValueA)getViewData().attrValue).toJsonStr();
        }
        return "";
    }
}
