/*
 * Shows the user's subscribed service accounts in a list grouped under letter headers, with a
 * search row, a letter sidebar, pull-to-refresh and swipe-to-unsubscribe. onCreate runs init,
 * which builds the adapter and its callbacks, and then afterViews, which wires the views and asks
 * ServiceBean to load from the server. The list is filled only from the local ServiceDao, read on
 * an IO thread by handleDataLocal. That read runs after registration and on each ADD, DELETE or
 * REFRESH ServiceSubscribeChangeEvent, and refreshView then pushes the result into the adapter,
 * footer, empty view and sidebar. SubscribeRefreshFailEvent only stops the spinners, and search
 * text filters the adapter in place.
 */
package com.branoro.serviceno;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.serviceno.adapter.ServiceGroupAdapter;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.event.ServiceDisableEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.event.SubscribeRefreshFailEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.widget.PullToRefreshExpandableStickyListHeadersListView;
import com.branoro.serviceno.widget.Sidebar;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public class ServiceGroupActivity extends BaseActivity {
    /**
     * Wrapper around the sticky-header list; getRefreshableView returns the inner list, where the
     * header, footer, adapter and scroll listener are attached.
     */
    @BindView(R2.id.pullToRefreshListView)
    PullToRefreshExpandableStickyListHeadersListView pullToRefreshListView;
    /**
     * Handed to the sidebar through setDialog in afterViews.
     */
    @BindView(R2.id.dialog_tv)
    TextView dialog_tv;
    @BindView(R2.id.sidebar)
    Sidebar sidebar;
    @BindString(R2.string.service_group_footer)
    String service_group_footer;
    @BindString(R2.string.message_unsubscribe)
    String message_unsubscribe;
    @BindString(R2.string.service_list)
    String service_list;
    @BindView(R2.id.empty_layout)
    View empty_layout;

    private ServiceGroupAdapter adapter;
    private LayoutInflater inflater;
    private ServiceBean serviceBean;
    private View headerView;
    private EditText et_search;
    private View ll_search;
    private TextView footer_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_group);
        ButterKnife.bind(this);
        init();
        afterViews();
    }

    private void init() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = new ServiceGroupAdapter();
        adapter.setAction(new ServiceGroupAdapter.ServiceAction() {
            @Override
            public void onDel(final ServiceInfo info) {
                if (info != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(info.getTitle() + message_unsubscribe);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list is not edited here; it is rebuilt when a later change event
                            // makes handleDataLocal run.
                            serviceBean.delSubscribe(info);
                            adapter.closeSwipe();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.create().show();
                }
            }

            @Override
            public void onClick(ServiceInfo info) {
                if (info != null) {
                    Intent intent = new Intent(ServiceGroupActivity.this, ServiceChatActivity.class);
                    // The chat screen gets only the service id, under the key "sid".
                    intent.putExtra("sid", info.getSid());
                    startActivity(intent);
                }
            }
        });
        serviceBean = ServiceBean.getInstance();
    }

    void afterViews() {
        getCustomActionBar().setTitle(service_list);
        getCustomActionBar().showBottomLine(true);

        headerView = inflater.inflate(R.layout.view_service_search, null);
        // Fixes the search header at 40dp tall and full width.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 40));
        et_search = (EditText)headerView.findViewById(R.id.et_search);
        ll_search = headerView.findViewById(R.id.ll_search);
        headerView.setLayoutParams(layoutParams);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.setVisibility(View.VISIBLE);
                et_search.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the keyboard even though the field only just became visible.
                imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText("") in closeSearch and the back-key
                // handler, so clearing the field also resets the filter to the empty key.
                filterServiceNo(s.toString());
            }
        });
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Handles back while the search field has focus: it hides and clears the field and
                // moves focus to the header row. Returning true keeps the key from reaching the
                // activity, so the screen is not closed.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    et_search.setVisibility(View.GONE);
                    et_search.setText("");
                    ll_search.requestFocus();
                    ret = true;
                }
                return ret;
            }
        });

        View footerView = inflater.inflate(R.layout.view_service_group_footer, null);
        footer_tv = (TextView)footerView.findViewById(R.id.footer_tv);

        pullToRefreshListView.getRefreshableView().addHeaderView(headerView);
        pullToRefreshListView.getRefreshableView().addFooterView(footerView);
        pullToRefreshListView.getRefreshableView().setAdapter(adapter);
        // Only pulling down from the top starts a refresh.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableStickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableStickyListHeadersListView> refreshView) {
                // The search is closed first so that a filter does not hide the reloaded list.
                closeSearch();
                // Nothing here stops the spinner. That happens in refreshView after the local
                // reload, or in the SubscribeRefreshFailEvent handler.
                serviceBean.loadService();
            }
        });
        pullToRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll closes the search; flings and programmatic scrolls
                // do not.
                if(SCROLL_STATE_TOUCH_SCROLL == scrollState){
                    closeSearch();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        sidebar.setDialog(dialog_tv);
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
            @Override
            public void onTouchingChanged(String s) {
                SystemUtil.hideSoftInput(ServiceGroupActivity.this);
                int position = 0;
                // Does not break on a match, so it keeps the last index whose letter sorts at or
                // before the touched one. The data is sorted by letter, so that is the end of the
                // matching group or the nearest earlier one. For example, with letters A, A, B, D
                // and a touch on C, indexes 0 to 2 match and index 3 does not, so position is 2.
                // If nothing matches, position stays 0.
                for (int i = 0; i < adapter.getDatas().size(); i++) {
                    String letter = StringUtil.getLetter(adapter.getDatas().get(i).getLetter());
                    if (s.compareTo(letter) >= 0) {
                        position = i;
                    }
                }
                pullToRefreshListView.getRefreshableView().setSelection(position);
            }
        });
        // Starts the server load, and the footer shows the adapter's current count until the local
        // read replaces the data.
        handlerData();
        refreshFooter();
    }

    /**
     * The saved list is read once the screen hears REFRESH, so a server load that finishes before
     * then is in what it reads.
     */
    @Override
    protected void afterRegister() {
        // Reads only the local database; it does not contact the server.
        handleDataLocal();
    }

    private void closeSearch(){
        SystemUtil.hideSoftInput(this);
        headerView.clearFocus();
        et_search.setVisibility(View.GONE);
        // Clearing the text also fires the TextWatcher, which resets the adapter filter.
        et_search.setText("");
    }

    /**
     * 过滤服务号
     */
    private void filterServiceNo(String key) {
        adapter.filter(key);
    }

    private void toAddServiceNoPage() {
        Intent intent = new Intent(this, ServiceAddActivity.class);
        startActivity(intent);
    }

    private void handlerData() {
        serviceBean.loadService();
    }

    /**
     * 只操作本地并同步UI
     */
    private void handleDataLocal() {
        showLoading();
        // onEvent(ServiceSubscribeChangeEvent) calls this method on a background thread, so the
        // swipe reset is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.closeSwipe();
            }
        });
        // The empty string only starts the chain. observeOn(io) moves the map step and the
        // database query off the main thread, and bindToLifecycle disposes the chain at the
        // matching lifecycle event.
        Observable.just("")
                .observeOn(Schedulers.io())
                .compose(this.<String>bindToLifecycle())
                .map(new Function<String, List<ServiceInfo>>() {
                    @Override
                    public List<ServiceInfo> apply(String o) throws Exception {
                        List<ServiceInfo> serviceInfoList = new ServiceDao(ServiceGroupActivity.this).querySubed();
                        // 排序
                        Collections.sort(serviceInfoList, new Comparator<ServiceInfo>() {
                            @Override
                            public int compare(ServiceInfo lhs, ServiceInfo rhs) {
                                if (lhs.getLetter() == null) {
                                    return rhs.getLetter() == null ? 0 : 1;
                                }
                                return rhs.getLetter() == null ? -1 : lhs.getLetter().compareToIgnoreCase(rhs.getLetter());
                            }
                        });
                        return serviceInfoList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .subscribe(new Consumer<List<ServiceInfo>>() {
                    @Override
                    public void accept(List<ServiceInfo> lists) throws Exception {
                        refreshView(lists);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the list keeps its previous data and the failure is only
                        // logged.
                        MLog.e(throwable);
                    }
                });
    }

    private void refreshView(final Collection<ServiceInfo> lists) {
        // The empty observable completes at once, so doOnTerminate acts as a one-shot task run on
        // the main thread. bindUntilEvent(DESTROY) stops it once the activity is destroyed.
        Observable.empty()
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(ServiceGroupActivity.this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        adapter.setData(lists);
                        adapter.notifyDataSetChanged();
                        pullToRefreshListView.onRefreshComplete();
                        refreshFooter();

                        // The empty layout is shown when the adapter reports zero items, and
                        // hidden otherwise.
                        if(adapter.getCount() <= 0) {
                            empty_layout.setVisibility(View.VISIBLE);
                        }else{
                            empty_layout.setVisibility(View.GONE);
                        }

                        // Collects each distinct normalised letter in data order, which is
                        // alphabetical because handleDataLocal sorted the list.
                        List<String> letters = new ArrayList();
                        for(ServiceInfo item: adapter.getDatas()){
                            String letter = StringUtil.getLetter(item.getLetter());
                            if(!letters.contains(letter)) letters.add(letter);
                        }
                        // The sidebar is 30dp wide and 20dp tall per letter, so three letters make
                        // it 60dp tall. It sits centred on the right edge.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtil.dip2px(getBaseContext(), 30), ScreenUtil.dip2px(getBaseContext(), 20) * letters.size());
                        lp.gravity = (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        sidebar.setLayoutParams(lp);
                        sidebar.setLetter(letters.toArray(new String[]{}));
                    }
                }).subscribe();
    }

    private void refreshFooter(){
        // The adapter count fills the format placeholder in the footer resource string.
        footer_tv.setText(String.format(service_group_footer, adapter.getCount()));
    }

    /**
     * Runs on a background thread. ADD, DELETE and REFRESH all reload the list from the local
     * database, and other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ServiceSubscribeChangeEvent event) {
        switch (event.getAction()) {
            case ADD:
            case DELETE:
            case REFRESH:
                handleDataLocal();
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubscribeRefreshFailEvent event) {
        hideLoading();
        pullToRefreshListView.onRefreshComplete();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ServiceDisableEvent event) {
        List<ServiceInfo> serviceInfos = adapter.getDatas();

        int position = -1;
        int len = serviceInfos.size();
        int sid = event.getServiceInfo().getSid();

        // Linear search that stops at the first item with the event's sid, so only that one item
        // is removed. If no item matches, position stays -1 and that value is passed to
        // removeData.
        for (int i = 0; i < len; i++) {
            ServiceInfo info = serviceInfos.get(i);
            if (sid == info.getSid()) {
                position = i;
                break;
            }
        }

        // The list is changed in place without a database reload, and the footer and sidebar are
        // not recomputed here.
        adapter.removeData(position);
        adapter.notifyDataSetChanged();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.service_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The add item opens the add-service screen and consumes the selection; any other item
        // goes to the base class.
        if (item.getItemId() == R.id.add) {
            toAddServiceNoPage();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over the next screen.
        SystemUtil.hideSoftInput(this);
    }
}
