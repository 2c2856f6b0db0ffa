/*
 * Shows image files as a three-column RecyclerView grid, loading each file with Glide into a
 * holder-specific target and marking rows whose item is in the selection list. setData replaces
 * the contents. onBindViewHolder cancels the holder's earlier load, starts a new one and sets the
 * mask and check box from the selection list. A tap passes the bound item to the registered
 * listener. The selection list is owned by the adapter but handed out by getSelectItem for callers
 * to change.
 */
package com.branoro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.branoro.adapter.holder.GalleryHolder;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.glide.GlideApp;
import com.branoro.model.GalleryInfo;
import com.branoro.utils.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryHolder> {

    Context context;
    LayoutInflater inflater;
    private ArrayList<GalleryInfo> mDatas;
    private ArrayList<GalleryInfo> selectItem;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Display width divided by three with integer division: 1080 px gives 360, and 1081 px also
     * gives 360.
     */
    private int sideLength;
    /**
     * Holds at most one pending Glide target per holder; each bind removes and clears the previous
     * entry before storing a new one.
     */
    private final Map<GalleryHolder, SimpleTarget<Drawable>> targets = new HashMap<>();

    public GalleryGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        selectItem = new ArrayList<>();
        mDatas = new ArrayList<>();
        int displayWidth = ScreenUtil.getDisplayWidth(context);
        sideLength = displayWidth / 3;
    }

    /**
     * A null list is ignored and the current data is kept. Elements are copied into the adapter's
     * own list, so later changes to the argument's list do not affect it. Nothing is redrawn here,
     * so the caller has to notify the adapter.
     */
    public void setData(List<GalleryInfo> list) {
        if (list == null) {
            return;
        }
        mDatas.clear();
        mDatas.addAll(list);
    }

    /**
     * Returns the live list rather than a copy. Items the caller adds or removes decide, through
     * contains and thus GalleryInfo equality, the mask and check state on the next bind.
     */
    public ArrayList<GalleryInfo> getSelectItem() {
        return selectItem;
    }

    @Override
    public GalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryHolder(inflater.inflate(com.solrorix.dc.R.layout.view_chat_gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final GalleryHolder holder, int position) {
        final GalleryInfo item = mDatas.get(position);
        // Cancels whatever load this holder still had from an earlier binding. Without this, a
        // late result for the old item could land in a view that now shows another item.
        GlideApp.with(context).clear(targets.remove(holder));
        if (item != null) {
            String path = item.getData();
            BitmapUtil.calcGalleryImageSize(path, sideLength);
            File file = new File(path);
            // The anonymous target writes straight into photo_item: the downloading drawable when
            // loading starts, the decoded drawable on success, and the failed drawable on error.
            SimpleTarget<Drawable> target = GlideApp.with(context)
                    .load(file)
                    .fitCenter()
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            holder.photo_item.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            holder.photo_item.setImageResource(com.solrorix.dc.R.drawable.mc_file_downloading);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            holder.photo_item.setImageResource(com.solrorix.dc.R.drawable.mc_file_download_failed);
                        }
                    });
            targets.put(holder, target);
            // Mask and check box are always set together, so a selected row shows both and an
            // unselected row shows neither.
            boolean isSelect = selectItem.contains(item);
            holder.photo_mask.setVisibility(isSelect ? View.VISIBLE : View.GONE);
            holder.photo_check.setChecked(isSelect);
        }

        // This runs even when the item is null. In that case the image, mask and check keep their
        // previous state, and a click passes null to the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so a listener set after binding
                // still receives clicks.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(GalleryInfo item);
    }

    @Override
    public void onViewRecycled(GalleryHolder holder) {
        super.onViewRecycled(holder);
    }
}
