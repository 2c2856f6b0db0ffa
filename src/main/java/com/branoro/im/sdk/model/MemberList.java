package com.branoro.im.sdk.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The members of one team as a get_team_members reply gives them.
 */
public class MemberList {
    private String team_id;
    private String timetag;
    private List<Member> memberList = new ArrayList<>();

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getTimetag() {
        return timetag;
    }

    public void setTimetag(String timetag) {
        this.timetag = timetag;
    }

    public List<Member> getMemberList() {
        return memberList;
    }

    /**
     * Takes the member list as the JSON array text of the reply.
     */
    public void setMemberList(String json) {
        Member[] members = json == null || json.isEmpty() ? null : new Gson().fromJson(json, Member[].class);
        memberList = members == null ? new ArrayList<Member>() : new ArrayList<>(Arrays.asList(members));
    }
}
