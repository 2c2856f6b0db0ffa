package com.branoro.glide;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.branoro.adapter.holder.ChatImageBaseRichHolder;

/**
 * A picture inside a rich-text message: shown in its holder only while the holder still shows the
 * same task (a recycled holder keeps its new picture); a failure shows the holder's reload tip.
 */
public class ChatRichImageTarget extends SimpleTarget<Drawable> {

    private final ChatImageBaseRichHolder holder;
    private final String path;
    private final String taskId;

    public ChatRichImageTarget(ChatImageBaseRichHolder holder, String path, String taskId) {
        this.holder = holder;
        this.path = path;
        this.taskId = taskId;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        if (TextUtils.equals(taskId, holder.taskId)) {
            holder.image_view.setImageDrawable(resource);
            if (holder.tip_reload != null) {
                holder.tip_reload.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (TextUtils.equals(taskId, holder.taskId) && holder.tip_reload != null) {
            holder.tip_reload.setVisibility(View.VISIBLE);
        }
    }
}
