package com.branoro.bean;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.ResultType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * IM group calls that answer through a callback instead of an event.
 */
public class SyncImBean {

    public interface Callback<T> {
        void call(T t);
    }

    private SyncImBean() {
    }

    /** Creates a group; the callback gets it (null when the server refused). */
    public static void createGroup(List<UserIdentifierInfo> members, String headInfo, String from, String name,
                                   final Callback<TeamInfo> callback) {
        EventBus.getDefault().register(new TeamCreated(callback));
        MIMClient.getManager(GroupChatManager.class).createGroup(members, headInfo, from, name);
    }

    /** Hears the next created team once (EventBus calls the methods of public classes only). */
    public static class TeamCreated {
        private final Callback<TeamInfo> callback;

        TeamCreated(Callback<TeamInfo> callback) {
            this.callback = callback;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(TeamCreatedEvent event) {
            EventBus.getDefault().unregister(this);
            callback.call(event.getData());
        }
    }

    /** The members of a group, fetched on this thread. */
    public static void getTeamMember(String teamId, String from, String timetag, Callback<GetTeamMembersEvent> callback) {
        GetTeamMembersEvent event;
        try {
            MemberList list = MIMClient.getManager(GroupChatManager.class).getTeamMembersSync(teamId, from, timetag);
            event = new GetTeamMembersEvent(list == null ? ResultType.FAIL : ResultType.SUCCESS, list, null, null);
        } catch (Exception e) {
            MLog.e(e);
            event = new GetTeamMembersEvent(ResultType.FAIL, null, null, e.getMessage());
        }
        callback.call(event);
    }
}
