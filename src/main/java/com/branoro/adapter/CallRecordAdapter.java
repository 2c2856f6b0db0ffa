/*
 * Lists call records as rows showing the other party's name and head image, the call time and, for
 * some rows, a label in parentheses. Each row is first oriented by whether the current user placed
 * the call. It is then filled according to the session type that SidManager reports for the
 * message's session: group chat, contact, or anything else, which is shown as a special call. The
 * last row is marked with a full-width divider type, and a tap on a row goes to the registered
 * listener with the row's position and message. setData swaps in a new list and redraws all rows.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.branoro.ConnectApplication;
import com.branoro.adapter.holder.CallRecordHolder;
import com.branoro.bean.CallBean;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.CallMessage;
import com.branoro.widget.GroupDividerItemDecoration;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

public class CallRecordAdapter extends RecyclerView.Adapter<CallRecordHolder> {

    private ConnectApplication application;
    private List<CallMessage> messages = new ArrayList<>();
    private SidManager sidManager = MIMClient.getManager(SidManager.class);
    private GroupMemberClick mListener;

    public CallRecordAdapter() {

    }

    @Override
    public CallRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cached here so onBindViewHolder can look up contact nicknames; a holder is always
        // created before it is bound, so the field is set by then.
        application = (ConnectApplication) parent.getContext().getApplicationContext();
        return new CallRecordHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_adapter_call_record, parent, false));
    }

    @Override
    public void onBindViewHolder(CallRecordHolder holder, final int position) {
        final CallMessage message = messages.get(position);
        String uid;
        // Outgoing call sent by the current user: the state and name views are enabled and the
        // peer is the recipient. Incoming call: both views are disabled and the peer is the
        // sender.
        if (TextUtils.equals(message.getFId(), MapSDK.getUid())) {
            holder.state.setEnabled(true);
            holder.name.setEnabled(true);
            uid = message.getToId();
        } else {
            holder.state.setEnabled(false);
            holder.name.setEnabled(false);
            uid = message.getFId();
        }
        holder.datetime.setText(TimeUtil.timeTransform(holder.itemView.getContext(), message.getTimestamp()));

        // Divider type is kept on the holder: FULL for the last row and BEGIN for every other row.
        // For example, with 4 rows only position 3 gets FULL.
        if (position == getItemCount() - 1) {
            holder.mType = GroupDividerItemDecoration.Type.FULL;
        } else {
            holder.mType = GroupDividerItemDecoration.Type.BEGIN;
        }

        if (sidManager.getType(message.getSId()) == SidType.GROUPCHAT) {
            TeamInfo teamInfo = DaoFactory.getTeamInfoDao().queryForTeamIdFromCache(message.getSId());
            GlideUtil.loadGroupHead(holder.head, teamInfo, false);

            // The team is read from cache only, so a team not yet cached shows as Unknown. Group
            // rows also carry no call label.
            holder.name.setText((teamInfo == null) ? "Unknown" : teamInfo.getName());
            holder.call_state.setText("");
        } else if (sidManager.getType(message.getSId()) == SidType.CONTACT) {
            holder.call_state.setText(String.format("(%s)", holder.itemView.getContext().getString(R.string.number_action_network_call)));
            holder.name.setText(application.getNickName(uid, CallBean.CALLBEAN_S_APPKEY));
            GlideUtil.createContactHead(holder.head, uid);
        } else {
            holder.call_state.setText(String.format("(%s)", holder.itemView.getContext().getString(R.string.number_action_special_call)));
            // Cancels any Glide load still aimed at this recycled view, so that load cannot later
            // replace the default head.
            Glide.with(holder.head).clear(holder.head);
            holder.head.setImageResource(R.drawable.default_head);
            String name = message.getFName();
            String tel = message.getTel();
            if (TextUtils.isEmpty(name)) {
                holder.name.setText(tel);
            } else {
                holder.name.setText(name);
            }
        }

        holder.call_relayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Position is the one captured when the row was bound.
                    mListener.onMemberClick(position, message);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void setData(List<CallMessage> newData) {
        messages = newData;
        notifyDataSetChanged();
    }

    public void setOnMemberClickListener(GroupMemberClick listen) {
        this.mListener = listen;
    }

    public interface GroupMemberClick {
        void onMemberClick(int positon, CallMessage message);
    }
}
