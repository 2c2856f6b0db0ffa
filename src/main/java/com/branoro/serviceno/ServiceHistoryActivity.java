/*
 * Shows the paged message history of one service number, identified by an integer sid taken from
 * the launching intent. On creation it sets up a RecyclerView that refreshes when pulled at the
 * bottom, loads the service's details from the local database and from the server, and requests
 * history page 1. Each later pull requests the next page until a page is flagged as the last.
 * Service details reach the title and the adapter through refreshView, and history pages reach the
 * adapter through onServiceHistory and refreshMessage. The fields pageNo, pageNoTemp, isLoadMore
 * and lastPageResult carry the paging state from each request to its result.
 */
package com.branoro.serviceno;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.drarezo.http.result.Result;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.widget.watermark.WaterMarkDrawable;
import com.branoro.map.sdk.rest.result.Retry;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.branoro.serviceno.adapter.ServiceMessageListAdapter;
import com.branoro.serviceno.bean.SNToastBean;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.info.ServiceHistoryPage;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.rest.SNRestObserver;
import com.branoro.serviceno.util.DeviceInfoUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.List;

public class ServiceHistoryActivity extends BaseActivity {

    public static final String SID_EXTRA = "sid";

    @BindView(R.id.service_history_content)
    FrameLayout service_history_content;

    /**
     * Token returned by the application's regLinkBean; onDestroy hands it back to unRegLinkBean.
     */
    private Object linkBeanHandler;

    @BindView(R.id.pullToRefreshListView)
    public PullToRefreshRecyclerView pullToRefreshListView;

    private ServiceMessageListAdapter adapter;

    /**
     * Service id read from the intent extras; it stays null when the extra is absent, and then
     * fetchHistory sends no request.
     */
    private Integer sid;

    private ServiceBean serviceBean;

    @BindView(R.id.empty_layout)
    View empty_layout;

    /**
     * Whether the request in flight is a load-more; refreshMessage uses it to decide whether the
     * adapter is cleared before the new messages are added.
     */
    private boolean isLoadMore;

    /**
     * Latest service details; the server result always replaces it, while the local database
     * result is used only if it is still null.
     */
    private ServiceInfo curSubscribeInfo;
    /**
     * Most recent page whose list could be read; onRefresh checks its last-page flag to stop
     * paging.
     */
    private Result<ServiceHistoryPage> lastPageResult;

    /**
     * pageNo is the last page that loaded and pageNoTemp is the page being requested, copied into
     * pageNo only when that page arrives. Example: with pageNo at 2 a pull requests page 3; if
     * that fails pageNo stays 2, so the next pull asks for page 3 again.
     */
    private int pageNo = 1;
    private int pageNoTemp = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_history);
        ButterKnife.bind(this);
        init();
        afterViews();
    }

    private void init() {
        adapter = new ServiceMessageListAdapter(this);
        serviceBean = ServiceBean.getInstance();
        injectExtras();
    }

    /**
     * Re-reads the sid whenever the activity's intent is replaced, so later history requests use
     * the new id.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Overwrites sid only when the extra is present, so an intent without it keeps the previous
     * id.
     */
    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(SID_EXTRA)) {
            sid = (Integer) extras.getSerializable(SID_EXTRA);
        }
    }

    private void afterViews() {
        getCustomActionBar().setTitle(R.string.history_msg);
        getCustomActionBar().showBottomLine(false);
        // Paired with unRegLinkBean in onDestroy, which is given the handler returned here.
        linkBeanHandler = ((CommonApplication) getApplication()).regLinkBean(this);

        //关闭动画
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        final RecyclerView chat_list = pullToRefreshListView.getRefreshableView();
        chat_list.setLayoutManager(mLinearLayoutManager);
        adapter.isHistory = true;
        chat_list.setAdapter(adapter);
        chat_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused while the list is dragged or settling and resumed once
                // scrolling stops.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        try {
                            Glide.with(CommonApplication.getAppContext()).resumeRequests();
                        } catch (Error e) {
                            Glide.get(CommonApplication.getAppContext()).clearMemory();
                            e.printStackTrace();
                            MLog.e("Glide.get(ServiceHistoryActivity.this).clearMemory();-----------------");
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(CommonApplication.getAppContext()).pauseRequests();
                        break;
                }
            }
        });

        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        // Only a pull at the bottom of the list triggers a refresh, and here a refresh means
        // loading the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Once the last page read was flagged as the last, a pull only ends the refresh
                // animation and sends no request.
                if (lastPageResult != null && lastPageResult.getData().isLastPage()) {
                    pullToRefreshListView.onRefreshComplete();
                    return;
                }
                // The requested page is held in pageNoTemp; pageNo advances only in
                // onServiceHistory.
                pageNoTemp = pageNo + 1;
                handleMessage(true, pageNoTemp);
            }
        });

        // Service details and history page 1 are requested together; page 1 is a fresh load, so if
        // it is non-empty it replaces the adapter contents.
        handleData();
        handleMessage(false, 1);

        // The watermark is drawn only when the resource flag is on, the map entry for this sid is
        // true and the device watermark text is non-empty. It is set as the content frame's
        // foreground so it covers the list, and any exception only skips it.
        if (getResources().getBoolean(R.bool.service_history_show_water_mark)){
            try {
                Boolean show = serviceBean.getWaterMarkMap().get(sid);
                if(show != null && show){
                    String markStr = DeviceInfoUtil.getWaterMark();

                    if (!TextUtils.isEmpty(markStr)) {
                        WaterMarkDrawable drawable = new WaterMarkDrawable("" + markStr);
                        service_history_content.setForeground(drawable);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        ((CommonApplication) getApplication()).unRegLinkBean(linkBeanHandler);
        super.onDestroy();
    }

    /**
     * Loads the service details from the local database and from the server at the same time; the
     * server copy is also written back to the database.
     */
    private void handleData() {

        Observable
                .just(sid == null ? 0 : sid)
                .observeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .map(new Function<Integer, ServiceInfo>() {
                    @Override
                    public ServiceInfo apply(Integer integer) throws Exception {
                        // Runs on an io thread, so the result is only returned here and the field
                        // is set on the main thread.
                        return new ServiceDao(ServiceHistoryActivity.this).queryForSid(sid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServiceInfo>() {
                    @Override
                    public void accept(ServiceInfo serviceInfo) throws Exception {
                        // Applied only if the server result has not already set curSubscribeInfo,
                        // so a slower local read never replaces the server data.
                        if (curSubscribeInfo == null) {
                            curSubscribeInfo = serviceInfo;
                            refreshView(serviceInfo);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });

        ServiceBean.getInstance()
                .getSnRestClient()
                .getServiceById(sid + "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(new Retry<Result<ServiceInfo>>())
                .map(new Function<Result<ServiceInfo>, Result<ServiceInfo>>() {
                    @Override
                    public Result<ServiceInfo> apply(Result<ServiceInfo> result) throws Exception {
                        if (result.getData() != null) {
                            ServiceInfo subscribe = result.getData();
                            // Stores the title's toneless pinyin in upper case as the letter
                            // before updating the stored row; a failed update is only printed, and
                            // the result still goes on to onSuccess.
                            subscribe.setLetter(PinyinHelper.convertToPinyinString(subscribe.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                            try {
                                new ServiceDao(CommonApplication.getAppContext()).getDao().update(subscribe);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SNRestObserver<Result<ServiceInfo>>() {
                    @Override
                    public void onSuccess(Result<ServiceInfo> result) throws Exception {
                        ServiceInfo info = result.getData();
                        curSubscribeInfo = info;
                        refreshView(curSubscribeInfo);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        SNToastBean.getInstance(ServiceHistoryActivity.this).showToast(throwable.getMessage());
                        finish();
                    }
                });
    }

    /**
     * The request runs asynchronously and its result is delivered on the main thread after this
     * assignment, so onServiceHistory sees the matching flag.
     */
    private void handleMessage(boolean isLoadMore, int pageNo) {
        fetchHistory(sid, pageNo);
        this.isLoadMore = isLoadMore;
    }

    public void fetchHistory(Integer sid, int page) {
        // No request is made for a null or zero sid, so the list stays as it is.
        if (sid == null || sid == 0) {
            return;
        }
        serviceBean
                .getSnRestClient()
                .getHistory(sid + "", page)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new Retry<Result<ServiceHistoryPage>>())
                .subscribe(new SNRestObserver<Result<ServiceHistoryPage>>() {
                    @Override
                    public void onSuccess(Result<ServiceHistoryPage> result) throws Exception {
                        ServiceHistoryActivity.this.onServiceHistory(result);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // A failed page leaves pageNo unchanged and only stops the pull animation.
                        pullToRefreshListView.onRefreshComplete();
                    }
                });
    }

    /**
     * lastPageResult and pageNo are updated only when reading the page's list does not throw; the
     * finally block then either shows the messages or just stops the pull animation.
     */
    public void onServiceHistory(Result<ServiceHistoryPage> result) {
        List<ServicePushInfo> lists = null;
        try {
            lists = result.getData().getList();
            lastPageResult = result;
            pageNo = pageNoTemp;
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            if (lastPageResult != null && lists != null) {
                refreshMessage(lists, isLoadMore);
            } else {
                pullToRefreshListView.onRefreshComplete();
            }
            // A missing or empty list shows the no-more toast, on the first page as well as on
            // later ones.
            if (lists == null || lists.isEmpty()) {
                Toast.makeText(context, R.string.no_more, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An empty stream completes as soon as it is subscribed, so the doOnTerminate action runs on
     * the main thread, bound to the activity's lifecycle; a null info changes nothing.
     */
    private void refreshView(final ServiceInfo info) {
        Observable
                .empty()
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (info != null) {
                            getCustomActionBar().setTitle(info.getTitle());
                            // The adapter gets the field rather than the argument; on both call
                            // paths in this class they are the same object.
                            adapter.setCurSubscribeInfo(curSubscribeInfo);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Appends a page to the adapter, or replaces its contents on a first load, then shows or hides
     * the empty view based on the adapter's item count.
     */
    private void refreshMessage(final List<ServicePushInfo> messages, final boolean isLoadMore) {
        Observable
                .empty()
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        pullToRefreshListView.onRefreshComplete();
                        if (messages != null) {
                            // Each message gets a new ServicePushInfo that carries only its
                            // parent's push id.
                            for (ServicePushInfo pushInfo : messages) {
                                for (ServiceMessageInfo info : pushInfo.getMsgList()) {
                                    ServicePushInfo push = new ServicePushInfo();
                                    push.setPushId(pushInfo.getPushId());
                                    info.setServicePush(push);
                                }
                            }
                            // An empty page leaves the adapter untouched, even on a first load, so
                            // earlier items stay visible.
                            if (!messages.isEmpty()) {
                                if (!isLoadMore) {
                                    adapter.clear();
                                }

                                adapter.addAll(messages);
                            }
                            // Checked after every non-null page, so the empty view shows only
                            // while the adapter holds no items.
                            if (adapter.getItemCount() <= 0) {
                                empty_layout.setVisibility(View.VISIBLE);
                            } else {
                                empty_layout.setVisibility(View.GONE);
                            }
                        }
                    }
                })
                .subscribe();
    }
}
