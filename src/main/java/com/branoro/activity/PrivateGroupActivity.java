/*
 * Runs a four-digit code pad that creates or joins a location-based private group and then opens
 * its chat. Digit taps fill four slots in order, and the fourth tap calls request(), which rejects
 * weak codes or gets a one-shot location and calls createPrivateGroup on an IO thread. On success
 * the pad is hidden, an enter button appears, and the member grid fills from the response and from
 * matching PrivateGroupEvents. Tapping enter calls applyPrivateGroup, which builds a session,
 * opens ChatActivity and finishes this screen. privateGroupId and createPrivateGroupResp carry
 * state between these steps, and the keypad listeners are removed while a request is in flight.
 */
package com.branoro.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.branoro.ConnectApplication;
import com.branoro.bean.ErrorTipBean;
import com.branoro.bean.MapBean;
import com.branoro.bean.SessionBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.PrivateGroupEvent;
import com.branoro.im.sdk.exception.IMExceptionConsumer;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.request.ApplyPrivateGroupReq;
import com.branoro.im.sdk.model.request.CreatePrivateGroupReq;
import com.branoro.im.sdk.model.resp.ApplyPrivateGroupResp;
import com.branoro.im.sdk.model.resp.CreatePrivateGroupResp;
import com.branoro.model.OrganizationUser;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivateGroupActivity extends McBaseActivity {

    @BindView(R.id.private_group_num1)
    TextView private_group_num1;
    @BindView(R.id.private_group_num2)
    TextView private_group_num2;
    @BindView(R.id.private_group_num3)
    TextView private_group_num3;
    @BindView(R.id.private_group_num4)
    TextView private_group_num4;
    @BindView(R.id.private_group_num1_oval)
    ImageView oval1;
    @BindView(R.id.private_group_num2_oval)
    ImageView oval2;
    @BindView(R.id.private_group_num3_oval)
    ImageView oval3;
    @BindView(R.id.private_group_num4_oval)
    ImageView oval4;
    @BindView(R.id.private_group_input_num)
    View private_group_input_num;
    @BindView(R.id.private_group_same_num_msg)
    TextView private_group_same_num_msg;
    @BindView(R.id.private_group_info)
    TextView private_group_info;
    @BindView(R.id.view_num_keyboard)
    RelativeLayout view_num_keyboard;
    @BindView(R.id.private_group_enter)
    Button enterBtn;
    @BindView(R.id.private_group_top)
    RelativeLayout private_group_top;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;//密码验证中 进度条
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private UserAdapter userAdapter;

    @BindView(R.id.num0)
    TextView num0;
    @BindView(R.id.num1)
    TextView num1;
    @BindView(R.id.num2)
    TextView num2;
    @BindView(R.id.num3)
    TextView num3;
    @BindView(R.id.num4)
    TextView num4;
    @BindView(R.id.num5)
    TextView num5;
    @BindView(R.id.num6)
    TextView num6;
    @BindView(R.id.num7)
    TextView num7;
    @BindView(R.id.num8)
    TextView num8;
    @BindView(R.id.num9)
    TextView num9;
    @BindView(com.branoro.wrap.R.id.delete_layout)
    RelativeLayout deleteBtn;

    /**
     * Gray text color that showInfo uses for normal hints; errorColor below is the red used when
     * isError is true.
     */
    private int infoColor = Color.parseColor("#666666");
    private int errorColor = Color.parseColor("#FC4B4C");
    /**
     * The entered four-digit code. It is set only when a location result arrives, then read by
     * applyPrivateGroup and used by onEvent to filter member events.
     */
    private String privateGroupId;
    /**
     * Null until createPrivateGroup succeeds and reset to null on its failure; EnterListener does
     * nothing while it is null.
     */
    private CreatePrivateGroupResp createPrivateGroupResp;

    /**
     * Fade-in time in milliseconds for the enter button.
     */
    private static final int DURATION = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ButterKnife.bind must come after setContentView so the bound views exist; every later
        // use of the view fields depends on it.
        setContentView(R.layout.activity_private_group);
        ButterKnife.bind(this);

        getCustomActionBar().setTitle(R.string.session_shortcut_new_private_group);
        // Attaches the digit and delete listeners so input is accepted from the start.
        initNumViews(true);
        userAdapter = new UserAdapter();
        recyclerView.setAdapter(userAdapter);
        recyclerView.setHasFixedSize(true);
        // Shows joined members four per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
    }

    /**
     * Called on the fourth digit. Example: 1,2,3,4 gives "1234" and 7,7,7,7 has all digits equal,
     * so both are rejected. 5,0,8,2 gives id "5082", and a location is requested for it.
     */
    private void request() {
        final String num1 = private_group_num1.getText().toString();
        final String num2 = private_group_num2.getText().toString();
        final String num3 = private_group_num3.getText().toString();
        final String num4 = private_group_num4.getText().toString();
        final String id = num1 + num2 + num3 + num4;
        // TextUtils.equals compares the joined string and then each adjacent pair of digits; the
        // equal-pair chain covers the all-same case.
        if (TextUtils.equals(num1 + num2 + num3 + num4, "1234")
                || (TextUtils.equals(num1, num2) && TextUtils.equals(num2, num3) && TextUtils.equals(num3, num4))) {//"1234" 或者 都一样
            showInfo(true, getString(R.string.private_group_error_num_msg));
            // Keeps the rejected digits and the error visible for 500 ms before clearing them. The
            // timer is tied to DESTROY so it cannot fire on a destroyed activity.
            Flowable.timer(500, TimeUnit.MILLISECONDS)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    resetAllNumView();
                }
            });
        } else {
            // Removes the keypad listeners so the code cannot change while the location and server
            // calls run; setErrorView or the create success handler attach them again.
            initNumViews(false);
            private_group_info.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            view_num_keyboard.setAlpha(0.3f);
            // The callback fires once. Only a successful fix stores the id, so privateGroupId
            // stays unchanged when the location fails.
            MapBean.getInstance(this).location(new MapBean.LocationOnceCallBack() {
                @Override
                public void onResult(AMapLocation aMapLocation) {
                    privateGroupId = id;
                    // The coordinates are narrowed from double to float to match the request
                    // builder.
                    createPrivateGroup(privateGroupId, (float) aMapLocation.getLongitude(), (float) aMapLocation.getLatitude());
                }

                @Override
                public void onFail() {
                    setErrorView(getString(R.string.private_group_get_address_error));
                }
            });
        }
    }

    /**
     * Puts the screen back into its input state after any failure: shows the error in red, hides
     * the spinner, clears all four digits, restores the dimmed keypad and reattaches its
     * listeners.
     */
    private void setErrorView(String error) {
        showInfo(true, error);
        progressBar.setVisibility(View.GONE);
        resetAllNumView();
        view_num_keyboard.setAlpha(1.0f);
        initNumViews(true);
    }

    /**
     * The blocking IM call runs on an IO thread and its result is handled on the main thread. The
     * subscription ends at DESTROY, so a late reply does not touch views that are gone.
     */
    private void createPrivateGroup(final String id, final float lon, final float lat) {
        Flowable.fromCallable(new Callable<CreatePrivateGroupResp>() {
            @Override
            public CreatePrivateGroupResp call() throws Exception {
                // The request carries the code, the app key, the current IM username and display
                // name, and the position, so the server can match this code with others nearby.
                return MIMClient.getManager(GroupChatManager.class).createPrivateGroup(CreatePrivateGroupReq.newBuilder()
                        .id(id)
                        .appKey(ConnectApplication.getInstance().getBaseAppKey())
                        .from(MIMClient.getUsername())
                        .username(MIMClient.getIMUserInfo().getUser().getName())
                        .longitude(lon)
                        .latitude(lat)
                        .build());
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CreatePrivateGroupResp>() {
            @Override
            public void accept(CreatePrivateGroupResp reps) throws Exception {
                MLog.i("CreatePrivateGroupResp=" + new Gson().toJson(reps));
                // Stored before the UI switch so the enter button, which becomes clickable in
                // createPrivateGroupSuccessfully, already has a group id to use.
                createPrivateGroupResp = reps;
                view_num_keyboard.setAlpha(1.0f);
                initNumViews(true);
                createPrivateGroupSuccessfully();
                // setData only merges accounts and does not notify, so notifyDataSetChanged right
                // after it is needed to show them.
                userAdapter.setData(reps.getAccount());
                userAdapter.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                createPrivateGroupResp = null;
                setErrorView(getString(com.branoro.wrap.R.string.mc_exception_server));
            }
        });
    }

    /**
     * Switches the screen from code entry to the joined state.
     */
    private void createPrivateGroupSuccessfully() {
        showInfo(false, getString(R.string.private_group_join_msg));
        progressBar.setVisibility(View.GONE);
        //顶部区域上移，隐藏数字键盘，显示进入按钮
        int topTranY = private_group_same_num_msg.getHeight() + ScreenUtil.dip2px(this, 15);
        // A negative translationY shifts the area upward into the space the hidden keypad frees.
        private_group_top.animate().translationY(-topTranY).start();
        view_num_keyboard.setVisibility(View.GONE);
        enterBtn.setVisibility(View.VISIBLE);
        enterBtn.animate().alpha(1f).setDuration(DURATION).start();
        // The listener is attached only here, so taps on the enter button do nothing until a group
        // has been created.
        enterBtn.setOnClickListener(new EnterListener());
    }

    /**
     * Joins the group whose id came from the create response. The network call and the session
     * creation both run on the IO thread; navigation happens on the main thread.
     */
    private void applyPrivateGroup(String teamId) {
        Flowable.fromCallable(new Callable<ApplyPrivateGroupResp>() {
            @Override
            public ApplyPrivateGroupResp call() throws Exception {
                return MIMClient.getManager(GroupChatManager.class).applyPrivateGroup(ApplyPrivateGroupReq.newBuilder()
                        .id(privateGroupId)
                        .app_key(ConnectApplication.getInstance().getBaseAppKey())
                        .from(MIMClient.getUsername())
                        .group_id(teamId)
                        .build());
            }
        }).map(new Function<ApplyPrivateGroupResp, IMSession>() {
            @Override
            public IMSession apply(ApplyPrivateGroupResp resp) throws Exception {
                // Creates a local chat session for the returned team, with a tip that includes the
                // entered code, and registers it with SessionBean before the chat screen opens.
                IMSession session = MIMClient.getManager(SessionManager.class).privateGroupCreate(resp.getTeam(), getString(R.string.private_group_team_tip, privateGroupId));
                SessionBean.getInstance().handlePrivateGroup(session);
                return session;
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<IMSession>() {
            @Override
            public void accept(IMSession session) throws Exception {
                // The unread total passed on leaves out this session's own unread count. For
                // example, 12 unread overall with 3 here passes 9.
                ChatActivity.intent(PrivateGroupActivity.this).sid(session.getSid()).rollback(0).name(session.getName())
                        .lastUnread(session.getUnread()).sessionUnreads(SessionBean.getInstance().getUnReads() - session.getUnread())
                        .uid(session.getUid()).start();
                PrivateGroupActivity.this.finish();
            }
        }, new IMExceptionConsumer() {
            @Override
            public void onError(String errorCode, String error) {
                // The error text comes from ErrorTipBean using the server code and message. Close
                // finishes the screen, while OK only dismisses the dialog so the user can press
                // enter again.
                new AlertDialog.Builder(PrivateGroupActivity.this).setMessage(ErrorTipBean.getErrorMsg(errorCode, error))
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setPositiveButton(android.R.string.ok, null).create().show();
            }
        });
    }

    private class EnterListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The null check keeps a tap before the create response arrives, or after it failed,
            // from sending a join with no group id.
            if (createPrivateGroupResp != null)
                applyPrivateGroup(createPrivateGroupResp.getGroup_id());
        }
    }

    /**
     * Despite its name, msgRes takes the text itself rather than a resource id.
     */
    private void showInfo(boolean isError, String msgRes) {
        private_group_info.setVisibility(View.VISIBLE);
        private_group_info.setTextColor(isError ? errorColor : infoColor);
        private_group_info.setText(msgRes);
    }

    /**
     * Shared by all ten digit views. The digit comes from the tapped view's own text, and the
     * first empty slot is filled.
     */
    private class NumListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String num = ((TextView) v).getText().toString();
            if (TextUtils.isEmpty(private_group_num1.getText())) {
                setNumber(private_group_num1, num, oval1);
            } else if (TextUtils.isEmpty(private_group_num2.getText())) {
                setNumber(private_group_num2, num, oval2);
            } else if (TextUtils.isEmpty(private_group_num3.getText())) {
                setNumber(private_group_num3, num, oval3);
            } else if (TextUtils.isEmpty(private_group_num4.getText())) {
                // Only filling the last slot starts the request. Once all four are filled, further
                // taps do nothing until a slot is cleared.
                setNumber(private_group_num4, num, oval4);
                request();
            }
        }

        /**
         * Shows the digit and hides the placeholder oval. INVISIBLE keeps the oval's space so the
         * row does not shift.
         */
        private void setNumber(TextView numTv, String num, ImageView ovalView) {
            numTv.setText(num);
            numTv.setVisibility(View.VISIBLE);
            ovalView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the most recently filled slot by checking from the fourth slot back to the first;
     * with all slots empty it does nothing.
     */
    private class DelListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(private_group_num4.getText())) {
                resetNumView(private_group_num4, oval4);
            } else if (!TextUtils.isEmpty(private_group_num3.getText())) {
                resetNumView(private_group_num3, oval3);
            } else if (!TextUtils.isEmpty(private_group_num2.getText())) {
                resetNumView(private_group_num2, oval2);
            } else if (!TextUtils.isEmpty(private_group_num1.getText())) {
                resetNumView(private_group_num1, oval1);
            }
        }
    }

    /**
     * Passing false sets null listeners on the digits and delete key, which makes the keypad
     * inert.
     */
    private void initNumViews(boolean enable) {//禁用的话adapter = null
        NumListener adapter = null;
        if (enable)
            adapter = new NumListener();
        num0.setOnClickListener(adapter);
        num1.setOnClickListener(adapter);
        num2.setOnClickListener(adapter);
        num3.setOnClickListener(adapter);
        num4.setOnClickListener(adapter);
        num5.setOnClickListener(adapter);
        num6.setOnClickListener(adapter);
        num7.setOnClickListener(adapter);
        num8.setOnClickListener(adapter);
        num9.setOnClickListener(adapter);

        // Each call creates fresh listeners, so repeated enabling replaces the old ones rather
        // than stacking them.
        deleteBtn.setOnClickListener(enable ? new DelListener() : null);
    }

    //全部重制
    private void resetAllNumView() {
        resetNumView(private_group_num1, oval1);
        resetNumView(private_group_num2, oval2);
        resetNumView(private_group_num3, oval3);
        resetNumView(private_group_num4, oval4);
    }

    //重制
    private void resetNumView(TextView numTv, ImageView ovalView) {
        // Emptying the text is what lets the TextUtils.isEmpty checks in NumListener and
        // DelListener treat the slot as free.
        numTv.setText(null);
        numTv.setVisibility(View.INVISIBLE);
        ovalView.setVisibility(View.VISIBLE);
    }

    /**
     * Grid of member account ids. Duplicates are dropped, and the order is the order in which
     * accounts first arrive.
     */
    private class UserAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<String> mDatas = new ArrayList<>();

        /**
         * Merges without notifying; null or empty input is ignored, and accounts already present
         * are skipped.
         */
        public void setData(List<String> data) {
            if (data != null && !data.isEmpty()) {
                for (String uid : data) {
                    if (!mDatas.contains(uid)) {
                        mDatas.add(uid);
                    }
                }
            }
        }

        /**
         * Used for accounts that arrive one at a time; a new account is added at the end and
         * announced with a single insert notification.
         */
        public void add(String uid) {
            if (!mDatas.contains(uid)) {
                mDatas.add(uid);
                notifyItemInserted(getItemCount() - 1);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_private_group_user_item, parent, false);
            return new ViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {//头像展示
            final String uid = mDatas.get(position);
            GlideUtil.createContactHead(holder.icon, uid);
            Flowable.fromCallable(new Callable<OrganizationUser>() {
                @Override
                public OrganizationUser call() throws Exception {
                    // The name lookup uses CommonApplication's app key, while the group requests
                    // use ConnectApplication's.
                    return SessionBean.getInstance().getUser(uid, CommonApplication.getApp().getBaseAppKey());
                }
            }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OrganizationUser>() {
                @Override
                public void accept(OrganizationUser user) throws Exception {
                    holder.name.setText(user.getCn());
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A failed lookup is only logged, so the name view keeps whatever text it
                    // already had.
                    MLog.i("getUser failed uid=" + uid + " " + throwable);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }
    }

    /**
     * Looks up the avatar and name views once per item layout, using ids from com.branoro.wrap.R.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        private ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(com.branoro.wrap.R.id.icon_iv);
            name = (TextView) view.findViewById(com.branoro.wrap.R.id.name_tv);
        }
    }

    /**
     * As a sticky main-thread subscriber it also gets the last event posted before it was
     * attached. Events with an id other than the current code are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(PrivateGroupEvent event) {
        if (event != null && TextUtils.equals(event.getId(), privateGroupId)) {
            // add skips an account already listed, so a member reported both in the create
            // response and by event appears only once.
            userAdapter.add(event.getAccount());
        }
    }
}
