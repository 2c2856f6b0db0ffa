/*
 * Lets the user search the organization directory by keyword and either pick one contact or toggle
 * several into a selection held by the host ContactChooserActivity. Text edits are debounced
 * through a shared counter: each edit starts a one-second timer, and only the timer that brings
 * the counter to zero runs a search. The search runs on an IO thread, and its results replace the
 * adapter data on the main thread, with an empty view shown when nothing matches. All selection
 * state lives in the activity; the private helpers read and write it and fall back to defaults
 * (null or empty sets, false flags, no-ops) under any other host.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.activity.ContactChooserActivity;
import com.branoro.adapter.ContactSearchChooseAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.core.impl.Organization;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SelectAble;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ContactSearchChooseFragment extends McBaseChooserFragment implements SelectAble<OrganizationUser> {

    @BindView(com.branoro.R.id.listView)
    ListView listView;

    @BindView(com.branoro.R.id.search)
    EditText search;

    @BindView(com.branoro.wrap.R.id.btn_cancel)
    View btn_cancel;

    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;

    /**
     * Created in afterViews, so it is null until onCreateView has run; refresh() relies on that
     * order.
     */
    ContactSearchChooseAdapter adapter;

    /**
     * Number of text edits whose debounce timer has not fired yet: raised once per edit, lowered
     * once per fired timer, and set back to 0 after a search.
     */
    private int count;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(com.solrorix.dc.R.layout.fragment_contact_search_choose, container, false);
        ButterKnife.bind(this, contentView);
        afterViews();
        return contentView;
    }

    /**
     * Called from onCreateView right after binding, so the bound views exist; the adapter gets the
     * activity's checkbox mode and current selection before any data is loaded.
     */
    void afterViews() {
        adapter = new ContactSearchChooseAdapter(mContext);
        adapter.setShowCheckBox(getIsChoonse());
        adapter.setJids(getJids());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrganizationUser contact = (OrganizationUser) parent.getAdapter().getItem(position);
                onSelect(contact, view);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while the list moves and resumed only once it settles.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    GlideUtil.resume();
                } else {
                    GlideUtil.pause();
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SystemUtil.hideSoftInput(getActivity());
                // Returning false leaves the touch unconsumed, so scrolling and item clicks still
                // work after the keyboard is hidden.
                return false;
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including one that empties the box, raises the pending counter
                // before starting its own timer.
                ContactSearchChooseFragment.this.count++;
                handleDelay(s.toString());
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.hideSoftInput(getActivity());
                popBackStack();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        search.setFocusableInTouchMode(true);
        search.requestFocus();
        search.performClick();
        SystemUtil.showSoftInput(mContext, search);
    }

    /**
     * rootView is the tapped row, used to find that row's checkbox.
     */
    @Override
    public void onSelect(OrganizationUser contact, View rootView) {
        SystemUtil.hideSoftInput(getActivity());
        if (contact != null) {
            if (getIsChoonse()) {
                UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(contact.getUid(), contact.getAppkey());
                // Contacts already chosen when the chooser opened can be toggled only when the
                // activity allows cancelling them; otherwise the tap does nothing.
                if (!getOriginalJids().contains(userIdentifierInfo) || getCancelAble()) {
                    CheckBox checkBox = (CheckBox) rootView.findViewById(com.branoro.R.id.checkbox);
                    checkBox.toggle();
                    // The checkbox state after toggling decides whether the contact is added to or
                    // removed from the activity's selection; refreshSelected then lets the
                    // activity update.
                    if (checkBox.isChecked()) {
                        addJid(contact.getUid(), contact.getAppkey(), contact.getName());
                    } else {
                        removeJid(contact.getUid(), contact.getAppkey());
                    }
                    refreshSelected();
                }
            } else {
                // In single-pick mode the tap returns this contact's uid and appkey as the result
                // instead of toggling.
                setResult(contact.getUid(), contact.getAppkey());
            }
        }
    }

    /**
     * Typing "a" and then "ab" within a second makes count 2. The first timer drops it to 1 and
     * does nothing. The second drops it to 0 and searches "ab", the keyword captured when that
     * timer started. An empty final keyword clears the list instead of searching. Timers are
     * dropped if the fragment is destroyed first.
     */
    void handleDelay(final String keyword) {
        Observable.timer(1000, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        ContactSearchChooseFragment.this.count--;
                        if (ContactSearchChooseFragment.this.count <= 0) {
                            if (TextUtils.isEmpty(keyword)) {
                                adapter.clearData();
                                adapter.notifyDataSetChanged();
                            } else {
                                search(keyword);
                                count = 0;
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The directory call sits inside concatMap so that it runs on the IO scheduler, not on the
     * caller's thread. The last uid string from the session manager is passed along with the
     * keyword. Results arrive on the main thread and are dropped once the view is destroyed. A
     * failure leaves the current list unchanged.
     */
    void search(String keyword) {
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .concatMap(new Function<Integer, ObservableSource<List<OrganizationUser>>>() {
                    @Override
                    public ObservableSource<List<OrganizationUser>> apply(Integer integer) throws Exception {
                        String priority = MIMClient.getManager(SessionManager.class).getLastUidString();
                        Organization organization = Organization.getInstance(getContext());
                        return organization.searchUser(OrgRequestHeaderBuilder.max(), keyword, priority, 20, 0);
                    }
                })
                .compose(this.<List<OrganizationUser>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrgObserver<List<OrganizationUser>>(getContext()) {
                    @Override
                    public void onSuccess(List<OrganizationUser> data) throws Exception {
                        refreshView(data);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
    }

    /**
     * Replaces the adapter contents and shows the empty view only when the adapter ends up with no
     * rows; the null check covers an unbound view.
     */
    void refreshView(Collection<OrganizationUser> lists) {
        adapter.setData(lists);
        adapter.notifyDataSetChanged();
        if (empty_layout != null) {
            if (adapter.getCount() <= 0) {
                empty_layout.setVisibility(View.VISIBLE);
            } else {
                empty_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each helper below forwards to ContactChooserActivity and does nothing, or returns a default,
     * under any other host.
     */
    private void addJid(String uid, String appkey, String name) {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).addUid(uid, appkey, name);
        }
    }

    private void removeJid(String uid, String appkey) {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).removeUid(uid, appkey);
        }
    }

    private Set<UserIdentifierInfo> getJids() {
        // Under another host this returns null, which afterViews passes to the adapter as is.
        return getActivity() instanceof ContactChooserActivity ? ((ContactChooserActivity) getActivity()).getUidList() : null;
    }

    private Set<UserIdentifierInfo> getOriginalJids() {
        // Falls back to an empty set, so the contains check in onSelect still works without the
        // chooser activity.
        return getActivity() instanceof ContactChooserActivity ? ((ContactChooserActivity) getActivity()).getOriginalUidList() : new LinkedHashSet<UserIdentifierInfo>();
    }

    private boolean getIsChoonse() {
        return getActivity() instanceof ContactChooserActivity ? ((ContactChooserActivity) getActivity()).getIsChoonse() : false;
    }

    private void refreshSelected() {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).refreshSelected();
        }
    }

    private boolean getCancelAble() {
        return getActivity() instanceof ContactChooserActivity ? ((ContactChooserActivity) getActivity()).getCancelAble() : false;
    }

    private void setResult(String uid, String appkey) {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).setResult(uid, appkey, false);
        }
    }
}
