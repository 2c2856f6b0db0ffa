/*
 * Shows a single-line field with a scan icon; a tap opens the QR scan page through the theme's
 * go-page interface, and the scanned text comes back through callBackFromActivityResult. The value
 * that is checked and saved is simply the trimmed text of that field, so what it displays is what
 * gets saved. The view registers itself with ActOperViewListenerManager in initView whether or not
 * it is writable.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueA;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;

/**
 * 二维码扫描框
 */
public class CustomScanView extends ChildLinearLayout implements View.OnClickListener, BaseActOperViewListener {
    private TextView mScanResult;

    public CustomScanView(Context context, TemplateTheme themeR, TemplateViewInfo viewInfo) {
        super(context, themeR, viewInfo);
    }

    @Override
    public void initView(final Context context, TemplateTheme themeR, TemplateViewInfo viewInfo) {
        createTitleTvDefault();
        String scanResult = "";
        // An existing ShowValue prefills the field, so a reopened form shows the last result.
        if(viewInfo.attrValue != null && (viewInfo.attrValue instanceof ShowValue)) {
            scanResult = ((ShowValue)viewInfo.attrValue).showContent();
        }
        mScanResult = createContentTv(this, 0, 1, 0.0F, getMarkedWords(), scanResult, 0, 0);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.btn_list_scan);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the icon is given
        // its minimum size before it is attached on the right.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mScanResult.setCompoundDrawables(null, null, drawable, null);
        mScanResult.setCompoundDrawablePadding((int) getTheme().getSmallMarginSize());
        // Keeps long scan results on one line.
        mScanResult.setSingleLine();
        mScanResult.setOnClickListener(this);

        ActOperViewListenerManager.addListener(this);
    }

    @Override
    protected String checkUserInputData(String userInputData) {
        // An empty field is rejected only when the field is required, by returning null.
        if(TextUtils.isEmpty(userInputData) && isRequired()) {
            userInputData = null;
            T.show(getContext(), getMarkedWords());
        }
        return userInputData;
    }

    @Override
    public String getInputDataForSave() {
        // Reads the displayed text rather than attrValue, because a scan result only updates the
        // TextView and is never stored in the view data.
        return mScanResult.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if(getTheme() != null && getTheme().getGoPageInterface() != null) {
            // The title is passed on to the scan page, and the request code routes the result back
            // to this view.
            getTheme().getGoPageInterface().goIntoQrScanActivity((Activity) getContext(), getTitle(), "", getRequestCode());
        }
    }

    @Override
    public TemplateViewInfo getTemplateData() {
        return null;
    }

    @Override
    public void callBackFromActivityResult(int requestCode, AttrValue attrValue) {
        if(getRequestCode() == requestCode) {
            // Only an AttrValueA result updates the text; any other result leaves the previous
            // text in place.
            if(attrValue != null && (attrValue instanceof AttrValueA)) {
                mScanResult.setText(((AttrValueA)attrValue).showContent());
            }
        }
    }

    @Override
    public void callBackFromNetResponse(int requestCode, AttrValue attrValue) {

    }

    @Override
    public String getRequestType() {
        return "scan";
    }

    @Override
    public Object getRequestData() {
        return null;
    }

    @Override
    public boolean shouldUploadFile() {
        return false;
    }
}
