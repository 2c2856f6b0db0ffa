/*
 * Changes the add-photo click of CustomPhotoView so that it opens the camera screen through the
 * theme's page interface.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.framework.template.model.TemplateViewInfo;
import com.framework.template.theme.TemplateTheme;

/**
 * 相机
 */

public class CustomCameraView extends CustomPhotoView {

    public CustomCameraView(Context context, TemplateTheme mTheme, TemplateViewInfo viewData) {
        super(context, mTheme, viewData);
    }

    @Override
    protected OnClickListener getAddPhotoClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A limit of 0 opens the camera every time. Otherwise it opens only while photos
                // remain below the limit: limit 3 with 2 present opens, and limit 3 with 3 present
                // does nothing. Unlike the album view, the remaining count is not passed on.
                if (getContentLengthLimit() == 0) {
                    getTheme().getGoPageInterface().goIntoCameraActivity((Activity) getContext(),getRequestCode());
                } else {
                    int lastNums = getContentLengthLimit() - countPhotoNums();
                    if (lastNums > 0) {
                        getTheme().getGoPageInterface().goIntoCameraActivity((Activity) getContext(),getRequestCode() );
                    }
                }
            }
        };
    }
}
