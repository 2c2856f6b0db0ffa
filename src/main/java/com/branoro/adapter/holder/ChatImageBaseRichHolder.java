/*
 * Inflates a standalone rich-image view and exposes its image, reload tip, task id and parent text
 * view through ChatImageHolderInterface; it is not a RecyclerView holder.
 */
package com.branoro.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.adapter.ChatImageHolderInterface;
import com.branoro.wrap.R;

public class ChatImageBaseRichHolder implements ChatImageHolderInterface {
    public ImageView image_view;
    public View layout;
    public TextView tip_reload;
    public int pos;
    /**
     * taskId and parentView stay null until a caller assigns them, and the getters return them as
     * they are.
     */
    public String taskId;

    public TextView parentView;

    public ChatImageBaseRichHolder(Context context) {
        // Inflated with a null parent, so the root has no layout params until a caller adds it to
        // a container.
        layout = LayoutInflater.from(context).inflate(R.layout.view_rich_image,null);
        image_view = (ImageView) layout.findViewById(R.id.image_view);
        tip_reload = (TextView) layout.findViewById(R.id.tip_reload);
    }

    @Override
    public View getLayout() {
        return layout;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override

    public ImageView getImageView() {
        return image_view;
    }

    @Override
    public TextView getParentView() {
        return parentView;
    }
}
