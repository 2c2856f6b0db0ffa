package com.branoro.assistant.rest.result;

/** A message the group-message assistant sent: when, what, to whom (the receivers' JSON and names). */
public class AssistantMessage {
    private long id;
    private String createTime;
    private String content;
    private String uids;
    private String names;

    public AssistantMessage(long id, String createTime, String content, String uids, String names) {
        this.id = id;
        this.createTime = createTime;
        this.content = content;
        this.uids = uids;
        this.names = names;
    }

    public long getId() {
        return id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getUids() {
        return uids;
    }

    public String getNames() {
        return names;
    }
}
