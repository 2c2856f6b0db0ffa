/*
 * Searches service numbers by name as the user types and lists the matches. Each text change
 * either clears the list, when the text is empty, or passes the text to ServiceBean's name lookup.
 * The list is filled only in onEvent, which the event bus calls on the main thread with a
 * ServiceSearchResult; it also shows or hides the empty view. Tapping a match opens its detail
 * screen, and the back and cancel buttons leave the screen.
 */
package com.branoro.serviceno;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnTextChanged;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.serviceno.adapter.ServiceSearchAdapter;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.rest.ServiceSearchResult;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Collection;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceSearchActivity extends BaseActivity {

    @BindView(R.id.search_service_no_edit)
    EditText search;

    @BindView(R.id.list)
    ListView listView;

    @BindView(R.id.empty_layout)
    View empty_layout;

    ServiceSearchAdapter adapter;

    ServiceBean serviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_search);
        ButterKnife.bind(this);
        init();
        afterViews();
    }

    private void init() {
        adapter = new ServiceSearchAdapter();
        serviceBean = ServiceBean.getInstance();
    }

    private void afterViews() {
        search.setHint(R.string.search_service_no_hint);
        listView.setAdapter(adapter);
    }

    /**
     * Fires after every edit, so each keystroke starts a new lookup or clears the list.
     */
    @OnTextChanged(value = R.id.search_service_no_edit, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterTextChanged(Editable s) {
        search();
    }

    @OnItemClick(R.id.list)
    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ServiceInfo info = (ServiceInfo) parent.getAdapter().getItem(position);
        if (info != null) {
            Intent intent = new Intent(this, ServiceDetailActivity.class);
            // The sid goes under ServiceHistoryActivity's key, and the whole ServiceInfo goes
            // under "serviceNo".
            intent.putExtra(ServiceHistoryActivity.SID_EXTRA, info.getSid());
            intent.putExtra("serviceNo", info);
            startActivity(intent);
        }
    }

    private void search() {
        if (TextUtils.isEmpty(search.getText().toString())) {
            // refreshView treats null as no results, so the list is cleared after the text is
            // cleared.
            refreshView(null);
        } else {
            handleData();
        }
    }

    private void handleData() {
        try {
            String s = search.getText().toString();
            // The return value is not used; the list changes only when onEvent receives a result,
            // and an exception here is only logged.
            serviceBean.getServiceForName(s);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Any exception is printed and swallowed, and if refreshView throws, hideLoading is skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceSearchResult result) {
        try {
            refreshView(result.getData());
            hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The update runs in doOnTerminate of an empty stream subscribed on the main thread, bound to
     * the activity's lifecycle.
     */
    private void refreshView(final Collection<ServiceInfo> lists) {
        Observable
                .empty()
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // A null result is shown as an empty list.
                        adapter.setData(lists != null ? lists : new ArrayList<ServiceInfo>());
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() <= 0) {
                            empty_layout.setVisibility(View.VISIBLE);
                        } else {
                            empty_layout.setVisibility(View.GONE);
                        }
                    }


                })
                .subscribe();
    }

    @OnClick(R.id.bt_back)
    void goBack(View view) {
        onBackPressed();
    }

    @OnClick(R.id.btn_cancel)
    void cancel(View view) {
        // Unlike goBack, this sets RESULT_OK before leaving.
        if (view.getId() == R.id.btn_cancel) {
            setResult(RESULT_OK);
        }
        onBackPressed();
    }


}
