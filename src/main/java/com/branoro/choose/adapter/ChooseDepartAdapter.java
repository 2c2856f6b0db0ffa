/*
 * Backs a list of organization nodes in which department rows show a name and a checkbox, and
 * other row types are left blank. getItemViewType splits nodes into a user type and a group type.
 * getView inflates the department layout only for the group type, then asks the OnCheckOrSelect
 * listener whether each row can be checked, is checked and can be entered. Taps on the name go to
 * onSelect, and taps on the checkbox or its frame go to onCheck, so the listener owns all
 * selection state and the adapter only reflects it.
 */
package com.branoro.choose.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.model.OrganizationNode;
import com.solrorix.dc.R;

public class ChooseDepartAdapter extends McBaseAdapter<OrganizationNode> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_USER = 1;

    /**
     * 勾选或进入部门的监听事件
     */
    private OnCheckOrSelect mOnCheckOrSelect;

    public void setOnCheckOrSelect(OnCheckOrSelect onCheckOrSelect) {
        mOnCheckOrSelect =onCheckOrSelect;
    }

    @Override
    public int getItemViewType(int position) {
        OrganizationNode.NodeType type=getItem(position).getType();
        // Any type other than USER, including DEPART, maps to the group view type.
        return type ==OrganizationNode.NodeType.USER?TYPE_USER:TYPE_GROUP;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1), because
        // ListView sizes its recycling pools from this count.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int itemViewType=getItemViewType(position);
        ViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new ViewHolder();
            switch (itemViewType){
                case TYPE_GROUP:
                    convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_depart_item,parent,false);
                    viewHolder.name_tv=(TextView)convertView.findViewById(com.branoro.wrap.R.id.name_tv);
                    viewHolder.checkbox=(CheckBox)convertView.findViewById(com.branoro.R.id.checkbox);
                    viewHolder.fl_checkbox=convertView.findViewById(R.id.fl_checkbox);
                    convertView.setTag(viewHolder);
                    break;
                case TYPE_USER:
                    // User rows get an empty View whose holder fields stay null; the early return
                    // below keeps those fields from being touched.
                    convertView = new View(parent.getContext());
                    convertView.setTag(viewHolder);
                    break;

            }
        }else {
            viewHolder =(ViewHolder) convertView.getTag();
        }
        final OrganizationNode node = getItem(position);
        // Only DEPART nodes are bound. Null nodes and nodes of other types get the view back as it
        // was created or recycled.
        if(node==null||node.getType() != OrganizationNode.NodeType.DEPART)
            return convertView;
        if(itemViewType == TYPE_GROUP){
            node.getId();
            viewHolder.name_tv.setText(node.getName());
            boolean enable = mOnCheckOrSelect.canCheck(node,position);
            viewHolder.checkbox.setEnabled(enable);
            viewHolder.fl_checkbox.setEnabled(enable);
            boolean isChecked = mOnCheckOrSelect.isChecked(node,position);
            viewHolder.checkbox.setChecked(isChecked);
            // The same flag is reused here: enable now means the department can be entered, and it
            // also decides whether the right arrow is drawn.
            enable = mOnCheckOrSelect.canSelect(node,position);
            viewHolder.name_tv.setEnabled(enable);
            if(enable){
                viewHolder.name_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.branoro.R.drawable.mc_ic_right_arrow, 0);
            }else {
                viewHolder.name_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            viewHolder.name_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCheckOrSelect != null) {
                        mOnCheckOrSelect.onSelect(node, v);
                    }
                }
            });
            viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCheckOrSelect != null) {
                        mOnCheckOrSelect.onCheck(node, v);
                    }
                }
            });
            // The frame widens the touch area around the checkbox. It reports onCheck with a null
            // view, whereas the checkbox itself passes the clicked view.
            viewHolder.fl_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCheckOrSelect != null) {
                        mOnCheckOrSelect.onCheck(node, null);
                    }
                }
            });
        }
        return convertView;
    }


    /**
     * Defines the contract between the adapter and its host: two click events, plus three queries
     * made for each bound row along with its position.
     */
    public interface OnCheckOrSelect {
        void onSelect(OrganizationNode node, View view);
        void onCheck(OrganizationNode node, View view);
        boolean isChecked(OrganizationNode node, int pos);
        boolean canSelect(OrganizationNode node, int pos);
        boolean canCheck(OrganizationNode node, int pos);
    }
    class ViewHolder{
        TextView name_tv;
        CheckBox checkbox;
        View fl_checkbox;
    }
}
