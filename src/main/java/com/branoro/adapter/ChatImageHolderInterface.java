/*
 * Lets chat code reach the views and task id of an image message row through any holder that
 * implements it.
 */
package com.branoro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public interface ChatImageHolderInterface {

    /**
     * 获取布局
     */
    View getLayout();

    /**
     * 获取图片
     */
    ImageView getImageView();

    /**
     * 获取父视图
     */
    TextView getParentView();

    /**
     * 获取任务标识
     */
    String getTaskId();
}
