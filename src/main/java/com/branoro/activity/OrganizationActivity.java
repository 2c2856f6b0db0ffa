package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.ConnectApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.core.impl.Organization;
import com.branoro.fragment.NewOrganizationFragment;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.utils.FragmentUtil;
import com.solrorix.dc.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * The company directory: the department tree, opened at the given user's department, or at my
 * own.
 */
public class OrganizationActivity extends McBaseActivity {
    private static final String USER_EXTRA = "user";

    public static void start(Context context, OrganizationUser user) {
        Intent intent = new Intent(context, OrganizationActivity.class);
        intent.putExtra(USER_EXTRA, user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization);
        getCustomActionBar().setTitle(getString(R.string.organization));
        OrganizationUser user = (OrganizationUser) getIntent().getSerializableExtra(USER_EXTRA);
        if (user != null) {
            show(user);
            return;
        }
        Organization.getInstance(this)
                .getUser(OrgRequestHeaderBuilder.max(), MapSDK.getUid(), ConnectApplication.getInstance().getBaseAppKey())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<OrganizationUser>bindToLifecycle())
                .subscribe(new Consumer<OrganizationUser>() {
                    @Override
                    public void accept(OrganizationUser organizationUser) throws Exception {
                        show(organizationUser);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private void show(OrganizationUser user) {
        FragmentUtil.replaceFragment(getSupportFragmentManager(), NewOrganizationFragment.newInstance(user), R.id.container);
    }
}
