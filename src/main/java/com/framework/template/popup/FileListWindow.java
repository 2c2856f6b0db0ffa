/*
 * Lets the user pick up to a fixed number of document files from shared storage, grouped by file
 * type in an expandable list. The constructor builds the allowed-type list and resets the shared
 * type-to-files map. Once read-storage permission is granted, initDatas starts findAllFile, which
 * scans MediaStore on an IO thread and fills that map. showData then rebuilds the group list from
 * the map's keys on the main thread and installs FileAdapter. Child taps toggle
 * FileInfo.hasSelected and the running count, updateNumAndSize refreshes the totals, and submit
 * gathers every selected file into an AttrValueJ for the listener.
 */
package com.framework.template.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.log.Logger;
import com.framework.lib.permission.PermissionUtils;
import com.framework.lib.util.FileUtils;
import com.framework.lib.util.KeyboardUtils;
import com.framework.template.R;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataM;
import com.framework.template.model.other.FileInfo;
import com.framework.template.model.value.AttrValueJ;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * 文件列表弹出框
 */
public class FileListWindow extends BaseExListViewPopupWindow<FileInfo> {

    /**
     * Upper bound on selected files, checked in the child-click handler; with 0 every selection is
     * rejected, since the count after incrementing is 1 and 1 <= 0 fails.
     */
    private int mMaxCount = 0;
    /**
     * 已选文件的总数量
     */
    private int mTotalCount = 0;

    private Button mSubmitBtn; //提交按钮
    private TextView mTotalSizeTv; //显示所选文件的总大小

    private FileAdapter mFileAdapter; //适配器
    /**
     * 允许选取的文件类型
     */
    private ArrayList<String> mAllFileTypes;

    /**
     * The allowed types are built before init so findAllFile can filter against them; when data is
     * non-null its initData is cast to InitDataM, so it must be an InitDataM or null.
     */
    public FileListWindow(Context context, OnChoosedListener listener, String titleStr,
                          TemplateViewInfo data, int maxCount) {
        super(context, listener, titleStr, data);
        this.mMaxCount = maxCount;
        //额外信息，包括文件类型
        if (data != null) {
            initFileType((InitDataM) data.initData);
        } else {
            initFileType(null);
        }
        this.init();
    }

    /**
     * Same as the main constructor with no TemplateViewInfo, so the default document types apply.
     */
    public FileListWindow(Context context, OnChoosedListener listener, String titleStr, int maxCount) {
        this(context, listener, titleStr, null, maxCount);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.template_file_list_window;
    }

    @Override
    public void initViews() {
        // The left title button is hidden; the right one becomes cancel and, like submit, is
        // routed to onClick.
        findViewById(R.id.LButton).setVisibility(View.GONE);
        Button rBtn = findViewById(R.id.RButton);
        TextView title = findViewById(R.id.title);
        mSubmitBtn = findViewById(R.id.submit);
        mTotalSizeTv = findViewById(R.id.totalSize);
        mExpandableListView = findViewById(R.id.listview);

        title.setText(mTitleStr);
        rBtn.setText(R.string.cancel);
        rBtn.setVisibility(View.VISIBLE);
        rBtn.setOnClickListener(this);

        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void initDatas() {
        // Scanning only starts once READ_EXTERNAL_STORAGE is granted; a denial closes the window
        // without loading anything. The loading dialog shown here is closed by both the success
        // and the error consumer of findAllFile.
        PermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE").callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                createLoadingDialog(true, R.string.template_loading);
                showLoadingDialog();
                findAllFile();
            }

            @Override
            public void onDenied() {
                dismiss();
            }
        }).request();
    }

    /**
     * 初始化允许选择的文件类型（如果没有指定文件类型，则使用默认的文档类型）
     */
    private void initFileType(InitDataM initData) {
        // Each requested type passes through FileUtils.getAttachTypeImmediate so the list holds
        // the same normalized keys that returnFileType compares against; an absent or empty types
        // list falls back to eight common document and text extensions.
        mAllFileTypes = new ArrayList<String>();
        if (initData != null && initData.types != null && initData.types.size() > 0) {
            for (String type : initData.types) {
                mAllFileTypes.add(FileUtils.getAttachTypeImmediate(type));
            }
        } else {
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("doc"));
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("docx"));
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("xls"));
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("xlsx"));
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("ppt"));
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("pptx"));
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("pdf"));
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("txt"));
        }

        // The type-to-files map is created or emptied here so a later scan starts from no groups.
        if (mAllDatas == null) {
            mAllDatas = new HashMap<String, ArrayList<FileInfo>>();
        } else {
            mAllDatas.clear();
        }
    }

    /**
     * 获取手机上所有文件集合
     */
    @SuppressLint("CheckResult")
    private void findAllFile() {
        // Observable.just(1) only serves as a trigger: the map step runs the scan on
        // Schedulers.io() and the consumer runs afterwards on the main thread, so mAllDatas is
        // filled off the UI thread and read by showData only after the scan finished.
        Observable.just(1)
                .map(new Function<Integer, Boolean>() {//耗时操作，在子线程
                    @Override
                    public Boolean apply(@NonNull Integer integer) throws Exception {
                        long startTime = System.currentTimeMillis();
                        // Queries every entry of the external MediaStore files table with no
                        // selection, asking for name, size, path and modification time; a null
                        // cursor leaves the map empty and still reports success.
                        Cursor cursor = getContentView().getContext().getContentResolver().query(
                                MediaStore.Files.getContentUri("external"),
                                new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED},
                                null,
                                null, null);
                        long endTime = System.currentTimeMillis();
                        // The elapsed time is integer-divided by 1000, so any query under a second
                        // logs 0.
                        Logger.d("数据库查询", "========================================耗时：" + (endTime - startTime) / 1000 + "秒========================================");

                        if (cursor != null) {
                            Logger.d("数据库查询", "========================================数量：" + cursor.getCount() + "========================================");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                            try {
                            while (cursor.moveToNext()) {
                                long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                                String absolutePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                                // A row is skipped when its recorded size is 0 or negative, its
                                // path is unreadable or a directory, or its normalized extension
                                // is not in mAllFileTypes.
                                if (fileSize <= 0) {
                                    continue;
                                }
                                File file = new File(absolutePath);
                                if (!file.canRead()) {
                                    continue;
                                }
                                if (file.isDirectory()) {
                                    continue;
                                }
                                String showType = FileUtils.getFileTypeString(absolutePath);
                                // returnFileType yields the normalized key that serves both as
                                // logicType and as the group key in mAllDatas, while showType
                                // keeps the raw value from FileUtils.getFileTypeString.
                                String logicType = returnFileType(showType);
                                if (logicType == null) {
                                    continue;
                                }
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.path = absolutePath;
                                fileInfo.showType = showType;
                                fileInfo.logicType = logicType;
                                fileInfo.name = file.getName();
                                fileInfo.size = fileSize;
                                // DATE_MODIFIED holds seconds since the epoch, so it is multiplied
                                // by 1000 to get the milliseconds Date expects, then shown as
                                // yyyy-MM-dd HH:mm.
                                fileInfo.modifiedTime = sdf.format(new Date(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000));
                                if (!mAllDatas.containsKey(logicType)) {
                                    mAllDatas.put(logicType, new ArrayList<FileInfo>());
                                }
                                mAllDatas.get(logicType).add(fileInfo);
                            }
                            } finally {
                                // Closing in finally releases the cursor even when the loop
                                // throws, before the error reaches the error consumer.
                                cursor.close();
                            }
                        }
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//UI
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        showData();
                        dismissLoadingDialog();
                    }
                }, new Consumer<Throwable>() {//异常
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure only the loading dialog is closed; showData is not called, so
                        // no adapter is set and the list stays empty.
                        Logger.e2(throwable.getMessage());
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 展示数据
     */
    private void showData() {
        if (mAllDatas != null) {
            Set<String> list = mAllDatas.keySet();
            // mAllFileTypes is replaced by the map's keys, so only types that actually have files
            // become groups; their order follows the HashMap key set, not the allowed-types order.
            mAllFileTypes = new ArrayList<String>();
            for (String item : list) {
                mAllFileTypes.add(item);
            }
        }
        mExpandableListView.setAdapter(mFileAdapter = new FileAdapter());
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                FileInfo fileInfo = mFileAdapter.getChild(groupPosition, childPosition);
                // Integer division truncates, so the limit is under 5 MB: 5242879 bytes gives 4
                // and can be picked, while 5242880 gives 5 and shows the tip view's text instead.
                if (fileInfo.size / 1024 / 1024 < 5) {
                    //更新已选的文件数量
                    if (!fileInfo.hasSelected) {
                        // The count changes before the check: deselecting lowers it and always
                        // passes, while selecting past the limit is undone. With mMaxCount 3 and
                        // three picked, a fourth tap makes it 4, fails 4 <= 3, and drops back to 3
                        // with the maximum message.
                        mTotalCount++;
                    } else {
                        mTotalCount--;
                    }
                    if (mTotalCount <= mMaxCount) {
                        fileInfo.hasSelected = !fileInfo.hasSelected;
                        updateNumAndSize();
                        mFileAdapter.notifyDataSetChanged();
                    } else {
                        mTotalCount--;
                        FileListWindow.this.show("最多选择" + mMaxCount + "个文件");
                    }
                } else {
                    FileListWindow.this.show(((TextView) findViewById(R.id.tip)).getText().toString());
                }
                // Returning false leaves the click unconsumed by this handler.
                return false;
            }
        });
    }

    /**
     * 判断文件类型是否是系统允许的类型
     */
    private String returnFileType(String showType) {
        //这里得到的是规范后的后缀名
        showType = FileUtils.getAttachTypeImmediate(showType);
        // Null marks a type as not allowed, and is also returned while mAllFileTypes is unset; the
        // scan skips such files.
        if (mAllFileTypes == null || !mAllFileTypes.contains(showType)) {
            showType = null;
        }
        return showType;
    }

    /**
     * 更新已选文件的数量和大小
     */
    private void updateNumAndSize() {
        if (mAllDatas != null && mAllDatas.size() > 0) {
            // The size is recomputed from every group's hasSelected flags, while the displayed
            // count comes from mTotalCount; nothing updates when the map is empty.
            long totalSize = 0;
            for (String key : mAllDatas.keySet()) {
                ArrayList<FileInfo> list = mAllDatas.get(key);
                for (FileInfo fItem : list) {
                    if (fItem.hasSelected) {
                        totalSize += fItem.size;
                    }
                }
            }
            mSubmitBtn.setText("完成(" + mTotalCount + ")");
            mTotalSizeTv.setText("已选" + FileInfo.showSize(totalSize));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.RButton) { //取消
            this.dismiss();
        } else if (v.getId() == R.id.submit) { //提交
            // Selected files are gathered across all groups; the listener is called only when at
            // least one is selected, but the window is dismissed in every case.
            if (mListener != null && mAllDatas != null && mAllDatas.size() > 0) {
                ArrayList<FileInfo> datas = new ArrayList<FileInfo>();
                for (String key : mAllDatas.keySet()) {
                    ArrayList<FileInfo> list = mAllDatas.get(key);
                    for (FileInfo fItem : list) {
                        if (fItem.hasSelected) {
                            datas.add(fItem);
                        }
                    }
                }
                if (datas.size() > 0) {
                    AttrValueJ jValue = new AttrValueJ(datas);
                    mListener.onChooseClick(jValue);
                }
            }
            this.dismiss();
        }
    }

    public void show() {
        // The content view's context is cast to Activity to hide the soft keyboard before the
        // window appears.
        KeyboardUtils.hideSoftInput((Activity) getContentView().getContext());
        showWindow();
    }

    /**
     * 文件列表的适配器
     */
    class FileAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // Groups are indexed through mAllFileTypes and children are looked up in mAllDatas by
            // that key, so both must agree; after showData they do, because the list is built from
            // the map's keys.
            return mAllFileTypes == null ? 0 : mAllFileTypes.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mAllDatas != null && mAllDatas.get(mAllFileTypes.get(groupPosition)) != null
                    ? mAllDatas.get(mAllFileTypes.get(groupPosition)).size() : 0;
        }

        @Override
        public String getGroup(int groupPosition) {
            return mAllFileTypes == null ? null : mAllFileTypes.get(groupPosition);
        }

        @Override
        public FileInfo getChild(int groupPosition, int childPosition) {
            return mAllDatas != null && mAllDatas.get(mAllFileTypes.get(groupPosition)) != null
                    ? mAllDatas.get(mAllFileTypes.get(groupPosition)).get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions, which is why hasStableIds reports false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.template_file_group_item, parent, false);
                groupHolder = new GroupHolder(convertView);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            // Group labels are chosen for the normalized keys doc, xls, ppt, pdf, txt and picture;
            // any other key shows as 其他.
            groupHolder.arrowBtn.setImageResource(isExpanded ? R.drawable.icon_open_list : R.drawable.arrow_btn);
            String type = getGroup(groupPosition);
            if ("doc".equals(type)) {
                groupHolder.name.setText("WORD");
            } else if ("xls".equals(type)) {
                groupHolder.name.setText("EXCEL");
            } else if ("ppt".equals(type)) {
                groupHolder.name.setText("PPT");
            } else if ("pdf".equals(type)) {
                groupHolder.name.setText("PDF");
            } else if ("txt".equals(type)) {
                groupHolder.name.setText("TXT");
            } else if ("picture".equals(type)) {
                groupHolder.name.setText("IMAGE");
            } else {
                groupHolder.name.setText("其他");
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.template_file_child_item, parent, false);
                childHolder = new ChildHolder(convertView);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            FileInfo item = getChild(groupPosition, childPosition);
            // The radio icon reflects hasSelected, which the child-click handler toggles before
            // notifyDataSetChanged; the type icon follows the same key mapping as the group label.
            childHolder.status.setImageResource(item.hasSelected ? R.drawable.btn_list_radio_tp_pre : R.drawable.btn_list_radio_nor);
            if ("doc".equals(item.logicType)) {
                childHolder.type.setImageResource(R.drawable.img_file_word_72);
            } else if ("xls".equals(item.logicType)) {
                childHolder.type.setImageResource(R.drawable.img_file_excel_72);
            } else if ("ppt".equals(item.logicType)) {
                childHolder.type.setImageResource(R.drawable.img_file_ppt_72);
            } else if ("pdf".equals(item.logicType)) {
                childHolder.type.setImageResource(R.drawable.img_file_pdf_72);
            } else if ("txt".equals(item.logicType)) {
                childHolder.type.setImageResource(R.drawable.img_file_txt_72);
            } else if ("picture".equals(item.logicType)) {
                childHolder.type.setImageResource(R.drawable.img_file_image_72);
            } else {
                childHolder.type.setImageResource(R.drawable.img_file_other_72);
            }
            childHolder.name.setText(item.name);
            childHolder.time.setText(item.modifiedTime);
            childHolder.size.setText(FileInfo.showSize(item.size));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Holders are stored in each row view's tag so recycled rows skip findViewById.
         */
        class GroupHolder {
            TextView name;
            ImageView arrowBtn;

            public GroupHolder(View view) {
                arrowBtn = view.findViewById(R.id.arrowBtn);
                name = view.findViewById(R.id.type);
            }
        }

        class ChildHolder {
            ImageView status;
            ImageView type;
            TextView name;
            TextView time;
            TextView size;

            public ChildHolder(View view) {
                status = view.findViewById(R.id.status);
                type = view.findViewById(R.id.type);
                name = view.findViewById(R.id.name);
                time = view.findViewById(R.id.time);
                size = view.findViewById(R.id.size);
            }
        }
    }
}
