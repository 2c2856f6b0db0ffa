/*
 * Shows the user's teams from the local database in a list so that one can be picked inside
 * ContactChooserActivity. onCreateView binds the views and runs afterViews, which builds the
 * adapter once and starts handleData; handleData queries the team DAO off the main thread and
 * passes the list to refreshView. Tapping a row goes through onSelect, which either returns the
 * team id as the chooser's result or opens that team's member chooser, depending on the activity's
 * action type. In multi-forward mode, checkbox changes update the activity's selected-uid list
 * instead.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.R;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.adapter.GroupListAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.model.SelectAble;
import com.branoro.type.OrganizationActionType;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.List;

import org.reactivestreams.Subscription;

public class GroupChooseFragment extends McBaseChooserFragment implements SelectAble<TeamInfo> {

    /**
     * Takes no arguments, because all context comes from the hosting activity at runtime.
     */
    public static GroupChooseFragment newInstance() {
        return new GroupChooseFragment();
    }

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.empty_layout)
    View empty_layout;

    private GroupListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife must bind before afterViews runs, because afterViews uses listView straight
        // away.
        View view = inflater.inflate(com.solrorix.dc.R.layout.view_common_choose_listview, container, false);
        ButterKnife.bind(this, view);
        afterViews();
        return view;
    }

    /**
     * Only redraws rows from the adapter's current data and does not query the database again.
     */
    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    void afterViews() {


        // Image loads are paused for any non-idle scroll state, such as touch scrolling or a
        // fling, and resumed once the list settles.
        listView.setOnScrollListener(
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState == SCROLL_STATE_IDLE) {
                            GlideUtil.resume();
                        } else {
                            GlideUtil.pause();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });

        // The adapter outlives the view, so on a later onCreateView the same adapter and its data
        // are reattached without a new database load.
        if (adapter == null) {
            // Multi-forward needs a ContactChooserActivity host that supports it. The adapter is
            // then seeded with the activity's current uid list and made selectable.
            if (getActivity() instanceof ContactChooserActivity && ((ContactChooserActivity) getActivity()).supportMultiForward()) {
                adapter = new GroupListAdapter(((ContactChooserActivity) getActivity()).getUidList());
                adapter.setSelectable(true);
            } else {
                adapter = new GroupListAdapter();
            }
            adapter.setSwipable(false);

            adapter.setOnItemClickListener(new GroupListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    // pos indexes getDatas() directly, so it must be a position in the adapter's
                    // data list.
                    TeamInfo item = adapter.getDatas().get(pos);
                    onSelect(item, view);
                }
            });
            adapter.setOnItemCheckChangeListener(new GroupListAdapter.OnItemCheckChangeListener() {
                @Override
                public void onCheckChange(boolean check, TeamInfo item) {
                    // Each check change adds or removes the team in the activity's selection and
                    // then asks the activity to refresh its selected view, so the two stay in
                    // step.
                    if (check) {
                        ((ContactChooserActivity) getActivity()).addUid(item.getTeam_id(), item.getApp_key(), item.getName(), true);
                    } else {
                        ((ContactChooserActivity) getActivity()).removeUid(item.getTeam_id(), item.getApp_key(), 1);
                    }
                    ((ContactChooserActivity) getActivity()).refreshSelected();
                }
            });
            handleData();
        }
        listView.setAdapter(adapter);


    }

    @Override
    public void onSelect(TeamInfo item, View view) {
        if (item != null) {
            // A null action type skips the switch, so tapping a row then does nothing.
            OrganizationActionType type = ((ContactChooserActivity) getActivity()).getActionType();
            if (type != null)
                switch (type) {
                    // These four action types end the choosing flow by handing the team id back to
                    // the activity. Any other type drills into that team's member list instead.
                    case SHARE:
                    case FORWARDING:
                    case SHARE_TO_MEIXIN:
                    case SELECT_FOR_PLUGIN:
                        ((ContactChooserActivity) getActivity()).setResult(item.getTeam_id(), null, true);
                        break;
                    default:
                        McBaseChooserFragment fragment = GroupMemberListChooserFragment.getInstance(item.getTeam_id());
                        ((ContactChooserActivity) getActivity()).changeFragment(fragment);
                        break;
                }
        }
    }


    void handleData() {
        // The DAO query runs on the io scheduler, because that subscribeOn sits nearest the
        // source. showLoading fires when the subscription starts, and hideLoading fires on
        // completion or error. The list or the error is then delivered on the main thread, and the
        // chain is cut at the fragment's DESTROY event.
        Flowable
                .create(new FlowableOnSubscribe<List<TeamInfo>>() {
                    @Override
                    public void subscribe(FlowableEmitter<List<TeamInfo>> e) throws Exception {
                        // The whole list is emitted once and the stream completes, so LATEST
                        // backpressure never has more than one item to keep.
                        List<TeamInfo> teamInfos = DaoFactory.getTeamInfoDao().queryList();
                        e.onNext(teamInfos);
                        e.onComplete();
                    }
                }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        showLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .compose(this.<List<TeamInfo>>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TeamInfo>>() {
                    @Override
                    public void accept(List<TeamInfo> teamInfos) throws Exception {
                        refreshView(teamInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed query is only logged, so the list keeps whatever data it had
                        // before.
                        MLog.e(throwable);
                    }
                });
    }


    /**
     * Replaces the adapter's contents wholesale and redraws. Unlike the team list screen, no empty
     * state is toggled here.
     */
    void refreshView(Collection<TeamInfo> lists) {
        adapter.setData(lists);
        adapter.notifyDataSetChanged();
    }
}
