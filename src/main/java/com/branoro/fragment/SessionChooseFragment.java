/*
 * Lists the user's contact-type IM sessions so people can be picked, either by toggling several
 * checkboxes or by returning one choice at once. onCreateView inflates and binds the views, then
 * onViewCreated runs afterViews, which sets up the adapter and listeners before handleData loads
 * sessions off the main thread and hands them to refreshView. Selection state is not kept here:
 * each private helper forwards to the host when it is a ContactChooserActivity and otherwise falls
 * back to null, false or doing nothing.
 */
package com.branoro.fragment;

import android.os.Bundle;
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

import com.branoro.R;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.adapter.SessionChooserListAdapter;
import com.branoro.bean.SessionBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SelectAble;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.reactivestreams.Subscription;

/**
 * 会话选着fragment
 */
public class SessionChooseFragment extends McBaseChooserFragment implements SelectAble<IMSession> {
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.empty_layout)
    View empty_layout;
    
    private SessionChooserListAdapter mAdapter;
    /**
     * Set in afterViews and read by handleData's background task and the single-pick branch of
     * onSelect, so afterViews must run before either.
     */
    private SidManager sidManager;
    
    /**
     * No arguments are stored; the mode and preselected people are read from the host activity
     * instead.
     */
    public static SessionChooseFragment newInstance() {
        SessionChooseFragment fragment = new SessionChooseFragment();
        return fragment;
    }
    
    public SessionChooseFragment() {
        super();
    }
    
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout comes from a different R class than the bound ids, so it must still contain
        // views with the listView and empty_layout ids for the bindings below.
        View view = inflater.inflate(com.solrorix.dc.R.layout.view_common_choose_listview, container, false);
        ButterKnife.bind(this, view);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // onCreateView has already bound the views by now, and afterViews dereferences listView.
        afterViews();
    }
    
    void afterViews() {
        sidManager = MIMClient.getManager(SidManager.class);
        mAdapter = new SessionChooserListAdapter();
        // Checkbox visibility and the preselected set are read from the host only once, here;
        // outside a ContactChooserActivity the checkboxes are hidden and the set is null.
        mAdapter.setShowCheckBox(getIsChoose());
        mAdapter.setJids(getJids());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IMSession item = (IMSession) parent.getAdapter().getItem(position);
                // A null item is ignored here, and onSelect also checks for null.
                if (item != null) {
                    onSelect(item, view);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading through GlideUtil is paused while the list moves and resumed once
                // it is idle, so row images load only after scrolling stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    GlideUtil.resume();
                } else {
                    GlideUtil.pause();
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
            }
        });
        
        handleData();
    }
    
    @Override
    public void onSelect(IMSession item, View view) {
        if (null == item) {
            return;
        }
        // In choose mode a tap toggles the row and mirrors the change into the host; otherwise the
        // tapped session is returned as the result straight away.
        if (getIsChoose()) {
            /**
             * 如果是选择联系人
             */
            String appkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(item.getSid());
            // This identifier is built only to test it against the host's original selection:
            // people chosen before the screen opened stay checked unless the host allows
            // cancelling.
            UserIdentifierInfo info = UserIdentifierInfo.ConstantPool.obtain(item.getUid(), appkey, item.getName());
            info.setMode(1);
            if (getOriginalJids() != null && getOriginalJids().contains(info) && !getCancelAble()) {
                return;
            }
            // The row's own checkbox is toggled, and its new state decides the action: tapping an
            // unchecked row checks it and calls addJid with that session's uid, appkey and name,
            // while tapping a checked row calls removeJid.
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            checkBox.toggle();
            if (checkBox.isChecked()) {
                addJid(item.getUid(), MIMClient.getManager(SidManager.class).getCrossDomainAppkey(item.getSid()), item.getName());
            } else {
                removeJid(item.getUid(), MIMClient.getManager(SidManager.class).getCrossDomainAppkey(item.getSid()));
            }
            // Lets the host update after its selected set has changed.
            refreshSelected();
        } else {
            setResult(item.getUid(), sidManager.getCrossDomainAppkey(item.getSid()));
        }
        
    }
    
    /**
     * Keeps only sessions whose sid type is CONTACT that have both a uid and a name and are not
     * the current user; each kept session gets its organization position name as extra, or an
     * empty string when there is no organization record. Example: a group session, the user's own
     * session and one colleague give a one-item list.
     */
    void handleData() {
        // The query runs on the io scheduler, and the chain is bound to the fragment's DESTROY
        // event so the result is dropped once the fragment is destroyed.
        Flowable.create(new FlowableOnSubscribe<List<IMSession>>() {
            @Override
            public void subscribe(FlowableEmitter<List<IMSession>> e) throws Exception {
                List<IMSession> data = new ArrayList<>();
                List<IMSession> sessionLists = SessionBean.getInstance().queryForShow();
                if (sessionLists != null && sessionLists.size() > 0) {
                    for (IMSession session : sessionLists) {
                        if (sidManager.getType(session.getSid()) == SidType.CONTACT) {
                            if (TextUtils.isEmpty(session.getUid()) || TextUtils.isEmpty(session.getName())) {
                                continue;
                            }
                            if (session.getUid().equals(MapSDK.getUid())) {
                                continue;
                            }
                            String appkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(session.getSid());
                            OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(session.getUid(), appkey);
                            session.setExtra(user != null ? user.getPositionname() : "");
                            data.add(session);
                        }
                    }
                    
                }
                // Exactly one list, which may be empty, is emitted before completing; an empty
                // list makes refreshView show empty_layout.
                e.onNext(data);
                e.onComplete();
                
                
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .compose(this.<List<IMSession>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // The loading indicator appears as soon as the load is subscribed.
                        showLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on completion or on error, so loading is hidden either way; a load
                        // cut off by the DESTROY binding does not reach this callback.
                        hideLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<IMSession>>() {
                    @Override
                    public void accept(List<IMSession> sessionList) throws Exception {
                        refreshView(sessionList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged, so the list keeps whatever it showed before.
                        MLog.e(throwable);
                    }
                });
    }
    
    
    /**
     * The empty view is chosen from the adapter's count after the new data is set, so a count of
     * zero shows the placeholder and any other count hides it.
     */
    private void refreshView(Collection<IMSession> lists) {
        mAdapter.setData(lists);
        mAdapter.notifyDataSetChanged();
        
        if (mAdapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void refresh() {
        // Only redraws the current rows; handleData is not rerun, so sessions are not reloaded.
        mAdapter.notifyDataSetChanged();
    }
    
    private void addJid(String jid, String userAppKey, String name) {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) (getActivity())).addUid(jid, userAppKey, name);
        }
    }
    
    private void removeJid(String jid, String userAppKey) {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) (getActivity())).removeUid(jid, userAppKey);
        }
    }
    
    /**
     * Returns null outside a ContactChooserActivity, and the adapter is given that null.
     */
    private Set<UserIdentifierInfo> getJids() {
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) (getActivity())).getUidList();
        }
        return null;
    }
    
    /**
     * May return null, which is why onSelect checks it before calling contains.
     */
    private Set<UserIdentifierInfo> getOriginalJids() {
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) (getActivity())).getOriginalUidList();
        }
        return null;
    }
    
    private boolean getIsChoose() {
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) (getActivity())).getIsChoonse();
        }
        return false;
    }
    
    private void refreshSelected() {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) (getActivity())).refreshSelected();
        }
    }
    
    /**
     * True when the host's from value equals "invite_colleague" or does not contain "notdel"; for
     * example "invite_colleague" gives true and "x_notdel" gives false.
     */
    private boolean isDel() {
        if (getActivity() instanceof ContactChooserActivity) {
            return (!TextUtils.isEmpty(((ContactChooserActivity) (getActivity())).getFrom()) && ((ContactChooserActivity) (getActivity())).getFrom().equals("invite_colleague"))
                    || !((ContactChooserActivity) (getActivity())).getFrom().contains("notdel");
        }
        return false;
    }
    
    /**
     * Defaults to false, so preselected people cannot be unchecked unless a ContactChooserActivity
     * host allows it.
     */
    private boolean getCancelAble() {
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) (getActivity())).getCancelAble();
        }
        return false;
    }
    
    /**
     * Forwards the single pick to the host with false as the third argument.
     */
    private void setResult(String uid, String appkey) {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) (getActivity())).setResult(uid, appkey, false);
        }
    }
}
