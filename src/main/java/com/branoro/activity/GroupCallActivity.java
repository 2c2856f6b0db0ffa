/*
 * Lets the user pick members of one group chat, either for a group call or to pick who to mention.
 * The members are listed by role and then by pinyin. onCreate reads the extras, builds the views
 * and asks GroupChatManager for the team's members. The answer comes back in onEvent, is sorted on
 * an IO thread in handleData, and is shown through refreshView. uidList holds the current choice
 * and is seeded with the current user. refreshSelected must run after each change so that the
 * member list, the chip strip and the button text agree. Confirming either posts a
 * SelectGroupCallEvent or returns the list as an activity result.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.ContactChooseHorizontalAdapter;
import com.branoro.adapter.GroupMemberAdapter;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.SelectGroupCallEvent;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.map.sdk.MapSDK;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.branoro.model.GroupMemberSortModel;
import com.branoro.model.OrganizationUser;
import com.branoro.model.PinyinComparator;
import com.branoro.model.SelectAble;
import com.branoro.model.SortModel;
import com.branoro.widget.Sidebar;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.ThemeAspect;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements SelectAble so that GroupMemberAdapter rows can report taps through onSelect.
 */
public class GroupCallActivity extends McBaseActivity implements SelectAble<GroupMemberSortModel> {
    /**
     * Applies only when isRemind is true. The current user counts toward the limit, so a full
     * choice is the user plus seven others.
     */
    public static final int LIMIT = 8;  //@人组件限制成员个数
    public static final String JID_EXTRA = "jid";
    public static final String IS_REMIND_EXTRA = "is_remind";
    public static final String SID_EXTRA = "sid";

    @BindView(R.id.ok)
    Button btOk;

    @BindView(R.id.group_member_list)
    StickyListHeadersListView group_member_list;

    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;

    @BindView(com.branoro.wrap.R.id.sidebar)
    Sidebar sidebar;

    @BindView(com.branoro.wrap.R.id.dialog_tv)
    TextView dialog_tv;

    @BindView(com.branoro.wrap.R.id.selected)
    RecyclerView selected;

    GroupMemberAdapter adapter;

    ContactChooseHorizontalAdapter chooseAdapter;

    private GroupChatManager groupChatManager;
    private View headerAtAll;
    private String sid;
    /**
     * Group jid from the intent. It is stored here but not read elsewhere in this class.
     */
    private String jid;//群jid
    /**
     * Raw member list from the last matching GetTeamMembersEvent. atAll reads it unfiltered, so it
     * includes members that handleData dropped.
     */
    private ArrayList<Member> members;//群成员
    private PinyinComparator pinyinComparator;//汉字转成拼音比较


    /**
     * Current choice, seeded with the current user. It is shared with both adapters and is the
     * list that gets returned or posted.
     */
    private ArrayList<UserIdentifierInfo> uidList;//选择列表

    /**
     * Holds only the current user. It is handed to the chip adapter as its original set.
     */
    private Set<UserIdentifierInfo> uids;//不可选择列表

    /**
     * Full sorted list from handleData. Search results filter it, and an empty search restores it.
     */
    private List<GroupMemberSortModel> lists;
    private boolean isRemind;
    /**
     * Request code for the search screen. onActivityResult checks for it.
     */
    public static final int FLAG_GROUP = 1001;

    // Join point handed to ThemeAspect when onCreate finishes
    private static JoinPoint.StaticPart onCreateStaticPart = null;

    static {
        // Built once when the class loads. Each onCreate pairs it with the instance and the
        // Bundle.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("GroupCallActivity.java", GroupCallActivity.class);
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.GroupCallActivity", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 106);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The join point is built before any setup. The finally block then hands it to ThemeAspect
        // even if setup throws part way.
        JoinPoint point = Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_group_call);
            // Binding must happen before afterViews, which uses selected, sidebar,
            // group_member_list and btOk.
            ButterKnife.bind(this);
            // Extras must be read before afterViews, because getTeamMembers uses sid and
            // refreshSelected reads isRemind.
            injectExtras();
            View view_search = findViewById(com.branoro.R.id.search);

            if (btOk != null) btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickOk();
                }
            });
            if (view_search != null) view_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickSearch();
                }
            });
            afterViews();
        } finally {
            ThemeAspect.aspectOf().setActivityTheme(point);
        }
    }

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(JID_EXTRA)) {
                jid = extras.getString(JID_EXTRA);
            }
            if (extras.containsKey(IS_REMIND_EXTRA)) {
                isRemind = extras.getBoolean(IS_REMIND_EXTRA);
            }
            if (extras.containsKey(SID_EXTRA)) {
                sid = extras.getString(SID_EXTRA);
            }
        }
    }

    /**
     * Appends an identifier built from jid and ueseAppKey, without any duplicate check. If uidList
     * is still null, it is first created with the current user in it. In remind mode a full list
     * is left as is and a toast shows the limit. For example, with 8 entries a ninth pick is
     * refused.
     */
    public void addUid(String jid, String ueseAppKey) {
        if (uidList == null) {
            uidList = new ArrayList<>();
            final String myJid = MapSDK.getUid();
            final UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(myJid, MIMClient.getAppKey());
            uidList.add(userIdentifierInfo);
        }
        if (isRemind && (uidList.size() >= LIMIT)) {
            ToastBean.getInstance().showToast(String.format(getString(R.string.tips_chooser_limit), LIMIT));
        } else {
            final UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(jid, ueseAppKey);
            uidList.add(userIdentifierInfo);
        }
    }

    /**
     * The identifier is looked up with a null app key. Removal therefore depends on how
     * UserIdentifierInfo compares entries.
     */
    public void removeUid(String jid) {
        final UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(jid, null);
        if (uidList.contains(userIdentifierInfo)) {
            uidList.remove(userIdentifierInfo);
        }
    }

    /**
     * Setup order matters here. The adapters and the selection state must exist before the
     * listeners and refreshSelected use them. The member request is sent last, once the listeners
     * are in place.
     */
    private void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.group_member_title));
        adapter = new GroupMemberAdapter(this);
        chooseAdapter = new ContactChooseHorizontalAdapter(context);
        uidList = new ArrayList<>();
        uids = new HashSet<>();
        // The current user goes into uidList, so it is counted and returned. It also goes into
        // uids, the set given to the chip adapter.
        final UserIdentifierInfo myInfo = UserIdentifierInfo.ConstantPool.obtain(MapSDK.getUid(), MIMClient.getAppKey());
        uidList.add(myInfo);
        uids.add(myInfo);
        lists = new ArrayList<>();
        pinyinComparator = new PinyinComparator();
        groupChatManager = MIMClient.getManager(GroupChatManager.class);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selected.setLayoutManager(manager);
        selected.setHasFixedSize(true);
        selected.setAdapter(chooseAdapter);
        chooseAdapter.setOriginalUidList(uids);
        chooseAdapter.setOnItemClickListener(new ContactChooseHorizontalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                UserIdentifierInfo item = chooseAdapter.getData().get(position);
                // Taps on the current user's chip, or on a chip no longer in the list, are
                // ignored. So the current user cannot be removed from the strip.
                if (!TextUtils.equals(item.getAccount(), MapSDK.getUid()) && uidList.contains(item)) {
                    uidList.remove(item);
                    // The member list's checkboxes are re-synced before refreshSelected redraws
                    // the strip.
                    adapter.setSelects(uidList);
                    adapter.notifyDataSetChanged();
                    refreshSelected();
                }
            }
        });
        refreshSelected();
        adapter.setShowCheckBox(true);
        group_member_list.setAdapter(adapter);
        group_member_list.setVerticalScrollBarEnabled(false);
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
            @Override
            public void onTouchingChanged(String s) {
                // A result of -1 means the list has no section for that letter, so the scroll
                // position is left unchanged.
                int position = adapter.getPositionForSection(s);
                if (position != -1) {
                    group_member_list.setSelection(position);
                }
            }
        });
        group_member_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loads are paused while the list moves and resumed once it is idle.
                if (scrollState == SCROLL_STATE_IDLE) {
                    GlideUtil.resume();
                } else {
                    GlideUtil.pause();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        adapter.setOnMemberClickListener(new GroupMemberAdapter.GroupMemberClick() {
            @Override
            public void onMemberClick(View view, int position, GroupMemberSortModel model) {
                if (model != null) {
                    Member member = model.getMember();
                    // Tapping your own row does nothing, which keeps the current user in the
                    // choice.
                    if (member != null && !TextUtils.equals(MapSDK.getUid(), member.getAccount())) {
                        onSelect(model, view);
                    }
                }
            }
        });
        sidebar.setDialog(dialog_tv);
        showLoading();
        // The loading view stays up until the handleData subscriber hides it on success or error.
        groupChatManager.getTeamMembers(sid, application.getLastUid(), "");
    }

    @Override
    public void onSelect(GroupMemberSortModel item, View view) {
        if (item != null) {
            CheckBox checkBox = (CheckBox) view.findViewById(com.branoro.R.id.checkbox);
            checkBox.toggle();
            if (checkBox.isChecked()) {
                // Concatenating with an empty string turns the account into a String for addUid.
                addUid(item.getMember().getAccount() + "", item.getMember().getAccountApp());
            } else {
                uidList.remove(item.getMember().getIdentifier());
            }
            refreshSelected();
        }
    }

    /**
     * Pushes uidList into the chip strip and scrolls to its last chip. It then pushes uidList into
     * the member adapter and rewrites the button label. In remind mode the label counts the
     * current user, so one other pick shows 2.
     */
    private void refreshSelected() {
        chooseAdapter.setData(uidList);
        chooseAdapter.notifyDataSetChanged();
        if (chooseAdapter.getItemCount() > 0) {
            selected.smoothScrollToPosition(chooseAdapter.getItemCount() - 1);
        }
        adapter.setUidList(uidList);
        adapter.notifyDataSetChanged();
        btOk.setText(isRemind ? String.format(getString(com.branoro.wrap.R.string.call_limit), uidList.size()) : getString(com.branoro.wrap.R.string.confirm));
    }

    /**
     * An empty list does nothing. A single entry, normally just the current user, is refused with
     * a toast. So at least one other member must be chosen.
     */
    void clickOk() {
        if (!uidList.isEmpty()) {
            if (uidList.size() < 2) {
                ToastBean.getInstance().showToast("人数不可以少于2人");
            } else {
                if (isRemind) {
                    // Remind mode hands the choice over by event and finishes without setting a
                    // result.
                    EventBus.getDefault().post(new SelectGroupCallEvent(uidList));
                } else {
                    Intent intent = new Intent();
                    // Callers read the choice from the "uidList" extra.
                    intent.putParcelableArrayListExtra("uidList", uidList);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        }
    }

    void clickSearch() {
        Intent intent = new Intent(this, CommonSearchActivity.class);
        startActivityForResult(intent, FLAG_GROUP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == FLAG_GROUP) {
                if (data != null && data.hasExtra("result")) {
                    String resultStr = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(resultStr)) {
                        List<GroupMemberSortModel> temp = new ArrayList<>();
                        if (lists != null && !lists.isEmpty()) {
                            for (GroupMemberSortModel item : lists) {
                                String nickNameStr = application.getNickName(item.getMember().getId() + "", item.getMember().getAccountApp());
                                if (nickNameStr.contains(resultStr)) {
                                    temp.add(item);
                                }
                            }
                            refreshView(temp);
                        }
                    } else {
                        refreshView(lists);
                    }
                }
            }
        }
    }

    /**
     * On an IO thread, wraps each member with its organisation name, position and pinyin. Members
     * without a directory entry or name are dropped. Role "1" goes to owners, "2" to admins, and
     * everyone else to commons. Each group is sorted by PinyinComparator, and the result is
     * owners, then admins, then commons.
     */
    private void handleData(final ArrayList<Member> members) {
        addDisposable(Flowable.fromCallable(new Callable<List<GroupMemberSortModel>>() {
            @Override
            public List<GroupMemberSortModel> call() throws Exception {
                List<GroupMemberSortModel> list = new ArrayList<GroupMemberSortModel>();
                try {
                    if (members != null && members.size() > 0) {
                        List<GroupMemberSortModel> owners = new ArrayList<>();
                        List<GroupMemberSortModel> admins = new ArrayList<>();
                        List<GroupMemberSortModel> commons = new ArrayList<>();
                        if (!members.isEmpty()) {
                            for (Member member : members) {
                                GroupMemberSortModel model = new GroupMemberSortModel();
                                model.setMember(member);
                                SortModel it = new SortModel();
                                OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(member.getAccount(), member.getAccountApp());
                                if (user != null && user.getCn() != null) {
                                    it.setName(user.getCn());
                                    it.setPositionName(user.getPositionname());
                                    // The uppercase, toneless pinyin gives the index letter. For
                                    // example, 张三 becomes ZHANGSAN, and its letter is Z.
                                    String pinyin = PinyinHelper.convertToPinyinString(it.getName().trim(), "", PinyinFormat.WITHOUT_TONE).toUpperCase();
                                    String letters = "";
                                    if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
                                        letters = pinyin.substring(0, 1);
                                    }
                                    it.setPinyin(pinyin);
                                    it.setLetters(letters);
                                    model.setSortModel(it);
                                    if (member.getRole() != null && member.getRole().equals("1")) {
                                        // Drag is enabled only when the owner's account matches
                                        // the last signed-in uid.
                                        if (application.getLastUid().equals(member.getAccount())) {
                                            adapter.setDragAble(true);
                                        } else {
                                            adapter.setDragAble(false);
                                        }
                                        // Owners and admins share the "#" section, so they sit
                                        // under one sidebar entry ahead of the lettered sections.
                                        model.getSortModel().setLetters("#");
                                        owners.add(model);
                                    } else if (member.getRole() != null && member.getRole().equals("2")) {
                                        model.getSortModel().setLetters("#");
                                        admins.add(model);
                                    } else {
                                        commons.add(model);
                                    }
                                }
                            }
                        }
                        if (!owners.isEmpty()) {
                            Collections.sort(owners, new Comparator<GroupMemberSortModel>() {
                                @Override
                                public int compare(GroupMemberSortModel lhs, GroupMemberSortModel rhs) {
                                    return pinyinComparator.compare(lhs.getSortModel(), rhs.getSortModel());
                                }
                            });
                        }
                        if (!admins.isEmpty()) {
                            Collections.sort(admins, new Comparator<GroupMemberSortModel>() {
                                @Override
                                public int compare(GroupMemberSortModel lhs, GroupMemberSortModel rhs) {
                                    return pinyinComparator.compare(lhs.getSortModel(), rhs.getSortModel());
                                }
                            });

                        }
                        if (!commons.isEmpty()) {
                            Collections.sort(commons, new Comparator<GroupMemberSortModel>() {
                                @Override
                                public int compare(GroupMemberSortModel lhs, GroupMemberSortModel rhs) {
                                    return pinyinComparator.compare(lhs.getSortModel(), rhs.getSortModel());
                                }
                            });
                        }
                        // The list is filled only here. An exception earlier in the method
                        // therefore returns an empty list.
                        list.addAll(owners);
                        list.addAll(admins);
                        list.addAll(commons);
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
                return list;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GroupMemberSortModel>>() {
                    @Override
                    public void accept(List<GroupMemberSortModel> groupMemberSortModels) throws Exception {
                        hideLoading();
                        // The full list is kept for search filtering before the view and header
                        // are rebuilt.
                        lists = groupMemberSortModels;
                        refreshView(groupMemberSortModels);
                        addAtAllHead(groupMemberSortModels);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the screen only drops the loading view, and the list keeps its
                        // previous contents.
                        hideLoading();
                    }
                }));
    }

    /**
     * Applies the selection and the data, then shows the empty view when the adapter has no rows.
     * The sidebar is rebuilt from the distinct section letters, in row order. It is 30dp wide and
     * 20dp tall per letter, so three letters give 60dp, pinned to the end and centred vertically.
     */
    private void refreshView(Collection<GroupMemberSortModel> lists) {
        adapter.setSelects(uidList);
        adapter.setData(lists);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }

        List<String> letters = new ArrayList<>();
        for (GroupMemberSortModel item : adapter.getDatas()) {
            String letter = StringUtil.getLetter(item.getSortModel().getLetters());
            if (!letters.contains(letter))
                letters.add(letter);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtil.dip2px(getBaseContext(), 30), ScreenUtil.dip2px(getBaseContext(), 20) * letters.size());
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        sidebar.setLayoutParams(lp);
        sidebar.setLetter(letters.toArray(new String[]{}));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamMembersEvent event) {
        if (event.getResult() == ResultType.SUCCESS) {
            // Events for other teams are ignored. Only a matching sid replaces members and
            // triggers sorting.
            if (event.getMemberList().getTeam_id().equals(sid)) {
                if (members == null) {
                    members = new ArrayList<>();
                }
                members = (ArrayList<Member>) event.getMemberList().getMemberList();
                handleData(members);
            }
        } else {
            ToastBean.getInstance().showToast(R.string.mc_hit_get_team_member_failed);
        }
    }

    private void addAtAllHead(List<GroupMemberSortModel> lists) {
        // Any previous header is removed first, so repeated loads never stack two @all rows.
        if (headerAtAll != null) {
            group_member_list.removeHeaderView(headerAtAll);
            headerAtAll = null;
        }
        if (!isRemind && (lists != null && lists.size() > 0)) {
            for (GroupMemberSortModel model : lists) {
                if (TextUtils.equals(model.getMember().getAccount(), MapSDK.getUid())) {
                    // Only an owner (role "1") or an admin (role "2") gets the 60dp @all header,
                    // and only outside remind mode.
                    if (model.getMember().getRole().equals("1") || model.getMember().getRole().equals("2")) {
                        headerAtAll = LayoutInflater.from(this).inflate(R.layout.view_group_member_at_all, null);
                        View atAll = headerAtAll.findViewById(R.id.item_at_all);
                        atAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                atAll();
                            }
                        });

                        AbsListView.LayoutParams atAllLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 60));
                        headerAtAll.setLayoutParams(atAllLayoutParams);
                        group_member_list.addHeaderView(headerAtAll);
                    }
                }
            }
        }
    }

    /**
     * Builds identifiers for every member of the raw list. More than 50 is refused with a toast;
     * for example, 51 members stays on screen. Otherwise the list is returned as "uidList" and the
     * screen closes.
     */
    private void atAll() {
        Intent intent = new Intent();
        ArrayList<UserIdentifierInfo> tempList = new ArrayList<>();
        for (Member member : members) {
            UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(member.getAccount(), member.getAccountApp());
            tempList.add(userIdentifierInfo);
        }
        if (tempList.size() > 50) {
            ToastBean.getInstance().showToast(String.format(getString(R.string.tips_chooser_limit), 50));
        } else {
            intent.putParcelableArrayListExtra("uidList", tempList);
            setResult(RESULT_OK, intent);
            finish();
        }

    }
}
