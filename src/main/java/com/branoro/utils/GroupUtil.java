/*
 * Builds display text for group-notification IM messages and fills in names those messages lack.
 * prepareForNotice runs on a worker thread and blocks on an organization user lookup. Depending on
 * the subtype, it writes the fetched name into the message's default serial JSON element or sets
 * it as the sender name. getNotice parses the message body as JSON and picks a localized string by
 * subtype. It resolves people through getCn, which falls back from the supplied name to the local
 * user database and then to the raw uid. randomHeadPic returns one of the group avatar resource
 * names.
 */
package com.branoro.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.branoro.bean.SessionBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.events.ShareFileDeleteEvent;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.wrap.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupUtil {

    /**
     * Avatar resource names; randomHeadPic picks one of these six uniformly.
     */
    private static final String[] HEADS = {
            "group_head_01", "group_head_02",
            "group_head_03", "group_head_04",
            "group_head_05", "group_head_06"
    };

    /**
     * 检查群通知类型，如果是群成员增加、删除、群创建者变更、管理员变更等通知，
     * 且通知中缺少昵称，则同步拉取用户信息补全昵称。
     */
    @WorkerThread
    public static void prepareForNotice(final Context context, @NonNull IMMessage message) {
        // Runs before any subtype check, so it happens for every message passed in, including ones
        // that neither branch below handles.
        message.serial();

        // Only these six group subtypes carry the nickname fields read below; the else-if further
        // down handles the subtypes that need a sender name instead.
        if (message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP
                && (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_AV_CHAT)) {

            // The enrichment edits this object in place: the observer below writes into it, and
            // nothing here copies it back onto the message.
            final JSONObject jsonObject = message.getDefaultSerialElement();

            if (jsonObject != null) {
                // optString returns an empty string for a missing key, never null, so a notice
                // without a nickname reaches the lookup below.
                String nickInTeam = jsonObject.optString("nick_in_team");

                String from = jsonObject.optString("from");

                String fApp = jsonObject.optString("fApp");

                final JSONArray accountNicknames = jsonObject.optJSONArray("account_nicknames");

                final JSONArray accountAppkeys = jsonObject.optJSONArray("account_appkeys");

                final JSONArray accounts = jsonObject.optJSONArray("accounts");

                // Manager notices name their target in parallel arrays instead of single fields,
                // so the top-level values are replaced by each array's first entry.
                boolean isManagerNotice = message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED
                        || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED;

                if (isManagerNotice) {
                    // A missing array yields null and an empty array yields an empty string from
                    // optString(0); both trigger the lookup. A missing accounts array makes the
                    // lookup use an empty uid.
                    nickInTeam = accountNicknames == null ? null : accountNicknames.optString(0);
                    from = accounts == null ? "" : accounts.optString(0);
                    fApp = accountAppkeys == null ? "" : accountAppkeys.optString(0);
                }

                // blockingSubscribe holds the calling thread until the lookup finishes, which is
                // why the method is marked @WorkerThread. On failure the error is only logged and
                // the JSON stays without a nickname.
                if (TextUtils.isEmpty(nickInTeam)) {
                    final boolean finalIsManagerNotice = isManagerNotice;
                    Organization.getInstance(context)
                            .getUser(OrgRequestHeaderBuilder.min(), from, fApp)
                            .blockingSubscribe(new OrgObserver<OrganizationUser>(context) {
                                @Override
                                public void onSuccess(OrganizationUser data) throws Exception {
                                    // Non-manager notices get a top-level nick_in_team. Manager
                                    // notices get the name at index 0 of account_nicknames,
                                    // matching the index the display code later reads.
                                    if (!finalIsManagerNotice) {
                                        jsonObject.put("nick_in_team", data.getCn());
                                    } else {
                                        if (accountNicknames == null) {
                                            // No nickname array existed, so a new one holding only
                                            // the fetched name is attached under the key getNotice
                                            // reads.
                                            JSONArray array = new JSONArray();
                                            array.put(0, data.getCn());
                                            jsonObject.put("account_nicknames", array);
                                        } else {
                                            // put(0, …) replaces the first element, which was
                                            // empty or missing, and leaves any later entries as
                                            // they were.
                                            accountNicknames.put(0, data.getCn());
                                            jsonObject.put("account_nicknames", accountNicknames);
                                        }
                                    }
                                }

                                @Override
                                public void onFailed(Throwable e) {
                                    MLog.e(e);
                                }
                            });
                }
            }
        } else if (message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP
                && (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO_CONFERENCE
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED)) {
            if (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED) {
                // The delete event is posted with the raw body before the blocking lookup, so
                // subscribers receive it even when the name lookup fails.
                EventBus.getDefault().post(new ShareFileDeleteEvent(message.getBody()));
            }
            // Only an empty sender name triggers the lookup, using the message's sender id and app
            // key; the result is stored on the message itself.
            if (TextUtils.isEmpty(message.getFName())) {
                Organization.getInstance(context)
                        .getUser(OrgRequestHeaderBuilder.min(), message.getFId(), message.getfApp())
                        .blockingSubscribe(new OrgObserver<OrganizationUser>(context) {
                            @Override
                            public void onSuccess(OrganizationUser data) throws Exception {
                                message.setFName(data.getCn());
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                MLog.e(e);
                            }
                        });
            }
        }
    }

    /**
     * Returns null both for a null body and for a body that isn't valid JSON; callers treat either
     * as "no text" and fall through to the unknown-type string.
     */
    private static JSONObject getBodyObject(IMMessage message) {
        try {
            if (message.getBody() != null) {
                return new JSONObject(message.getBody());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps a group notification to one line of display text. Every case that breaks, rather than
     * returns, ends in the generic unknown-type string at the bottom.
     */
    public static String getNotice(Context context, IMMessage message) {
        // Java assertions are only checked when enabled; otherwise a null message fails at the
        // switch with a NullPointerException.
        assert message != null;

        switch (message.getMessageSubType()) {
            case MESSAGE_NOTIFICATION_GROUP_CREATE:
                return context.getString(R.string.message_you_have_create_group_chat);
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED:
            case MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED:
                // Shared by removal and leave notices. A reason of 1 selects the "removed" wording
                // and any other value, including a missing one (optInt gives 0), selects "left".
                JSONObject bodyJson = getBodyObject(message);
                if (bodyJson != null) {
                    String from = bodyJson.optString("from");
                    String nick_in_team = bodyJson.optString("nick_in_team");
                    int reason = bodyJson.optInt("reason");
                    // A missing "from" is an empty string here, not null, so the comparison always
                    // runs. The current user is named with the "you" string instead of a looked-up
                    // name.
                    if (!from.equals(MapSDK.getUid())) {
                        if (reason == 1) {
                            return String.format(CommonApplication.getApp().getStringByName("group_member_removed"), getCn(context, from, nick_in_team));
                        } else {
                            return String.format(CommonApplication.getApp().getStringByName("group_p2p_leaved"), getCn(context, from, nick_in_team));
                        }
                    } else if (reason == 1) {
                        return String.format(CommonApplication.getApp().getStringByName("group_member_removed"), CommonApplication.getApp().getStringByName("you"));
                    } else {
                        return String.format(CommonApplication.getApp().getStringByName("group_p2p_leaved"), CommonApplication.getApp().getStringByName("you"));
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_P2P_JOINED:
                bodyJson = getBodyObject(message);
                if (bodyJson != null) {
                    String owner = bodyJson.optString("owner");
                    // Ownership is checked against the last stored uid from the application
                    // context, not the MapSDK uid used by the other cases.
                    if (owner != null && owner.equals(CommonApplication.getAppContext().getLastUid())) {
                        return context.getString(R.string.message_you_have_create_group);
                    } else {
                        return context.getString(R.string.message_you_have_join_in_group);
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED:
                bodyJson = getBodyObject(message);
                if (bodyJson != null) {
                    // The parsed body only serves as a gate; the actor comes from the message's
                    // sender id and sender name.
                    String fromId = message.getFId();
                    if (fromId.equals(MapSDK.getUid())) {
                        return String.format(CommonApplication.getApp().getStringByName("group_info_change"), CommonApplication.getApp().getStringByName("you"));
                    }
                    return String.format(CommonApplication.getApp().getStringByName("group_info_change"), getCn(context, message.getFId(), message.getFName()));
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED:
                bodyJson = getBodyObject(message);
                if (bodyJson != null) {
                    String from = bodyJson.optString("from");
                    String nick_in_team = bodyJson.optString("nick_in_team");
                    JSONArray fromArr = bodyJson.optJSONArray("fromArr");
                    JSONArray nick_in_teamArr = bodyJson.optJSONArray("nick_in_teamArr");
                    // Multi-member adds are used only when fromArr has more than one entry.
                    // Nicknames are used only if nick_in_teamArr also has more than one entry and
                    // none is empty. Example: fromArr ["a","b"] with nicknames ["Li",""] sets
                    // isNickIdKeepPair to false, so the list becomes getCn("a")、getCn("b").
                    if (fromArr != null && fromArr.length() > 1) {
                        StringBuilder sb = new StringBuilder();
                        boolean isNickIdKeepPair = true;
                        if (nick_in_teamArr != null && nick_in_teamArr.length() > 1) {
                            for (int i = 0; i < nick_in_teamArr.length(); i++) {
                                try {
                                    String nick = nick_in_teamArr.getString(i);
                                    if (TextUtils.isEmpty(nick)) {
                                        isNickIdKeepPair = false;
                                        break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Lengths of the two arrays are not compared, so the nickname path lists
                        // however many nicknames the array holds.
                        if (nick_in_teamArr != null && nick_in_teamArr.length() > 1 && isNickIdKeepPair) {
                            for (int i = 0; i < nick_in_teamArr.length(); i++) {
                                try {
                                    sb.append(nick_in_teamArr.getString(i));
                                    if (i != nick_in_teamArr.length() - 1) {
                                        // The separator goes between names only, never after the
                                        // last one.
                                        sb.append("、");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            for (int i = 0; i < fromArr.length(); i++) {
                                try {
                                    sb.append(getCn(context, fromArr.getString(i), ""));
                                    if (i != fromArr.length() - 1) {
                                        sb.append("、");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return String.format(CommonApplication.getApp().getStringByName("group_member_added"), sb.toString());
                    }
                    // A single add falls back to the top-level from/nick_in_team pair, reached
                    // also when fromArr is missing or holds exactly one entry.
                    if (from.equals(MapSDK.getUid())) {
                        return String.format(CommonApplication.getApp().getStringByName("group_member_added"), CommonApplication.getApp().getStringByName("you"));
                    }
                    return String.format(CommonApplication.getApp().getStringByName("group_member_added"), getCn(context, from, nick_in_team));
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED:
                bodyJson = getBodyObject(message);
                if (bodyJson != null) {
                    JSONArray accounts = bodyJson.optJSONArray("accounts");
                    JSONArray accountNicknames = bodyJson.optJSONArray("account_nicknames");

                    // Only the first account is shown. For the current user, the nickname becomes
                    // the "you" string, which getCn returns unchanged because it is non-empty.
                    String account = accounts == null ? "" : accounts.optString(0);
                    String accountNick = accountNicknames == null ? null : accountNicknames.optString(0);
                    if (TextUtils.equals(account, MapSDK.getUid())) {
                        accountNick = CommonApplication.getApp().getStringByName("you");
                    }

                    return String.format(CommonApplication.getApp().getStringByName("group_manager_added"), getCn(context, account, accountNick));
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED:
                bodyJson = getBodyObject(message);
                if (bodyJson != null) {
                    JSONArray accounts = bodyJson.optJSONArray("accounts");
                    JSONArray accountNicknames = bodyJson.optJSONArray("account_nicknames");

                    // Same resolution as the manager-added case; only the format string differs.
                    String account = accounts == null ? "" : accounts.optString(0);
                    String accountNick = accountNicknames == null ? null : accountNicknames.optString(0);
                    if (TextUtils.equals(account, MapSDK.getUid())) {
                        accountNick = CommonApplication.getApp().getStringByName("you");
                    }

                    return String.format(CommonApplication.getApp().getStringByName("group_manager_removed"), getCn(context, account, accountNick));
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED:
                bodyJson = getBodyObject(message);
                if (bodyJson != null) {
                    String from = bodyJson.optString("from");
                    String to = bodyJson.optString("to");
                    String nick_in_team = bodyJson.optString("nick_in_team");
                    // Text names the new creator ("to"). getCn gets a null nickname, so the name
                    // comes from the local user database or, failing that, the uid.
                    if (to.equals(MapSDK.getUid())) {
                        return String.format(CommonApplication.getApp().getStringByName("group_creater_change"), CommonApplication.getApp().getStringByName("you"));
                    }
                    return String.format(CommonApplication.getApp().getStringByName("group_creater_change"), getCn(context, to, null));
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_DISMISSED:
                bodyJson = getBodyObject(message);
                if (bodyJson != null) {
                    String teamName = bodyJson.optString("teamname");
                    // A missing teamname formats as an empty string.
                    return String.format(CommonApplication.getApp().getStringByName("group_dismiss"), teamName);
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_AV_CHAT:
                try {
                    // No null check on the parsed body; a null body throws inside the try, is
                    // caught below, and the unknown-type string results.
                    JSONObject jsonObject = getBodyObject(message);
                    String operation = jsonObject.optString("operation");

                    // A missing roomType defaults to 1, which the branches below treat as video.
                    int roomType = jsonObject.optInt("roomType", 1);

                    // roomType 2 is an audio room, anything else a video room
                    if (TextUtils.equals(operation, "CREATE")) {


                        if (roomType == 2) {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_create_audio_tip"), getCn(context, message.getFId(), null));
                        } else {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_create_video_tip"), getCn(context, message.getFId(), null));
                        }
                    } else if (TextUtils.equals(operation, "END")) {

                        if (roomType == 2) {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_end_audio_tip"), getCn(context, message.getFId(), null));
                        } else {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_end_video_tip"), getCn(context, message.getFId(), null));
                        }

                    } else if (TextUtils.equals(operation, "INVITE")
                            || TextUtils.equals(operation, "REDIAL")) {

                        if (roomType == 2) {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_invite_audio_tip"), getCn(context, message.getFId(), null));
                        } else {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_invite_video_tip"), getCn(context, message.getFId(), null));
                        }

                    } else if (TextUtils.equals(operation, "KICK_OUT")) {

                        if (roomType == 2) {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_kick_out_audio_tip"), getCn(context, message.getFId(), null));
                        } else {
                            return String.format(CommonApplication.getApp().getStringByName("av_chat_group_kick_out_video_tip"), getCn(context, message.getFId(), null));
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE:
                bodyJson = getBodyObject(message);
                if (bodyJson != null) {
                    String from = bodyJson.optString("from");
                    String team_id = bodyJson.optString("team_id");
                    String teamname = bodyJson.optString("teamname");
                    // The body's team name wins; otherwise the cached team info for team_id is
                    // tried. If neither exists the name stays an empty string.
                    if (TextUtils.isEmpty(teamname)) {
                        TeamInfo info = SessionBean.getInstance().getTeamInfo(team_id);
                        if (info != null) {
                            teamname = info.getName();
                        }
                    }
                    // Plain concatenation with the sender name, with no format placeholder.
                    return message.getFName() + context.getString(R.string.group_apply_join) + teamname;
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE:
                bodyJson = getBodyObject(message);
                if (bodyJson != null) {
                    // The parsed body only serves as a gate; the text is fixed.
                    return CommonApplication.getAppContext().getStringByName("group_manager_refuse_apply");
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_FILE_ADDED:
                bodyJson = getBodyObject(message);
                if (bodyJson != null) {
                    // Resolved before the file name, so the sender name lookup runs even when the
                    // file entry is missing.
                    String userName = getCn(context, message.getFId(), message.getFName());
                    String fileName = bodyJson.optJSONObject("team_sharefile").optString("file_name");
                    return String.format(CommonApplication.getApp().getStringByName("group_file_post"), userName, fileName);
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_INFO_CHANGED:
                return CommonApplication.getApp().getStringByName("group_member_info_changed");
            case MESSAGE_NOTIFICATION_GROUP_NEW:
                return CommonApplication.getApp().getStringByName("new_group_added");
            case MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED:
                bodyJson = getBodyObject(message);
                if (bodyJson != null) {
                    // The bulletin comes from the message's own element, not from the parsed body;
                    // the body only has to be valid JSON.
                    IMMessage.ElementGroupBulletin bulletin = message.getElementGroupBulletin();
                    if (bulletin != null) {
                        return CommonApplication.getApp().getStringByName("mc_chat_bulletin_from_console") + ":" + context.getString(R.string.message_session_type_bulletin) + bulletin.content;
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_BULLETIN_REMOVED:
                return CommonApplication.getApp().getStringByName("group_announce_delete");
            case MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED:
                // No body is needed. userName is resolved first even though a self-deletion
                // returns its own string without it.
                String userName = getCn(context, message.getFId(), message.getFName());
                if (TextUtils.equals(message.getFId(), MapSDK.getUid())) {
                    return CommonApplication.getApp().getStringByName("mc_group_file_delete_yourself");
                }
                return String.format(
                        CommonApplication.getApp().getStringByName("group_file_delete"),
                        userName);
            case MESSAGE_NOTIFICATION_GROUP_CREATE_PRIVATE:
                // Private-group creation shows the raw body text as is.
                return message.getBody();
        }
        return context.getString(R.string.mc_chat_unknown_type);
    }

    public static String randomHeadPic() {
        // Math.random() is in [0, 1), so the index runs from 0 to HEADS.length - 1; e.g. 0.99 × 6
        // = 5.94 truncates to 5, never 6.
        int idx = (int) (Math.random() * HEADS.length);

        return HEADS[idx];
    }


    /**
     * Returns cn untouched when it is non-empty. Otherwise it tries the user's name from the local
     * database on the calling thread and then the uid itself. Example: cn "" and uid "u1" with no
     * stored record gives "u1". With both cn and uid empty, the result is the uid as passed.
     */
    public static String getCn(Context context, String uid, String cn) {
        if (TextUtils.isEmpty(cn)) {
            cn = "";
            OrganizationUser userInfo = OrgDaoFactory.getUserDao(context).searchUserByUid(uid, null);
            if (userInfo != null) {
                cn = userInfo.getName();
            }
            if (TextUtils.isEmpty(cn)) {
                cn = uid;
            }
        }
        return cn;
    }
}
