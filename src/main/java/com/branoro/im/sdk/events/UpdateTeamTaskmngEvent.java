package com.branoro.im.sdk.events;

/**
 * The answer to linking a team to a task workspace.
 */
public class UpdateTeamTaskmngEvent {
    private String id;
    private String taskmng_id;
    private String from;
    private String errorMsg;

    public UpdateTeamTaskmngEvent(String id, String taskmng_id, String from, String errorMsg) {
        this.id = id;
        this.taskmng_id = taskmng_id;
        this.from = from;
        this.errorMsg = errorMsg;
    }

    public String getId() {
        return id;
    }

    public String getTaskmng_id() {
        return taskmng_id;
    }

    public String getFrom() {
        return from;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
