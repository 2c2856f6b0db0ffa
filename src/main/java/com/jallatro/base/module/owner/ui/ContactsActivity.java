/*
 * Hosts ContactsFragment and returns the picked contacts to the caller. The extra "model_extra"
 * picks the mode, and mode 2 shows a confirm button for multiple selection. "extra_menu_name"
 * overrides the title. A single pick reaches handleFragmentMessage with code 1. A multiple pick is
 * read from the fragment when the confirm button is tapped. Both put the result under
 * "select_contacts_extra" with RESULT_OK and finish.
 */
package com.jallatro.base.module.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.lib.fragment.FragmentMessageListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseFragmentActivity;
import com.jallatro.base.module.owner.fragment.ContactsFragment;
import com.jallatro.base.module.owner.model.ContactInfo;

import java.util.ArrayList;

/**
 * 功能描述：通讯录，选择联系人界面，包括单选、多选
 */
@Route(name = "通讯录", path = "/base/owner/activity/contacts")
public class ContactsActivity extends BaseFragmentActivity implements View.OnClickListener, FragmentMessageListener {
    private ContactsFragment mContactsFragment;
    private String mTitleName;

    /**
     * Stays 0 when the extra is missing, so the confirm button stays hidden.
     */
    private int mCurrentModel = 0;

    @Override
    protected int bindLayoutId() {
        return R.layout.owner_contact_activity;
    }

    @Override
    protected void initBundles(Bundle bundle) {
        if (bundle != null) {
            mCurrentModel = bundle.getInt("model_extra", 0);
            mTitleName = bundle.getString("extra_menu_name");
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment; returning early
        // keeps a second copy from being added to the container.
        if (savedInstanceState != null) {
            mContactsFragment = (ContactsFragment) fm.findFragmentById(R.id.contact_fl);
            if (mContactsFragment != null) {
                return;
            }
        }
        FragmentTransaction ft = fm.beginTransaction();
        // Receives the full intent extras, so the fragment sees the same mode as this screen.
        mContactsFragment = ContactsFragment.getInstance(getIntent().getExtras());
        ft.add(R.id.contact_fl, mContactsFragment);

        ft.commit();
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        ((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(mTitleName) ? findString(R.string.contact_title) : mTitleName);

        // model 2: multiple selection, confirmed with the right button
        if (2 == mCurrentModel) {
            Button rBtn = (Button) findViewById(R.id.RButton);
            rBtn.setVisibility(View.VISIBLE);
            rBtn.setText(R.string.ok);
            rBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LButton) {
            finish();
        } else if (v.getId() == R.id.RButton) {
            if (mContactsFragment != null) {

                ArrayList<ContactInfo> mData = mContactsFragment.getChooseResult();
                // A null or empty selection does nothing and the screen stays open.
                if (mData != null && !mData.isEmpty()) {
                    // Reusing the launching intent as result data sends the caller's own extras
                    // back along with the selection.
                    Intent i = getIntent();
                    i.putExtra("select_contacts_extra", mData);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        }
    }


    /**
     * This screen issues no requests of its own, so there is nothing to handle.
     */
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
    }

    @Override
    public void handleFragmentMessage(String tag, int code, Object obj) {
        // code 1: a single contact was picked in the fragment
        if (1 == code) {
            Intent i = getIntent();
            // A single ContactInfo goes under the same key that multiple mode fills with a list,
            // so the caller must read it according to the mode it asked for.
            i.putExtra("select_contacts_extra", (ContactInfo) obj);
            setResult(RESULT_OK, i);
            finish();
        }
    }
}
