/*
 * Handles taps on a form image field's add and show views, and applies the results that come back
 * from the screens those taps open. A tap on add works out how many images still fit under the
 * inherited maximum. By select mode it then offers a camera/album popup, opens the camera, or
 * opens the multi-photo picker, each with the add request code. A tap on the shown image opens the
 * image viewer route with the current images. callBackFromActivityResult must receive the host's
 * activity results: picked paths are handed to addShowImgDatas, viewer results to
 * removeShowImageDatas.
 */
package com.jallatro.base.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.framework.form.base.BaseImageFormView;
import com.framework.lib.util.T;
import com.framework.router.facade.Postcard;
import com.framework.router.launcher.ARouter;
import com.framework.view.dialog.SelectPicTypePopupWindow;
import com.framework.view.dialog.listener.OnSelectPicTypeListener;
import com.jallatro.base.R;
import com.jallatro.base.common.ui.CameraActivity;
import com.jallatro.base.common.ui.SelectMorePhotoActivity;

import java.util.ArrayList;

public class ImageFormView extends BaseImageFormView {

    public ImageFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        if(R.id.form_add_image == v.getId()){//添加图片
            // Remaining slots are the full maximum while no list exists, else the maximum minus
            // the shown count; e.g. max 9 with 3 shown leaves 6.
            int surplusNum = 0;
            if(mShowPaths == null){
                surplusNum = mMaxAllowNum;
            }else{
                surplusNum = mMaxAllowNum - mShowPaths.size();
            }
            // Only mode 0 checks the remaining count before launching; modes 1 and 2 open the
            // camera or album directly.
            if(mSelectModel == 0) {
                if(surplusNum > 0) {
                    // surplusNum is reassigned above, so it cannot be captured by the anonymous
                    // listener; this final copy is captured instead.
                    int surplusCount = surplusNum;
                    SelectPicTypePopupWindow window = new SelectPicTypePopupWindow(getContext(), new OnSelectPicTypeListener() {
                        @Override
                        public void camera() {
                            CameraActivity.navigation((Activity) getContext(), true, mCanEditImage, getRequestCode());
                        }
                        @Override
                        public void album() {
                            SelectMorePhotoActivity.navigation((Activity) getContext(), surplusCount, true, mCanEditImage, getRequestCode());
                        }
                        @Override
                        public void file() {
                        }
                    });
                    window.show();
                }else {
                    // No slot is left here, so surplusNum is zero or negative when reported;
                    // without a listener a toast names the maximum.
                    if(mSelectImageListener != null){
                        mSelectImageListener.showError(getRequestCode(), mMaxAllowNum, surplusNum);
                    }else {
                        T.show(getContext(), "最多选择" + mMaxAllowNum + "张图片");
                    }
                }
            }else if(1 == mSelectModel){
                CameraActivity.navigation((Activity) getContext(), true, mCanEditImage, getRequestCode());
            }else if(2 == mSelectModel){
                SelectMorePhotoActivity.navigation((Activity) getContext(), surplusNum, true, mCanEditImage, getRequestCode());
            }
        }else if(R.id.form_show_image == v.getId()){//显示图片
            if(!isEmpty()){
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("image_list_path", (ArrayList<String>) getShowImages());
                bundle.putInt("image_current_index", 0);
                // Deleting in the viewer is allowed only in operate mode 0.
                bundle.putBoolean("oper_delete", (mViewModel == 0)? true : false);
                if(!TextUtils.isEmpty(mOtherRelativeUrl)){
                    bundle.putString("other_relative_path",mOtherRelativeUrl);
                }

                Postcard postcard = ARouter.getInstance()
                        .build("/base/common/activity/image_viewer")
                        .with(bundle);
                // Only in mode 0 is the viewer started for a result, so its returned list reaches
                // callBackFromActivityResult under getViewerRequestCode.
                if(mViewModel == 0){
                    postcard.navigation((Activity) getContext(), getViewerRequestCode());
                }else{
                    postcard.navigation(getContext());
                }
            }
        }
    }

    @Override
    public void callBackFromActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, and results without extras, are ignored.
        if(Activity.RESULT_OK == resultCode && data != null && data.getExtras() != null){
            // The add code is compared first, so if both request codes were equal a viewer result
            // would be read as a pick.
            if(getRequestCode() == requestCode){
                ArrayList<String> pathList = data.getStringArrayListExtra("select_iv_list");
                // A missing or empty "select_iv_list" falls back to the single "IMAGE_PATH"; if
                // that is empty too, an empty list is passed on.
                if(pathList == null || pathList.size() <= 0){
                    //未返回列表时取单张图片路径
                    pathList = new ArrayList<>(1);
                    String path = data.getExtras().getString("IMAGE_PATH");
                    if(!TextUtils.isEmpty(path)){
                        pathList.add(path);
                    }
                }
                addShowImgDatas(pathList);
            }else if(getViewerRequestCode() == requestCode){
                removeShowImageDatas(data.getStringArrayListExtra("image_list_path"));
            }
        }
    }

}
