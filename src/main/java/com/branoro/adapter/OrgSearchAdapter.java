package com.branoro.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.OrganizationSearchHolder;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The users found by OrgSearchActivity: head, name and position; a tap hands the user on.
 */
public class OrgSearchAdapter extends RecyclerView.Adapter<OrganizationSearchHolder> {

    public interface OnItemClickListener {
        void onItemClick(OrganizationUser user, View view);
    }

    private final Context context;
    private final List<OrganizationUser> users = new ArrayList<>();
    private Activity activity;
    private OnItemClickListener onItemClickListener;

    public OrgSearchAdapter(Context context) {
        this.context = context;
    }

    /** The screen the list is on (null when it goes). */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Replaces the users (null: none); the caller refreshes the list. */
    public void setData(List<OrganizationUser> list) {
        users.clear();
        if (list != null) {
            users.addAll(list);
        }
    }

    public void clearData() {
        users.clear();
    }

    @Override
    public OrganizationSearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrganizationSearchHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_adapter_chat_record_search, parent, false));
    }

    @Override
    public void onBindViewHolder(final OrganizationSearchHolder holder, int position) {
        final OrganizationUser user = users.get(position);
        GlideUtil.createContactHead(holder.image, user.getUid());
        holder.name.setText(OrgUtils.getShowName(context.getApplicationContext(), user.getCn(), user.getEn()));
        OrgUtils.setShowSubtitle(holder.content, user, OrgUtils.DisplayField.PositionName);
        holder.starIcon.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null && activity != null) {
                    onItemClickListener.onItemClick(user, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
