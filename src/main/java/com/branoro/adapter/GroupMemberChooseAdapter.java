/*
 * Lists chosen user identifiers in a RecyclerView, one row each. A row shows the organization
 * user's common name if one is found, or the raw account if not. A delete mark appears on rows the
 * identifier marks as deletable. Each lookup result is cached per identifier in `maps`. Row clicks
 * report the clicked position to an optional listener.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationUser;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberChooseAdapter extends RecyclerView.Adapter<GroupMemberChooseAdapter.ViewHolder> {

    Context context;
    private List<UserIdentifierInfo> mDatas;

    public GroupMemberChooseAdapter(Context context) {
        this.context = context;
        mDatas = new ArrayList<>();
        maps = new HashMap<>();
    }

    /**
     * Replaces the contents with a copy of the given collection, and null leaves the list empty.
     * Neither this nor clearData notifies the adapter, so the caller must do that.
     */
    public void setData(Collection<UserIdentifierInfo> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    public void clearData() {
        mDatas.clear();
    }

    private OnItemClickListener onItemClickListener;

    /**
     * Per-identifier cache of user lookups. It stores null results too, so a user that was not
     * found is not searched again. Nothing in this class ever removes entries.
     */
    private Map<UserIdentifierInfo, OrganizationUser> maps;

    public List<UserIdentifierInfo> getDatas() {
        return mDatas;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_chooser_item, viewGroup, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserIdentifierInfo item = mDatas.get(position);
        if (item != null) {
            OrganizationUser user;
            // containsKey, rather than a null check on get, tells a cached "not found" apart from
            // a lookup that has never been made.
            if (maps.containsKey(item) == false) {
                user = OrganizationUserDao.getInstance().searchUserByUid(item.getAccount(), item.getAppKey());
                maps.put(item, user);
            } else {
                user = maps.get(item);
            }
            // Falls back to the account when the lookup found no user.
            holder.name_tv.setText(user != null ? user.getCn() : item.getAccount());

            if (item.isCanDelete()) {
                holder.del.setVisibility(View.VISIBLE);
            } else {
                holder.del.setVisibility(View.GONE);
            }

            GlideUtil.createContactHead(holder.icon_iv, item.getAccount());

        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_tv;
        ImageView icon_iv;
        View del;

        public ViewHolder(View convertView) {
            super(convertView);
            icon_iv = (ImageView) convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
            name_tv = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
            del = convertView.findViewById(R.id.del);
            // The listener is read when the click happens, and the position is taken from the
            // holder at that moment rather than at bind time.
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

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);

    }
}
