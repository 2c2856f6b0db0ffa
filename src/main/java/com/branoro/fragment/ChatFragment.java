/*
 * Shows one conversation's message history in a pull-to-refresh RecyclerView. It pages older
 * messages from MessageManager, 15 at a time, and keeps the view anchored to the newest message.
 * Incoming messages arrive through EventBus handlers. In group chats most live messages are queued
 * and flushed as a batch once a second, while other messages are inserted one by one at their
 * timestamp position. Shared flags record touches, upward scrolls, pending jumps and
 * keyboard-driven height changes, and they decide whether new content scrolls into view or is
 * reported as a new-message count. Timers refresh visible images, activity status and unread
 * counts between resume and pause. Banners for group audio/video calls and conferences are built
 * from JSON that ConfigBean stores under the session id.
 */
package com.branoro.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.drarezo.decorate.WaterMarkHelperKt;
import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.adapter.ChatAdapter;
import com.branoro.adapter.FooterAdapter;
import com.branoro.adapter.holder.ChatMessageHelper;
import com.branoro.bean.ChatBean;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.widget.PullToRefreshRecyclerView2;
import com.branoro.commonui.widget.watermark.WaterMarkDrawable;
import com.branoro.BuildConfig;
import com.branoro.core.impl.Organization;
import com.branoro.event.AudioAutoPlayEvent;
import com.branoro.event.ConferenceStatusRefreshEvent;
import com.branoro.events.ChatItemViewEvent;
import com.branoro.events.ClearSessionEvent;
import com.branoro.events.MessageScrollEvent;
import com.branoro.events.NewMsgCountEvent;
import com.branoro.events.TimeZoneChangeEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AVChatGroupNoticeEvent;
import com.branoro.im.sdk.events.MessageHasReadEvent;
import com.branoro.im.sdk.events.MessageMineReadEvent;
import com.branoro.im.sdk.events.MessageReadStatusChangeEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.events.MessageSentErrorEvent;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.manager.AudioManager;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.model.Conference;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.utils.AppUtil;
import com.branoro.widget.OnRecyclerViewVerticalScrollListener;
import com.branoro.widget.chatpopup.ChatPopupMenu;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天界面
 *
 */

public class ChatFragment extends McBaseFragment {

    /**
     * Argument keys read in onCreate. A key that is absent leaves the matching field at its
     * default, so msgId stays -1 and no jump target is set.
     */
    public static final String M_SID_ARG = "mSid";
    public static final String M_NAME_ARG = "mName";
    public static final String MSG_ID_ARG = "msgId";
    public static final String MSG_TIMESTAMP_ARG = "msgTimestamp";
    public static final String M_UID_ARG = "mUid";
    public String mSid;
    public String mName;
    public String mUid; //会话聊天对象
    /**
     * -1 means no message to jump to; afterView treats only values above 0 as a jump request.
     */
    int msgId = -1;
    /**
     * Passed with msgId to getOffsetById to locate the target message in the stored history.
     */
    long msgTimestamp;
    /**
     * Created in onCreate, before any view exists, so afterView can configure it; it is also
     * published through ChatBean until onDetach.
     */
    ChatAdapter mChatAdapter;
    /**
     * Inner list of chat_recycler, taken in afterView; all scrolling in this class goes through
     * it.
     */
    public RecyclerView mRecyclerView;
    @BindView(R.id.chat_recycler)
    PullToRefreshRecyclerView2 chat_recycler;
    @BindView(com.branoro.R.id.pull_to_refresh_text_ll)
    LinearLayout pull_to_refresh_text_ll;
    @BindView(com.branoro.R.id.pull_to_refresh_image_fl)
    FrameLayout pull_to_refresh_image_fl;
    @BindView(R.id.tv_av_chat_tip)
    TextView mAVChatTip;
    @BindView(R.id.tv_conference_tip)
    TextView mConferenceTip;
    @BindView(R.id.tv_conference_enter)
    TextView mConferenceEnter;
    @BindView(R.id.view_conference)
    View mConferenceView;
    @BindView(com.branoro.R.id.content_container)
    FrameLayout mContentContainer;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * mLimit is the page size. mOffset is the item count reached by the last page load, and
     * getMsgOffset and scroll also reposition it when they load up to a target.
     */
    private long mLimit = 15;
    private long mOffset=0L;
    /**
     * -1 when no jump is pending. scroll() stores a target that lies beyond the loaded items;
     * while it is set, refreshMessageListUI skips the scroll to the last item and reposts the jump
     * after each load.
     */
    private int lastScrollPos=-1;
    /**
     * Set when chat_recycler's height differs from its first measured height. The
     * ChatItemViewEvent handler flips it back and hides the activity's panels.
     */
    private boolean isChatShowSoft = false;
    /**
     * True while the initial jump to msgId is pending; refreshMessageListUI clears it after the
     * first load, whatever the result.
     */
    private boolean scrollToTop = false;
    /**
     * True after the user scrolls up. It is cleared on reaching the bottom or by
     * resetShouldScroll, and while it is true shouldScroll blocks automatic following.
     */
    private boolean onScrollUp = false;
    /**
     * Tracks whether a finger is on the list; the touch listener and resetShouldScroll maintain
     * it.
     */
    private boolean isPressing = false;
    /**
     * checkUnread reports no new-message count during the first 2 seconds after this time.
     */
    private long onCreateTime=-1;
    /**
     * True only when SidManager reports the session as GROUPCHAT. It enables the batch queue, the
     * nick lookups and the conference banner.
     */
    private boolean isGroupChat;
    private ScheduledExecutorService mGroupChatExecutor;
    private ScheduledExecutorService mUpdateImageExecutor;
    /**
     * Created only for group chats. The EventBus background thread fills it and the group timer
     * drains it, so it uses a thread-safe queue.
     */
    private Queue<IMMessage> mGroupQueue;
    private ChatMessageHelper chatMessageHelper;
    private ChatActivity chatActivity;
    /**
     * Position of the jump target counted from the newest message, as returned by getOffsetById.
     */
    private int msgOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads each argument only when its key is present, so the defaults declared on the fields
        // survive missing keys.
        super.onCreate(savedInstanceState);
        onCreateTime = System.currentTimeMillis();
        Bundle arg = getArguments();
        if (arg != null) {
            if (arg.containsKey(M_SID_ARG)) {
                mSid = arg.getString(M_SID_ARG);
            }
            if (arg.containsKey(M_NAME_ARG)) {
                mName = arg.getString(M_NAME_ARG);
            }
            if (arg.containsKey(M_UID_ARG)) {
                mUid = arg.getString(M_UID_ARG);
            }
            if (arg.containsKey(MSG_ID_ARG)) {
                msgId = arg.getInt(MSG_ID_ARG);
            }
            if (arg.containsKey(MSG_TIMESTAMP_ARG)) {
                msgTimestamp = arg.getLong(MSG_TIMESTAMP_ARG);
            }
        }
        mChatAdapter = new ChatAdapter(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be bound before afterView runs, because afterView uses every bound field.
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        ButterKnife.bind(this, view);
        afterView();
        return view;
    }

    private MessageManager mMessageManager;
    /**
     * Null until the first global layout records the list height; later layouts are compared
     * against it.
     */
    private Integer mRecyclerHeight;
    PluginBean pluginBean;
    @SuppressLint("ClickableViewAccessibility")
    private void afterView() {
        mMessageManager=MIMClient.getManager(MessageManager.class);
        pluginBean = PluginBean.getInstance(getContext());
        mRecyclerView = chat_recycler.getRefreshableView();
        addWaterMark();
        // Layout manager that switches stackFromEnd so that short histories sit at the top and
        // long ones stick to the bottom.
        mLinearLayoutManager = new LinearLayoutManager(getContext()) {

            private int[] mMeasuredDimension = new int[2];
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler,RecyclerView.State state) {
                // Any exception thrown during child layout is caught and ignored.
                try {
                    super.onLayoutChildren(recycler, state);
                }catch (Exception e){
                }
            }

            @Override
            public void measureChild(View child, int widthUsed, int heightUsed) {
                super.measureChild(child, widthUsed, heightUsed);
                if(BuildConfig.DEBUG) {
                    MLog.d("measureChild %s %s ", widthUsed, heightUsed);
                }
            }

            // 内容不足一屏时从顶部排列，否则从底部排列
            @Override
            public void onMeasure(final RecyclerView.Recycler recycler, final RecyclerView.State state, int widthSpec, int heightSpec) {
                // Runs only when the manager's item count equals the adapter count plus one (the
                // extra item comes from FooterAdapter) and more than one item exists. Above 10
                // items it stacks from the end without measuring. Otherwise it sums the heights of
                // positions 1 to itemCount-1. For example, with four items and a 800 px list, a
                // total of 300 px clears stackFromEnd and 900 px sets it.
                super.onMeasure(recycler, state, widthSpec, heightSpec);
                int itemCount = getItemCount();
                if(itemCount == (mChatAdapter.getItemCount()+1) && itemCount>1) {
                    if(itemCount>10){
                        if(!this.getStackFromEnd()){
                            this.setStackFromEnd(true);
                        }
                    }else {
                        int totalHeight = 0;
                        for (int i = 1; i < itemCount; i++) {
                            try {
                                // UNSPECIFIED lets each child take its natural height; the size
                                // part i is ignored in that mode. A failing item is skipped.
                                measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);
                                if(this.getOrientation() == LinearLayoutManager.VERTICAL) {
                                    totalHeight += mMeasuredDimension[1];
                                }
                            }
                            catch (Exception e) {
                            }
                        }

                        // Available list height taken from the parent's spec; the summed item
                        // height is compared against it.
                        int recyclerViewHeight = View.MeasureSpec.getSize(heightSpec);
                        if (totalHeight < recyclerViewHeight) {
                            if(this.getStackFromEnd()) {
                                this.setStackFromEnd(false);
                            }
                        } else {
                            if(!this.getStackFromEnd()) {
                                this.setStackFromEnd(true);
                            }
                        }
                    }
                }

            }

            // Gets or binds the view for a position, measures it with this manager's padding and
            // stores its width and height plus margins in measuredDimension. The view is then
            // returned to the recycler so the later real layout can reuse it.
            private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                           int heightSpec, int[] measuredDimension) {
                try {
                    View view = recycler.getViewForPosition(position);
                    if (view != null) {
                        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                        view.measure(childWidthSpec, childHeightSpec);
                        measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                        measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                        recycler.recycleView(view);
                    }
                }catch (Exception e){
                }
            }
        };
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter needs the session id for both group and one-to-one chats.
        mChatAdapter.setSid(mSid);  // 群聊或单聊
        // Wraps ChatAdapter with one placeholder item; onMeasure relies on this extra count.
        FooterAdapter adapter = new FooterAdapter<ChatAdapter>(R.layout.view_placeholder_footer, mChatAdapter);

        SidManager sidManager = MIMClient.getManager(SidManager.class);
        // The session type picks the uid the adapter works with: the peer uid for a contact, the
        // session id itself for a group, and null for anything else.
        if (sidManager.getType(mSid) == SidType.CONTACT) {
            mChatAdapter.setUid(mUid);  // 单聊
        } else if (sidManager.getType(mSid) == SidType.GROUPCHAT) {
            isGroupChat = true;
            mChatAdapter.setUid(mSid);  // 群聊
        } else {
            mChatAdapter.setUid(null);  // 其它
        }
        // Built after setUid so the helper receives the resolved uid.
        chatMessageHelper = new ChatMessageHelper((BaseActivity) getActivity(), mChatAdapter.getUid(), mChatAdapter.getSid());
        mChatAdapter.setChatMessageHelper(chatMessageHelper);
        mChatAdapter.layoutManager = mLinearLayoutManager;
        // Publishes the adapter through the ChatBean singleton; onDetach clears it again.
        ChatBean.getInstance().setChatAdapter(mChatAdapter);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(false);
        // No item or layout animations, so inserts and jumps take effect at once.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutAnimation(null);
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Scrolls to the newest message only when the list's bottom edge moves up by more
                // than 100 px, for example from 1800 to 1100 when the keyboard opens. Smaller
                // shifts are ignored.
                if (bottom < oldBottom) {
                    if (Math.abs(bottom - oldBottom) > 100) {
                        smoothScrollToLast();
                    }
                }
            }
        });
        // The fragment needs a ChatActivity host; any other activity fails this cast.
        chatActivity = (ChatActivity) mActivity;
        mRecyclerView.addOnScrollListener(new OnRecyclerViewVerticalScrollListener() {

            @Override
            public void onScrolledUp() {
                super.onScrolledUp();
                onScrollUp = true;
            }

            @Override
            public void onScrolledToBottom() {
                super.onScrolledToBottom();
                onScrollUp = false;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle and dragging both post ChatItemViewEvent. This fragment also handles it to
                // close input panels after a keyboard-driven resize.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        EventBus.getDefault().post(new ChatItemViewEvent());
                        break;
                }
            }

        });
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only records whether the list is touched. Returning false leaves normal
                // scrolling untouched.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isPressing = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isPressing = false;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isPressing = false;
                }
                return false;
            }
        });
        chat_recycler.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-to-refresh loads the next older page; refreshList decides whether one
                // exists.
                refreshList();
            }
        });
        chat_recycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The first layout stores the reference height. Any later height that differs
                // marks isChatShowSoft; the Integer is unboxed for the comparison.
                if(mRecyclerHeight==null){
                    mRecyclerHeight = chat_recycler.getHeight();
                    MLog.d("chat_recycler height = "+ String.valueOf(mRecyclerHeight));
                }else if(chat_recycler!=null){
                    if(mRecyclerHeight!=chat_recycler.getHeight()){
                        isChatShowSoft = true;
                    }
                }
            }
        });
        pull_to_refresh_text_ll.setVisibility(View.GONE);//隐藏 下拉刷新头部
        // With a jump target, history is loaded down to that message. Otherwise the newest 15
        // messages are loaded from offset 0.
        if (msgId > 0) {
            scrollToTop = true;
            getMsgOffset();
        } else {
            getIMMessageList(false, mLimit, mOffset, false);
        }
        // Each of these depends on isGroupChat and mSid, which are settled above.
        createGroupChatTimer();
        getMyNickInTeam();
        handleAVChatMessage();
        handleConference();
    }


    /**
     * Sets a watermark background built from the session id, name and peer uid. An empty mark
     * string leaves the background alone, and any failure is printed and ignored. The version
     * check picks setBackground on API 16 and later.
     */
    private void addWaterMark() {
        try{
            String markStr = WaterMarkHelperKt.getChatWaterMarkBySid(mSid,mName,mUid);
            if(!TextUtils.isEmpty(markStr)) {
                WaterMarkDrawable drawable = new WaterMarkDrawable(""+markStr);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    mRecyclerView.setBackground(drawable);
                }else{
                    //noinspection deprecation
                    mRecyclerView.setBackgroundDrawable(drawable);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Group chats only. Fetches the current user's member record on the io scheduler and hands its
     * nick to the adapter on the main thread. A null member from getMember reaches the error
     * consumer as an RxJava null-value error and is only logged.
     */
    private void getMyNickInTeam() {
        if(isGroupChat){
            Flowable.fromCallable(new Callable<Member>() {
                @Override
                public Member call() throws Exception {
                    return MIMClient.getManager(GroupChatManager.class).getMember(mSid,ConnectApplication.getInstance().getLastUid(),"","");
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<Member>bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribe(new Consumer<Member>() {
                        @Override
                        public void accept(Member member) throws Exception {
                            mChatAdapter.setNickInTeam(member.getNick_in_team());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConferenceStatusRefreshEvent event) {
        // Re-reads the stored conference JSON whenever its status changes.
        handleConference();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AVChatGroupNoticeEvent event) {
        handleAVChatEvent(event.getNoticeMessage());
    }
    
    /**
     * Restores the call banner from JSON stored under "av_chat_" plus the session id. Gson returns
     * null for a missing string, so no banner is built then.
     */
    private void handleAVChatMessage(){
        String json = ConfigBean.getInstance().get("av_chat_"+mSid);
        IMMessage noticeMessage = new Gson().fromJson(json,IMMessage.class);
        if(noticeMessage!=null) {
            handleAVChatEvent(noticeMessage);
        }
    }

    /**
     * Builds the participant list from the sender id followed by each targetUserIds entry, without
     * duplicates. CREATE, INVITE and REDIAL show the banner when the current user is on the list.
     * END hides it, and KICK_OUT hides it only when the current user is listed. A missing
     * targetUserIds array throws in the loop and lands in the catch, which hides the banner.
     */
    private void handleAVChatEvent(final IMMessage noticeMessage) {
        try {
            if (TextUtils.equals(noticeMessage.getSId(), mSid)) {
                JSONObject body = new JSONObject(noticeMessage.getBody());
                JSONArray jsonArray = body.optJSONArray("targetUserIds");
                // roomType defaults to 2, which selects the audio wording; any other value selects
                // the video wording.
                final int roomType = body.optInt("roomType",2);
                final String roomId = body.optString("roomId");
                String operation = body.optString("operation");
                final ArrayList<String> list = new ArrayList<String>();
                list.add(noticeMessage.getFId());
                for (int i = 0; i < jsonArray.length(); i++) {
                    String account = (String) jsonArray.get(i);
                    if (!list.contains(account)) {
                        list.add(account);
                    }
                }
                MLog.d("---handleAVChatEvent---\r\noperation:" + operation + "\r\nlist:" + list);
                if (TextUtils.equals(operation, "CREATE") || TextUtils.equals(operation, "INVITE") || TextUtils.equals(operation, "REDIAL")) {
                    // For a CREATE this device sent, the current user is added to the list so
                    // their own banner still appears.
                    if (TextUtils.equals(operation, "CREATE") && noticeMessage.isSender() && !list.contains(CommonApplication.getApp().getLastUid())) {
                        list.add(CommonApplication.getApp().getLastUid());
                    }
                    if (list.contains(ConnectApplication.getApp().getLastUid())) {
                        // Looks up the sender's organization profile to show a display name, and
                        // falls back to the sender id when the name is empty.
                        Organization.getInstance(mContext).getUser(OrgRequestHeaderBuilder.min(), noticeMessage.getFId(), ConnectApplication.getApp().getBaseAppKey())
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new OrgObserver<OrganizationUser>(mContext) {
                                    @Override
                                    public void onSuccess(OrganizationUser result) throws Exception {
                                        mAVChatTip.setVisibility(View.VISIBLE);
                                        if (roomType == 2) {
                                            mAVChatTip.setText(String.format(CommonApplication.getApp().getStringByName("av_chat_group_create_audio_header_tip"), (!TextUtils.isEmpty(result.getName()) ? result.getName() : noticeMessage.getFId())));
                                        } else {
                                            mAVChatTip.setText(String.format(CommonApplication.getApp().getStringByName("av_chat_group_create_video_header_tip"), (!TextUtils.isEmpty(result.getName()) ? result.getName() : noticeMessage.getFId())));
                                        }
                                        mAVChatTip.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                joinAVChatRoom(noticeMessage.getSId(), roomId, list, roomType);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed(Throwable e) {
                                        MLog.e(e);
                                    }
                                });
                    } else {
                        mAVChatTip.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals(operation, "END")) {
                    if (TextUtils.equals(noticeMessage.getSId(), mSid)) {
                        mAVChatTip.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals(operation, "KICK_OUT")) {
                    // 被踢出群组
                    if (list.contains(CommonApplication.getApp().getLastUid())) {
                        mAVChatTip.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mAVChatTip.setVisibility(View.GONE);
        }
    }

    private void joinAVChatRoom(String sId, String roomId, ArrayList<String> list, int roomType) {
    }

    /**
     * Group chats only. Shows the conference banner when the stored JSON has status 0 and a
     * parsable result, when the current time is inside showEnterView's window, and when the
     * creator account contains "@". The host is looked up by the text before the first "@". Every
     * other case hides the view, except a JSON exception, which leaves the visibility unchanged.
     */
    private void handleConference() {
        if(isGroupChat) {
            final String body = ConfigBean.getInstance().get("conference_" + mSid);
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        Gson gson = new Gson();
                        String s = jsonObject.optString("result");
                        final Conference conference = gson.fromJson(s, Conference.class);
                        if (conference != null) {
                            if (showEnterView(conference.getStartTime(), conference.getEndTime())
                                    && !TextUtils.isEmpty(conference.getCreatorAccount())
                                    && conference.getCreatorAccount().contains("@")) {
                                String host = conference.getCreatorAccount().substring(0, conference.getCreatorAccount().indexOf("@"));
                                Organization.getInstance(mContext).getUser(OrgRequestHeaderBuilder.min(), host, "")
                                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new OrgObserver<OrganizationUser>(mContext) {
                                            @Override
                                            public void onSuccess(OrganizationUser result) throws Exception {
                                                mConferenceView.setVisibility(View.VISIBLE);
                                                mConferenceTip.setText(String.format(getString(R.string.mc_chat_video_conference_tips1), (!TextUtils.isEmpty(result.getName()) ? result.getName() : conference.getHost())));
                                                mConferenceEnter.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Passes the whole stored JSON, not just the parsed
                                                        // Conference, to joinMeeting.
                                                        ConnectApplication.getInstance().joinMeeting(body, mSid, true);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailed(Throwable e) {
                                                MLog.e(e);
                                            }
                                        });
                            } else {
                                mConferenceView.setVisibility(View.GONE);
                            }
                        } else {
                            mConferenceView.setVisibility(View.GONE);
                        }
                    } else {
                        mConferenceView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mConferenceView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Both times are parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time zone. The entry
     * shows from 30 minutes before the start until the end, exclusive. For example, with a 10:00
     * start and 11:00 end it shows from 9:30 up to, but not including, 11:00. A null or unparsable
     * time returns false.
     */
    private boolean showEnterView(String startTime,String endTime){
        boolean isShow = false;
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long startMillis = sdf.parse(startTime).getTime();
            long endMillis = sdf.parse(endTime).getTime();
            // 会议开始前30分钟至结束前显示入口
            if(System.currentTimeMillis() >= startMillis - (30*60*1000) && System.currentTimeMillis() < endMillis){
                isShow = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isShow;
    }
    /**
     * Loads another older page only if the last load filled a page. For example, with 15 items and
     * offset 0, 15 - 0 >= 15, so the offset becomes 15 and the next 15 are fetched. With 24 items
     * and offset 15 only 9 arrived, so the spinner just stops.
     */
    private void refreshList() {
        int size = mChatAdapter.getItemCount();
        if(size - mOffset >= mLimit) {
            mOffset = size;
            getIMMessageList(true,mLimit,mOffset,false);
        } else {
            getIMMessageListFinish();
        }
    }

    /**
     * Runs getOffsetById on the calling thread. It then loads every message from the newest down
     * to 15 past the target. For example, a target offset of 40 loads 55 messages and sets mOffset
     * to 25, so the next refresh sees 55 - 25 >= 15 and pages on from 55.
     */
    private void getMsgOffset(){
        showLoading();
        msgOffset = mMessageManager.getOffsetById(mSid,msgId,msgTimestamp);
        mOffset = msgOffset - mLimit;
        getIMMessageList(false,msgOffset + mLimit,0,false);
    }

    /**
     * After a 50 ms timer it clears the scrolled-up and pressing flags, so automatic following
     * resumes, and jumps without animation to the last adapter item. Nothing happens if the
     * activity is gone or finishing.
     */
    public void smoothScrollToLast() {
        if (mActivity != null && !mActivity.isFinishing()) {
            Observable.timer(50, TimeUnit.MILLISECONDS)
                    .compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            resetShouldScroll();
                            int size = mChatAdapter.getItemCount();
                            if (size > 0) {
                                mRecyclerView.scrollToPosition(size - 1);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        }
    }

    /**
     * Queries a page on chatPool and serialises the list there, then hands it to
     * refreshMessageListUI on the main thread. A null list from queryChatList becomes an RxJava
     * error, which is logged and only stops the refresh spinner. needClear makes the result
     * replace the current list.
     */
    private void getIMMessageList(final boolean isLoadMore, final long limit, final long offset, final boolean needClear) {
        Flowable.fromCallable(new Callable<List<IMMessage>>() {
            @Override
            public List<IMMessage> call() throws Exception {
                List<IMMessage> list = mMessageManager.queryChatList(mSid,limit,offset);
                if(list!=null){
                    IMMessage.serial(list);
                }
                return list;
            }
        }).subscribeOn(AppUtil.chatPool()).compose(this.<List<IMMessage>>bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<IMMessage>>() {
                    @Override
                    public void accept(List<IMMessage> list) throws Exception {
                        refreshMessageListUI(list, isLoadMore, needClear);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable.getMessage() + " no chat record");
                        getIMMessageListFinish();
                    }
                });
    }

    /**
     * Stops the pull-to-refresh spinner after a 100 ms delay; the timer is cancelled if the
     * fragment is destroyed first.
     */
    private void getIMMessageListFinish() {
        Observable.timer(100,TimeUnit.MILLISECONDS)
                .compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        chat_recycler.onRefreshComplete();
                        chat_recycler.onRefreshComplete();
                        MLog.d("getIMMessageListFinish");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Three modes. needClear empties the adapter first. A normal load appends and scrolls to the
     * newest item unless a jump is pending. A load-more inserts at position 0 and after one second
     * smooth-scrolls to list.size() - 1, the last of the new older messages. An empty or null list
     * skips all of that but still runs the steps after it.
     */
    private void refreshMessageListUI(final List<IMMessage> list, final boolean isLoadMore, final boolean needClear) {
        try {
            hideLoading();
            if (list != null && !list.isEmpty()) {
                if (needClear) {
                    mChatAdapter.clear();
                }
                if (!isLoadMore) {
                    mChatAdapter.addData(list);
                    mChatAdapter.notifyDataSetChanged();
                    if (lastScrollPos == -1 && !scrollToTop) {
                        smoothScrollToLast();
                    }
                } else {
                    mChatAdapter.addAll(0, list);
                    Observable.timer(1000, TimeUnit.MILLISECONDS)
                            .compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    mRecyclerView.smoothScrollToPosition(list.size() - 1);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    MLog.e(throwable);
                                }
                            });
                }
            }
            chat_recycler.onRefreshComplete();
            // Retries a pending jump now that more data may be loaded.
            scrollToLastAtPos();
            if (scrollToTop) {
                // Converts the from-the-end offset into an adapter position, clamped at 0. For
                // example, 55 items with msgOffset 40 gives position 15. After 500 ms the list
                // jumps there and the target message flashes.
                final int pos = Math.max(mChatAdapter.getItemCount() - msgOffset, 0);
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollToPosition(pos);
                        mChatAdapter.startItemFlash(msgId);
                    }
                }, 500);
            }
            // Cleared after any load, so later loads scroll to the newest item as usual.
            scrollToTop = false;
            checkUnread(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollToLastAtPos() {
        if(lastScrollPos!=-1) {
            EventBus.getDefault().post(new MessageScrollEvent(lastScrollPos));
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearSessionEvent event) {
        // Resets bottom stacking so an emptied list lays out from the top; onMeasure may turn it
        // back on later.
        mLinearLayoutManager.setStackFromEnd(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MessageSentEvent event) {
        try {
            IMMessage message = event.getMessage();
            // Only visible messages (getVisible() != 0) belonging to this session update their
            // adapter row.
            if (message != null && message.getVisible() != 0 ) {
                if (TextUtils.equals(message.getSId(), mSid)) {
                    mChatAdapter.updateMessage(message);
                }
            }
        } catch (Exception e) {
            MLog.e(e.getLocalizedMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageReceivedEvent event) {
        try {
            for (final IMMessage message : event.getList()) {
                if (message != null) {
                    if(!TextUtils.isEmpty(message.getSId()) && TextUtils.equals(message.getSId(), mSid)
                            &&!mChatAdapter.getMidSet().contains(message.getMid())) {
                        if (isGroupChat && !message.isOffline()) {
                            switch (message.getMessageSubType()) {
                                case MESSAGE_CHAT_RED_PACKET:
                                    addOrderReceive(message);
                                    break;
                                case MESSAGE_NOTIFICATION_GROUP_MEMBER_INFO_CHANGED:
                                    // Compares ids case-insensitively; the user's own nick is
                                    // fetched again when their own info changed.
                                    if (TextUtils.equals(message.getFId().toLowerCase(), ConnectApplication.getInstance().getLastUid().toLowerCase())) {//自己的信息 改变
                                        getMyNickInTeam();
                                    }
                                    if(isGroupChat) {
                                        Flowable.fromCallable(new Callable<Member>() {
                                            @Override
                                            public Member call() throws Exception {
                                                return MIMClient.getManager(GroupChatManager.class).getMember(mSid, message.getFId(), message.getfApp(), "");
                                            }
                                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<Member>bindUntilEvent(FragmentEvent.DESTROY))
                                                .subscribe(new Consumer<Member>() {
                                                    @Override
                                                    public void accept(Member member) throws Exception {
                                                        // Updates the display name on every loaded message
                                                        // from that member.
                                                        mChatAdapter.updateGroupChatFnameWithFid(member.getAccount(),member.getNick_in_team());
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) throws Exception {
                                                        MLog.e(throwable);
                                                    }
                                                });
                                    }
                                // Reached both by other subtypes and, through the missing break,
                                // by member-info notifications, so those are queued too.
                                default:
                                    addDelayReceive(message);
                                    break;
                            }
                        } else {
                            addOrderReceive(message);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MLog.d(e);
        }
    }

    /**
     * mGroupQueue exists only for group chats; when it is null the message is not added.
     */
    private void addDelayReceive(IMMessage message) {
        if (mGroupQueue != null) {
            mGroupQueue.add(message);
        }
    }

    /**
     * On chatPool, walks back from the newest loaded message and inserts after the first one with
     * a strictly older timestamp. For example, timestamps [100, 200, 300] with a new 250 give
     * position 2. A new 300 also gets position 2, before the equal one. Older than all,
     * getMsgIsDeleted() == 2, or an error gives 0. checkUnread(true) then follows the bottom if
     * allowed.
     */
    private void addOrderReceive(final IMMessage message) {
        Flowable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Integer insertPos = 0;
                try {
                    message.serial();
                    if(message.getMsgIsDeleted()!=2) {
                        int length = mChatAdapter.getMsgList().size();
                        for (int i = length - 1; i >= 0; i--) {
                            IMMessage m = mChatAdapter.getMsgList().get(i);
                            if (m != null && message.getTimestamp() > m.getTimestamp()) {//按时间有序插入
                                insertPos = i + 1;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
                return insertPos;
            }
        }).compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(AppUtil.chatPool())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>()
        {
            @Override
            public void accept(Integer insertPos) throws Exception {
                mChatAdapter.addReceive(message, insertPos);
                checkUnread(true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageReadStatusChangeEvent event) {
        IMMessage message = event.getItem();
        // Refreshes one row's read status in place.
        mChatAdapter.updateReadStatusItem(message);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageMineReadEvent event){
        // A matching session id marks every loaded message as read locally. With no session ids,
        // only messages whose mid is in the event are marked.
        if(event.containSid(mSid)){ //会话
            List<IMMessage> messages =mChatAdapter.getMsgList();
            for (IMMessage message:messages){
                message.setIsLocalRead(1);
            }
        }else if((event.getSids()==null|| event.getSids().length==0)&&event.getMids()!=null&&event.getMids().length>0){
            List<IMMessage> messages =mChatAdapter.getMsgList();
            for (IMMessage message:messages){
                if(event.containMid(message.getMid())){
                    message.setIsLocalRead(1);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageScrollEvent event) {
        try{
            if(event.top){
                if(mActivity != null && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.scrollToPosition(0);
                        }
                    });
                }
            }else {
                MessageManager messageManager = MIMClient.getManager(MessageManager.class);
                int pos = event.pos;
                try {
                    IMMessage message = messageManager.queryLastAtMsg(mSid, ConnectApplication.getInstance().getLastUid());
                    pos = messageManager.getMsgPositionByTime(mSid, message.getTimestamp());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pos > 3000) {//3000条以上 不再跳转，清除@消息
                    ToastBean.getInstance().showToast(R.string.mc_long_long_ago);
                    updateLongAtMsg();
                } else {
                    scroll(pos);
                }
            }
        }catch (Exception e){
            MLog.e(e);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimeZoneChangeEvent event) {
        // Rebinds every row so displayed times follow the new time zone.
        mChatAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AudioAutoPlayEvent event) {
        // Follows an auto-playing audio item only when it lies at or below the last fully visible
        // item. This check ignores onScrollUp, but not touches, an open popup or a non-resumed
        // fragment.
        if(shouldScrollIgnoringScrollUp()&&event.getPos()>=mLinearLayoutManager.findLastCompletelyVisibleItemPosition()) {
            mRecyclerView.smoothScrollToPosition(event.getPos());
        }
    }

    /**
     * pos counts from the newest message. If it is within the loaded items, the list jumps so that
     * item sits at the top. For example, 100 items with pos 30 gives position 70. Otherwise it
     * stores pos and reloads pos messages from offset 0 with a clear, and refreshMessageListUI
     * reposts the jump once they arrive.
     */
    public void scroll(final int pos) {
        if(mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pos <= mChatAdapter.getItemCount()) {
                        lastScrollPos = -1;
                        mLinearLayoutManager.scrollToPositionWithOffset(mChatAdapter.getItemCount() - pos,0);
                    } else {
                        lastScrollPos = pos;
                        mOffset = pos - mLimit;
                        getIMMessageList(false, mOffset+mLimit, 0,true); //自动加载数据
                    }
                }
            });
        }
    }

    private void updateLongAtMsg() throws SQLException {
        // Clears the stored mentions for this session and posts a read event with a null argument.
        mMessageManager.clearAtMsg(mSid);
        EventBus.getDefault().post(new MessageHasReadEvent(null));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatItemViewEvent event) {
        // Acts only after a keyboard-driven height change. After 50 ms it flips the flag back and
        // closes the activity's panels and radio selection; the next height change sets the flag
        // again.
        if (isChatShowSoft) {
            Observable.timer(50, TimeUnit.MILLISECONDS)
                    .compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            isChatShowSoft = !isChatShowSoft;
                            chatActivity.hideAll();
                            chatActivity.clearRadioButton();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageSentErrorEvent event) {
       if(event!=null){
           // Shows the error text from the event, or a default message when it is empty, and
           // updates the failed message's row with false.
           ToastBean.getInstance().showToast(TextUtils.isEmpty(event.getMsg())?getString(R.string.mc_send_failed):event.getMsg());
           mChatAdapter.updateMessage(event.getMessage(),false);
       }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both image-refresh timers run only while resumed; onPause stops them.
        createUpdateImageTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelUpdateImageTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shared audio manager and releases the adapter's render tracking and listeners
        // when the fragment is destroyed.
        AudioManager audioManager = MIMClient.getManager(AudioManager.class);
        if (audioManager != null) {
            audioManager.close();
        }
        mChatAdapter.clearHasRenders();
        mChatAdapter.unRegisterListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the adapter's helper, nick and ChatBean references and stops both executors, so
        // queued work no longer reaches this fragment.
        mChatAdapter.dispose();
        mChatAdapter.setChatMessageHelper(null);
        mChatAdapter.setNickInTeam(null);
        ChatBean.getInstance().setChatAdapter(null);
        cancelUpdateImageTimer();
        cancelGroupChatTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.MessageClearEvent event) {
        // Matches the cleared conversation by the peer uid, not the session id.
        if (TextUtils.equals(event.getJid(), mUid)) {
            mChatAdapter.clear();
            mChatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancels any earlier executor first, so only one runs. For group chats it drains the queue
     * every second, after a first delay of one second. The batch is serialised on chatPool and
     * appended at the end of the adapter, not placed by timestamp. checkUnread(true) then runs on
     * the main thread.
     */
    private void createGroupChatTimer(){
        cancelGroupChatTimer();
        if(isGroupChat) {
            if (mGroupQueue == null) {
                mGroupQueue = new LinkedBlockingQueue<IMMessage>();
            }
            mGroupChatExecutor = AppUtil.
                    createScheduledThreadPoolExecutor("ChatFragment-GroupChat-schedule-pool-%d");
            mGroupChatExecutor.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    // Checked on the executor thread; the draining itself happens later on
                    // chatPool.
                    if (mGroupQueue != null && !mGroupQueue.isEmpty()) {
                        Flowable.fromCallable(new Callable<ArrayList<IMMessage>>() {
                            @Override
                            public ArrayList<IMMessage> call() throws Exception {
                                ArrayList<IMMessage> list = new ArrayList<IMMessage>();
                                while (!mGroupQueue.isEmpty()) {
                                    IMMessage message = mGroupQueue.poll();
                                    if (message != null) {
                                        message.serial();
                                        list.add(message);
                                    }
                                }
                                return list;
                            }
                        }).subscribeOn(AppUtil.chatPool())
                                .compose(ChatFragment.this.<ArrayList<IMMessage>>bindUntilEvent(FragmentEvent.DESTROY))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<ArrayList<IMMessage>>() {
                                    @Override
                                    public void accept(ArrayList<IMMessage> list) throws Exception {
                                        if (list != null && !list.isEmpty()) {
                                            mChatAdapter.addReceives(list, mChatAdapter.getItemCount());
                                        }
                                        checkUnread(true);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        MLog.e(throwable);
                                    }
                                });
                    }
                }
            }, 1L, 1L, TimeUnit.SECONDS);
        }
    }

    /**
     * Every 5 seconds, and only while the app is unlocked and the list is idle, updates image
     * messages from the first visible row up to the row before the last visible one. For example,
     * rows 10 to 18 visible refresh image rows 10 to 17, capped at the item count. It then asks
     * the activity for status on the UI thread. A failure, such as no visible row, is logged.
     */
    private void createUpdateImageTimer(){
        cancelUpdateImageTimer();
        mUpdateImageExecutor = AppUtil.
                createScheduledThreadPoolExecutor("ChatFragment-UpdateImage-schedule-pool-%d");
        mUpdateImageExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!ConnectApplication.getInstance().isLock()&&mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        int start = ((LinearLayoutManager)mChatAdapter.layoutManager).findFirstVisibleItemPosition();
                        int end = ((LinearLayoutManager)mChatAdapter.layoutManager).findLastVisibleItemPosition()-1;
                        if(mChatAdapter.getItemCount()>0) {
                            int n;
                            int m = mChatAdapter.getItemCount();
                            if(m<end+1){
                                n = m;
                            }else {
                                n = end+1;
                            }
                            for (int i = start; i < n; i++) {
                                IMMessage message = mChatAdapter.getMsgList().get(i);
                                if (message != null && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE) {
                                    mChatAdapter.updateMessage(message, false);
                                }
                            }
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatActivity.getStatus();
                            }
                        });
                    }
                }catch (Exception e){
                    MLog.e(e);
                }
            }
        }, 5L, 5L, TimeUnit.SECONDS);

        // Polls checkUnread(false) every 500 ms while unlocked. The PAUSE binding ends it, and
        // onResume starts a new one.
        Flowable.interval(500,500,TimeUnit.MILLISECONDS)
                .subscribeOn(AppUtil.chatPool())
                .compose(this.<Long>bindUntilEvent(FragmentEvent.PAUSE))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long o) throws Exception {
                        boolean isLock = ConnectApplication.getInstance().isLock();
                        if (!isLock) {
                            checkUnread(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * shutdown stops future runs but lets a running one finish. Nulling the field keeps the next
     * create from shutting it down again.
     */
    private void cancelUpdateImageTimer(){
        if (mUpdateImageExecutor != null) {
            mUpdateImageExecutor.shutdown();
            mUpdateImageExecutor = null;
        }
    }

    private void cancelGroupChatTimer() {
        if (mGroupChatExecutor != null) {
            mGroupChatExecutor.shutdown();
            mGroupChatExecutor = null;
        }
    }

    /**
     * Posts the new-message count from chatPool. A missing adapter or fewer than 2 items post 0,
     * and a negative count posts nothing. Near the bottom (7 or fewer items below the last visible
     * one, for example 50 items with 45 visible) with following allowed, it posts 0 when nothing
     * is new and scrolls if asked. Otherwise it posts the count only if the last message is
     * unrendered and 2 seconds have passed since onCreate.
     */
    public void checkUnread(boolean needScrollToLast) {
        Flowable.just(needScrollToLast).observeOn(AppUtil.chatPool())
                .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        long start = System.currentTimeMillis();
                        if(mChatAdapter == null) {
                            EventBus.getDefault().post(new NewMsgCountEvent(0));
                        } else if(mChatAdapter.getItemCount() <2 ){
                            EventBus.getDefault().post(new NewMsgCountEvent(0));
                        }else {
                            // 距离底部7条以内时不需要显示new message
                            int lastVisiblePos = mLinearLayoutManager.findLastVisibleItemPosition();
                            int count = mChatAdapter.getNewMsgUnreadCount();
                            if(count >= 0) {
                                if (shouldScroll()&&(mChatAdapter.getItemCount()-lastVisiblePos)<=7) {
                                    if (count <= 0) {//没有消息
                                        EventBus.getDefault().post(new NewMsgCountEvent(0));
                                    }
                                    if (aBoolean) {
                                        smoothScrollToLast();
                                    }
                                } else {
                                    try {
                                        if (!mChatAdapter.lastMsgHasRender()&&(System.currentTimeMillis()-onCreateTime>2*1000)) {
                                            EventBus.getDefault().post(new NewMsgCountEvent(count));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                // Calls slower than 100 ms are logged with their item count and
                                // cost.
                                if(System.currentTimeMillis()-start>100){
                                    MLog.e("checkUnread itemCount:"+mChatAdapter.getItemCount()+",count:"+count+",cost:"+(System.currentTimeMillis()-start)+"ms");
                                }
                            }
                        }
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Automatic following is allowed only if the user has not scrolled up, is not touching, no
     * chat popup menu is open and the fragment is resumed.
     */
    private boolean shouldScroll(){
        return !onScrollUp && !isPressing && (ChatPopupMenu.getInstance()==null || !ChatPopupMenu.getInstance().isShowing())&&isResumed() ;
    }
    /**
     * Same as shouldScroll, but an earlier upward scroll does not block it.
     */
    private boolean shouldScrollIgnoringScrollUp(){
        return !isPressing&&(ChatPopupMenu.getInstance()==null ||! ChatPopupMenu.getInstance().isShowing())&&isResumed();
    }
    /**
     * Called by smoothScrollToLast so a programmatic jump to the bottom restores automatic
     * following.
     */
    private void resetShouldScroll(){
        onScrollUp = false;
        isPressing = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes audio playback when the screen stops, then rebinds all rows; failures are printed
        // and ignored.
        try {
            if (chatMessageHelper != null) {
                chatMessageHelper.closeAudio();
                mChatAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
