package com.branoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.activity.AidActivity;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.GroupNoticeActivity;
import com.branoro.adapter.holder.SessionAdapterHolder;
import com.branoro.bean.SessionBean;
import com.branoro.bean.SettingBean;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.SidType;
import com.branoro.serviceno.ServiceChatActivity;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The session list of the messages tab: head, name, last message (or draft), time, unread count
 * and do-not-disturb mark per session; pinned sessions are marked. A tap opens the session (a
 * chat, a folded list, a service account, group notices); the swiped-open actions pin or unpin
 * and remove the session.
 */
public class SessionAdapter extends RecyclerView.Adapter<SessionAdapterHolder> {

    public interface OnSessionActionListener {
        /** Pin (top true) or unpin the session. */
        void onStickTop(IMSession session, boolean top);

        /** Remove the session from the list. */
        void onRemove(IMSession session);
    }

    private final List<IMSession> data = new ArrayList<>();
    private final Map<String, CharSequence> subtexts = new HashMap<>();
    private int headerCount;
    private OnSessionActionListener listener;

    public void setData(List<IMSession> sessions, Map<String, CharSequence> subtexts) {
        data.clear();
        this.subtexts.clear();
        if (sessions != null) {
            data.addAll(sessions);
        }
        if (subtexts != null) {
            this.subtexts.putAll(subtexts);
        }
        notifyDataSetChanged();
    }

    public List<IMSession> getData() {
        return data;
    }

    /** Rows the list shows above this adapter's rows (a search bar). */
    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public void setOnSessionActionListener(OnSessionActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SessionAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SessionAdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final SessionAdapterHolder holder, int position) {
        final IMSession session = data.get(position);
        final Context context = holder.itemView.getContext();
        holder.clear();
        holder.sid = session.getSid();
        if (holder.swipeLayout != null) {
            holder.swipeLayout.close();
        }
        SidType type = MIMClient.getManager(SidManager.class).getType(session.getSid());
        holder.title_tv.setText(session.getName());
        if (type == SidType.GROUPCHAT) {
            TeamInfo team = SessionBean.getInstance().getTeamInfo(session.getSid());
            if (team != null) {
                GlideUtil.loadGroupHead(holder.icon_iv, team, false);
            }
        } else if (type == SidType.CONTACT) {
            GlideUtil.createContactHead(holder.icon_iv, session.getUid());
        }
        CharSequence subtext = subtexts.get(session.getSid());
        holder.subtitle_tv.setText(subtext == null ? "" : subtext);
        holder.date_tv.setText(session.getTimestamp() > 0 ? TimeUtil.timeTransform(context, session.getTimestamp()) : "");
        boolean mute = SettingBean.getInstance().getRecMode(session.getSid()) != 0;
        holder.mute_tv.setVisibility(mute ? View.VISIBLE : View.GONE);
        int unread = session.getUnread();
        // A muted session shows a dot instead of its count.
        holder.times_tv.setVisibility(unread > 0 && !mute ? View.VISIBLE : View.GONE);
        holder.times_tv.setText(unread > 99 ? "99+" : String.valueOf(unread));
        holder.session_has_new_msg.setVisibility(unread > 0 && mute ? View.VISIBLE : View.GONE);
        holder.remark_tv.setVisibility(session.isHasAt() ? View.VISIBLE : View.GONE);
        holder.item_bg.setSelected(session.isTop());
        holder.sticky_tv.setText(session.isTop() ? R.string.session_cancel_top : R.string.session_stick_top);
        holder.sticky_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStickTop(session, !session.isTop());
                }
            }
        });
        holder.uninstall_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRemove(session);
                }
            }
        });
        holder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(context, session);
            }
        });
        holder.item_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (holder.swipeLayout != null) {
                    holder.swipeLayout.open();
                }
                return true;
            }
        });
    }

    /** Opens what the session stands for. */
    static void open(Context context, IMSession session) {
        String sid = session.getSid();
        switch (MIMClient.getManager(SidManager.class).getType(sid)) {
            case GROUP_AID:
                context.startActivity(new Intent(context, AidActivity.class).putExtra(AidActivity.EXTRA_TYPE, 1));
                break;
            case SN_AID:
                context.startActivity(new Intent(context, AidActivity.class).putExtra(AidActivity.EXTRA_TYPE, 2));
                break;
            case SERVICE_NO: {
                Intent intent = new Intent(context, ServiceChatActivity.class);
                String id = sid.substring(sid.lastIndexOf('_') + 1);
                if (TextUtils.isDigitsOnly(id) && !id.isEmpty()) {
                    intent.putExtra(ServiceChatActivity.SID_EXTRA, Integer.parseInt(id));
                }
                intent.putExtra(ServiceChatActivity.SESSION_SID_EXTRA, sid);
                context.startActivity(intent);
                break;
            }
            case GROUP_NOTICE:
                GroupNoticeActivity.intent(context).sid(sid).sessionUnreads(session.getUnread()).start();
                break;
            default:
                ChatActivity.intent(context)
                        .uid(session.getUid())
                        .sid(sid)
                        .name(session.getName())
                        .lastUnread(session.getUnread())
                        .start();
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
