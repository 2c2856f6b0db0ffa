/*
 * Holds the views of one app-module row in a RecyclerView list, looked up once in the constructor
 * so that binding code can fill in text, icons and progress without repeated lookups. It also
 * changes the row's look while the row is picked up: light gray while selected, and back to the
 * list-item selector once cleared.
 */
package com.solrorix.dc.adapter.holder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.widget.SectorProgressView;
import com.branoro.widget.itemtouch.ItemTouchHelperViewHolder;
import com.solrorix.dc.R;

public class DcAppModuleHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    public TextView num_tv;
    public ImageView icon_iv;
    public TextView name_tv;
    public ImageView del_iv;
    public ImageView add_iv;
    public SectorProgressView progress_bar;
    public ImageView update_iv;

    public View need_download;

    /**
     * Each view is looked up once within this row's layout. If an id is absent from the layout,
     * findViewById returns null and that field stays null.
     */
    public DcAppModuleHolder(View itemView) {
        super(itemView);
        num_tv = (TextView)itemView.findViewById(R.id.num_tv);
        icon_iv = (ImageView) itemView.findViewById(R.id.icon_iv);
        name_tv = (TextView) itemView.findViewById(R.id.name_tv);
        del_iv = (ImageView) itemView.findViewById(R.id.del_iv);
        add_iv = (ImageView) itemView.findViewById(R.id.add_iv);
        progress_bar = (SectorProgressView) itemView.findViewById(R.id.progress_bar);
        update_iv = (ImageView) itemView.findViewById(R.id.update_iv);
    }

    @Override
    public void onItemSelected() {
        // The gray background marks the row as selected. onItemClear has to put the selector back,
        // or the row stays gray after it is released.
        itemView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onItemClear() {
        itemView.setBackgroundResource(R.drawable.selector_list_item);
    }
}
