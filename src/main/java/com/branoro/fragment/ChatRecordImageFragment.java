/*
 * Shows the image messages of one chat session as a four-column staggered grid, filled page by
 * page from the server's roaming-message query. lazyLoad starts a fresh query, and scrolling to
 * the bottom asks for the next page. beginId serves as the cursor, and canLoadMore stops paging
 * once a page comes back shorter than mLimit. Each page is filtered down to image entries, and a
 * rich-text message is split into one cloned entry per image element. In edit mode, selected
 * entries can be forwarded through the contact chooser or deleted after a confirmation dialog,
 * which then reloads from the first page.
 */
package com.branoro.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.google.gson.Gson;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.activity.ChatRecordActivity;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.McBaseActivity;
import com.branoro.activity.PhotoViewerActivity;
import com.branoro.adapter.ChatRecordImageAdapter;
import com.branoro.bean.ContactBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.type.OrganizationActionType;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatRecordImageFragment extends ChatRecordBaseFragment {

    @BindView(R.id.recycle_view)
    RecyclerView mRecyclerView;
    ChatRecordImageAdapter mAdapter;
    @BindView(R.id.bottom_layout)
    View bottomLayout;
    @BindView(R.id.btn_transmit)
    Button btnTransmit;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    @BindView(com.branoro.R.id.empty_layout)
    View emptyLayout;

    /**
     * Page size sent with each query. The end of paging is judged by the raw count returned, not
     * by how many images survive filtering, so a full page of 500 text messages still allows
     * another load.
     */
    private int mLimit = 500;
    private int mOffset = 0;
    private boolean menuItemVisible = true;
    /**
     * Paging cursor passed to the query, with null meaning start over. It is set in the map step
     * when a page yields no images, and in refreshMessageListUI otherwise.
     */
    private String beginId;
    private ContactBean contactBean;

    /**
     * Builds the fragment with the session id stored in its arguments under "sid".
     */
    public static ChatRecordImageFragment newInstance(String sid) {
        ChatRecordImageFragment instance = new ChatRecordImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_record_image;
    }

    @Override
    protected void beforeInject() {
        super.beforeInject();
        // Supplies the REST client that getRoamingMessageList uses for every page query.
        contactBean = ContactBean.getInstance(getContext());
    }

    @Override
    protected void afterView() {
        mAdapter = new ChatRecordImageAdapter(getContext());
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new ChatRecordImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(IMMessage msg) {
                try {
                    Intent i = new Intent(mActivity, PhotoViewerActivity.class);
                    i.putExtra("curMessage", msg);
                    // The viewer gets the tapped message plus the whole loaded list, so it can
                    // move across every image fetched so far. Any failure while building or
                    // starting the intent is only logged.
                    i.putExtra("messages", mAdapter.getMessages());
                    mActivity.startActivity(i);
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        });
        mRecyclerView.addOnScrollListener(new OnVerticalScrollListener() {
            @Override
            public void onScrolledToBottom() {
                // canLoadMore is cleared once a page returns fewer than mLimit raw messages, so
                // scrolling past the last page sends no further requests.
                if (canLoadMore) {
                    // 获取漫游消息数据
                    getRoamingMessageList(true);
                }
            }
        });
        btnTransmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTrans();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDelete();
            }
        });
    }

    @Override
    protected void restoreActionBar() {
        super.restoreActionBar();
        // Edit mode shows the transmit/delete bar and enables selection in the adapter. The
        // select-all box is checked only while editing and when every item is already selected.
        bottomLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        mAdapter.setCanSelect(isEdit);
        selectButton.setChecked(isEdit && mAdapter.isSelectAll());
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the box's new checked state to every item.
                mAdapter.setSelectAll(selectButton.isChecked());
            }
        });
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // The first load is a reset (loadMore false), which clears the cursor and re-enables
        // paging.
        getRoamingMessageList(false);
    }

    private Gson gson = new Gson();

    /**
     * Fetches one page of chat messages after beginId, filters it to images in the map step, then
     * hands it to the UI. With loadMore false, the cursor and paging flag are reset and the result
     * replaces the adapter data; with true, it is appended. Loading is shown on subscribe and
     * hidden on termination, and the chain is disposed when the fragment is destroyed.
     */
    public void getRoamingMessageList(final boolean loadMore) {
        if (!loadMore) {
            beginId = null;
            canLoadMore = true;
        }
        String sid = MIMClient.getManager(SidManager.class).getOriginalSid(mSid);
        String toAppkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid);
        // The uid is sent only when sidType is 1. sid and toAppkey come from SidManager's mapping
        // of mSid.
        contactBean.getRxRestClient().queryRoamingMessagesWithUid(sidType == 1 ? MapSDK.getUid() : null,
                "YOUR_APP_KEY", sid, String.valueOf(sidType), beginId,
                String.valueOf(MessageType.MESSAGE_CHAT.getTypeValue()), null, mLimit, toAppkey)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ((McBaseActivity) getActivity()).showLoading();
                    }
                })
                .compose(new Retry<Result<List<IMMessage>>>())
                .compose(this.<Result<List<IMMessage>>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<Result<List<IMMessage>>, Result<List<IMMessage>>>() {
                    @Override
                    public Result<List<IMMessage>> apply(Result<List<IMMessage>> result) throws Exception {
                        if (result != null && result.isSuccess() && result.getData() != null) {
                            // Decided on the raw page size: with mLimit 500, a page of 320 raw
                            // messages ends paging even if only 12 images remain after filtering.
                            if (result.getData().size() < mLimit) {
                                canLoadMore = false;
                            }
                            List<IMMessage> messages = new ArrayList<>();
                            for (IMMessage message : result.getData()) {
                                // Messages for which hasDeleted is true are dropped. Kept images
                                // are flagged for thumbnail display and have serialTaskId run on
                                // them.
                                if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE && !hasDeleted(message)) {
                                    message.setThum(true);
                                    message.serialTaskId();
                                    messages.add(message);
                                } else if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RICHTEXT && !hasDeleted(message)) {
                                    message.serialTaskId();
                                    List<IMMessage.ElementRichText> elementRichTextList = message.getElementContents();
                                    if (elementRichTextList != null) {
                                        for (IMMessage.ElementRichText elementRichText : elementRichTextList) {
                                            if (TextUtils.equals(elementRichText.type, "image")) {
                                                // Each image element becomes its own clone holding
                                                // only that element, with the element list's JSON as
                                                // the body and the element's taskId. A rich-text
                                                // message with three images therefore yields three
                                                // grid entries.
                                                IMMessage cloneMsg = message.clone();
                                                // Elements whose clone comes back null are skipped.
                                                if (cloneMsg != null) {
                                                    cloneMsg.setElementContents(Collections.singletonList(elementRichText));
                                                    cloneMsg.setBody(gson.toJson(cloneMsg.getElementContents()));
                                                    cloneMsg.setThum(true);
                                                    cloneMsg.setTaskId(elementRichText.taskId);

                                                    messages.add(cloneMsg);
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            // A page with no images still moves beginId past its last raw message.
                            if (messages.isEmpty() && !result.getData().isEmpty()) {
                                // Otherwise refreshMessageListUI, which ignores an empty list,
                                // would leave beginId unchanged, and the next scroll would request
                                // the same page again.
                                beginId = result.getData().get(result.getData().size() - 1).getMid();
                            }
                            // The result now carries only the filtered image entries. A failed
                            // result, or one with null data, passes through unchanged.
                            result.setData(messages);
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        ((McBaseActivity) getActivity()).hideLoading();
                    }
                })
                .subscribe(new McObserver<Result<List<IMMessage>>>(getContext()) {
                    @Override
                    public void onSuccess(Result<List<IMMessage>> result) throws Exception {
                        List<IMMessage> list = result.getData();
                        // The empty layout is shown only for a reset load; an empty load-more page
                        // leaves the grid as it is.
                        if (!loadMore && (list == null || list.isEmpty())) {
                            showEmptyLayout();
                        } else {
                            IMMessage.serial(list);
                            refreshMessageListUI(list, loadMore);
                        }

                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return true;
                    }

                    // Nothing is added on failure, and the loading indicator is still hidden
                    // because doOnTerminate also runs on error.
                    @Override
                    public void onFailed(Throwable e) {

                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }


                });
    }

    /**
     * Replaces the grid with the empty view, clears menuItemVisible, calls the activity's
     * setEnable(true) and asks for the options menu to be rebuilt.
     */
    void showEmptyLayout() {
        emptyLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        menuItemVisible = false;
        ((ChatRecordActivity) getActivity()).setEnable(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    void refreshMessageListUI(List<IMMessage> list, boolean loadMore) {
        if (list != null && !list.isEmpty()) {
            // When the filtered page is non-empty, beginId moves to the mid of its last image
            // entry.
            beginId = list.get(list.size() - 1).getMid();
            // Load-more pages are appended, and reset loads replace the adapter contents.
            if (loadMore) {
                mAdapter.addData(list);
            } else {
                mAdapter.setData(list);
            }

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileTransDoneEvent event) {
        // Runs on the main thread and asks the adapter to refresh the entry whose task id matches
        // the finished transfer. This is the reason each kept image and rich-text clone is given a
        // task id.
        mAdapter.notifyItem(event.getTaskId());
    }

    /**
     * Opens the contact chooser in forwarding mode with the selected messages. Nothing happens
     * when none are selected.
     */
    void clickTrans() {
        ArrayList<IMMessage> messages = getIMMessages();
        if (messages != null && messages.size() > 0) {
            ContactChooserActivity.intent(getActivity())
                    .isChoonse(false)
                    .actionType(OrganizationActionType.FORWARDING)
                    .messages(messages)
                    .start();
        }

    }

    void clickDelete() {
        final ArrayList<IMMessage> messages = getIMMessages();
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Deletion happens only on confirmation: each selected message is removed through
        // mMessageManager, then the list reloads from the first page and the selection is cleared.
        AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.member_delete_sure)
                .setMessage(R.string.chat_record_delete_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (IMMessage message : messages) {
                    mMessageManager.remove(message);
                }
                getRoamingMessageList(false);
                mAdapter.clearCheckList();
            }
        }).setNegativeButton(R.string.cancel, null).create();
        if (alertDialog != null) {
            // The dialog is shown wrapped in McDialogFragment.
            McDialogFragment.newInstance(alertDialog).show(getFragmentManager());
        }
    }

    /**
     * With select-all, the adapter's whole message list is returned. Otherwise each position
     * marked true in the SparseBooleanArray is looked up in the adapter's item list, and its obj
     * is cast to IMMessage. An empty selection gives an empty list.
     */
    private ArrayList<IMMessage> getIMMessages() {
        ArrayList<IMMessage> messages;
        if (mAdapter.isSelectAll()) {
            messages = mAdapter.getMessages();
        } else {
            SparseBooleanArray lists = mAdapter.getSelectSize();
            messages = new ArrayList<IMMessage>();
            for (int i = 0, n = lists.size(); i < n; i++) {
                if (lists.valueAt(i)) {
                    IMMessage message = (IMMessage) mAdapter.getItemList()
                            .get(lists.keyAt(i)).obj;
                    messages.add(message);
                }
            }
        }
        return messages;
    }
}
