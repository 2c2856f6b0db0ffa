/*
 * Lists contacts, one row per group member, for picking inside a ContactChooserActivity that owns
 * the selection state. afterViews builds the adapter from the activity's check-box mode and
 * selected set, wires row taps, and pauses Glide while scrolling. handleData then fetches the
 * groups, flattens them into ContactGroupInfo rows and hands them to refreshView. In choose mode a
 * tap toggles the row's check box and adds or removes the user in the activity; otherwise it
 * passes the user to the activity as the single result.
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

import com.drarezo.http.result.Result;
import com.branoro.R;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.adapter.ContactChooserListAdapter;
import com.branoro.core.impl.Organization;
import com.branoro.events.ContactChangeEvent;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.ContactGroup;
import com.branoro.model.ContactGroupInfo;
import com.branoro.model.ContactUserMap;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SelectAble;
import com.branoro.rest.result.OrgObserver;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class RosterChooseFragment extends McBaseChooserFragment implements SelectAble<ContactGroupInfo> {
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.empty_layout)
    View empty_layout;
    private ContactChooserListAdapter mAdapter;

    public static RosterChooseFragment newInstance() {
        return new RosterChooseFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding here, before onViewCreated, means listView and empty_layout are set when
        // afterViews uses them.
        View rootView = inflater.inflate(com.solrorix.dc.R.layout.view_common_choose_listview, container, false);
        ButterKnife.bind(this,rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        afterViews();
    }

    void afterViews(){
        mAdapter = new ContactChooserListAdapter();
        // The check boxes and the selected set both come from the host activity, so rows show the
        // selection it already holds.
        mAdapter.setShowCheckBox(getIsChoose());
        mAdapter.setUidList(getUidList());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without a contact entry are ignored, so onSelect can use the entry's user
                // without a null check.
                ContactGroupInfo item = (ContactGroupInfo) parent.getAdapter().getItem(position);
                if (item != null && item.getContactEntry() != null) {
                    onSelect(item,view);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Images load only while the list is idle and are paused during any scroll, so
                // fast scrolling does not start a load for every row passing by.
                if(scrollState == SCROLL_STATE_IDLE){
                    GlideUtil.resume();
                }else {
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
    public void onSelect(final ContactGroupInfo item, View view) {
        if (item != null) {
            final OrganizationUser user = item.getContactEntry();
            if (getIsChoose()) {
                // If the user was in the original selection and cancelling is not allowed, the
                // empty branch drops the tap and the box keeps its state.
                UserIdentifierInfo info = UserIdentifierInfo.ConstantPool.obtain(user.getUid(),user.getAppkey(),user.getName());
                info.setMode(1);
                if(getOriginalUidList()!=null && getOriginalUidList().contains(info) && !getCancelAble()){

                } else {
                    CheckBox checkBox = view.findViewById(R.id.checkbox);
                    // The box is toggled first, and its new state decides whether the user is
                    // added or removed, so the activity's set follows what the row shows.
                    checkBox.toggle();
                    if (checkBox.isChecked()){
                        addUid(user.getUid(),user.getAppkey(),user.getName());
                    } else {
                        removeUid(user.getUid(),user.getAppkey());
                    }
                    refreshSelected();
                }
            }else {
                // Outside choose mode, a tap hands this one user to the activity as the result.
                setResult(user.getUid(),user.getAppkey());
            }
        }
    }

    void handleData() {
        // refreshView hides the loading state again on both success and failure.
        showLoading();
        Organization.getInstance(getContext())
                .getListContactsGroup()
                .compose(this.<Result<List<ContactGroup>>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrgObserver<Result<List<ContactGroup>>>(getContext()) {
                    @Override
                    public void onSuccess(Result<List<ContactGroup>> result) throws Exception {
                        // Each member becomes its own row carrying its group's name and size. For
                        // example, group A with 2 members, B with 0 and C with 1 give 3 rows: two
                        // with count 2 and one with count 1, and B adds none.
                        List<ContactGroupInfo> list = new ArrayList<>(result.getData().size());
                        for (ContactGroup group : result.getData()) {
                            if (group.getContactUserMaps().size() > 0)
                                for (ContactUserMap contact : group.getContactUserMaps()) {
                                    ContactGroupInfo info = new ContactGroupInfo();
                                    info.setGroupName(group.getName());
                                    info.setUid(contact.getUid());
                                    info.setGroupCount(group.getContactUserMaps().size());
                                    info.setAppkey(contact.getAppKey());
                                    info.setContactEntry(contact.getUser());
                                    list.add(info);
                                }
                        }
                        refreshView(list);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // On failure, null is handed to the adapter, and the empty layout then
                        // depends on the count the adapter reports.
                        refreshView(null);
                    }

                    @Override
                    public void onFinal() {
                        // A ContactChangeEvent is posted on the default EventBus from onFinal, in
                        // addition to the success or failure handling.
                        EventBus.getDefault().post(new ContactChangeEvent.ChangeEvent());
                    }
                });
    }

    void refreshView(Collection<ContactGroupInfo> lists) {
        hideLoading();
        mAdapter.setData(lists);
        mAdapter.notifyDataSetChanged();
        // The empty layout shows exactly when the adapter reports no rows.
        if(mAdapter.getCount()<=0){
            empty_layout.setVisibility(View.VISIBLE);
        }else {
            empty_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        // Only redraws the rows without fetching again; check states come from the activity's
        // shared selection set.
        mAdapter.notifyDataSetChanged();
    }

    private void addUid(String uid, String userAppKey, String name) {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).addUid(uid,userAppKey,name);
        }
    }

    private void removeUid(String uid, String userAppKey) {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).removeUid(uid,userAppKey);
        }
    }

    private Set<UserIdentifierInfo> getUidList() {
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getUidList();
        }
        return null;
    }

    private Set<UserIdentifierInfo> getOriginalUidList() {
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getOriginalUidList();
        }
        return null;
    }

    /**
     * With any other host this is false, so taps go to setResult, which also does nothing outside
     * the chooser activity.
     */
    private boolean getIsChoose() {
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getIsChoonse();
        }
        return false;
    }

    private void refreshSelected() {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).refreshSelected();
        }
    }

    private boolean isDel() {
        if (getActivity() instanceof ContactChooserActivity) {
            // True when the source is exactly "invite_colleague" or does not contain "notdel"; for
            // example, "contacts" gives true and "notdel_group" gives false.
            return (!TextUtils.isEmpty(((ContactChooserActivity) getActivity()).getFrom()) && ((ContactChooserActivity) getActivity()).getFrom().equals("invite_colleague"))
                    || ! ((ContactChooserActivity) getActivity()).getFrom().contains("notdel");
        }
        return false;
    }

    private boolean getCancelAble(){
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getCancelAble();
        }
        return false;
    }

    private void setResult(String uid,String appkey){
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).setResult(uid,appkey,false);
        }
    }

}
