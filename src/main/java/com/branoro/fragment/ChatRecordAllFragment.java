/*
 * Shows a chat's full history page by page. getRoamingMessageList fetches the messages, then
 * filters and reverses them into the shared static messages list and opens the last page. The page
 * buttons, and search results through toPage, move mOffset and currentPage and call
 * getIMMessageList. That method slices up to mLimit messages, plus one earlier message, and hands
 * them to refreshMessageListUI. refreshMessageListUI uses the extra message to set the buttons,
 * drops it and replaces the adapter's data. While the fragment is visible and resumed, a scheduled
 * task rebinds the visible image messages every five seconds.
 */
package com.branoro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.drarezo.decorate.WaterMarkHelperKt;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.ConnectApplication;
import com.branoro.activity.McBaseActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.adapter.ChatAdapter;
import com.branoro.adapter.FooterAdapter;
import com.branoro.adapter.holder.ChatMessageHelper;
import com.branoro.bean.ContactBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.rest.result.QueryRoamingMessageCountWithUidResult;
import com.branoro.utils.AppUtil;
import com.branoro.widget.watermark.WaterMarkDrawable;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * History view of one chat. Messages are held oldest first in the static messages list and shown
 * mLimit at a time. Page 1 holds the remainder (count % mLimit, or mLimit when that is 0) and
 * every later page is full.
 */
public class ChatRecordAllFragment extends ChatRecordBaseFragment {

    /**
     * Tags the search request so that onActivityResult acts only on that activity's result.
     */
    private static final int REQUEST_CODE = 20001;

    /**
     * Puts sid and name into the arguments bundle, which the framework keeps when it recreates the
     * fragment, unlike constructor values.
     */
    public static ChatRecordAllFragment newInstance(String sid, String name) {
        ChatRecordAllFragment instance = new ChatRecordAllFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        bundle.putString("name", name);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return com.solrorix.dc.R.layout.fragment_chat_record_all;
    }

    /**
     * Creates the adapter before the views are bound and ties it to this chat's sid. contactBean
     * supplies the rest client that both roaming requests use.
     */
    @Override
    protected void beforeInject() {
        super.beforeInject();
        mChatAdapter = new ChatAdapter(getContext());
        mChatAdapter.isFromHistory = true;
        mChatAdapter.setSid(mSid);
        contactBean = ContactBean.getInstance(getContext());

    }

    /**
     * All four page buttons start disabled, and only refreshMessageListUI enables them once a page
     * is loaded.
     */
    @Override
    protected void afterView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // The helper takes the adapter's uid and sid, so it must be built after beforeInject has
        // set the sid.
        chatMessageHelper = new ChatMessageHelper((BaseActivity) getActivity(), mChatAdapter.getUid(), mChatAdapter.getSid(), true);
        mChatAdapter.setChatMessageHelper(chatMessageHelper);
        mChatAdapter.layoutManager = layoutManager;
        // With no item or layout animations, replaceData swaps a whole page at once with no
        // animated changes.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutAnimation(null);

        final String markStr = getWaterMark();
        if (!TextUtils.isEmpty(markStr)) {
            WaterMarkDrawable drawable = new WaterMarkDrawable(markStr);
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mRecyclerView.setBackground(drawable);
            } else {
                mRecyclerView.setBackgroundDrawable(drawable);
            }
        }


        FooterAdapter mAdapter = new FooterAdapter(com.solrorix.dc.R.layout.view_placeholder_footer, mChatAdapter);

        mRecyclerView.setAdapter(mAdapter);

        // Button presses pass true to scroll to the bottom of the new page; toPage passes false
        // because it scrolls to a chosen row instead.
        firstPage.setEnabled(false);
        firstPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toFirstPage(true);
            }
        });

        previousPage.setEnabled(false);
        previousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toPreviousPage(true);
            }
        });

        lastPage.setEnabled(false);
        lastPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toLastPage(true);
            }
        });

        nextPage.setEnabled(false);
        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toNextPage(true);
            }
        });
    }

    @NonNull
    private String getWaterMark() {
        final String markStr;
        markStr = WaterMarkHelperKt.getChatWaterMarkBySid(mSid, mName,"");
        return markStr;
    }

    /**
     * Static, so it holds no reference to the fragment, only the list and adapter it was given.
     */
    private static class UpdateImageTask implements Runnable {

        private RecyclerView mRecyclerView;
        private ChatAdapter mChatAdapter;

        public UpdateImageTask(RecyclerView recyclerView, ChatAdapter chatAdapter) {
            mRecyclerView = recyclerView;
            mChatAdapter = chatAdapter;
        }

        @Override
        public void run() {
            try {
                // Nothing is rebound while the application reports itself locked.
                if (ConnectApplication.getInstance().isLock()) {
                    return;
                }
                // 是否正在滑动
                if (mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || mChatAdapter.getItemCount() <= 0) {
                    return;
                }

                // 获取列表中第一个和最后一个可见的 Item 位置，正数向下顺延
                int start = ((LinearLayoutManager) mChatAdapter.layoutManager).findFirstVisibleItemPosition();
                int end = ((LinearLayoutManager) mChatAdapter.layoutManager).findLastVisibleItemPosition();

                // 获取可视 Items 总大小
                int min = Math.min(end + 1, mChatAdapter.getChatItemCount());

                // Both positions are -1 when no row is visible, and get(-1) then throws into the
                // catch. min stops at the last message, so a visible position past the message
                // list is never read: end 20 with 18 messages gives min 18.
                for (int i = start; i < min; i++) {
                    IMMessage message = mChatAdapter.getMsgList().get(i);
                    if (message != null && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE) {
                        // Only image messages are rebound; other visible rows are left alone.
                        mChatAdapter.updateMessage(message, false);
                    }
                }
            } catch (Exception e) {
                // Catching everything keeps the schedule alive, since a scheduled executor
                // suppresses all later runs once a periodic task throws.
                MLog.e(e);
            }

        }
    }

    /**
     * Non-null only while the image refresh is scheduled.
     */
    private ScheduledExecutorService mUpdateImageExecutor;

    /**
     * Stopping first keeps at most one executor, even when onResume and setUserVisibleHint both
     * start it. The first run comes after 5 seconds, then one every 5 seconds.
     */
    private void startTimer() {
        stopTimer();
        mUpdateImageExecutor = AppUtil.createScheduledThreadPoolExecutor("ChatRecordAllFragment-UpdateImage-schedule-pool-%d");
        mUpdateImageExecutor.scheduleAtFixedRate(new UpdateImageTask(mRecyclerView, mChatAdapter), 5, 5, TimeUnit.SECONDS);
    }

    /**
     * Does nothing when no executor exists, so callers need not check.
     */
    private void stopTimer() {
        if (mUpdateImageExecutor != null) {
            mUpdateImageExecutor.shutdown();
            mUpdateImageExecutor = null;
        }
    }

    /**
     * The hint may arrive before or after resume. It starts the timer only if the fragment is
     * already resumed, and onResume covers the other order.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 当前Fragment可见时
        if (isVisibleToUser && isResumed()) {
            startTimer();
        } else if (!isVisibleToUser) {
            stopTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            startTimer();
        }
    }

    @Override
    public void onPause() {
        // Stopped before super.onPause, so no refresh is scheduled once the fragment leaves the
        // foreground.
        stopTimer();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            stopTimer();
            // Closes the helper's audio and redraws every row.
            if (chatMessageHelper != null) {
                MLog.i("audioGGG chatRecordAllFragment onStop");

                chatMessageHelper.closeAudio();
                mChatAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the static list drops the loaded history for every instance, and
        // onCreateOptionsMenu then hides search.
        messages = null;
        if (mChatAdapter != null) {
            mChatAdapter.unRegisterListener();
        }
        super.onDestroy();
    }

    /**
     * Loads with a null beginId; the list arrives asynchronously and opens on the last page.
     */
    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        getRoamingMessageList(null);
    }

    /**
     * mOffset is set inside getIMMessageList for Action.First, because it depends on count.
     */
    void toFirstPage(boolean scrollToBottom) {
        currentPage = 1;
        setCurrentPage();
        getIMMessageList(Action.First, scrollToBottom);
    }

    /**
     * One page back leaves one more page of newer messages after it, so mOffset grows by mLimit.
     * With count 40 and mLimit 15, 0 becomes 15, showing messages 10..24.
     */
    void toPreviousPage(boolean scrollToBottom) {
        currentPage--;
        setCurrentPage();
        mOffset += mLimit;
        getIMMessageList(Action.Previous, scrollToBottom);
    }

    /**
     * mOffset shrinks by mLimit but never below 0. Reaching 0 means the newest page, which
     * toLastPage shows with Action.Last so the buttons match: from mOffset 15, the next page is
     * the last.
     */
    void toNextPage(boolean scrollToBottom) {
        currentPage++;
        setCurrentPage();
        mOffset = Math.max(0, mOffset - mLimit);
        if (mOffset == 0) {
            toLastPage(scrollToBottom);
        } else {
            getIMMessageList(Action.Next, scrollToBottom);
        }
    }

    /**
     * The last page ends at the newest message, so mOffset is 0. currentPage becomes pageCount,
     * which is 0 for an empty history.
     */
    void toLastPage(boolean scrollToBottom) {
        currentPage = pageCount;
        setCurrentPage();
        mOffset = 0;
        getIMMessageList(Action.Last, scrollToBottom);
    }

    ContactBean contactBean;

    /**
     * ceil(count / mLimit); e.g. 40 messages at 15 per page give 3.
     */
    private int pageCount;

    /**
     * 1-based page shown in the label, counted from the oldest page.
     */
    private int currentPage;

    /**
     * Sets count, pageCount and currentPage from the server's message count, then loads the list.
     * getRoamingMessageList then recomputes them from the filtered list, so the server count lasts
     * only until that list arrives.
     */
    void getPageCount() {
        String sid = MIMClient.getManager(SidManager.class).getOriginalSid(mSid);
        String toAppkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid);
        contactBean.getRxRestClient()
                .queryRoamingMessageCountWithUid(sidType == 1 ? MapSDK.getUid() : null, "5900683d", sid, String.valueOf(sidType), null, null, toAppkey)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result<QueryRoamingMessageCountWithUidResult>>())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ((McBaseActivity) getActivity()).showLoading();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        ((McBaseActivity) getActivity()).hideLoading();
                    }
                })
                .subscribe(new McObserver<Result<QueryRoamingMessageCountWithUidResult>>(getContext()) {
                    @Override
                    public void onSuccess(Result<QueryRoamingMessageCountWithUidResult> imMessageListResult) throws Exception {
                        count = imMessageListResult.getData().getCount();
                        pageCount = (int) Math.ceil(count * 1.0 / mLimit);
                        currentPage = pageCount;
                        getRoamingMessageList(null);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // Any failure is shown as the timeout string.
                        ToastBean.getInstance().showToast(com.solrorix.dc.R.string.mc_timeout);
                    }

                    @Override
                    public void report(Context context, Throwable e) {
                    }
                });
    }

    /**
     * Oldest first, filtered, and each message's id equals its index here. Static, so every
     * instance shares it.
     */
    public static List<IMMessage> messages;

    /**
     * Tells refreshMessageListUI which buttons to enable and whether the slice may start with an
     * extra earlier message.
     */
    enum Action {
        First, // 首页
        Previous, // 上一页
        Next, // 下一页
        Last // 末页
    }

    public void getRoamingMessageList(String beginId) {
        String sid = MIMClient.getManager(SidManager.class).getOriginalSid(mSid);
        String toAppkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid);
        // The second subscribeOn, placed after doOnSubscribe, makes showLoading run on the main
        // thread, while the first subscribeOn still puts the request on the io scheduler.
        contactBean.getRxRestClient()
                .queryRoamingMessagesWithUid(sidType == 1 ? MapSDK.getUid() : null, "5900683d", sid, String.valueOf(sidType), beginId, null, null, 500, toAppkey)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ((McBaseActivity) getActivity()).showLoading();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(new Retry<Result<List<IMMessage>>>())
                .map(new Function<Result<List<IMMessage>>, Result<List<IMMessage>>>() {
                    // This map runs before observeOn, so the filtering happens off the main
                    // thread.
                    @Override
                    public Result<List<IMMessage>> apply(Result<List<IMMessage>> result) throws Exception {
                        // Failed or empty results pass through unchanged.
                        if (result == null || !result.isSuccess() || result.getData() == null) {
                            return result;
                        }
                        // Reverse the order, drop notification, remote-control and deleted messages,
                        // and convert timestamps to milliseconds
                        int count = 0;
                        // This local count numbers only the kept messages, so each id ends up
                        // equal to the message's index in messages, which toPage relies on.
                        List<IMMessage> newList = new ArrayList<>();
                        for (int i = result.getData().size() - 1; i >= 0; i--) {
                            IMMessage message = result.getData().get(i);
                            // Notification messages are dropped except P2P cancel notices. Because
                            // && binds before ||, that exception applies only to the notification
                            // test.
                            if (!(message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_NORMAL && message.getMessageSubType() != MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL ||
                                    message.getMessageType() == MessageType.MESSAGE_REMOTE_CONTROL ||
                                    hasDeleted(message))) {
                                message.setId(count++);
                                newList.add(message);
                            }
                            // Runs for every message, kept or not; e.g. timestamp 100 and
                            // timestamp_u 250000 give 100250.
                            message.setTimestamp(message.getTimestamp() * 1000L + (message.getTimestamp_u() / 1000L));
                        }
                        result.setData(newList);
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        ((McBaseActivity) getActivity()).hideLoading();
                    }
                })
                .compose(this.<Result<List<IMMessage>>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new McObserver<Result<List<IMMessage>>>(getContext()) {

                    // The chain is bound to DESTROY_VIEW, so a reply that arrives after the view
                    // is gone is dropped and never touches the buttons.
                    @Override
                    public void onSuccess(Result<List<IMMessage>> imMessageListResult) throws Exception {
                        // Rebuilds the menu so the search item reflects the newly loaded list.
                        getActivity().invalidateOptionsMenu();
                        messages = imMessageListResult.getData();
                        count = messages.size();
                        // Paging is recomputed from the filtered list, not from the server's
                        // count.
                        pageCount = (int) Math.ceil(count * 1.0 / mLimit);
                        currentPage = pageCount;
                        toLastPage(true);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return true;
                    }
                });
    }

    /**
     * Created in afterView; onStop closes its audio.
     */
    private ChatMessageHelper chatMessageHelper;

    ChatAdapter mChatAdapter;

    @BindView(com.solrorix.dc.R.id.recycle_view)
    RecyclerView mRecyclerView;

    @BindView(com.solrorix.dc.R.id.first_page)
    ImageButton firstPage;

    @BindView(com.solrorix.dc.R.id.previous_page)
    ImageButton previousPage;

    @BindView(com.solrorix.dc.R.id.next_page)
    ImageButton nextPage;

    @BindView(com.solrorix.dc.R.id.last_page)
    ImageButton lastPage;

    @BindView(com.solrorix.dc.R.id.page_number)
    TextView pageNumber;

    @BindView(com.branoro.R.id.empty_layout)
    View emptyLayout;

    /**
     * Messages per page; a slice holds up to one more.
     */
    private int mLimit = 15;

    /**
     * How many of the newest messages lie after the current page's end; 0 on the last page.
     */
    private int mOffset = 0;

    /**
     * Size of messages, kept in step by getRoamingMessageList.
     */
    private int count;

    /**
     * Slices the page that ends mOffset messages before the newest. With count 40, mLimit 15 and
     * mOffset 0, this gives indices 24..39: sixteen items, the first being the extra one.
     */
    void getIMMessageList(Action action, boolean scrollToBottom) {
        try {
            if (action == Action.First) {
                // The first page holds count % mLimit messages, or a full page when that is 0, and
                // everything after it is the offset: count 40 gives 30, count 30 gives 15.
                mOffset = Math.max(count - (count % mLimit == 0 ? mLimit : count % mLimit), 0);
            }
            // One extra message before the page tells whether an earlier page exists
            int toIndex = Math.max(count - mOffset, 0);
            // Near the oldest end the slice is shorter and has no extra message: mOffset 30 of 40
            // gives toIndex 10 and fromIndex 0.
            int fromIndex = Math.max(toIndex - 1 - mLimit, 0);
            List<IMMessage> list = messages.subList(fromIndex, toIndex);
            // Only an empty last page means the whole history is empty, so only then is the empty
            // layout shown.
            if (action == Action.Last && (list == null || list.isEmpty())) {
                showEmptyLayout();
            } else {
                IMMessage.serial(list);
                refreshMessageListUI(list, action, scrollToBottom);
            }
        } catch (Exception e) {
            // A null messages list or out-of-range indices land here and are logged, and the
            // adapter keeps its current page.
            MLog.e(e);
        }
    }

    /**
     * Jumps to the page holding the message at index position and flashes it. With count 40 and
     * mLimit 15: position 5 is on page 1 at row 5; 30 is on the last page (25..39) at row 5; 20 is
     * on page 2 (10..24) at row 10.
     */
    void toPage(final int position) {
        // Size of the oldest page, which holds the remainder.
        int firstPageCount = count % mLimit == 0 ? mLimit : count % mLimit;
        int listViewPosition;
        if (position < firstPageCount) {
            toFirstPage(false);
            listViewPosition = position;
        } else {
            // The last page covers the final mLimit messages, so the row is position minus (count
            // - mLimit).
            if (position + mLimit >= count) {
                toLastPage(false);
                listViewPosition = position + mLimit - count;
            } else {
                // page counts the full pages after the first one. The slice starts one message
                // early, so refreshMessageListUI sees the extra message, enables first and
                // previous, and drops it.
                int page = (position - firstPageCount) / mLimit + 1;
                int toIndex = firstPageCount + page * mLimit;
                int fromIndex = firstPageCount + (page - 1) * mLimit;
                List<IMMessage> list = messages.subList(Math.max(fromIndex - 1, 0), toIndex);
                IMMessage.serial(list);
                refreshMessageListUI(list, Action.Previous, false);
                listViewPosition = position - fromIndex;
                // mOffset and currentPage are set by hand because this branch calls
                // refreshMessageListUI directly, not a paging method.
                mOffset = count - toIndex;
                currentPage = page + 1;
                setCurrentPage();
            }
        }
        // The scroll happens at once, but the flash waits until the queue is idle, after the new
        // page is laid out. Returning false removes the handler after one run.
        mRecyclerView.scrollToPosition(listViewPosition);
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                mChatAdapter.startItemFlash(position);
                return false;
            }
        });
    }

    /**
     * Hides the list and the page bar, which is the parent of the page label.
     */
    void showEmptyLayout() {
        emptyLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        ((View) pageNumber.getParent()).setVisibility(View.GONE);
    }

    /**
     * A null list disables every button. Otherwise a list longer than mLimit carries the extra
     * earlier message: it is dropped before display and decides the button states for each action.
     */
    void refreshMessageListUI(List<IMMessage> list, Action action, boolean scrollToBottom) {
        if (list == null) {
            firstPage.setEnabled(false);
            previousPage.setEnabled(false);
            lastPage.setEnabled(false);
            nextPage.setEnabled(false);
        } else {
            switch (action) {
                // The first-page slice never includes an extra message, so it is shown whole with
                // only the forward buttons on.
                case First:
                    firstPage.setEnabled(false);
                    previousPage.setEnabled(false);
                    lastPage.setEnabled(true);
                    nextPage.setEnabled(true);
                    break;
                case Previous:
                    lastPage.setEnabled(true);
                    nextPage.setEnabled(true);
                    if (list.size() > mLimit) {
                        firstPage.setEnabled(true);
                        previousPage.setEnabled(true);
                        list = list.subList(1, list.size());
                    } else {
                        firstPage.setEnabled(false);
                        previousPage.setEnabled(false);
                    }
                    break;
                // Next always comes from an earlier page, so first and previous are on; last and
                // next follow the extra-message test.
                case Next:
                    firstPage.setEnabled(true);
                    previousPage.setEnabled(true);
                    if (list.size() > mLimit) {
                        lastPage.setEnabled(true);
                        nextPage.setEnabled(true);
                        list = list.subList(1, list.size());
                    } else {
                        lastPage.setEnabled(false);
                        nextPage.setEnabled(false);
                    }
                    break;
                // Last, or any other action, is the newest page, so last and next are off.
                default:
                    lastPage.setEnabled(false);
                    nextPage.setEnabled(false);
                    if (list.size() > mLimit) {
                        firstPage.setEnabled(true);
                        previousPage.setEnabled(true);
                        list = list.subList(1, list.size());
                    } else {
                        firstPage.setEnabled(false);
                        previousPage.setEnabled(false);
                    }
                    break;
            }
            mChatAdapter.replaceData(list);
            if (scrollToBottom) {
                // position is one past the last message, so the scroll reaches the very bottom.
                // Waiting until the queue is idle lets the new data be laid out first.
                final int position = list.size();
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        mRecyclerView.scrollToPosition(position);
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Search shows only once a non-empty history has loaded; invalidateOptionsMenu in
        // getRoamingMessageList reruns this.
        inflater.inflate(com.solrorix.dc.R.menu.chat_record_all, menu);
        MenuItem item = menu.findItem(com.branoro.wrap.R.id.action_search);
        item.setVisible(messages != null && messages.size() > 0);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.branoro.wrap.R.id.action_search) {
            // Searches the remote chat's text and files; the chosen message comes back through
            // onActivityResult.
            SearchActivity.startForResult(this, REQUEST_CODE, mSid, SearchActivity.FLAG_REMOTE_CHAT_TEXT | SearchActivity.FLAG_REMOTE_CHAT_FILE, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows "current/total" with only the current number coloured, e.g. "2/3".
     * SPAN_INCLUSIVE_EXCLUSIVE keeps the span from spreading over the appended "/total".
     */
    private void setCurrentPage() {
        SpannableStringBuilder ssb = new SpannableStringBuilder(String.valueOf(currentPage));
        ssb.setSpan(new ForegroundColorSpan(0xFF3DA5FE), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        pageNumber.setText(ssb);
        pageNumber.append("/" + pageCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned message's id is its index in messages, set when the list was built, so
        // toPage can go straight to it.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("result")) {
            IMMessage message = (IMMessage) data.getSerializableExtra("result");
            toPage(message.getId());
        }
    }
}
