/*
 * Lets the user browse, search and pick either contacts or organization posts, returning the pick
 * to the launching screen through setResult. Contacts arrive grouped by first letter and show in
 * an expandable list; posts for one organization show in a flat list, and isContact decides which
 * one is visible. initDatas requests the contacts and the organization tree, and
 * onProcessSuccessResult fills both the working lists (mGroups, mPostList) and full copies
 * (saveGroups, savePost). The search watcher rebuilds the working lists from those full copies. In
 * multi-choose mode the choices gather in mCsContacts and mCsPosts until confirm, and when entered
 * from an order a contact is picked only after its pending order count is queried.
 */
package com.jallatro.task.module.task.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.permission.PermissionUtils;
import com.framework.lib.util.DoubleClickUtils;
import com.framework.lib.util.FirstLetterUtils;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.list.LetterListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.view.levelselector.bean.FileBean;
import com.jallatro.base.common.view.levelselector.popwindow.BaseLevelSelectorWindow;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.base.module.owner.model.ContactInfo;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.IdValueInfo;
import com.jallatro.task.module.task.model.PostInfo;
import com.jallatro.task.module.task.view.ChoosedPPWindow;
import com.jallatro.task.module.task.view.OrganizationWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results are always written back onto getIntent() itself, and the extra for the other kind of
 * selection is removed, so the caller receives either contacts or posts but never both.
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read with NONE as the default, so a caller that omits it gets read-only behaviour, where
     * tapping a contact offers to call them.
     */
    public final static String MODEL_EXTRA = "model_extra";
    public final static String SELECTED_CONTACTS_EXTRA = "select_contacts_extra"; //返回选中的联系人
    public final static String ENTRANCE_TYPE_EXTRA = "entrance_type";
    /**
     * NONE is the default for both the mode extra and the entrance extra, so it must never equal
     * SINGLE_CHOOSE, MULI_CHOOSE, FROM_ORDER or FROM_TASK.
     */
    public final static int NONE = 0;
    public final static int SINGLE_CHOOSE = 1;
    public final static int MULI_CHOOSE = 2;


    /**
     * FROM_ORDER makes a contact pick first query that person's pending order count; FROM_TASK
     * shows the right-hand button that switches between contacts and posts.
     */
    public final static int FROM_ORDER = 1;
    public final static int FROM_TASK = 2;
    public final static String SELECTED_POST_EXTRA = "selected_post_extra"; //返回选中的岗位

    /**
     * Equal to NONE (0); any mode value other than 1 or 2 falls into the read-only branches of the
     * click handler and both adapters.
     */
    public final static int JUST_READ = 0;

    private ExpandableListView mExpandableListView;
    private ListView mPostListView;
    /**
     * Working contact map that the adapter reads; screenData replaces its contents with filtered
     * lists, while saveGroups keeps the full set.
     */
    private HashMap<String, ArrayList<ContactInfo>> mGroups;//字母,对应的联系人类的key,value
    /**
     * Group order for the expandable list; an index here is a group position, so it is sorted with
     * "#" last once contacts load.
     */
    private ArrayList<String> mGroupsName;//初始化自定义适配器的内容填充
    private ArrayList<String> saveGroupsName;//保存所有的组名
    /**
     * Posts the list adapter shows; it is replaced on each POST_LIST response and narrowed by
     * screenData.
     */
    private ArrayList<PostInfo> mPostList;
    /**
     * Unfiltered snapshot of the current organization's posts, holding the same PostInfo objects
     * as mPostList, so checked flags match in both.
     */
    private ArrayList<PostInfo> savePost;
    private HashMap<String, ArrayList<ContactInfo>> saveGroups;//清除文本的时候,将保存好的内容进行赋值显示
    /**
     * Chosen posts across every organization visited; they survive post list reloads, drive the
     * count label and are what confirm returns.
     */
    private ArrayList<PostInfo> mCsPosts;
    /**
     * Chosen contacts, created on demand by updateChoosed; they feed the count label and the
     * chosen-items popup, while confirm rereads saveGroups.
     */
    private ArrayList<ContactInfo> mCsContacts;
    /**
     * Contact IDs passed in by the caller, forwarded as the argument of the contacts request.
     */
    private ArrayList<String> mHasSelectedIds;
    /**
     * Post IDs to show as checked; seeded from the intent, then merged with mCsPosts on each post
     * load, and trimmed when a post is unchecked.
     */
    private ArrayList<String> mSelectPostIds;
    private LetterListView mLetterListView;
    private TextView mTvLetter;
    private EditText etSearchCommunity;
    private ImageView mSearchBtn;
    private TextView mSearchTxt;
    private Button rBtn;
    private ContactAdapter mContactAdapter;
    private PostAdapter mPostAdapter;
    /**
     * Picks the visible list; true at start unless the caller passed preselected post IDs, and
     * flipped by the right-hand button.
     */
    private boolean isContact = true;
    private TextView mOrganTv;

    private TextView mSelectCount;//被留选中的人(岗位)

    /**
     * Both default to the NONE/JUST_READ value until initViews reads the intent extras.
     */
    private int mCurrentModel = JUST_READ;
    private int mEntranceType = NONE;

    private OrganizationWindow mOrganizationWindow;
    private ChoosedPPWindow mChooseWindow;

    /**
     * Group and child position of a contact whose pending order query is running in multi-choose
     * mode, so the dialog's confirm can find that item after the asynchronous reply.
     */
    private int mSelectedGroupPosition;
    private int mSelectedChildPosition;

    @Override
    protected int bindLayoutId() {
        return R.layout.task_contact;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Views are looked up before the extras are read, because switchList below already writes
        // to the search field, button and title.
        mExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        mPostListView = (ListView) findViewById(R.id.post_lv);
        mTvLetter = (TextView) findViewById(R.id.tvLetter);
        mLetterListView = (LetterListView) findViewById(R.id.letterListView);
        mExpandableListView.setEmptyView(findViewById(R.id.normal_empty));
        etSearchCommunity = (EditText) findViewById(R.id.search_et);
        // The watcher is attached here, so switchList's setText("") later in this method already
        // triggers screenData, which exits early because no data has loaded yet.
        etSearchCommunity.addTextChangedListener(mWatcher);
        mSearchBtn = (ImageView) findViewById(R.id.search_btn);
        mSearchTxt = (TextView) findViewById(R.id.search_tip);
        mSelectCount = (TextView) findViewById(R.id.select_count);
        mOrganTv = (TextView) findViewById(R.id.organ);
        rBtn = (Button) findViewById(R.id.RButton);

        // Search button and tip stay hidden; filtering is driven only by the text watcher.
        mSearchBtn.setVisibility(View.GONE);
        mSearchTxt.setVisibility(View.GONE);

        mPostListView.setDivider(getResources().getDrawable(R.color.common_bg));
        mPostListView.setDividerHeight(1);

        // Without extras the screen keeps the read-only mode and NONE entrance, and
        // mHasSelectedIds and mSelectPostIds stay null.
        if (getIntent().getExtras() != null) {
            mCurrentModel = getIntent().getIntExtra(MODEL_EXTRA, NONE);
            mHasSelectedIds = getIntent().getExtras().getStringArrayList(SELECTED_CONTACTS_EXTRA);
            mSelectPostIds = getIntent().getExtras().getStringArrayList(SELECTED_POST_EXTRA);
            mEntranceType = getIntent().getIntExtra(ENTRANCE_TYPE_EXTRA, NONE);
            // The title comes from the "extra_data1" key; switchList below overwrites it with the
            // list name anyway.
            String title = getIntent().getExtras().getString("extra_data1");
            ((TextView) findViewById(R.id.title)).setText(title);
        } else {
            ((TextView) findViewById(R.id.title)).setText(R.string.contact_title);
        }

        //判断入口，如果是从任务过来的，需要改变右侧按钮
        if (FROM_TASK == mEntranceType) {
            // Only the task entrance gets the list switch button; the text set here is replaced by
            // switchList at the end of this method, which labels it by the list not currently
            // shown.
            rBtn.setVisibility(View.VISIBLE);
            rBtn.setText(R.string.task_post_list);
            rBtn.setOnClickListener(this);
            // Icon sits left of the button text, separated by the x20 dimension.
            Drawable sw = getResources().getDrawable(R.drawable.img_switchlist);//获取资源中的图片
            rBtn.setCompoundDrawablesWithIntrinsicBounds(sw, null, null, null);//将获取的图片设置在按钮左面
            rBtn.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.x20));//文字和图片之间留出空间
            ((TextView) findViewById(R.id.title)).setText("人员列表");
        }

        //第一次打开页面是否有岗位ID集合，若有默认显示岗位页
        if (mSelectPostIds != null && mSelectPostIds.size() > 0)
            isContact = false;
        // Applies isContact to visibility, labels and the count text; the count update also
        // creates mCsContacts or mCsPosts, depending on which list is visible.
        switchList();

        // The bar with the count label and confirm button appears only in multi-choose mode.
        if (MULI_CHOOSE == mCurrentModel) {
            findViewById(R.id.choose_ll).setVisibility(View.VISIBLE);
        }

        // The dialog is created here but first shown in initDatas while the contacts request runs.
        createLoadingDialog(true, R.string.loading);
        mOrganizationWindow = new OrganizationWindow(this);

    }

    @Override
    protected void initEvents() {
        // Every click target here is handled in onClick, dispatched by view ID.
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        mOrganTv.setOnClickListener(this);
        mSelectCount.setOnClickListener(this);

        // Picking an organization in the window relabels the organization text and loads that
        // organization's posts, which replace mPostList.
        mOrganizationWindow.setOnConfirmListener(new BaseLevelSelectorWindow.OnConfirmListener() {
            @Override
            public void onConfirm(FileBean data) {
                if (null != data) {
                    mOrganTv.setText(data.name);
                    requestPostList(data.id);
                }

            }
        });

        // The hint follows the visible list; the keyboard opens on focus and closes when focus
        // leaves.
        etSearchCommunity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etSearchCommunity.setHint(isContact ? "姓名或电话号码" : "岗位名称（当前机构）");
                    showInputManager();

                } else {
                    closeInputBoard();
                }
            }
        });

        // Post taps do nothing in read-only mode; single choice returns at once and multi choice
        // toggles.
        mPostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //如果是可选择的，即为岗位model
                if (SINGLE_CHOOSE == mCurrentModel) {//关闭这个页面,把选中的值返回。
                    // Single choice returns the tapped PostInfo as a Serializable extra and
                    // finishes straight away, without a confirm step.
                    if (mPostList.size() >= position) {//返回岗位
                        Intent in = getIntent();
                        in.putExtra(SELECTED_POST_EXTRA, (Serializable) mPostList.get(position));
                        in.removeExtra(SELECTED_CONTACTS_EXTRA);
                        setResult(RESULT_OK, in);
                        finish();
                    }
                } else if (MULI_CHOOSE == mCurrentModel) {//选择岗位
                    // Flips the checked flag first, because updatePostChoosed reads it to decide
                    // between adding and removing.
                    PostInfo item = mPostList.get(position);
                    item.isChecked = (!item.isChecked);
                    updatePostChoosed(item);
                    mPostAdapter.notifyDataSetChanged();
                }
            }
        });


        // Consuming group clicks stops groups from collapsing; getGroupView also expands any group
        // drawn collapsed, so every letter group stays open.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                return true;
            }
        });

        // Taps within 200 ms of the previous one are ignored, so a fast double tap cannot start
        // two pending order queries or toggle twice.
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                //忽略重复点击
                if (DoubleClickUtils.isMuitClick(200))
                    return true;
                // Reads from the working lists, so positions match what is shown even while a
                // search filter is active.
                if (SINGLE_CHOOSE == mCurrentModel) {
                    ContactInfo item = mGroups.get(mGroupsName.get(groupPosition)).get(childPosition);
                    //如果从上一个界面过来选择待联系人，需要查询待联系人的单数。
                    if (FROM_ORDER == mEntranceType) {
                        requestStaffPendingOrderNums(item.contactID);
                        return true;
                    }
                    // Outside the order entrance the picked contact is returned at once, with any
                    // post extra removed.
                    Intent in = getIntent();
                    in.putExtra(SELECTED_CONTACTS_EXTRA, item);
                    in.removeExtra(SELECTED_POST_EXTRA);
                    setResult(RESULT_OK, in);
                    finish();
                } else if (MULI_CHOOSE == mCurrentModel) {
                    // Selecting an unselected contact from an order waits for the pending order
                    // query, while deselecting, or any pick from another entrance, toggles at
                    // once.
                    ContactInfo item = mGroups.get(mGroupsName.get(groupPosition)).get(childPosition);
                    //如果从上一个界面进入选择待联系人，且当前条目的选择状态false，就是取了处于被选择(true)状态，一定重新去请求一遍单数
                    if (FROM_ORDER == mEntranceType && !item.hasSelected) {
                        mSelectedGroupPosition = groupPosition;
                        mSelectedChildPosition = childPosition;
                        requestStaffPendingOrderNums(item.contactID);
                    } else {
                        // Toggle first, then sync mCsContacts, then redraw so the check icon
                        // matches the flag.
                        item.hasSelected = !item.hasSelected;
                        updateChoosed(item);
                        mContactAdapter.notifyDataSetChanged();
                    }

                } else {
                    // Read-only mode offers to call the contact, and only if a phone number
                    // exists.
                    final String tel = mGroups.get(mGroupsName.get(groupPosition)).get(childPosition).phoneNumber;
                    if (TextUtils.isEmpty(tel)) {
                        show("该用户没有手机号");
                    } else {
                        // After CALL_PHONE is granted, a confirmation dialog appears and its
                        // positive button starts ACTION_CALL with a tel: URI; denial silently does
                        // nothing.
                        PermissionUtils.permission("android.permission.CALL_PHONE")
                                .callback(new PermissionUtils.SimpleCallback() {
                                    @Override
                                    public void onGranted() {
                                        new JallatroAlertDialog.Builder(ContactsActivity.this)
                                                .title(findString(R.string.tips))
                                                .content("呼叫" + " " + tel)
                                                .lbtn(findString(R.string.cancel))
                                                .rbtn(findString(R.string.ok))
                                                .isCancelable(true)
                                                .listener(new OnDailogListener() {
                                                    @Override
                                                    @SuppressLint("MissingPermission")
                                                    public void onPositiveButton() {
                                                        Intent in = new Intent(
                                                                "android.intent.action.CALL",
                                                                Uri.parse("tel:" + tel));
                                                        startActivity(in);
                                                    }

                                                    @Override
                                                    public void onNegativeButton() {

                                                    }
                                                })
                                                .build().show();
                                    }

                                    @Override
                                    public void onDenied() {

                                    }
                                })
                                .request();
                    }
                }
                // Returning true marks every child click as handled, including ignored double
                // taps.
                return true;
            }
        });

        // Dragging over the letter bar shows the letter in a bubble and jumps to that group, but
        // only if it exists in the current, possibly filtered, group names.
        mLetterListView.setOnLetterTouchListener(new LetterListView.OnLetterTouchListener() {

            @Override
            public void onLetterTouch(String v, int position) {
                mTvLetter.setVisibility(View.VISIBLE);
                mTvLetter.setText(v);
                if (mGroupsName.contains(v)) {
                    mExpandableListView.setSelectedGroup(mGroupsName.indexOf(v));
                }
            }

            @Override
            public void onActionUp() {
                // Each finger lift posts its own hide after 1500 ms; the bubble is not cancelled
                // if another touch starts sooner.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mTvLetter.setVisibility(View.GONE);
                    }
                }, 1500);
            }
        });
    }

    /**
     * 选择岗位
     */
    private void updatePostChoosed(PostInfo item) {
        // Keeps mCsPosts unique by postId rather than object identity, because post reloads create
        // new PostInfo objects for posts already chosen; a null item only refreshes the count.
        if (!isContact) {//如果是岗位 - 管理被选中的岗位的列表
            if (null == mCsPosts) {
                mCsPosts = new ArrayList<PostInfo>();
            }

            if (null != item) {
                if (item.isChecked) {
                    boolean contain = false;
                    for (PostInfo post : mCsPosts) {
                        if (post.postId.equals(item.postId)) {
                            contain = true;
                            break;
                        }
                    }
                    if (!contain) {
                        mCsPosts.add(item);
                    }
                } else {
                    // Removes every entry with the same postId and drops the ID from
                    // mSelectPostIds, so the next post load will not check it again.
                    for (Iterator<PostInfo> it = mCsPosts.iterator(); it.hasNext(); ) {
                        if (it.next().postId.equals(item.postId)) {
                            it.remove();
                        }
                    }
                    if (null != mSelectPostIds)
                        mSelectPostIds.remove(item.postId);
                }
            }
        }
        // Count label, for example "已选择 2 岗位" when two posts are chosen.
        mSelectCount.setText("已选择 " + mCsPosts.size() + " 岗位");
    }

    /**
     * Uses List.contains and remove, so membership depends on ContactInfo's equals; a null item
     * only refreshes the count.
     */
    private void updateChoosed(ContactInfo item) {
        if (isContact) {
            if (mCsContacts == null) {
                mCsContacts = new ArrayList<ContactInfo>();
            }

            if (null != item) {
                if (item.hasSelected) {
                    if (!mCsContacts.contains(item))
                        mCsContacts.add(item);
                } else {
                    mCsContacts.remove(item);
                }
            }
        }

        mSelectCount.setText("已选择 " + mCsContacts.size() + " 人");
    }

    @Override
    protected void initDatas() {
        // Created before any reply arrives, so getGroupCount reads an empty list rather than null.
        mGroupsName = new ArrayList<String>();
        showLoadingDialog();
        // Contacts are requested with the caller's selected IDs; the reply is handled by the
        // CONTACTS branch of onProcessSuccessResult.
        processNetAction(UserProcessor.getInstance(), UserRequestSetting.CONTACTS, mHasSelectedIds);
        JSONObject requestData = new JSONObject();
        try {
            // An empty organId asks for the tree; the QUERY_ORGAN_TREE branch then loads the posts
            // of the first child organization by default.
            requestData.put("organId", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_ORGAN_TREE, requestData);
    }

    //请求岗位列表
    private void requestPostList(String id) {
        // Shared by the default organization load and the organization window; each reply replaces
        // the post list.
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("organId", id);
            requestData.put("level", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.POST_LIST, requestData);
    }

    /**
     * Every edit refilters the visible list; clearing the text also hides the keyboard and
     * restores the full list.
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
            // Reads the field directly rather than the Editable argument; both hold the same text
            // after an edit.
            String communityName = etSearchCommunity.getText().toString();
            if (!TextUtils.isEmpty(communityName)) {
                screenData(communityName);
            } else {
                closeInputBoard();
                screenData(null);
            }
        }
    };

    /**
     * Rebuilds only the visible list from its full copy. It does nothing until contacts and posts
     * have both loaded, since all six lists must be non-null.
     */
    private void screenData(String content) {
        if (mGroupsName == null || mGroups == null || saveGroupsName == null || saveGroups == null || mPostList == null || savePost == null) {
            return;
        }

        if (TextUtils.isEmpty(content)) {//根据文本值进行更新
            if (isContact) {
                // Restoring puts back the same list objects saveGroups holds, so selection flags
                // set during filtering are kept.
                mGroupsName.clear();
                mGroups.clear();
                mGroupsName.addAll(saveGroupsName);
                for (String name : mGroupsName) {
                    mGroups.put(name, saveGroups.get(name));
                }

                mContactAdapter.notifyDataSetChanged();
            } else {
                mPostList.clear();
                mPostList.addAll(savePost);
                mPostAdapter.notifyDataSetChanged();
            }
        } else {//进行过滤
            if (isContact) {
                mGroupsName.clear();
                mGroups.clear();
                // Example: with groups ["A","B"] and content "138", a contact in A whose phone
                // holds "138" gives mGroupsName ["A"] and mGroups {A: [that contact]}; B is left
                // out because nothing matched.
                for (String name : saveGroupsName) {
                    ArrayList<ContactInfo> list = saveGroups.get(name);
                    ArrayList<ContactInfo> screenList = new ArrayList<ContactInfo>();
                    for (int i = 0; i < list.size(); i++) {
                        ContactInfo info = list.get(i);
                        // Matches on name or phone substring; the name is assumed non-null, while
                        // a null phone is skipped.
                        if (info.name.contains(content) || (info.phoneNumber != null && info.phoneNumber.contains(content))) {
                            if (!mGroupsName.contains(name))
                                mGroupsName.add(name);//有则添加组
                            screenList.add(info);
                        }
                    }
                    if (screenList.size() != 0) {
                        mGroups.put(name, screenList);//有则添加组下内容
                    }
                }

                mContactAdapter.notifyDataSetChanged();
            } else {
                // Posts match by postName substring only; with no matches mPostList stays empty.
                mPostList.clear();
                ArrayList<PostInfo> screenList = new ArrayList<PostInfo>();
                for (PostInfo postInfo : savePost) {
                    if (postInfo.postName.contains(content)) {
                        screenList.add(postInfo);
                    }
                }
                if (screenList.size() != 0) {
                    mPostList.addAll(screenList);
                }

                mPostAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Toggles the soft keyboard through the application context's InputMethodManager, using the
     * HIDE_NOT_ALWAYS flag.
     */
    private void showInputManager() {
        InputMethodManager inputMethodManager = (InputMethodManager) FrameworkInitializer.getContext().getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Hiding needs the search field's window token, so it is skipped while the field is null.
     */
    private void closeInputBoard() {
        if (etSearchCommunity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) FrameworkInitializer.getContext().getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(etSearchCommunity.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LButton) {
            finish();
        } else if (v.getId() == R.id.RButton) {
            // The flag flips before switchList, so its setText("") triggers screenData for the
            // newly visible list and restores it unfiltered.
            isContact = !isContact;
            switchList();
        } else if (v.getId() == R.id.organ) {
            // The organization tree is loaded into the window only on its first opening; later
            // openings reuse what it holds.
            mOrganizationWindow.showWindowUnderStatusBar();
            if (mIsFirstShow) {
                mOrganizationWindow.requestData(null);
                mIsFirstShow = false;
            }
        } else if (v.getId() == R.id.select_count) {
            //初始化view
            ArrayList<IdValueInfo> list = new ArrayList<IdValueInfo>();
            initChoosedWindow();
            if (isContact) {
                if (null != mCsContacts && mCsContacts.size() > 0)
                    for (ContactInfo con : mCsContacts) {
                        list.add(new IdValueInfo(con.contactID, con.name + "(" + con.organName + ")"));
                    }
            } else {
                if (null != mCsPosts && mCsPosts.size() > 0)
                    for (PostInfo post : mCsPosts) {
                        list.add(new IdValueInfo(post.postId, post.postName + "(" + post.organName + ")"));
                    }
            }

            if (list.size() > 0)
                mChooseWindow.showViewBottomCenter(mSelectCount, list, isContact);
        } else if (v.getId() == R.id.confirm) {//点击确定，计算被选择的内容
            // Confirm for contacts scans saveGroups instead of the working lists, so contacts
            // hidden by an active search are still returned; with no contact data it does nothing.
            if (isContact) {
                //如果saveGroupsName为null，表示没有原始数据
                if (null == saveGroupsName || null == saveGroups) {
                    return;
                }
                ArrayList<ContactInfo> hasSelecteds = new ArrayList<ContactInfo>();
                for (String gItem : saveGroupsName) {
                    ArrayList<ContactInfo> contactList = saveGroups.get(gItem);
                    if (null != contactList && contactList.size() > 0) {
                        for (ContactInfo cItem : contactList) {
                            if (cItem.hasSelected) {
                                hasSelecteds.add(cItem);
                            }
                        }
                    }
                }

                Intent in = getIntent();
                in.removeExtra(SELECTED_POST_EXTRA);
                in.putExtra(SELECTED_CONTACTS_EXTRA, hasSelecteds);
                setResult(RESULT_OK, in);
                finish();
            } else {
                // Confirm for posts returns the entries of mCsPosts still flagged as checked,
                // which may come from several organizations.
                ArrayList<PostInfo> hasSelecteds = new ArrayList<PostInfo>();
                if (null != mCsPosts && mCsPosts.size() > 0) {
                    for (PostInfo info : mCsPosts) {
                        if (info.isChecked) {
                            hasSelecteds.add(info);
                        }
                    }
                }
                Intent in = getIntent();
                in.removeExtra(SELECTED_CONTACTS_EXTRA);
                in.putExtra(SELECTED_POST_EXTRA, hasSelecteds);
                setResult(RESULT_OK, in);
                finish();
            }
        }
    }

    /**
     * 更新选中的人的列表
     */
    private void initChoosedWindow() {
        // Removing an item in the popup clears its flag in the lists and removes it from the
        // chosen set, keeping the popup, list icons and count in step.
        mChooseWindow = new ChoosedPPWindow(this);
        mChooseWindow.setOnChangeListener(new ChoosedPPWindow.OnChangeListener() {

            @Override
            public void onChange(IdValueInfo idValue) {
                if (isContact) {
                    for (Iterator<ContactInfo> it = mCsContacts.iterator(); it.hasNext(); ) {
                        final ContactInfo choosedContact = it.next();
                        //找到对应的已选联系人，取消选中并移出已选集合
                        if (choosedContact.contactID.equals(idValue.id)) {
                            //计算姓名的首字母
                            String letter = FirstLetterUtils.getFirstLetter(choosedContact.name.substring(0, 1)).toUpperCase();
                            for (ContactInfo c : saveGroups.get(letter)) {
                                if (c.contactID.equals(choosedContact.contactID)) {
                                    c.hasSelected = false;
                                    mContactAdapter.notifyDataSetChanged();
                                }
                            }

                            // Removal goes through the iterator to avoid a
                            // ConcurrentModificationException; updateChoosed then only refreshes
                            // the count, since the flag is already false.
                            it.remove();
                            updateChoosed(choosedContact);
                        }
                    }
                } else {
                    Iterator<PostInfo> it = mCsPosts.iterator();
                    if (null != mSelectPostIds && mSelectPostIds.size() > 0) {
                        // Dropping the ID here stops the next post list load from checking the
                        // post again.
                        mSelectPostIds.remove(idValue.id);
                    }
                    while (it.hasNext()) {
                        final PostInfo choosedPost = it.next();
                        //找到对应的已选岗位，取消选中并移出已选集合
                        if (choosedPost.postId.equals(idValue.id)) {
                            // The current mPostList may hold different PostInfo objects with the
                            // same ID after an organization switch, so matching is by postId and
                            // both copies are unchecked.
                            for (PostInfo postInfo : mPostList) {
                                if (postInfo.postId.equals(choosedPost.postId)) {
                                    postInfo.isChecked = false;
                                    mPostAdapter.notifyDataSetChanged();
                                }
                            }
                            choosedPost.isChecked = false;
                            it.remove();
                            updatePostChoosed(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * 更新界面展现
     */
    private void switchList() {
        // Clearing the search text runs screenData through the watcher before the labels and
        // layouts switch.
        etSearchCommunity.setText("");
        etSearchCommunity.setHint(isContact ? "姓名或电话号码" : "岗位名称（当前机构）");
        rBtn.setText(isContact ? "岗位列表" : "人员列表");
        ((TextView) findViewById(R.id.title)).setText(isContact ? "人员列表" : "岗位列表");
        findViewById(R.id.contact_layout).setVisibility(isContact ? View.VISIBLE : View.GONE);
        findViewById(R.id.post_layout).setVisibility(isContact ? View.GONE : View.VISIBLE);

        // Refreshes the count label for the newly visible kind and creates its chosen set if
        // needed.
        if (isContact) {
            updateChoosed(null);
        } else {
            updatePostChoosed(null);
        }
    }

    /**
     * 根据UserID,查询待联系订单数量
     *
     * @param userId
     */
    private void requestStaffPendingOrderNums(String userId) {

        // The loading dialog cannot be dismissed, so the user cannot start another pick while the
        // query runs.
        setLoadingDialogCanelable(false);
        showLoadingDialog();
        HashMap<String, String> requestData = new HashMap<String, String>();
        // A single ID goes under "userIds"; both result handlers read it back from the request
        // data.
        requestData.put("userIds", userId);
        processNetAction(UserProcessor.getInstance(), UserRequestSetting.QUERY_STAFF_PENDING_ORDER_NUMS, requestData);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Replies are told apart by action ID; each branch parses its own result type.
        if (UserRequestSetting.CONTACTS == request.getActionId()) {
            dismissLoadingDialog();
            // A result code of 0 means success; any other code shows the server's description and
            // leaves the list empty.
            if (response.getResultCode() == 0) {
                if (response.getResultData() != null) {

                    mGroups = (HashMap<String, ArrayList<ContactInfo>>) response.getResultData();
                    saveGroups = new HashMap<String, ArrayList<ContactInfo>>();
                    Iterator it = mGroups.keySet().iterator();

                    while (it.hasNext()) {
                        String key = (String) it.next();
                        // Collects group keys and counts contacts already flagged as selected, but
                        // only while the contact list is visible.
                        mGroupsName.add(key);

                        //如果已经被选中了，就要纳入到已选择集合内。
                        for (ContactInfo info : mGroups.get(key)) {
                            if (info.hasSelected && isContact)
                                updateChoosed(info);
                        }
                    }
                    // Example: keys {"B","#","A"} sort to ["#","A","B"], since "#" sorts before
                    // letters, and the step below moves it last to give ["A","B","#"].
                    Collections.sort(mGroupsName);
                    //把“#”分组放到最后面
                    if (mGroupsName.contains("#")) {
                        mGroupsName.remove("#");
                        mGroupsName.add("#");
                    }
                    saveGroupsName = new ArrayList<String>();
                    saveGroupsName.addAll(mGroupsName);


                    //复制数据对象
                    for (String name : saveGroupsName) {
                        saveGroups.put(name, mGroups.get(name));
                    }

                    // The adapter is created only after data exists; until then the expandable
                    // list shows its empty view.
                    mContactAdapter = new ContactAdapter();
                    mExpandableListView.setAdapter(mContactAdapter);
                }
            } else {
                show(response.getResultDesc());
            }
        } else if (UserRequestSetting.QUERY_STAFF_PENDING_ORDER_NUMS == request.getActionId()) {
            // A positive pending order count asks the user to confirm first; a zero count, an
            // empty list or no data returns the contact straight away with count 0.
            if (null != response.getResultData()) {
                final ArrayList<ContactInfo> responseList = (ArrayList<ContactInfo>) response.getResultData();
                if (responseList.size() > 0) {
                    final int count = responseList.get(0).count;
                    if (count > 0) {
                        //提醒用户谨慎操作
                        new JallatroAlertDialog.Builder(this)
                                .content(R.string.contact_user_panding_tip)
                                .lbtn(findString(R.string.cancel))
                                .rbtn(findString(R.string.ok))
                                .isCancelable(false)
                                .listener(new OnDailogListener() {
                                    @Override
                                    public void onPositiveButton() {
                                        // Confirm in single choice returns the contact with its
                                        // count; in multi choice it marks the item stored at the
                                        // saved positions. Cancelling leaves it unselected.
                                        if (SINGLE_CHOOSE == mCurrentModel) {
                                            callBackToOrderPage(responseList.get(0).contactID, responseList.get(0).count);
                                        } else if (MULI_CHOOSE == mCurrentModel) {
                                            ContactInfo item = mGroups.get(mGroupsName.get(mSelectedGroupPosition)).get(mSelectedChildPosition);
                                            item.count = responseList.get(0).count;
                                            item.hasSelected = true;
                                            updateChoosed(item);
                                            mContactAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onNegativeButton() {

                                    }
                                }).build().show();
                        // Returning here stops the fallback below from returning the contact
                        // before the user answers the dialog.
                        dismissLoadingDialog();
                        return;
                    }
                }
            }
            dismissLoadingDialog();
            callBackToOrderPage(((HashMap<String, String>) request.getRequestData()).get("userIds"), 0);
        } else if (TaskRequestSetting.POST_LIST == request.getActionId()) {

            if (response.getResultData() != null) {
                ArrayList<PostInfo> tmp = (ArrayList<PostInfo>) response.getResultData();
                // Every post load builds a new list; chosen posts from earlier loads are merged
                // into mSelectPostIds first, so those same posts show as checked here.
                mPostList = new ArrayList<PostInfo>();
                mPostList.addAll(tmp);

                if (null != mCsPosts) {
                    if (null == mSelectPostIds) {
                        mSelectPostIds = new ArrayList<String>();
                    }
                    for (PostInfo csPost : mCsPosts) {
                        if (!mSelectPostIds.contains(csPost.postId))
                            mSelectPostIds.add(csPost.postId);
                    }
                }

                //默认选中已选择岗位，加入已选择集合统计数量
                if (null != mSelectPostIds) {
                    // Example: mCsPosts holds post P1 from an earlier load; this reply holds a new
                    // P1 object, which is checked, and updatePostChoosed finds the same postId, so
                    // the count stays at 1.
                    for (PostInfo info : mPostList) {
                        info.isChecked = mSelectPostIds.contains(info.postId);
                        if (!isContact && info.isChecked)
                            updatePostChoosed(info);
                    }
                }

                // The snapshot is taken after the checked flags are set, so clearing a search
                // shows the same check state; a new adapter is set on each load.
                savePost = new ArrayList<PostInfo>();
                savePost.addAll(mPostList);
                mPostAdapter = new PostAdapter(this, mPostList);
                mPostListView.setAdapter(mPostAdapter);
            }
        } else if (TaskRequestSetting.QUERY_ORGAN_TREE == request.getActionId()) {

            if (response.getResultData() != null) {
                final FileBean fileBean = (FileBean) response.getResultData();
                // An organization tree with no children leaves the organization label and post
                // list unchanged.
                if (null != fileBean.childs && fileBean.childs.size() > 0) {
                    mOrganTv.setText(fileBean.childs.get(0).name);
                    requestPostList(fileBean.childs.get(0).id);
                }
            }
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // A failed pending order query is treated like a zero count, so the pick still completes;
        // other failures go to the base class handling.
        if (UserRequestSetting.QUERY_STAFF_PENDING_ORDER_NUMS == request.getActionId()) {
            callBackToOrderPage(((HashMap<String, String>) request.getRequestData()).get("userIds"), 0);
            dismissLoadingDialog();
        } else super.onProcessFailResult(request, response);
    }

    /**
     * Looks the ID up in the full saveGroups, so filtering does not matter. Single choice returns
     * the match with its count, or a null extra when nothing matches; multi choice marks it
     * selected. An empty ID returns early.
     */
    private void callBackToOrderPage(String userId, int count) {
        if (TextUtils.isEmpty(userId))
            return;
        ContactInfo resultInfo = null;
        outer:
        for (String gItem : saveGroupsName) {
            ArrayList<ContactInfo> contactList = saveGroups.get(gItem);
            if (null != contactList && contactList.size() > 0) {
                for (ContactInfo cItem : contactList) {
                    if (cItem.contactID.equals(userId)) {

                        //设定用于返回订单的联系人
                        if (SINGLE_CHOOSE == mCurrentModel) {
                            resultInfo = cItem;
                            resultInfo.count = count;
                        } else {
                            cItem.count = count;
                            cItem.hasSelected = true;
                            updateChoosed(cItem);
                        }
                        // The labelled break leaves both loops at the first matching contact.
                        break outer;
                    }
                }
            }
        }
        if (SINGLE_CHOOSE == mCurrentModel) {
            Intent in = getIntent();
            in.putExtra(SELECTED_CONTACTS_EXTRA, resultInfo);
            setResult(RESULT_OK, in);
            finish();
        } else {
            mContactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads mGroupsName and mGroups live, so after they change a notifyDataSetChanged is enough;
     * no copy is kept.
     */
    class ContactAdapter extends BaseExpandableListAdapter {
        /**
         * Captured from the first inflated child row and reused for every row's divider.
         */
        LinearLayout.LayoutParams LineLayoutParam = null;

        @Override
        public int getGroupCount() {
            return mGroupsName == null ? 0 : mGroupsName.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mGroups.get(mGroupsName.get(groupPosition)) == null ? 0 : mGroups.get(mGroupsName.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupsName.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mGroups.get(mGroupsName.get(groupPosition)) == null ? null : mGroups.get(mGroupsName.get(groupPosition))
                    .get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child IDs come from parsing contactID, so a non-numeric ID throws
            // NumberFormatException here.
            return Integer.parseInt(mGroups.get(mGroupsName.get(groupPosition)).get(childPosition).contactID);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // Expands any group drawn collapsed; together with the consumed group click, every
            // group stays open.
            if (!isExpanded) {
                mExpandableListView.expandGroup(groupPosition);
            }
            // A recycled view is reused only when its tag is a GroupViewHolder or it has no tag;
            // otherwise a new row is inflated.
            if (convertView == null || (convertView.getTag() != null && !(convertView.getTag() instanceof GroupViewHolder))) {
                convertView = View.inflate(ContactsActivity.this, R.layout.owner_contact_group_item, null);
                convertView.setTag(new GroupViewHolder(convertView));
            }

            holder = (GroupViewHolder) convertView.getTag();
            holder.tvGroupName.setText(mGroupsName.get(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder mChild;

            if (convertView == null || (convertView.getTag() != null && !(convertView.getTag() instanceof ChildViewHolder))) {
                convertView = getLayoutInflater().inflate(R.layout.owner_contact_child_item, parent, false);
                mChild = new ChildViewHolder(convertView);
                convertView.setTag(mChild);

                LineLayoutParam = (LinearLayout.LayoutParams) mChild.tvLine.getLayoutParams();
            }
            // 重用缓存，只需更新特定字段
            mChild = (ChildViewHolder) convertView.getTag();

            ContactInfo contact = mGroups.get(mGroupsName.get(groupPosition)).get(childPosition);

            mChild.tvName.setText(contact.name + "(" + contact.organName + ")");
            // Single choice shows the radio icon only on selected rows, multi choice always shows
            // a checked or unchecked icon, and read-only hides it while keeping the space.
            if (mCurrentModel == SINGLE_CHOOSE) {
                mChild.status.setImageResource(R.drawable.btn_list_radio_s);
                mChild.status.setVisibility(contact.hasSelected ? View.VISIBLE : View.INVISIBLE);
            } else if (mCurrentModel == MULI_CHOOSE) {
                mChild.status.setVisibility(View.VISIBLE);
                mChild.status.setImageResource(contact.hasSelected ? R.drawable.btn_list_check : R.drawable.btn_list_radio_nor);
            } else {
                mChild.status.setVisibility(View.INVISIBLE);
            }

            //左侧缩进分割线，最后一项不显示
            if (isLastChild) {
                mChild.tvLine.setVisibility(View.GONE);
            } else {
                mChild.tvLine.setVisibility(View.VISIBLE);
                LineLayoutParam.setMargins(32, 0, 0, 0);
                mChild.tvLine.setLayoutParams(LineLayoutParam);
            }
            return convertView;
        }

        class ChildViewHolder {
            TextView tvName;
            View tvLine;
            ImageView status;

            public ChildViewHolder(View parent) {
                tvName = (TextView) parent.findViewById(R.id.name);
                tvLine = parent.findViewById(R.id.line);
                status = (ImageView) parent.findViewById(R.id.status);
            }
        }

        class GroupViewHolder {
            TextView tvGroupName;

            public GroupViewHolder(View parent) {
                tvGroupName = (TextView) parent.findViewById(R.id.name);
            }
        }
    }


    /**
     * Uses the same row layout as contact rows, so posts follow the same status icon rules, based
     * on isChecked.
     */
    class PostAdapter extends CommonAdapter<PostInfo> {

        public PostAdapter(Context context, List<PostInfo> datas) {
            super(context, datas, R.layout.owner_contact_child_item);
        }

        @Override
        protected void convert(ViewHolder h, PostInfo item, int position) {
            ImageView status = (ImageView) h.getView(R.id.status);
            if (mCurrentModel == SINGLE_CHOOSE) {
                status.setImageResource(R.drawable.btn_list_radio_s);
                status.setVisibility(item.isChecked ? View.VISIBLE : View.INVISIBLE);
            } else if (mCurrentModel == MULI_CHOOSE) {
                status.setVisibility(View.VISIBLE);
                status.setImageResource(item.isChecked ? R.drawable.btn_list_check : R.drawable.btn_list_radio_nor);
            } else {
                status.setVisibility(View.INVISIBLE);
            }
            // Label format matches the contact rows and the chosen-items popup:
            // "postName(organName)".
            h.setText(R.id.name, item.postName + "(" + item.organName + ")");
        }
    }

    /**
     * Stays true until the organization window first opens, which triggers its one-time tree load.
     */
    private boolean mIsFirstShow = true;
}
