package com.branoro.model;

/**
 * A video conference announced in a chat (the body of its notice): who made it, when it runs, and
 * what happened to it.
 */
public class Conference {

    private String action;
    private String host;
    private String creatorAccount;
    private String startTime;
    private String endTime;
    private String conferenceId;
    private String subject;

    public String getAction() {
        return action;
    }

    public String getHost() {
        return host;
    }

    public String getCreatorAccount() {
        return creatorAccount;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getSubject() {
        return subject;
    }
}
