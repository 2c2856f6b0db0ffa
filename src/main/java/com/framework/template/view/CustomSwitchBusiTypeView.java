/*
 * Shows a business-type choice as a tappable row and records the pick that comes back from a list
 * page. When the view is writable, initView wires the row to the theme's page navigator and
 * registers the view with ActOperViewListenerManager. The navigator receives the title, the
 * initData list of InitDataP options, the current id and this view's request code.
 * callBackFromActivityResult matches the returned id against initData, fills in the option's name,
 * stores the value on the template data and refreshes the row, and getInputDataForSave later turns
 * that value into JSON.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataP;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueA;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;

import java.util.ArrayList;

/**
 * 选择业务类型
 */
public class CustomSwitchBusiTypeView extends ChildLinearLayout implements BaseActOperViewListener {

    /**
     * Row that displays the chosen business type; filled in initView and rewritten by
     * callBackFromActivityResult.
     */
    private TextView mChooseTv;
    public CustomSwitchBusiTypeView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        super(context, theme, data);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, final TemplateViewInfo data) {
        createTitleTvDefault();
        String defaultValue = "";
        // Only a ShowValue supplies display text; null or any other attrValue type leaves the row
        // empty.
        if(data.attrValue != null && data.attrValue instanceof ShowValue){
            defaultValue = ((ShowValue)data.attrValue).showContent();
        }
        mChooseTv = createContentTvDefault(defaultValue, R.drawable.arrow_btn);

        // Read-only views get neither the click handler nor the listener registration.
        if(isWritable()){
            mChooseTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing when no theme or navigator is set. The id passed on is null
                    // until an AttrValueA has been stored.
                    if(getTheme() != null && getTheme().getGoPageInterface() != null){
                        String id = (data.attrValue != null && data.attrValue instanceof AttrValueA) ? ((AttrValueA) data.attrValue).id : null;
                        getTheme().getGoPageInterface().goIntoSwitchBusiTypeList(
                                (Activity) getContext(),
                                getTitle(), (ArrayList<InitDataP>) data.initData,
                                id,
                                getRequestCode());
                    }
                }
            });
            ActOperViewListenerManager.addListener(this);
        }
    }

    @Override
    protected String checkUserInputData(String content) {
        // Empty text on a required field shows the marked-words hint and returns null; otherwise
        // the text passes through unchanged, including empty text.
        if(TextUtils.isEmpty(content) && isRequired()){
            T.show(getContext(), getMarkedWords());
            content = null;
        }
        return content;
    }

    @Override
    public String getInputDataForSave() {
        // Saves the JSON form of a stored AttrValueA; any other value, including no selection,
        // saves an empty string.
        return (getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueA) ? ((AttrValueA) getViewData().attrValue).toJsonStr() : "";
    }

    @Override
    public void callBackFromActivityResult(int requestCodeFlag, AttrValue value) {
        String id = ((AttrValueA)value).id;
        if(getViewData().initData != null){
            ArrayList<InitDataP> initPs = (ArrayList<InitDataP>) getViewData().initData;
            // On the first option whose id matches, its busiTypeName is copied into the value and
            // the value replaces attrValue. With no match or no initData, attrValue keeps its
            // previous content.
            for(InitDataP audit : initPs){
                // The comparison is made on the option's id, so a null returned id matches nothing
                // rather than failing here.
                if(audit.busiTypeId.equals(id)){

                    ((AttrValueA)value).value = audit.busiTypeName;
                    getTemplateData().attrValue = value;
                    break;
                }
            }
        }
        // Redraws from whatever attrValue now holds, so an unmatched id shows the previous choice
        // again.
        mChooseTv.setText(((ShowValue)getViewData().attrValue).showContent());
    }

    @Override
    public void callBackFromNetResponse(int requestCodeFlag, AttrValue value) {

    }

    @Override
    public String getRequestType() {
        return "switch_busi_type";
    }

    @Override
    public Object getRequestData() {
        // No payload is attached to this request type, and shouldUploadFile below reports no file
        // upload.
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
