/*
 * Fills a chooser list of chat sessions. Each row shows the session name, its extra text as a
 * subtitle, a contact head drawn from the uid, and an optional check box. Row views are reused
 * through a holder stored as the view's tag. When a set of identifiers has been given through
 * setJids, each row's box is checked if that set contains an identifier built for the row's
 * session.
 */
package com.branoro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.solrorix.dc.R;

import java.util.Set;

public class SessionChooserListAdapter extends McBaseAdapter<IMSession> {

    private boolean isShowCheckBox;
    private Set<UserIdentifierInfo> uids;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row view is inflated and its children looked up only once; a reused view gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_contact_chooser_list_item, parent, false);
            holder.icon_iv = convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
            holder.name_tv = convertView.findViewById(com.branoro.wrap.R.id.name_tv);
            holder.subtitle_tv = convertView.findViewById(R.id.subtitle_tv);
            holder.checkbox = convertView.findViewById(com.branoro.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IMSession session = getItem(position);
        if (session != null) {
            holder.name_tv.setText(session.getName());
            holder.subtitle_tv.setText(session.getExtra());
            GlideUtil.createContactHead(holder.icon_iv, session.getUid());
            // Visibility follows isShowCheckBox at each bind, so setShowCheckBox affects rows
            // drawn after the call.
            holder.checkbox.setVisibility(isShowCheckBox ? View.VISIBLE : View.GONE);
            // Without a set, the box keeps the checked state the reused view already had.
            if (uids != null) {
                // The identifier combines the uid, the cross-domain appkey found for the session's
                // sid, and the name, with mode 1; identifiers in the set must be built the same
                // way to match.
                final String appkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(session.getSid());
                UserIdentifierInfo identifierInfo = UserIdentifierInfo.ConstantPool.obtain(session.getUid(),
                        appkey, session.getName());
                identifierInfo.setMode(1);
                holder.checkbox.setChecked(uids.contains(identifierInfo));
            }
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView icon_iv;
        TextView name_tv;
        TextView subtitle_tv;
        CheckBox checkbox;
    }

    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    public void setShowCheckBox(boolean isShowCheckBox) {
        this.isShowCheckBox = isShowCheckBox;
    }

    public Set<UserIdentifierInfo> getJids() {
        return uids;
    }

    public void setJids(Set<UserIdentifierInfo> uids) {
        this.uids = uids;
    }
}
