/*
 * Shows one icon per module, loaded through Glide from the download URL of the module's icon, with
 * the app icon as a placeholder until the image arrives. setData replaces the adapter's own copy
 * of the modules and redraws every row. Rows have no click handling.
 */
package com.solrorix.dc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branoro.common.sdk.util.URL;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.model.ModuleInfo;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

public class DcFavHorizontalAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<ModuleInfo> data = new ArrayList<>();
    private Context context;

    public DcFavHorizontalAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ModuleInfo> data) {
        // A null list is treated as empty, so passing null clears the row.
        if(data == null){
            data = new ArrayList<>();
        }
        this.data.clear();
        this.data.addAll(data);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FavHolder holder = new FavHolder(LayoutInflater.from(context).inflate(R.layout.dc_fav_small_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int finalPosition) {
        final ModuleInfo moduleInfo = data.get(finalPosition);
        // The cast holds because onCreateViewHolder only ever creates FavHolder instances.
        GlideApp.with(context).load(URL.getDownloadUrl(moduleInfo.getIcon()))
                .placeholder(R.drawable.appicon)
                .into(((FavHolder) viewHolder).icon);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Only the image view is looked up; the layout must contain icon_iv.
     */
    public class FavHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        public FavHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_iv);
        }
    }

}
