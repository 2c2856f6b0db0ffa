/*
 * Shows contacts grouped by index letter in an expandable list and lets the user either dial a
 * contact, pick one, or toggle several, depending on the mode passed in the arguments. The
 * contacts come back from one network action and are stored twice. mGroupsName and mGroups are the
 * lists the adapter displays and the search box filters in place. saveGroupsName and saveGroups
 * keep the full set, and both sets share the same ContactInfo objects, so selection flags survive
 * filtering. When opened from a work order, picking a contact first queries that staff member's
 * pending order count and may show a warning before the choice is passed to the activity.
 */
package com.jallatro.base.module.owner.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.permission.PermissionUtils;
import com.framework.lib.util.DoubleClickUtils;
import com.framework.lib.util.KeyboardUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.list.LetterListView;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.adapter.ContactAdapter;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.base.module.owner.model.ContactInfo;
import com.jallatro.base.view.dialog.JallatroAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

@Route(name = "通讯录页面", path = "/base/owner/fragment/contacts")
public class ContactsFragment extends BaseFragment {

    /**
     * Arguments key and values for the entrance type; only FROM_ORDER changes behaviour, by adding
     * the pending-order query before a pick is reported.
     */
    public static final String ENTRANCE_TYPE_EXTRA = "entrance_type";
    public static final int NONE = 0;
    public static final int FROM_ORDER = 1;

    //模式选择入口时设置，用来标记需要限制
    public static final String IS_NEED_LIMIT = "is_need_limit";

    //无选择，点击拨打电话
    public static final int JUST_READ = 0;
    //单选
    public static final int SINGLE_CHOOSE = 1;
    //多选
    public static final int MULI_CHOOSE = 2;

    /**
     * Side index of letters; touching a letter shows it in mTvLetter and jumps to the matching
     * group.
     */
    private LetterListView mLetterListView;
    private TextView mTvLetter;

    private ExpandableListView mExpandableListView;

    /**
     * Group keys currently displayed, sorted with "#" last; screenData clears and refills this
     * same list object.
     */
    private ArrayList<String> mGroupsName;

    /**
     * Contacts per group key currently displayed; during a search it holds new lists containing
     * only the matching contacts.
     */
    private HashMap<String, ArrayList<ContactInfo>> mGroups;

    //选择模式
    private int mCurrentModel = JUST_READ;

    /**
     * Created only after the contacts response arrives, so methods that call notifyDataSetChanged
     * on it need that response first.
     */
    private ContactAdapter mAdapter;

    public static final String MODEL_EXTRA = "model_extra";
    public static final String SELECTED_CONTACTS_EXTRA = "select_contacts_extra";

    //已选联系人id
    private ArrayList<String> mHasSelectedIds;

    //是否是从工单进来
    private int mEntranceType = NONE;

    //是否需要限制分配
    private boolean mIsNeedLimit;

    /**
     * Full, unfiltered contacts per key, filled once from the response; stays null until then,
     * which the public selection methods use as their guard.
     */
    private HashMap<String, ArrayList<ContactInfo>> saveGroups;

    /**
     * Full key order matching saveGroups, used to rebuild the display and to walk every contact in
     * a stable order.
     */
    private ArrayList<String> saveGroupsName;

    private EditText etSearchCommunity;

    private ImageView mSearchBtn;

    private TextView mSearchTxt;

    /**
     * Builds the fragment with its arguments; initBundles reads the keys defined above from this
     * bundle.
     */
    public static ContactsFragment getInstance(Bundle bundle) {
        ContactsFragment fragment = new ContactsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.owner_contact_fragment;
    }

    @Override
    protected void initBundles(Bundle bundle) {
        if (bundle != null) {
            // Missing keys fall back to read-only mode, no entrance and no limit;
            // getStringArrayList leaves mHasSelectedIds null when the key is absent.
            mCurrentModel = bundle.getInt(MODEL_EXTRA, JUST_READ);
            mHasSelectedIds = bundle.getStringArrayList(SELECTED_CONTACTS_EXTRA);
            mEntranceType = bundle.getInt(ENTRANCE_TYPE_EXTRA, NONE);
            mIsNeedLimit = bundle.getBoolean(IS_NEED_LIMIT, false);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        mTvLetter = (TextView) findViewById(R.id.tvLetter);
        mLetterListView = (LetterListView) findViewById(R.id.letterListView);
        // The list shows normal_empty whenever the adapter has no groups, including when a search
        // matches nothing.
        mExpandableListView.setEmptyView(findViewById(R.id.normal_empty));
        etSearchCommunity = (EditText) findViewById(R.id.search_et);
        // Every edit to the search box refilters the list through mWatcher.
        etSearchCommunity.addTextChangedListener(mWatcher);
        mSearchBtn = (ImageView) findViewById(R.id.search_btn);
        mSearchTxt = (TextView) findViewById(R.id.search_tip);
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        // While the box has focus, the search icon and tip are hidden and a hint is shown; on
        // losing focus they return only if the box is empty, so typed text stays visible.
        etSearchCommunity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mSearchBtn.setVisibility(View.GONE);
                    mSearchTxt.setVisibility(View.GONE);
                    etSearchCommunity.setHint("请输入姓名或电话号码");
                    KeyboardUtils.toggleSoftInput();
                } else {
                    if (TextUtils.isEmpty(etSearchCommunity.getText())) {
                        mSearchBtn.setVisibility(View.VISIBLE);
                        mSearchTxt.setVisibility(View.VISIBLE);
                        etSearchCommunity.setHint("");
                        KeyboardUtils.hideSoftInput(etSearchCommunity);
                    }
                }
            }
        });
        // Returning true consumes the header tap, so tapping a group header does not collapse or
        // expand it.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                return true;
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // Taps that DoubleClickUtils reports as repeated within 200 are ignored. Positions
                // index the displayed, possibly filtered, lists.
                if (!DoubleClickUtils.isMuitClick(200)) {
                    if (SINGLE_CHOOSE == mCurrentModel) {
                        // In single mode the contact is reported with code 1, unless the entrance
                        // is a work order; then the report waits for the pending-order reply.
                        ContactInfo contactInfo = mGroups.get(mGroupsName.get(groupPosition)).get(childPosition);
                        //工单进来，需要查询待办工单数
                        if (FROM_ORDER == mEntranceType) {
                            requestStaffPendingOrderNums(contactInfo.contactID);
                        } else {
                            sendMessageToActivity(1, contactInfo);
                        }
                    } else if (MULI_CHOOSE == mCurrentModel) {
                        ContactInfo contactInfo = mGroups.get(mGroupsName.get(groupPosition)).get(childPosition);
                        // Only selecting goes through the pending-order query; deselecting toggles
                        // at once. The positions are saved because the reply arrives later and the
                        // dialog handler must find the same contact again.
                        if (FROM_ORDER == mEntranceType && !contactInfo.hasSelected) {
                            mSelectedGroupPosition = groupPosition;
                            mSelectedChildPosition = childPosition;
                            requestStaffPendingOrderNums(contactInfo.contactID);
                        } else {
                            contactInfo.hasSelected = !contactInfo.hasSelected;
                            sendMessageToActivity(2, contactInfo);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Read-only mode dials: an empty number only shows a message, otherwise
                        // CALL_PHONE is requested.
                        final String tel = mGroups.get(
                                mGroupsName.get(groupPosition)).get(childPosition).phoneNumber;
                        if (!TextUtils.isEmpty(tel)) {
                            // When permission is granted, a confirm dialog is shown and OK starts
                            // a direct call intent to "tel:" plus the number; a denial does
                            // nothing.
                            PermissionUtils.permission(Manifest.permission.CALL_PHONE)
                                    .callback(new PermissionUtils.SimpleCallback() {

                                        @Override
                                        public void onGranted() {
                                            JallatroAlertDialog.Builder alert = new JallatroAlertDialog.Builder(getContext())
                                                    .title(R.string.tips).content("呼叫 " + tel).lbtn(R.string.cancel);
                                            alert.rbtn(R.string.ok).listener(new OnDailogListener() {
                                                @Override
                                                public void onPositiveButton() {
                                                    Intent in = new Intent("android.intent.action.CALL",
                                                            Uri.parse("tel:" + tel));
                                                    startActivity(in);
                                                }

                                                @Override
                                                public void onNegativeButton() {

                                                }
                                            }).build().show();
                                        }

                                        @Override
                                        public void onDenied() {

                                        }
                                    }).request();
                        } else {
                            show("该用户没有手机号");
                        }
                    }
                }
                // Every child tap is reported as handled, including ignored repeated taps.
                return true;
            }
        });
        mLetterListView.setOnLetterTouchListener(new LetterListView.OnLetterTouchListener() {
            @Override
            public void onLetterTouch(String text, int position) {
                mTvLetter.setVisibility(View.VISIBLE);
                mTvLetter.setText(text);
                // Letters with no group, for example after a search removes them, still show the
                // overlay but do not move the list.
                if (mGroupsName.contains(text)) {
                    int mPosition = mGroupsName.indexOf(text);
                    mExpandableListView.setSelectedGroup(mPosition);
                }
            }

            @Override
            public void onActionUp() {
                // Hides the overlay letter 1500 ms after the finger lifts.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTvLetter.setVisibility(View.GONE);
                    }
                }, 1500);
            }
        });
    }

    @Override
    protected void initDatas() {
        // Created before the request is sent because the success handler appends the response keys
        // to this list.
        mGroupsName = new ArrayList<>();
        showLoadingDialog();
        // The preselected ids travel as the request data of the contacts action.
        processNetAction(UserProcessor.getInstance(), UserRequestSetting.CONTACTS, mHasSelectedIds);
    }

    @Override
    protected void visibleToRefreshData() {
    }

    /**
     * Group and child positions of the contact waiting for the pending-order reply in multi mode,
     * read back by the dialog's OK handler.
     */
    private int mSelectedGroupPosition;

    private int mSelectedChildPosition;

    //查询待办工单数
    private void requestStaffPendingOrderNums(String userId) {
        // The loading dialog cannot be dismissed, which stops further taps until the reply or
        // failure arrives.
        setLoadingDialogCanelable(false);
        showLoadingDialog();
        HashMap<String, String> requestData = new HashMap<>();
        // One id goes under "userIds"; both the success and failure paths read it back from the
        // request data to find the contact.
        requestData.put("userIds", userId);
        requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
        processNetAction(UserProcessor.getInstance(), UserRequestSetting.QUERY_STAFF_PENDING_ORDER_NUMS, requestData);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Contacts reply: fills the display and saved structures, then creates the adapter.
        if (UserRequestSetting.CONTACTS == request.getActionId()) {
            dismissLoadingDialog();
            if (response.getResultCode() == 0) {
                // 处理服务器返回的结果数据
                if (response.getResultData() != null) {
                    mGroups = (HashMap<String, ArrayList<ContactInfo>>) response.getResultData();
                    saveGroups = new HashMap<>();
                    Iterator<String> iterator = mGroups.keySet().iterator();
                    while (iterator.hasNext()) {
                        mGroupsName.add(iterator.next());
                    }
                    // Sorting then moving "#" to the end: keys {"B","#","A"} sort to
                    // ["#","A","B"], because '#' comes before letters, and become ["A","B","#"].
                    Collections.sort(mGroupsName);
                    // 将#备选项放在最后
                    if (mGroupsName.contains("#")) {
                        mGroupsName.remove("#");
                        mGroupsName.add("#");
                    }

                    // The saved key list is a copy, while saveGroups holds the same list objects
                    // as mGroups; screenData's clear of mGroups removes only map entries, so these
                    // lists survive.
                    saveGroupsName = new ArrayList<>();
                    saveGroupsName.addAll(mGroupsName);
                    for (String key : saveGroupsName) {
                        saveGroups.put(key, mGroups.get(key));
                    }

                    mAdapter = new ContactAdapter(getContext(), mExpandableListView, mGroupsName, mGroups,
                            mCurrentModel);
                    mExpandableListView.setAdapter(mAdapter);

                }
            } else {
                show(response.getResultDesc());
            }
        } else if (UserRequestSetting.QUERY_STAFF_PENDING_ORDER_NUMS == request.getActionId()) {
            // Pending-order reply: scoreLimit above 0 means limited, count above 0 means busy, and
            // workState 2 means resting.
            if (response.getResultData() != null) {
                HashMap<String, Object> resultInfo = (HashMap<String, Object>) response.getResultData();
                if (resultInfo != null) {
                    final String userId = (String) resultInfo.get("userId");
                    final int count = (int) resultInfo.get("count");
                    final int scoreLimit = (int) resultInfo.get("scoreLimit");
                    final boolean isLimit = scoreLimit > 0 ? true : false;
                    final boolean isBusy = count > 0 ? true : false;
                    int workState = (int) resultInfo.get("workState");
                    final boolean isRest = (workState == 2 ? true : false);

                    //提示如下
                    //1、被限制（需要限制的才提醒），单按钮
                    //2、处理中状态提醒，双按钮
                    //3、休息中状态提醒，双按钮
                    //4、不提示，进行下一步操作

                    //需要处理限制逻辑
                    if ((mIsNeedLimit && isLimit) || isBusy || isRest) {
                        // Message priority is limit, then rest, then pending. For example, with
                        // mIsNeedLimit false, scoreLimit 3, count 2 and workState 2, the limit is
                        // ignored and the rest tip is shown with Cancel and OK.
                        JallatroAlertDialog.Builder builder = new JallatroAlertDialog.Builder(getContext())
                                .title(R.string.tips)
                                .content((mIsNeedLimit && isLimit) ? R.string.contact_user_limit_tip :
                                        (isRest ? R.string.contact_user_rest_tip : R.string.contact_user_panding_tip));
                        // A null left button gives the single-button limit dialog, whose OK does
                        // nothing, so a limited staff member cannot be picked.
                        String leftBtn = ((mIsNeedLimit && isLimit) ? null : findString(R.string.cancel));
                        builder.lbtn(leftBtn)
                                .rbtn(R.string.ok).listener(new OnDailogListener() {
                            @Override
                            public void onPositiveButton() {
                                if (mIsNeedLimit && isLimit) {

                                } else {
                                    if (SINGLE_CHOOSE == mCurrentModel) {
                                        callBackToOrderPage(userId, count, isRest);
                                    } else if (MULI_CHOOSE == mCurrentModel) {
                                        // Finds the contact again by the positions saved at tap
                                        // time, stores the query result on it and marks it
                                        // selected before reporting code 2.
                                        ContactInfo contactInfo = mGroups.get(mGroupsName.get(mSelectedGroupPosition)).get(mSelectedChildPosition);
                                        contactInfo.count = count;
                                        contactInfo.isRest = isRest;
                                        contactInfo.hasSelected = true;
                                        mAdapter.notifyDataSetChanged();
                                        sendMessageToActivity(2, contactInfo);
                                    }
                                }
                            }

                            @Override
                            public void onNegativeButton() {
                            }
                        }).isCancelable(false);
                        // Returning here skips the direct path below; the pick then depends only
                        // on the dialog's OK.
                        builder.build().show();
                        dismissLoadingDialog();
                        return;
                    }
                }
            }
            //直接进行下一步操作
            dismissLoadingDialog();
            // No warning is needed, so the contact is reported at once with count 0 and not
            // resting.
            HashMap<String, String> requestData = (HashMap<String, String>) request.getRequestData();
            final String userId = requestData.get("userIds");
            //往工单页面设置数据
            callBackToOrderPage(userId, 0, false);
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        //如果网络获取待办工单失败，不提示，直接进行操作
        if (UserRequestSetting.QUERY_STAFF_PENDING_ORDER_NUMS == request.getActionId()) {
            // A failed query is treated like a reply with no warning, so the pick still goes
            // through with count 0.
            HashMap<String, String> requestData = (HashMap<String, String>) request.getRequestData();
            final String userId = requestData.get("userIds");
            //往工单页面设置数据
            callBackToOrderPage(userId, 0, false);
            dismissLoadingDialog();
        } else {
            super.onProcessFailResult(request, response);
        }
    }

    /**
     * Looks the contact up by id in the full saved data, not the filtered view, and stores count
     * and rest state on it. In multi mode it also marks the contact selected and refreshes the
     * list. An empty id sends nothing; an id with no match sends null.
     */
    private void callBackToOrderPage(String userId, int count, boolean isRest) {
        if (!TextUtils.isEmpty(userId)) {
            ContactInfo contactInfo = null;
            // The labelled break leaves both loops at the first match.
            a:
            for (String groupItem : saveGroupsName) {
                ArrayList<ContactInfo> contactInfos = saveGroups.get(groupItem);
                if (contactInfos != null && contactInfos.size() > 0) {
                    for (ContactInfo item : contactInfos) {
                        if (item.contactID.equals(userId)) {
                            contactInfo = item;
                            if (SINGLE_CHOOSE == mCurrentModel) {
                                contactInfo.count = count;
                                contactInfo.isRest = isRest;
                            } else {
                                contactInfo.count = count;
                                contactInfo.isRest = isRest;
                                contactInfo.hasSelected = true;
                            }
                            break a;
                        }
                    }
                }
            }
            if (SINGLE_CHOOSE == mCurrentModel) {
                sendMessageToActivity(1, contactInfo);
            } else {
                sendMessageToActivity(2, contactInfo);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Collects selected contacts from the full data in group order, so contacts hidden by a search
     * are included. Returns null before the contacts load or when none is selected.
     */
    public ArrayList<ContactInfo> getChooseResult() {
        ArrayList<ContactInfo> result = null;
        if (saveGroupsName != null && saveGroups != null) {
            result = new ArrayList<>();
            for (String groupItem : saveGroupsName) {
                ArrayList<ContactInfo> contactInfos = saveGroups.get(groupItem);
                if (contactInfos != null && contactInfos.size() > 0) {
                    for (ContactInfo item : contactInfos) {
                        if (item.hasSelected) {
                            result.add(item);
                        }
                    }
                }
            }
            if (result.size() <= 0) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Clears the flag on the first contact with this id and drops the id from the preselected
     * list; the list is refreshed only if a contact matched.
     */
    public void removeCheckStatus(String contactId) {
        if (saveGroupsName != null && saveGroups != null) {
            boolean isRemove = false;
            a:
            for (String groupItem : saveGroupsName) {
                ArrayList<ContactInfo> contactInfos = saveGroups.get(groupItem);
                if (contactInfos != null && contactInfos.size() > 0) {
                    for (ContactInfo item : contactInfos) {
                        if (item.contactID.equals(contactId)) {
                            item.hasSelected = false;
                            isRemove = true;
                            if (mHasSelectedIds != null) {
                                mHasSelectedIds.remove(contactId);
                            }
                            break a;
                        }
                    }
                }
            }
            if (isRemove) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears every selection flag and the preselected ids, then refreshes; does nothing before the
     * contacts load.
     */
    public void clearCheckStatus() {
        if (saveGroupsName != null && saveGroups != null) {
            for (String groupItem : saveGroupsName) {
                ArrayList<ContactInfo> contactInfos = saveGroups.get(groupItem);
                if (contactInfos != null && contactInfos.size() > 0) {
                    for (ContactInfo item : contactInfos) {
                        item.hasSelected = false;
                    }
                }
            }
            if (mHasSelectedIds != null) {
                mHasSelectedIds.clear();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Filters on every change; empty text is passed as null so screenData restores the full list.
     */
    TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = etSearchCommunity.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                screenData(content);
            } else {
                screenData(null);
            }
        }
    };

    /**
     * Does nothing until the contacts reply has built both the display and the saved structures.
     */
    private void screenData(String screenStr) {
        if (mGroupsName == null || mGroups == null || saveGroupsName == null || saveGroups == null) {
            return;
        }
        // Empty query: rebuilds the display from the saved keys and the saved lists themselves.
        if (TextUtils.isEmpty(screenStr)) {
            mGroupsName.clear();
            mGroups.clear();
            mGroupsName.addAll(saveGroupsName);
            for (String key : mGroupsName) {
                mGroups.put(key, saveGroups.get(key));
            }
            mAdapter.notifyDataSetChanged();
            return;
        }
        // Otherwise keeps contacts whose name or phone number contains the query, case-sensitive.
        // A group with no match gets no key and no entry, so a search for "Li" shows only groups
        // holding such names.
        mGroupsName.clear();
        mGroups.clear();
        for (String key : saveGroupsName) {
            ArrayList<ContactInfo> contactInfos = saveGroups.get(key);
            ArrayList<ContactInfo> infos = new ArrayList<>();
            for (int i = 0; i < contactInfos.size(); i++) {
                ContactInfo userInfo = contactInfos.get(i);
                if (userInfo.name.contains(screenStr) || userInfo.phoneNumber.contains(screenStr)) {
                    // Each key is added once, in saved order, so filtered groups keep the sorted
                    // order with "#" last.
                    if (!mGroupsName.contains(key)) {
                        mGroupsName.add(key);
                    }
                    infos.add(userInfo);
                }
            }
            if (infos.size() != 0) {
                mGroups.put(key, infos);
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
