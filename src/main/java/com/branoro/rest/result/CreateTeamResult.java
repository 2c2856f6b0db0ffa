package com.branoro.rest.result;

/**
 * Answer of team/createTeam: whether the task team was made, and its id.
 */
public class CreateTeamResult {

    private boolean success;
    private String teamId;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
