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

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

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
        TeamCreated listener = new TeamCreated(callback);
        synchronized (TeamCreated.WAITING) {
            TeamCreated.WAITING.add(listener);
        }
        EventBus.getDefault().register(listener);
        MIMClient.getManager(GroupChatManager.class).createGroup(members, headInfo, from, name);
    }

    /** Hears the next created team once (EventBus calls the methods of public classes only). */
    public static class TeamCreated {
        private static final Queue<TeamCreated> WAITING = new LinkedList<>();
        private static Object lastEvent;

        private final Callback<TeamInfo> callback;

        TeamCreated(Callback<TeamInfo> callback) {
            this.callback = callback;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(TeamCreatedEvent event) {
            synchronized (WAITING) {
                if (event == lastEvent || WAITING.peek() != this) {
                    return;
                }
                lastEvent = event;
                WAITING.poll();
            }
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
