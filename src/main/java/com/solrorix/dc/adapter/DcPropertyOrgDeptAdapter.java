/*
 * Keeps a path of departments from the first entry to the current one. add appends a level, and
 * remove cuts back to a chosen level. Rows show an arrow before every entry except the first and a
 * line under the last. Taps report the view, the row's current adapter position and its department
 * to the registered listener.
 */
package com.solrorix.dc.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.rest.bean.DcOrgDept;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 单位配置查看/单位选择部门列表
 */
public class DcPropertyOrgDeptAdapter extends RecyclerView.Adapter<DcPropertyOrgDeptAdapter.ViewHolder> {

    private List<DcOrgDept> dcOrgDeptList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;


    /**
     * Neither setData nor clearData notifies the view, so callers must call notifyDataSetChanged
     * afterwards.
     */
    public void setData(Collection<DcOrgDept> data) {
        this.dcOrgDeptList.clear();

        if (data != null) {
            this.dcOrgDeptList.addAll(data);
        }
    }

    public void clearData(){
        this.dcOrgDeptList.clear();
    }

    /**
     * Returns the live list, so changes made through it also change the adapter's rows.
     */
    public List<DcOrgDept> getData(){
        return this.dcOrgDeptList;
    }

    /**
     * Keeps entries 0 through position and drops the rest. For example, with 5 entries and
     * position 1, count is 3, entries 2 to 4 are removed, and row 1 is rebound so it shows the
     * line as the new last entry. Nothing happens with one entry or when the position is already
     * last.
     */
    public void remove(int position) {
        if (dcOrgDeptList.size() > 1 && position != dcOrgDeptList.size() - 1) {
            int count = dcOrgDeptList.size() - 1 - position;
            // The field now refers to a subList view backed by the previous list.
            dcOrgDeptList = dcOrgDeptList.subList(0, position + 1);
            notifyItemRangeRemoved(position + 1, count);
            notifyItemChanged(position);
        }
    }

    public void add(DcOrgDept dcOrgDept) {
        int size = dcOrgDeptList.size();
        dcOrgDeptList.add(dcOrgDept);
        notifyItemInserted(size);
        // Rebinds the former last row so its line hides now that it is no longer last.
        notifyItemChanged(size - 1);
    }

    public DcOrgDept getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        if (position < dcOrgDeptList.size() && position > -1) {
            return dcOrgDeptList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_organization_title_list_item, viewGroup, false);
        // Each entry is as wide as its text and as tall as its parent.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DcOrgDept node = dcOrgDeptList.get(position);
        // An empty or null name shows a fixed string resource instead.
        if (TextUtils.isEmpty(node.getName())) {
            holder.title_tv.setText(holder.itemView.getContext().getString(R.string.midea));
        } else {
            holder.title_tv.setText(node.getName());
        }
        boolean isLast = (getItemCount() - 1 == position);
        holder.arrow.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.line.setVisibility(isLast ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time, so it reflects shifts caused by add or
                    // remove after binding.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition(), node);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dcOrgDeptList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_tv;
        View arrow;
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            title_tv= itemView.findViewById(R.id.title_tv);
            arrow= itemView.findViewById(R.id.arrow);
            line= itemView.findViewById(R.id.line);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int adapterPosition, DcOrgDept node);
    }
}
