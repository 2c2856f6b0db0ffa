/*
 * Lets the user pick which community (project) to work in, with a name search. Loading fetches the
 * authorized list over the network, and then, on success or failure, reads it from the local
 * database and shows a recently selected group followed by an all projects group. Tapping an entry
 * stores its id in preferences and sends the change request. A screen opened from login then
 * returns RESULT_OK. Otherwise owner info, the user menu and, when a routed order service exists,
 * its order-status request run in that order before the screen finishes. All replies come to
 * onProcessSuccessResult and onProcessFailResult and are told apart by action id.
 */
package com.jallatro.base.module.owner.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.net.simple.RequestBuilder;
import com.framework.lib.util.KeyboardUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.adapter.CommunityAdapter;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.base.module.owner.model.CommunityInfo;
import com.jallatro.base.service.RequestBusinessApiService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能描述：切换社区
 */
@Route(name = "切换项目", path = "/base/owner/activity/change_community")
public class ChangeCommunityActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, TextView.OnEditorActionListener {
    /**
     * Intent extra key; when true, a successful switch closes with RESULT_OK instead of refreshing
     * owner info and menu.
     */
    public static final String IS_FROM_LOGIN = "is_from_login";
    private RecyclerView mRv;
    /**
     * Backing list shared with the adapter; header rows (a CommunityInfo with only name set) sit
     * among the real entries.
     */
    private List<CommunityInfo> mCommunityDatas;
    private CommunityAdapter mCommunityAdapter;
    private EditText mSearchEt;


    /**
     * Action id returned by the routed order service; stays -1 until requestOrderStatusList finds
     * that service.
     */
    private int mOrderStatusRequestAction = -1;

    private boolean mIsFromLogin;

    @Override
    protected int bindLayoutId() {
        return R.layout.owner_activity_change_community;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mRv = (RecyclerView) findViewById(R.id.rv);
        mSearchEt = (EditText) findViewById(R.id.search_content_et);
        mSearchEt.setHint("请输入项目名称");


        mRv.setLayoutManager(new LinearLayoutManager(this));
        mCommunityDatas = new ArrayList<>();
        mCommunityAdapter = new CommunityAdapter(mCommunityDatas);

        mCommunityAdapter.bindToRecyclerView(mRv);

        // Created cancelable with the loading text; it is shown only later by showLoadingDialog.
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.search_tv).setOnClickListener(this);

        mCommunityAdapter.setOnItemClickListener(this);

        mSearchEt.setOnEditorActionListener(this);

    }

    @Override
    protected void initDatas() {
        String titleName = null;
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            titleName = bundle.getString("extra_menu_name");
            mIsFromLogin = bundle.getBoolean(IS_FROM_LOGIN);
        }
        // An absent or empty menu name falls back to the default title.
        if (TextUtils.isEmpty(titleName)) {
            titleName = findString(R.string.change_community_title);
        }
        ((TextView) findViewById(R.id.title)).setText(titleName);

        showLoadingDialog();
        // Success and failure of this network call both lead to the unfiltered database read.
        processNetAction(UserProcessor.getInstance(), UserRequestSetting.GET_AUTH_COMMUNITY, null);

    }

    @Override
    public void onClick(View v) {
        int vID = v.getId();
        if (vID == R.id.LButton) {
            finish();
        } else if (vID == R.id.search_tv) {
            // Recreating the dialog restores the cancelable loading state, which a tap on an entry
            // may have switched to non-cancelable submitting.
            createLoadingDialog(true, R.string.loading);
            String searchStr = mSearchEt.getText().toString();
            KeyboardUtils.hideSoftInput(mSearchEt);
            // Even an empty search passes a non-null string, so the recently selected group is
            // left out of search results.
            requestCommunityDb(searchStr);
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is consumed; any other action returns false and keeps its
        // default handling.
        boolean handle = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                createLoadingDialog(true, R.string.loading);
                String searchStr = mSearchEt.getText().toString();
                KeyboardUtils.hideSoftInput(mSearchEt);
                requestCommunityDb(searchStr);
                handle = true;
                break;

            default:
                break;
        }

        return handle;
    }

    /**
     * The name travels as the request data; null marks an unfiltered load, which is the only kind
     * that builds the recent group.
     */
    private void requestCommunityDb(String organName) {
        showLoadingDialog();
        processLocalAction(UserProcessor.getInstance(), UserRequestSetting.GET_AUTH_COMMUNITY_DB, organName);
    }

    /**
     * Returns false when no order service is routed, letting the caller finish at once; the stored
     * action id lets its reply be recognised later.
     */
    private boolean requestOrderStatusList() {
        RequestBusinessApiService requestApiService = (RequestBusinessApiService) ARouter.getInstance().build("/order/order/service/request_order_service").navigation();
        if (requestApiService != null) {
            RequestBuilder builder = requestApiService.request(this, null);
            mOrderStatusRequestAction = builder.getActionId();
            return true;
        }

        return false;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (mCommunityDatas != null && mCommunityDatas.size() > position) {
            CommunityInfo communityInfo = mCommunityDatas.get(position);
            // Header rows have no organId, so they are ignored here along with the entry already
            // in use.
            if (communityInfo.hasSelected || TextUtils.isEmpty(communityInfo.organId)) {
                return;
            }

            // The id is stored before the server call, so it joins the recent list even if the
            // change later fails.
            UserInfoPreferences.getInstance().addSelectedOrganIds(communityInfo.organId);
            setLoadingDialogMessage(R.string.submiting);
            // Non-cancelable while the chain of change, owner info, menu and order requests runs.
            setLoadingDialogCanelable(false);
            showLoadingDialog();
            processNetAction(UserProcessor.getInstance(), UserRequestSetting.CHANGE_COMMUNITY, communityInfo.organId);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        if (request.getActionId() == UserRequestSetting.GET_AUTH_COMMUNITY_DB) {
            dismissLoadingDialog();

            List<CommunityInfo> datas = (List<CommunityInfo>) response.getResultData();
            mCommunityDatas.clear();
            if (datas != null) {

                List<CommunityInfo> tempMadeList = new ArrayList<CommunityInfo>(3);
                List<CommunityInfo> tempAllList = new ArrayList<CommunityInfo>();
                CommunityInfo communityInfo;
                for (Iterator<CommunityInfo> iterator = datas.iterator(); iterator.hasNext(); ) {
                    communityInfo = iterator.next();

                    // Entries selected before form the recent group only on an unfiltered load;
                    // they are still also added to the all group, so they appear twice.
                    if (request.getRequestData() == null && communityInfo.hasBeSelectedBefored) {
                        if (tempMadeList.isEmpty()) {
                            CommunityInfo group = new CommunityInfo();
                            group.name = "最近选择";
                            tempMadeList.add(group);
                        }
                        tempMadeList.add(communityInfo);
                    }
                    // Headers are added only once a real entry exists, so an empty result leaves
                    // the list empty and the empty view shows.
                    if (tempAllList.isEmpty()) {
                        CommunityInfo group = new CommunityInfo();
                        group.name = "全部项目";
                        tempAllList.add(group);
                    }
                    tempAllList.add(communityInfo);
                }

                //最近选择排序
                List<String> selectedOrganIds = UserInfoPreferences.getInstance().getSelectedOrganIds();
                // Reorders the recent entries to follow the stored id order, keeping the header
                // first. Example: stored [B, A] and recent [header, A, B, C] gives [header, B, A];
                // C is dropped because its id is not stored.
                if (selectedOrganIds != null && !selectedOrganIds.isEmpty() && tempMadeList != null && !tempMadeList.isEmpty()) {
                    List<CommunityInfo> sortList = new ArrayList<>(3);
                    sortList.add(tempMadeList.get(0));
                    for (String orainId : selectedOrganIds) {

                        for (CommunityInfo communityInfo2 : tempMadeList) {
                            if (TextUtils.equals(orainId, communityInfo2.organId)) {
                                sortList.add(communityInfo2);
                                break;
                            }
                        }
                    }

                    tempMadeList.clear();
                    tempMadeList.addAll(sortList);
                    sortList.clear();
                }

                mCommunityDatas.addAll(tempMadeList);
                mCommunityDatas.addAll(tempAllList);
                datas.clear();

            }
            mCommunityAdapter.notifyDataSetChanged();
            // The empty view is attached only after the first database load, and only once.
            if (mCommunityAdapter.getEmptyView() == null) {
                mCommunityAdapter.setEmptyView(R.layout.common_empty);
            }
        } else if (request.getActionId() == UserRequestSetting.GET_AUTH_COMMUNITY) {
            // The loading dialog stays up until the database result dismisses it.
            requestCommunityDb(null);
        } else if (request.getActionId() == UserRequestSetting.CHANGE_COMMUNITY) {
            // A non-zero code stops the chain and shows the server's message.
            if (response.getResultCode() != 0) {
                dismissLoadingDialog();
                show(response.getResultDesc());
                return;
            }
            if (mIsFromLogin) {
                setResult(RESULT_OK);
                finish();
            } else {
                // Not from login, so the owner profile is refreshed before the menu.
                processNetAction(UserProcessor.getInstance(), UserRequestSetting.GET_OWNER_INFO_V2, null);
            }
        } else if (request.getActionId() == UserRequestSetting.GET_OWNER_INFO_V2) {
            if (response.getResultCode() != 0) {
                dismissLoadingDialog();
                show(response.getResultDesc());
                return;
            }

            processNetAction(UserProcessor.getInstance(), UserRequestSetting.GET_USER_MENU_V2, null, true);
        } else if (request.getActionId() == UserRequestSetting.GET_USER_MENU_V2) {
            if (response.getResultCode() != 0) {
                dismissLoadingDialog();
                show(response.getResultDesc());
                return;
            }
            Boolean result = (Boolean) response.getResultData();
            // True continues to the order-status step; false ends with a no-menu message and the
            // screen stays open.
            if (result) {
                if (!requestOrderStatusList()) {
                    successAction();
                }
            } else {
                dismissLoadingDialog();
                show(R.string.no_menu_data);
            }
        } else if (request.getActionId() == mOrderStatusRequestAction) {
            successAction();
        }
    }

    /**
     * Shared end of a successful switch, with or without the order-status step.
     */
    private void successAction() {
        dismissLoadingDialog();
        show("切换项目成功");
        finish();
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // The base class handles the failure first. Falling back to the database shows the stored
        // list when the network fails, with no second showLoadingDialog because it is already
        // showing.
        super.onProcessFailResult(request, response);
        if (request.getActionId() == UserRequestSetting.GET_AUTH_COMMUNITY) {

            processLocalAction(UserProcessor.getInstance(), UserRequestSetting.GET_AUTH_COMMUNITY_DB, null);
        } else if (request.getActionId() == mOrderStatusRequestAction) {
            successAction();
        }

    }


}
