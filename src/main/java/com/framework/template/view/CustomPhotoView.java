/*
 * A photo-attachment form field: it keeps the chosen photo paths or ids as an AttrValueD list in
 * the view data's attrValue and shows the first one as a thumbnail with a count badge. initView
 * builds the title and the preview box, and only in writable mode adds an upload button that opens
 * a camera/album chooser. Results come back through callBackFromActivityResult (append picks),
 * callBackFromNetResponse (swap local paths for uploaded ids) and deletePhotos (remove entries).
 * addShowView re-syncs the preview and the upload button with the list after an append or delete.
 * getRequestData and shouldUploadFile look only at entries that are local files, and
 * getInputDataForSave serializes the whole list.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.util.FileUtils;
import com.framework.lib.util.StringUtils;
import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.PhotoViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueA;
import com.framework.template.model.value.AttrValueD;
import com.framework.template.theme.TemplateTheme;
import com.framework.view.dialog.SelectPicTypePopupWindow;
import com.framework.view.dialog.listener.OnSelectPicTypeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 照片选择功能
 */
public class CustomPhotoView extends ChildLinearLayout implements PhotoViewListener {
    private ImageView mAddPhoto;
    private TextView mNumTv;
    private ImageView mContentPhoto;
    private RelativeLayout mShowBox;
    private SelectPicTypePopupWindow mSelectPicPopupWindow;
    /**
     * Top and bottom margin shared by the upload button and the preview box.
     */
    int mMorePadding;

    public CustomPhotoView(Context context, TemplateTheme theme, TemplateViewInfo viewData) {
        super(context, theme, viewData);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo viewData) {
        // Must be set before addShowView runs, because that method reads it for the preview box
        // margins.
        mMorePadding = getTheme().getSize(R.dimen.x8);

        createTitleTvDefault();
        // Runs before mAddPhoto exists, so the visibility sync inside addShowView skips the upload
        // button at this point.
        addShowView();


        if (isWritable()) {
            mAddPhoto = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getTheme().getSize(R.dimen.x126),
                    getTheme().getSize(R.dimen.x126));
            params.bottomMargin = mMorePadding;
            params.topMargin = mMorePadding;
            mAddPhoto.setLayoutParams(params);
            mAddPhoto.setImageResource(R.drawable.img_upload_img);
            mAddPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mAddPhoto);
            mAddPhoto.setOnClickListener(getAddPhotoClickListener());

            // Makes up for the skipped sync: with a limit of 3 and 3 stored ids the button starts
            // hidden, and a limit of 0 means no limit.
            if (getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueD) {
                AttrValueD dValue = (AttrValueD) getViewData().attrValue;
                if (getContentLengthLimit() != 0 && dValue.ids != null && dValue.ids.size() >= getContentLengthLimit()) {
                    mAddPhoto.setVisibility(GONE);
                }
            }

            // Only writable instances register with ActOperViewListenerManager.
            ActOperViewListenerManager.addListener(this);
        }
    }

    private void addShowView() {
        if (mShowBox == null) {
            // The preview box is the same x126 square as the upload button, so the two line up
            // side by side.
            mShowBox = createNewRelativeLayout(this, getTheme().getGravity(), 0, getTheme().getSize(R.dimen.x126),
                    getTheme().getSize(R.dimen.x126));
            LinearLayout.LayoutParams boxParam = (LinearLayout.LayoutParams) mShowBox.getLayoutParams();
            boxParam.bottomMargin = mMorePadding;
            boxParam.topMargin = mMorePadding;
            boxParam.rightMargin = (int) getTheme().getSmallMarginSize();
            mShowBox.setLayoutParams(boxParam);
            mContentPhoto = new ImageView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mContentPhoto.setLayoutParams(params);
            mContentPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            mShowBox.addView(mContentPhoto);

            RelativeLayout.LayoutParams numTvParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            numTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            numTvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mNumTv = new TextView(getContext());
            mNumTv.setGravity(Gravity.CENTER);
            mNumTv.setTextColor(getResources().getColor(R.color.white));
            mNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTheme().getPhotoNumTvSize());
            mNumTv.setPadding(0, 0, 0, 0);
            mNumTv.setLayoutParams(numTvParams);
            mNumTv.setBackgroundResource(R.drawable.img_upload_badge);
            mNumTv.setVisibility(View.GONE);
            mShowBox.addView(mNumTv);

            // Tapping the thumbnail opens the image viewer with the full id list, the writable
            // flag and this view's request code; it does nothing when no AttrValueD list is
            // stored.
            mShowBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueD
                            && ((AttrValueD) getViewData().attrValue).ids != null) {
                        getTheme().getGoPageInterface().goIntoImageViewerActivity((Activity)getContext(),
                                ((AttrValueD) getViewData().attrValue).ids,isWritable(),getRequestCode());
                    }
                }
            });
            mShowBox.setVisibility(View.GONE);
            // The recursive call now takes the else branch because mShowBox is set, so the freshly
            // built box is synced with the current value at once.
            addShowView();
        } else {
            // A single-id AttrValueA is turned into an AttrValueD and written back, so every later
            // method, which only checks for AttrValueD, sees it as a one-photo list.
            if (getViewData().attrValue != null) {
                AttrValueD dValue = null;
                if (getViewData().attrValue instanceof AttrValueD) {
                    dValue = (AttrValueD) getViewData().attrValue;
                } else if (getViewData().attrValue instanceof AttrValueA) {
                    dValue = new AttrValueD(((AttrValueA) getViewData().attrValue).id);
                    getViewData().attrValue = dValue;
                }

                if (dValue != null && dValue.ids != null && dValue.ids.size() > 0) {
                    mShowBox.setVisibility(View.VISIBLE);
                    // The badge shows only for more than one photo: 3 ids show "3", and 1 id hides
                    // it.
                    if (dValue.ids.size() > 1) {
                        mNumTv.setVisibility(View.VISIBLE);
                        mNumTv.setText(Integer.toString(dValue.ids.size()));
                    }else {
                        mNumTv.setVisibility(View.GONE);
                    }

                    updateFirstImg(dValue.ids.get(0));
                    if (mAddPhoto != null) {
                        // The upload button is hidden once the list reaches the limit: limit 5
                        // with 5 ids gives GONE, and 4 ids gives VISIBLE. A limit of 0 always
                        // keeps it visible.
                        mAddPhoto.setVisibility((getContentLengthLimit() != 0 && dValue.ids.size() >= getContentLengthLimit()) ?
                                GONE : VISIBLE);
                    }
                    return;
                }
            }


            // Nothing to show: the upload button is shown again, and the badge and preview box are
            // hidden.
            if (mAddPhoto != null) {
                mAddPhoto.setVisibility(VISIBLE);
            }
            if (mNumTv != null) {
                mNumTv.setVisibility(View.GONE);
            }
            if(mShowBox!=null)
                mShowBox.setVisibility(View.GONE);
        }
    }

    private void updateFirstImg(String firstPath) {
        // mNumTv.getTag 上次加载的图片地址缓存
        if (!firstPath.equals(mNumTv.getTag())) {
            mNumTv.setTag(firstPath);
            // Local files and http URLs load as they are, and anything else is taken as a relative
            // id and prefixed with the thumbnail domain. firstPath must be non-null because equals
            // is called on it.
            if (FileUtils.isLocalFile(firstPath) || StringUtils.isHttpUrl((firstPath))) {
                ImageLoaderUtil.loadRound(getContext(), mContentPhoto,
                        firstPath, R.drawable.service_icon_default, getTheme().getSize(R.dimen.x4));
            } else {
                ImageLoaderUtil.loadRound(getContext(), mContentPhoto,
                        getTheme().getThumbImageDomain() + firstPath,
                        R.drawable.service_icon_default, getTheme().getSize(R.dimen.x4));
            }
        }

    }


    protected OnClickListener getAddPhotoClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens only when there is no limit (0) or a slot is left: limit 3
                // with 1 photo leaves 2.
                if (getContentLengthLimit() == 0 || getContentLengthLimit() - countPhotoNums() > 0) {
                    // The popup is built once on the first tap and reused afterwards.
                    if (mSelectPicPopupWindow == null) {
                        mSelectPicPopupWindow = new SelectPicTypePopupWindow(getContext(), new OnSelectPicTypeListener() {
                            @Override
                            public void camera() {
                                getTheme().getGoPageInterface().goIntoCameraActivity((Activity) getContext(), getRequestCode());
                            }

                            @Override
                            public void album() {
                                // The album picker's maximum is 100 when there is no limit, else
                                // the remaining slots, e.g. limit 9 with 4 photos allows 5; it is
                                // computed when the album option is tapped.
                                getTheme().getGoPageInterface().goIntoSelectMorePhotoActivity((Activity) getContext(),
                                        (getContentLengthLimit() == 0) ? 100 : (getContentLengthLimit() - countPhotoNums()), getRequestCode());
                            }

                            @Override
                            public void file() {

                            }
                        });
                    }
                    mSelectPicPopupWindow.show();
                }
            }
        };
    }

    /**
     * Returns 0 when attrValue is not an AttrValueD or its list is null.
     */
    protected int countPhotoNums() {
        if (getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueD
                && ((AttrValueD) getViewData().attrValue).ids != null) {
            return ((AttrValueD) getViewData().attrValue).ids.size();
        }
        return 0;
    }


    @Override
    protected String checkUserInputData(String saveData) {
        // An empty save string on a required field shows the prompt and returns null; otherwise
        // the input passes through unchanged.
        if (TextUtils.isEmpty(saveData) && isRequired()) {
            T.show(getContext(), getMarkedWords());
            return null;
        }
        return saveData;
    }

    @Override
    public String getInputDataForSave() {
        if (getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueD) {
            // Any other value type saves as "", which the required check above treats as empty.
            return ((AttrValueD) getViewData().attrValue).toJsonStr();
        }
        return "";
    }

    @Override
    public void callBackFromActivityResult(int requestCode, AttrValue data) {
        // Results for other request codes are ignored.
        if (getRequestCode() == requestCode) {
            if (data != null && data instanceof AttrValueD
                    && ((AttrValueD) data).ids != null && ((AttrValueD) data).ids.size() > 0) {
                AttrValueD dValue = (AttrValueD) data;
                // Empty ids are stripped from the incoming list in place, through the iterator so
                // that removal during iteration is allowed.
                for (Iterator<String> it = dValue.ids.iterator(); it.hasNext(); ) {
                    String id = it.next();
                    if (TextUtils.isEmpty(id)) {
                        it.remove();
                    }
                }

                if (getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueD) {
                    AttrValueD dValue_local = (AttrValueD) getViewData().attrValue;
                    if (dValue_local.ids != null && dValue_local.ids.size() > 0) {
                        // A non-empty local list gets the new ids appended, with duplicates kept:
                        // [a,b] plus [c,""] gives [a,b,c]. Otherwise the incoming object replaces
                        // attrValue outright.
                        dValue_local.ids.addAll(dValue.ids);
                        addShowView();
                        return;
                    }
                }
                getViewData().attrValue = data;
                addShowView();
            }
        }
    }

    @Override
    public void callBackFromNetResponse(int requestCode, AttrValue data) {
        // Acts only when this view's request code matches and the response has ids and the local
        // list is non-empty; otherwise nothing changes.
        if (getRequestCode() == requestCode) {
            if (data != null && data instanceof AttrValueD
                    && ((AttrValueD) data).ids != null && ((AttrValueD) data).ids.size() > 0) {
                AttrValueD dValue = (AttrValueD) data;

                if (getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueD) {
                    AttrValueD dValue_local = (AttrValueD) getViewData().attrValue;
                    if (dValue_local.ids != null && dValue_local.ids.size() > 0) {
                        // 提交网络之后，将本地文件路径替换成网络图片
                        for (Iterator<String> it = dValue_local.ids.iterator(); it.hasNext(); ) {
                            String id = it.next();
                            if (FileUtils.isLocalFile(id)) {
                                it.remove();
                            }
                        }
                        dValue_local.ids.addAll(dValue.ids);
                    }
                }
            }
        }
    }


    @Override
    public String getRequestType() {
        return "photo";
    }

    @Override
    public void deletePhotos(int requestCode, AttrValue data) {
        if (getRequestCode() == requestCode) {
            if (data != null && data instanceof AttrValueD
                    && ((AttrValueD) data).ids != null && ((AttrValueD) data).ids.size() > 0 &&
                    getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueD) {
                // Each local entry is compared against every path to delete, so duplicates all go:
                // [a,b,a] minus [a] gives [b].
                AttrValueD dValue_local = (AttrValueD) getViewData().attrValue;
                for (Iterator<String> it = dValue_local.ids.iterator(); it.hasNext(); ) {
                    String path = it.next();
                    for (String delPath : ((AttrValueD) data).ids) {
                        if (path.equals(delPath)) {
                            it.remove();
                            break;
                        }
                    }
                }
                // Refreshes the thumbnail, the badge and the upload button after the removal.
                addShowView();
            }
        }
    }

    @Override
    public Object getRequestData() {
        // Returns only the local-file entries, so the list can be empty when all photos are
        // remote. It returns null when there is no AttrValueD list or the list is empty.
        if (getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueD) {
            AttrValueD dValue = (AttrValueD) getViewData().attrValue;
            if (dValue.ids != null && dValue.ids.size() > 0) {
                List<String> uploadImg = new ArrayList<>();
                for (String path : dValue.ids) {
                    if (FileUtils.isLocalFile(path)) {
                        uploadImg.add(path);
                    }
                }
                return uploadImg;
            }
        }
        return null;
    }

    @Override
    public boolean shouldUploadFile() {
        if (getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueD) {
            AttrValueD dValue = (AttrValueD) getViewData().attrValue;
            if (dValue.ids != null && dValue.ids.size() > 0) {
                // True as soon as one local-file entry is found; false for an empty or missing
                // list.
                for (String path : dValue.ids) {
                    if (FileUtils.isLocalFile(path)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public TemplateViewInfo getTemplateData() {
        return getViewData();
    }

}
