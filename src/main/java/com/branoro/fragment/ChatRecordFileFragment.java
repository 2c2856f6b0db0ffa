/*
 * Lists the file messages of one chat session in a paged, scrollable list, and lets the user
 * forward or delete selected entries. Contact sessions page through roaming chat history with a
 * message-id cursor, and other sessions page through the team share-file list by page number. Both
 * paths feed refreshMessageListUI, which replaces or appends adapter data or shows the empty
 * layout. The shared canLoadMore flag, set from each page's size, decides whether reaching the
 * bottom of the list requests another page. Transfer events from the event bus update per-item
 * progress in the adapter.
 */
package com.branoro.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.google.gson.Gson;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.activity.ChatFileActivity;
import com.branoro.activity.ChatRecordActivity;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.McBaseActivity;
import com.branoro.adapter.ChatRecordFileAdapter;
import com.branoro.bean.ContactBean;
import com.branoro.bean.ErrorTipBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FilePauseEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.exception.IMResponseException;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.ShareFileInfo;
import com.branoro.im.sdk.model.request.GetTeamShareFileListReq;
import com.branoro.im.sdk.model.request.RemoveTeamShareFileReq;
import com.branoro.im.sdk.model.resp.GetTeamShareFileListResp;
import com.branoro.im.sdk.network.IMResponse;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.type.OrganizationActionType;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatRecordFileFragment extends ChatRecordBaseFragment {

    /**
     * Builds the fragment with the session id stored under the key "sid" in its arguments bundle.
     */
    public static ChatRecordFileFragment newInstance(String sid) {
        ChatRecordFileFragment instance = new ChatRecordFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        instance.setArguments(bundle);
        return instance;
    }

    private ChatRecordFileAdapter mAdapter;
    @BindView(com.solrorix.dc.R.id.recycle_view)
    RecyclerView mRecyclerView;
    @BindView(com.branoro.R.id.empty_layout)
    View emptyLayout;
    @BindView(com.solrorix.dc.R.id.bottom_layout)
    View bottomLayout;
    @BindView(com.solrorix.dc.R.id.btn_transmit)
    Button btnTransmit;
    @BindView(com.solrorix.dc.R.id.btn_delete)
    Button btnDelete;

    /**
     * Page size for both list sources; a returned page with fewer entries than this ends paging.
     */
    private int mLimit = 15;
    private int mOffset = 0;
    private boolean menuItemVisible = true;
    private ContactBean contactBean;
    private Gson gson = new Gson();

    @Override
    protected int getLayoutId() {
        return com.solrorix.dc.R.layout.fragment_chat_record_file;
    }

    @Override
    protected void beforeInject() {
        super.beforeInject();
        // Taken before view injection so the roaming query in getRoamingMessageList already has a
        // client to call.
        contactBean = ContactBean.getInstance(getContext());
    }

    @Override
    protected void afterView() {
        // The adapter must exist before any load or transfer event, because every later method
        // dereferences mAdapter without a null check.
        mAdapter = new ChatRecordFileAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // Turning off change animations lets the frequent notifyItemProgress updates redraw a row
        // in place instead of cross-fading it.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mAdapter.setOnItemClickListener(new ChatRecordFileAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, ChatRecordFileAdapter.FileWrapper fileWrapper) {
                // Every row holds an IMMessage in its obj field, and both list sources only ever
                // add IMMessage objects, so this cast holds.
                IMMessage imMessage = (IMMessage) fileWrapper.obj;
                Intent intent = new Intent(mContext, ChatFileActivity.class);
                intent.putExtra("message",imMessage);
                mContext.startActivity(intent);
            }
        });
        mRecyclerView.addOnScrollListener(new OnVerticalScrollListener() {
            @Override
            public void onScrolledToBottom() {
                // canLoadMore is cleared once a short or empty page arrives, so further scrolling
                // to the bottom sends no more requests.
                if (canLoadMore) {
                    getFileList(true);
                }
            }
        });

        btnTransmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTrans();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickDelete();
            }
        });

    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // The first page is requested only when the base class triggers the lazy load, not when
        // the view is built.
        getFileList(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mAdapter is null if the view was destroyed before afterView ran.
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void restoreActionBar() {
        super.restoreActionBar();
        // The forward/delete bar is shown only in edit mode, and the adapter is told the same
        // state so it can show selection controls.
        bottomLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        mAdapter.setEdit(isEdit);
        // The select-all check box is re-synced from the adapter each time, and tapping it applies
        // its new checked state to every row.
        selectButton.setChecked(mAdapter.isSelectAll());
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.setSelectAll(selectButton.isChecked());
            }
        });
    }

    /**
     * Cursor for roaming history: the mid of the last raw message of the previous page, or null to
     * start from the newest.
     */
    private String beginId;
    /**
     * Last share-file page requested; it is pre-incremented when the request is built, so page
     * numbers start at 1.
     */
    private int pageNo = 0;

    private void getFileList(final boolean loadMore) {
        // Contact sessions have no team share list, so their files come from roaming chat history
        // filtered to the file subtype.
        if (MIMClient.getManager(SidManager.class).getType(mSid) == SidType.CONTACT) {
            getRoamingMessageList(loadMore);
        } else {
            getShareFileList(loadMore);
        }
    }

    private void getShareFileList(final boolean loadMore) {
        // A fresh load restarts at page 1 and re-enables paging; a load-more keeps the current
        // page counter.
        if (!loadMore) {
            pageNo = 0;
            canLoadMore = true;
        }
        String sid = MIMClient.getManager(SidManager.class).getOriginalSid(mSid);
        String toAppkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid);
        final GetTeamShareFileListReq request = new GetTeamShareFileListReq.Builder()
                .id(sid)
                .fApp(toAppkey)
                .from(MapSDK.getUid())
                .pageNo(++pageNo)
                .pageSize(mLimit)
                .build();
        // The blocking getTeamShareFileList call runs inside map on the io scheduler; the first
        // subscribeOn in the chain is the one that takes effect.
        Observable.just(request)
                .subscribeOn(Schedulers.io())
                .map(new Function<GetTeamShareFileListReq, GetTeamShareFileListResp>() {
                    @Override
                    public GetTeamShareFileListResp apply(GetTeamShareFileListReq request) throws Exception {
                        return MIMClient.getManager(GroupChatManager.class).getTeamShareFileList(request);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ((McBaseActivity) getActivity()).showLoading();
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        ((McBaseActivity) getActivity()).hideLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetTeamShareFileListResp>() {
                    @Override
                    public void accept(GetTeamShareFileListResp response) throws Exception {
                        if (null != response.getShareFileList()) {
                            List<IMMessage> messageList = new ArrayList<>();
                            for (ShareFileInfo shareFileInfo : response.getShareFileList()) {
                                IMMessage message = shareFileInfo.toIMMessage();
                                message.setSId(response.getTeam_id());
                                // Combines the two timestamp fields: the main value is multiplied
                                // by 1000 and timestamp_u divided by 1000 is added, e.g. 12 and
                                // 345678 give 12000 + 345 = 12345.
                                message.setTimestamp(message.getTimestamp() * 1000L + message.getTimestamp_u() / 1000L);
                                messageList.add(message);
                            }
                            // With a limit of 15, a page of 9 files marks the end, and a full page
                            // of 15 leaves paging on even if no more exist, so the next request
                            // simply returns a short page.
                            if (messageList.size() < mLimit) {
                                canLoadMore = false;
                            }
                            // A non-null but empty share list on a fresh load calls setData with
                            // an empty list, so the empty layout is not shown in that case.
                            refreshMessageListUI(messageList, loadMore);
                        } else {
                            canLoadMore = false;
                            refreshMessageListUI(null, loadMore);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.d(throwable);
                        // Undoes the pre-increment so the next load-more asks for the same page
                        // again.
                        pageNo--;
                        // On a fresh load the null list shows the empty layout; on a load-more
                        // nothing is added.
                        refreshMessageListUI(null, loadMore);
                    }
                });
    }

    private void getRoamingMessageList(final boolean loadMore){
        if (!loadMore) {
            // Clearing the cursor makes the query start again from the most recent file messages.
            beginId = null;
            canLoadMore = true;
        }
        String sid = MIMClient.getManager(SidManager.class).getOriginalSid(mSid);
        String toAppkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid);
        contactBean.getRxRestClient()
                .queryRoamingMessagesWithUid(sidType == 1 ? MapSDK.getUid() : null, "YOUR_APP_KEY", sid,
                        String.valueOf(sidType), beginId, String.valueOf(MessageType.MESSAGE_CHAT.getTypeValue()),
                        String.valueOf(MessageType.SubType.MESSAGE_CHAT_FILE.getValue()), mLimit, toAppkey)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ((McBaseActivity) getActivity()).showLoading();
                    }
                })
                .compose(new Retry<Result<List<IMMessage>>>())
                .compose(this.<Result<List<IMMessage>>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<Result<List<IMMessage>>, List<IMMessage>>() {
                    @Override
                    public List<IMMessage> apply(Result<List<IMMessage>> listResult) throws Exception {
                        List<IMMessage> list = listResult.getData();
                        List<IMMessage> messageList = new ArrayList<>();
                        // The end of paging is judged on the raw page size before filtering, so
                        // dropping deleted or online entries does not stop paging early.
                        if (list.size() < mLimit) {
                            canLoadMore = false;
                        }
                        for (IMMessage message : list) {
                            // Entries rejected by hasDeleted or online are skipped but still count
                            // toward the page and the cursor.
                            if (hasDeleted(message) || online(message)) {
                                continue;
                            }
                            // serial() is called on each message before its timestamp is rewritten
                            // and before the adapter receives it.
                            message.serial();
                            message.setTimestamp(message.getTimestamp() * 1000L + message.getTimestamp_u() / 1000L);
                            messageList.add(message);
                        }
                        if (!list.isEmpty()) {
                            // The cursor takes the last raw entry, even if that entry was filtered
                            // out, so the next page starts after everything already fetched.
                            beginId = list.get(list.size() - 1).getMid();
                        }
                        return messageList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        ((McBaseActivity) getActivity()).hideLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<List<IMMessage>>(getContext()) {

                    @Override
                    public boolean showToast(Throwable e) {
                        return true;
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }

                    @Override
                    public void onSuccess(List<IMMessage> fileInfoList) throws Exception {
                        // Only an empty fresh load shows the empty layout; an empty load-more
                        // page, which can happen when every entry was filtered out, appends
                        // nothing.
                        if (!loadMore && fileInfoList.isEmpty()) {
                            showEmptyLayout();
                        } else {
                            refreshMessageListUI(fileInfoList, loadMore);
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // A failed roaming query is only logged here; the list keeps whatever it
                        // already shows.
                        MLog.e(e);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileTransProcessEvent event) {
        FileStateInfo fileStateInfo = event.getFileStateInfo();
        if (fileStateInfo != null) {
            // The adapter finds the row for this transfer state and redraws its progress.
            mAdapter.notifyItemProgress(fileStateInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileTransDoneEvent event) {
        FileStateInfo fileStateInfo = event.getFileStateInfo();
        if (fileStateInfo != null) {
            // Setting the offset to the full file size makes the row's progress read as complete
            // when the done event arrives.
            fileStateInfo.setOffset(fileStateInfo.getFileSize());
            mAdapter.notifyItemProgress(fileStateInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FilePauseEvent event) {
        FileStateInfo fileStateInfo = event.getFileStateInfo();
        if (fileStateInfo != null) {
            mAdapter.notifyItemProgress(fileStateInfo);
        }
    }

    void showEmptyLayout() {
        // Edit mode is left first so restoreActionBar hides the bottom bar and the adapter leaves
        // selection mode for an empty list.
        isEdit = false;
        restoreActionBar();
        emptyLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        menuItemVisible = false;
        // Only a ChatRecordActivity host is re-enabled; other hosts just get their options menu
        // rebuilt.
        if (getActivity() instanceof ChatRecordActivity) {
            ((ChatRecordActivity) getActivity()).setEnable(true);
        }
        getActivity().invalidateOptionsMenu();
    }

    void refreshMessageListUI(List<IMMessage> list, boolean loadMore) {
        // Load-more appends to the existing rows, while a fresh load replaces them, and a fresh
        // load with no list shows the empty layout.
        if (loadMore) {
            if (list != null) {
                mAdapter.addData(list);
            }
        } else {
            if (list != null) {
                mAdapter.setData(list);
            } else {
                showEmptyLayout();
            }
        }
    }

    private ArrayList<IMMessage> getIMMessages() {
        ArrayList<IMMessage> imMessages;
        // Select-all returns the adapter's whole message list rather than walking the checked
        // positions.
        if (mAdapter.isSelectAll()) {
            imMessages = mAdapter.getMessages();
        } else {
            SparseBooleanArray lists = mAdapter.getSelectSize();
            imMessages = new ArrayList<>();
            // Keys of the sparse array are adapter positions; only entries set to true are taken,
            // e.g. {0:true, 3:false, 5:true} yields the messages at positions 0 and 5.
            for (int i = 0, n = lists.size(); i < n; i++) {
                if (lists.valueAt(i)) {
                    IMMessage imMessage = (IMMessage) mAdapter.getItemList().get(lists.keyAt(i)).obj;
                    imMessages.add(imMessage);
                }
            }
        }
        return imMessages;
    }

    void clickTrans() {
        final ArrayList<IMMessage> messages = getIMMessages();
        // Nothing is forwarded when no row is selected.
        if (null == messages || messages.size() <= 0) {
            return;
        }
        // Hands the selected messages to the contact chooser in forwarding mode; the list is not
        // cleared here.
        ContactChooserActivity.intent(getActivity())
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .isChoonse(false)
                .actionType(OrganizationActionType.FORWARDING)
                .messages(messages)
                .start();
    }

    void clickDelete() {
        final ArrayList<IMMessage> messages = getIMMessages();
        // With no selection, no confirmation dialog is shown.
        if (null == messages || messages.size() <= 0) {
            return;
        }

        AlertDialog ad = new AlertDialog.Builder(mActivity)
                .setTitle(com.solrorix.dc.R.string.member_delete_sure)
                .setMessage(com.solrorix.dc.R.string.chat_record_delete_confirm)
                .setPositiveButton(com.solrorix.dc.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection captured before the dialog opened is what gets deleted,
                        // even if the checks change while it is showing.
                        deleteShareFile(messages);
                    }
                })
                .setNegativeButton(com.solrorix.dc.R.string.cancel, null)
                .create();
        if (ad != null) {
            // The dialog is shown through McDialogFragment so the fragment manager owns it rather
            // than this fragment.
            McDialogFragment.newInstance(ad).show(getFragmentManager());
        }
    }

    private void deleteShareFile(final List<IMMessage> messageList) {
        // Removal runs in doOnNext on the io scheduler; the list itself passes through unchanged
        // to the success consumer.
        Observable
                .just(messageList)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .doOnNext(new Consumer<List<IMMessage>>() {
                    @Override
                    public void accept(List<IMMessage> messageList) throws Exception {
                        ArrayList<Integer> ids = new ArrayList<>();
                        for (IMMessage message : messageList) {
                            // serial() is called first so the file element holding sharefileId is
                            // available to read.
                            message.serial();
                            // Each sharefileId is parsed as an integer; a non-numeric id throws,
                            // skips the request and reaches the error consumer below.
                            ids.add(Integer.valueOf(message.getElementFile().sharefileId));
                        }
                        String sid = MIMClient.getManager(SidManager.class).getOriginalSid(mSid);
                        String toAppkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid);
                        RemoveTeamShareFileReq request = new RemoveTeamShareFileReq.Builder()
                                .id(sid)
                                .fApp(toAppkey)
                                .from(MapSDK.getUid())
                                .sharefiles(ids)
                                .build();
                        // One request removes all selected share files together, using the same
                        // session id and app key conversion as the list query.
                        MIMClient.getManager(GroupChatManager.class).removeTeamShareFile(request);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<IMMessage>>() {
                    @Override
                    public void accept(List<IMMessage> messageList) throws Exception {
                        // After a successful removal the list is reloaded from the first page and
                        // all checks are cleared.
                        getFileList(false);
                        mAdapter.clearCheckList();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Server rejections are turned into a toast with the mapped error text;
                        // any other failure is only logged.
                        if (throwable instanceof IMResponseException) {
                            IMResponse response = ((IMResponseException) throwable).getResponse();
                            ToastBean.getInstance().showToast(ErrorTipBean.getErrorMsg(response.getErrorCode(), response.getErrorMsg()));
                        } else {
                            MLog.e(throwable);
                        }
                    }
                });
    }
}
