/*
 * Shows the current user's stored group-assistant messages in a pull-to-refresh list that reloads
 * from the local database. afterViews sets up the list and starts the first load. Each pull, and
 * each GroupAssistantEvent from the event bus, calls getGroupMessageList, which queries
 * AssistantDao on an IO thread and handles the result on the main thread. A non-empty result
 * replaces the adapter's data; an empty one keeps the old rows and shows a no-more-data toast.
 * Both result paths close the pull indicator.
 */
package com.branoro.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.assistant.R;
import com.branoro.assistant.R2;
import com.branoro.assistant.adapter.GroupMessageListAdapter;
import com.branoro.assistant.database.AssistantDao;
import com.branoro.assistant.event.GroupAssistantEvent;
import com.branoro.assistant.rest.result.AssistantMessage;
import com.branoro.assistant.rest.result.GroupMessageListResult;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.model.UserInfo;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * group history message list Activity
 */
public class GroupMessageHistoryActivity extends BaseActivity{
    private int currentPage = 1;
    private int pageSize = 10;

    @BindString(R2.string.group_assistant_no_more_data)
    String group_assistant_no_more_data;
    @BindView(R2.id.pull_to_refresh)
    PullToRefreshListView pull_to_refresh;
    @BindString(R2.string.create_group_send)
    String createGroupSend;
    @BindString(R2.string.group_send_assistant)
    String groupSendAssistant;

    GroupMessageListAdapter adapter;
    AssistantDao assistantDao;
    private GroupMessageListResult currentResult;

    private UserInfo userInfo;
    private static final int REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_history);
        ButterKnife.bind(this);
        // Runs after bind so the injected view and strings are already set; calling it earlier
        // would leave pull_to_refresh null.
        afterViews();
    }

    void afterViews(){
        // The logged-in user's uid is handed to AssistantDao when it is built.
        userInfo = application.getMcUser();
        assistantDao = new AssistantDao(this, userInfo.getUid());
        adapter = new GroupMessageListAdapter(this);
        pull_to_refresh.setAdapter(adapter);
        // BOTH turns on the pull-down header and the pull-up footer, which map to the two listener
        // methods below.
        pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_refresh.setPullToRefreshOverScrollEnabled(false);
        pull_to_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getGroupMessageList(false);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
               getGroupMessageList(true);
            }
        });
        // The first load on opening the screen is treated like a pull-down.
        getGroupMessageList(false);
    }

    void getGroupMessageList(final boolean isLoadingMore){
        // query() takes no page arguments, so each call, from either pull direction or an event,
        // reloads the whole stored list.
        Flowable.create(new FlowableOnSubscribe<List<AssistantMessage>>() {
            @Override
            public void subscribe(FlowableEmitter<List<AssistantMessage>> e) throws Exception {
                // If query() returns null, RxJava 2 turns it into a NullPointerException error, so
                // the error consumer gets it instead of accept.
                e.onNext(assistantDao.query());//此处发送数据

                e.onComplete();
            }
        },BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())                // 在IO线程查询数据库
                .observeOn(AndroidSchedulers.mainThread())          // 回到主线程去处理请求结果
                .subscribe(new Consumer<List<AssistantMessage>>() {
                    @Override
                    public void accept(List<AssistantMessage> messages) throws Exception {
                        // An empty list leaves the adapter's current rows in place and only shows
                        // the toast.
                        if (messages != null && messages.size()>0){
                            refreshGroupMessageList(messages, isLoadingMore);
                        }else  {
                            showNoMoreData();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged, and the adapter keeps its rows.
                        Log.e("MLog",throwable.toString());
                    }
                });
    }

    void showNoMoreData(){
        // Closes the open header or footer before the toast appears.
        pull_to_refresh.onRefreshComplete();
        // Uses the application context, so the toast does not hold this activity.
        Toast.makeText(application, group_assistant_no_more_data, Toast.LENGTH_SHORT).show();
    }

    void refreshGroupMessageList(List<AssistantMessage> resultList, boolean isLoadingMore){
        // The full query result is passed in, so a pull-up shows the same full list rather than an
        // added page.
        adapter.setData(resultList);
        adapter.notifyDataSetChanged();
        pull_to_refresh.onRefreshComplete();
    }

    /**
     * Any non-null GroupAssistantEvent, such as the one posted by GroupMessageSendActivity,
     * reloads the list from the first page. It runs on the background thread after the insert of
     * an open GroupMessageAssistantActivity, which registered first.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(GroupAssistantEvent event) {
        if (event != null){
            // This runs on a background thread, but getGroupMessageList moves its result handling
            // to the main thread, so the adapter is only changed there.
            getGroupMessageList(false);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null){
                String stringExtra = data.getStringExtra("data");
            }
        }
    }
}
