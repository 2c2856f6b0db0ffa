/*
 * Lists organization nodes, inflating a group layout for departments and a contact-chooser layout
 * for the other nodes. Every row shows the node name, hides the checkbox and shows the icon. Taps
 * report the view, the current adapter position and the node to the registered listener. setData
 * adopts the caller's list itself rather than copying it.
 */
package com.solrorix.dc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.rest.bean.DcOrgNode;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位配置查看/单位选择单位员工列表
 */
public class DcPropertyOrgEmpsAdapter extends RecyclerView.Adapter<DcPropertyOrgEmpsAdapter.ViewHolder> {
    private final static int DEPT_VIEW = 1;
    private final static int EMPS_VIEW = 2;

    private List<DcOrgNode> dcOrgNodeList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setData(List<DcOrgNode> dcOrgNodeList) {
        // When a different list arrives, the list held so far is cleared first; after the first
        // call, that is the previous caller's list.
        if (this.dcOrgNodeList != dcOrgNodeList) {
            this.dcOrgNodeList.clear();
        }
        // Later changes the caller makes to this list show after a notify. The list must not be
        // null, since getItemCount reads its size.
        this.dcOrgNodeList = dcOrgNodeList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int viewLayoutId;
        if (DEPT_VIEW == viewType) {
            viewLayoutId = R.layout.view_organization_group_list_item;
        } else {
            viewLayoutId = R.layout.view_contact_chooser_list_item;
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewLayoutId, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DcOrgNode dcOrgNode = dcOrgNodeList.get(position);
        holder.nameTv.setText(dcOrgNode.getName());
        //选择
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, holder.getAdapterPosition(), dcOrgNode);
                }
            }
        });
        // Both layouts must contain views with the ids checkbox, icon_iv and name_tv, since every
        // bind uses all three.
        holder.checkBox.setVisibility(View.GONE);
        holder.headIconImg.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return dcOrgNodeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        DcOrgNode dcOrgNode = dcOrgNodeList.get(position);
        // Department nodes get type 1 and all others type 2, which onCreateViewHolder maps to the
        // two layouts.
        return dcOrgNode.isDept() ? DEPT_VIEW : EMPS_VIEW;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView headIconImg;
        TextView nameTv;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            headIconImg = itemView.findViewById(R.id.icon_iv);
            nameTv = itemView.findViewById(R.id.name_tv);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int adapterPosition, DcOrgNode node);
    }
}
