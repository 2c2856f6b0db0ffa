/*
 * Turns an IMMessage into the one-line preview text for a session list entry. init must run before
 * getSubText: it reads localized labels from resources into static fields, and getSubText appends
 * those fields, so before init they append as "null". getSubText picks its path from the message
 * type. Chat and normal notifications branch on the message sub type, group notifications go to
 * GroupUtil.getNotice, and every other type yields an empty string. Some branches write results
 * back onto the message as a cache (elementFilename, the sticker tag).
 */
package com.branoro.bean;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.drarezo.sticker.model.Sticker;
import com.branoro.ConnectApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.utils.GroupUtil;
import com.solrorix.dc.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class holds no per-instance state and the labels are shared by
 * every caller.
 */
public class SessionSubtextBean {
    /**
     * Labels filled by init; each holds the resource string for the locale active when init last
     * ran.
     */
    private static String my_pc;
    private static String mc_system_notice;
    private static String message_session_type_telephone;
    private static String message_session_type_audio;
    private static String message_session_type_image;
    private static String message_session_type_vibrate;
    private static String message_session_type_location;
    private static String message_session_type_file;
    private static String message_session_type_netdisk;
    private static String message_session_type_share_comment;
    private static String message_sending;
    private static String message_session_type_weekly;
    private static String message_session_type_daily;
    private static String message_session_type_say;
    private static String message_session_type_task_comment;
    private static String message_session_type_task_update;
    private static String message_session_type_task;
    private static String message_session_type_redpack;
    private static String message_session_type_small_video;
    private static String message_session_type_bulletin;
    private static String message_session_invite_notice;
    private static String message_session_type_split_redpack;
    private static String message_session_type_video_conference;
    private static String message_session_type_downloaded_file_mine;
    private static String message_session_type_downloaded_file;

    /**
     * Caches the labels from this context's resources at call time. They do not follow later
     * locale changes unless init runs again. Some strings come from com.branoro.wrap.R instead of
     * the app's R.
     */
    public static void init(Context context){
        Resources res = context.getResources();
        mc_system_notice = res.getString(R.string.mc_system_notice);
        message_session_type_location = res.getString(R.string.message_session_type_location);
        message_session_type_image = res.getString(R.string.message_session_type_image);
        message_session_type_file = res.getString(R.string.message_session_type_file);
        message_session_type_netdisk = res.getString(com.branoro.wrap.R.string.message_session_type_netdisk);
        message_session_type_audio = res.getString(R.string.message_session_type_audio);
        message_session_type_vibrate = res.getString(R.string.message_session_type_vibrate);
        message_session_type_daily = res.getString(R.string.message_session_type_daily);
        message_session_type_weekly = res.getString(R.string.message_session_type_weekly);
        message_session_type_say = res.getString(R.string.message_session_type_say);
        message_session_type_share_comment = res.getString(R.string.message_session_type_share_comment);
        message_session_type_task_comment = res.getString(R.string.message_session_type_task_comment);
        message_session_type_task_update = res.getString(R.string.message_session_type_task_update);
        message_session_type_task = res.getString(R.string.message_session_type_task);
        message_session_type_telephone = res.getString(R.string.message_session_type_telephone);
        message_session_type_redpack = res.getString(R.string.message_session_type_red_pack);
        message_session_type_split_redpack = res.getString(R.string.message_session_type_split_redpack);
        message_session_type_bulletin = res.getString(R.string.message_session_type_bulletin);
        message_session_type_video_conference = res.getString(R.string.message_session_type_video_conference);
        message_session_type_small_video = res.getString(R.string.message_session_type_small_video);
        my_pc = res.getString(R.string.my_pc);
        message_session_invite_notice = res.getString(R.string.message_session_invite_notice);
        message_sending = res.getString(R.string.sending_msg);
        // These two downloaded-file labels are format strings that take the file name; only the
        // P2P file tip branch of getSubText uses them.
        message_session_type_downloaded_file = res.getString(com.branoro.wrap.R.string.message_session_type_downloaded_file);
        message_session_type_downloaded_file_mine = res.getString(com.branoro.wrap.R.string.message_session_type_downloaded_file_mine);
    }

    /**
     * Builds the preview in one StringBuilder: an optional sender prefix, then a body chosen by
     * sub type. Branches that must not show the prefix clear the builder before appending. The
     * result is never null; unmatched types give an empty string.
     */
    public static String getSubText(IMMessage item){
        StringBuilder subText = new StringBuilder();
        MessageType messageType= item.getMessageType();
        // The sid type comes from the SidManager, not from the message itself, and decides both
        // the group prefix and the group notification branch below.
        SidType type=MIMClient.getManager(SidManager.class).getType(item.getSId());
        if (messageType == MessageType.MESSAGE_CHAT
                || messageType == MessageType.MESSAGE_NOTIFICATION_NORMAL) {
            // Only group chats get the "Name: " prefix, and only when the sender name is
            // non-empty; e.g. FName "Ann" and body "hi" give "Ann: hi".
            if (type == SidType.GROUPCHAT
                    && !TextUtils.isEmpty(item.getFName())) {
                subText.append(item.getFName()).append(": ");
            }
            switch (item.getMessageSubType()) {
                case MESSAGE_CHAT_RICHTEXT:
                    List<IMMessage.ElementRichText> elementRichTexts = item.getElementContents();
                    // A null or empty element list falls back to a generic rich-text label.
                    if (elementRichTexts == null || elementRichTexts.isEmpty()) {
                        subText.append(ConnectApplication.getInstance().getString(R.string.session_item_rich_text));
                    } else {
                        for (IMMessage.ElementRichText elementRichText : elementRichTexts) {
                            // Text and remind elements contribute their text, image elements the
                            // image label, and any other element type nothing; e.g. [text "see",
                            // image, text "!"] gives "see", then the image label, then "!".
                            switch (elementRichText.type) {
                                case "text":
                                case "remind":
                                    subText.append(elementRichText.text);
                                    break;
                                case "image":
                                    subText.append(message_session_type_image);
                                    break;
                            }
                        }
                    }
                    break;
                case MESSAGE_CHAT_COCO_TASK:
                    try {
                        // The task preview is the body's title field; a malformed body is only
                        // printed and leaves just the prefix.
                        JSONObject jo = new JSONObject(item.getBody());
                        String title = jo.optString("title");
                        subText.append(title);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_CHAT_AV_CHAT:
                    try {
                        JSONObject jsonObject = new JSONObject(item.getBody());
                        // chatType 2 selects the bracketed voice chat label; any other value,
                        // including a missing field that optInt reads as 0, selects the video chat
                        // label.
                        int chatType = jsonObject.optInt("chatType");
                        if (chatType == 2) {
                            subText.append("[").append("语音聊天").append("]");
                        } else {
                            subText.append("[").append("视频聊天").append("]");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_CHAT_H5_APP:
                    try {
                        JSONObject json = new JSONObject(item.getBody());
                        // optString gives an empty string when the content field is missing.
                        String content = json.optString("content");
                        if (content == null) {
                            content = "";
                        }
                        subText.append(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP:
                    try {
                        // When the file name is not set yet, it is taken from the body's first
                        // field and written back to the item, so later calls skip the split. For
                        // example, body "a.pdf|,|x" yields "a.pdf". The regex matches the literal
                        // separator |,|.
                        if (TextUtils.isEmpty(item.elementFilename)) {
                            item.elementFilename = item.getBody().split("\\|,\\|")[0];
                        }
                        // PC messages and messages this user sent use the "mine" label; only
                        // received messages use the other one.
                        if (item.isPcMessage()) {
                            subText.append(String.format(message_session_type_downloaded_file_mine, item.elementFilename));
                        } else {
                            if (!item.isSender()) {
                                subText.append(String.format(message_session_type_downloaded_file, item.elementFilename));
                            } else {

                                subText.append(String.format(message_session_type_downloaded_file_mine, item.elementFilename));
                            }
                        }
                    } catch (Exception e) {
                        // Any failure here, such as a null body, is logged and leaves only the
                        // prefix.
                        MLog.e(e);
                    }

                    break;
                case MESSAGE_CHAT_BULLETIN:
                    // The bulletin label is followed directly by the raw body, with no separator.
                    subText.append(message_session_type_bulletin).append(item.getBody());
                    break;
                case MESSAGE_CHAT_RED_PACKET: //红包
                    subText.append(message_session_type_redpack);
                    break;
                case MESSAGE_CHAT_RED_PACKET_TIP:
                case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP://领取红包消息
                    // A red packet tip replaces the whole preview, dropping any group prefix. The
                    // label is formatted with two arguments: who took the packet, then whose
                    // packet it was. Without split data, only the prefix remains.
                    IMMessage.ElementSplitLucyMoney splitMoney = item.getElementSplitLucyMoney();
                    if (splitMoney != null) {
                        subText.delete(0, subText.length());
                        if (item.isSender()) {
                            // If this user sent the tip and the packet's sendToId equals the
                            // current uid, both arguments are the user's own words; otherwise the
                            // second argument is sendToName.
                            if (TextUtils.equals(splitMoney.sendToId, MapSDK.getUid())) {// 领取自己的红包
                                subText.append(String.format(message_session_type_split_redpack
                                        , ConnectApplication.getInstance().getString(R.string.you)
                                        , ConnectApplication.getInstance().getString(R.string.yourself)));//你 领了 你自己的红包
                            } else {
                                subText.append(String.format(message_session_type_split_redpack
                                        , ConnectApplication.getInstance().getString(R.string.you)
                                        , splitMoney.sendToName));

                            }
                        } else { //别人领取了我的红包
                            // When the tip came from someone else, the claimer is splitName and
                            // the packet owner is this user.
                            subText.append(String.format(message_session_type_split_redpack
                                    , splitMoney.splitName
                                    , ConnectApplication.getInstance().getString(R.string.you)));
                        }
                    }
                    break;
                case MESSAGE_CHAT_TELEPHONE:
                    subText.append(message_session_type_telephone);
                    break;
                case MESSAGE_CHAT_SHARE:
                    IMMessage.ElementShareInfo elementShareInfo = item.getElementShareInfo();
                    if (elementShareInfo != null) {
                        // Nothing is appended when the share element is missing.
                        subText.append(String.format(ConnectApplication.getInstance().getString(R.string.session_item_share)
                                , elementShareInfo.title));
                    }
                    break;
                case MESSAGE_CHAT_TASKMNG:
                case MESSAGE_CHAT_TASK_NOTICE:
                    IMMessage.ElementTaskmng taskmng = item.getElementTaskmng();
                    if (taskmng != null) {
                        // Daily, weekly and say shares append their label after the prefix. The
                        // update and comment kinds clear the prefix and use a sentence built from
                        // the sender name. Any other bus_type gets the generic task label.
                        switch (taskmng.bus_type) {
                            case "SHARE_DAILY":
                                subText.append(message_session_type_daily);
                                break;
                            case "SHARE_WEEKLY":
                                subText.append(message_session_type_weekly);
                                break;
                            case "SHARE_SAY":
                                subText.append(message_session_type_say);
                                break;
                            case "TASK_UPDATE":
                                subText.delete(0, subText.length());
                                subText.append(ConnectApplication.getInstance().getString(R.string.team_update_task_progress, item.getFName()));
                                break;
                            case "TASK_COMMENT":
                                subText.delete(0, subText.length());
                                subText.append(ConnectApplication.getInstance().getString(R.string.team_task_comment_at_you, item.getFName()));
                                break;
                            case "SHARE_COMMENT":
                                subText.delete(0, subText.length());
                                subText.append(ConnectApplication.getInstance().getString(R.string.team_share_comment_at_you, item.getFName()));
                                break;
                            default:
                                subText.append(message_session_type_task);
                                break;
                        }

                    }
                    break;
                case MESSAGE_CHAT_FILE:
                    subText.append(message_session_type_file);
                    break;
                case MESSAGE_CHAT_LOCATION:
                    subText.append(message_session_type_location);
                    break;
                case MESSAGE_CHAT_TOMAN:
                case MESSAGE_CHAT_COMMON:
                    // Plain text types show the body unchanged.
                    subText.append(item.getBody());
                    break;
                case MESSAGE_CHAT_CLOUD_DISK:
                    subText.append(message_session_type_netdisk);
                    break;
                case MESSAGE_CHAT_STICKER:
                    // The parsed sticker is cached on the item under a tag id, so each message
                    // body is parsed only once across repeated calls.
                    Sticker sticker = (Sticker) item.getTag(com.branoro.wrap.R.id.sticker_image);
                    if(sticker == null){
                        sticker = Sticker.parseFromJson(item.getBody());
                        item.setTag(com.branoro.wrap.R.id.sticker_image,sticker);
                    }
                    subText.append(sticker.toShortString(ConnectApplication.getInstance()));
                    break;
                case MESSAGE_CHAT_IMAGE:
                    subText.append(message_session_type_image);
                    break;
                case MESSAGE_CHAT_AUDIO:
                    subText.append(message_session_type_audio);
                    break;
                case MESSAGE_CHAT_VIDEO:
                    subText.append(message_session_type_small_video);
                    break;
                case MESSAGE_CHAT_VIBRATE:
                    subText.append(message_session_type_vibrate);
                    break;
                case MESSAGE_CHAT_VIDEO_CONFERENCE:
                    subText.append(message_session_type_video_conference);
                    break;
                default:
                    // Unknown sub types show a bracketed unknown-type label.
                    subText.append("[")
                            .append(ConnectApplication.getInstance().getString(R.string.mc_chat_unknown_type))
                            .append("]");
                    break;
            }
        } else if (messageType == MessageType.MESSAGE_NOTIFICATION_GROUP) {
            // Group notices use GroupUtil.getNotice both in group chat sessions and in group
            // notice sessions; other sid types leave the preview empty.
            switch (type) {
                case GROUPCHAT:
                    subText.append(GroupUtil.getNotice(ConnectApplication.getInstance(), item));
                    break;
                case GROUP_NOTICE:
                    subText.append(GroupUtil.getNotice(ConnectApplication.getInstance(), item));
                    break;
                default:
                    break;
            }
        }
        return subText.toString();
    }
}
