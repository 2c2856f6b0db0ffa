/*
 * Lists organization nodes in a RecyclerView, using a group layout for nodes whose isDept is true
 * and a contact layout for all others. Both layouts share one ViewHolder, which looks up an icon,
 * a name and a checkbox by id. Binding sets the name, hides the checkbox, shows the icon and
 * forwards clicks to an optional listener.
 */
package com.solrorix.dc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.rest.bean.DcYBSOrgNode;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

public class DcYBSPropertyOrgEmpsAdapter extends RecyclerView.Adapter<DcYBSPropertyOrgEmpsAdapter.ViewHolder> {
    private static final int DEPT_VIEW = 1;
    private static final int EMPS_VIEW = 2;

    private List<DcYBSOrgNode> DcYBSOrgNodeList = new ArrayList<>();

    /**
     * The passed list is copied into a new backing list. clear() runs on the previous
     * backing list, which is the adapter's own copy.
     */
    public void setData(List<DcYBSOrgNode> DcYBSOrgNodeList) {
        this.DcYBSOrgNodeList.clear();
        this.DcYBSOrgNodeList = new ArrayList<>(DcYBSOrgNodeList);
        notifyDataSetChanged();
    }

    private OnItemClickListener onItemClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int viewLayoutId;
        if (DEPT_VIEW == viewType) {
            viewLayoutId = R.layout.view_organization_group_list_item;
        } else {
            viewLayoutId = R.layout.view_contact_chooser_list_item;
        }
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(viewLayoutId, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DcYBSOrgNode DcYBSOrgNode = DcYBSOrgNodeList.get(position);
        holder.nameTv.setText(DcYBSOrgNode.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is taken at click time, while the node is the one captured when
                    // this row was bound.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition(), DcYBSOrgNode);
                }
            }
        });
        // Every row is bound the same way whatever its type, so the checkbox never shows and the
        // icon always does.
        holder.checkBox.setVisibility(View.GONE);
        holder.headIconImg.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return DcYBSOrgNodeList.size();
    }

    /**
     * RecyclerView asks for this before creating a holder for the position, so the value returned
     * here decides which layout onCreateViewHolder inflates.
     */
    @Override
    public int getItemViewType(int position) {
        DcYBSOrgNode DcYBSOrgNode = DcYBSOrgNodeList.get(position);
        return DcYBSOrgNode.isDept() ? DEPT_VIEW : EMPS_VIEW;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * One holder serves both view types; its fields come from whichever layout was inflated for
     * the row.
     */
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

    public interface OnItemClickListener {
        void onItemClick(View view, int position, DcYBSOrgNode DcYBSOrgNode);
    }
}
