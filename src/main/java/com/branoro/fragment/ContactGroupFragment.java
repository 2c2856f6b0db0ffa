/*
 * Shows the contacts tab: a pull-to-refresh, expandable sticky-header list of the user's contact
 * groups, topped by a header of navigation entries. Every load goes through refreshContactList,
 * which either triggers the list's refreshing state after 500 ms or calls
 * getDefaultContactsGroupById directly. That method turns the server's groups into
 * ContactGroupInfo rows for refreshView, which fills the adapter, the shared star-contact set, the
 * no-data footer and the watermark. The first load waits until the fragment is visible and its
 * header exists; later loads come from onResume, EventBus events and pull gestures.
 */
package com.branoro.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableStickyListHeadersListView;
import com.drarezo.aop.IShowTipsAop;
import com.drarezo.decorate.WaterMarkHelperKt;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.ContactBookActivity;
import com.branoro.activity.GroupAndDiscussionActivity;
import com.branoro.activity.OrganizationActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.adapter.ContactGroupAdapter;
import com.branoro.bean.ContactBean;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.core.impl.Organization;
import com.branoro.events.ContactChangeEvent;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.McLoginEvent;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.model.ContactGroup;
import com.branoro.model.ContactGroupInfo;
import com.branoro.model.ContactUserMap;
import com.branoro.rest.result.OrgObserver;
import com.branoro.serviceno.ServiceGroupActivity;
import com.branoro.widget.watermark.WaterMarkDrawable;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.CustomAspect;
import com.solrorix.dc.aop.ThemeAspect;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactGroupFragment extends McBaseAccessFragment  implements IShowTipsAop {
    /**
     * Static join-point descriptions filled once by preClinit; each advised method pairs one with
     * its own arguments to build the JoinPoint handed to ThemeAspect or CustomAspect.
     */
    private static JoinPoint.StaticPart onCreateJoinPoint;
    private static JoinPoint.StaticPart getCreateViewJoinPoint;
    private static JoinPoint.StaticPart onViewCreatedJoinPoint;
    private static JoinPoint.StaticPart refreshAccessJoinPoint;

    static {
        preClinit();
    }

    /**
     * Filled by ContactGroupFragment_ViewBinding during onCreateView; null before that and again
     * after the binding's unbind.
     */
    @BindView(com.branoro.R.id.pullToRefreshListView)
    public  PullToRefreshExpandableStickyListHeadersListView pullToRefreshListView;
    @BindView(com.branoro.R.id.empty_layout)
    View  empty_layout;

    /**
     * The list inside pullToRefreshListView, taken in afterView, where the header view and adapter
     * are attached to it.
     */
    public ExpandableStickyListHeadersListView expandableListView;

    private ContactGroupAdapter adapter;
    private View service_update;
    private View organization_update;
    private View group_layout;
    public TextView organization_tv;
    /**
     * Inflated without a parent in onCreateView and added as the list header in afterView;
     * refreshAccess and setUserVisibleHint look views up in it, so they need onCreateView to have
     * run first.
     */
    public View header;
    /**
     * No-data footer; refreshView attaches it only while the adapter holds no rows.
     */
    private View footer;
    /**
     * True while a load is pending; every refreshContactList call clears it, and
     * HideSyncLoadingEvent sets it when the fragment is not resumed so that onResume performs the
     * load later.
     */
    private boolean refreshContactList = true;

    private ContactBean contactBean;
    /**
     * Stays true until setUserVisibleHint performs the first visible load; until then onResume
     * does not load at all.
     */
    private boolean isFirst=true;

    @BindView(R.id.mc_common_title)
    TextView mc_common_title;
    @BindView(R.id.mc_common_title_left)
    TextView mc_common_title_left;
    @BindView(R.id.content_framelayout)
    FrameLayout content_framelayout;

    /**
     * Display name for the self-chat opened from pc_layout, read in onCreate.
     */
    private String my_pc;

    // Combined search category flags for the contact search
    public int getSearchFlag() {
        return SearchActivity.FLAG_CONTACTS | SearchActivity.FLAG_GROUP | SearchActivity.FLAG_CHAT_RECORD | SearchActivity.FLAG_SUBSCRIPTIONS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        JoinPoint joinPoint =  Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        // The body sits in try so that ThemeAspect's advice in finally runs after it even when the
        // body throws.
        try {
            super.onCreate(savedInstanceState);

            // Shared contact store; requestDelete uses its REST client and removes the deleted
            // entry from it.
            contactBean = ContactBean.getInstance(mContext);

            adapter = new ContactGroupAdapter(mContext);

            contact_group_common = getString(R.string.contact_group_common);
            mc_org_update_mobile_msg = getString(com.branoro.R.string.mc_org_update_mobile_msg);
            mc_org_update_wifi_msg = getString(com.branoro.R.string.mc_org_update_wifi_msg);
            my_pc = getString(R.string.my_pc);
        } finally {
            ThemeAspect.aspectOf().setFragmentTheme( joinPoint);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Goes through CustomAspect's around advice, which inflates dc_fragment_contact instead of
        // fragment_contact_group.
        View view = getCreateView(inflater, container);

        // Header and footer are inflated with a null parent because the list adds them itself
        // later.
        header = inflater.inflate(R.layout.view_contact_header, null);
        footer = inflater.inflate(R.layout.view_contact_group_no_data, null);

        // Binding must follow inflation and come before onViewCreated, since afterView uses the
        // bound title, list and frame fields.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(onViewCreatedJoinPoint, this, this, view, savedInstanceState);
        try {
            afterView();
            // A visible hint that arrived before the header existed is applied now.
            if (getUserVisibleHint()) {
                setUserVisibleHint(true);
            }
        } finally {
            // ThemeAspect's contactGroupFragment advice runs once the view is wired, in finally so
            // it is not skipped by an exception.
            ThemeAspect.aspectOf().contactGroupFragment(joinPoint);
        }
    }

    /**
     * Wires the title, header click targets, list, adapter, delete dialog, pull-to-refresh and
     * scroll handling for a freshly created view; must run before any load, because refreshView
     * uses expandableListView and footer.
     */
    private void afterView() {

        mc_common_title.setText(R.string.mc_home_contact);
        // The left title button is hidden on this tab.
        mc_common_title_left.setVisibility(View.GONE);

        organization_update = header.findViewById(R.id.organization_update);
        service_update = header.findViewById(R.id.service_update);
        group_layout = header.findViewById(R.id.group_layout);
        organization_tv = (TextView) header.findViewById(R.id.organization_tv);

        View mall_layout = header.findViewById(R.id.address_book_layout);
        mall_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactBookActivity.start(getContext());
            }
        });


        group_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, GroupAndDiscussionActivity.class));
            }
        });

        header.findViewById(com.branoro.R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchActivity();
            }
        });


        View organizationView = header.findViewById(R.id.organization_layout);
        organizationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrgActivity();
            }
        });


        header.findViewById(R.id.service_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startServiceNo();
            }
        });
        View pc_layout = header.findViewById(R.id.pc_layout);

        pc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session id joins the current uid with itself around a '|' (uid "u" gives
                // "u|u"), so the chat is addressed to the user's own account and labelled my_pc.
                String sid = ConnectApplication.getInstance().getLastUid() + "|" + ConnectApplication.getInstance().getLastUid();
                ChatActivity.intent(getActivity())
                        .sid(sid)
                        .name(my_pc)
                        .uid(ConnectApplication.getInstance().getLastUid())
                        .start();

            }
        });

        expandableListView = pullToRefreshListView.getRefreshableView();
        // The header becomes the list's first item, scrolling above the grouped contact rows.
        expandableListView.addHeaderView(header);
        expandableListView.setAdapter(adapter);

        expandableListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                // The arrow in the clicked sticky header tracks the state: mc_ic_expand_bottom
                // after expanding, mc_ic_expand_right after collapsing; headerId selects which
                // group toggles.
                ImageView group_icon = (ImageView) header.findViewById(R.id.group_icon);
                if (expandableListView.isHeaderCollapsed(headerId)) {
                    group_icon.setImageResource(R.drawable.mc_ic_expand_bottom);
                    expandableListView.expand(headerId);
                } else {
                    expandableListView.collapse(headerId);
                    group_icon.setImageResource(R.drawable.mc_ic_expand_right);
                }
            }
        });

        adapter.setOnContactDelListener(new ContactGroupAdapter.OnContactDelListener() {
            @Override
            public void delContact(final ContactGroupInfo info, final int position) {
                // Asks before deleting; the message names the contact by its cn, or by the uid
                // when the row has no contact entry, and a null row gets no dialog.
                McDialogFragment dialogFragment = null;
                if (null != info) {
                    AlertDialog adb = new AlertDialog.Builder(getActivity())
                            .setMessage(String.format(getString(R.string.del_contact_confirm), info.getContactEntry() != null ? info.getContactEntry().getCn() : info.getUid()))
                            .setPositiveButton(com.branoro.wrap.R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion starts only from the dialog's confirm button, with
                                    // the row and its position.
                                    requestDelete(info, position);
                                }
                            }).setNegativeButton(R.string.cancel, null).create();
                    if (null != adb) {
                        dialogFragment = McDialogFragment.newInstance(adb);
                        dialogFragment.show(getFragmentManager());
                    }
                }


            }
        });


        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(mContext.getString(R.string.pull_release));
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(mContext.getString(R.string.release_ing));

        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);//去掉下拉刷新怪圈
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableStickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableStickyListHeadersListView> refreshView) {
                // A pull loads at once; the delayed path of refreshContactList serves programmatic
                // refreshes.
                refreshContactList(false);
            }
        });


        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Glide requests pause only during a fling (the default branch) and resume when
                // the list is idle or dragged by touch, so images are not fetched for rows flying
                // past.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        GlideUtil.resume();
                        break;
                    default:
                        GlideUtil.pause();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void startOrgActivity() {
        Intent it = new Intent(mContext, OrganizationActivity.class);
        startActivity(it);
    }

    private void startSearchActivity() {
        // Opens search with no preset query, limited to the four categories combined by
        // getSearchFlag.
        SearchActivity.start(getActivity(), null, getSearchFlag(), null);
    }

    private void startServiceNo() {
        Intent it = new Intent(getActivity(), ServiceGroupActivity.class);
        startActivity(it);
    }


    @Override
    public void refreshAccess() {
        JoinPoint joinPoint = Factory.makeJP(refreshAccessJoinPoint, this, this);
        try {
            // Reveals the organization entry and its divider in the header's nav bar, so the
            // header must already be inflated; CustomAspect's refreshAccess advice then runs in
            // finally.
            LinearLayout ll = (LinearLayout) header.findViewById(R.id.layout_nav);

            ll.findViewById(R.id.organization_layout).setVisibility(View.VISIBLE);
            ll.findViewById(R.id.organization_layout_div).setVisibility(View.VISIBLE);
        } finally {
            CustomAspect.aspectOf().refreshAccess(joinPoint);
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Skipped before the first visible load; after it the flag is true only when
        // HideSyncLoadingEvent arrived while the fragment was not resumed, and the reload then
        // takes the 500 ms delayed path.
        if( !isFirst){
            if (refreshContactList) {
                refreshContactList(true);
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser){
            // The first visible load needs a pending load and an existing header; onViewCreated
            // repeats this call for a hint that came too early. Clearing isFirst stops later
            // visibility changes from reloading, and the PC entry is shown per the user's app
            // access.
            if (refreshContactList&&isFirst&&header!=null) {
                isFirst=false;
                header.findViewById(R.id.pc_layout_outer).setVisibility(UserAppAccessBean.getInstance().showMyPc() ? View.VISIBLE : View.GONE);
                refreshContactList(true);
            }
        }
    }

    /**
     * Toggles the organization "has new" marker in the header, so afterView must have looked up
     * organization_update first.
     */
    private void refreshHasNewState(boolean hasNew) {
        if (hasNew) {
            organization_update.setVisibility(View.VISIBLE);
        } else {
            organization_update.setVisibility(View.GONE);
        }
    }



    private void refreshView(List<ContactGroupInfo> listFriend, boolean isCollapse) {
        try {

            // Ends the pull spinner whether the load came from a pull gesture or from
            // setRefreshing.
            if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                pullToRefreshListView.onRefreshComplete();
            }

            // The application's star-contact set is rebuilt from scratch: each row with a contact
            // entry adds its appkey followed directly by its uid, so appkey "k" and uid "7" give
            // "k7"; rows of empty groups add nothing.
            ConnectApplication.getInstance().getStarContacts().clear();
            for (ContactGroupInfo info : listFriend){
                if (info.getContactEntry() != null) {
                    ConnectApplication.getInstance().getStarContacts().add(info.getContactEntry().getAppkey() + info.getContactEntry().getUid());
                }
            }

            adapter.setData(listFriend);
            adapter.notifyDataSetChanged();

            if(listFriend!=null&&listFriend.size()==1&&listFriend.get(0).getContactEntry()==null){

            }

            // Footer count is checked so the no-data footer is never added twice or removed when
            // absent; an empty group still yields a row, so only a fully empty list shows the
            // footer.
            if (adapter.getDatas()
                    .size() > 0) {
                if (expandableListView.getFooterViewsCount() == 1) {
                    expandableListView.removeFooterView(footer);
                }
            } else {
                if (expandableListView.getFooterViewsCount() == 0) {
                    expandableListView.addFooterView(footer);
                }
            }
        } catch (Exception e) {
            MLog.e(e.getLocalizedMessage());
        }finally {
            refreshWaterMark();
        }
    }


    /**
     * Fetches the contact groups, converts them to adapter rows and passes them to refreshView;
     * bound to DESTROY_VIEW so no result reaches the list after its views are gone.
     */
    private void getDefaultContactsGroupById(final boolean isCollapse) {
            Organization.getInstance(getContext()).getListContactsGroup()
                    .compose(this.<Result<List<ContactGroup>>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new OrgObserver<Result<List<ContactGroup>>>(getContext()) {
                        @Override
                        public void onSuccess(Result<List<ContactGroup>> result) throws Exception {
                            // One row per member, each carrying the group name and member count; a
                            // memberless group yields one row with only its name. Groups A (2
                            // members) and B (none) give three rows: A/u1 and A/u2 with count 2,
                            // then B.
                            List<ContactGroupInfo> list = new ArrayList<ContactGroupInfo>(result.getData().size());

                            for (ContactGroup group : result.getData()) {
                                if (group.getContactUserMaps().size() > 0) {
                                    for (ContactUserMap contact : group.getContactUserMaps()) {
                                        ContactGroupInfo info = new ContactGroupInfo();
                                        info.setGroupName(group.getName());
                                        info.setUid(contact.getUid());
                                        info.setGroupCount(group.getContactUserMaps().size());
                                        info.setAppkey(contact.getAppKey());
                                        info.setContactEntry(contact.getUser());

                                        list.add(info);
                                    }
                                } else {
                                    ContactGroupInfo info = new ContactGroupInfo();
                                    info.setGroupName(group.getName());
                                    list.add(info);
                                }
                            }
                            refreshView(list, true);
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            // A failed request empties the list, which brings up the no-data
                            // footer.
                            refreshView(new ArrayList<ContactGroupInfo>(), true);
                        }

                        @Override
                        public void onFinal() {
                            // Posted from onFinal once the request has finished, telling other
                            // listeners the contact list was reloaded.
                            EventBus.getDefault().post(new ContactChangeEvent.ChangeEvent());
                        }
                    });
    }

    /**
     * Adding, removing or re-remarking a contact elsewhere reloads the list after the 500 ms
     * delay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.AddContactEvent event) {
        refreshContactList(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.RemoveContactEvent event) {
        refreshContactList(true);
    }

    private void requestDelete(final ContactGroupInfo info, final int position) {
        // Removes the contact on the server on behalf of the current user (base app key plus own
        // uid), retried through Retry, with the loading indicator shown while the call runs.
        contactBean.getRxRestClient().removeContact(MapSDK.getBaseAppKey(), MapSDK.getUid(), info.getUid())
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
        .subscribeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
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
                .compose(ContactGroupFragment.this.<Result>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(Schedulers.io())
                .subscribe(new McObserver<Result>(getContext()) {
                    @Override
                    public void onSuccess(Result result) throws Exception {
                        // The local store is updated, keyed by uid and appkey, before the list is
                        // fetched again.
                        contactBean.removeContact(info.getUid(), info.getAppkey());
                        refreshContact(info, position);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return true;
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }
                });
    }


    /**
     * Reloads the whole list from the server instead of removing the single row at position.
     */
    private void refreshContact(ContactGroupInfo info, int position) {
        getDefaultContactsGroupById(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent event) {
        // Loads at once when resumed; otherwise marks the load pending so onResume performs it.
        if (isResumed()) {
            refreshContactList(false);
        } else {
            refreshContactList = true;
        }
    }

    /**
     * Clears the pending flag and loads; nothing happens before the list is bound. The delayed
     * path waits 500 ms and is bound to DESTROY_VIEW, so it stops if the view is destroyed
     * meanwhile.
     */
    private void refreshContactList(boolean isDelay) {
        refreshContactList = false;
        if (pullToRefreshListView != null) {
            if (isDelay) {
                // The refreshing state is read now; when a refresh is already running the filter
                // drops the value and no second load starts.
                Flowable.just(pullToRefreshListView.isRefreshing())
                        .filter(new Predicate<Boolean>() {
                            @Override
                            public boolean test(Boolean aBoolean) throws Exception {
                                return !aBoolean;
                            }
                        })
                        .delay(500, TimeUnit.MILLISECONDS)
                        .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // A visible list gets its spinner through setRefreshing, and the load then
                        // arrives via the OnRefreshListener set in afterView; a hidden list loads
                        // directly.
                        if (pullToRefreshListView.isShown()) {
                            pullToRefreshListView.setRefreshing();
                        } else {
                            getDefaultContactsGroupById(true);
                        }
                    }
                });
            } else {
                getDefaultContactsGroupById(true);
            }
        }
    }



    @Override
    public void showTips(boolean rightNow) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.ChangeUIEvent event) {
        // Another screen changed the UI rules, so the header's organization entry is shown again.
        refreshAccess();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.EditRemarksEvent event) {
        refreshContactList(true);
    }

    private String mc_org_update_mobile_msg;
    private String mc_org_update_wifi_msg;
    private String contact_group_common;

    /**
     * Sticky with priority 6, so a login event posted before this subscriber was registered is
     * still delivered; only a successful login refreshes the watermark.
     */
    @Subscribe(priority = 6, threadMode = ThreadMode.MAIN, sticky = true)
    @SuppressLint("WrongConstant")
    public void onEvent(McLoginEvent event) {

        if (event.isSuccess()) {
            refreshWaterMark();
        }
    }
    private void refreshWaterMark() {
        // Does nothing when the organization watermark is off or the frame is not bound; an empty
        // mark string leaves the current foreground unchanged.
        if (DifferentBean.getInstance().showOrgWaterMark()) {//显示组织水印
            if (null == content_framelayout) {
                return;
            }

            String markStr = getWaterMark();

            if (!TextUtils.isEmpty( markStr)) {
                WaterMarkDrawable drawable = new WaterMarkDrawable(markStr);
                content_framelayout.setForeground(drawable);
            }

        }
    }

    @NonNull
    private String getWaterMark() {
        return WaterMarkHelperKt.getWaterMarkOrg();

    }

    /**
     * Builds the join point from inflater and container and calls CustomAspect's around advice
     * directly; the advice reads its arguments back from that join point.
     */
    private View getCreateView(LayoutInflater inflater, ViewGroup container) {
        JoinPoint joinPoint = Factory.makeJP(getCreateViewJoinPoint, this, this, inflater, container);
        return getCreateViewAdvice(this, inflater, container, joinPoint, CustomAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    // Original body of getCreateView; the aspect advice inflates its own layout instead
    private static final View getCreateViewBody(ContactGroupFragment fragment, LayoutInflater inflater, ViewGroup container, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_contact_group, container, false);
    }

    private static final View getCreateViewAdvice(ContactGroupFragment contactGroupFragment, LayoutInflater inflater, ViewGroup container, JoinPoint joinPoint, CustomAspect aspectOf, ProceedingJoinPoint proceedingJoinPoint) {
        // Argument order follows getCreateView's parameters: index 0 is the inflater, index 1 the
        // container.
        LayoutInflater inflater2 = (LayoutInflater) proceedingJoinPoint.getArgs()[0];
        ViewGroup container2 = (ViewGroup) proceedingJoinPoint.getArgs()[1];
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater2.inflate(R.layout.dc_fragment_contact, container2, false);
        return view;
    }

    /**
     * Run from the static initializer, so all four static parts exist before any advised method
     * builds its join point.
     */
    private static void preClinit() {
        Factory factory = new Factory("ContactGroupFragment.java", ContactGroupFragment.class);
        onCreateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreate", "com.branoro.fragment.ContactGroupFragment", "android.os.Bundle", "savedInstanceState", "", "void"), 120);
        getCreateViewJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getCreateView", "com.branoro.fragment.ContactGroupFragment", "android.view.LayoutInflater:android.view.ViewGroup", "inflater:container", "", "android.view.View"), 140);
        onViewCreatedJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onViewCreated", "com.branoro.fragment.ContactGroupFragment", "android.view.View:android.os.Bundle", "view:savedInstanceState", "", "void"), 145);
        refreshAccessJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "refreshAccess", "com.branoro.fragment.ContactGroupFragment", "", "", "", "void"), 279);
    }

}
