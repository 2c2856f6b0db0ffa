/*
 * Binds a list of StickerImageRender items into a RecyclerView grid of image cells with optional
 * captions. When the first item is an Emoticon, getItemCount fixes the count at 21, and
 * onBindViewHolder fills positions past the data with blank cells and puts a delete button at
 * position 20. Other lists show exactly their items. Clicks and long clicks go to listeners set
 * through the two setters, and each bound handler reads its listener field only when it fires.
 */
package com.drarezo.sticker.ui;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drarezo.sticker.R;
import com.drarezo.sticker.emojicon.EmojiconHandler;
import com.drarezo.sticker.emojicon.Emoticon;
import com.drarezo.sticker.emojicon.emoji.Emojicon;
import com.drarezo.sticker.model.StickerImageRender;
import com.branoro.common.sdk.util.ScreenUtil;

import java.util.List;

/**
 * Every real item is passed back to the click listeners as-is; the delete cell passes null
 * instead.
 */
public class StickerAdapter<T extends StickerImageRender> extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied, and read on every bind and count.
     */
    private List<T> data;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemClickListener mOnItemClickListener;

    //接受一个实现了StickerImageRender的接口，可以定制任意的资源
    public StickerAdapter(@Nullable List<T> data) {
        this.data = data;
    }

    @Override
    public StickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(final StickerAdapter.ViewHolder holder, int position) {
        // Positions past the data only occur on Emoticon pages, where the count is 21: with 15
        // faces, positions 15 to 19 are blank and 20 is the delete button.
        if (position >= data.size()) {
            // Clears any Glide load still pending from the item this recycled holder showed
            // before, so it cannot finish later and overwrite the delete icon or blank cell.
            Glide.with(holder.itemView.getContext()).clear(holder.stickerImage);
            if (position == 20) {
                holder.stickerImage.setImageResource(R.drawable.selector_ic_sticker_delete);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //如果当前元素时删除按钮
                        if (mOnItemClickListener != null) {
                            // A null item tells the click listener that delete was tapped.
                            mOnItemClickListener.onItemClick(null);
                        }
                    }
                });
                // Drops any long-click handler left from an earlier bind of this holder.
                holder.itemView.setOnLongClickListener(null);
            } else {
                //空的元素
                holder.stickerImage.setImageDrawable(null);
                // Recycled holders keep listeners from earlier binds, so they are removed to stop
                // a blank cell from reporting a stale item.
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
            }
            return;
        }

        final T item = data.get(position);

        // Emojicon and QQFace cells get a 32dp image and no caption; all other items get a 50dp
        // image with value() shown as the name.
        if (item instanceof Emojicon || item instanceof EmojiconHandler.QQFace) {
            resizeLayoutParams(holder.stickerImage, 32);
            holder.stickerName.setVisibility(View.GONE);
        } else {
            resizeLayoutParams(holder.stickerImage, 50);
            holder.stickerName.setText(item.value());
            holder.stickerName.setVisibility(View.VISIBLE);
        }

        // The item itself is the Glide model; the placeholder shows while loading and the failure
        // drawable if the load fails.
        Glide.with(holder.itemView.getContext())
                .load(item)
                .apply(new RequestOptions()
                .placeholder(R.drawable.sticker_ic_loading)
                .error(R.drawable.sticker_ic_loading_failed))
                .into(holder.stickerImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener != null) {
                    return mOnItemLongClickListener.onItemLongClick(item);
                }
                // Without a listener the long click is not consumed, so the view's default
                // handling continues.
                return false;
            }
        });
    }

    /**
     * Makes the view a square of size dp, converted through ScreenUtil.dip2px. The params are
     * reassigned only when a side differs, since setLayoutParams requests a new layout and holders
     * are rebound often.
     */
    private void resizeLayoutParams(View view, int size) {
        size = ScreenUtil.dip2px(view.getContext(), size);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams.width != size || layoutParams.height != size) {
            layoutParams.width = size;
            layoutParams.height = size;
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // An empty list gives no cells, even on an Emoticon page, so the delete button appears
        // only when there is at least one item.
        if (!data.isEmpty()) {
            T t = data.get(0);
            if (t instanceof Emoticon) {
                // The first item's type decides for the whole page, and the count stays 21
                // whatever the list size.
                size = 21;//emoji和QQface一页展示20个emoji/QQface+一个 删除按钮
            } else {
                size = data.size();
            }
        }
        return size;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Receives the tapped item, or null for the delete cell.
     */
    public interface OnItemClickListener {
        <T> void onItemClick(T t);
    }

    /**
     * The returned boolean becomes the long-click result, so true consumes the event.
     */
    public interface OnItemLongClickListener {
        <T> boolean onItemLongClick(T t);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.sticker_image)
        ImageView stickerImage;
        @BindView(R.id.sticker_name)
        TextView stickerName;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills stickerImage and stickerName from the inflated item_sticker layout by their
            // view ids.
            ButterKnife.bind(this,itemView);
        }
    }
}
