/*
 * Caches the four views of a comment row (author image, name, comment text and time) once when the
 * holder is built, so binding code can fill them without repeated view lookups.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.R;

public class AppCommentHolder extends RecyclerView.ViewHolder {

    public TextView comment;
    public TextView name;
    public ImageView headimage;
    public TextView time;
    public AppCommentHolder(View itemView) {
        super(itemView);
        // The ids come from three different R classes, and any id absent from the inflated layout
        // leaves its field null.
        time = (TextView) itemView.findViewById(R.id.time);
        comment = (TextView) itemView.findViewById(com.solrorix.dc.R.id.comment);
        name = (TextView) itemView.findViewById(com.branoro.wrap.R.id.name);
        headimage = (ImageView) itemView.findViewById(com.branoro.wrap.R.id.head_image);
    }
}
