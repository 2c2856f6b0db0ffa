package com.jallatro.base.module.owner.logic;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.module.owner.action.MessageRequestSetting;
import com.jallatro.base.module.owner.model.MessageInfoV2;
import com.jallatro.base.module.owner.model.MsgGroupInfo;
import com.jallatro.base.module.owner.provider.MessageDbAdapterV2;
import com.jallatro.base.module.owner.provider.MessageGroupDbAdapter;
import com.jallatro.base.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 新消息中心: fetches the new messages (message-web/assistant/getMessage), keeps them in
 * message_v2 and their groups in message_group (unread counts added up), and reads both back.
 */
public class MessageProcessor extends BaseProcessor {

    public static MessageProcessor getInstance() {
        return getInstance(MessageProcessor.class);
    }

    @Override
    protected Class<? extends RequestSetting> bindRequestSetting() {
        return MessageRequestSetting.class;
    }

    @Override
    protected void processBusiness(IRequest request, IResponse response) {
        int actionId = request.getActionId();
        if (actionId == MessageRequestSetting.GET_NEW_MESSAGE) {
            if (response.getResultCode() == 0) {
                saveNewMessages(((JSONObject) response.getNetOriginalData()).optJSONArray("data"));
                response.setResultData(MessageGroupDbAdapter.getInstance().queryAllUnreadCount());
            }
        } else if (actionId == MessageRequestSetting.QUERY_MESSAGE_GROUP_DB) {
            response.setResultCode(0);
            List<MsgGroupInfo> groups = MessageGroupDbAdapter.getInstance().queryAllGroups();
            if (groups != null) {
                for (MsgGroupInfo group : groups) {
                    group.updateTimeStr = TimeUtil.formatTimeNoYearNoSecond(group.updateTime);
                }
            }
            response.setResultData(groups);
        } else if (actionId == MessageRequestSetting.QUERY_MESSAGE_BY_GROUP_ID_DB) {
            response.setResultCode(0);
            String groupId = (String) request.getRequestData();
            List<MessageInfoV2> messages = MessageDbAdapterV2.getInstance().queryMessageByGroupId(groupId);
            if (messages != null) {
                for (MessageInfoV2 message : messages) {
                    message.createTimeStr = TimeUtil.formatTimeNoYearNoSecond(message.createTime);
                }
                // the group's messages are read now
                MessageGroupDbAdapter.getInstance().updateUnReadCount(groupId, 0);
            }
            response.setResultData(messages);
        } else if (actionId == MessageRequestSetting.QUERY_NEWEST_MESSAGE_DB) {
            response.setResultCode(0);
            MessageInfoV2 newest = MessageDbAdapterV2.getInstance().getNewestMessage();
            if (newest != null) {
                newest.createTimeStr = TimeUtil.formatTimeNoYearNoSecond(newest.createTime);
            }
            response.setResultData(newest);
        } else if (actionId == MessageRequestSetting.QUERY_ALL_UNREAD_COUNT) {
            response.setResultCode(0);
            response.setResultData(MessageGroupDbAdapter.getInstance().queryAllUnreadCount());
        }
    }

    private void saveNewMessages(JSONArray data) {
        if (data == null || data.length() == 0) {
            return;
        }
        List<MessageInfoV2> messages = new ArrayList<>();
        Map<String, MsgGroupInfo> groups = new LinkedHashMap<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                continue;
            }
            MessageInfoV2 message = new MessageInfoV2();
            message.messageId = item.optString("messageId");
            message.title = item.optString("title");
            message.content = item.optString("content");
            message.contentType = item.optInt("contentType", 1);
            message.banner = item.optString("banner");
            message.url = item.optString("url");
            message.extra = item.optString("extra");
            message.invalidTime = item.optLong("invalidTime");
            message.createTime = item.optLong("createTime");
            message.groupId = item.optString("groupId");
            message.remark = item.optString("remark");
            messages.add(message);

            MsgGroupInfo group = groups.get(message.groupId);
            if (group == null) {
                group = new MsgGroupInfo();
                group.groupId = message.groupId;
                group.title = item.optString("groupName");
                groups.put(message.groupId, group);
            }
            group.unreadCount++;
            if (message.createTime >= group.updateTime) {
                group.updateTime = message.createTime;
                group.desc = message.title;
            }
        }
        MessageDbAdapterV2.getInstance().updateOrInsert(messages);
        for (MsgGroupInfo group : groups.values()) {
            MessageGroupDbAdapter.getInstance().updateOrInsert(group);
        }
    }
}
