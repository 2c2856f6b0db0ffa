/*
 * Binds organization nodes for a ListView as a list of titles, with the last item drawn as
 * selected in blue with its left marker shown, and every other item in gray with the marker
 * hidden. A null or empty name falls back to R.string.midea.
 */
package com.branoro.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.model.OrganizationNode;
import com.solrorix.dc.R;

public class OrganizationTitleIndexAdapter extends McBaseAdapter<OrganizationNode> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_index_title_list_item, parent, false);
            holder.title = (TextView) convertView.findViewById(com.branoro.R.id.title);
            holder.left = convertView.findViewById(com.branoro.R.id.left);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrganizationNode info = getItem(position);
        if (info != null) {
            if (TextUtils.isEmpty(info.getName())) {
                holder.title.setText(parent.getContext().getString(R.string.midea));
            } else {
                holder.title.setText(info.getName());
            }
            // Selection comes from position alone: with 4 items only position 3 is highlighted, so
            // adding a node moves the highlight to the new last item.
            final boolean isSeleced = getCount() - 1 == position;//是否是选中项
            holder.title.setTextColor(isSeleced ? parent.getContext().getResources().getColor(com.branoro.R.color.blue) : parent.getContext().getResources().getColor(com.branoro.R.color.gray));
            holder.left.setVisibility(isSeleced ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        View left;
    }

}
