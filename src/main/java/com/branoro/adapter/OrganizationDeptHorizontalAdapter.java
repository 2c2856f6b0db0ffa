/*
 * Shows organization node names in a RecyclerView, one text item per node, from a list that
 * setData fills by copying the given collection. setData and clearData only change the list and
 * send no change notification, so the caller has to refresh the view. A tap on any item is
 * reported with the holder's position through OnItemClickListener.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.model.OrganizationNode;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrganizationDeptHorizontalAdapter
        extends RecyclerView.Adapter<OrganizationDeptHorizontalAdapter.ViewHolder> {
    LayoutInflater inflater;
    Context context;
    SidManager sidManager;
    List<OrganizationNode> mDatas;

    public OrganizationDeptHorizontalAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        sidManager = MIMClient.getManager(SidManager.class);
        mDatas = new ArrayList<>();
    }

    /**
     * Copies the elements into the adapter's own list; null leaves it empty.
     */
    public void setData(Collection<OrganizationNode> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    public void clearData() {
        mDatas.clear();
    }

    /**
     * Returns the live list, so changes through it also change what is shown.
     */
    public List<OrganizationNode> getDatas() {
        return mDatas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.view_chooser_groups_item, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        OrganizationNode item = mDatas.get(position);
        // A null entry leaves whatever text this recycled holder showed before.
        if(item != null) {
            holder.name_tv.setText(item.getName());
        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name_tv;
        View del;

        public ViewHolder(View convertView) {
            super(convertView);
            name_tv = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
            del = convertView.findViewById(R.id.del);
            // Set once per holder; the adapter's listener is read at tap time, so a listener set
            // later still receives clicks, and getPosition gives the holder's current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, getPosition());
                    }
                }
            });
        }
    }
}
