/*
 * Lists the notices of one group-notice session and lets the user accept or reject team
 * applications. onCreate reads optional extras, and afterView sets up the action bar, the
 * managers, the list and pull-to-refresh, then wires accept and reject to GroupChatManager.
 * getNotice queries MessageManager on an io thread and passes the result to refreshNotice on the
 * main thread, which replaces the adapter data. A successful PassTeamApplyEvent or any
 * TeamApplyEvent reloads the list, and RefreshHomeUnreadEvent updates the unread badge.
 * IntentBuilder writes the same extra keys that onCreate reads.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.branoro.adapter.GroupNoticeAdapter;
import com.branoro.bean.NotificationBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.widget.PullToRefreshRecyclerView2;
import com.branoro.events.MessageSetReadEvent;
import com.branoro.events.RefreshHomeUnreadEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.PassTeamApplyEvent;
import com.branoro.im.sdk.events.TeamApplyEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.type.MainFromType;
import com.solrorix.dc.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticeActivity extends McBaseActivity {

    /**
     * These keys are shared by onCreate and IntentBuilder; renaming one side breaks the extras
     * passed between them.
     */
    private static final String SID_EXTRA = "sid";
    private static final String FROM_EXTRA = "from";
    public static final String SESSION_UNREADS = "sessionUnreads";
    private String sid;
    /**
     * Stays null when the extra is absent, in which case the read event in afterView is not
     * posted.
     */
    private MainFromType from;

    private MessageManager messageManager;
    private GroupChatManager groupChatManager;
    /**
     * Holds the most recent query result; each successful getNotice replaces the reference.
     */
    private List<IMMessage> messageList;
    private GroupNoticeAdapter adapter;

    @BindView(R.id.group_recycler)
    PullToRefreshRecyclerView2 group_recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        // Each extra is optional: a missing key leaves its field null or the badge untouched.
        if (bundle != null) {
            if (bundle.containsKey(SID_EXTRA)) {
                sid = bundle.getString(SID_EXTRA);
            }
            if (bundle.containsKey(FROM_EXTRA)) {
                from = (MainFromType) bundle.getSerializable(FROM_EXTRA);
            }
            if (bundle.containsKey(SESSION_UNREADS)) {
                // A default of 0 hides the badge.
                setLeftUnreads(bundle.getInt(SESSION_UNREADS, 0));
            }
        }
        afterView();
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public int getCustomActionBarLayout() {
        return R.layout.view_custom_actionbar_unread;
    }

    private void setLeftUnreads(int unreads) {
        TextView unReadView = (TextView) getCustomActionBar().getActionBarView().findViewById(com.branoro.R.id.actionbar_left_text);
        if (unReadView != null) {
            // For example 5 shows "(5)", 120 shows "(99+)", and 0 or a negative count hides the
            // view.
            if (unreads > 0) {
                unReadView.setVisibility(View.VISIBLE);
                unReadView.setText(unreads > 99 ? "(99+)" : String.format(Locale.getDefault(), "(%d)", unreads));
            } else {
                unReadView.setVisibility(View.GONE);
            }
        }
    }

    private void afterView() {
        getCustomActionBar().setTitle(getString(R.string.mc_group_system_notice));
        getCustomActionBar().showBottomLine(true);
        messageManager = MIMClient.getManager(MessageManager.class);
        groupChatManager = MIMClient.getManager(GroupChatManager.class);

        messageList = new ArrayList<>();

        RecyclerView mRecyclerView = group_recycler.getRefreshableView();
        // Predictive item animations are turned off for this list; the adapter is refreshed with
        // notifyDataSetChanged.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        // 设置布局管理器
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Items fill from the top rather than being stacked from the bottom.
        mLinearLayoutManager.setStackFromEnd(false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter field is assigned inline here, and the listener setup below depends on it.
        mRecyclerView.setAdapter(adapter = new GroupNoticeAdapter(context));
        // Pull down replaces the adapter data. Pull up passes loadmore=true, which also replaces it
        // with the full query result.
        group_recycler.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getNotice(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getNotice(true);
            }
        });

        adapter.setOnActionClickListener(new GroupNoticeAdapter.OnActionListener() {
            @Override
            public void onReject(IMMessage message) {
                // The message body must be JSON; a parse error only prints the stack trace and
                // sends nothing, and a missing team_id becomes "" through optString.
                try {
                    JSONObject body = new JSONObject(message.getBody());
                    groupChatManager.rejectTeamApply(body.optString("team_id"),MapSDK.getUid(),message.getFId(),"",message.getfApp());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAccept(IMMessage message) {
                try {
                    JSONObject body = new JSONObject(message.getBody());
                    // Argument order differs from rejectTeamApply: sender app, then sender name,
                    // then an empty string; the outcome comes back as PassTeamApplyEvent.
                    groupChatManager.passTeamApply(body.optString("team_id"),MapSDK.getUid(),message.getFId(),message.getfApp(),message.getFName(),"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The MessageSetReadEvent for this sid is posted only when the screen was opened from a
        // notification.
        if(from == MainFromType.NOTIFICATION){
            EventBus.getDefault().post(new MessageSetReadEvent(sid));
        }

        // Initial load, same path as pulling down.
        getNotice(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes to the foreground, not only on first start.
        NotificationBean.getInstance().cancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PassTeamApplyEvent event) {
        // Only a successful pass reloads; a failed one leaves the list as it is.
        if (event.getResultType() == ResultType.SUCCESS) {
            getNotice(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamApplyEvent event) {
        getNotice(false);
    }

    private void getNotice(final boolean loadmore) {
        // fromCallable defers the query until subscription, so it runs on the io scheduler set
        // below, and the result is handled on the main thread.
        Flowable<List<IMMessage>> noticeFlowable = Flowable.fromCallable(new
                Callable<List<IMMessage>>() {
                    @Override
                    public List<IMMessage> call() throws Exception {
                        return messageManager.queryNotices(sid);
                    }
                });
        addDisposable(noticeFlowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<IMMessage>>() {
            @Override
            public void accept(List<IMMessage> data) throws Exception {
                messageList = data;
                refreshNotice(messageList,loadmore);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
                // Ends the refresh animation on error too, so the pull indicator does not keep
                // spinning; the null check covers bindings that were already cleared.
                if (group_recycler != null) {
                    group_recycler.onRefreshComplete();
                }
            }
        }));
    }

    private void refreshNotice(List<IMMessage> list, boolean loadmore){
        // The whole list is replaced on every call, so pulling up and pulling down both show the
        // full query result.
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        if (group_recycler != null) {
            group_recycler.onRefreshComplete();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshHomeUnreadEvent event) {
        setLeftUnreads(event.getCount());
    }

    /**
     * Fluent builder for the launching intent; each setter returns the builder so calls can be
     * chained before start or get.
     */
    public static class IntentBuilder {

        private Context context;

        private Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, GroupNoticeActivity.class);
        }

        public IntentBuilder sid(String sid) {
            intent.putExtra(SID_EXTRA, sid);
            return this;
        }

        public IntentBuilder from(MainFromType from) {
            intent.putExtra(FROM_EXTRA, from);
            return this;
        }

        public IntentBuilder sessionUnreads(int unreads) {
            intent.putExtra(SESSION_UNREADS, unreads);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

        /**
         * Returns the built intent without starting it.
         */
        public Intent get() {
            return intent;
        }
    }
}
