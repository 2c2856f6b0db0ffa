/*
 * A device-code field. In writable mode it is an input with a scan icon that opens a QR scan
 * screen, and the result that comes back through callBackFromActivityResult fills the input. In
 * read-only mode it is a text row that opens the device detail screen for the value's id. Only
 * writable instances register with ActOperViewListenerManager to receive those results. The
 * trimmed text is what gets saved, and an empty value in a required field is rejected with a
 * toast.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/** 设备二维码扫描 */
public class CustomEquipmentView extends ChildLinearLayout implements View.OnClickListener, BaseActOperViewListener {

    private TextView mScanResult;

    public CustomEquipmentView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        super(context, theme, data);
    }

    /**
     * The requested padding is always replaced by the theme's large margin on the left and right
     * and zero at the top and bottom; the title and input add their own vertical padding instead.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        /** 去除上下间距，只保留左右间距 */
        super.setPadding((int) getTheme().getLargeMarginSize(), 0,
                (int) getTheme().getLargeMarginSize(), 0);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        int upDownPadding = (int) getTheme().getUpDownMarginSize();
        int largePadding = (int) getTheme().getLargeMarginSize();

        /** 标题部分增加上下间距 */
        createTitleTvDefault().setPadding(0, upDownPadding, 0, upDownPadding);
        if (isWritable()) {
            LinearLayout ll = createNewLinearlayoutDefault(this);
            // The initial text comes only from a ShowValue value; null or any other type gives an
            // empty input.
            mScanResult = createInputEt(ll, 0, 1, 0f, getMarkedWords(), (data.attrValue != null && data.attrValue instanceof ShowValue) ? ((ShowValue) data.attrValue).showContent() : "");

            /** 输入框增加上下间距 */
            mScanResult.setPadding(0, upDownPadding, 0, upDownPadding);
            mScanResult.setSingleLine();
            // A vertical divider with margins taken from the theme separates the input from the
            // scan icon.
            createVertialLine(ll, largePadding, upDownPadding, largePadding, upDownPadding);
            ImageView imageView = addImageView(ll, R.drawable.btn_list_scan, 0, upDownPadding, 0, upDownPadding);
            imageView.setOnClickListener(this);

            // Only the writable form registers for results, because only it has a scan icon that
            // can start a scan.
            ActOperViewListenerManager.addListener(this);
        } else {
            mScanResult = createContentTvDefault((data.attrValue != null && data.attrValue instanceof ShowValue) ? ((ShowValue) data.attrValue).showContent() : "", R.drawable.arrow_btn);
            mScanResult.setOnClickListener(this);
        }
        mScanResult.setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected String checkUserInputData(String content) {
        if (TextUtils.isEmpty(content) && isRequired()) {
            T.show(getContext(), getMarkedWords());
            return null;
        }
        return content;
    }

    @Override
    public String getInputDataForSave() {
        return mScanResult.getText().toString().trim();
    }

    /**
     * Clicks are dispatched by view type. In read-only mode the content TextView carries this
     * listener; in writable mode only the scan ImageView does.
     */
    @Override
    public void onClick(View v) {
        /** 设备编号，点击以后进入设备详情 */
        if (v instanceof TextView) {
            // The detail screen opens only when the value is an AttrValueA, and its id is used.
            if (getTheme() != null && getTheme().getGoPageInterface() != null && getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueA) {
                getTheme().getGoPageInterface().goIntoDeviceDetailActivity((Activity) getContext(), ((AttrValueA) getViewData().attrValue).id);
            }
        } else if (v instanceof ImageView) {
            if (getTheme() != null && getTheme().getGoPageInterface() != null) {
                // The request code is passed along so the scan result can be matched in
                // callBackFromActivityResult.
                getTheme().getGoPageInterface().goIntoQrScanActivity((Activity) getContext(), getTitle(), getWidgetType(), getRequestCode());
            }
        }
    }

    @Override
    public void callBackFromActivityResult(int requestCode, AttrValue responseContent) {
        // Results with another request code, or that are not AttrValueA, are ignored; a match
        // replaces the input text with the result's showContent().
        if (getRequestCode() == requestCode && (responseContent != null && (responseContent instanceof AttrValueA))) {
            mScanResult.setText(((AttrValueA) responseContent).showContent());
        }
    }

    @Override
    public void callBackFromNetResponse(int requestCode, AttrValue response) {
    }

    @Override
    public String getRequestType() {
        return "equipment";
    }

    @Override
    public Object getRequestData() {
        // No network request payload or file upload is tied to this field.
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
