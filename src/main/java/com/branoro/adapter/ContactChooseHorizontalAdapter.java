/*
 * Shows chosen recipients as a horizontal strip, each with an avatar, a name and a delete mark.
 * Rows can be groups, this user's own computer, or people. A person's avatar loads through Glide,
 * and once that load ends, success or failure, a missing name is looked up in the local
 * organisation user store and written back into the item. setData, addData and removeData change
 * mData without notifying; clearData notifies itself. Delete-mark rules match the contact-book
 * strip, except that cancelAble can unlock original members outside plugin mode.
 */
package com.branoro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.OrganizationUser;
import com.solrorix.dc.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ContactChooseHorizontalAdapter extends RecyclerView.Adapter<ContactChooseHorizontalAdapter.ViewHolder> {

    LayoutInflater inflater;
    List<UserIdentifierInfo> mData;
    Context context;
    private Set<UserIdentifierInfo> originalUidList;
    String from;
    boolean isPlugin = false;
    boolean notDel = false;
    boolean cancelAble = false;
    private HashMap<String,String> maps;
    private boolean showPC;

    public ContactChooseHorizontalAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        mData  = new ArrayList<>();
        maps = new HashMap<>();
    }

    public HashMap<String, String> getMaps() {
        return maps;
    }

    public void setMaps(HashMap<String, String> maps) {
        this.maps = maps;
    }

    /**
     * Copies the items, and a null collection leaves the strip empty; no notify is issued here.
     */
    public void setData(Collection<UserIdentifierInfo> datas) {
        mData.clear();
        if (datas != null) {
            mData.addAll(datas);
        }
    }

    public void addData(UserIdentifierInfo data) {
        if(data!= null){
            mData.add(data);
        }
    }

    /**
     * Removes only the first item whose account matches, and an empty account changes nothing.
     */
    public void removeData(String data) {
        if(!TextUtils.isEmpty(data)){
           for (int i = 0; i < mData.size(); i++) {
               if (TextUtils.equals(mData.get(i).getAccount(), data)) {
                   mData.remove(i);
                   break;
               }
           }
        }
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public List<UserIdentifierInfo> getData() {
        return mData;
    }

    public void setOriginalUidList(Set<UserIdentifierInfo> originalUidList) {
        this.originalUidList = originalUidList;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setPlugin(boolean plugin) {
        isPlugin = plugin;
    }

    public void setNotDel(boolean notDel) {
        this.notDel = notDel;
    }

    public void setCancelAble(boolean cancelAble) {
        this.cancelAble = cancelAble;
    }


    public void setShowPC(boolean showPC) {
        this.showPC = showPC;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView = inflater.inflate(R.layout.view_chooser_item, viewGroup, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final  ViewHolder holder, int i) {
        final UserIdentifierInfo item = mData.get(i);
        // Falls back to the account when the name is empty; loadName may replace it once the
        // avatar load ends.
        holder.name_tv.setText(TextUtils.isEmpty(item.getName())?item.getAccount(): item.getName());

        if(item instanceof ContactChooserActivity.GroupIdentifierInfo){
            TeamInfo teamInfo = null;
            try {
                // If the local team lookup throws SQLException, teamInfo stays null and is still
                // passed to loadGroupHead.
                teamInfo = MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal(item.getAccount());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            GlideUtil.loadGroupHead(holder.icon_iv, teamInfo,false);
        }else if (showPC && TextUtils.equals(item.getAccount(), MapSDK.getUid())){
            holder.icon_iv.setImageResource(R.drawable.ic_my_computer);
            holder.name_tv.setText(R.string.my_computer);
        }else{

            OrganizationUser user = null;

            // The holder's tag keeps one OrganizationUser that is refilled on every bind instead
            // of allocating a new one each time.
            if(holder.itemView.getTag() instanceof OrganizationUser){
                user = (OrganizationUser) holder.itemView.getTag();
            }
            if(user == null){
                user = new OrganizationUser();
                holder.itemView.setTag(user);
            }
            user.setUid(item.getAccount());
            user.setAppkey(item.getAppKey());
            // Both callbacks return false, so Glide still handles the target itself. The name
            // lookup runs whether the avatar loaded or failed.
            GlideUtil.loadContactHead(holder.icon_iv, user, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    loadName(holder.name_tv, item);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    loadName(holder.name_tv, item);
                    return false;
                }
            });

        }

        if (!isPlugin) {
            // Outside plugin mode, original members lose the delete mark unless cancelAble is set;
            // other items always keep it.
            if (originalUidList != null && originalUidList.contains(item) && !cancelAble) {
                holder.del.setVisibility(View.GONE);

            } else {
                holder.del.setVisibility(View.VISIBLE);
            }
        } else {
            // In plugin mode an original member loses the delete mark only when notDel is set.
            if (notDel && originalUidList != null && originalUidList.contains(item)) {
                holder.del.setVisibility(View.GONE);
            } else {
                holder.del.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Acts only when the name is empty. It looks the user up by account and app key, takes cn or
     * else the account, stores that in the item so later binds skip the lookup, and shows it.
     * Account "u1" with no stored user shows "u1".
     */
    private void loadName(TextView textView, UserIdentifierInfo userIdentifierInfo) {

        if(TextUtils.isEmpty(userIdentifierInfo.getName())){
            OrganizationUser tmp = OrgDaoFactory.getUserDao(context).searchUserByUid(userIdentifierInfo.getAccount(), userIdentifierInfo.getAppKey());
            userIdentifierInfo.setName(tmp == null?  userIdentifierInfo.getAccount(): tmp.getCn());
            textView.setText(userIdentifierInfo.getName());
        }

    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon_iv;
        TextView name_tv;
        View del;

        public ViewHolder(View convertView) {
            super(convertView);
            icon_iv = (ImageView) convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
            name_tv = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
            del = convertView.findViewById(R.id.del);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // getAdapterPosition is read at click time, so it follows inserts and
                        // removals; it can be RecyclerView.NO_POSITION while the row is being
                        // removed.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }
}
