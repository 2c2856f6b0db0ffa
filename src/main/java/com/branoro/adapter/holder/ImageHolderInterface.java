/*
 * Contract for holders that expose an image view and a loading view, which may be null.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;

/**
 * @Description:图片holder基本接口
 */
public interface ImageHolderInterface {
    ImageView getImageView();
    View getLoadingView();
}
