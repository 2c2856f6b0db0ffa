/*
 * Binds group records to swipeable list rows with sticky headers that separate groups owned by the
 * current user from joined ones. Ownership is decided by comparing the group's owner with
 * MapSDK.getUid(). generateView builds each row and stores its ViewHolder as the tag, then
 * fillValues binds a position to it. In selectable mode a row tap flips the check box and reports
 * it to the check listener; otherwise the tap goes to the click listener. The swiped delete area
 * closes open rows before reporting the deletion. Selection is read from a set the caller can
 * share, and the adapter only reads that set.
 */
package com.branoro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.wrap.R;

import java.util.HashSet;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class GroupListAdapter extends MdBaseSwipeAdapter<TeamInfo> implements StickyListHeadersAdapter {
    private OnItemDeleteListener mOnItemDeleteListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Applied only in generateView, so calling setSwipable changes rows created afterwards, not
     * rows that already exist.
     */
    private boolean swipable = true;

    /**
     * Read on each bind to show or hide the check box, and again when a row is tapped to choose
     * between the check and click paths.
     */
    private boolean selectable = false;
    /**
     * Only ever read here. Whoever handles the check-change callback has to add or remove entries,
     * or the next bind resets the check box to the set's contents.
     */
    private Set<UserIdentifierInfo> mUserSet;

    private OnItemCheckChangeListener mOnItemCheckChangeListener;

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Keeps the caller's set by reference, so changes the caller makes show up on the next bind.
     */
    public GroupListAdapter(Set<UserIdentifierInfo> userSet) {
        this.mUserSet = userSet;
    }

    /**
     * Starts with an empty set, so no row is checked until entries are added to it.
     */
    public GroupListAdapter() {
        mUserSet = new HashSet<>();
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        SwipeLayout v = (SwipeLayout) LayoutInflater.from(parent.getContext()).inflate(com.solrorix.dc.R.layout.view_group_list_item, parent, false);
        // Swiping is fixed when the row is created, from the current swipable value.
        v.setSwipeEnabled(swipable);
        holder.icon = (ImageView) v.findViewById(R.id.icon_iv);
        holder.name = (TextView) v.findViewById(R.id.name_tv);
        holder.message = (TextView) v.findViewById(com.solrorix.dc.R.id.message_tv);
        holder.delLayout = v.findViewById(com.solrorix.dc.R.id.del_layout);
        holder.rlGroupItem = v.findViewById(com.solrorix.dc.R.id.rl_group_item);
        holder.tvGroupOperate = (TextView) v.findViewById(com.solrorix.dc.R.id.tv_group_operate);
        holder.checkBox = (CheckBox) v.findViewById(com.branoro.R.id.checkbox);
        v.setTag(holder);
        return v;
    }

    @Override
    public void fillValues(final int position, final View convertView) {
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final TeamInfo item = getItem(position);
        if (item != null) {
            holder.name.setText(item.getName());
            GlideUtil.loadGroupHead(holder.icon, item, false);
            int peoples = item.getMember_num();
            // The owner sees the destroy label on the swiped action and any other member sees the
            // quit label.
            if (item.getOwner().equals(MapSDK.getUid())) {
                holder.tvGroupOperate.setText(convertView.getContext().getString(com.solrorix.dc.R.string.group_destroy));
            } else {
                holder.tvGroupOperate.setText(convertView.getContext().getString(com.solrorix.dc.R.string.group_quiet));
            }
            // A positive member count is shown through the group_num string, for example 5 fills
            // it with "5". Zero or a negative count hides the line.
            if (peoples > 0) {
                holder.message.setText(convertView.getContext().getString(com.solrorix.dc.R.string.group_num, String.valueOf(peoples)));
                holder.message.setVisibility(View.VISIBLE);
            } else {
                holder.message.setVisibility(View.GONE);
            }
            holder.delLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open swiped rows are closed before the listener runs, so a removed row does
                    // not leave another row swiped open.
                    closeAllItems();
                    if (mOnItemDeleteListener != null) {
                        mOnItemDeleteListener.onItemDelete(v, position, item);
                    }
                }
            });
            // Built fresh on each bind from team id, app key and name. Finding it in the set
            // therefore depends on that type's equality rather than on identity.
            final ContactChooserActivity.GroupIdentifierInfo identifierInfo = new ContactChooserActivity.GroupIdentifierInfo(item.getTeam_id(), item.getApp_key(), item.getName());
            holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
            holder.checkBox.setChecked(mUserSet.contains(identifierInfo));
            holder.rlGroupItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The check box is set to the opposite of set membership, not of its own
                    // current state. The new state is then passed to the listener with the group.
                    if (selectable) {
                        if (mUserSet.contains(identifierInfo)) {
                            holder.checkBox.setChecked(false);
                        } else {
                            holder.checkBox.setChecked(true);
                        }

                        if (mOnItemCheckChangeListener != null) {
                            mOnItemCheckChangeListener.onCheckChange(holder.checkBox.isChecked(), item);
                        }
                    } else {
                        if (mOnItemClickListener != null) {
                            // The position was captured at bind time and is reported as it was
                            // then.
                            mOnItemClickListener.onItemClick(v, position);
                        }
                    }

                }
            });
        }
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(com.solrorix.dc.R.layout.view_group_item_header, parent, false);
            holder.index = (TextView) convertView.findViewById(R.id.index);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        final TeamInfo item = getItem(position);
        if (item != null) {
            // Uses the same owner test as getHeaderId, so a header's text matches its id: 0 means
            // created and 1 means joined.
            if (item.getOwner().equals(MapSDK.getUid())) {
                holder.index.setText(com.solrorix.dc.R.string.mc_my_created_group);
            } else {
                holder.index.setText(com.solrorix.dc.R.string.mc_my_joined_group);
            }
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        final TeamInfo item = getItem(position);
        // A null item falls into header 1, the joined header. The list shows one header per run of
        // consecutive positions with the same id, so owned and joined groups each get a single
        // header only if the data keeps them together.
        return item != null && item.getOwner().equals(MapSDK.getUid()) ? 0 : 1;
    }

    static class HeaderViewHolder {
        TextView index;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView message;
        View delLayout;
        TextView tvGroupOperate;
        View rlGroupItem;
        CheckBox checkBox;
    }


    /**
     * Receives the delete-area view, the position captured at bind time and the group record.
     */
    public interface OnItemDeleteListener {
        void onItemDelete(View view, int position, TeamInfo item);
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.mOnItemDeleteListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener onMyItemClickListener) {
        this.mOnItemClickListener = onMyItemClickListener;
    }


    public interface OnItemClickListener {

        public void onItemClick(View view, int position);
    }

    public void setSwipable(boolean swipable) {
        this.swipable = swipable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnItemCheckChangeListener(OnItemCheckChangeListener listener) {
        this.mOnItemCheckChangeListener = listener;
    }

    public interface OnItemCheckChangeListener {

        void onCheckChange(boolean isChecked, TeamInfo teamInfo);
    }
}
