/*
 * Shows a list of snapshot images, each loaded with Glide into an inflated list item with the app
 * icon as placeholder. setData stores the list, builds a parallel array of download URLs and
 * refreshes every row. Tapping an image hands that whole URL array plus the tapped position to the
 * registered listener, so the receiver can reach every snapshot, not just the tapped one.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ConnectApplication;
import com.branoro.adapter.holder.AppSnapshotHolder;
import com.branoro.common.sdk.util.URL;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.rest.result.Snapshot;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

public class AppSnapshotAdapter extends RecyclerView.Adapter<AppSnapshotHolder> {

    private List<Snapshot> data = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public AppSnapshotAdapter() {
    }

    /**
     * Parallel to data: urls[i] is the download URL of data.get(i). It stays null until setData is
     * first called.
     */
    private String[] urls;

    @Override
    public AppSnapshotHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        return new AppSnapshotHolder(LayoutInflater.from(parent
                .getContext()).inflate(R.layout.view_simple_image_list_item,
                parent, false));
    }

    @Override
    public void onBindViewHolder(final AppSnapshotHolder viewHolder, final int position) {
        Snapshot info = data.get(position);
        // A null entry gets no image load and no click listener.
        if (info != null) {
            GlideApp.with(ConnectApplication.getInstance())
                    .load(URL.getDownloadUrl(URL.getDownloadUrl(info.getSnapshot())))
                    .placeholder(com.branoro.wrap.R.drawable.appicon)
                    .into(viewHolder.image_iv);
            viewHolder.image_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The position is the one captured when the row was bound.
                        mOnItemClickListener.onItemClick(urls, position);
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * The list is kept by reference and must not be null. The whole data set is reported as
     * changed, so a list set in place of a shown one replaces its rows.
     */
    public void setData(List<Snapshot> data) {
        this.data = data;
        // Rebuilt on every setData so the array length and indices always match the current list;
        // a list of three snapshots gives urls[0] to urls[2].
        urls = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            urls[i] = URL.getDownloadUrl(data.get(i).getSnapshot());
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    public interface OnItemClickListener {
        void onItemClick(String[] urls, int position);
    }
}
