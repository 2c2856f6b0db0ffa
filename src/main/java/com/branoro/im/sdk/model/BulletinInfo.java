package com.branoro.im.sdk.model;

/**
 * A team bulletin.
 */
public class BulletinInfo {
    private int bulletin_id;
    private String team_id;
    private String account;
    private String subject;
    private String content;
    private String tag;
    /** Seconds since 1970. */
    private long updated_at;

    public int getBulletin_id() {
        return bulletin_id;
    }

    public void setBulletin_id(int bulletin_id) {
        this.bulletin_id = bulletin_id;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getUpdated_at() {
        return updated_at;
    }
}
