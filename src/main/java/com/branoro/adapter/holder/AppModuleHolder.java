/*
 * Binds the views of an app module tile (count, icon, name, delete and update markers and a
 * SectorProgressView) and gives drag feedback through ItemTouchHelperViewHolder. The tile turns
 * light grey while it is selected and gets its list selector back when it is released.
 */
package com.branoro.adapter.holder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.widget.SectorProgressView;
import com.branoro.widget.itemtouch.ItemTouchHelperViewHolder;
import com.solrorix.dc.R;

public class AppModuleHolder extends RecyclerView.ViewHolder implements
        ItemTouchHelperViewHolder {
    public TextView num_tv ;
    public ImageView icon_iv;
    public TextView name_tv;
    public ImageView del_iv;
    public SectorProgressView progress_bar;
    public ImageView update_iv;
    public AppModuleHolder(View itemView) {
        super(itemView);
        num_tv = (TextView) itemView.findViewById(R.id.num_tv);
        icon_iv = (ImageView) itemView.findViewById(com.branoro.wrap.R.id.icon_iv);
        name_tv = (TextView) itemView.findViewById(com.branoro.wrap.R.id.name_tv);
        del_iv = (ImageView) itemView.findViewById(R.id.del_iv);
        progress_bar = (SectorProgressView) itemView.findViewById(R.id.progress_bar);
        update_iv = (ImageView) itemView.findViewById(R.id.update_iv);
    }

    @Override
    public void onItemSelected() {
        // A solid colour replaces the selector drawable, so the pressed-state feedback is gone
        // until onItemClear runs.
        itemView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onItemClear() {
        // Restores the selector drawable rather than a plain colour, so the tile regains its
        // normal pressed and focused states after a drag.
        itemView.setBackgroundResource(com.branoro.R.drawable.selector_list_item);
    }
}
