/*
 * Shows the first screen of a contact picker inside ContactChooserActivity, where tapping a row
 * swaps in a group, roster, session, search or organization chooser through the activity's
 * changeFragment. Selection state lives in the activity, and this fragment only reads and changes
 * it through addUid, removeUid, getUidList and setResult. The "my computer" row either returns
 * MapSDK's uid at once or, in multi-forward mode, toggles a checkbox. refresh() keeps that
 * checkbox in step with the activity's uid list on resume and on each RefreshMultiForwardEvent.
 * Views are bound in onCreateView and unbound in onDestroyView.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.branoro.activity.ContactChooserActivity;
import com.branoro.adapter.NewOrganizationAdapter;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.event.RefreshMultiForwardEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.type.OrganizationActionType;
import com.solrorix.dc.R;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactCreateFragment extends McBaseChooserFragment {

    /**
     * The bundle must not be null and should hold "actionType", because afterViews calls get on
     * getArguments() with no null check.
     */
    public static ContactCreateFragment newInstance(Bundle bundle) {
        ContactCreateFragment fragment = new ContactCreateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @BindView(R.id.contact_common_ll)
    View contact_common_ll;
    @BindView(R.id.contact_computer_ll)
    public View contact_computer_ll;
    @BindView(R.id.contact_group_ll)
    View contact_group_ll;
    @BindView(R.id.contact_group_ll_line)
    View contact_group_ll_line;

    /**
     * Filled from the "actionType" argument in afterViews. It is null when that key is absent,
     * since casting a null result succeeds.
     */
    private OrganizationActionType mActionType;

    private Unbinder mUnbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_create, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return  view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the Unbinder after use stops a second unbind(), which the binding would reject
        // with IllegalStateException.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // afterViews runs before the listeners are attached and depends on contact_computer_ll
        // already being bound in onCreateView.
        afterViews();
        view.findViewById(R.id.contact_group_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickContactGroup();
            }
        });
        view.findViewById(R.id.contact_organization_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickContactOrganization();
            }
        });
        view.findViewById(R.id.contact_common_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickContactCreate();
            }
        });
        view.findViewById(R.id.contact_session_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickContactSession();
            }
        });
        view.findViewById(com.branoro.R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSearch();
            }
        });
        // The search field and search_iv both open the same ContactSearchChooseFragment.
        view.findViewById(com.branoro.R.id.search_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSearchAudio();
            }
        });
        view.findViewById(R.id.contact_computer_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMyComputer();
            }
        });
    }

    void afterViews() {
        // Nothing here runs unless the host is a ContactChooserActivity, and that includes the
        // case where getActivity() is null, since instanceof is false for null.
        if (getActivity() instanceof ContactChooserActivity) {
            // Example: forwarding is true but showMyPc() is false, so the SHARE_TO_MEIXIN test
            // decides, and the row is hidden for any other action type.
            if ((((ContactChooserActivity) getActivity()).isForwarding() || ((ContactChooserActivity) getActivity()).supportMultiForward()) && UserAppAccessBean.getInstance().showMyPc()) {
                contact_computer_ll.setVisibility(View.VISIBLE);
            } else if (((ContactChooserActivity) getActivity()).getActionType() == OrganizationActionType.SHARE_TO_MEIXIN) {
                contact_computer_ll.setVisibility(View.VISIBLE);
            } else {
                contact_computer_ll.setVisibility(View.GONE);
            }
            // In multi-forward mode the row becomes a toggle: the arrow is hidden and the checkbox
            // shown, which is the state clickMyComputer and refresh work with.
            if(((ContactChooserActivity) getActivity()).supportMultiForward()){
                contact_computer_ll.findViewById(R.id.arrow).setVisibility(View.GONE);
                contact_computer_ll.findViewById(com.branoro.R.id.checkbox).setVisibility(View.VISIBLE);
            }
        }
        mActionType = (OrganizationActionType) getArguments().get("actionType");
    }


    void clickContactGroup() {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity)getActivity()).changeFragment(GroupChooseFragment.newInstance());
        }
    }

    void clickContactOrganization() {
        if (getActivity() instanceof ContactChooserActivity) {
            ContactChooserActivity activity = (ContactChooserActivity) getActivity();
            // The first argument is 1 for single selection and 2 otherwise. An empty HashSet and
            // the activity's current uid list are also handed to the organization chooser.
            NewOrganizationFragment fragment = NewOrganizationFragment.newInstance(((ContactChooserActivity) getActivity()).getIsSingle() ? 1 : 2, new HashSet(), activity.getUidList(), new NewOrganizationAdapter.OnCheckChangeListener() {

                @Override
                public boolean beforeCheckChange(NewOrganizationAdapter.ViewHolder holder, OrganizationNode node) {
                    // The cast assumes that only OrganizationUser nodes reach this check.
                    OrganizationUser organizationUser = (OrganizationUser) node;
                    UserIdentifierInfo identifierInfo = UserIdentifierInfo.ConstantPool.obtain(organizationUser.getUid(), organizationUser.getAppkey(), organizationUser.getName());
                    identifierInfo.setMode(1);
                    // Returns false to block the change in two cases: the node is MapSDK's uid and
                    // the activity forbids choosing its own, or the mode-1 identifier is already
                    // in the original uid list. Example: own uid with isCanChooseOwn() false gives
                    // !(true && true), which is false.
                    return !(TextUtils.equals(node.getId(), MapSDK.getUid()) && !((ContactChooserActivity) getActivity()).isCanChooseOwn()) && !getOriginalUidList().contains(identifierInfo);
                }

                @Override
                public void onCheckChange(NewOrganizationAdapter.ViewHolder holder, Set<OrganizationNode> deptSet, Set<UserIdentifierInfo> userSet, @NonNull OrganizationNode node, boolean check) {
                    // When getIsChoonse() is true, the choice is added to or removed from the
                    // activity and the selection view refreshed. Otherwise the tapped node is
                    // returned at once through setResult.
                    if (((ContactChooserActivity) getActivity()).getIsChoonse()) {
                        OrganizationUser item = (OrganizationUser) node;
                        if (check) {
                            ((ContactChooserActivity) getActivity()).addUid(item.getId(), item.getAppkey(), item.getName());
                        } else {
                            ((ContactChooserActivity) getActivity()).removeUid(item.getId(), item.getAppkey(), 1);
                        }
                        ((ContactChooserActivity) getActivity()).refreshSelected();
                    } else {
                        // In this branch, nodes that are not OrganizationUser are accepted, and
                        // their appKey is passed as null.
                        String appKey = null;
                        if (node instanceof OrganizationUser) {
                            appKey = ((OrganizationUser) node).getAppkey();
                        }
                        ((ContactChooserActivity) getActivity()).setResult(node.getId(), appKey, false);
                    }
                }
            });
            ((ContactChooserActivity)getActivity()).changeFragment(fragment);
        }
    }

    void clickContactCreate() {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity)getActivity()).changeFragment(RosterChooseFragment.newInstance());
        }
    }

    void clickContactSession() {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity)getActivity()).changeFragment(SessionChooseFragment.newInstance());
        }
    }

    void clickSearch() {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity)getActivity()).changeFragment(new ContactSearchChooseFragment());
        }
    }

    void clickSearchAudio() {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity)getActivity()).changeFragment(new ContactSearchChooseFragment());
        }
    }

    void clickMyComputer() {
        if (getActivity() instanceof ContactChooserActivity) {
            // In multi-forward mode a tap flips the checkbox and adds or removes MapSDK's uid with
            // the base app key. Otherwise that uid is returned immediately with MIMClient's app
            // key.
            if(((ContactChooserActivity) getActivity()).supportMultiForward()){
                CheckBox checkBox = (CheckBox) contact_computer_ll.findViewById(com.branoro.R.id.checkbox);

                if(checkBox.isChecked()){
                    checkBox.setChecked(false);
                    ((ContactChooserActivity) getActivity()).removeUid(MapSDK.getUid(),
                            MapSDK.getBaseAppKey(),
                            1);
                }else{
                    checkBox.setChecked(true);
                    ((ContactChooserActivity) getActivity()).addUid(MapSDK.getUid(),
                            MapSDK.getBaseAppKey(),
                            null,
                            false);
                }
                ((ContactChooserActivity)getActivity()).refreshSelected();
            }else{
                ((ContactChooserActivity) getActivity()).setResult(MapSDK.getUid(), MIMClient.getAppKey(), false);
            }
        }
    }

    /**
     * Outside ContactChooserActivity this returns an empty set, so the original-list test in
     * beforeCheckChange then blocks nothing.
     */
    private Set<UserIdentifierInfo> getOriginalUidList(){
        if(getActivity() instanceof ContactChooserActivity){
            return ((ContactChooserActivity)getActivity()).getOriginalUidList();
        }
        return new LinkedHashSet<UserIdentifierInfo>();
    }

    @Override
    public void refresh(){
        // refresh is reached from both onResume and onEvent, and contact_computer_ll is null once
        // onDestroyView has unbound it, hence the null checks.
        if(null != getActivity() && null != contact_computer_ll && getActivity() instanceof ContactChooserActivity
                && ((ContactChooserActivity)getActivity()).supportMultiForward()){
            CheckBox checkBox = (CheckBox) contact_computer_ll.findViewById(com.branoro.R.id.checkbox);
            UserIdentifierInfo obtain = UserIdentifierInfo.ConstantPool.obtain(MapSDK.getUid(), MapSDK.getBaseAppKey());
            // The box is checked exactly when the activity's uid list contains an identifier for
            // MapSDK's uid and base app key, the same pair that clickMyComputer adds.
            checkBox.setChecked(((ContactChooserActivity) getActivity()).getUidList().contains(obtain));
        }
    }

    @Override
    public void onResume() {
        // Re-syncs the checkbox with the activity's selection on every resume.
        refresh();
        super.onResume();
    }

    /**
     * Delivered on the main thread, so refresh() may change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshMultiForwardEvent event){
        refresh();
    }
}
