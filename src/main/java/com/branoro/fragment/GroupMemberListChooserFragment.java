/*
 * Shows the members of one group chat in a list so the user can pick them, either ticking several
 * or returning one. The group id comes from the fragment arguments, and afterViews checks that it
 * names a group and wires up the list. getMembers then asks the group chat manager for the members
 * on a background pool. The answer arrives as a GetTeamMembersEvent in onEvent, which falls back
 * to the locally stored members when the request fails; handleData preloads the members'
 * organisation profiles before refreshView fills the adapter. Selection state lives in the hosting
 * ContactChooserActivity, and the private helpers read or change it only when the host is that
 * activity.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.ConnectApplication;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.adapter.GroupMemberListAdapter;
import com.branoro.bean.GroupBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.LocalGroupMemberInfo;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.GroupMemberSortModel;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.utils.AppUtil;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMemberListChooserFragment extends McBaseChooserFragment {

    /**
     * Builds the fragment with the group sid stored under the "sid" argument key, which afterViews
     * reads back; without these arguments getArguments() would return null there.
     */
    public static GroupMemberListChooserFragment getInstance(String sid) {
        GroupMemberListChooserFragment fragment = new GroupMemberListChooserFragment();
        Bundle data = new Bundle();
        data.putString("sid", sid);
        fragment.setArguments(data);
        return fragment;
    }

    @BindView(com.branoro.R.id.listView)
    ListView listView;

    /**
     * Group id of the chat whose members are listed; set in afterViews and compared with the team
     * id of each incoming member event.
     */
    String sid;
    /**
     * Adapter shared by the click handler, refreshView and refresh; created in afterViews.
     */
    GroupMemberListAdapter adapter;
    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.solrorix.dc.R.layout.view_common_choose_listview, container, false);
        // Binding must come before afterViews, which uses listView and, through refreshView,
        // empty_layout.
        ButterKnife.bind(this, view);
        afterViews();
        return view;
    }

    void afterViews() {
        sid = getArguments().getString("sid");
        adapter = new GroupMemberListAdapter(mContext);
        // Both managers are fetched before the type check, because the check needs sidManager and
        // getMembers later needs groupChatManager.
        sidManager = MIMClient.getManager(SidManager.class);
        groupChatManager = MIMClient.getManager(GroupChatManager.class);
        // A sid that is not a group chat gets a toast and pops the fragment, so no listener is set
        // and no member request is made.
        if (sidManager.getType(sid) != SidType.GROUPCHAT) {
            ToastBean.getInstance().showToast("Sid类型不是群类型");
            popBackStack();
        } else {
            // Checkboxes are shown only in multi-select mode, and the host's current selection set
            // is handed to the adapter before the adapter is attached.
            adapter.setShowCheckBox(getIsChoonse());
            adapter.setJids(getJids());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GroupMemberSortModel item = ((GroupMemberSortModel) parent.getAdapter().getItem(position));
                    if (item != null) {
                        if (getIsChoonse()) {//成员列表多选模式
                            Member member = item.getMember();
                            // Builds the key used to look the member up in the host's original
                            // set, with mode 1, the same mode removeJid passes.
                            UserIdentifierInfo info = UserIdentifierInfo.ConstantPool.obtain(member.getAccount(), member.getAccountApp());
                            info.setMode(1);
                            // Example: if member A was in the original selection and cancelling is
                            // not allowed, the tap is ignored and A stays chosen; a member not in
                            // the original set, or any member when cancelling is allowed, is
                            // toggled.
                            if (!getOriginalJids().contains(info) || getCancelAble()) {
                                CheckBox checkBox = (CheckBox) view.findViewById(com.branoro.R.id.checkbox);
                                // The checkbox is toggled first and its new state decides whether
                                // the member is added to or removed from the host's selection;
                                // refreshSelected then updates the selected count.
                                checkBox.toggle();
                                if (checkBox.isChecked()) {
                                    addJid(member.getAccount(), member.getAccountApp(), member.getNick_in_team());
                                } else {
                                    removeJid(member.getAccount(), member.getAccountApp());
                                }
                                refreshSelected();
                            }
                        } else {//成员单选模式
                            // Single-select mode hands the tapped member's account and app key
                            // straight to the host as the result.
                            setResult(item.getMember().getAccount(), item.getMember().getAccountApp());
                        }
                    }
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Image loads are paused while the list moves and resumed once it is idle, so
                    // a fast scroll does not start loads for rows passing by.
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
            // Started last, after the adapter is attached, because the reply fills that adapter
            // through onEvent and handleData.
            getMembers();
        }
    }

    private SidManager sidManager;
    private GroupChatManager groupChatManager;

    void getMembers() {
        showLoading();
        // The empty Observable completes at once on the app pool, so doOnTerminate runs the member
        // request off the main thread; binding until DESTROY disposes the chain once the fragment
        // is destroyed.
        Observable
                .empty()
                .subscribeOn(AppUtil.appPool())
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Nothing is read from this call; the member list reaches this fragment
                        // through onEvent.
                        groupChatManager.getTeamMembers(sid, MapSDK.getUid(), "");
                    }
                })
                .subscribe();
    }

    void handleData(final List<Member> members) {
        // Collects each member's account, for example three members give a three-element id array,
        // for one profile preload that asks for position name and pinyin.
        List<String> needToQueryIdList = new ArrayList<>();
        for (Member member : members) {
            needToQueryIdList.add(member.getAccount());
        }
        ConnectApplication
                .getInstance()
                .preLoadUsersWithHeader(OrgRequestHeaderBuilder.min().withPositionName().withPinyin(), needToQueryIdList.toArray(new String[0]))
                .map(new Function<List<OrganizationUser>, List<GroupMemberSortModel>>() {
                    // The rows are built from the members captured from the caller, once the
                    // preload has emitted, rather than from the loaded user list.
                    @Override
                    public List<GroupMemberSortModel> apply(@NonNull List<OrganizationUser> userList) throws Exception {
                        return GroupBean.getInstance(getContext()).listGroupMember(members);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    // Shows the spinner again only if it is not already up, since getMembers
                    // normally left it showing.
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        if (!isLoading()) {
                            showLoading();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    // Runs on success and on error alike, so the spinner never stays up after the
                    // chain ends.
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<GroupMemberSortModel>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<List<GroupMemberSortModel>>() {
                               @Override
                               public void accept(@NonNull List<GroupMemberSortModel> groupMemberSortModels) throws Exception {
                                   refreshView(groupMemberSortModels);
                               }
                           },
                        new Consumer<Throwable>() {
                            // Failures are only logged; the list keeps its previous contents.
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
    }

    /**
     * Runs on the main thread for each member event. Example: a successful event for another group
     * leaves members null; a failed request reads this group's members from the local store
     * instead, and a SQLException there shows a toast and stops without touching the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamMembersEvent event) {
        List<Member> members = null;
        if (event.getResult() == ResultType.SUCCESS) {
            if (event.getMemberList().getTeam_id().equals(sid)) {
                members = event.getMemberList().getMemberList();
            }
        } else {
            try {
                LocalGroupMemberInfo info = groupChatManager.getLocalGroupMemberInfo(sid);
                members = info.getMembers();
            } catch (SQLException e) {
                ToastBean.getInstance().showToast(com.solrorix.dc.R.string.mc_hit_get_team_member_failed);
                return;
            }
        }
        // members of another group are not for this list
        if (members == null) {
            return;
        }
        handleData(members);
    }

    /**
     * Replaces the adapter data and redraws; empty_layout is shown when the adapter reports zero
     * rows, for example when the member list came back empty, and hidden otherwise.
     */
    void refreshView(final List<GroupMemberSortModel> groupMemberSortModels) {
        adapter.setData(groupMemberSortModels);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the existing rows without reloading members.
     */
    @Override
    public void refresh() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * 获取原有的uid的集合
     */
    private Set<UserIdentifierInfo> getJids() {
        // Returns null, not an empty set, when the host is some other activity.
        return getActivity() instanceof ContactChooserActivity?((ContactChooserActivity)getActivity()).getUidList():null;
    }

    private Set<UserIdentifierInfo> getOriginalJids(){
        // Unlike getJids, this falls back to an empty set, so the contains check in onItemClick
        // never receives null.
        return getActivity() instanceof ContactChooserActivity?((ContactChooserActivity)getActivity()).getOriginalUidList(): new HashSet<>();
    }

    /**
     * 获取是否可删除原成员
     */
    private boolean isDel() {
        return getActivity() instanceof ContactChooserActivity? !TextUtils.isEmpty(((ContactChooserActivity)getActivity()).getFrom()) && ((ContactChooserActivity)getActivity()).getFrom().equals("invite_colleague") || !((ContactChooserActivity)getActivity()).getFrom().contains("notdel") :false;
    }
    /**
     * 获取是否是多选
     */
    private boolean getIsChoonse() {
        // Any host other than ContactChooserActivity means single-select mode.
        return getActivity() instanceof ContactChooserActivity?((ContactChooserActivity)getActivity()).getIsChoonse():false;
    }
    /**
     * 获取是否可取消
     */
    private boolean getCancelAble(){
        // Defaults to false when the host is another activity.
        return getActivity() instanceof ContactChooserActivity?((ContactChooserActivity)getActivity()).getCancelAble():false;
    }

    /**
     * 添加jid
     */
    private void addJid(String jid, String userAppKey, String name) {
        // Selection changes go to the host; with any other host they are dropped without notice.
        if (getActivity() instanceof ContactChooserActivity)
            ((ContactChooserActivity)getActivity()).addUid(jid, userAppKey, name);
    }
    private void removeJid(String jid, String userAppKey) {
        // Passes mode 1, matching the mode set on the lookup key in onItemClick.
        if (getActivity() instanceof ContactChooserActivity)
            ((ContactChooserActivity)getActivity()).removeUid(jid, userAppKey, 1);
    }
    /**
     * 刷新头部选择的个数
     */
    private void refreshSelected() {
        if (getActivity() instanceof ContactChooserActivity)
            ((ContactChooserActivity)getActivity()).refreshSelected();
    }

    /**
     * 单选设置结果
     * @param uid 返回选择的uid
     */
    private void setResult(String uid, String appkey) {
        // Hands the choice to the host with false as the third argument; nothing happens when the
        // host is another activity.
        if (getActivity() instanceof ContactChooserActivity)
            ((ContactChooserActivity) getActivity()).setResult(uid, appkey, false);
    }
}
