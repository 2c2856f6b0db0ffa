/*
 * Runs the chat screen for one service account, identified by the integer sid extra. It first
 * shows the cached account info, message history and menu from local DAOs, then refreshes the info
 * and menu from the REST client and writes the results back to the local store. Messages reach the
 * list through addMsgToList from typed text, keyword replies, menu actions and EventBus events,
 * and every adapter change runs on the main thread. RxJava moves database and network work to io
 * threads and ties each stream to the activity lifecycle. curSubscribeInfo is the shared account
 * state; sending, menu clicks and the welcome message do nothing until it has been loaded.
 */
package com.branoro.serviceno;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.drarezo.http.result.Result;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URLParser;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.PullToRefreshRecyclerView2;
import com.branoro.commonui.widget.watermark.WaterMarkDrawable;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.rest.result.Retry;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.branoro.serviceno.adapter.ServiceMessageListAdapter;
import com.branoro.serviceno.adapter.ServiceSubMenuAdapter;
import com.branoro.serviceno.bean.SNToastBean;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.constants.ServiceNoConstants;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.dao.ServiceMenuDao;
import com.branoro.serviceno.dao.ServicePushDao;
import com.branoro.serviceno.event.ClearTopEvent;
import com.branoro.serviceno.event.ServiceDisableEvent;
import com.branoro.serviceno.event.ServiceInSessionEvent;
import com.branoro.serviceno.event.ServiceMessageChangeEvent;
import com.branoro.serviceno.event.ServiceRecPushEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMenu;
import com.branoro.serviceno.info.ServiceMenuInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.rest.SNRestObserver;
import com.branoro.serviceno.util.DeviceInfoUtil;
import com.branoro.serviceno.widget.footer.NSFooterAdapter;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务号聊天界面
 */
public class ServiceChatActivity extends BaseActivity {
    /**
     * Handle returned by the application's regLinkBean in afterViews and handed back to
     * unRegLinkBean in onDestroy.
     */
    private Object linkBeanHandler;
    /**
     * Page size for history queries. The first load reads this many messages, and each pull-down
     * reads this many more.
     */
    int pageCount = 10;

    /**
     * Intent key for the integer account id. Keys are case sensitive, so this differs from
     * SESSION_SID_EXTRA although both spell "sid".
     */
    public final static String SID_EXTRA = "sid";

    /**
     * Intent key for a boolean. When it is true, refreshMessage sends one welcome message after
     * the account info is known.
     */
    public final static String NEED_WELCOME_EXTRA = "need_welcome";

    /**
     * Intent key for the session id string. It is only passed on to the detail screen by
     * clickMore.
     */
    public final static String SESSION_SID_EXTRA = "SId";

    @BindView(R.id.pulltorefresh_lv)
    PullToRefreshRecyclerView2 pullToRefreshListView;

    @BindString(R.string.pullrefresh_history_data)
    String pullrefresh_history_data;

    @BindView(R.id.service_chat_content)
    FrameLayout service_chat_content;

    /**
     * Not bound by ButterKnife. It is the RecyclerView taken from the pull-to-refresh wrapper in
     * afterViews.
     */
    RecyclerView chat_list;

    @BindString(R.string.service_default_title)
    String serviceDefaultTitle;

    @BindView(R.id.chat_keyboard_layout)
    View chat_keyboard_layout;

    /**
     * Backs the popup list of sub-buttons. clickMenu replaces its data each time a menu with
     * sub-buttons is tapped.
     */
    ServiceSubMenuAdapter subMenuAdapter;

    @BindView(R.id.chat_keyboard)
    View chat_keyboard;

    @BindView(R.id.chat_text_layout)
    View chat_text_layout;

    @BindView(R.id.menu1)
    View menu1;

    @BindView(R.id.menu2)
    View menu2;

    @BindView(R.id.menu3)
    View menu3;

    @BindView(R.id.chat_content)
    EditText chat_content;

    @BindView(R.id.chat_send)
    Button chat_send;

    ServiceMessageListAdapter messageAdapter;

    /**
     * Kept so a second tap on the same kind of menu, or a touch on its content, can dismiss the
     * popup shown last.
     */
    PopupWindow popupWindow;

    // 启动打开服务号聊天界面携带的参数
    Integer sid;

    // 是否需要发送欢迎词
    private boolean needWelcome = false;

    // 启动打开服务号会话携带的参数
    String sessionSid;

    /**
     * Null until handlerDataLocal finds a cached row or handleData gets a server reply.
     * handlerDataLocal writes it on an io thread, and handleData writes it on the main thread.
     */
    ServiceInfo curSubscribeInfo;

    ServiceBean serviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Posted before this screen is set up. Any chat screen already subscribed to ClearTopEvent
        // finishes in onEvent(ClearTopEvent), which keeps one chat screen on top.
        EventBus.getDefault().post(new ClearTopEvent());
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.serviceno.R.layout.activity_service_chat);
        ButterKnife.bind(this);
        init();
    }

    /**
     * The adapters must exist before afterViews, because the layout manager's onMeasure reads
     * messageAdapter and the menu popup reads subMenuAdapter.
     */
    private void init(){
        subMenuAdapter = new ServiceSubMenuAdapter(this);
        messageAdapter = new ServiceMessageListAdapter(this);
        serviceBean = ServiceBean.getInstance();
        injectExtras();
        // Tells other subscribers which account is in an open session. With no sid extra, nothing
        // is posted.
        if (sid != null) {
            EventBus.getDefault().post(new ServiceInSessionEvent(sid));
        }
        afterViews();
    }

    /**
     * Copies only the keys that are present. A key missing from a later intent leaves the earlier
     * value in place. A non-int sid value falls back to -1.
     */
    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(SID_EXTRA)) {
                sid = extras.getInt(SID_EXTRA, -1);
            }
            if (extras.containsKey(NEED_WELCOME_EXTRA)) {
                needWelcome = extras.getBoolean(NEED_WELCOME_EXTRA, false);
            }
            if (extras.containsKey(SESSION_SID_EXTRA)) {
                sessionSid = extras.getString(SESSION_SID_EXTRA, "");
            }
        }
    }

    /**
     * Re-reads the extras whenever the activity is handed a new intent. Views already loaded for
     * the old sid are not reloaded here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    void afterViews() {
        getCustomActionBar().setTitle(serviceDefaultTitle);
        getCustomActionBar().showBottomLine(false);
        linkBeanHandler = ((CommonApplication) getApplication()).regLinkBean(this);
        // Custom vertical layout manager. It stacks items from the top when the messages fit on
        // screen and from the bottom when they do not, so a short chat starts at the top and a
        // long one shows its newest end.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this) {
            /**
             * Disable predictive animations.
             */
            @Override public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            // Any exception thrown while laying out children is caught and discarded rather than
            // propagated.
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (Exception e) {
                    }
            }
            private int[] mMeasuredDimension = new int[2];
            @Override
            public void onMeasure(RecyclerView.Recycler recycler,
                    RecyclerView.State state, int widthSpec, int heightSpec) {
                // Measures normally first, then decides the stack direction from the item count
                // and the summed item heights.
                super.onMeasure(recycler, state, widthSpec, heightSpec);
                int itemCount = getItemCount();
                // Acts only when the layout's count equals the message count plus one placeholder
                // footer, so the decision is skipped while the two adapters disagree.
                if (itemCount == messageAdapter.getItemCount() + 1) {//包括底部的占位footer
                    if (itemCount > 1) {
                        // More than 10 items is treated as overflowing without measuring them, and
                        // the list is pinned to its end.
                        if (itemCount > 10) {
                            if (!getStackFromEnd()) {
                                setStackFromEnd(true);
                            }
                        } else {
                            int height = 0;
                            // Sums the heights of positions 1 through itemCount-1, skipping
                            // position 0. With 4 messages and the footer, itemCount is 5, so
                            // positions 1 to 4 are measured; at 200px each that is 800px.
                            for (int i = 1; i < itemCount; i++) {
                                try {
                                    measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);
                                    if (getOrientation() == VERTICAL)
                                        height += mMeasuredDimension[1];
                                } catch (Exception e) {
                                    MLog.e(e);
                                }
                            }
                            int heightSize = View.MeasureSpec.getSize(heightSpec);
                            // Compares the sum with the available height. For example, 800px
                            // against a 1600px list stacks from the start, while 2000px against
                            // the same list stacks from the end. The setters are called only when
                            // the flag actually changes.
                            if (height < heightSize) {
                                if (getStackFromEnd()) {
                                    setStackFromEnd(false);
                                }
                            } else {
                                if (!getStackFromEnd()) {
                                    setStackFromEnd(true);
                                }
                            }
                        }
                    }
                }
            }
            // Takes a view for the position from the recycler, measures it with the parent's
            // padding and its own layout params, and stores its width and height including margins
            // in measuredDimension. It then returns the view to the recycler. When an exception is
            // caught, the array keeps its previous values.
            private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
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
                } catch (Exception e) {

                }
            }
        };
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The RecyclerView lives inside the pull-to-refresh widget, so it has to be fetched from
        // there rather than bound.
        chat_list = pullToRefreshListView.getRefreshableView();
        chat_list.setLayoutManager(mLinearLayoutManager);
        // Wraps the message adapter with a placeholder footer layout. onMeasure relies on this one
        // extra item.
        NSFooterAdapter mergeAdapter = new NSFooterAdapter(R.layout.sn_view_placeholder_footer, messageAdapter);
        chat_list.setAdapter(mergeAdapter);
        chat_list.setHasFixedSize(false);
        // Removing the item animator goes with supportsPredictiveItemAnimations returning false;
        // list changes are drawn without animation.
        chat_list.setItemAnimator(null);
        chat_list.setLayoutAnimation(null);
        // Only pulling from the top is enabled. A pull there loads older history, so
        // onPullUpToRefresh stays empty.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.getLoadingLayoutProxy().setPullLabel(pullrefresh_history_data);
        pullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(pullrefresh_history_data);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<RecyclerView> refreshView) {
                handleMessage(true);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<RecyclerView> refreshView) {
            }
        });
        chat_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is visible only while the input holds text. clickSend clears the
                // text, which hides the button again.
                if (s.length() > 0) {
                    chat_send.setVisibility(View.VISIBLE);
                } else {
                    chat_send.setVisibility(View.GONE);
                }

            }
        });
        // All three menu buttons start hidden. refreshMenuView shows only those that have an
        // entry.
        menu1.setVisibility(View.GONE);
        menu2.setVisibility(View.GONE);
        menu3.setVisibility(View.GONE);
        // All loading depends on sid. The cached info, the first page of messages, the server info
        // and the menu are started in that order.
        if (null != sid) {
            handlerDataLocal();
            handleMessage(false);
            handleData();
            handleMenuData();
        } else {
            SNToastBean.getInstance(this).showToast("服务号ID不能为空");
        }
        getWaterMark();
    }

    /**
     * Runs only when the boolean resource enables it. It asks the server whether this account
     * shows a watermark and records the answer per sid in the ServiceBean map.
     */
    private void getWaterMark(){
        if(getResources().getBoolean(com.branoro.serviceno.R.bool.service_chat_show_water_mark)) {
            serviceBean.getSnRestClient().watermark(sid, CommonApplication.getApp().getAccessToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    // A request error is recorded as false before the error consumer below logs
                    // it.
                    serviceBean.getWaterMarkMap().put(sid, false);
                }
            }).subscribe(new Consumer<Result<String>>() {
                @Override
                public void accept(Result<String> result) throws Exception {
                    // Only a successful result whose data equals "show" turns the watermark on.
                    // Any other reply stores false.
                    if (result != null && result.isSuccess() && TextUtils.equals(result.getData(), "show")) {
                        serviceBean.getWaterMarkMap().put(sid, true);
                        try{
                            // The watermark text comes from DeviceInfoUtil. When the text is
                            // empty, the map says true but no foreground is drawn.
                            String markStr = DeviceInfoUtil.getWaterMark();
                            if(!TextUtils.isEmpty(markStr)){
                                WaterMarkDrawable drawable = new WaterMarkDrawable("" + markStr);
                                service_chat_content.setForeground(drawable);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        serviceBean.getWaterMarkMap().put(sid, false);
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

    @Override
    protected void onDestroy() {
        ((CommonApplication) getApplication()).unRegLinkBean(linkBeanHandler);
        super.onDestroy();
    }

    /**
     * Reads the cached account on an io thread so the title and adapter can show before the server
     * answers.
     */
    private void handlerDataLocal(){
        Observable.just(sid).subscribeOn(Schedulers.io()).compose(this.<Integer>bindToLifecycle()).map(new Function<Integer, ServiceInfo>() {
            @Override
            public ServiceInfo apply(@NonNull Integer sid) throws Exception {
                // RxJava 2 rejects a null returned from map. When nothing is cached, the error
                // consumer logs it and refreshView is not called.
                ServiceInfo info = serviceBean.fetchSubscribeLocal(sid);
                if (info != null) {
                    curSubscribeInfo = info;
                }
                return info;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ServiceInfo>() {
            @Override
            public void accept(ServiceInfo serviceInfo) throws Exception {
                refreshView(serviceInfo);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });
    }

    /**
     * Fetches the account from the server with the Retry transformer, then updates the local row
     * on an io thread before the UI sees the result.
     */
    private void handleData() {
        ServiceBean.getInstance().getSnRestClient().getServiceById(sid + "").subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).compose(new Retry<Result<ServiceInfo>>()).map(new Function<Result<ServiceInfo>, Result<ServiceInfo>>() {
            @Override
            public Result<ServiceInfo> apply(@NonNull Result<ServiceInfo> result) throws Exception {
                if (result.getData() != null) {
                    ServiceInfo subscribe = result.getData();
                    // Stores the upper-case toneless pinyin of the title as the sort letter. For
                    // example, a title of 服务 becomes "FUWU".
                    subscribe.setLetter(PinyinHelper.convertToPinyinString(subscribe.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                    try {
                        new ServiceDao(CommonApplication.getAppContext()).getDao().update(subscribe);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        }).compose(this.<Result<ServiceInfo>>bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SNRestObserver<Result<ServiceInfo>>() {
            @Override
            public void onSuccess(Result<ServiceInfo> result) throws Exception {
                ServiceInfo info = result.getData();
                curSubscribeInfo = info;
                refreshView(curSubscribeInfo);
                // A disabled account triggers a disable event and a DELETE change event.
                // needChatFinish is false, so this screen's own DELETE handler does not finish;
                // the dialog does that instead.
                if (info != null && info.isD()) {
                    EventBus.getDefault().post(new ServiceDisableEvent(info));
                    ServiceSubscribeChangeEvent event = new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.DELETE);
                    event.needChatFinish = false;
                    event.setServiceId(info.getSid() + "");
                    EventBus.getDefault().post(event);
                    int resId = com.branoro.serviceno.R.string.service_is_disable;
                    // When isDeleted is 1, the message switches to the deleted text and the local
                    // row is removed. Otherwise the account keeps its row and shows the disabled
                    // text.
                    if (info.getIsDeleted() == 1) {
                        resId = com.branoro.serviceno.R.string.service_is_delete;
                        try {
                            new ServiceDao(ServiceChatActivity.this).deleteForId(info.getSid());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    showDDialog(resId);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // For package names starting with the given prefix, a failed fetch is ignored.
                // Otherwise the error message is shown, returned to the caller as the "msg" extra
                // with RESULT_OK, and the screen closes.
                if (!getPackageName().startsWith("com.solrorix.dc")) {
                    SNToastBean.getInstance(ServiceChatActivity.this).showToast(throwable.getMessage());
                    Intent data = new Intent();
                    data.putExtra("msg", throwable.getMessage());
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    /**
     * Loads one page of stored messages on an io thread. A reload starts at offset 0. Loading more
     * starts at the number of items already shown; with 25 items shown, it reads offset 25 with a
     * limit of 10.
     */
    void handleMessage(final boolean isLoadMore) {
        Observable.just(isLoadMore).observeOn(Schedulers.io()).compose(this.<Boolean>bindToLifecycle()).map(new Function<Boolean, List<ServicePushInfo>>() {
            @Override
            public List<ServicePushInfo> apply(@NonNull Boolean b) throws Exception {
                if (!isLoadMore) {
                    List<ServicePushInfo> messages = new ServicePushDao(ServiceChatActivity.this).queryPageForSid(sid, 0, pageCount);
                    return messages;
                } else {
                    List<ServicePushInfo> messages = new ServicePushDao(ServiceChatActivity.this).queryPageForSid(sid, messageAdapter.getItemCount(), pageCount);
                    return messages;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ServicePushInfo>>() {
            @Override
            public void accept(@NonNull List<ServicePushInfo> list) throws Exception {
                refreshMessage(list, isLoadMore);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable e) throws Exception {
                MLog.e(e);
                e.printStackTrace();
            }
        });
    }

    /**
     * Reads the cached menu synchronously on the calling thread and shows it, then asks the server
     * for a newer menu.
     */
    void handleMenuData() {
        List<ServiceMenuInfo> lists = new ServiceMenuDao(this).get(sid);
        if (lists != null) {
            refreshMenuView(lists);
        }
        getMenuById(sid);
    }


    /**
     * Failures are ignored, so the cached menu stays on screen. A result whose release type is "0"
     * is also ignored.
     */
    public void getMenuById(Integer sid) {
        serviceBean.getSnRestClient().getMenuById(sid + "").subscribeOn(Schedulers.io()).compose(this.<Result<ServiceMenu>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).compose(new Retry<Result<ServiceMenu>>()).subscribe(new SNRestObserver<Result<ServiceMenu>>() {

            @Override
            public void onSuccess(Result<ServiceMenu> result) throws Exception {
                if (!"0".equals(result.getData().getReleaseType())) {
                    onMenuResult(result);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {

            }
        });
    }

    /**
     * Sent by the onCreate of any new chat screen. Every subscribed instance finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearTopEvent event) {
        finish();
    }

    /**
     * Caches the button list for this sid. The view is redrawn in finally even if caching fails;
     * if reading the list itself failed, null is passed and the text input is shown.
     */
    public void onMenuResult(Result<ServiceMenu> result) {
        List<ServiceMenuInfo> lists = null;
        try {
            lists = result.getData().getButton_list();
            new ServiceMenuDao(this).cache(sid, lists);
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            refreshMenuView(lists);
        }
    }

    /**
     * The reply's push type is copied from its reply type before it is saved against the current
     * account and appended.
     */
    public void onKeyword(Result<ServicePushInfo> result) {
        try {
            ServicePushInfo pushInfo = result.getData();
            if (pushInfo != null) {
                pushInfo.setPushType(pushInfo.getReplyType());
                serviceBean.savePush(pushInfo, curSubscribeInfo);
                addMsgToList(pushInfo);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * This has no thread mode, so EventBus delivers it on the posting thread. addMsgToList still
     * moves the adapter change to the main thread. Pushes for other sids are ignored.
     */
    @Subscribe
    public void onEvent(ServiceRecPushEvent event) {
        if (sid != null && event.sid == sid.intValue()) {
            addMsgToList(event.pushInfo);
            // The true flag is passed along with the sid after a push for this account has been
            // shown.
            EventBus.getDefault().post(new ServiceInSessionEvent(sid, true));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceSubscribeChangeEvent event) {
        // ADD and REFRESH reload the account and the first page. DELETE closes the screen only
        // when the event asks for it. Other actions are ignored.
        switch (event.getAction()) {
            case ADD:
            case REFRESH:
                handleData();
                handleMessage(false);
                break;
            case DELETE:
                if (event.needChatFinish) {
                    finish();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceMessageChangeEvent event) {
        // An event carrying both a push and an account appends the push when the sid matches. Any
        // other event reloads the first page from storage.
        if (event.getPushInfo() != null && event.getServiceInfo() != null) {
            if (event.getServiceInfo().getSid() == sid.intValue()) {
                addMsgToList(event.getPushInfo());
            }
        } else {
            handleMessage(false);
        }
    }

    /**
     * Orders the articles with ServiceMessageInfo.ComparatorSort, wraps them in one "imgtext" push
     * stamped with the current time, then saves it and appends it.
     */
    public void onImgTextResult(Result<List<ServiceMessageInfo>> result) {
        List<ServiceMessageInfo> list = result.getData();
        Collections.sort(list, new ServiceMessageInfo.ComparatorSort());
        ServicePushInfo pushInfo = new ServicePushInfo();
        pushInfo.setPushType("imgtext");
        pushInfo.setUpdateTime(new Date());
        pushInfo.setMsgList(list);
        serviceBean.savePush(pushInfo, curSubscribeInfo);
        addMsgToList(pushInfo);
    }


    /**
     * Needs loaded account info and a non-empty keyword, otherwise it does nothing. In this file
     * it is called only from clickSend with isMenu false.
     */
    void handleSend(final String keyword, final boolean isMenu) {
        if (curSubscribeInfo != null && !TextUtils.isEmpty(keyword)) {
            Observable.just(keyword).observeOn(Schedulers.io()).compose(this.<String>bindToLifecycle()).subscribe(new Consumer<String>() {
                @Override
                public void accept(@NonNull String s) throws Exception {
                    // Typed text is stored as an outgoing "text" push and shown at once, before
                    // the server is asked for a keyword reply.
                    if (!isMenu) {
                        ServicePushInfo myInfo = new ServicePushInfo();
                        myInfo.setSubscribe(curSubscribeInfo);
                        myInfo.setContent(keyword);
                        myInfo.setPushType("text");
                        myInfo.setSend(true);
                        serviceBean.savePush(myInfo, curSubscribeInfo, true);
                        addMsgToList(myInfo);
                    }
                    keyword(curSubscribeInfo, keyword);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                    MLog.e(throwable);
                }
            });
        }
    }

    /**
     * Asks the server for a reply matching the keyword. On failure it falls back to the account's
     * welcome with no message text, and showToast returns false for this request.
     */
    private void keyword(final ServiceInfo serviceInfo, String keyword) {
        serviceBean.getSnRestClient().matchKeyword(serviceInfo.getSid() + "", keyword).subscribeOn(Schedulers.io()).compose(this.<Result<ServicePushInfo>>bindToLifecycle()).compose(new Retry<Result<ServicePushInfo>>()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SNRestObserver<Result<ServicePushInfo>>() {
            @Override
            public void onSuccess(Result<ServicePushInfo> result) throws Exception {
                onKeyword(result);
            }

            @Override
            public void onFailed(Throwable throwable) {
                serviceBean.welcome(serviceInfo.getSid() + "", serviceInfo, null);
            }

            @Override
            public boolean showToast(Throwable e) {
                return false;
            }
        });
    }

    /**
     * Skips null pushes and any push the adapter already holds, as judged by the list's contains.
     */
    void addMsgToList(final ServicePushInfo push) {
        if (push != null && (messageAdapter.getData() == null || !messageAdapter.getData().contains(push))) {
            MLog.i("addMsgToList : " + push.getPid());
            int delay = 0;
            // Image-text pushes are added after a 60ms delay. If the app holds the VIBRATE
            // permission, the phone vibrates for 150ms at the same moment. Other pushes use a
            // delay of 0.
            if (TextUtils.equals(push.getPushType(), "imgtext")) {
                delay = 60;
                PackageManager pm = getPackageManager();
                int permission = pm.checkPermission("android.permission.VIBRATE", getPackageName());
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    Observable.timer(delay, TimeUnit.MILLISECONDS).compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long aLong) throws Exception {
                            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(150);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
                }
            }
            // The adapter change always runs on the main thread. It is dropped if the screen is
            // destroyed before the timer fires.
            Observable.timer(delay, TimeUnit.MILLISECONDS).compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(@NonNull Long aLong) throws Exception {
                    messageAdapter.addData(push);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                    MLog.e(throwable);
                }
            });
        }
    }

    /**
     * A null info leaves the title and adapter unchanged.
     */
    void refreshView(ServiceInfo info) {
        if (info != null) {
            messageAdapter.setCurSubscribeInfo(info);
            if (getCustomActionBar() != null) {
                getCustomActionBar().setTitle(info.getTitle());
            }
        }
    }

    /**
     * Ends the pull animation first. A null list disables further pulling, while an empty list
     * still leaves pulling enabled.
     */
    @MainThread
    void refreshMessage(List<ServicePushInfo> messages, boolean isLoadMore) {
        pullToRefreshListView.onRefreshComplete(false);
        if (messages != null) {
            MLog.i("addMsgToList isloadmore :" + isLoadMore + ",messages:" + messages.size());
            if (!messages.isEmpty()) {
                // Each page is reversed before insertion, so it is shown in the opposite order to
                // the query result.
                Collections.reverse(messages);
            }
            // Loading more inserts the older page at the top. A reload clears the list and refills
            // it. An empty reload calls notifyDataSetChanged so the cleared list is redrawn.
            if (isLoadMore) {
                messageAdapter.addAll(0, messages);
            } else {
                messageAdapter.clear();
                if (!messages.isEmpty()) {
                    messageAdapter.addAll(messages);
                } else {
                    messageAdapter.notifyDataSetChanged();
                }
            }

        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // The welcome is sent once. The flag is cleared first so later refreshes do not send it
        // again. If the account info is not loaded yet, the welcome waits for a later
        // refreshMessage call. The text is the default welcome string followed by the account
        // title.
        if (needWelcome && curSubscribeInfo != null) {
            needWelcome = false;
            ServiceBean.getInstance().welcome(sid + "",curSubscribeInfo, CommonApplication.getAppContext().getString(com.branoro.serviceno.R.string.sn_welcome_default) + curSubscribeInfo.getTitle());
        }
    }

    /**
     * Subscribes an empty stream on the main thread so the view update in doOnTerminate runs
     * there, whatever thread calls this. The update is dropped after DESTROY.
     */
    void refreshMenuView(final List<ServiceMenuInfo> lists) {
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY)).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                if (lists != null && !lists.isEmpty()) {
                    chat_keyboard_layout.setVisibility(View.VISIBLE);
                    chat_text_layout.setVisibility(View.GONE);
                    // Index 0 goes to menu1, 1 to menu2, and 2 or higher to menu3. With four
                    // entries, the fourth overwrites menu3. Buttons without an entry keep their
                    // earlier state.
                    for (int i = 0; i < lists.size(); i++) {
                        View convertView;
                        switch (i) {
                            case 0:
                                convertView = menu1;
                                break;
                            case 1:
                                convertView = menu2;
                                break;
                            case 2:
                            default:
                                convertView = menu3;
                                break;
                        }
                        showMenu(lists.get(i), convertView);
                    }
                } else {
                    // With no menu, the menu bar is hidden. The text input is shown except for
                    // package names starting with the given prefix, where both stay hidden.
                    chat_keyboard_layout.setVisibility(View.GONE);
                    if (getPackageName().startsWith("com.solrorix.wy")){
                        chat_text_layout.setVisibility(View.GONE);
                    }else{
                        chat_text_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }).subscribe();

    }

    /**
     * The menu entry is stored as the view's tag so clickMenu can read it back. A null entry hides
     * the button.
     */
    void showMenu(ServiceMenuInfo info, View convertView) {
        if (convertView != null) {
            TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            if (info != null) {
                convertView.setTag(info);
                convertView.setVisibility(View.VISIBLE);
                name_tv.setText(info.getName());
            } else {
                convertView.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.chat_keyboard)
    void clickKeyboard() {
        chat_keyboard_layout.setVisibility(View.GONE);
        chat_text_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Switches back to the menu bar and closes the soft keyboard opened for the text input.
     */
    @OnClick(R.id.chat_text)
    void clickText() {
        chat_keyboard_layout.setVisibility(View.VISIBLE);
        chat_text_layout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(chat_content.getWindowToken(), 0);
    }

    @OnClick(R.id.chat_send)
    void clickSend() {
        // Clearing the input afterwards also hides the send button through the text watcher.
        handleSend(chat_content.getText().toString(), false);
        chat_content.setText("");
    }

    @OnClick(R.id.menu1)
    void clickMenu1(View view) {
        clickMenu(view);
    }

    @OnClick(R.id.menu2)
    void clickMenu2(View view) {
        clickMenu(view);
    }

    @OnClick(R.id.menu3)
    void clickMenu3(View view) {
        clickMenu(view);
    }

    /**
     * A menu with actions runs its action. Otherwise its sub-buttons open in a popup list 130dp
     * wide. Nothing happens until the account info is loaded.
     */
    private void clickMenu(View view) {
        if (view.getTag() != null && view.getTag() instanceof ServiceMenuInfo) {
            ServiceMenuInfo info = (ServiceMenuInfo) view.getTag();
            if (info != null && curSubscribeInfo != null) {
                if (info.getAct_list() != null && !info.getAct_list().isEmpty()) {
                    handleMenuClick(info);
                } else if (info.getSub_button_list() != null && !info.getSub_button_list().isEmpty()) {
                    subMenuAdapter.setData(info.getSub_button_list());
                    View popView = getLayoutInflater().inflate(com.branoro.serviceno.R.layout.view_common_poplistview, null, false);
                    ListView listView = (ListView) popView.findViewById(R.id.listView);
                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ScreenUtil.dip2px(this, 130), ViewGroup.LayoutParams.WRAP_CONTENT);
                    listView.setLayoutParams(params1);
                    listView.setAdapter(subMenuAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The popup closes before the chosen sub-button's action runs.
                            popupWindow.dismiss();
                            ServiceMenuInfo item = (ServiceMenuInfo) parent.getAdapter().getItem(position);
                            if (item != null) {
                                handleMenuClick(item);
                            }
                        }
                    });
                    // Any touch on the popup content dismisses it. Returning false lets the list
                    // still handle the touch.
                    popView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            return false;
                        }
                    });
                    initPopuptWindow(popView, view);

                }
            }
        }
    }


    /**
     * Acts as a toggle. If a popup is showing, it is only dismissed and the new one is not shown.
     * Otherwise a focusable popup that closes on outside touches is created and placed above the
     * tapped button.
     */
    protected void initPopuptWindow(View popView, final View atView) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.update();
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            popView.measure(w, w);
            // Centres the popup over the tapped button, counting from the left of the keyboard
            // bar. For example, padding 0, keyboard width 100, button left 200, button width 300
            // and popup width 390 give 100 + 200 - 45 = 255.
            int offset = chat_keyboard_layout.getPaddingLeft() + chat_keyboard.getWidth() + atView.getLeft() - (popView.getMeasuredWidth() - atView.getWidth()) / 2;
            // Anchored to the bottom-left of the window, raised by the button height plus 4px.
            popupWindow.showAtLocation(atView, Gravity.LEFT | Gravity.BOTTOM, offset, atView.getHeight() + 4);
        }
    }

    private void handleMenuClick(ServiceMenuInfo info) {
        if (info != null && info.getAct_list() != null) {
            // Only the first action of the list is used. Action types other than 1 to 6 do
            // nothing.
            ServiceMenuInfo.MenuAction action = info.getAct_list().get(0);
            if (action != null) {
                String value = action.getValue();
                int type = action.getType();
                switch (type) {
                    case 1:
                        // A value that contains mc_widget_identifier is parsed as JSON. Its
                        // optional extras string is handed to PluginBean, and the identifier opens
                        // a web widget. A bad JSON value is logged and nothing opens.
                        if (value != null && value.contains("mc_widget_identifier")) {
                            try {
                                JSONObject jsonObject = new JSONObject(value);
                                String extras = jsonObject.optString("extras");
                                String mc_widget_identifier = jsonObject.optString("mc_widget_identifier");
                                if(!TextUtils.isEmpty(mc_widget_identifier)) {
                                    if(!TextUtils.isEmpty(extras)){
                                        PluginBean.getInstance(context).setExtrasStr(extras);
                                    }
                                    WebHelper.intent(context).from(From.MAIN).identifier(mc_widget_identifier).userAgent(UserAgentType.ServiceNo).start();
                                }
                            } catch (JSONException e) {
                                MLog.e("服务号菜单带有的Json格式不正确:" + value);
                                e.printStackTrace();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }else if(!TextUtils.isEmpty(value) && value.startsWith("com.branoro")) {
                            if(value.startsWith("com.branoro.news")) {
                                Intent intent = new Intent();
                                intent.setClassName(getPackageName(), "com.branoro.news.activity.NewsMainActivity");
                                startActivity(intent);
                            }else{
                                Toast.makeText(this,value+"打开原生插件失败",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // Any other value is treated as a URL and opened with the account
                            // summary.
                            clickMenuUrl(info.getName(), value,curSubscribeInfo.getSummary());
                        }
                        break;
                    case 2:
                        // Type 2 carries an image-text id. An empty id or "0" is logged and no
                        // request is made.
                        if (TextUtils.isEmpty(value) || "0".equals(value)) {
                            MLog.e("服务号菜单带有的图文id不能为0");
                        } else {
                            fetchImgText(value);
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        handlerMenuSavePush(action);
                        break;
                }
            }
        }
    }

    /**
     * Failures are ignored, so nothing is added to the chat.
     */
    private void fetchImgText(String id) {
        serviceBean.getSnRestClient().fetchImgText(id).subscribeOn(Schedulers.io()).compose(this.<Result<List<ServiceMessageInfo>>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).compose(new Retry<Result<List<ServiceMessageInfo>>>()).subscribe(new SNRestObserver<Result<List<ServiceMessageInfo>>>() {
            @Override
            public void onSuccess(Result<List<ServiceMessageInfo>> result) throws Exception {
                onImgTextResult(result);
            }

            @Override
            public void onFailed(Throwable throwable) {

            }
        });
    }

    /**
     * Saves the action's value as a local push and appends it, without any server call. Type 3
     * becomes text, 4 img, 5 audio and 6 video. An empty value adds nothing.
     */
    private void handlerMenuSavePush(ServiceMenuInfo.MenuAction action) {
        String content = action.getValue();
        if (!TextUtils.isEmpty(content)) {
            ServicePushInfo myInfo = new ServicePushInfo();
            myInfo.setSubscribe(curSubscribeInfo);
            myInfo.setContent(content);
            switch (action.getType()) {
                case 5:
                    myInfo.setPushType("audio");
                    break;
                case 4:
                    myInfo.setPushType("img");
                    break;
                case 6:
                    myInfo.setPushType("video");
                    break;
                case 3:
                    myInfo.setPushType("text");
                    break;
            }
            myInfo.setSend(false);
            serviceBean.savePush(myInfo, curSubscribeInfo);
            addMsgToList(myInfo);
        }
    }


    /**
     * Sets or replaces the sid, base_appkey and token query parameters, builds the URL without
     * encoding, and passes it with the menu name and summary to the ServiceBean jump handler. Any
     * failure is printed and nothing opens.
     */
    private void clickMenuUrl(String name, String value,String summary) {
        try {
            URLParser parser = new URLParser(value);
            parser.updateParams("sid", curSubscribeInfo.getSid() + "");
            parser.updateParams("base_appkey", SNSDK.getAPPKEY());
            parser.updateParams("token", application.getAccessToken());
            String url = parser.toStringWithOutEncode();
            serviceBean.handleJumpUrl(
                    curSubscribeInfo,
                    curSubscribeInfo.getTitle(),
                    url,
                    -2,
                    summary,  // 摘要
                    null,
                    name,
                    curSubscribeInfo.getSid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 查看更多 */
    void clickMore() {
        // Passes the sid, the session id and the loaded account. The account may still be null if
        // nothing has been loaded yet.
        Intent intent = new Intent(this, ServiceDetailActivity.class);
        intent.putExtra("sid", sid);
        intent.putExtra("SId", sessionSid);
        intent.putExtra("serviceNo", curSubscribeInfo);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each time the screen pauses, posts a read update for the session id derived from the
        // sid.
        if (sid != null) {
            EventBus.getDefault().post(new SessionUpdateReadEvent(ServiceNoConstants.getSessionSid(sid)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.service_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the chat_more item is handled here. Every other item goes to the base class.
        if (itemId == R.id.chat_more) {
            clickMore();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the disabled or deleted notice on the main thread. Pressing OK or dismissing the
     * dialog in any way closes the screen.
     */
    public void showDDialog(final int resId) {
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY)).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                AlertDialog dialog = new AlertDialog.Builder(ServiceChatActivity.this).setMessage(resId).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                dialog.show();
            }
        }).subscribe();
    }
}
