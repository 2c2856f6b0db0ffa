/*
 * Lists organization nodes as a row of titles in a RecyclerView, where each title after the first
 * shows an arrow and only the last shows its underline view. The adapter owns its node list:
 * setData copies the given nodes into it, and getData returns that live list. Taps go to
 * OnItemClickListener with the holder's current adapter position. setData and clearData do not
 * notify the RecyclerView, so callers must call a notify method afterwards.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.model.OrganizationNode;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrganizationTitleAdapterHolder extends RecyclerView.Adapter<OrganizationTitleAdapterHolder.ViewHolder> {
    /**
     * Created once in the constructor and never replaced, so a list obtained from getData stays
     * the adapter's list across setData calls.
     */
    private List<OrganizationNode> mNodeList;
    Context context;
    private OnItemClickListener onItemClickListener;

    public OrganizationTitleAdapterHolder(Context context) {
        this.context = context;
        mNodeList = new ArrayList<>();
    }

    /**
     * Null data leaves the list empty.
     */
    public void setData(Collection<OrganizationNode> data) {
        this.mNodeList.clear();
        if (data != null) {
            this.mNodeList.addAll(data);
        }
    }

    public void clearData() {
        this.mNodeList.clear();
    }

    public List<OrganizationNode> getData() {
        return this.mNodeList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_tv;
        View arrow;
        View line;

        public ViewHolder(View convertView) {
            super(convertView);
            title_tv = (TextView) convertView.findViewById(com.branoro.wrap.R.id.title_tv);
            arrow = convertView.findViewById(R.id.arrow);
            line = convertView.findViewById(R.id.line);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The position is read at click time, so it reflects moves since binding,
                        // and it is RecyclerView.NO_POSITION (-1) while the item is being removed.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });

        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_organization_title_list_item, viewGroup, false);
        // Replaces the inflated params so each title is only as wide as its content and fills the
        // row's height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        convertView.setLayoutParams(layoutParams);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrganizationNode info = mNodeList.get(position);
        if (info != null) {
            // A null or empty name shows the R.string.midea text instead.
            if (TextUtils.isEmpty(info.getName())) {
                holder.title_tv.setText(context.getString(R.string.midea));
            } else {
                holder.title_tv.setText(info.getName());
            }
            // The last item counts as selected: with 3 nodes, position 2 shows the line and
            // positions 0 and 1 hide it, while position 0 alone has no arrow.
            final boolean isSeleced = getItemCount() - 1 == position;//是否是选中项
            holder.arrow.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.line.setVisibility(isSeleced ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return mNodeList.size();
    }


    public interface OnItemClickListener {//响应点击事件
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
