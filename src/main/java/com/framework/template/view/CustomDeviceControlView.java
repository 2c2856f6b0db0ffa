/*
 * A remote-control form field that shows the title of an AttrValueH value and, when tapped, opens
 * a device-control screen for that value's id. When the form is writable, the field registers with
 * ActOperViewListenerManager and keeps a check status in the content view's tag. The network and
 * tips callbacks update that status, and shouldUploadFile and shouldCheckEquipmentTips read it.
 * The saved value is the AttrValueH serialized by toJsonStr2, not the displayed text.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.DeviceControlViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueA;
import com.framework.template.model.value.AttrValueH;
import com.framework.template.theme.TemplateTheme;

/** 远程控制 */
public class CustomDeviceControlView extends ChildLinearLayout implements DeviceControlViewListener {
    private TextView mDeviceView;

    /**
     * These status codes are stored as Integer in mDeviceView's tag. The tag is set only when the
     * field is writable, so a read-only field keeps a null tag.
     */
    private final int NOT_CHECK            =   0;//未检查
    private final int CHECKED_FINISH       =   1;//检查完成
    private final int CHECKED_NOT_FINISH   =   2;//检查未完成
    private final int CHECK_EQUIPMENT_TIPS =   3;//已提示过

    public CustomDeviceControlView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        super(context, theme, data);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        createTitleTvDefault();
        mDeviceView = createContentTvDefault((data.attrValue != null && data.attrValue instanceof AttrValueH) ? ((AttrValueH) data.attrValue).title : "", R.drawable.arrow_btn);
        mDeviceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read from getViewData() at tap time rather than captured, so a
                // replaced attrValue is picked up. The writable flag is passed on to the control
                // screen.
                if (getTheme() != null && getTheme().getGoPageInterface() != null && getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueH) {
                    getTheme().getGoPageInterface().goIntoDeviceControlActivity((Activity) getContext(), ((AttrValueH) getViewData().attrValue).id, isWritable());
                }
            }
        });

        if(isWritable()){
            // Starting at NOT_CHECK makes a required field report that it still needs checking
            // until a network response changes the status.
            mDeviceView.setTag(NOT_CHECK);
            ActOperViewListenerManager.addListener(this);
        }
    }

    @Override
    protected String checkUserInputData(String content) {
        return TextUtils.isEmpty(content) ? "" : content;
    }

    @Override
    public String getInputDataForSave() {
        return (getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueH) ? ((AttrValueH) getViewData().attrValue).toJsonStr2() : "";
    }

    @Override
    public void callBackFromActivityResult(int requestCode, AttrValue responseContent) {

    }

    @Override
    public boolean shouldUploadFile() {
        // True only for a required field whose tag is NOT_CHECK or CHECKED_NOT_FINISH.
        // CHECKED_FINISH, CHECK_EQUIPMENT_TIPS, a null tag or a field that is not required all
        // give false.
        return isRequired() ? ((mDeviceView.getTag() != null) && ((((Integer)mDeviceView.getTag()).intValue() == NOT_CHECK) || (CHECKED_NOT_FINISH == (((Integer)mDeviceView.getTag()).intValue())))) : false;
    }

    @Override
    public void callBackFromNetResponse(int requestCode, AttrValue response) {
        // Responses with another request code or of another type are ignored. An AttrValueA whose
        // JSON string is "0" marks the check finished; any other string marks it unfinished.
        if(requestCode == getRequestCode() && (response != null) && (response instanceof AttrValueA)) {
            if("0".equals(response.toJsonStr())) {
                mDeviceView.setTag(CHECKED_FINISH);
            } else {
                mDeviceView.setTag(CHECKED_NOT_FINISH);
            }
        }
    }

    @Override
    public boolean shouldCheckEquipmentTips() {
        // True for a required field whose tag is set to anything other than CHECK_EQUIPMENT_TIPS,
        // so the tips keep being requested until the status records that they were shown.
        return isRequired() ? ((mDeviceView.getTag() != null) && (CHECK_EQUIPMENT_TIPS != (((Integer)mDeviceView.getTag()).intValue()))) : false;
    }

    @Override
    public void checkEquipmentTipsCallBack(int requestCode, AttrValue response) {
        if(requestCode == getRequestCode() && (response != null) && (response instanceof AttrValueA)) {
            // An id of "-1" leaves the status unchanged. Any other id sets CHECK_EQUIPMENT_TIPS,
            // which also makes shouldUploadFile return false from then on.
            if(!"-1".equals(((AttrValueA)response).id)) {
                mDeviceView.setTag(CHECK_EQUIPMENT_TIPS);
            }
        }
    }

    @Override
    public String getRequestType() {
        return "device_control";
    }

    @Override
    public Object getRequestData() {
        // The AttrValueH id is the request payload; when there is no such value, an empty string
        // is sent.
        return (getViewData() != null && getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueH) ? ((AttrValueH)getViewData().attrValue).id : "";
    }

    @Override
    public TemplateViewInfo getTemplateData() {
        return getViewData();
    }

}
