/*
 * Shows the buttons of a web page toolbar in a RecyclerView, each drawn as an icon when it has one
 * and otherwise as its name. Relative icon paths are resolved against the module's path. Taps on
 * either view call onItemClicked, which does nothing here so that a subclass can override it.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.branoro.adapter.holder.H5ToolBarViewHolder;
import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.toolbar.H5ToolBarItem;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

public class H5ToolBarAdapter extends RecyclerView.Adapter<H5ToolBarViewHolder> {

    private List<H5ToolBarItem> items;

    /**
     * Supplies the identifier used to resolve relative icon paths; when it is null, icons are used
     * as given.
     */
    private ModuleInfo moduleInfo = null;

    public H5ToolBarAdapter(ModuleInfo moduleInfo) {
        super();
        this.items = new ArrayList<>();
        this.moduleInfo = moduleInfo;
    }

    /**
     * Replaces the list without notifying, so the caller must refresh the adapter.
     */
    public void setItems(List<H5ToolBarItem> items) {
        this.items = items;
    }

    @Override
    public H5ToolBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_h5_toolbar, parent, false);
        return new H5ToolBarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(H5ToolBarViewHolder holder, int position) {
        final H5ToolBarItem item = items.get(position);
        // Each button takes only the width it needs and the full height of the toolbar.
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.MATCH_PARENT));
        if(!TextUtils.isEmpty(item.getIcon())) {
            // An icon with no colon is taken as relative to the module; the item is changed in
            // place, so later binds use the resolved path.
            if(!item.getIcon().contains(":") && moduleInfo != null && !TextUtils.isEmpty(moduleInfo.getIdentifier())) {
                item.setIcon(URL.getModulePath(moduleInfo.getIdentifier()) + "/" +item.getIcon());
            }
            Glide.with(holder.ivMenu.getContext()).load(item.getIcon()).into(holder.ivMenu);
            holder.ivMenu.setVisibility(View.VISIBLE);
            holder.tvMenu.setVisibility(View.GONE);
        } else if(!TextUtils.isEmpty(item.getName())){
            holder.tvMenu.setText(item.getName());
            holder.ivMenu.setVisibility(View.GONE);
            holder.tvMenu.setVisibility(View.VISIBLE);
        } else {
            // With neither icon nor name, the image slot stays visible so the item still has a
            // clickable area; any image left from a previous item is cleared.
            Glide.with(holder.ivMenu.getContext()).load((String) null).into(holder.ivMenu);
            holder.ivMenu.setVisibility(View.VISIBLE);
            holder.tvMenu.setVisibility(View.GONE);
        }
        holder.ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(item);
            }
        });
        holder.tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(item);
            }
        });
    }

    /**
     * Hook called with the tapped item; override it to handle toolbar actions.
     */
    public void onItemClicked(H5ToolBarItem h5ToolBarItem) {

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
