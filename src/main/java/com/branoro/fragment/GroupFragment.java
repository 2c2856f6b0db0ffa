/*
 * Lists the user's teams in a pull-to-refresh list with sticky headers, placing teams the user
 * owns ahead of teams they joined. handleCacheData reads the local team table, and the
 * TeamLoadedEvent handler takes lists delivered after handleData asks GroupChatManager for groups.
 * Both paths end in sortAndRefreshData, which reorders the list on an io thread and passes it to
 * refreshView. EventBus handlers for quit, dismiss, create, join and rename keep the list current.
 * The refreshData flag defers create and join reloads to onResume.
 */
package com.branoro.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableStickyListHeadersListView;
import com.drarezo.decorate.WaterMarkHelperKt;
import com.branoro.R;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.adapter.GroupListAdapter;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.SessionBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.TeamJoinEvent;
import com.branoro.im.sdk.events.TeamLoadedEvent;
import com.branoro.im.sdk.events.TeamLoadedFailedEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.utils.AppUtil;
import com.branoro.widget.watermark.WaterMarkDrawable;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class GroupFragment extends McBaseFragment {


    /**
     * The arguments go into the Bundle so that they survive fragment recreation; getExtra reads
     * them back in onCreateView.
     */
    public static GroupFragment newInstance(boolean isLm, int quantity) {
        GroupFragment fragment = new GroupFragment();
        Bundle data = new Bundle();
        data.putBoolean("isLm", isLm);
        data.putInt("quantity", quantity);
        fragment.setArguments(data);
        return fragment;
    }

    @BindView(R.id.pullToRefreshListView)
    PullToRefreshExpandableStickyListHeadersListView pullToRefreshListView;
    @BindView(R.id.empty_layout)
    View empty_layout;
    /**
     * This view is unwrapped from pullToRefreshListView in afterViews rather than bound by
     * ButterKnife.
     */
    ExpandableStickyListHeadersListView stickyListHeadersListView;
    @BindView(R.id.empty_tv)
    TextView empty_tv;
    GroupListAdapter adapter;
    boolean isLm;
    int quantity;

    /**
     * Set in afterViews and then read on an io thread in sortAndRefreshData to classify session
     * ids.
     */
    private SidManager sidManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order is bind, then read arguments, then build: afterViews needs both the bound
        // views and the argument fields in place.
        View view = inflater.inflate(com.solrorix.dc.R.layout.view_common_pullrefresh_stickylistheaderslistview, container, false);
        ButterKnife.bind(this, view);
        getExtra();
        afterViews();
        return view;
    }

    private void getExtra() {
        // getArguments() is non-null only when the fragment was built through newInstance;
        // otherwise this line throws a NullPointerException.
        isLm = getArguments().getBoolean("isLm");
        quantity = getArguments().getInt("quantity");
    }

    private boolean refreshData = false;//团队变化时未在前台，待恢复后刷新的标志

    @Override
    public void onResume() {
        super.onResume();
        // The cache is reloaded once and the flag cleared, so several create or join events during
        // a pause cause a single reload.
        if(refreshData){
            handleCacheData();
            refreshData = false;
        }
    }

    void afterViews() {

        // sidManager must be set before any sortAndRefreshData runs, because that method reads it
        // on a background thread.
        sidManager = MIMClient.getManager(SidManager.class);
        adapter = new GroupListAdapter();
        stickyListHeadersListView = pullToRefreshListView.getRefreshableView();
        // The search bar is added as a list header before setAdapter, so it sits above the first
        // team row.
        pullToRefreshListView.getRefreshableView().addHeaderView(createDiscussionSearchBar());
        stickyListHeadersListView.setAdapter(adapter);

        // The watermark is drawn as the list's foreground only when the feature flag is on and the
        // watermark text is non-empty.
        if (DifferentBean.getInstance().showOrgWaterMark()) {
            String markStr = getWaterMark();
            if (!TextUtils.isEmpty(markStr)) {
                WaterMarkDrawable drawable = new WaterMarkDrawable(markStr);
                stickyListHeadersListView.setForeground(drawable);
            }
        }

        // Only pulling down from the top triggers onRefresh, and that calls handleData.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);

        adapter.setOnItemClickListener(new GroupListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // A position the adapter resolves to null opens nothing. Otherwise the team id is
                // passed as both the chat sid and the uid.
                TeamInfo item = adapter.getItem(pos);
                if (item != null) {
                    ChatActivity.intent(mActivity)
                            .sid(item.getTeam_id())
                            .name(item.getName())
                            .uid(item.getTeam_id())
                            .start();
                }
            }
        });
        adapter.setOnItemDeleteListener(new GroupListAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(View view, final int pos, final TeamInfo teamInfo) {
                // Loading shows at once. Cancelling the dialog or pressing the negative button
                // hides it, but confirming leaves it up until a later hideLoading, such as the one
                // handleCacheData makes when a quit or dismiss event is handled.
                showLoading();

                // If the current user is the team's owner, the team is dismissed after
                // confirmation; otherwise the user leaves it. Each case shows its own warning
                // text.
                if (teamInfo.getOwner().equals(MapSDK.getUid())) {
                    new AlertDialog.Builder(view.getContext()).setMessage(com.solrorix.dc.R.string.warning_destroy_group)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    hideLoading();
                                }
                            })
                            .setPositiveButton(com.solrorix.dc.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Observable.empty completes at once, so doOnTerminate runs
                                    // the dismiss call a single time on the app pool thread
                                    // instead of the UI thread.
                                    Observable.empty().subscribeOn(AppUtil.appPool()).doOnTerminate(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            MIMClient.getManager(GroupChatManager.class).dismissTeam(teamInfo.getTeam_id(), MapSDK.getUid());
                                        }
                                    }).subscribe();
                                }
                            }).setNegativeButton(com.solrorix.dc.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideLoading();
                        }
                    }).show();
                } else {
                    new AlertDialog.Builder(view.getContext()).setMessage(com.solrorix.dc.R.string.warning_quit_group)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    hideLoading();
                                }
                            })
                            .setPositiveButton(com.solrorix.dc.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same pattern as the dismiss branch: the leave call runs once
                                    // on the app pool thread when the empty stream terminates.
                                    Observable.empty().subscribeOn(AppUtil.appPool()).doOnTerminate(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            MIMClient.getManager(GroupChatManager.class).leaveTeam(teamInfo.getTeam_id(), MapSDK.getUid());
                                        }
                                    }).subscribe();
                                }
                            }).setNegativeButton(com.solrorix.dc.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideLoading();
                        }
                    }).show();
                }
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableStickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableStickyListHeadersListView> refreshView) {
                handleData();
            }
        });
        stickyListHeadersListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
                                      boolean currentlySticky) {
                // Each header click toggles its group. A collapsed group expands and its arrow
                // points down; an expanded group collapses and its arrow points right.
                ImageView group_icon = (ImageView) header.findViewById(com.solrorix.dc.R.id.group_icon);
                if (stickyListHeadersListView.isHeaderCollapsed(headerId)) {
                    stickyListHeadersListView.expand(headerId);
                    group_icon.setImageResource(com.solrorix.dc.R.drawable.mc_ic_expand_bottom);
                } else {
                    stickyListHeadersListView.collapse(headerId);
                    group_icon.setImageResource(com.solrorix.dc.R.drawable.mc_ic_expand_right);
                }
            }
        });
        // Cached rows are shown first from the local table, and then handleData asks
        // GroupChatManager for fresh groups.
        handleCacheData();
        handleData();
    }

    @NonNull
    private String getWaterMark() {
        return WaterMarkHelperKt.getWaterMarkOrg();
    }


    public View createDiscussionSearchBar() {

        View headView = LayoutInflater.from(mContext).inflate(com.solrorix.dc.R.layout.view_mc_gray_common_search, null);
        // The header is full width and 40dp tall, converted to pixels for the current screen.
        // AbsListView.LayoutParams is used because the header lives inside a list.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(headView.getContext(), 40));
        headView.setLayoutParams(layoutParams);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_GROUP and FLAG_RESULT are OR-ed into one bitmask that tells the search
                // screen what to look for and how to return.
                SearchActivity.start(getActivity(),
                        null,
                        SearchActivity.FLAG_GROUP | SearchActivity.FLAG_RESULT,
                        null);
            }
        });
        return headView;
    }

    private void handleCacheData() {
        // Loading and the pull spinner are cleared before the cache read starts, because this
        // local read shows no spinner of its own.
        hideLoading();
        // Reads every cached team on io and hands the list to sortAndRefreshData on the main
        // thread, which moves the sorting work back to io. The chain is cut at DESTROY.
        Flowable.fromCallable(new Callable<List<TeamInfo>>() {
            @Override
            public List<TeamInfo> call() throws Exception {
                List<TeamInfo> teamInfos = DaoFactory.getTeamInfoDao().queryList();
                return teamInfos;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<TeamInfo>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<List<TeamInfo>>() {
                    @Override
                    public void accept(List<TeamInfo> teamInfos) throws Exception {
                        sortAndRefreshData(teamInfos);
                    }
                });

    }


    /**
     * A null list in the event leaves the current rows in place, and loading is hidden either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamLoadedEvent event) {
        if (event.getTeamInfos() != null)
            sortAndRefreshData(event.getTeamInfos());
        hideLoading();
    }


    /**
     * The chain emits a single true. doOnNext makes the blocking getGroups call on io, and the
     * main-thread subscriber only hides loading. No team list flows through this chain, so the
     * rows change only when a handler later receives loaded teams.
     */
    private void handleData() {
        showLoading(true);
        Flowable.just(true)
                .subscribeOn(Schedulers.io())
                .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        MIMClient.getManager(GroupChatManager.class).getGroups(MIMClient.getUsername(), "");
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                hideLoading();
            }
        });
    }

    /**
     * 对本地缓存数据进行排序并刷新界面，
     */
    private void sortAndRefreshData(List<TeamInfo> lists) {
        // Runs on io and is bound to DESTROY_VIEW because its result touches views. It reorders
        // the caller's list in place. Example: teams [A,B,C], a group session only for C, and the
        // user owns B. Step 2 gives [C,A,B], step 3 splits it into owners [B] and others [C,A],
        // and the emitted list is [B,C,A].
        Flowable.create(new FlowableOnSubscribe<List<TeamInfo>>() {

            @Override
            public void subscribe(FlowableEmitter<List<TeamInfo>> e) throws Exception {
                //        1、将拿到的会话列表中拉出type为TYPE_GROUP的数据
                List<IMSession> groupSessions = new ArrayList<IMSession>();
                List<IMSession> list = SessionBean
                        .getInstance()
                        .queryForShow();
                // Only sessions with a non-null sid that sidManager classifies as GROUPCHAT count.
                // A null or empty session list leaves groupSessions empty, so no team moves
                // forward.
                if (list != null && list.size() > 0) {
                    for (IMSession session : list) {
                        if (session.getSid() != null
                                && sidManager.getType(session.getSid()) == SidType.GROUPCHAT) {
                            groupSessions.add(session);
                        }
                    }
                }
//        2、将有会话的团队放到列表最前面
                List<TeamInfo> owners = new ArrayList<>();//创建中
                List<TeamInfo> others = new ArrayList<>();//加入中
                List<TeamInfo> allData = new ArrayList<>();
                if (lists != null && lists.size() > 0) {
                    if (groupSessions.size() > 0) {
                        List<TeamInfo> copyInfo = new ArrayList<TeamInfo>();
                        // The outer loop runs over sessions, so the matched teams follow session
                        // order. The nested scan makes sessions × teams comparisons.
                        for (int i = 0; i < groupSessions.size(); i++) {
                            for (TeamInfo info : lists) {
                                if (TextUtils.equals(info.getTeam_id(), groupSessions.get(i).getSid())) {
                                    copyInfo.add(info);
                                }
                            }
                        }
                        if (copyInfo != null && copyInfo.size() > 0) {
                            // removeAll followed by addAll(0, …) moves the matched teams to the
                            // front, and the rest keep their original relative order.
                            lists.removeAll(copyInfo);
                            lists.addAll(0, copyInfo);
                        }
                    }

                }
//        3、按创建和加入分组
                if (lists != null && lists.size() > 0) {
                    for (TeamInfo info : lists) {
                        // Teams whose owner equals the current uid go to owners and all others go
                        // to others. Both lists keep the order from step 2.
                        if (info.getOwner().equals(MapSDK.getUid())) {//创建中
                            owners.add(info);
                        } else {

                            others.add(info);//加入中
                        }
                    }
                }

                allData.addAll(owners);//创建中
                allData.addAll(others);//加入中
                // The list is emitted once and the stream completes. With no teams, allData is
                // empty and refreshView shows the empty layout.
                e.onNext(allData);
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The pull spinner is stopped whether the sort completes or fails.
                        pullToRefreshListView.onRefreshComplete();
                    }
                })
                .compose(this.<List<TeamInfo>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TeamInfo>>() {
                    @Override
                    public void accept(List<TeamInfo> teamInfos) throws Exception {
                        refreshView(teamInfos, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }


    /**
     * Called on the main thread with the sorted list. Any exception here is caught and printed
     * rather than passed on to the caller.
     */
    void refreshView(Collection<TeamInfo> lists, Map<String, Integer> multiCount) {
        try {
            adapter.setData(lists);
            adapter.notifyDataSetChanged();
            if (pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();
            }
            // With no rows, the empty layout appears with the "not joined any group" text.
            if (adapter.getCount() <= 0) {
                empty_layout.setVisibility(View.VISIBLE);
                empty_tv.setText(getString(com.solrorix.dc.R.string.did_not_join_any_group));
            } else {
                // Headers 0 and 1 are expanded on every refresh, so a group the user collapsed
                // reopens whenever the list reloads.
                stickyListHeadersListView.expand(0);
                stickyListHeadersListView.expand(1);
                empty_layout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Quitting and dismissing both reload from the local cache rather than from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamQuitEvent event) {
        handleCacheData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupDismissEvent event) {
        handleCacheData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamLoadedFailedEvent event) {
        hideLoading();
    }

    /**
     * 创建团队之后，刷新界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamCreatedEvent event) {
        // The reload runs now only if the fragment is resumed. Otherwise refreshData is set and
        // onResume performs it.
        if (isResumed()) {
            handleCacheData();
        } else {
            refreshData = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamInfoChangeEvent event) {
        // Only the name of the first row with a matching team id changes, with no database read
        // and no reordering. An empty adapter returns early.
        TeamInfo teamInfo = event.getTeamInfo();
        List<TeamInfo> datas = adapter.getDatas();
        if (datas == null || datas.size() <= 0) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            if (TextUtils.equals(teamInfo.getTeam_id(), datas.get(i).getTeam_id())) {
                TeamInfo item = adapter.getItem(i);
                item.setName(teamInfo.getName());
                adapter.notifyDataSetChanged();
                break;
            }
        }

    }


    /**
     * 加入团队之后，刷新界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamJoinEvent event) {
        // Same deferral as for a created team: reload now if resumed, or mark the reload for
        // onResume.
        if (isResumed()) {
            handleCacheData();
        } else {
            refreshData = true;
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        pullToRefreshListView.onRefreshComplete();
    }
}
