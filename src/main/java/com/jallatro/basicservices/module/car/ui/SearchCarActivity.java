/*
 * Lets the user type a plate number and sends it, with the job community id, through
 * SearchCarProcessor. It then shows the returned owner name, phone and house info, or an empty
 * view when nothing matched. A search starts from the search button or the keyboard's search key,
 * and the loading dialog shown before the request is dismissed when the result arrives. mCarInfo
 * holds the last match, and the call icon dials its number once CALL_PHONE is granted.
 */
package com.jallatro.basicservices.module.car.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.permission.PermissionUtils;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.car.action.SearchCarSetting;
import com.jallatro.basicservices.module.car.logic.SearchCarProcessor;
import com.jallatro.basicservices.module.car.model.SearchCarInfo;

import java.util.HashMap;

@Route(path = "/basicservices/car/activity/search_car", name = "车辆查询")
public class SearchCarActivity extends BaseActivity implements View.OnClickListener {

    EditText mSearchEt;//搜索框
    TextView mNameTv;
    TextView mTelTv;
    TextView mAddrTv;

    LinearLayout mContentLl;
    LinearLayout mEmptyLl;

    /**
     * Last shown result; null before any match and after a search that found nothing, which keeps
     * the call icon idle.
     */
    SearchCarInfo mCarInfo;

    @Override
    protected int bindLayoutId() {
        return R.layout.car_search_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(R.string.search_car_title);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mTelTv = (TextView) findViewById(R.id.tel_tv);
        mAddrTv = (TextView) findViewById(R.id.addr_tv);
        mContentLl = (LinearLayout) findViewById(R.id.content_ll);
        mEmptyLl = (LinearLayout) findViewById(R.id.normal_empty);
        mSearchEt.setHint(R.string.search_car_hint);
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.call_iv).setOnClickListener(this);

        // Makes the keyboard's action key a search key, so the listener below receives
        // IME_ACTION_SEARCH.
        mSearchEt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) mSearchEt.getContext().getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard, using the focused view's window token, before the search
                    // is sent.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    requestData();
                    // True marks the search action as handled; any other action returns false and
                    // keeps the default behaviour.
                    result = true;
                }
                return result;
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    /**
     * Sends a SEARCH request with the job community id and the typed plate; empty text only shows
     * the hint as a message. Example: typing A12345 sends communityId plus plateNo=A12345, and the
     * reply arrives in onProcessSuccessResult.
     */
    private void requestData() {
        String plateNo = mSearchEt.getText().toString();
        if (!TextUtils.isEmpty(plateNo)) {
            // Shown before the request so the dismiss in onProcessSuccessResult pairs with it.
            showLoadingDialog();
            HashMap<String, String> requestData = new HashMap<>();
            requestData.put("communityId", UserInfoPreferences.getInstance().getJobCommunityId());
            requestData.put("plateNo", plateNo);
            processNetAction(SearchCarProcessor.getInstance(), SearchCarSetting.SEARCH, requestData);
        } else {
            show(R.string.search_car_hint);
        }
    }

    /**
     * CALL_PHONE is checked at runtime below; ACTION_CALL is started only from onGranted.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.LButton) {
            finish();
        } else if (vid == R.id.search_btn) {
            requestData();
        } else if (vid == R.id.call_iv) {
            // Dialing needs a loaded result with a non-empty phone number; otherwise the tap does
            // nothing.
            if (mCarInfo != null && !TextUtils.isEmpty(mCarInfo.telNo)) {
                PermissionUtils.permission(android.Manifest.permission.CALL_PHONE)
                        .callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mCarInfo.telNo));
                                startActivity(in);
                            }

                            // A refused permission is ignored: no call and no message.
                            @Override
                            public void onDenied() {

                            }
                        })
                        .request();
            }
        }
    }

    /**
     * A non-zero result code shows the server's description and leaves the previous result on
     * screen. Code 0 with data fills the three fields and shows the content area. Code 0 without
     * data clears everything and shows the empty layout.
     */
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        if (response.getResultCode() != 0) {
            show(response.getResultDesc());
        } else {
            if (response.getResultData() != null) {
                mCarInfo = (SearchCarInfo) response.getResultData();
                mNameTv.setText(mCarInfo.userName);
                mTelTv.setText(mCarInfo.telNo);
                mAddrTv.setText(mCarInfo.houseInfo);

                mContentLl.setVisibility(View.VISIBLE);
                mEmptyLl.setVisibility(View.GONE);
            } else {
                // Clearing mCarInfo keeps the call icon from dialing the previous owner's number.
                mCarInfo = null;
                mNameTv.setText("");
                mTelTv.setText("");
                mAddrTv.setText("");
                mContentLl.setVisibility(View.GONE);
                mEmptyLl.setVisibility(View.VISIBLE);
            }
        }
    }
}
