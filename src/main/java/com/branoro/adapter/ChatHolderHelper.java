/*
 * Maps a chat message to the RecyclerView view type that picks its row layout.
 * Group-bulletin-added notifications are checked first. Next come recalled or remotely deleted
 * messages, task notices, other group notifications and peer-to-peer cancel notifications, which
 * all become the notice type. Only after that does the message subtype decide. Most subtypes map
 * to a LEFT/RIGHT pair by whether the current user sent the message, and a few become notices.
 * Rich text with a positive id gets a type computed from that id, and files whose body carries the
 * online marker get a type of their own.
 */
package com.branoro.adapter;

import android.text.TextUtils;

import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;

public class ChatHolderHelper {

    public static final int VIEW_TYPE_GROUP_NOTICE = 3;     //群提醒

    /**
     * In each pair, LEFT is used for received messages and RIGHT for messages the current user
     * sent (isSender).
     */
    public static final int VIEW_TYPE_IMAGE_LEFT = 4;
    public static final int VIEW_TYPE_IMAGE_RIGHT = 5;

    public static final int VIEW_TYPE_FILE_LEFT = 6;
    public static final int VIEW_TYPE_FILE_RIGHT = 7;

    public static final int VIEW_TYPE_AUDIO_LEFT = 8;
    public static final int VIEW_TYPE_AUDIO_RIGHT = 9;

    public static final int VIEW_TYPE_TEXT_LEFT = 10;
    public static final int VIEW_TYPE_TEXT_RIGHT = 11;

    public static final int VIEW_TYPE_LOCATION_LEFT = 12;
    public static final int VIEW_TYPE_LOCATION_RIGHT = 13;

    public static final int VIEW_TYPE_RICH_TEXT_LEFT = 14;
    public static final int VIEW_TYPE_RICH_TEXT_RIGHT = 15;

    public static final int VIEW_TYPE_SHARE_LEFT = 16;
    public static final int VIEW_TYPE_SHARE_RIGHT = 17;

    public static final int VIEW_TYPE_TASKMNG_LEFT = 18;
    public static final int VIEW_TYPE_TASKMNG_RIGHT = 19;

    public static final int VIEW_TYPE_CALL_LEFT = 20;
    public static final int VIEW_TYPE_CALL_RIGHT = 21;

    public static final int VIEW_TYPE_REDPACK_LEFT = 22;
    public static final int VIEW_TYPE_REDPACK_RIGHT = 23;

    public static final int VIEW_TYPE_GROUP_BULLETIN = 24;

    public static final int VIEW_TYPE_UNKNOWN_LEFT = 25;
    public static final int VIEW_TYPE_UNKNOWN_RIGHT = 26;

    public static final int VIEW_TYPE_STICKER_LEFT = 27;
    public static final int VIEW_TYPE_STICKER_RIGHT = 28;

    public static final int VIEW_TYPE_VIDEO_LEFT = 30;
    public static final int VIEW_TYPE_VIDEO_RIGHT = 31;

    public static final int VIEW_TYPE_AV_CHAT_LEFT = 32;
    public static final int VIEW_TYPE_AV_CHAT_RIGHT = 33;

    public static final int VIEW_TYPE_SKY_DRIVE_LEFT = 34;
    public static final int VIEW_TYPE_SKY_DRIVE_RIGHT = 35;

    public static final int VIEW_TYPE_H5_APP_LEFT = 36;
    public static final int VIEW_TYPE_H5_APP_RIGHT = 37;

    public static final int VIEW_TYPE_COCO_LEFT = 38;
    public static final int VIEW_TYPE_COCO_RIGHT = 39;

    /**
     * Chosen for online-marked files from either sender, unlike the paired file types.
     */
    public static final int VIEW_TYPE_FILE_ONLINE =107;


    public static int getItemViewType(IMMessage msg) {
        boolean isFromSelf = msg.isSender();
        // This starting value is kept only by the bulletin subtype case, which breaks without
        // assigning, so those messages share the bulletin layout.
        int type = VIEW_TYPE_GROUP_BULLETIN;
        if (msg.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP && msg.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED) {
            return VIEW_TYPE_GROUP_BULLETIN;
        }
        // Runs after the bulletin check, so bulletin-added group notifications keep type 24, while
        // every other group notification becomes a notice here and never reaches the switch.
        if (msg.getMsgDeliveryState() == IMMessage.DeliveryState.MSG_RECALL.getState() || msg.getMsgDeliveryState() == IMMessage.DeliveryState.FILE_REMOTE_DELETE.getState() || (msg.getElementTaskmng() != null && msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TASK_NOTICE) || msg.getMessageType()
                == MessageType.MESSAGE_NOTIFICATION_GROUP || (msg.getMessageType() == MessageType.MESSAGE_NOTIFICATION_NORMAL && msg
                .getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL)) {// 撤回消息、群通知消息、安排撤回

            return VIEW_TYPE_GROUP_NOTICE;
        }
        // From here the subtype alone decides; a null subtype would throw when the switch
        // evaluates it.
        switch (msg.getMessageSubType()) {
            case MESSAGE_CHAT_COMMON:// 普通消息类型
            case MESSAGE_CHAT_TOMAN:
                type = isFromSelf ? VIEW_TYPE_TEXT_RIGHT : VIEW_TYPE_TEXT_LEFT;
                break;
            case MESSAGE_CHAT_BULLETIN:// 群公告
                break;
            case MESSAGE_CHAT_RICHTEXT:// 富文本
                if (msg.getId() > 0) {
                    // Each rich-text message with a positive id gets a type of its own, id times
                    // 100, negated when received: id 7 gives 700 when sent and -700 when received.
                    // Holders are pooled by view type, so such a row is only reused for the same
                    // id and side.
                    type = isFromSelf ? msg.getId() * 100 : -msg.getId() * 100;
                } else {
                    // Ids of zero or less fall back to the shared rich-text pair.
                    type = isFromSelf ? VIEW_TYPE_RICH_TEXT_RIGHT : VIEW_TYPE_RICH_TEXT_LEFT;
                }
                break;
            case MESSAGE_CHAT_IMAGE:// 图片
                type = isFromSelf ? VIEW_TYPE_IMAGE_RIGHT : VIEW_TYPE_IMAGE_LEFT;
                break;
            case MESSAGE_CHAT_AUDIO:// 语音
                type = isFromSelf ? VIEW_TYPE_AUDIO_RIGHT : VIEW_TYPE_AUDIO_LEFT;
                break;
            case MESSAGE_CHAT_FILE:// 文件
                String body=msg.getBody();

                // isEmpty is tested first, so a null or empty body never reaches contains and maps
                // to the plain file pair. The match is on the exact text "online":1, so a body
                // {"online":1,"size":5} gives 107, while {"online":0}, or "online": 1 with a
                // space, does not.
                type = TextUtils.isEmpty(body) ? (isFromSelf ? VIEW_TYPE_FILE_RIGHT :  VIEW_TYPE_FILE_LEFT ) : body.contains("\"online\":1")?VIEW_TYPE_FILE_ONLINE :(isFromSelf ? VIEW_TYPE_FILE_RIGHT : VIEW_TYPE_FILE_LEFT);//body带online标记时为在线文件，否则为普通文件
                break;
            case MESSAGE_CHAT_LOCATION:// 位置
                type = isFromSelf ? VIEW_TYPE_LOCATION_RIGHT : VIEW_TYPE_LOCATION_LEFT;
                break;
            case MESSAGE_CHAT_TELEPHONE:// 电话
                type = isFromSelf ? VIEW_TYPE_CALL_RIGHT : VIEW_TYPE_CALL_LEFT;
                break;
            case MESSAGE_CHAT_VIBRATE:// 震动
                // Vibrate messages render as a notice, with no left or right side.
                type = VIEW_TYPE_GROUP_NOTICE;
                break;
            case MESSAGE_CHAT_SHARE:// 分享
                type = isFromSelf ? VIEW_TYPE_SHARE_RIGHT : VIEW_TYPE_SHARE_LEFT;
                break;
            case MESSAGE_CHAT_TASKMNG:// 任务管理
                type = isFromSelf ? VIEW_TYPE_TASKMNG_RIGHT : VIEW_TYPE_TASKMNG_LEFT;
                break;
            case MESSAGE_CHAT_AV_CHAT:// 音视频呼叫
                type = isFromSelf ? VIEW_TYPE_AV_CHAT_RIGHT : VIEW_TYPE_AV_CHAT_LEFT;
                break;
            case MESSAGE_CHAT_RED_PACKET_TIP:// 红包提示
            case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP:
            case MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP:
                // Red-packet tips and file tips are also notices for either sender.
                type = VIEW_TYPE_GROUP_NOTICE;
                break;
            case MESSAGE_CHAT_RED_PACKET:// 红包
                type = isFromSelf ? VIEW_TYPE_REDPACK_RIGHT : VIEW_TYPE_REDPACK_LEFT;
                break;
            case MESSAGE_CHAT_VIDEO_CONFERENCE:
                type = VIEW_TYPE_GROUP_NOTICE;
                break;
            case MESSAGE_CHAT_VIDEO:// 视频
                type = isFromSelf ? VIEW_TYPE_VIDEO_RIGHT : VIEW_TYPE_VIDEO_LEFT;
                break;
            case MESSAGE_CHAT_STICKER:// 古怪表情
                type = isFromSelf ? VIEW_TYPE_STICKER_RIGHT : VIEW_TYPE_STICKER_LEFT;
                break;
            case MESSAGE_CHAT_CLOUD_DISK:// 网盘分享
                type = isFromSelf ? VIEW_TYPE_SKY_DRIVE_RIGHT : VIEW_TYPE_SKY_DRIVE_LEFT;
                break;
            case MESSAGE_CHAT_H5_APP:
                type = isFromSelf ? VIEW_TYPE_H5_APP_RIGHT : VIEW_TYPE_H5_APP_LEFT;
                break;
            case MESSAGE_CHAT_COCO_TASK:
                type = isFromSelf ? VIEW_TYPE_COCO_RIGHT : VIEW_TYPE_COCO_LEFT;
                break;
            default:// 未知类型
                // Any subtype not listed still gets a side, through the unknown pair.
                type = isFromSelf ? VIEW_TYPE_UNKNOWN_RIGHT : VIEW_TYPE_UNKNOWN_LEFT;
                break;
        }
        return type;
    }
}
