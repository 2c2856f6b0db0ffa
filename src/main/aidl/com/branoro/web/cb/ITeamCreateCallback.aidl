// Answers a group-chat creation (null when it failed).
package com.branoro.web.cb;

import com.branoro.im.sdk.model.TeamInfo;

interface ITeamCreateCallback {
    void call(in TeamInfo team);
}
