/*
 * Shows a pageable list of services that the user can open, reload by pulling down or extend by
 * pulling up. onCreate binds the views and builds the adapter; afterViews then wires a search
 * header, item clicks and the refresh listeners, and loads page 1 with a loading indicator.
 * handleData fetches one page on an IO thread, then on the main thread adjusts the pull mode and
 * hands the items to refreshView, which replaces or appends the adapter data. The page field
 * records the last page that loaded, and subscription-change events either close the screen or
 * reload page 1.
 */
package com.branoro.serviceno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarezo.http.result.Result;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.serviceno.adapter.ServiceListAdapter;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.rest.SNRestObserver;
import com.branoro.serviceno.rest.ServicePage;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加服务
 */
public class ServiceAddActivity extends BaseActivity {
    /**
     * 刷新PullToRefreshListView
     */
    @BindView(R2.id.pullToRefreshListView)
    PullToRefreshListView pullToRefreshListView;

    @BindView(R2.id.empty_layout)
    View empty_layout;

    /**
     * Last page number that loaded with data; it starts at 1 and changes only after a successful
     * handleData, so a failed load leaves pull-up asking for the same next page.
     */
    private int page = 1;
    private LayoutInflater inflater;
    private ServiceListAdapter adapter;

    private ServiceBean serviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_serviceadd_pulltorefresh_listview);
        ButterKnife.bind(this);
        init();
        afterViews();
    }

    private void init() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = new ServiceListAdapter(this);
        // serviceBean supplies the REST client used by handleData, so init must run before
        // afterViews.
        serviceBean = ServiceBean.getInstance();
    }

    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.service_add));

        View headerView = inflater.inflate(R.layout.view_service_search, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(getBaseContext(), 40));
        headerView.setLayoutParams(layoutParams);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent mIntent = new Intent();
                    // The action is built from the host app's package name; if nothing answers it,
                    // startActivity throws and the catch opens ServiceSearchActivity directly
                    // instead.
                    mIntent.setAction(getApplicationContext().getPackageName() + ".SearchActivity");
                    mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    mIntent.putExtra("requestCode", 10001);
                    mIntent.putExtra("flag", 0x10001);
                    startActivity(mIntent);
                } catch (Exception e) {
                    MLog.e(e);
                    startActivity(new Intent(ServiceAddActivity.this, ServiceSearchActivity.class));
                }
            }
        });

        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.addHeaderView(headerView);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent's adapter wraps the list adapter together with the header, so
                // position counts the header row; that row yields a null item and the null check
                // below skips it.
                Adapter adapter = parent.getAdapter();
                ServiceInfo serviceNo = (ServiceInfo) adapter.getItem(position);
                if (serviceNo != null) {
                    Intent it = new Intent(ServiceAddActivity.this, ServiceDetailActivity.class);
                    it.putExtra("sid", serviceNo.getSid());
                    it.putExtra("serviceNo", serviceNo);
                    startActivity(it);
                }
            }
        });
        // BOTH allows pull-down to reload page 1 and pull-up to load the next page; handleData
        // narrows this to pull-down only once the server reports no next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                handleData(1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Example: after pages 1 and 2 have loaded, page is 2, so this requests page 3.
                handleData(page + 1, false);
            }
        });
        handleData(1, true);
    }

    void handleData(final int page, final boolean needLoading) {
        // Without a last user id, no request is made and the refresh indicator is left as it is.
        if (TextUtils.isEmpty(application.getLastUid())) {
            return;
        }

        // The request is subscribed on an IO thread, passed through Retry and tied to this
        // activity's lifecycle by bindToLifecycle; its result is delivered on the main thread,
        // where the views are changed.
        serviceBean.getSnRestClient().getServiceAll(page).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (needLoading) {
                            showLoading();
                        }
                    }
                })
                .compose(new Retry<Result<ServicePage>>())
                .compose(this.<Result<ServicePage>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs after success and failure alike, so hideLoading is called even for
                        // pull refreshes that never showed the indicator.
                        hideLoading();
                    }
                })
                .subscribe(new SNRestObserver<Result<ServicePage>>() {
                    @Override
                    public void onSuccess(Result<ServicePage> result) throws Exception {
                        if (result.getData() != null) {
                            if (result.getData().isHasNextPage()) {
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                // For a later page with no successor, the pull indicator is
                                // completed here before the mode switch removes pull-up.
                                if (page != 1) {
                                    pullToRefreshListView.onRefreshComplete();
                                }
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            List<ServiceInfo> lists = result.getData().getList();
                            // Page 1 replaces the list and any later page appends to it; the page
                            // field is updated only after this call.
                            refreshView(lists, page != 1);
                            ServiceAddActivity.this.page = page;
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                        // On failure only the pull indicator is reset; the list data and the page
                        // field stay unchanged.
                        pullToRefreshListView.onRefreshComplete();
                    }
                });
    }

    void refreshView(final Collection<ServiceInfo> lists, final boolean isLoadMore) {
        // Observable.empty() completes at once, so the doOnTerminate action performs the UI
        // update; subscribing on the main thread schedules it there, bound to the activity until
        // DESTROY.
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        pullToRefreshListView.onRefreshComplete();
                        // A null or empty page only shows a toast, and the adapter and
                        // empty_layout keep their previous state.
                        if (lists == null || lists.isEmpty()) {
                            Toast.makeText(context, R.string.no_more, Toast.LENGTH_SHORT).show();

                        } else {
                            if (!isLoadMore) {
                                adapter.setData(lists);
                            } else {
                                adapter.addData(lists);
                            }
                            adapter.notifyDataSetChanged();
                            // The empty view follows the adapter's item count after the data
                            // change.
                            if (adapter.getCount() <= 0) {
                                empty_layout.setVisibility(View.VISIBLE);
                            } else {
                                empty_layout.setVisibility(View.GONE);
                            }
                        }

                    }
                }).subscribe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceSubscribeChangeEvent event) {
        // ADD closes this screen, while REFRESH and DELETE reload page 1 without the loading
        // indicator, replacing the list.
        switch (event.getAction()) {
            case ADD:
                finish();
                break;
            case REFRESH:
            case DELETE:
                handleData(1, false);
                break;
        }
    }
}
