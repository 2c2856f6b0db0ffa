package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AddTeamManagerEvent;
import com.branoro.im.sdk.events.GroupCreatorChangedEvent;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.RemoveTeamManagerEvent;
import com.branoro.im.sdk.events.TeamMemberAddEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.LocalGroupMemberInfo;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.widget.Sidebar;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The members of a group chat (sid). With isRemind it picks members to @ in the chat: OK returns
 * them as "uids_identifier_json" (a JSON list of UserIdentifierInfo), the first row "all" returns
 * "all". Otherwise it lists the members, and a tap opens the member's card.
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
    private final List<UserIdentifierInfo> members = new ArrayList<>();
    private final MemberAdapter adapter = new MemberAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        ButterKnife.bind(this);
        sid = getIntent().getStringExtra("sid");
        isRemind = getIntent().getBooleanExtra("isRemind", false);
        getCustomActionBar().setTitle(getString(R.string.group_member_title));

        sidebar.setVisibility(View.GONE);
        selected.setVisibility(View.GONE);
        confirm_layout.setVisibility(isRemind ? View.VISIBLE : View.GONE);
        group_member_list.getRefreshableView().setAdapter(adapter);
        group_member_list.getRefreshableView().setEmptyView(empty_layout);
        group_member_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMemberClick(position);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnRemind(adapter.checked(), false);
            }
        });
        load();
    }

    private void load() {
        members.clear();
        List<UserIdentifierInfo> given = getIntent().getParcelableArrayListExtra("memberLists");
        try {
            LocalGroupMemberInfo info = MIMClient.getManager(GroupChatManager.class).getLocalGroupMemberInfo(sid);
            if (info != null && info.getMembers() != null) {
                for (Member member : info.getMembers()) {
                    members.add(member.getIdentifier());
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        if (members.isEmpty() && given != null) {
            members.addAll(given);
        }
        if (isRemind) {
            // Nobody @s himself.
            for (int i = members.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(members.get(i).getAccount(), MapSDK.getUid())) {
                    members.remove(i);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onMemberClick(int position) {
        if (!isRemind) {
            UserIdentifierInfo member = adapter.getItem(position);
            Intent intent = new Intent(this, VCardActivity.class);
            intent.putExtra(VCardActivity.UID_EXTRA, member.getAccount());
            intent.putExtra(VCardActivity.APPKEY_EXTRA, member.getAppKey());
            startActivity(intent);
        } else if (position == 0) {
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
