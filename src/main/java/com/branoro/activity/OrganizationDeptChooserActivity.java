package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.branoro.adapter.NewOrganizationAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.core.impl.Organization;
import com.branoro.fragment.NewOrganizationFragment;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.utils.FragmentUtil;
import com.solrorix.dc.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Picks departments for a new group: OK returns the people of the chosen departments as
 * "uids_identifier_json" (a JSON list of UserIdentifierInfo) and the departments' names as
 * "group_name", as CreateGroupActivity expects of its choosers.
 */
public class OrganizationDeptChooserActivity extends McBaseActivity {

    @BindView(R.id.selected)
    android.support.v7.widget.RecyclerView selected;
    @BindView(R.id.confirm_layout)
    View confirm_layout;
    @BindView(R.id.ok)
    Button btOk;

    private final Set<OrganizationNode> deptSet = new LinkedHashSet<>();
    private final Set<UserIdentifierInfo> userSet = new LinkedHashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_dept_chooser);
        ButterKnife.bind(this);
        getCustomActionBar().setTitle(getString(R.string.dept_chooser, 0));
        selected.setVisibility(View.GONE);
        btOk.setEnabled(false);
        NewOrganizationFragment fragment = NewOrganizationFragment.newInstance(NewOrganizationFragment.MODE_SELECT_DEPT, deptSet, userSet,
                new NewOrganizationAdapter.OnCheckChangeListener() {
                    @Override
                    public void onCheckChange(NewOrganizationAdapter.ViewHolder holder, Set<OrganizationNode> depts, Set<UserIdentifierInfo> users,
                                              OrganizationNode node, boolean isChecked) {
                        int size = depts == null ? 0 : depts.size();
                        getCustomActionBar().setTitle(getString(R.string.dept_chooser, size));
                        btOk.setEnabled(size > 0);
                    }
                });
        FragmentUtil.replaceFragment(getSupportFragmentManager(), fragment, R.id.container);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnChosen();
            }
        });
    }

    private void returnChosen() {
        final List<String> names = new ArrayList<>();
        List<Observable<List<OrganizationUser>>> requests = new ArrayList<>();
        for (OrganizationNode node : deptSet) {
            if (node instanceof OrganizationDepart) {
                OrganizationDepart depart = (OrganizationDepart) node;
                names.add(depart.getName());
                requests.add(Organization.getInstance(this).getUsersByDepart(OrgRequestHeaderBuilder.min(), depart.getDepartmentNumber()));
            }
        }
        showLoading(false);
        Observable.concat(requests)
                .toList()
                .map(new Function<List<List<OrganizationUser>>, String>() {
                    @Override
                    public String apply(List<List<OrganizationUser>> lists) throws Exception {
                        Set<UserIdentifierInfo> people = new LinkedHashSet<>();
                        for (List<OrganizationUser> users : lists) {
                            for (OrganizationUser user : users) {
                                people.add(new UserIdentifierInfo(user.getUid(), user.getAppkey(), user.getCn()));
                            }
                        }
                        return new Gson().toJson(new ArrayList<>(people));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String json) throws Exception {
                        hideLoading();
                        Intent data = new Intent();
                        data.putExtra("uids_identifier_json", json);
                        data.putExtra("group_name", TextUtils.join("、", names));
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        MLog.e(throwable);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamCreatedEvent event) {
        finish();
    }
}
