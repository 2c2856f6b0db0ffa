/*
 * Shows matching service accounts under one label header, for use inside a MergeAdapter. Position
 * 0 is the header, and each later position i shows services.get(i - 1) with its title, summary and
 * a circle-cropped icon. Each service row is tagged with a divider type for
 * GroupDividerItemDecoration. A tap on a row passes that row's ServiceInfo to the listener.
 */
package com.branoro.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.adapter.holder.ServiceSearchHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.glide.GlideApp;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.widget.GroupDividerItemDecoration;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果界面
 */
public class ServiceSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {
    protected static final int VIEW_TYPE_CONTENT = 0;
    protected static final int VIEW_TYPE_HEADER = 1;

    private List<ServiceInfo> services = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == VIEW_TYPE_HEADER) {
            return new SearchResultHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_adapter_search_result_header, viewGroup, false));
        } else {
            return new ServiceSearchHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(com.branoro.wrap.R.layout.view_service_list_item, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SearchResultHolder) {
            ((SearchResultHolder) viewHolder).label.setText(com.branoro.wrap.R.string.service);
        } else {
            ServiceSearchHolder vh = (ServiceSearchHolder) viewHolder;
            // Row i maps to service i - 1 because the header takes position 0.
            final ServiceInfo item = services.get(i - 1);
            vh.name_tv.setText(item.getTitle());
            vh.summary_tv.setText(item.getSummary());
            GlideApp.with(vh.itemView.getContext()).load(item.getIcon()).placeholder(com.branoro.wrap.R.drawable.appicon).circleCrop().into(vh.icon_iv);

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(item);
                    }
                }
            });

            // The last service row gets a FULL divider and every other row BEGIN; for example,
            // with 3 services, positions 1 and 2 are BEGIN and position 3 is FULL.
            if (i == services.size()) {
                vh.dividerType = GroupDividerItemDecoration.Type.FULL;
            } else {
                vh.dividerType = GroupDividerItemDecoration.Type.BEGIN;
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows no header either, so an empty result takes no rows. Otherwise one
        // extra row is counted for the header.
        if (services == null || services.size() == 0) {
            return 0;
        }
        return services.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

    /**
     * Null is turned into an empty list. Any other list is kept itself, not copied, so a later
     * clear() empties the caller's list too.
     */
    public void setData(List<ServiceInfo> services) {
        if (services == null) {
            services = new ArrayList<>();
        }
        this.services = services;
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        services.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ServiceInfo serviceInfo);
    }
}
