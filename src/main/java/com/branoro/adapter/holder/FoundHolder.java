/*
 * Holder for a found-list item. It caches the icon, the label, the task count text and two
 * alternative header views.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorix.dc.R;

public class FoundHolder extends RecyclerView.ViewHolder {

    public View found_layout;
    public ImageView iv_found;
    public TextView tv_found;
    public View headerStart;
    public View headerNotStart;
    public TextView tv_count;

    public FoundHolder(View view) {
        super(view);
        found_layout = view.findViewById(R.id.found_layout);
        iv_found = (ImageView)view.findViewById(R.id.iv_found);
        tv_found = (TextView)view.findViewById(R.id.tv_found);
        headerStart = view.findViewById(R.id.head_start);
        headerNotStart = view.findViewById(R.id.head_not_start);
        tv_count = (TextView)view.findViewById(R.id.task_count_tv);
    }

    /**
     * Exactly one header is shown: headerStart when start is true, headerNotStart otherwise. The
     * hidden one is GONE, so it takes no layout space.
     */
    public void setStart(boolean start){
        headerNotStart.setVisibility(start ? View.GONE : View.VISIBLE);
        headerStart.setVisibility(!start ? View.GONE : View.VISIBLE);
    }
}
