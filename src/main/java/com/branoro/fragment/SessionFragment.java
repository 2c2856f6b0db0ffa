package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.SessionAdapter;
import com.branoro.bean.SessionBean;
import com.branoro.bean.SessionSubtextBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.commonui.widget.PullToRefreshRecyclerView2;
import com.branoro.events.AidSessionRemoveEvent;
import com.branoro.events.McLoginEvent;
import com.branoro.events.MessageSetReadEvent;
import com.branoro.events.MuteEvent;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.events.RefreshHomeUnreadEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.events.SessionClearEvent;
import com.branoro.events.TimeZoneChangeEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.MessageMineReadEvent;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.type.SessionFilterType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.model.ChatDraftsInfo;
import com.branoro.serviceno.event.ServiceMessageChangeEvent;
import com.branoro.utils.AppUtil;
import com.branoro.utils.SessionLayoutManager;
import com.branoro.widget.BounceCircle;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solrorix.dc.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A list of sessions: the messages tab's (SessionMessageFragment) or, with the argument
 * "aid_type", the sessions folded under an aid entry (2: the service accounts; 1: the folded
 * groups, SessionTeamFragment). The list is read again in the background whenever sessions,
 * read states or do-not-disturb settings change; the messages tab's list also gives the home tab
 * its unread count.
 */
public class SessionFragment extends McBaseFragment {

    public static final String ARG_AID_TYPE = "aid_type";

    @BindView(R.id.session_recycler)
    PullToRefreshRecyclerView2 session_recycler;
    @BindView(R.id.circle)
    BounceCircle circle;
    @BindView(com.branoro.R.id.empty_layout)
    View emptyLayout;

    protected final SessionAdapter mAdapter = new SessionAdapter();
    /** Between onStop and onStart. */
    protected boolean isStop;
    /** 0: the messages tab; 1: folded groups; 2: service accounts. */
    protected int aidType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The last-message lines take their labels (image, voice, file...) from the resources.
        SessionSubtextBean.init(getContext());
        if (getArguments() != null) {
            aidType = getArguments().getInt(ARG_AID_TYPE, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = session_recycler.getRefreshableView();
        recyclerView.setLayoutManager(new SessionLayoutManager(recyclerView, mAdapter));
        recyclerView.setAdapter(getHeaderAdapter());
        session_recycler.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        session_recycler.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                refreshList(false);
            }
        });
        mAdapter.setOnSessionActionListener(new SessionAdapter.OnSessionActionListener() {
            @Override
            public void onStickTop(IMSession session, boolean top) {
                SessionBean.getInstance().updateStickTop(session.getSid(), top);
                refreshList(false);
            }

            @Override
            public void onRemove(IMSession session) {
                removeSession(session);
            }
        });
        refreshList(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        isStop = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStop = true;
    }

    /** The adapter the list shows: the sessions alone, or with rows above them. */
    protected RecyclerView.Adapter getHeaderAdapter() {
        return mAdapter;
    }

    /** Whether the session is shown under the filter chosen on the messages tab. */
    protected boolean filter(IMSession session) {
        if (aidType != 0) {
            return true;
        }
        SessionFilterType type = SessionBean.getInstance().getSessionFilterType();
        SidType sidType = MIMClient.getManager(SidManager.class).getType(session.getSid());
        switch (type) {
            case UNREAD:
                return session.getUnread() > 0;
            case GROUP:
                return sidType == SidType.GROUPCHAT || sidType == SidType.GROUP_AID;
            case SERVICE_NO:
                return sidType == SidType.SERVICE_NO || sidType == SidType.SN_AID;
            default:
                return true;
        }
    }

    /** The sessions of this list, before filtering. */
    protected List<IMSession> getSessionListData() throws SQLException {
        if (aidType == 2) {
            List<IMSession> services = new ArrayList<>();
            for (IMSession session : SessionBean.getInstance().queryForShow()) {
                if (MIMClient.getManager(SidManager.class).getType(session.getSid()) == SidType.SERVICE_NO) {
                    services.add(session);
                }
            }
            return services;
        }
        return SessionBean.getInstance().queryForShow(aidType == 1 ? 1 : 0);
    }

    /** A session changed (null: any): the list is read again. */
    protected void handleSessionChangeEvent(IMSession info) {
        refreshList(false);
    }

    /** Reads the list again in the background and shows it; scrollTop moves to its first row. */
    public void refreshList(final boolean scrollTop) {
        Observable.fromCallable(new Callable<Object[]>() {
            @Override
            public Object[] call() throws Exception {
                List<IMSession> shown = new ArrayList<>();
                List<IMSession> all = getSessionListData();
                if (all != null) {
                    for (IMSession session : all) {
                        if (filter(session)) {
                            shown.add(session);
                        }
                    }
                }
                return new Object[]{shown, subtexts(shown)};
            }
        }).subscribeOn(AppUtil.sessionPool())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object[]>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void accept(Object[] result) throws Exception {
                        show((List<IMSession>) result[0], (Map<String, CharSequence>) result[1], scrollTop);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                        if (session_recycler != null) {
                            session_recycler.onRefreshComplete();
                        }
                    }
                });
    }

    private void show(List<IMSession> sessions, Map<String, CharSequence> subtexts, boolean scrollTop) {
        if (session_recycler == null) {
            return;
        }
        session_recycler.onRefreshComplete();
        mAdapter.setData(sessions, subtexts);
        emptyLayout.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
        if (scrollTop) {
            session_recycler.getRefreshableView().scrollToPosition(0);
        }
        if (aidType == 0) {
            int unread = 0;
            for (IMSession session : sessions) {
                unread += session.getUnread();
            }
            EventBus.getDefault().post(new RefreshHomeUnreadEvent(unread));
        }
    }

    /** The line under each session's name: its draft, or its last message. */
    private Map<String, CharSequence> subtexts(List<IMSession> sessions) {
        Map<String, CharSequence> subtexts = new HashMap<>();
        MessageManager messages = MIMClient.getManager(MessageManager.class);
        for (IMSession session : sessions) {
            Object drafts = session.getExtraMap().get("extra_drafts");
            if (drafts instanceof String) {
                try {
                    ChatDraftsInfo info = new Gson().fromJson((String) drafts, ChatDraftsInfo.class);
                    if (info != null && info.getDrafts() != null && !info.getDrafts().isEmpty()) {
                        // the draft's text follows its mark (SessionBean.handleDrafts)
                        String text = info.getDrafts();
                        subtexts.put(session.getSid(), getString(R.string.session_drafts, text.substring(text.indexOf("</font>") + 8)));
                        continue;
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
            if (session.getLastMid() == null) {
                continue;
            }
            try {
                IMMessage last = messages.queryByMid(session.getLastMid());
                if (last == null) {
                    // the user's own message, kept by its local id until the server gave its mid
                    last = messages.querySent(session.getLastMid());
                }
                if (last != null) {
                    subtexts.put(session.getSid(), SessionSubtextBean.getSubText(last));
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        return subtexts;
    }

    /** Takes the session off the list: it is marked read and deleted with its row. */
    private void removeSession(final IMSession session) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                MIMClient.getManager(SessionManager.class).hasReadBySids(new String[]{session.getSid()});
                com.branoro.im.sdk.database.dao.DaoFactory.getSessionDao().deleteById(session.getSid());
                return true;
            }
        }).subscribeOn(AppUtil.sessionPool())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean removed) throws Exception {
                        refreshList(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SessionUpdateReadEvent event) {
        refreshList(false);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageMineReadEvent event) {
        refreshList(false);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageSetReadEvent event) {
        refreshList(false);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SessionChangeEvent event) {
        handleSessionChangeEvent(event.getSession());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SessionClearEvent event) {
        refreshList(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MuteEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimeZoneChangeEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(RecModeChangeEvent event) {
        refreshList(false);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(AidSessionRemoveEvent event) {
        refreshList(false);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ServiceMessageChangeEvent event) {
        refreshList(false);
    }

    /** Sticky: a login that finished before this list existed still fills it. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(McLoginEvent event) {
        if (event.isSuccess()) {
            refreshList(false);
        }
    }
}
