/*
 * Holds an image message cell and tracks which load request the shown image belongs to.
 * temp_taskId names the pending request, and taskId takes that value once LoadingImageView reports
 * a load.
 */
package com.branoro.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.widget.LoadingImageView;
import com.solrorix.dc.R;

public class ChatImageHolder extends ChatCellHolder implements ImageHolderInterface {
    public LoadingImageView chat_image;
    public View iv_loading;
    public String temp_taskId;
    public String taskId;

    public ChatImageHolder(View layout) {
        super(layout);
        chat_image = (LoadingImageView) layout.findViewById(R.id.chat_image);
        iv_loading = layout.findViewById(R.id.iv_loading);
        chat_image.setOnLoadImageListener(new LoadingImageView.OnLoadImageListener() {
            @Override
            public void onLoad() {
                MLog.i("ChatImageHolder onLoad");
                iv_loading.setVisibility(View.GONE);
                taskId = temp_taskId;
            }
        });
    }

    public boolean isSameTaskid(){
        // True when the displayed image matches the pending request; TextUtils.equals treats two
        // nulls as equal, so a fresh holder also returns true.
        return TextUtils.equals(temp_taskId,taskId);
    }

    @Override
    public ImageView getImageView() {
        return chat_image;
    }

    @Override
    public View getLoadingView() {
        return iv_loading;
    }
}
