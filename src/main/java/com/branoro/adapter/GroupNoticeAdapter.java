/*
 * Binds group notification messages into RecyclerView rows, choosing each row's action text,
 * avatar and name from the message's sub-type and its JSON body. onBindViewHolder handles
 * member-apply invitations itself, looking up the applicant in the organization user table, and
 * hands the other sub-types to render, which resolves the group's TeamInfo. Two caches, userMaps
 * keyed by applicant uid and teamMaps keyed by message timestamp, last as long as the adapter, so
 * repeated binds skip these lookups. Taps on accept and reject are passed to the OnActionListener
 * along with the bound message.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ConnectApplication;
import com.branoro.adapter.holder.GroupNoticeHolder;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;
import com.solrorix.dc.R;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticeAdapter extends RecyclerView.Adapter<GroupNoticeHolder> {
    /**
     * Backing list, supplied by the caller through setData; while it is null the adapter shows no
     * rows.
     */
    private List<IMMessage> data;
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    private OnActionListener mOnActionListener;

    /**
     * Maps an applicant uid to an organization user; a failed lookup is stored as null, so the
     * database is not queried again for that uid.
     */
    private HashMap<String, OrganizationUser> userMaps;
    /**
     * Maps a message timestamp, as a decimal string, to the TeamInfo shown for it; messages with
     * the same timestamp share one entry.
     */
    private HashMap<String, TeamInfo> teamMaps;

    public GroupNoticeAdapter(Context context) {
        this.context = context;
        userMaps = new HashMap<>();
        teamMaps = new HashMap<>();
    }

    @Override
    public GroupNoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_group_notice_item, parent, false);
        return new GroupNoticeHolder(contentView);
    }

    @Override
    public void onBindViewHolder(GroupNoticeHolder holder, int position) {
        final IMMessage message = getItem(position);

        if (message != null) {
            // A timestamp with 13 digits is taken as milliseconds and any other length as seconds,
            // so 1600000000 becomes 1600000000000 before formatting.
            holder.tv_notice_time.setText(TimeUtil.formatDateMDHM(String.valueOf(message.getTimestamp()).length() == 13 ? message.getTimestamp() : (message.getTimestamp() * 1000L)));

            // Only invitation rows may show the accept and reject controls; the APPLY_INVITE case
            // below hides them again once a result is recorded.
            holder.view_operation.setVisibility(message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE ? View.VISIBLE : View.GONE);

            // If the body is not valid JSON, all sub-type handling is skipped, and only the time
            // and the click listeners are bound.
            try {
                JSONObject body = new JSONObject(message.getBody());
                switch (message.getMessageSubType()) {
                    case MESSAGE_NOTIFICATION_GROUP_P2P_JOINED:
                        // optString returns an empty string when the key is absent, which never
                        // matches the current uid, so such a row reads as joined.
                        String owner = body.optString("owner");
                        if (owner != null && owner.equals(ConnectApplication.getInstance().getLastUid())) {
                            holder.tv_notice_action.setText(R.string.message_you_have_create_group);
                        } else {
                            holder.tv_notice_action.setText(R.string.message_you_have_join_in_group);
                        }
                        render(holder, message);
                        break;
                    case MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED:
                    case MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED:
                        // A missing reason reads as 0 and falls into the left-the-group text.
                        int reason = body.optInt("reason");
                        if (reason == 1) {  //被管理员移除
                            holder.tv_notice_action.setText(R.string.message_you_have_be_removed_group);
                        } else {
                            holder.tv_notice_action.setText(R.string.message_you_have_leave_group);
                        }
                        render(holder, message);
                        break;
                    case MESSAGE_NOTIFICATION_GROUP_DISMISSED:
                        holder.tv_notice_action.setText(R.string.mc_the_gorup_has_been_released);
                        render(holder, message);
                        break;
                    case MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE:
                        // Stays null only when the local extension is null or empty, which means
                        // the invitation is still pending and the operation buttons are shown.
                        String applyTeamResult = null;
                        if (message.getMsgLocalExt() != null && !message.getMsgLocalExt().equals("")) {
                            JSONObject jsonMsgLocalExt = null;
                            jsonMsgLocalExt = new JSONObject(message.getMsgLocalExt());
                            applyTeamResult = jsonMsgLocalExt.optString("applyTeamResult");
                        }
                        // Once a result is recorded, the text label takes the place of the
                        // buttons.
                        if (applyTeamResult != null) {
                            holder.tv_action.setVisibility(View.VISIBLE);
                            holder.view_operation.setVisibility(View.GONE);
                            // 1：自己同意了申请，显示 已同意
                            // 2：其它人同意了申请，显示 已同意
                            // 3：自己拒绝了申请，显示 已拒绝
                            // 4：其它人拒绝了申请，显示 已拒绝
                            if (applyTeamResult.equals("1")) {
                                holder.tv_action.setText(R.string.mc_agree);
                            } else if (applyTeamResult.equals("2")) {
                                holder.tv_action.setText(R.string.mc_other_agree);
                            } else if (applyTeamResult.equals("3")) {
                                holder.tv_action.setText(R.string.mc_deny);
                            } else if (applyTeamResult.equals("4")) {
                                holder.tv_action.setText(R.string.mc_other_deny);
                            }
                        } else {
                            holder.tv_action.setVisibility(View.GONE);
                            holder.view_operation.setVisibility(View.VISIBLE);
                        }
                        holder.tv_notice_action.setText(context.getString(R.string.mc_apply_join) + body.optString("teamname"));
                        String from = body.optString("from");
                        String fapp = body.optString("fapp");
                        // fapp goes to the lookup together with the uid, but only the first
                        // message from a given uid decides what is cached, even if a later one
                        // carries a different fapp.
                        if (!userMaps.containsKey(from)) {
                            OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(from, fapp);
                            userMaps.put(from, user);
                        }
                        holder.tv_notice_position.setVisibility(View.VISIBLE);
                        GlideUtil.createContactHead(holder.img_notice_head, from);
                        // Falls back to the raw uid as the name when no organization user was
                        // found.
                        if (userMaps.get(from) != null) {
                            holder.tv_notice_name.setText(userMaps.get(from).getCn());
                        } else {
                            holder.tv_notice_name.setText(from);
                        }
                        OrgUtils.setShowSubtitle(holder.tv_notice_position, userMaps.get(from));
                        break;
                    case MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE:
                        holder.tv_notice_action.setText(R.string.mc_admin_deny_join);
                        render(holder, message);
                        break;
                    default:
                        holder.tv_notice_action.setText(R.string.mc_group_notice_unknow);
                        render(holder, message);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //接受邀请
            holder.tv_notice_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These listeners are set on every bind and replace those of whatever message
                    // a recycled holder showed before, so each tap reports the message now in that
                    // row.
                    if (mOnActionListener != null) {
                        mOnActionListener.onAccept(message);
                    }
                }
            });
            //拒绝邀请
            holder.tv_notice_reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onReject(message);
                    }
                }
            });

        }

    }

    /**
     * Fills the avatar and name for sub-types about a group rather than a person, and hides the
     * position and result views that only invitation rows use. It first tries the locally stored
     * team for the body's team_id; if there is none, it builds a TeamInfo from the body, taking
     * the name from "name" for P2P_JOINED and from "teamname" otherwise. The result is cached in
     * teamMaps under the message timestamp, so a later bind with the same timestamp skips both the
     * JSON parse and the lookup.
     */
    void render(GroupNoticeHolder holder, IMMessage message) {
        // Repeats the time formatting from onBindViewHolder, with the same 13-digit millisecond
        // rule.
        holder.tv_notice_time.setText(TimeUtil.formatDateMDHM(String.valueOf(message.getTimestamp()).length() == 13 ? message.getTimestamp() : (message.getTimestamp() * 1000L)));
        if (!teamMaps.containsKey(String.valueOf(message.getTimestamp()))) {
            TeamInfo teamInfo = null;
            try {
                JSONObject body = new JSONObject(message.getBody());
                teamInfo = MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal(body.optString("team_id"));
                if (teamInfo == null) {
                    teamInfo = new TeamInfo();
                    teamInfo.setTeam_id(body.optString("team_id"));
                    if (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_P2P_JOINED) {
                        teamInfo.setName(body.optString("name"));
                    } else {
                        teamInfo.setName(body.optString("teamname"));
                    }
                }
                teamMaps.put(String.valueOf(message.getTimestamp()), teamInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        TeamInfo teamInfo = teamMaps.get(String.valueOf(message.getTimestamp()));

        GlideUtil.loadGroupHead(holder.img_notice_head, teamInfo, false);
        holder.tv_notice_name.setText(teamMaps.get(String.valueOf(message.getTimestamp())).getName());
        holder.tv_notice_position.setVisibility(View.GONE);
        holder.tv_action.setVisibility(View.GONE);
    }

    /**
     * Empties the list in place; like setData and addData, it does not notify the adapter, so the
     * caller must refresh it.
     */
    public void clearData() {
        if (data != null) data.clear();
    }

    public void setData(List<IMMessage> data) {
        this.data = data;
    }

    /**
     * Appends to the list given to setData, so setData must already have been called with a list
     * that accepts additions.
     */
    public void addData(List<IMMessage> data) {
        if (data != null && data.size() > 0)
            this.data.addAll(data);
    }

    /**
     * position must lie within the list; getItemCount keeps RecyclerView inside that range.
     */
    private IMMessage getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    public List<IMMessage> getData() {
        return data != null ? data : null;
    }

    //设置item点击事件
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * This listener receives taps on the accept and reject views of invitation rows; with none
     * set, taps do nothing.
     */
    public void setOnActionClickListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String orgJid);
    }

    /**
     * Callbacks for an invitation row's buttons; each one receives the message bound to that row.
     */
    public interface OnActionListener {
        void onAccept(IMMessage message);

        void onReject(IMMessage message);
    }
}
