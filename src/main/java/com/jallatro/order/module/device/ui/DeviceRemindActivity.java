/*
 * Shows a paged list of device reminders that can be filtered by device name or by device code.
 * Every fetch goes through request, which builds a queryEquipmentInstMsgList JSON body from
 * mPageNo and the two search fields and hands it to DeviceProcessor as the DEVICE_REMIND action.
 * The answer comes back in onProcessSuccessResult or onProcessFailResult. mPageNo is the shared
 * cursor: pull-down, a search and clearing the search box set it to 1, and each non-empty page
 * moves it forward by one. setShowContentView ends both refresh animations and switches between
 * the list and the empty view.
 */
package com.jallatro.order.module.device.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshScrollView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.device.action.DeviceSetting;
import com.jallatro.order.module.device.adapter.DeviceRemindAdapter;
import com.jallatro.order.module.device.logic.DeviceProcessor;
import com.jallatro.order.module.device.model.DeviceRemindInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:设备提醒
 */
@Route(path = "/order/device/activity/device_remind", name = "设备提醒")
public class DeviceRemindActivity extends BaseActivity{

    private TextView mTitleTv;
    private Button mBtnBack;
    private LinearLayout mNameCodeLl;
    private TextView mCategoryTv;
    private EditText mSearchNameEt;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private View mEmptyView;
    private ListView mListView;
    private DeviceRemindAdapter mAdapter;
    /**
     * Backing list shared with mAdapter. It is cleared and appended in place, so each change is
     * followed by notifyDataSetChanged to keep the ListView in step.
     */
    private List<DeviceRemindInfo.DeviceBean> mDatas=new ArrayList<>();
    /**
     * At most one of these two holds a search term, because a search fills the field for the
     * chosen category and blanks the other. Both start as null, and JSONObject.put with a null
     * value drops the key, so the first request sends neither filter.
     */
    private String mSearchDeviceName;
    private String mSearchDeviceCode;


    /**
     * 1-based number of the next page to ask for, with 10 rows per page as set in request.
     */
    private int mPageNo = 1;

    @Override
    protected int bindLayoutId() {
        return R.layout.device_remind_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTitleTv = (TextView) findViewById(R.id.title);
        mBtnBack = (Button) findViewById(R.id.LButton);
        mNameCodeLl= (LinearLayout) findViewById(R.id.name_code_ll);
        mCategoryTv= (TextView) findViewById(R.id.category_tv);
        mSearchNameEt= (EditText) findViewById(R.id.search_name_et);
        mPullToRefreshScrollView= (PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);
        // The list sits inside the ScrollView that the pull-to-refresh widget wraps. The content
        // layout is inflated and added as its child, so the empty view and the list must be looked
        // up in contentView rather than in the activity layout.
        ScrollView mScrollView = mPullToRefreshScrollView.getRefreshableView();
        mScrollView.setVerticalScrollBarEnabled(false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.device_remind_content_layout, null);
        mScrollView.addView(contentView);
        mEmptyView=contentView.findViewById(R.id.empty_view);
        mListView= (ListView) contentView.findViewById(R.id.list_view);
        mTitleTv.setText(R.string.device_remind);
        // The dialog is created once here. request shows it, and the result handlers dismiss it.
        createLoadingDialog(true,R.string.loading);
        // The adapter is given mDatas itself, so later changes to that list are what the ListView
        // shows.
        mAdapter = new DeviceRemindAdapter(this, mDatas, R.layout.device_remind_view_item);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down reloads from page 1 without the loading dialog, and the success
                // handler then replaces the whole list.
                mPageNo=1;
                request(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up keeps mPageNo, which already points past the last non-empty page
                // received.
                request(true);
            }
        });
        mNameCodeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh popup is built on each tap to pick whether the box searches by name or
                // by code.
                View contentView = LayoutInflater.from(DeviceRemindActivity.this).inflate(R.layout.material_search_category_window_layout, null);
                final PopupWindow popupWindow = new PopupWindow(contentView, findDimension(R.dimen.x218), findDimension(R.dimen.x222));
                TextView tvName= (TextView) contentView.findViewById(R.id.name_tv);
                TextView tvCode= (TextView) contentView.findViewById(R.id.code_tv);
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the label and the hint change here. The category is read back from
                        // mCategoryTv's text when a search is run.
                        mCategoryTv.setText(R.string.category_name);
                        mSearchNameEt.setHint(R.string.input_device_name);
                        popupWindow.dismiss();
                    }
                });
                tvCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCategoryTv.setText(R.string.category_code);
                        mSearchNameEt.setHint(R.string.input_device_code);
                        popupWindow.dismiss();
                    }
                });
                // With a background drawable set, outside touch and focus let a tap outside the
                // popup dismiss it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(mNameCodeLl, findDimension(R.dimen.x_20), findDimension(R.dimen.x_24));
                }
            }
        });
        mSearchNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The category is found by comparing the label text with the two string
                    // resources. If it matches neither, both search fields keep their previous
                    // values.
                    if (findString(R.string.category_name).equals(mCategoryTv.getText().toString().trim())) {
                        mSearchDeviceName = mSearchNameEt.getText().toString().trim();
                        mSearchDeviceCode="";
                    } else if (findString(R.string.category_code).equals(mCategoryTv.getText().toString().trim())) {
                        mSearchDeviceCode = mSearchNameEt.getText().toString().trim();
                        mSearchDeviceName="";
                    }
                    // Old rows are removed before page 1 of the new search is asked for, so
                    // results from the previous filter don't stay on screen while it loads.
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                    mPageNo=1;
                    request(true);
                    return true;
                }
                return false;
            }
        });
        mSearchNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit that leaves the box empty, including deleting the last character,
                // clears both filters and reloads page 1 with the loading dialog.
                if(TextUtils.isEmpty(s.toString())){
                    mSearchDeviceCode="";
                    mSearchDeviceName="";
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                    mPageNo=1;
                    request(true);
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        request(true);
    }

    private void request(boolean showLoading){
        if(showLoading){
            showLoadingDialog();
        }
        try {
            JSONObject requestJson = new JSONObject();
            // Every request carries the organisation and user from UserInfoPreferences plus the
            // current page, a fixed page length of 10 and both search fields.
            requestJson.put("code", "queryEquipmentInstMsgList");
            requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
            requestJson.put("userId", UserInfoPreferences.getInstance().getUserId());
            requestJson.put("pageNo", mPageNo);
            requestJson.put("pageLength", 10);
            requestJson.put("equipmentInstName", mSearchDeviceName);
            requestJson.put("equipmentInstCode", mSearchDeviceCode);

            HashMap<String, String> requestData = new HashMap<String, String>();
            requestData.put("requestJson", requestJson.toString());
            // The reply arrives later in onProcessSuccessResult or onProcessFailResult, identified
            // there by DEVICE_REMIND.
            processNetAction(DeviceProcessor.getInstance(), DeviceSetting.DEVICE_REMIND, requestData);
        } catch (JSONException e) {
            // If the JSON can't be built, no request is sent, so the dialog opened above is closed
            // here.
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        // A nonzero result code shows the server's message, keeps the current rows and only ends
        // the refresh state.
        if (response.getResultCode() != 0) {
            show(response.getResultDesc());
            setShowContentView();
            return;
        }
        if(request.getActionId()==DeviceSetting.DEVICE_REMIND){
            if (response.getResultData() != null) {
                DeviceRemindInfo info = (DeviceRemindInfo) response.getResultData();
                // The title shows the server's total count through the device_remind_title format,
                // not the number of rows loaded so far.
                mTitleTv.setText(String.format(findString(R.string.device_remind_title),info.totalCount));
                // Page 1 replaces the list, even when it is empty, and later pages append. For
                // example, at mPageNo 1 the list is cleared, 10 rows are added, and the next
                // pull-up asks for page 2.
                if (mPageNo == 1) {
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                }
                // A null or empty page leaves mPageNo unchanged, so the next pull-up asks for the
                // same page again.
                if (info.result != null && info.result.size() > 0) {
                    mPageNo++;
                    mDatas.addAll(info.result);
                    mAdapter.notifyDataSetChanged();
                }
            }
            setShowContentView();
        }

    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        if(request.getActionId()==DeviceSetting.DEVICE_REMIND){
            setShowContentView();
        }
    }

    /**
     * Both refresh animations are stopped before the empty check so the widget isn't left spinning
     * either way.
     */
    private void setShowContentView(){
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        dismissLoadingDialog();
        // With no rows, both pull directions are turned off. Only a search or clearing the box can
        // then start a new request.
        if (mDatas.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mPullToRefreshScrollView.setPullRefreshEnabled(false);
            mPullToRefreshScrollView.setPullLoadEnabled(false);
        } else {
            // INVISIBLE hides the empty view but keeps its space in the layout.
            mEmptyView.setVisibility(View.INVISIBLE);
            mPullToRefreshScrollView.setPullRefreshEnabled(true);
            mPullToRefreshScrollView.setPullLoadEnabled(true);
        }
    }
}
