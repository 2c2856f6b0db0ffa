/*
 * Shows a conversation's file messages as a list grouped under month headers. Each file row has a
 * download or view button and, in edit mode, a checkbox. handleData looks up each message's
 * transfer state on the io scheduler, then appends header and file rows to the inherited itemList
 * on the main thread and refreshes the list. notifyItemProgress later updates one row's state and
 * progress, which onBindViewHolder turns into the button label. Edit mode, select-all and the
 * position-keyed checkList together decide what each checkbox shows, and getMessages hands out
 * every loaded message without headers.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.branoro.ConnectApplication;
import com.branoro.adapter.holder.ChatRecordFileHolder;
import com.branoro.adapter.holder.ChatRecordStickyHolder;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.utils.FileUtil;
import com.solrorix.dc.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录文件适配器
 *
 */
public class ChatRecordFileAdapter extends ChatRecordStickyAdapter {
    /**
     * Holds the latest subscription from handleData; disposables keeps every one so onDestroy can
     * end them all.
     */
    private Disposable disposable;
    private final CompositeDisposable disposables = new CompositeDisposable();
    //全选状态
    private boolean selectAll;
    //选中的列表
    private SparseBooleanArray checkList = new SparseBooleanArray();
    /**
     * Holds all loaded messages in load order, without header rows, so callers get plain messages
     * rather than itemList's wrappers.
     */
    private ArrayList<IMMessage> messages = new ArrayList<>();
    //点击事件回调
    private OnItemClickListener mOnItemClickListener;
    //进度条点击事件回调
    private OnProgressButtonClickListener mOnProgressButtonClickListener;
    //是否处于编辑状态
    private boolean isEdit = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 gets the month header layout; any other type is a file row.
        return viewType == 1
                ? new ChatRecordStickyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_sticky_header, parent, false))
                : new ChatRecordFileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_file, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row, header or file, is cast to FileWrapper here; for a header obj is the month
        // string, for a file row it is the IMMessage.
        FileWrapper item = (FileWrapper) itemList.get(position);
        if (holder instanceof ChatRecordStickyHolder) {
            ((ChatRecordStickyHolder) holder).title.setText(item.obj.toString());
        } else {
            IMMessage message = (IMMessage) item.obj;
            final ChatRecordFileHolder viewHolder = (ChatRecordFileHolder) holder;
            IMMessage.ElementFile elementFile = message.getElementFile();
            if (elementFile != null) {
                final String ext = FileUtil.getExtensionName(elementFile.fName);
                //文件名
                viewHolder.name.setText(elementFile.fName);
                //文件icon
                viewHolder.icon.setImageResource(FileUtil.getFileIcon(ext));
                //文件大小
                viewHolder.size.setText(FileUtil.formatFileSize(elementFile.fSize));

                // The description line is built as date, then a space, then the sender text.
                viewHolder.description.setText(TimeUtil.formatDate(message.getTimestamp()));
                viewHolder.description.append(" ");
                //没有发送者名称时异步加载发送者资料
                if (TextUtils.isEmpty(message.getFName())) {
                    // With no sender name, the view, its current text plus the unformatted
                    // from-string, and the sender id and app go to the application's profile
                    // loader instead of being formatted here.
                    ConnectApplication.getInstance().loadProfile(viewHolder.description, viewHolder.description.getText() + viewHolder.itemView.getContext().getString(R.string.chat_record_form_format), message.getFId(), message.getfApp());
                } else {
                    viewHolder.description.append(viewHolder.itemView.getContext().getString(R.string.chat_record_form_format, message.getFName()));
                }

                // fileStateInfo comes from handleData or notifyItemProgress. Example: progress 40
                // with state TRANSING shows downloading, but progress still at Integer.MIN_VALUE
                // with TRANSING falls through to download, since only notifyItemProgress sets
                // progress.
                if (item.fileStateInfo == null) {
                    //连状态对象都没有，即初始状态 -> 下载
                    viewHolder.button.setState(0);
                    viewHolder.button.setCurrentText(com.branoro.wrap.R.string.download);
                } else if (item.fileStateInfo.isOk()) {
                    //下载完成 -> 查看
                    viewHolder.button.setState(0);
                    viewHolder.button.setCurrentText(R.string.see);
                } else if (item.progress >= 0 && item.progress < 100 && item.fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.TRANSING) {
                    //下载进行中
                    viewHolder.button.setState(0);
                    viewHolder.button.setCurrentText(com.branoro.wrap.R.string.downloading);
                } else {
                    //默认 -> 下载
                    viewHolder.button.setState(0);
                    viewHolder.button.setCurrentText(com.branoro.wrap.R.string.download);
                }

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In edit mode a row tap toggles the checkbox, which records the choice
                        // through its checked listener; otherwise the tap goes to the item
                        // listener if one is set.
                        if (isEdit) {
                            viewHolder.checkbox.setChecked(!viewHolder.checkbox.isChecked());
                        } else if (mOnItemClickListener != null) {
                            mOnItemClickListener.onClick(v, item);
                        }
                    }
                });

                viewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a button listener the tap acts as a tap on the row.
                        if (mOnProgressButtonClickListener != null) {
                            mOnProgressButtonClickListener.onClick(v, item);
                        } else {
                            viewHolder.itemView.performClick();
                        }
                    }
                });

                // The checkbox area shows only in edit mode.
                viewHolder.bottomWrapper.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                // The listener is removed first so that setting the checked state during binding
                // is not taken as a user change that rewrites checkList or selectAll.
                viewHolder.checkbox.setOnCheckedChangeListener(null);
                // A row shows checked when select-all is on or when checkList holds true for its
                // layout position; absent keys read as false.
                viewHolder.checkbox.setChecked(selectAll || checkList.get(viewHolder.getLayoutPosition()));
                viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking a row ends select-all; every other file row stays checked.
                        if (selectAll && !isChecked) {
                            selectAll = false;
                            // Example: rows header, file A, file B with select-all on. Unchecking
                            // B sets 0 to false and 1 and 2 to true, then the next line sets 2 to
                            // false, so only A stays checked.
                            for (int i = 0; i < itemList.size(); i++) {
                                checkList.put(i, !itemList.get(i).isHeader);
                            }
                        }
                        checkList.put(viewHolder.getLayoutPosition(), isChecked);
                    }
                });
            }
        }
    }

    @Override
    public void setData(List<IMMessage> msgList) {
        // A fresh messages list is made before super.setData so messages from the previous data
        // set are not carried over.
        messages = new ArrayList<>();
        super.setData(msgList);
    }

    @Override
    public void addData(List<IMMessage> msgList) {
        // Appending goes straight to handleData, which adds to messages and itemList without
        // clearing either.
        handleData(msgList);
    }

    /**
     * 处理消息列表
     *
     * @param msgList
     */
    @Override
    public void handleData(List<IMMessage> msgList) {
        // messages gathers every page in order, as select-all acts on all of them; setData starts
        // it anew.
        messages.addAll(msgList);
        // File states are looked up on the io scheduler; the grouping fills itemList on the main
        // thread, and the list is refreshed only after the whole batch is grouped.
        final List<FileStateInfo> states = new ArrayList<>();
        // Flowable.just emits this same msgList, so states.get(i) in the main-thread step lines up
        // with message i. Messages without a file element get a null state and show the download
        // label.
        disposable = Flowable.just(msgList).subscribeOn(Schedulers.io()).doOnNext(new Consumer<List<IMMessage>>() {
            @Override
            public void accept(List<IMMessage> messages) throws Exception {
                for (int i = 0; i < messages.size(); i++) {
                    IMMessage msg = messages.get(i);
                    states.add(msg.getElementFile() == null ? null : MIMClient.getManager(FileManager.class).fetchFileInfoByTaskId(msg.getElementFile().taskId));
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<IMMessage>>() {
            @Override
            public void accept(List<IMMessage> messages) throws Exception {
                for (int i = 0; i < messages.size(); i++) {
                    IMMessage msg = messages.get(i);
                    String header = TimeUtil.formatDateToYM(msg.getTimestamp());
                    //添加分组
                    if (!TextUtils.equals(lastHeader, header)) {
                        // The header's position is the number of rows already in itemList, so
                        // rows from earlier batches count. lastHeader is kept between batches, so
                        // a batch that continues the same month opens no new header.
                        sectionFirstPosition = itemList.size();
                        lastHeader = header;
                        headerCount += 1;
                        // A header row has the same sectionFirstPosition as the file rows under
                        // it, and they point back to it.
                        itemList.add(new FileWrapper(sectionFirstPosition, true, header));
                    }
                    FileWrapper item = new FileWrapper(sectionFirstPosition, false, msg);
                    item.fileStateInfo = states.get(i);
                    itemList.add(item);
                }
                notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });
        // Every subscription is kept so that onDestroy can dispose any that have not finished.
        disposables.add(disposable);
    }

    /**
     * Call when the host is torn down so that a pending load does not touch the adapter afterward;
     * clear disposes every subscription held in disposables.
     */
    public void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
        disposables.clear();
    }

    /**
     * 更新列表指定项文件传输的状态和进度
     *
     * @param fileStateInfo
     */
    public void notifyItemProgress(FileStateInfo fileStateInfo) {
        // Header rows are skipped because their obj is a month string, not a message. Only the
        // first row with a matching task id is updated.
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).isHeader) {
                continue;
            }
            FileWrapper item = (FileWrapper) itemList.get(i);
            IMMessage msg = (IMMessage) item.obj;
            if (msg.getElementFile() != null && TextUtils.equals(msg.getElementFile().taskId, fileStateInfo.getTaskId())) {
                // Progress is the share of bytes done as a truncated percentage: offset 512 of
                // 2048 gives 0.25, so 25. A file size of 0 makes the float division yield NaN or
                // infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                item.progress = (int) (100 * (1.0f * fileStateInfo.getOffset() / fileStateInfo.getFileSize()));
                item.fileStateInfo = fileStateInfo;
                //刷新列表指定项的状态和进度
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Leaving edit mode always clears the checks. Rows rebind only when the mode actually changes,
     * so they can show or hide their checkbox area.
     */
    public void setEdit(boolean isEdit) {
        if (!isEdit) {
            checkList.clear();
        }
        if (this.isEdit != isEdit) {
            this.isEdit = isEdit;
            notifyItemRangeChanged(0, itemList.size());
        }
    }

    /**
     * Turning select-all off also drops the single checks. Every row rebinds, even when the value
     * did not change.
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        if (!selectAll) {
            checkList.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public interface OnProgressButtonClickListener {
        void onClick(View view, FileWrapper wrapper);
    }

    public void setOnProgressButtonClickListener(OnProgressButtonClickListener listener) {
        mOnProgressButtonClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(View view, FileWrapper wrapper);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Returns the live list, so any change a caller makes shows in the adapter.
     */
    public ArrayList<IMMessage> getMessages() {
        return messages;
    }

    public static final class FileWrapper extends Wrapper {
        /**
         * Integer.MIN_VALUE marks that no progress has been reported, which keeps the downloading
         * label off until notifyItemProgress runs.
         */
        public int progress = Integer.MIN_VALUE;
        public FileStateInfo fileStateInfo;

        public FileWrapper(int sectionFirstPosition, boolean isHeader, Object obj) {
            super(sectionFirstPosition, isHeader, obj);
        }
    }

    /**
     * Returns the live checkList keyed by layout position rather than a count. It can hold false
     * entries, including headers after select-all is ended by an uncheck. While select-all is on
     * it may be empty even though every row shows checked.
     */
    public SparseBooleanArray getSelectSize() {
        return checkList;
    }

    /**
     * Clears every check and rebinds. selectAll is left as it is, so while it is on the rows still
     * show checked.
     */
    public void clearCheckList(){
        checkList.clear();
        notifyDataSetChanged();
    }
}
