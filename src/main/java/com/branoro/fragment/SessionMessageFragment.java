/*
 * Shows the session list with a search header on top. It opens a chat when a team is created and
 * toggles a network tip and the parent's loading view as the auth state changes. Sessions whose
 * sid is "group_aid" are marked as having an @ when any session from queryForShow(1) has one. This
 * is done both when the list loads and when a single session changes.
 */
package com.branoro.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.branoro.activity.ChatActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.bean.SessionBean;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.type.AuthType;
import com.tencent.bugly.crashreport.CrashReport;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SessionMessageFragment extends SessionTeamFragment {

    @Override
    protected RecyclerView.Adapter getHeaderAdapter() {
        // The only header is the gray search layout, and tapping it opens search. mAdapter is told
        // there is one header row to match that single layout, so changing one without the other
        // puts the two out of step.
        HeaderAdapter headerAdapter = new HeaderAdapter(com.solrorix.dc.R.layout.view_mc_gray_common_search,
                new RecyclerView.Adapter[]{mAdapter});
        headerAdapter.setOnClickListener(new HeaderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                startSearchActivity();
            }
        });
        mAdapter.setHeaderCount(1);
        return headerAdapter;
    }

    private void startSearchActivity() {
        // The four FLAG_ values are OR-ed into one mask, so search covers contacts, groups, chat
        // records and subscriptions at once.
        SearchActivity.start(getActivity(), null, SearchActivity.FLAG_CONTACTS | SearchActivity.FLAG_GROUP | SearchActivity.FLAG_CHAT_RECORD | SearchActivity.FLAG_SUBSCRIPTIONS, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamCreatedEvent event) {
        // This subscriber is not sticky, so an event skipped while isStop is true does not open
        // the chat later.
        if (isStop) {
            return;
        }
        // The team id serves as both uid and sid of the chat.
        ChatActivity.intent(mActivity)
                .uid(event.getData().getTeam_id())
                .name(event.getData().getName())
                .sid(event.getData().getTeam_id())
                .start();
    }

    /**
     * Sticky with priority 4, so the latest auth state arrives as soon as the fragment registers,
     * ahead of lower-priority subscribers.
     */
    @Subscribe(priority = 4, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AuthEvent authEvent) {
        // bindUntilEvent(DESTROY) ties the emission to the fragment's lifecycle, so the switch is
        // not run for a destroyed fragment.
        Observable.just(authEvent.getAuthType())
                .compose(this.<AuthType>bindUntilEvent(FragmentEvent.DESTROY))
                .doOnNext(new Consumer<AuthType>() {
                    @Override
                    public void accept(AuthType authType) throws Exception {
                        // getParentFragment() is cast to MessageFragment in every branch. The
                        // first four states hide the tip and show loading, LOGIN_SUCCESS hides
                        // both, and the last three show the tip and hide loading. Any other
                        // AuthType changes nothing.
                        switch (authType) {
                            case CONNECTED:
                            case TIMEOUT:
                            case CONNECTING:
                            case CONNECT_FAILED:
                                showNettipsAnimator(false);
                                ((MessageFragment) getParentFragment()).getSessionLoading().setVisibility(View.VISIBLE);
                                break;
                            case LOGIN_SUCCESS:
                                showNettipsAnimator(false);
                                ((MessageFragment) getParentFragment()).getSessionLoading().setVisibility(View.GONE);
                                break;
                            case DISCONNECT:
                            case LOGIN_FAILED:
                            case NETWORK_ERROR:
                                showNettipsAnimator(true);
                                ((MessageFragment) getParentFragment()).getSessionLoading().setVisibility(View.GONE);
                                break;
                        }
                    }
                }).subscribe();
    }

    private void showNettipsAnimator(boolean isShown) {
        // getView() is null before the view exists or after it is destroyed. Any exception from
        // the lookup is printed and reported to Bugly rather than propagated.
        try {
            getView().findViewById(com.solrorix.dc.R.id.net_tips_ly).setVisibility(isShown ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    protected boolean filter(IMSession session) {
        return super.filter(session);
    }

    @Override
    protected List<IMSession> getSessionListData() throws SQLException {
        // The rows from queryForShow(0) are returned, with "group_aid" rows marked from the
        // queryForShow(1) list. On SQLException the parent's list is used instead, and that call
        // may throw. A null result from the query is returned as null.
        List<IMSession> originalList = null;
        try {
            originalList = SessionBean.getInstance().queryForShow(0);
            List<IMSession> teamList = SessionBean.getInstance().queryForShow(1);
            //处理@消息显示问题
            if (originalList != null) {
                for (IMSession info : originalList) {
                    if (TextUtils.equals(info.getSid(), "group_aid")) {
                        addHasAtOnGroupSession(info, teamList);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            originalList = super.getSessionListData();
        }
        return originalList;
    }

    @Override
    protected void handleSessionChangeEvent(IMSession info) {
        //处理@消息显示问题,如果是GroupSession则拦截下.
        if (info != null) {
            // The same @ marking is applied before the parent handles the change. If the query
            // fails, the session goes on unmarked.
            if (TextUtils.equals(info.getSid(), "group_aid")) {
                try {
                    List<IMSession> teamList = SessionBean.getInstance().queryForShow(1);
                    addHasAtOnGroupSession(info, teamList);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        super.handleSessionChangeEvent(info);
    }

    private void addHasAtOnGroupSession(IMSession session, List<IMSession> ss) {
        // Only sets hasAt, never clears it, and stops at the first flagged entry. For flags
        // [false, true, false] it sets hasAt at the second entry and returns. A null list leaves
        // the session unchanged.
        if (ss != null) {
            try {
                for (IMSession temp : ss) {
                    if (temp.isHasAt()) {
                        session.setHasAt(true);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
