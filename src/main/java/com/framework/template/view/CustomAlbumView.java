/*
 * Changes the add-photo click of CustomPhotoView so that it opens a multi-photo picker through the
 * theme's page interface, passing how many more photos may still be chosen.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.framework.template.model.TemplateViewInfo;
import com.framework.template.theme.TemplateTheme;

/**
 * 相册
 */

public class CustomAlbumView extends CustomPhotoView {

    public CustomAlbumView(Context context, TemplateTheme mTheme, TemplateViewInfo viewData) {
        super(context, mTheme, viewData);
    }

    @Override
    protected OnClickListener getAddPhotoClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A limit of 0 is treated as unlimited and the picker gets a fixed cap of 100.
                // Otherwise the cap is the limit minus the photos already present: limit 9 with 4
                // present passes 5, and limit 9 with 9 present opens nothing.
                if (getContentLengthLimit() == 0) {
                    getTheme().getGoPageInterface().goIntoSelectMorePhotoActivity((Activity) getContext(), 100, getRequestCode());
                } else {
                    int lastNums = getContentLengthLimit() - countPhotoNums();
                    if (lastNums > 0) {
                        getTheme().getGoPageInterface().goIntoSelectMorePhotoActivity((Activity) getContext(), lastNums, getRequestCode());
                    }
                }
            }
        };
    }
}
