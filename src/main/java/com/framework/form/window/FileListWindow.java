/*
 * Lets the user pick up to a set number of document files from shared storage and hands the chosen
 * files to an OnChoosedListener. Once read-storage permission is granted, findAllFile queries
 * MediaStore on an IO thread. It keeps readable, non-empty files whose type is in mAllFileTypes
 * and groups them in mAllDatas by that type. Back on the main thread, showData rebuilds
 * mAllFileTypes from the groups it found and binds FileAdapter. Each tap toggles a
 * FileInfo.hasSelected flag while mTotalCount tracks how many are set, and Submit gathers every
 * flagged item across all groups.
 */
package com.framework.form.window;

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

import com.framework.form.R;
import com.framework.form.listener.OnChoosedListener;
import com.framework.form.model.FileInfo;
import com.framework.lib.log.Logger;
import com.framework.lib.permission.PermissionUtils;
import com.framework.lib.util.FileUtils;
import com.framework.lib.util.KeyboardUtils;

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

public class FileListWindow extends BaseExListViewPopupWindow<FileInfo> {
    private Button mSubmitBtn;
    private TextView mTotalSizeTv;
    private FileAdapter mFileAdapter;
    /**
     * Upper bound on selected files; with 0, no file can ever be selected, because the first tap
     * already exceeds it.
     */
    private int mMaxCount = 0;
    /**
     * Number of items whose hasSelected is true, kept in step with the flags by the child click
     * listener.
     */
    private int mTotalCount = 0;
    /**
     * Accepted logic types. During the scan this is the filter; afterwards it is replaced by the
     * group keys found, which also decide the order of groups in the list.
     */
    private ArrayList<String> mAllFileTypes;

    public FileListWindow(Context context, OnChoosedListener listener, String titleStr, int maxCount) {
        super(context, listener, titleStr);
        this.mMaxCount = maxCount;
        // The default filter and an empty map are set up before init(), so both exist before any
        // scan can fill them.
        initFileType(null);
        init();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.form_file_list_window;
    }

    @Override
    public void initViews() {
        findViewById(R.id.LButton).setVisibility(View.GONE);
        Button rBtn = (Button) findViewById(R.id.RButton);
        TextView mTitleTv = (TextView) findViewById(R.id.title);
        mSubmitBtn = (Button) findViewById(R.id.submit);
        mTotalSizeTv = (TextView) findViewById(R.id.totalSize);
        mExpandableListView = (ExpandableListView) findViewById(R.id.listview);

        mTitleTv.setText(mTitleStr);
        rBtn.setText(R.string.cancel);
        rBtn.setVisibility(View.VISIBLE);
        rBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void initDatas() {
        // Scanning shared storage needs this permission; a denial closes the window instead of
        // showing an empty list.
        PermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE").callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                // The loading dialog is made cancelable and shown before the background scan
                // starts, and both of findAllFile's callbacks dismiss it.
                createLoadingDialog(true, R.string.form_loading);
                showLoadingDialog();
                findAllFile();
            }

            @Override
            public void onDenied() {
                dismiss();
            }
        }).request();
    }

    private void initFileType(ArrayList<String> additional) {
        mAllFileTypes = new ArrayList<>();
        // A null or empty list selects the default document types; otherwise the given types
        // replace them entirely. In both cases the grouped data is created empty or cleared.
        if (additional == null || additional.size() <= 0) {
            // 设置支持的文件类型
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("doc"));
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("docx"));
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("xls"));
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("xlsx"));
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("ppt"));
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("pptx"));
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("pdf"));
            mAllFileTypes.add(FileUtils.getAttachTypeImmediate("txt"));
        } else {
            mAllFileTypes.addAll(additional);
        }

        if (mAllDatas == null) {
            mAllDatas = new HashMap<>();
        } else {
            mAllDatas.clear();
        }
    }

    @SuppressLint("CheckResult")
    private void findAllFile() {
        // The single item only triggers the work. The map step runs the query and the grouping on
        // an IO thread, and the result is delivered on the main thread, where the list gets bound.
        Observable.just(1).map(new Function<Integer, Boolean>() {
            @Override
            public Boolean apply(@NonNull Integer integer) throws Exception {
                long startQueryTime = System.currentTimeMillis();
                // 变换URI:这里用获取所有扩展名的URI，这样可以得到所有的扩展名，我们通过这个筛选文件
                Cursor cursor = getContentView().getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_MODIFIED}, null, null, null);
                long endQueryTime = System.currentTimeMillis();
                // Elapsed time is divided as integers, so a 1500 ms query logs 1 second.
                Logger.d("数据库查询", "========================================耗时：" + (endQueryTime - startQueryTime) / 1000 + "秒========================================");
                try {
                if (cursor != null) {
                    Logger.d("数据库查询", "========================================数量：" + cursor.getCount() + "========================================");
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    while (cursor.moveToNext()) {
                        // 获取文件大小
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                        // 获取文件路径
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        // 筛选文件
                        if (size > 0) {
                            File file = new File(path);
                            // Only readable entries that are not directories are kept.
                            if (file.canRead() && !file.isDirectory()) {
                                String itemType = FileUtils.getFileTypeString(path);
                                // A null result means the type is not in mAllFileTypes, and the
                                // entry is dropped.
                                String returnType = returnFileType(itemType);
                                if (returnType != null) {
                                    FileInfo f = new FileInfo();
                                    f.path = path;
                                    f.showType = itemType;
                                    f.logicType = returnType;
                                    f.name = file.getName();
                                    f.size = size;
                                    // DATE_MODIFIED is stored in seconds, so it is multiplied by
                                    // 1000 to give the milliseconds that Date expects.
                                    f.modifiedTime = format.format(new Date(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)) * 1000));

                                    // The first file of a type creates that type's group list;
                                    // later files of the same type are appended to it.
                                    if (!mAllDatas.containsKey(returnType)) {
                                        mAllDatas.put(returnType, new ArrayList<FileInfo>());
                                    }
                                    mAllDatas.get(returnType).add(f);
                                }
                            }
                        }
                    }
                }
                } finally {
                // Closing in finally releases the cursor even when reading a row throws; in that
                // case the error callback runs instead of showData.
                if (cursor != null) {
                    cursor.close();
                }
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean integer) throws Exception {
                // The list is bound only after the scan has finished, so the adapter sees the
                // complete map.
                showData();
                dismissLoadingDialog();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e2(throwable.getMessage());
                // On failure the list is left unbound, but the dialog is still dismissed.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 展示adapter
     */
    private void showData() {
        if (mAllDatas != null) {
            Set<String> keys = mAllDatas.keySet();
            // The groups become exactly the types that matched at least one file, in the map's
            // iteration order, so types with no files get no header.
            mAllFileTypes = new ArrayList<>();
            for (String key : keys) {
                mAllFileTypes.add(key);
            }
        }

        mExpandableListView.setAdapter(mFileAdapter = new FileAdapter());
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                FileInfo item = mFileAdapter.getChild(groupPosition, childPosition);
                // Integer division floors the size to whole megabytes, so only files under 5 MB
                // (5,242,880 bytes) can be toggled. For example, 5,242,879 bytes gives 4 and
                // passes, while 5,242,880 gives 5 and shows the tip text instead.
                if ((item.size / 1024) / 1024 < 5) {
                    // The count is adjusted first as if the toggle will succeed, and is checked
                    // against the limit afterwards.
                    if (!item.hasSelected) {
                        ++mTotalCount;
                    } else {
                        --mTotalCount;
                    }
                    // Deselecting always passes because it lowers the count. Selecting past the
                    // limit fails: with a max of 3 and 3 already chosen, the count rises to 4,
                    // which is undone below, and the flag is left unchanged.
                    if (mTotalCount <= mMaxCount) {
                        item.hasSelected = !item.hasSelected;
                        updateNumAndSize();
                        mFileAdapter.notifyDataSetChanged();
                    } else {
                        --mTotalCount;
                        show("最多选择" + mMaxCount + "个文件");
                    }
                } else {
                    show(((TextView) findViewById(R.id.tip)).getText().toString());
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    private String returnFileType(String key) {
        // Maps a file type string to its logic type and keeps it only if that type is in the
        // current list. An unlisted type, or a null list, yields null.
        String logicType = FileUtils.getAttachTypeImmediate(key);
        if (mAllFileTypes == null || !mAllFileTypes.contains(logicType)) {
            logicType = null;
        }
        return logicType;
    }

    /**
     * 更新选择的文件个数和总的文件大小
     */
    private void updateNumAndSize() {
        // Nothing is updated until at least one file has been grouped. The size sum covers
        // selected files in every group, not just the expanded one.
        if (mAllDatas != null && mAllDatas.size() > 0) {
            long size = 0;
            for (String key : mAllDatas.keySet()) {
                ArrayList<FileInfo> list = mAllDatas.get(key);
                for (FileInfo fItem : list) {
                    if (fItem.hasSelected) {
                        size += fItem.size;
                    }
                }
            }
            // The button shows the running count, and the label shows the summed size of all
            // selected files.
            mSubmitBtn.setText("完成(" + mTotalCount + ")");
            mTotalSizeTv.setText("已选" + FileInfo.showSize(size));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.RButton) {
            dismiss();
        } else if (v.getId() == R.id.submit) {
            // Selected files are collected across all groups, and the listener is called only when
            // at least one was chosen. The window is closed in every case.
            if (mListener != null && mAllDatas != null && mAllDatas.size() > 0) {
                ArrayList<FileInfo> choosedList = new ArrayList<>();
                // 遍历文件集合
                for (String key : mAllDatas.keySet()) {
                    ArrayList<FileInfo> list = mAllDatas.get(key);
                    // 遍历选择的文件
                    for (FileInfo fItem : list) {
                        if (fItem.hasSelected) {
                            choosedList.add(fItem);
                        }
                    }
                }
                if (choosedList.size() > 0) {
                    mListener.onChooseClick(choosedList);
                }
            }
            dismiss();
        }
    }

    public void show() {
        // The cast requires the window's context to be an Activity. The soft keyboard is hidden
        // before the window appears.
        KeyboardUtils.hideSoftInput((Activity) getContentView().getContext());
        showWindow();
    }

    class FileAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // Group positions index into mAllFileTypes, and each group's children are the list
            // stored in the map under that key.
            return mAllFileTypes == null ? 0 : mAllFileTypes.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A key with no list in the map counts as an empty group.
            return mAllDatas != null && mAllDatas.get(mAllFileTypes.get(groupPosition)) != null ? mAllDatas.get(mAllFileTypes.get(groupPosition)).size() : 0;
        }

        @Override
        public String getGroup(int groupPosition) {
            return mAllFileTypes == null ? null : mAllFileTypes.get(groupPosition);
        }

        @Override
        public FileInfo getChild(int groupPosition, int childPosition) {
            return mAllDatas != null && mAllDatas.get(mAllFileTypes.get(groupPosition)) != null ? mAllDatas.get(mAllFileTypes.get(groupPosition)).get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds() returns false, so ids are not tied to
            // particular files.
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
            GroupHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.form_file_group_item, parent, false);
                holder = new GroupHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // Because views are recycled, the arrow image is reset from the expanded state every
            // time the header is bound.
            holder.arrowBtn.setImageResource(isExpanded ? R.drawable.icon_open_list : R.drawable.arrow_btn);

            // 展示索引
            String type = getGroup(groupPosition);
            // The group label is picked by comparing the key to fixed strings; any other key shows
            // the generic label.
            if ("doc".equals(type)) {
                holder.name.setText("WORD");
            } else if ("xls".equals(type)) {
                holder.name.setText("EXCEL");
            } else if ("ppt".equals(type)) {
                holder.name.setText("PPT");
            } else if ("pdf".equals(type)) {
                holder.name.setText("PDF");
            } else if ("txt".equals(type)) {
                holder.name.setText("TXT");
            } else if ("picture".equals(type)) {
                holder.name.setText("IMAGE");
            } else {
                holder.name.setText("其他");
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.form_file_child_item, parent, false);
                holder = new ChildHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            FileInfo item = getChild(groupPosition, childPosition);
            // The radio image is set from hasSelected on every bind, so a recycled row never keeps
            // another file's state. The type icon is likewise picked from logicType, with a
            // generic icon for unmatched types.
            holder.status.setImageResource(item.hasSelected ? R.drawable.btn_list_radio_tp_pre : R.drawable.btn_list_radio_nor);

            // 展示图片
            if ("doc".equals(item.logicType)) {
                holder.type.setImageResource(R.drawable.img_file_word_72);
            } else if ("xls".equals(item.logicType)) {
                holder.type.setImageResource(R.drawable.img_file_excel_72);
            } else if ("ppt".equals(item.logicType)) {
                holder.type.setImageResource(R.drawable.img_file_ppt_72);
            } else if ("pdf".equals(item.logicType)) {
                holder.type.setImageResource(R.drawable.img_file_pdf_72);
            } else if ("txt".equals(item.logicType)) {
                holder.type.setImageResource(R.drawable.img_file_txt_72);
            } else if ("picture".equals(item.logicType)) {
                holder.type.setImageResource(R.drawable.img_file_image_72);
            } else {
                holder.type.setImageResource(R.drawable.img_file_other_72);
            }

            // 展示名字
            holder.name.setText(item.name);
            // 展示时间
            holder.time.setText(item.modifiedTime);
            // 展示大小
            holder.size.setText(FileInfo.showSize(item.size));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Caches a row's child views so each inflated row looks them up only once.
         */
        class ChildHolder {
            ImageView status;
            ImageView type;
            TextView name;
            TextView time;
            TextView size;

            public ChildHolder(View itemView) {
                status = (ImageView) itemView.findViewById(R.id.status);
                type = (ImageView) itemView.findViewById(R.id.type);
                name = (TextView) itemView.findViewById(R.id.name);
                time = (TextView) itemView.findViewById(R.id.time);
                size = (TextView) itemView.findViewById(R.id.size);
            }
        }

        class GroupHolder {
            ImageView arrowBtn;
            TextView name;

            public GroupHolder(View itemView) {
                arrowBtn = (ImageView) itemView.findViewById(R.id.arrowBtn);
                // The group title text sits in the view whose id is type in the group layout.
                name = (TextView) itemView.findViewById(R.id.type);
            }
        }
    }
}
