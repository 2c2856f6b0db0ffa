/*
 * Searches local organization users by name as the user types and lists them in a RecyclerView;
 * tapping a result opens VCardActivity. Each text change raises count and starts a one-second
 * timer whose firing lowers it. Only the timer that brings count to zero or below runs a query, so
 * a burst of typing leads to one search for the latest text. The DAO query runs on the io
 * scheduler, and results are shown on the main thread. Glide loading pauses while the list
 * scrolls.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.OrgSearchAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class OrgSearchActivity extends McBaseActivity {

    @BindView(com.solrorix.dc.R.id.recycle_view)
    RecyclerView recycle_view;
    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;
    @BindView(com.branoro.R.id.search)
    EditText searchView;

    private OrgSearchAdapter adapter;
    /**
     * Number of text changes whose one-second timer has not yet fired; both updates happen on the
     * main thread.
     */
    private int count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(com.solrorix.dc.R.layout.activity_contact_search);
        ButterKnife.bind(this);
        // Either cancel id may be absent from the layout, so each view is null-checked and, if
        // found, closes the screen.
        View view_btn_cancel = findViewById(com.branoro.wrap.R.id.btn_cancel);
        View view_cancel = findViewById(com.solrorix.dc.R.id.cancel);
        if(view_btn_cancel != null) {
            view_btn_cancel.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       finish();
                                                   }
                                               }
            );
        }
        if(view_cancel != null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   finish();
                                               }
                                           }
            );
        }
        adapter = new OrgSearchAdapter(this);
        adapter.setActivity(this);
        recycle_view.setAdapter(adapter);
        recycle_view.setLayoutManager(new LinearLayoutManager(this));
        // Passes the user's uid and appkey to VCardActivity, started with FLAG_ACTIVITY_NEW_TASK.
        adapter.setOnItemClickListener(new OrgSearchAdapter.OnItemClickListener() {
                                           @Override
                                           public void onItemClick(OrganizationUser user, View view) {
                                               String uid = user.getUid();
                                               Intent intent = new Intent(context,
                                                       VCardActivity.class);
                                               intent.putExtra("uid", uid);
                                               intent.putExtra("appkey", user.getAppkey());
                                               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                               startActivity(intent);
                                           }
                                       }
        );

        // Image requests pause during scrolling and resume only when the list is idle.
        recycle_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止
                    GlideUtil.resume();
                } else {
                    // 滚动中
                    GlideUtil.pause();
                }
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "ab" quickly makes count 2; the first timer drops it to 1 and does
                // nothing, the second drops it to 0 and searches "ab".
                count++;
                handleDelay(s.toString());
            }
        });
    }

    private void handleDelay(final String keyword) {
        // The timer fires once after one second on the main thread, and map lowers the shared
        // counter at that moment.
        addDisposable(Flowable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).map(new Function<Long, Integer>() {
            @Override
            public Integer apply(Long aLong) throws Exception {
                count--;
                return count;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Only the last pending timer acts; empty text clears the list without a database
                // query.
                if (integer <= 0) {
                    integer = 0;
                    if (TextUtils.isEmpty(keyword)) {
                        adapter.clearData();
                        adapter.notifyDataSetChanged();
                    } else {
                        search(keyword);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }));
    }

    /**
     * The name lookup runs on an io thread, and refreshView runs on the main thread with the
     * returned list.
     */
    private void search(final String keyword) {
        addDisposable(Flowable.fromCallable(new Callable<List<OrganizationUser>>() {

            @Override
            public List<OrganizationUser> call() throws Exception {
                return OrganizationUserDao.getInstance().searchUserByName(keyword);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<OrganizationUser>>() {
                    @Override
                    public void accept(List<OrganizationUser> lists) throws Exception {
                        refreshView(lists);
                    }
                }));
    }

    /**
     * The empty layout is shown whenever the adapter reports no items after the new data is set.
     */
    private void refreshView(List<OrganizationUser> lists) {
        adapter.setData(lists);
        adapter.notifyDataSetChanged();
        if(adapter.getItemCount() <=0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the adapter's data and activity reference before super.onDestroy; exceptions are
     * logged so super.onDestroy still runs.
     */
    @Override protected void onDestroy() {
        try{
            adapter.clearData();
            adapter.setActivity(null);
            adapter = null;
        } catch (Exception e) {
            MLog.e(e);
        }
        super.onDestroy();
    }
}
