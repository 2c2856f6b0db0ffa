/*
 * Shows a pull-to-refresh list of users for the signed-in user, in one of two modes chosen by the
 * type extra: people they share their schedule with, or people who share with them. onCreate binds
 * the views, reads the extras and then runs afterViews, which wires the adapter and listeners and
 * starts the first getData call. Each server reply flows through updateList into the adapter.
 * Deleting a row, tapping a row, or picking users in the contact chooser each sends a REST request
 * off the main thread and handles the reply on it. A successful add from the menu reloads the
 * list, and every subscription is handed to addDisposable.
 */
package com.branoro.schedule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.adapter.UserAdapter;
import com.branoro.schedule.bean.ScheduleBeanNew;
import com.branoro.schedule.model.User;
import com.branoro.schedule.rest.result.BaseResult;
import com.branoro.schedule.rest.result.ShareUserListResult;
import com.branoro.schedule.widget.itemtouch.ItemTouchHelperExtension;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 日程分享用户列表
 */
public class ShareUserListActivity extends MdBaseActivity {
    /**
     * Mode values carried by EXTRA_TYPE; when the extra is missing, getExtras falls back to
     * TYPE_MY_SHARE.
     */
    public static final int TYPE_MY_SHARE = 0;
    public static final int TYPE_SHARE_TO_ME = 1;

    public static final String EXTRA_TYPE = "type";
    /**
     * Request code for the contact chooser; onActivityResult reads the picked ids only when this
     * code comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE = 1000;

    /**
     * Set once in getExtras and then read by the title, adapter, swipe setup, menu and both load
     * branches, so it must be set before afterViews runs.
     */
    private int type;

    /**
     * Uid of the current application user, sent as the owner id in every request made here.
     */
    private String mUserId;

    /**
     * Both are created only in my-share mode, so they stay null when type is TYPE_SHARE_TO_ME.
     */
    public ItemTouchHelperExtension.Callback mCallback;
    public ItemTouchHelperExtension mItemTouchHelper;

    private UserAdapter mAdapter;

    @BindView(R.id.empty_layout)
    View emptyLayout;

    @BindView(R.id.refresh_layout)
    PullToRefreshRecyclerView refreshLayout;

    /**
     * Inner RecyclerView of refreshLayout, taken in injectView after ButterKnife has bound the
     * layout.
     */
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_user_list);

        // Binding has to come before injectView and afterViews, because both dereference
        // refreshLayout.
        ButterKnife.bind(this);

        getExtras();
        injectView();
        afterViews();
    }

    private void getExtras() {
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_MY_SHARE);
        mUserId = ((CommonApplication)context.getApplicationContext()).getMcUser().getUid();
    }

    private void injectView() {
        assert refreshLayout != null;
        mRecyclerView = refreshLayout.getRefreshableView();
    }

    /**
     * Singleton that supplies the REST client used by every request in this screen.
     */
    ScheduleBeanNew scheduleBeanNew;

    /**
     * Set only by the add menu action, so handleShareResult can tell a share made through the
     * contact chooser, which reloads the list, from a share made by tapping a row.
     */
    private boolean clickAddShareUser = false;

    private void afterViews() {
        scheduleBeanNew = ScheduleBeanNew.getInstance();
        getCustomActionBar().setTitle(getString(type == TYPE_MY_SHARE ? R.string.share_my_schedule : R.string.view_others_schedule));
        mAdapter = new UserAdapter(ShareUserListActivity.this, type);
        // The deletion goes to the server first; the row is removed from the adapter only after a
        // successful reply, using the position captured here.
        mAdapter.setOnDeleteListener(new UserAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position, User user) {
                cancelUserShare(position, user.getUserId());
            }
        });
        mAdapter.setOnItemClickListener(new UserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(User user) {
                // In share-to-me mode a tap opens that user's schedule; in my-share mode it sends
                // a share request for that single user.
                if (type == TYPE_SHARE_TO_ME) {
                    Intent intent = new Intent(context, ScheduleActivity.class);
                    intent.putExtra("uid", user.getUserId());
                    intent.putExtra("userName", user.getCn());

                    startActivity(intent);
                }else {
                    shareToUsers(user.getUserId());
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Swipe-to-delete is attached only when the list shows the user's own shares.
        if (type == TYPE_MY_SHARE) {
            mCallback = new UserAdapter.ItemTouchHelperCallback();
            mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
            mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        }

        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }
        });

        // Only the first load shows the loading indicator; pull-to-refresh calls getData without
        // it.
        showLoading();
        getData();
    }

    private void getData() {
        // The two branches differ only in the endpoint. On failure, loading and the refresh state
        // are cleared, but the list keeps its old rows and no message is shown.
        if (type == TYPE_MY_SHARE) {
            addDisposable(scheduleBeanNew.getRestClient().getMyShareUserList(mUserId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ShareUserListResult>() {
                        @Override
                        public void accept(ShareUserListResult result) throws Exception {
                            hideLoading();
                            updateList(result);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoading();
                            refreshLayout.onRefreshComplete();
                        }
                    })
            );
        }else {
            addDisposable(scheduleBeanNew.getRestClient().getShareMeUserList(mUserId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ShareUserListResult>() {
                        @Override
                        public void accept(ShareUserListResult result) throws Exception {
                            hideLoading();
                            updateList(result);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoading();
                            refreshLayout.onRefreshComplete();
                        }
                    })
            );
        }
    }

    private void updateList(ShareUserListResult result) {
        // The refresh is ended first, so the pull indicator stops even when the result is null or
        // unsuccessful.
        refreshLayout.onRefreshComplete();
        // A null result leaves the list untouched. On success, the empty view is shown when data
        // or its user list is null or empty; zero users, for example, makes it VISIBLE. The
        // adapter receives the user list whenever data is present, even if that list is empty or
        // null.
        if (result != null) {
            if (result.isSuccess()) {
                if (result.getData() != null && result.getData().getUsers() != null && !result.getData().getUsers().isEmpty()) {
                    emptyLayout.setVisibility(View.GONE);
                }else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                if (result.getData() != null) {
                    mAdapter.setUserList(result.getData().getUsers());
                }
            }else {
                Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void cancelUserShare(final int position, String shareUserId) {
        addDisposable(scheduleBeanNew.getRestClient().cancelUserShare(mUserId, shareUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResult>() {
                    @Override
                    public void accept(BaseResult result) throws Exception {
                        // A null reply is ignored. Failure messages from the server, or from the
                        // thrown error, are shown as short toasts.
                        if (result != null) {
                            if (result.isSuccess()) {
                                updateDelete(position);
                            }else {
                                Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
        );
    }

    private void updateDelete(int position) {
        mAdapter.doDelete(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_schedule, menu);
        MenuItem menuItem = menu.findItem(R.id.action_add);
        // The add item stays hidden in share-to-me mode, because only the user's own share list
        // can gain users.
        menuItem.setVisible(type == TYPE_MY_SHARE);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.action_add) {
            // Marks that the next share result comes from the chooser, so that a success triggers
            // a reload.
            clickAddShareUser = true;
            addShareUser();
        }else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void addShareUser() {
        // The chooser is started through an implicit action built from the app package name, with
        // extras asking for multiple selection.
        Intent intent = new Intent(URL.APP_PACKAGE_NAME+".ContactChooserActivity");
        intent.putExtra("isChoonse", true);
        intent.putExtra("isSingle", false);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            // The picked uids are joined with commas, so {"a","b","c"} becomes "a,b,c", and sent
            // in one share request; a missing or empty array sends nothing.
            String[] ids = data.getStringArrayExtra("uids");
            if (ids != null && ids.length > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(ids[0]);

                for (int i=1;i<ids.length;i++) {
                    sb.append(",").append(ids[i]);
                }

                shareToUsers(sb.toString());
            }
        }else {
            // Other request codes, and results that are not RESULT_OK, go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void shareToUsers(String shareUserIds) {
        addDisposable(scheduleBeanNew.getRestClient().shareUser(mUserId, shareUserIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResult>() {
                    @Override
                    public void accept(BaseResult result) throws Exception {
                        handleShareResult(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
        );
    }

    private void handleShareResult(BaseResult result) {
        if (result != null) {
            // A success reloads the list only after the add action, and the flag is cleared first
            // so that a later row tap is not treated as an add. In every other case, including a
            // success from a row tap, the server message is shown as a toast.
            if (result.isSuccess() && clickAddShareUser) {
                clickAddShareUser = false;
                showLoading();
                getData();
            }else {
                Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
