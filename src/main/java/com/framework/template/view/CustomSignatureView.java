/*
 * Shows a signature field: a tip text until a signature id exists, then a rounded thumbnail,
 * followed by an arrow. Tapping the box, the tip, the image or the arrow opens the signature page
 * with the current id. The signature is kept in attrValue as an AttrValueA whose id is a local
 * path, an http URL, or a server id joined to the theme's thumbnail domain. shouldUploadFile and
 * getRequestData expose a local file for upload, callBackFromNetResponse swaps in the first id
 * from an AttrValueD, and getInputDataForSave serializes the AttrValueA to JSON.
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

import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.util.FileUtils;
import com.framework.lib.util.StringUtils;
import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueA;
import com.framework.template.model.value.AttrValueD;
import com.framework.template.theme.TemplateTheme;

import java.util.ArrayList;

/**
 * 定制的签名板
 */
public class CustomSignatureView extends ChildLinearLayout implements BaseActOperViewListener, View.OnClickListener {
    private ImageView mSignatureImg;
    /**
     * Container for the tip and, later, the thumbnail; the whole box is clickable.
     */
    private LinearLayout mContentBox;
    /**
     * Hidden once a thumbnail is shown and not made visible again by this class.
     */
    private TextView mTipTv;

    public CustomSignatureView(Context context, TemplateTheme themeR, TemplateViewInfo viewInfo) {
        super(context, themeR, viewInfo);
    }

    @Override
    public void initView(final Context context, TemplateTheme themeR, TemplateViewInfo viewInfo) {
        createTitleTvDefault();
        mContentBox = createNewLinearLayout(this, 0, getTheme().getGravity(), 0, 0, -2, 1);
        mContentBox.setOnClickListener(this);
        mTipTv = createContentTvDefault(mContentBox, getMarkedWords(), null, 0);
        mTipTv.setOnClickListener(this);

        // Must run after mContentBox and mTipTv exist, because it adds the image to the box and
        // hides the tip.
        showSignatureImg(context);

        // Added to this view after the box, so the arrow sits at the end of the row.
        addArrowBtn(context);

        ActOperViewListenerManager.addListener(this);
    }

    private void addArrowBtn(Context context) {
        ImageView img = new ImageView(context);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        img.setLayoutParams(params);
        img.setImageResource(R.drawable.arrow_btn);
        img.setOnClickListener(this);
        addView(img);
    }

    private void showSignatureImg(Context context) {
        if(getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueA) {
            String signId = ((AttrValueA) getViewData().attrValue).id;
            if(!TextUtils.isEmpty(signId)) {
                // The image is created once and reused, so repeated results do not add more images
                // to the box.
                if(mSignatureImg == null) {
                    mSignatureImg = new ImageView(getContext());
                    LayoutParams params = new LayoutParams(getTheme().getSize(R.dimen.x126), getTheme().getSize(R.dimen.x126));
                    mSignatureImg.setLayoutParams(params);
                    mSignatureImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mContentBox.addView(mSignatureImg);
                    mSignatureImg.setOnClickListener(this);
                }
                mTipTv.setVisibility(GONE);

                // Local paths and http URLs are loaded directly; any other id is treated as
                // relative and prefixed with the thumbnail domain, e.g. "abc.png" becomes the
                // domain followed by "abc.png".
                if(FileUtils.isLocalFile(signId) || StringUtils.isHttpUrl(signId)) {
                    ImageLoaderUtil.loadRound(getContext(), mSignatureImg, signId, R.drawable.service_icon_default);
                } else {
                    ImageLoaderUtil.loadRound(getContext(), mSignatureImg, getTheme().getThumbImageDomain() + signId, R.drawable.service_icon_default);
                }
            }
        }
    }

    @Override
    protected String checkUserInputData(String userInputData) {
        // Rejects an empty input only for required fields, by returning null.
        if(TextUtils.isEmpty(userInputData) && isRequired()) {
            userInputData = null;
            T.show(getContext(), getMarkedWords());
        }
        return userInputData;
    }

    @Override
    public String getInputDataForSave() {
        // Any value other than an AttrValueA, null included, saves as "".
        return getViewData().attrValue != null && (getViewData().attrValue instanceof AttrValueA) ? ((AttrValueA) getViewData().attrValue).toJsonStr() : "";
    }

    @Override
    public void callBackFromActivityResult(int requestCode, AttrValue attrValue) {
        if(getRequestCode() == requestCode) {
            // Results of any other type are ignored, so the previous signature stays.
            if(attrValue != null && (attrValue instanceof AttrValueA)) {
                getViewData().attrValue = attrValue;
                showSignatureImg(getContext());
            }
        }
    }

    @Override
    public void callBackFromNetResponse(int requestCode, AttrValue attrValue) {
        if(getRequestCode() == requestCode) {
            if(attrValue != null && (attrValue instanceof AttrValueD)) {
                AttrValueD attrValueD = (AttrValueD) attrValue;
                // Only the first id is kept; with an empty list the local value stays. The
                // thumbnail is not reloaded here.
                if(attrValueD.ids != null && attrValueD.ids.size() > 0) {
                    getViewData().attrValue = new AttrValueA(attrValueD.ids.get(0));
                }
            }
        }
    }

    @Override
    public String getRequestType() {
        return "signature";
    }

    @Override
    public Object getRequestData() {
        if(getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueA) {
            AttrValueA attrValueA = (AttrValueA) getViewData().attrValue;
            // Only a local file is returned for upload, as a one-element list; URLs and server ids
            // give null.
            if(!TextUtils.isEmpty(attrValueA.id) && FileUtils.isLocalFile(attrValueA.id)) {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(attrValueA.id);
                return paths;
            }
        }
        return null;
    }

    @Override
    public boolean shouldUploadFile() {
        boolean isNeedUpload = false;
        if(getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueA) {
            AttrValueA attrValueA = (AttrValueA) getViewData().attrValue;
            // True for any non-empty id, URLs and server ids included, even though getRequestData
            // returns null for those.
            if(!TextUtils.isEmpty(attrValueA.id)) {
                isNeedUpload = true;
            }
        }
        return isNeedUpload;
    }

    @Override
    public TemplateViewInfo getTemplateData() {
        return getViewData();
    }

    @Override
    public void onClick(View v) {
        // Stays null when no signature is set, so the signature page opens without one.
        String signId = null;
        if(getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueA) {
            signId = ((AttrValueA) getViewData().attrValue).id;
        }
        getTheme().getGoPageInterface().goIntoSignatureActivity((Activity) getContext(), getTitle(), signId, getRequestCode());
    }
}
