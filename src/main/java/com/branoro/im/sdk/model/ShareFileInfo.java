package com.branoro.im.sdk.model;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.type.MessageType;

import org.json.JSONObject;

/**
 * A file shared in a team: its share id, who shared it and the file task.
 */
public class ShareFileInfo {
    private int id;
    private String team_id;
    private String account;
    private String fApp;
    private String nick;
    private String taskId;
    private String fName;
    private long fSize;
    private long created_at;

    public int getId() {
        return id;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getfName() {
        return fName;
    }

    public long getCreated_at() {
        return created_at;
    }

    /**
     * The share as a file chat message in its team, so file lists can show and download it: its
     * file element filled from the share, its time in seconds as the server's messages carry it.
     */
    public IMMessage toIMMessage() {
        IMMessage message = new IMMessage();
        message.setSId(team_id);
        message.setScene(IMMessage.SCENE_TEAM_G);
        message.setFId(account);
        message.setfApp(fApp == null ? MIMClient.getAppKey() : fApp);
        message.setFName(nick);
        message.setToId(team_id);
        message.setType(MessageType.MESSAGE_CHAT.getTypeValue());
        message.setSubType(MessageType.SubType.MESSAGE_CHAT_FILE.getValue());
        message.setTimestamp(created_at);
        try {
            message.setBody(new JSONObject().put("taskId", taskId).put("fName", fName).put("fSize", fSize)
                    .put("sharefileId", id).put("online", 0).toString());
        } catch (Exception e) {
            message.setBody("{}");
        }
        message.setMid("sharefile_" + id);
        message.serial();
        return message;
    }
}

