/*
 * Shows one received file message and lets the user open, download, pause or forward it. onCreate
 * reads the IMMessage from the intent, fills name, icon and size, then looks up the stored
 * transfer state on an IO thread to decide whether the main button opens or downloads. A download
 * passes a remote availability check and, off network type 4, a confirmation dialog before
 * ChatBean starts it. Progress, pause, error and completion arrive as EventBus events filtered by
 * the message's serial task id, and they share message, elementFile and fileStateInfo with the
 * click handlers.
 */
package com.branoro.activity;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.ChatAdapter;
import com.branoro.adapter.holder.ChatMessageHelper;
import com.branoro.archive.util.FileUtils;
import com.branoro.bean.ChatBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.fragment.McDialogFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FilePauseEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.file.FileBean;
import com.branoro.utils.FileUtil;
import com.branoro.utils.NetWorkUtil;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFileActivity extends McBaseActivity {

    /**
     * Intent extra key whose value must be a Serializable IMMessage; injectExtras casts it
     * directly, so any other type fails with ClassCastException in onCreate.
     */
    public static final String MESSAGE_EXTRA = "message";

    @BindView(R.id.chat_file_image)
    ImageView chat_file_image;
    @BindView(R.id.chat_file_name)
    TextView chat_file_name;
    @BindView(R.id.chat_file_size)
    TextView chat_file_size;
    @BindView(R.id.chat_file_wifi)
    TextView chat_file_wifi;
    @BindView(R.id.chat_file_out_of_date)
    TextView chat_file_out_of_date;
    @BindView(R.id.chat_file_process_layout)
    RelativeLayout chat_file_process_layout;
    @BindView(R.id.chat_file_downloading)
    TextView chat_file_downloading;
    @BindView(R.id.chat_file_process)
    ProgressBar chat_file_process;
    @BindView(R.id.chat_file_handle)
    LinearLayout chat_file_handle;
    @BindView(R.id.chat_file_transfer)
    TextView chat_file_transfer;
    @BindView(R.id.chat_file_save)
    TextView chat_file_save;
    @BindView(R.id.chat_file_net_disk)
    TextView chat_file_net_disk;

    /**
     * Localized texts loaded once in onCreate before any handler formats them;
     * mc_chat_file_down_msg takes the transferred size and the total size as its two arguments.
     */
    String mc_chat_file_open;

    String mc_chat_file_download;

    String mc_chat_file_down_msg;

    private IMMessage message;

    /**
     * Set only when the message has a non-empty serial task id; clickSave and clickCancelDownload
     * show an error toast while it is null.
     */
    private IMMessage.ElementFile elementFile;

    private ChatAdapter chatAdapter;

    /**
     * Null until the IO lookup answers, so until then refreshSaveButton and clickSave treat the
     * file as not yet downloaded.
     */
    private FileStateInfo fileStateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_file);
        ButterKnife.bind(this);
        mc_chat_file_open = getString(R.string.mc_chat_file_open);
        mc_chat_file_download = getString(R.string.mc_chat_file_download);
        mc_chat_file_down_msg = getString(R.string.mc_chat_file_down_msg);

        // Must run before the block below that reads message.
        injectExtras();
        // 在相应控件上绑定点击事件
        View cancel = findViewById(R.id.chat_file_cancel);
        if (chat_file_save != null) {
            chat_file_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickSave();
                }
            });
        }
        if (chat_file_transfer != null) {
            chat_file_transfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickTransfer();
                }
            });
        }
        if (chat_file_net_disk != null) {
            chat_file_net_disk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickSaveNetdisk();
                }
            });
        }
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCancelDownload();
                }
            });
        }
        // Without a serial task id the texts stay as the layout defines them and no transfer state
        // is loaded.
        if (message != null && !TextUtils.isEmpty(message.serialTaskId())) {
            elementFile = message.getElementFile();
            if (elementFile != null) {
                getCustomActionBar().setTitle(elementFile.fName);
                chat_file_name.setText(elementFile.fName);
                String extensionName = FileUtil.getExtensionName(elementFile.fName);
                int fileImage = FileUtil.getFileIcon(extensionName);
                chat_file_image.setImageResource(fileImage);
                chat_file_size.setText(FileUtil.formatFileSize(elementFile.fSize));
                // The progress text starts at zero of the full size until a FileTransProcessEvent
                // replaces it.
                chat_file_downloading.setText(String.format(mc_chat_file_down_msg, FileUtil.formatFileSize(0L), FileUtil.formatFileSize(elementFile.fSize)));

                // Asynchronous: the buttons keep their layout state until refreshSaveButton runs
                // on the main thread.
                getFileStateInfo();
            }

        }
        // INVISIBLE keeps the hint's space in the layout, so the views below do not shift between
        // network types.
        if (NetWorkUtil.getNetWorkType(this) == 4 || NetWorkUtil.getNetWorkType(this) == 0) {
            chat_file_wifi.setVisibility(View.INVISIBLE);
        } else {
            chat_file_wifi.setVisibility(View.VISIBLE);
        }
        // Used only to push the updated message after a completed download, and unregistered in
        // onDestroy.
        chatAdapter = new ChatAdapter(context);
        // The lookup above posts its result to the main thread, which cannot run during onCreate,
        // so fileStateInfo is still null here and the removal check always runs on open.
        refreshNotExist();
    }

    /**
     * Leaves message null when there are no extras or no MESSAGE_EXTRA key; later methods check
     * for null instead.
     */
    private void injectExtras() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey(MESSAGE_EXTRA)) {
                message = (IMMessage) bundle.getSerializable(MESSAGE_EXTRA);
            }
        }
    }

    /**
     * Fetches the stored state for elementFile.taskId off the main thread; on success it replaces
     * fileStateInfo, on failure it logs and keeps the old value, and either way refreshSaveButton
     * runs on the main thread.
     */
    private void getFileStateInfo() {
        if (elementFile != null) {
            Flowable.fromCallable(new Callable<FileStateInfo>() {
                @Override
                public FileStateInfo call() {
                    return MIMClient.getManager(FileManager.class).fetchFileInfoByTaskId(elementFile.taskId);
                }
            })
                    .compose(this.<FileStateInfo>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<FileStateInfo>() {
                        @Override
                        public void accept(FileStateInfo fileStateInfo) {
                            ChatFileActivity.this.fileStateInfo = fileStateInfo;
                            refreshSaveButton();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            MLog.e(throwable);
                            refreshSaveButton();
                        }
                    });
        }
    }

    /**
     * A file in ok state makes the button open it; a running transfer shows only the progress
     * layout and leaves chat_file_handle as it was; anything else, null included, offers download.
     */
    private void refreshSaveButton() {
        if (fileStateInfo != null && fileStateInfo.isOk()) {
            chat_file_save.setText(mc_chat_file_open);
            chat_file_handle.setVisibility(View.VISIBLE);
        } else if (fileStateInfo != null && fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.TRANSING) {
            chat_file_process_layout.setVisibility(View.VISIBLE);
        } else {
            chat_file_handle.setVisibility(View.VISIBLE);
            chat_file_save.setText(mc_chat_file_download);
        }
    }

    /**
     * An ok state opens the stored file; otherwise checkDown decides, which may still end in a
     * not-found toast.
     */
    void clickSave() {
        if (message != null && elementFile != null) {
            if (fileStateInfo != null && fileStateInfo.isOk()) {
                openFile(fileStateInfo);
            } else {
                checkDown();
            }
        } else {
            ToastBean.getInstance().showToast(R.string.mc_file_download_error);
        }
    }

    private void openFile(FileStateInfo fileStateInfo) {
        FileUtils.openFile(fileStateInfo.getFilePath(), fileStateInfo.getFileName(), ChatFileActivity.this);
    }

    /**
     * True starts down(); false shows the not-exist toast and reruns refreshNotExist to mark the
     * name; an error shows its message as a toast.
     */
    private void checkDown() {
        FileBean.checkFileCanDown(message)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    down();
                } else {
                    ToastBean.getInstance().showToast(getString(R.string.mc_file_not_exist));
                    refreshNotExist();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastBean.getInstance().showToast(throwable.getMessage());
            }
        });
    }

    /**
     * Skipped when fileStateInfo is ok, so a stored file is never marked as removed; otherwise
     * FileBean's cached flag decides: true greys (0xFF9B9B9B) and strikes through the name and
     * shows the not-exist text, false restores black text and hides the notice.
     */
    private void refreshNotExist() {
        if (fileStateInfo == null || !fileStateInfo.isOk()) {
            FileBean.checkFileRemoteDelByCache(message).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isNotExist) throws Exception {
                            if (isNotExist) {
                                chat_file_name.setTextColor(0xFF9B9B9B);
                                // setFlags replaces every paint flag, so this branch also drops
                                // anti-aliasing and the other branch drops the strike-through.
                                chat_file_name.getPaint().setFlags(
                                        Paint.STRIKE_THRU_TEXT_FLAG);
                                chat_file_out_of_date.setVisibility(View.VISIBLE);
                                chat_file_out_of_date.setText(R.string.mc_file_not_exist);
                            } else {
                                chat_file_name.setTextColor(0xFF000000);
                                chat_file_name.getPaint().setFlags(
                                        Paint.ANTI_ALIAS_FLAG);
                                chat_file_out_of_date.setVisibility(View.GONE);
                                chat_file_out_of_date.setText(R.string.mc_chat_file_out_of_date);
                            }
                        }
                    });
        }
    }

    /**
     * Any network type other than 4 asks first: Cancel does nothing, Confirm does the same as the
     * direct branch, hiding the buttons and showing progress before ChatBean starts the download
     * with false.
     */
    private void down() {
        if (NetWorkUtil.getNetWorkType(this) != 4) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.no_wifi_download_tips)
                    .setPositiveButton(com.branoro.wrap.R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            chat_file_handle.setVisibility(View.GONE);
                            chat_file_process_layout.setVisibility(View.VISIBLE);
                            ChatBean.getInstance().downFile(message,false);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            if (dialog != null) {
                McDialogFragment mdf = McDialogFragment.newInstance(dialog);
                mdf.show(getSupportFragmentManager());
            }
        } else {
            chat_file_handle.setVisibility(View.GONE);
            chat_file_process_layout.setVisibility(View.VISIBLE);
            ChatBean.getInstance().downFile(message,false);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FilePauseEvent event) {// 监听事件数据
        try {
            if (event == null) return;

            if (this.message == null) return;

            if (!TextUtils.equals(message.serialTaskId(), event.getTaskId())) {
                return;
            }
            this.message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_DOWNLOAD_PAUSE.getState());
            MIMClient.getManager(MessageManager.class).createOrUpdate(this.message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void clickTransfer() {
        // Forwards the message through ChatMessageHelper whatever its download state.
        ChatMessageHelper.forwardMessage(this, message);
    }

    void clickSaveNetdisk() {
    }

    void clickCancelDownload() {
        // Asks ChatBean to pause and swaps the progress layout back to the buttons at once,
        // without waiting for a FilePauseEvent.
        if (message != null && elementFile != null) {
            ChatBean.getInstance().pauseFile(message);
            chat_file_handle.setVisibility(View.VISIBLE);
            chat_file_process_layout.setVisibility(View.GONE);
        } else {
            ToastBean.getInstance().showToast(R.string.mc_file_download_error);
        }
    }

    /**
     * 进度更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileTransProcessEvent event) {// 监听事件数据
        try {
            FileStateInfo fileInfo = event.getFileStateInfo();
            if (fileInfo == null) return;

            if (message == null) return;

            if (!TextUtils.equals(message.serialTaskId(), event.getTaskId())) {
                return;
            }

            // Offset counts transferred bytes against the file size; 2,500,000 of 10,000,000 gives
            // 100 * 0.25 = 25. Float math avoids the integer division that would stay 0 until
            // completion.
            float speed = fileInfo.getOffset();
            float total = fileInfo.getFileSize();

            chat_file_process.setProgress((int) (100.0F * speed / total));
            chat_file_downloading.setText(String.format(mc_chat_file_down_msg, FileUtil.formatFileSize(fileInfo.getOffset()), FileUtil.formatFileSize(fileInfo.getFileSize())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 异常处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileErrorEvent event) {// 监听事件数据
        try {
            if (this.message == null)
                return;
            if (!TextUtils.equals(message.serialTaskId(), event.getTaskId())) {
                return;
            }
            // Marking the cached state ERROR makes refreshSaveButton fall into the download case
            // below.
            if (fileStateInfo != null) fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.ERROR);
            // Codes 8 and 18008 hide all actions and progress and show the notice with its current
            // text; a code equal to the file_err_server resource id also uses that id as the
            // notice text; any other code logs and lets refreshSaveButton restore the buttons.
            if (event.getCode() == 8 || event.getCode() == 18008) {
                chat_file_handle.setVisibility(View.GONE);
                chat_file_save.setVisibility(View.GONE);
                chat_file_process_layout.setVisibility(View.GONE);
                chat_file_out_of_date.setVisibility(View.VISIBLE);

            } else if (event.getCode() == R.string.file_err_server) {
                chat_file_handle.setVisibility(View.GONE);
                chat_file_save.setVisibility(View.GONE);
                chat_file_process_layout.setVisibility(View.GONE);
                chat_file_out_of_date.setVisibility(View.VISIBLE);
                chat_file_out_of_date.setText(event.getCode());
            } else {
                MLog.e(event.getDes());
                refreshSaveButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 传输完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEvent(FileTransDoneEvent event) {// 监听事件数据
        if (message == null)
            return;
        if (!TextUtils.equals(message.serialTaskId(), event.getTaskId())) {
            return;
        }
        // Only an ok state changes anything: it is stored so the next clickSave opens the file,
        // and the message is pushed to ChatAdapter with false.
        FileStateInfo fileInfo = event.getFileStateInfo();
        if (fileInfo.isOk()) {
            chat_file_handle.setVisibility(View.VISIBLE);
            chat_file_process_layout.setVisibility(View.GONE);
            chat_file_out_of_date.setVisibility(View.GONE);
            chat_file_save.setText(mc_chat_file_open);
            this.fileStateInfo=fileInfo;
            chatAdapter.updateMessage(message, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if onCreate did not reach its end.
        if (chatAdapter != null) {
            chatAdapter.unRegisterListener();
        }
    }
}
