package com.branoro.fragment;

import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.TeamLoadedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A session list that shows group sessions by their teams' names and heads: read again when the
 * teams are loaded (sticky, so a load finished before the list existed counts) or a team changes.
 */
public class SessionTeamFragment extends SessionFragment {

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(TeamLoadedEvent event) {
        refreshList(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamInfoChangeEvent event) {
        refreshList(false);
    }
}
