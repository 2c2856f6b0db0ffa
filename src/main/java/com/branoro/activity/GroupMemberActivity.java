package com.branoro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.branoro.adapter.GroupMemberAdapter;
import com.branoro.bean.GroupBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AddTeamManagerEvent;
import com.branoro.im.sdk.events.GroupCreatorChangedEvent;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.RemoveTeamManagerEvent;
import com.branoro.im.sdk.events.TeamMemberAddEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.GroupMemberSortModel;
import com.branoro.widget.Sidebar;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;
import com.solrorix.dc.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The members of a group chat (sid), as the server has them. With isRemind it picks members to @
 * in the chat: OK returns them as "uids_identifier_json" (a JSON list of UserIdentifierInfo), the
 * first row "all" returns "all". With isTransfer the owner picks the member he hands the group to.
 * Otherwise it lists the members (GroupMemberAdapter, with the viewer's role: an owner removes
 * members and makes or unmakes managers, a manager removes plain members), and a tap opens the
 * member's card.
 */
public class GroupMemberActivity extends McBaseActivity {

    @BindView(R.id.group_member_list)
    PullToRefreshStickyListHeadersListView group_member_list;
    @BindView(com.branoro.wrap.R.id.sidebar)
    Sidebar sidebar;
    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;
    @BindView(com.branoro.wrap.R.id.dialog_tv)
    TextView dialog_tv;
    @BindView(com.branoro.wrap.R.id.selected)
    android.support.v7.widget.RecyclerView selected;
    @BindView(R.id.ok)
    TextView ok;
    @BindView(R.id.confirm_layout)
    View confirm_layout;

    private String sid;
    private boolean isRemind;
    private boolean isTransfer;
    private final List<UserIdentifierInfo> members = new ArrayList<>();
    private final MemberAdapter adapter = new MemberAdapter();
    private GroupMemberAdapter memberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        ButterKnife.bind(this);
        sid = getIntent().getStringExtra("sid");
        isRemind = getIntent().getBooleanExtra("isRemind", false);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        getCustomActionBar().setTitle(getString(R.string.group_member_title));

        sidebar.setVisibility(View.GONE);
        selected.setVisibility(View.GONE);
        confirm_layout.setVisibility(isRemind ? View.VISIBLE : View.GONE);
        memberAdapter = new GroupMemberAdapter(this);
        memberAdapter.setOnMemberClickListener(new GroupMemberAdapter.GroupMemberClick() {
            @Override
            public void onMemberClick(View view, int position, GroupMemberSortModel model) {
                onMemberChosen(model);
            }
        });
        group_member_list.getRefreshableView().setAdapter(isRemind ? adapter : memberAdapter);
        group_member_list.getRefreshableView().setEmptyView(empty_layout);
        if (isRemind) {
            group_member_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onRemindClick(position);
                }
            });
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnRemind(adapter.checked(), false);
            }
        });
        load();
    }

    /** Asks the server for the members (off the main thread); offline, the ones kept here. */
    private void load() {
        addDisposable(Flowable.fromCallable(new Callable<List<GroupMemberSortModel>>() {
            @Override
            public List<GroupMemberSortModel> call() throws Exception {
                GroupChatManager manager = MIMClient.getManager(GroupChatManager.class);
                List<Member> list;
                try {
                    list = manager.getTeamMembersSync(sid, MapSDK.getUid(), "").getMemberList();
                } catch (Exception e) {
                    MLog.e(e);
                    list = manager.getLocalGroupMemberInfo(sid).getMembers();
                }
                return rows(list);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<GroupMemberSortModel>>() {
            @Override
            public void accept(List<GroupMemberSortModel> rows) throws Exception {
                show(rows);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        }));
    }

    /** The members' rows: the owner, then the managers (under "#"), then the others by name. */
    private List<GroupMemberSortModel> rows(List<Member> list) {
        List<GroupMemberSortModel> rows = GroupBean.getInstance(this).listGroupMember(list);
        for (GroupMemberSortModel row : rows) {
            if (rank(row) < 2) {
                row.getSortModel().setLetters("#");
            }
        }
        Collections.sort(rows, new Comparator<GroupMemberSortModel>() {
            @Override
            public int compare(GroupMemberSortModel a, GroupMemberSortModel b) {
                return rank(a) - rank(b);
            }
        });
        return rows;
    }

    private static int rank(GroupMemberSortModel row) {
        String role = row.getMember().getRole();
        return "1".equals(role) ? 0 : "2".equals(role) ? 1 : 2;
    }

    private void show(List<GroupMemberSortModel> rows) {
        members.clear();
        String role = null;
        for (GroupMemberSortModel row : rows) {
            if (TextUtils.equals(row.getMember().getAccount(), MapSDK.getUid())) {
                role = row.getMember().getRole();
            } else {
                // Nobody @s himself.
                members.add(row.getMember().getIdentifier());
            }
        }
        // choosing the next owner offers no other actions
        memberAdapter.setRole(isTransfer ? null : role);
        memberAdapter.setData(rows);
        memberAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    private void onMemberChosen(GroupMemberSortModel model) {
        final Member member = model.getMember();
        if (!isTransfer) {
            Intent intent = new Intent(this, VCardActivity.class);
            intent.putExtra(VCardActivity.UID_EXTRA, member.getAccount());
            intent.putExtra(VCardActivity.APPKEY_EXTRA, member.getAccountApp());
            startActivity(intent);
        } else if (!TextUtils.equals(member.getAccount(), MapSDK.getUid())) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.group_member_transfer_confirm, model.getSortModel().getName()))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MIMClient.getManager(GroupChatManager.class).changeTeamOwner(sid, MapSDK.getUid(), member.getAccount());
                            finish();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }
    }

    private void onRemindClick(int position) {
        if (position == 0) {
            returnRemind(new ArrayList<UserIdentifierInfo>(), true);
        } else {
            adapter.toggle(position);
        }
    }

    private void returnRemind(List<UserIdentifierInfo> chosen, boolean all) {
        if (!all && chosen.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("uids_identifier_json", new Gson().toJson(chosen));
        data.putExtra("all", all);
        setResult(RESULT_OK, data);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddTeamManagerEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveTeamManagerEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamQuitEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupCreatorChangedEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupDismissEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamMemberAddEvent event) {
        load();
    }

    /**
     * The members by name, under one header; in remind mode the first row is "all members" and
     * the others can be checked.
     */
    private class MemberAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private final List<UserIdentifierInfo> checked = new ArrayList<>();

        private int offset() {
            return isRemind ? 1 : 0;
        }

        List<UserIdentifierInfo> checked() {
            return checked;
        }

        void toggle(int position) {
            UserIdentifierInfo member = getItem(position);
            if (!checked.remove(member)) {
                checked.add(member);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return members.size() + offset();
        }

        @Override
        public UserIdentifierInfo getItem(int position) {
            return members.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                    : (CheckedTextView) View.inflate(parent.getContext(), android.R.layout.simple_list_item_multiple_choice, null);
            if (position < offset()) {
                view.setText(R.string.remind_all_members);
                view.setChecked(false);
            } else {
                UserIdentifierInfo member = getItem(position);
                view.setText(TextUtils.isEmpty(member.getName()) ? member.getAccount() : member.getName());
                view.setChecked(checked.contains(member));
            }
            return view;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            header.setText(getString(R.string.group_member_title));
            return header;
        }

        @Override
        public long getHeaderId(int position) {
            return 0;
        }
    }
}
