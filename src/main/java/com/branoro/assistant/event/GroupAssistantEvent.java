package com.branoro.assistant.event;

/**
 * A message the assistant sends to many people, one by one (ChatBean sends it; the assistant's
 * screens store it): its time, text, receivers (a JSON list of UserIdentifierInfo) and their names.
 */
public class GroupAssistantEvent {
    private String createTime;
    private String content;
    private String uids;
    private String names;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUids() {
        return uids;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }
}
