// Group chats, for H5 pages.
package com.branoro.web;

import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.web.cb.ITeamCreateCallback;

interface IIM {
    void createGroup(in String[] uids, String groupName, String teammngId, ITeamCreateCallback cb);
    TeamInfo getTeamInfo(String teamId);
}
