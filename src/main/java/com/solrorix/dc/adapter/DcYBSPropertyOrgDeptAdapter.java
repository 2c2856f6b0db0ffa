/*
 * Holds an ordered list of departments for a RecyclerView, shown as one row of title items where
 * every item after the first shows an arrow and only the last one shows a line. setData and
 * clearData replace the content without notifying the view, while add and remove notify exactly
 * the ranges they change. remove keeps the items up to a given position and drops the rest, and
 * add appends one item; both then refresh the item whose last-position state flips. Clicks go to
 * an optional listener along with the current position and the bound department.
 */
package com.solrorix.dc.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.rest.bean.DcYBSOrgDept;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DcYBSPropertyOrgDeptAdapter extends RecyclerView.Adapter<DcYBSPropertyOrgDeptAdapter.ViewHolder> {

    private List<DcYBSOrgDept> dcOrgDeptList = new ArrayList<>();

    /**
     * This does not notify the adapter, so the caller must refresh the view afterwards; a null
     * collection just leaves the list empty.
     */
    public void setData(Collection<DcYBSOrgDept> data) {
        dcOrgDeptList.clear();
        if (data != null) {
            dcOrgDeptList.addAll(data);
        }
    }

    public void clearData() {
        dcOrgDeptList.clear();
    }

    public List<DcYBSOrgDept> getData() {
        return dcOrgDeptList;
    }

    /**
     * Keeps items 0..pos and drops the tail, and does nothing when there is one item or when pos
     * is already last. For example, with five items and pos 2, size is 5-1-2=2, so positions 3 and
     * 4 are removed, and item 2 is then rebound so that its line shows.
     */
    public void remove(int pos) {
        if (dcOrgDeptList.size() > 1 && pos != dcOrgDeptList.size() - 1) {
            int size = dcOrgDeptList.size() - 1 - pos;
            dcOrgDeptList = dcOrgDeptList.subList(0, pos + 1);
            notifyItemRangeRemoved(pos + 1, size);
            notifyItemChanged(pos);
        }
    }

    /**
     * The previous last item is rebound so that its line is hidden, because it is no longer last.
     */
    public void add(DcYBSOrgDept dept) {
        int pos = dcOrgDeptList.size();
        this.dcOrgDeptList.add(dept);
        notifyItemInserted(pos);
        notifyItemChanged(pos - 1);
    }

    public DcYBSOrgDept getItem(int position) {
        return position < dcOrgDeptList.size() && position > -1 ? dcOrgDeptList.get(position) : null;
    }

    private OnItemClickListener onItemClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View convertView = inflater.inflate(R.layout.view_organization_title_list_item, viewGroup, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        convertView.setLayoutParams(params);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        final DcYBSOrgDept node = dcOrgDeptList.get(i);
        if (TextUtils.isEmpty(node.getName())) {
            holder.title_tv.setText("示例集团");
        } else {
            holder.title_tv.setText(node.getName());
        }

        boolean isLast = getItemCount() - 1 == i;

        holder.arrow.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
        holder.line.setVisibility(isLast ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time, so it reflects later inserts and
                    // removals, while node stays the department bound here.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition(), node);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dcOrgDeptList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_tv;
        View arrow, line;

        public ViewHolder(View itemView) {
            super(itemView);
            title_tv = itemView.findViewById(R.id.title_tv);
            arrow = itemView.findViewById(R.id.arrow);
            line = itemView.findViewById(R.id.line);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, DcYBSOrgDept DcBSOrgDept);
    }
}
