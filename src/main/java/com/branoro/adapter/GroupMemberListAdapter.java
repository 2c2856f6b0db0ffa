/*
 * Lists group members in a ListView for choosing, recycling row views through a holder. With
 * checkboxes on and a selection set given, each box is checked when an identifier built from the
 * member's account, app and display name, with mode 1, is found in that set. The set is passed in
 * through setJids, and the adapter only reads it.
 */
package com.branoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.GroupMemberSortModel;
import com.solrorix.dc.R;

import java.util.Set;

public class GroupMemberListAdapter extends McBaseAdapter<GroupMemberSortModel> {
    Context context;
    LayoutInflater inflater;
    /**
     * Controls checkbox visibility only; it does not affect the checked state.
     */
    private boolean isShowCheckBox;
    private Set<UserIdentifierInfo> uids;

    public GroupMemberListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates without a parent, so the item layout's root layout params are not applied.
            convertView = inflater.inflate(R.layout.view_contact_chooser_list_item, null);
            holder.icon_iv = (ImageView) convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
            holder.name_tv = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
            holder.subtitle_tv = (TextView) convertView.findViewById(R.id.subtitle_tv);
            holder.checkbox = (CheckBox) convertView.findViewById(com.branoro.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupMemberSortModel model = getItem(position);
        if (model != null) {
            holder.name_tv.setText(model.getSortModel().getName());
            holder.subtitle_tv.setText(model.getSortModel().getPositionName());
            GlideUtil.createContactHead(holder.icon_iv, model.getMember().getAccount());


            holder.checkbox.setVisibility(isShowCheckBox ? View.VISIBLE : View.GONE);

            // With no set given, the checkbox's checked state and tag are left as they were.
            if (uids != null) {

                Member member = model.getMember();


                // The membership test uses this pooled identifier after setMode(1), so entries in
                // the set must compare equal to it under UserIdentifierInfo's equals and hashCode.
                UserIdentifierInfo identifier = UserIdentifierInfo.ConstantPool.obtain(member.getAccount(), member.getAccountApp(), model.getSortModel().getName());
                identifier.setMode(1);

                holder.checkbox.setChecked(this.uids.contains(identifier));
                // The checkbox carries the member's account in its tag for code that reads it
                // later.
                holder.checkbox.setTag(model.getMember().getAccount());
            }

        }
        return convertView;
    }

    static class ViewHolder {
        TextView name_tv;
        TextView subtitle_tv;
        ImageView icon_iv;
        CheckBox checkbox;
    }

    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    public void setShowCheckBox(boolean isShowCheckBox) {
        this.isShowCheckBox = isShowCheckBox;
    }

    /**
     * Returns the same set that setJids stored, not a copy.
     */
    public Set<UserIdentifierInfo> getJids() {
        return uids;
    }

    public void setJids(Set<UserIdentifierInfo> jids) {
        this.uids = jids;
    }
}
