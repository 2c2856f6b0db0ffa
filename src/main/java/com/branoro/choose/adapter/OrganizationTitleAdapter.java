/*
 * Holds the breadcrumb trail of organization nodes shown in a horizontal RecyclerView, from index
 * 0 to the current node at the end. setData replaces the whole trail without notifying, while add
 * and remove change its tail and post fine-grained notifications. Each crumb shows its name, shows
 * an arrow unless it is first, and shows a line only when it is last. Because of that line, every
 * edit also re-notifies the neighbouring crumb whose last-ness changed.
 */
package com.branoro.choose.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrganizationTitleAdapter extends RecyclerView.Adapter<OrganizationTitleAdapter.ViewHolder> {

    private List<OrganizationNode> mNodeList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * Does not notify the RecyclerView; callers must call notifyDataSetChanged afterwards.
     */
    public void setData(Collection<OrganizationNode> collection) {
        mNodeList.clear();
        if (collection != null) {
            mNodeList.addAll(collection);
        }
    }

    public void clearData() {
        mNodeList.clear();
    }

    public List<OrganizationNode> getData() {
        return mNodeList;
    }

    /**
     * Cuts the trail back to the given crumb, keeping indexes 0 through position. For example,
     * with 5 crumbs and position 1, count is 3, indexes 2 to 4 are reported removed, and crumb 1
     * is rebound so its line appears. Nothing happens when there is at most one crumb or when
     * position is already the last.
     */
    public void remove(int position) {
        if (mNodeList.size() <= 1 || position == mNodeList.size() - 1) return;
        int count = mNodeList.size() - 1 - position;
        mNodeList = mNodeList.subList(0, position+1);
        notifyItemRangeRemoved(position + 1, count);
        notifyItemChanged(position);
    }

    /**
     * Appends a crumb and rebinds the one before it, which is no longer last and must hide its
     * line.
     */
    public void add(OrganizationDepart item) {
        int position = mNodeList.size();
        mNodeList.add(item);
        notifyItemInserted(position);
        notifyItemChanged(position - 1);
    }

    public OrganizationNode getItem(int position) {
        // Returns null for any position outside the list instead of throwing.
        return position < mNodeList.size() && position > -1 ? mNodeList.get(position) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_title_list_item, parent, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final OrganizationNode node = mNodeList.get(position);
        if (TextUtils.isEmpty(node.getName())) {
            // An empty name falls back to a fixed string resource.
            holder.title_tv.setText(holder.itemView.getContext().getString(R.string.midea));
        } else {
            holder.title_tv.setText(node.getName());
        }
        boolean last = getItemCount() - 1 == position;
        holder.arrow.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.line.setVisibility(last ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition is read at click time, because the bound position may be
                    // stale after items are inserted or removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition(), node);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNodeList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, OrganizationNode node);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_tv;
        View arrow;
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            title_tv = (TextView) itemView.findViewById(com.branoro.wrap.R.id.title_tv);
            arrow = itemView.findViewById(R.id.arrow);
            line = itemView.findViewById(R.id.line);
        }
    }

}
