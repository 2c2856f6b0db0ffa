/*
 * Shows the saved group-message history for the current user and starts new group messages.
 * Messages are read from a per-user AssistantDao off the main thread and pushed into the list
 * adapter on the main thread. When there are none, a placeholder container is shown instead.
 * Creating a message goes through a contact chooser whose result opens the send screen, and a
 * GroupAssistantEvent stores the sent message and triggers a reload. The DAO is opened after view
 * binding and closed in onDestroy.
 */
package com.branoro.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.assistant.R;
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

public class GroupMessageAssistantActivity extends BaseActivity {

    @BindView(R.id.create_group_message)
    View create_group_message;


    @BindView(R.id.pull_to_refresh)
    PullToRefreshListView pull_to_refresh;

    @BindView(R.id.layout_assistant_container)
    View layout_assistant_container;

    GroupMessageListAdapter adapter;

    private UserInfo userInfo;

    /**
     * 当前页码
     */
    private int currentPage = 1;

    /**
     * 每页大小
     */
    private int pageSize = 10;

    /**
     * 当前搜索结果
     */
    private GroupMessageListResult currentResult;

    /**
     * Identifies the contact chooser request, so onActivityResult only acts on that result.
     */
    private static final int REQUEST_CODE = 0;

    boolean isFromHistory;

    /**
     * Store of sent group messages, created in afterViews and closed in onDestroy, so it is null
     * until afterViews has run.
     */
    AssistantDao assistantDao;

    @BindString(R.string.group_send_assistant)
    String group_send_assistant;

    @BindString(R.string.group_assistant_no_more_data)
    String group_assistant_no_more_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_assistant);
        // Binding must come before afterViews, which uses the bound list and container views.
        ButterKnife.bind(this);
        getCustomActionBar().setTitle(getString(R.string.group_send_assistant));
        afterViews();
    }

    void afterViews() {
        this.userInfo = application.getMcUser();
        // The DAO is opened for the current user's uid.
        assistantDao = new AssistantDao(this,userInfo.getUid());
        adapter = new GroupMessageListAdapter(this);
        pull_to_refresh.setAdapter(adapter);
        pull_to_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        // Both pull directions are configured but pulling is switched off, so in practice loads
        // come from the explicit calls to getGroupMessageList rather than from gestures.
        pull_to_refresh.setPullToRefreshEnabled(false);
        pull_to_refresh.setPullToRefreshOverScrollEnabled(false);
        pull_to_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getGroupMessageList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getGroupMessageList(true);
            }
        });
        // The initial load either fills the list or shows the empty placeholder.
        this.getGroupMessageList(false);
    }

    /**
     * Loads every stored message through assistantDao.query() on an io thread and hands the list
     * to the main thread, where view visibility is switched. A null or empty list hides the list
     * and shows the placeholder container. Errors are only logged and leave the current views as
     * they are. Because of this thread switch, it can be called from background threads such as
     * onEvent.
     */
    void getGroupMessageList(final boolean isLoadingMore) {
        Flowable.create(new FlowableOnSubscribe<List<AssistantMessage>>() {
            @Override
            public void subscribe(FlowableEmitter<List<AssistantMessage>> e) throws Exception {
                e.onNext(assistantDao.query());
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<AssistantMessage>>() {
            @Override
            public void accept(List<AssistantMessage> assistantMessages) throws Exception {
                if (assistantMessages != null && assistantMessages.size() > 0) {
                    layout_assistant_container.setVisibility(View.GONE);
                    pull_to_refresh.setVisibility(View.VISIBLE);
                    refreshGroupMessageList(assistantMessages, isLoadingMore);
                } else {
                    layout_assistant_container.setVisibility(View.VISIBLE);
                    pull_to_refresh.setVisibility(View.GONE);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("MLog", throwable.toString());
            }
        });
    }

    /**
     * Replaces the adapter's whole data set with the given list and redraws it; no paging is
     * applied here.
     */
    void refreshGroupMessageList(List<AssistantMessage> list, boolean isLoadingMore) {
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }


    @OnClick(R.id.create_group_message)
    void clickCreateGroupMessage() {
        // Uses an implicit action built from the package name, so the chooser is resolved by
        // intent filter rather than by class.
        Intent intent = new Intent(getApplication().getPackageName() + ".ContactChooserActivity");
        // These extras ask the chooser to allow several contacts rather than a single one.
        intent.putExtra("isChoonse", true);
        intent.putExtra("isSingle", false);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Runs on an EventBus background thread, so the database insert stays off the main thread. A
     * negative index is treated as a failed insert, and in that case the list is not reloaded.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(GroupAssistantEvent event) {
        long index = assistantDao.insert(event.getCreateTime(), event.getContent(), event.getUids(), event.getNames());
        if (index > -1) {
            Log.d("assistant", "插入成功:" + index);
            this.getGroupMessageList(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled or unrelated results and any result without data.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The chosen uids arrive as a JSON string and are forwarded unchanged to the send
            // screen under the key uids.
            String uids = data.getStringExtra("uids_identifier_json");
            Intent intent = new Intent(this, GroupMessageSendActivity.class);
            intent.putExtra("uids", uids);
            intent.putExtra("isFromHistory", false);
            startActivity(intent);
        }
    }

    /**
     * Ends any running refresh animation before telling the user there is nothing more to load.
     */
    void showNoMoreData() {
        pull_to_refresh.onRefreshComplete();
        Toast.makeText(application, group_assistant_no_more_data, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Closes the database before the base class tears the activity down.
        assistantDao.close();
        super.onDestroy();
    }
}
