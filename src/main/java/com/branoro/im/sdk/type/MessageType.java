/*
 * Defines message categories and their subtypes, and maps the integer codes carried by a message
 * back to enum constants. MessageType holds a top-level code; SubType pairs that code with a
 * subtype code, and a static map built from every SubType constant turns a (type, subtype) pair
 * into a constant with one lookup. Unknown codes fall back to MESSAGE_UNKNOW or UNKNOW rather than
 * null. isFileType accepts only the four subtypes listed in fileTypes.
 */
package com.branoro.im.sdk.type;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息历史类型
 */
public enum MessageType {
    /**
     * getType relies on each code 0 to 9 equalling its ordinal, so reordering these or inserting a
     * constant out of sequence changes what getType returns.
     */
    MESSAGE_FREE(0),
    MESSAGE_CHAT(1),
    MESSAGE_NOTIFICATION_GROUP(2),
    MESSAGE_NOTIFICATION_NORMAL(3),
    MESSAGE_MAIL(4),
    MESSAGE_UPCOMING(5),
    MESSAGE_APP(6),
    MESSAGE_OTHER(7),// 未定义的消息
    MESSAGE_SER_NO(8),
    MESSAGE_REMOTE_CONTROL(9),// 远程控制消息
    MESSAGE_UNKNOW(999);

    int type;

    MessageType(int type) {
        this.type = type;
    }

    /**
     * Returns the declared code, which for MESSAGE_UNKNOW is 999, not its ordinal 10.
     */
    public int getTypeValue() {
        return type;
    }

    /**
     * Indexes values() by ordinal, not by the type field. getType(4) gives MESSAGE_MAIL,
     * getType(10) gives values()[10], which is MESSAGE_UNKNOW, and getType(999) fails the length
     * check and also gives MESSAGE_UNKNOW. Callers must pass a non-negative value, since a
     * negative one passes the check and throws ArrayIndexOutOfBoundsException.
     */
    public static MessageType getType(int type) {
        return values().length > type ? values()[type] : MESSAGE_UNKNOW;
    }

    /**
     * 消息的子类型
     */
    public enum SubType {

        /**
         * The fallback of getSubType for any pair not in the map; its own key is "-1--1".
         */
        UNKNOW(-1, -1),
        /**
         * 普通单聊未知消息
         */
        MESSAGE_CHAT_UNKNOW(1, 0),
        /**
         * 普通单聊消息
         */
        MESSAGE_CHAT_COMMON(1, 1),
        /**
         * 分享消息
         */
        MESSAGE_CHAT_SHARE(1, 2),
        /**
         * 红包消息
         */
        MESSAGE_CHAT_RED_PACKET(1, 3),
        /**
         * 云盘消息
         */
        MESSAGE_CHAT_CLOUD_DISK(1, 4),
        /**
         * 红包提示消息
         */
        MESSAGE_CHAT_RED_PACKET_TIP(1, 5),
        /**
         * 位置消息
         */
        MESSAGE_CHAT_LOCATION(1, 6),
        /**
         * 文件消息
         */
        MESSAGE_CHAT_FILE(1, 7),
        /**
         * 图片消息
         */
        MESSAGE_CHAT_IMAGE(1, 8),
        /**
         * 音频消息
         */
        MESSAGE_CHAT_AUDIO(1, 9),
        MESSAGE_CHAT_TOMAN(1, 10),
        /**
         * 富文本消息
         */
        MESSAGE_CHAT_RICHTEXT(1, 11),
        /**
         * 会话时间戳
         */
        MESSAGE_CHAT_TIMETAG(1, 12),
        /**
         * 会话加载占位
         */
        MESSAGE_CHAT_LOADING(1, 13),
        MESSAGE_CHAT_LABEL(1, 14),
        /** 震动 */
        MESSAGE_CHAT_VIBRATE(1, 15),
        /** 任务中央 */
        MESSAGE_CHAT_TASKMNG(1, 16),
        /** 待办通知 */
        MESSAGE_CHAT_TASK_NOTICE(1, 17),
        /** 日程 */
        MESSAGE_CHAT_SCHEDULE(1, 18),
        /** 打电话给我 */
        MESSAGE_CHAT_TELEPHONE(1, 19),
        /** 视频通话 */
        MESSAGE_CHAT_VIDEO(1, 20),

        /**
         * Subtype 21 is not declared, so getSubType(1, 21) returns UNKNOW.
         */
        MESSAGE_CHAT_BULLETIN(1, 22),
        /** 视频会议 */
        MESSAGE_CHAT_VIDEO_CONFERENCE(1, 23),
        /** 表情贴图 */
        MESSAGE_CHAT_STICKER(1, 24),
        MESSAGE_CHAT_AV_CHAT(1, 25),
        /**
         * Subtype 26 is absent as well; 27 follows 25.
         */
        MESSAGE_CHAT_COCO_TASK(1, 27),// COCO任务类型
        MESSAGE_CHAT_H5_APP(1, 100),
        /**
         * 群聊创建消息
         */
        MESSAGE_NOTIFICATION_GROUP_CREATE(2, -1),
        /**
         * 私有群创建消息
         */
        MESSAGE_NOTIFICATION_GROUP_CREATE_PRIVATE(2, -2),
        /**
         * 群聊通知未知消息，根据子类型判断
         */
        MESSAGE_NOTIFICATION_GROUP_UNKNOWN(2, 0),
        /**
         * 群聊创建成功后邀请成员消息
         */
        MESSAGE_NOTIFICATION_GROUP_INVITE_MEMBER(2, 1),
        /**
         * 群成员申请加入群
         */
        MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE(2, 2),
        /**
         * 成员拒接邀请
         */
        MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE(2, 3),
        /**
         * 群成员增加
         */
        MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED(2, 4),
        /**
         * 群成员移除
         */
        MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED(2, 5),
        /**
         * 群主转让
         */
        MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED(2, 6),
        /**
         * 群管理员增加
         */
        MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED(2, 7),
        /**
         * 群管理员移除
         */
        MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED(2, 8),
        /**
         * 群信息变更
         */
        MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED(2, 9),
        /**
         * 群成员信息变更
         */
        MESSAGE_NOTIFICATION_GROUP_MEMBER_INFO_CHANGED(2, 10),
        /**
         * 群解散
         */
        MESSAGE_NOTIFICATION_GROUP_DISMISSED(2, 11),
        /**
         * 群创建 群消息
         */
        MESSAGE_NOTIFICATION_GROUP_NEW(2, 12),
        /**
         * 群公告添加
         */
        MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED(2, 13),
        /**
         * 群公告删除
         */
        MESSAGE_NOTIFICATION_GROUP_BULLETIN_REMOVED(2, 14),
        /**
         * 有群文件增加
         */
        MESSAGE_NOTIFICATION_GROUP_FILE_ADDED(2, 15),
        /**
         * 有群文件删除
         */
        MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED(2, 16),
        /**
         * P2P用户添加到现有的群
         */
        MESSAGE_NOTIFICATION_GROUP_P2P_JOINED(2, 17),
        /**
         * 该用户离开现有的P2P群
         */
        MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED(2, 18),

        /**
         * 被P2P用户同意加入群
         */
        MESSAGE_NOTIFICATION_GROUP_ACCEPT_INVITE(2, 19),
        MESSAGE_NOTIFICATION_GROUP_PRIVATE_GROUP(2, 20),

        MESSAGE_NOTIFICATION_GROUP_AV_CHAT(2, 101),

        MESSAGE_NOTIFICATION_NORMAL_UNKNOWN(3, 0),
        /**
         * 被P2P用户已读
         */
        MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ(3, 1),
        /**
         * 被P2P撤销消息（被P2P消息撤销）
         */
        MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL(3, 2),
        /**
         * 自己在其他端读取
         */
        MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ(3, 3),
        MESSAGE_NOTIFICATION_NORMAL_P2P_SERVICE_HELPER(3, 4),
        /**
         * 被P2P领取了红包
         */
        MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP(3, 5),
        /**
         * 被P2P有个文件成功（被P2P发送给对方的文件已经加载成功）
         */
        MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP(3, 6),
        /**
         * 离线文件传输完毕（对方离线发送文件给自己，服务器已经下载到云端）
         */
        MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_ONLINE_FINISHED(3, 100),
        /**
         * 离线文件被对方取消（自己取消向对方的离线文件传送）
         */
        MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_ONLINE_CANCEL(3, 101),

        MESSAGE_NOTIFICATION_NORMAL_P2P_INPUTTING(3, 103),

        /**
         * The outer code 9 matches MESSAGE_REMOTE_CONTROL.
         */
        MESSAGE_REMOTE_CONTROL_UNKNOWN(9,0),
        MESSAGE_REMOTE_CONTROL_REQUEST_CONTROL(9,1),
        MESSAGE_REMOTE_CONTROL_INVITE_ASSISTANCE(9,2),
        MESSAGE_REMOTE_CONTROL_RECEIVE_REQUEST(9,3),
        MESSAGE_REMOTE_CONTROL_REJECT_REQUEST(9,4),
        MESSAGE_REMOTE_CONTROL_RECEIVE_INVITE(9,5),
        MESSAGE_REMOTE_CONTROL_REJECT_INVITE(9,6),
        MESSAGE_REMOTE_CONTROL_STOP_CONTROL(9,7)
        ;

        /**
         * The outer MessageType code; getSubType matches on it together with subType.
         */
        int type;
        int subType;

        SubType(int type, int subType) {
            this.type = type;
            this.subType = subType;
        }

        /**
         * Builds the same key the static block stored, so (1, 7) becomes "1-7" and returns
         * MESSAGE_CHAT_FILE; a pair with no constant, such as (4, 0), returns UNKNOW rather than
         * null.
         */
        public static SubType getSubType(int value, int subValue) {
            String typeKey = String.format(TYPE_KEY, value, subValue);
            SubType subType = map.get(typeKey);
            if (subType == null) {
                subType = UNKNOW;
            }
            return subType;
        }

        /**
         * Both codes are formatted with %s, so the key is their decimal text joined by a hyphen.
         */
        private static final String TYPE_KEY = "%s-%s";

        /**
         * Declared before the static block, so the map exists when the loop fills it; Java builds
         * the enum constants before either.
         */
        private static final ConcurrentHashMap<String, SubType> map = new ConcurrentHashMap<>();

        static {
            for (SubType subType : values()) {
                // Each (type, subType) pair must be unique: put overwrites, so a later constant
                // with a repeated pair would hide the earlier one from getSubType.
                map.put(String.format(TYPE_KEY, subType.type, subType.subType), subType);
            }
        }

        /**
         * Returns only the inner code, so MESSAGE_CHAT_COMMON and
         * MESSAGE_NOTIFICATION_GROUP_INVITE_MEMBER both give 1; only the outer type tells them
         * apart.
         */
        public int getValue() {
            return subType;
        }
    }

    /**
     * The only subtypes isFileType accepts: file, video call, image and audio.
     */
    private static final MessageType.SubType[] fileTypes = {MessageType.SubType.MESSAGE_CHAT_FILE, MessageType.SubType.MESSAGE_CHAT_VIDEO, MessageType.SubType.MESSAGE_CHAT_IMAGE, MessageType.SubType.MESSAGE_CHAT_AUDIO};

    /**
     * A linear scan over the four entries that compares by identity; null or any other subtype
     * gives false.
     */
    public static boolean isFileType(MessageType.SubType subType) {
        boolean b = false;
        for (MessageType.SubType type : fileTypes) {
            if ( type == subType) {
                b = true;
                break;
            }
        }
        return b;
    }
}
