/*
 * Shows the user's call history in a pull-to-refresh list and lets a tapped entry start a new
 * call. onCreateView inflates or reuses the root view. onViewCreated stacks a hidden shortcut
 * header, a section label and the record adapter into one HeaderAdapter. onResume or a pull then
 * runs loadRecordData, which reads records from CallMessageDao on an IO thread, drops some
 * group-chat records and hands the rest to the adapter on the main thread. The refreshData flag
 * links the message event handlers to onResume: a telephone-type chat message marks it, and the
 * next resume reloads. A tap opens a one-option action sheet whose call depends on the record's
 * session type.
 */
package com.branoro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.R;
import com.branoro.activity.ContactBookActivity;
import com.branoro.activity.DialerActivity;
import com.branoro.adapter.CallRecordAdapter;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.bean.CallBean;
import com.branoro.bean.GroupBean;
import com.branoro.bean.SessionBean;
import com.branoro.bean.SyncImBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.database.dao.CallMessageDao;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.CallMessage;
import com.branoro.model.OrganizationUser;
import com.branoro.widget.ActionSheet;
import com.branoro.widget.GroupDividerItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment listing call records; its view may be inflated once and reused when the fragment builds
 * its view again.
 */
public class CallRecordFragment extends McBaseFragment {

    /**
     * Takes no arguments, so the fragment carries no bundle; all state is set up in the view
     * callbacks.
     */
    public static CallRecordFragment newInstance () {
        CallRecordFragment fragment = new CallRecordFragment();
        return fragment;
    }

    /**
     * Kept across view re-creation so onCreateView can return the same inflated tree instead of
     * inflating it again.
     */
    protected View mRootView;
    @BindView(com.branoro.wrap.R.id.refresh_layout)
    PullToRefreshRecyclerView refreshLayout;
    @BindView(R.id.empty_layout)
    LinearLayout emptyLayout;

    private HeaderAdapter mHeaderAdapter;
    private HeaderAdapter.HeaderViewAdapter mFunctionAdapter;
    private HeaderAdapter.HeaderViewAdapter mLabelAdapter;
    private CallRecordAdapter mCallRecordAdapter;

    /**
     * Starts true so the first onResume loads. The event handlers set it again, and onResume
     * clears it before each load.
     */
    private boolean refreshData = true;

    private CallBean callBean;
    GroupBean groupBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The singletons and a fresh DAO are fetched on every call, including when the cached root
        // view is reused.
        callBean = CallBean.getInstance();
        groupBean = GroupBean.getInstance(getActivity());
        callMessageDao = new CallMessageDao();
        // A reused root may still hang on the parent of an earlier view, and Android refuses to
        // add a view that already has a parent, so it is detached first.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            mRootView = inflater.inflate(com.solrorix.dc.R.layout.fragment_call_record, container, false);
        }
        // Binding runs on every call so the BindView fields point into mRootView whether it was
        // just inflated or reused.
        ButterKnife.bind(this, mRootView);
        return mRootView;
    }

    private RecyclerView mRecyclerView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The spinner shows at once; either callback in loadRecordData stops it with
        // onRefreshComplete.
        refreshLayout.setRefreshing(true);
        // Setting the flag here makes the onResume after view creation load the records, even if
        // an earlier resume had cleared it.
        refreshData = true;
        mRecyclerView = refreshLayout.getRefreshableView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new GroupDividerItemDecoration(
                ContextCompat.getDrawable(getContext(), R.drawable.mc_recyclerview_divider),
                ContextCompat.getDrawable(getContext(), R.drawable.selector_list_item)));

        TextView label = (TextView) LayoutInflater.from(getContext()).inflate(com.solrorix.dc.R.layout.view_adapter_app_list_sticky_header, mRecyclerView, false);
        label.setText(com.solrorix.dc.R.string.chat_call_record);
        mLabelAdapter = new HeaderAdapter.HeaderViewAdapter(label);

        mCallRecordAdapter = new CallRecordAdapter();

        View header = LayoutInflater.from(getContext()).inflate(com.solrorix.dc.R.layout.view_call_header, mRecyclerView, false);
        // The shortcut header with the contacts and keypad buttons starts hidden; nothing in this
        // class makes it visible.
        header.setVisibility(View.GONE);

        // 通讯录按钮监听
        header.findViewById(com.solrorix.dc.R.id.address_book_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactBookActivity.start(getContext());
            }
        });

        // 拨号盘按钮监听
        header.findViewById(com.solrorix.dc.R.id.call_keypad_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, DialerActivity.class));
            }
        });
        mFunctionAdapter = new HeaderAdapter.HeaderViewAdapter(header);
        // Adapters are passed in display order: shortcut header, the call-record label, then the
        // records; the view_call_null layout is given to HeaderAdapter as well.
        mHeaderAdapter = new HeaderAdapter(com.solrorix.dc.R.layout.view_call_null, new RecyclerView.Adapter[]{mFunctionAdapter, mLabelAdapter, mCallRecordAdapter});

        mRecyclerView.setAdapter(mHeaderAdapter);

        mMessageManager = MIMClient.getManager(MessageManager.class);

        // A pull reloads directly and neither checks nor clears refreshData.
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadRecordData();
            }
        });

        // The position argument is ignored; only the tapped record decides which sheet appears.
        mCallRecordAdapter.setOnMemberClickListener(new CallRecordAdapter.GroupMemberClick() {
            @Override
            public void onMemberClick(int i, CallMessage callMessage) {
                selectCall(callMessage);
            }
        });
    }

    /**
     * Builds a one-option action sheet for a record and starts the matching call when that option
     * is chosen. The session id's type picks the branch: group chat, contact, or anything else,
     * which is handled as a telephone call.
     */
    private void selectCall (CallMessage msg) {
        try {
            if (sidManager.getType(msg.getSId()) == SidType.GROUPCHAT) {
                final TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(msg.getSId());
                // Without cached team info for this session the tap does nothing.
                if (teamInfo != null) {
                    // The sheet for a group is built inside the member callback; on a failed
                    // result or a null member list nothing is shown.
                    SyncImBean.getTeamMember(teamInfo.getTeam_id(), MapSDK.getUid(), "", new SyncImBean.Callback<GetTeamMembersEvent>() {
                        @Override
                        public void call(GetTeamMembersEvent getTeamMembersEvent) {
                            if (getTeamMembersEvent.getResult() == ResultType.SUCCESS && getTeamMembersEvent.getMemberList() != null) {
                                final List<Member> numbers = getTeamMembersEvent.getMemberList().getMemberList();
                                final ArrayList<String> list = new ArrayList<>();
                                String myCn;
                                StringBuilder builder = new StringBuilder();
                                int i = 0;
                                // Every member's account is collected, whatever its position, and
                                // the whole list becomes the callee set of the group call.
                                for (Member member : numbers) {
                                    i = ++i;
                                    if (i < 3) {
                                        OrganizationUser orgUser = OrganizationUserDao.getInstance().searchUserByUid(member.getAccount(),member.getAccountApp());
                                        myCn = orgUser != null ? orgUser.getCn() : "Unknown";
                                        builder.append(myCn).append(",");
                                    } else if (i == 3){
                                        OrganizationUser orgUser = OrganizationUserDao.getInstance().searchUserByUid(member.getAccount(),member.getAccountApp());
                                        myCn = orgUser != null ? orgUser.getCn() : "Unknown";
                                        builder.append(myCn);
                                    } else {
                                        builder.append("");
                                    }
                                    list.add(member.getAccount());
                                }

                                List<String> callList = new ArrayList<>();
                                // The single option is the group-chat label followed by the member
                                // count and the people label in parentheses; with 4 members it
                                // reads the label, then "(4" plus the people text and ")".
                                callList.add(String.format("%s(%d%s)", getString(com.solrorix.dc.R.string.mc_create_group_chat), numbers.size(), getString(com.branoro.wrap.R.string.lm_people)));
                                ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                    }

                                    @Override
                                    public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                                        // callList holds one title, so index 0 is its button; it
                                        // starts a group call to every collected account under
                                        // this team id.
                                        switch (index) {
                                            case 0:
                                                callBean.groupCall(list.toArray(new String[0]), teamInfo.getTeam_id());
                                                break;
                                            case 1:
                                                break;
                                        }
                                    }
                                };

                                ActionSheet actionSheet = ActionSheet.createBuilder(mContext, getActivity().getSupportFragmentManager())
                                        .setCancelButtonTitle(com.solrorix.dc.R.string.cancel)
                                        .setOtherButtonTitles(callList.toArray(new String[0]))
                                        .setCancelableOnTouchOutside(true)
                                        .setListener(listener).build();
                                actionSheet.show();
                            }
                        }
                    });

                }
            } else if(sidManager.getType(msg.getSId()) == SidType.CONTACT) {

                // The callee is whichever party is not the current user: if this user sent the
                // record the recipient is called, otherwise the sender. For a record from A to the
                // current user, uid is A.
                String uid;
                if (TextUtils.equals(msg.getFId(), MapSDK.getUid())) {
                    uid = msg.getToId();
                } else {
                    uid = msg.getFId();
                }
                List<String> callList = new ArrayList<>();
                // The lookup uses CallBean's fixed app key. A missing user only changes the title
                // to Unknown; the call still goes to the uid.
                OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(uid, CallBean.CALLBEAN_S_APPKEY);
                callList.add(String.format("%s:%s", mContext.getString(com.solrorix.dc.R.string.number_action_network_call), user != null ? user.getCn() : "Unknown"));
                final String finalUid = uid;
                ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                        switch (index) {
                            case 0:
                                callBean.call(finalUid);
                                break;
                            case 1:
                                break;
                        }
                    }
                };

                ActionSheet actionSheet = ActionSheet.createBuilder(mContext, getActivity().getSupportFragmentManager())
                        .setCancelButtonTitle(com.solrorix.dc.R.string.cancel)
                        .setOtherButtonTitles(callList.toArray(new String[0]))
                        .setCancelableOnTouchOutside(true)
                        .setListener(listener).build();
                actionSheet.show();

            } else {
                // Records of other session types carry a phone number and an optional name, and
                // both are passed on to telCall.
                final String name = msg.getFName();
                final String tel = msg.getTel();

                List<String> callList = new ArrayList<>();

                // With no name the option shows the number under the network-call label; with a
                // name it shows the special-call label and the name.
                if (TextUtils.isEmpty(name)) {
                    callList.add(String.format("%s:%s", mContext.getString(com.solrorix.dc.R.string.number_action_network_call), tel));
                } else {
                    callList.add(String.format("%s:%s", mContext.getString(com.solrorix.dc.R.string.number_action_special_call), name));
                }

                ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                        switch (index) {
                            case 0:
                                callBean.telCall(tel, name);
                                break;
                            case 1:
                                break;
                        }
                    }
                };

                ActionSheet actionSheet = ActionSheet.createBuilder(mContext, getActivity().getSupportFragmentManager())
                        .setCancelButtonTitle(com.solrorix.dc.R.string.cancel)
                        .setOtherButtonTitles(callList.toArray(new String[0]))
                        .setCancelableOnTouchOutside(true)
                        .setListener(listener).build();
                actionSheet.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshData is set when the view is created, so the first resume after that loads. Later
        // resumes reload only after a
        // telephone chat message has been sent or received. The flag is cleared before loading, so
        // one event causes one reload.
        if (refreshData) {
            refreshData = false;
            loadRecordData();
        }
    }

    private CallMessageDao callMessageDao;
    private SidManager sidManager = MIMClient.getManager(SidManager.class);
    private MessageManager mMessageManager;
    /**
     * Loads the records off the main thread, filters them, then shows the list or the empty
     * layout. Each call starts a new subscription tied to the view's lifetime.
     */
    private void loadRecordData() {
        Flowable.fromCallable(new Callable<List<CallMessage>>() {
            @Override
            public List<CallMessage> call() throws Exception {
                return queryCallRecord();
            }
        }).subscribeOn(Schedulers.io()).doOnNext(new Consumer<List<CallMessage>>() {
            @Override
            public void accept(List<CallMessage> callMessages) throws Exception {
                // teamIds is a single string, so the test below is a substring match of each
                // session id against it.
                String teamIds = MIMClient.getManager(GroupChatManager.class).getTeamIdsLocal();
                for (Iterator<CallMessage> callMessageIterator = callMessages.iterator(); callMessageIterator.hasNext();) {
                    CallMessage callMessage = callMessageIterator.next();
                    // Only group-chat records whose session id appears in the local team id string
                    // are removed; contact and telephone records are kept.
                    if (sidManager.getType(callMessage.getSId()) == SidType.GROUPCHAT && teamIds.contains(callMessage.getSId())) {
                        callMessageIterator.remove();
                    }
                }
            }
        }).compose(this.<List<CallMessage>>bindUntilEvent(FragmentEvent.DESTROY_VIEW)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CallMessage>>() {
                    @Override
                    public void accept(List<CallMessage> imMessages) throws Exception {
                        // The spinner is stopped before the list is updated, both for a non-empty
                        // list and an empty one.
                        refreshLayout.onRefreshComplete();
                        // An empty result shows emptyLayout and clears the adapter.
                        if (imMessages == null || imMessages.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            mCallRecordAdapter.setData(new ArrayList<CallMessage>());
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            mCallRecordAdapter.setData(imMessages);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are logged and the refresh spinner is stopped.
                        refreshLayout.onRefreshComplete();
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * A DAO failure is printed and the empty list is returned, so the screen shows the empty state
     * instead of taking the error path.
     */
    private List<CallMessage> queryCallRecord () {
        List<CallMessage> callMessageList = new ArrayList<>();
        try {
            callMessageList = callMessageDao.queryAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callMessageList;
    }

    /**
     * Runs on the main thread, as onResume does, so refreshData is read and written on one thread.
     * It only marks the flag, so the list reloads on the next onResume rather than at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageReceivedEvent event) {
        try {
            // One telephone chat message anywhere in the batch is enough to mark the flag; other
            // message types leave it unchanged.
            for (IMMessage message : event.getList()) {
                if (message.getMessageType() == MessageType.MESSAGE_CHAT && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TELEPHONE) {
                    refreshData = true;
                }
            }

        } catch(Exception e) {
            // A failure, such as a null list, is logged and the flag keeps whatever value it had.
            MLog.e(e.getLocalizedMessage());
        }
    }

    /**
     * Applies the same rule as the received handler, to the single message just sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MessageSentEvent event) {
        try {
            IMMessage message = event.getMessage();
            if (message.getMessageType() == MessageType.MESSAGE_CHAT && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TELEPHONE) {
                refreshData = true;
            }

        } catch(Exception e) {
            MLog.e(e.getLocalizedMessage());
        }
    }

}
