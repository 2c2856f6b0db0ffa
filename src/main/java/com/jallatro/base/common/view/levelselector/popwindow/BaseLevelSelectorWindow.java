/*
 * Abstract popup holding a horizontal breadcrumb of TitleBeans above a vertical list of FileBeans.
 * Tapping a directory row adds it to the breadcrumb and asks the subclass to load its children
 * through requestData. Tapping an earlier breadcrumb entry drops the deeper entries and reloads
 * that level. initViews creates the lists and adapters that initEvents and initDatas then use.
 * Subclasses fill mFileBeanList, may add an "all" row with addAllItem, and handle reset and
 * confirm through onClick and mListener.
 */
package com.jallatro.base.common.view.levelselector.popwindow;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseNetPopupWindowV2;
import com.jallatro.base.common.view.levelselector.adapter.FileAdapter;
import com.jallatro.base.common.view.levelselector.adapter.TitleAdapter;
import com.jallatro.base.common.view.levelselector.bean.FileBean;
import com.jallatro.base.common.view.levelselector.bean.TitleBean;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLevelSelectorWindow extends BaseNetPopupWindowV2 implements View.OnClickListener {
    protected FileAdapter mFileAdapter;
    protected OnConfirmListener mListener;
    protected List<FileBean> mFileBeanList;
    protected List<TitleBean> mTitleBeanList;
    private RecyclerView mTitleRecyclerView;
    private RecyclerView mFileRecyclerView;
    protected TitleAdapter mTitleAdapter;
    /**
     * Name of the last level entered, whether from a directory row or a breadcrumb tap; addAllItem
     * copies it into the parentName of the "all" row.
     */
    private String mParentName;

    public BaseLevelSelectorWindow(Context context) {
        super(context);
        init();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.level_selector_window;
    }

    @Override
    protected void initViews() {
        createLoadingDialog(false, R.string.loading);
        mTitleRecyclerView = (RecyclerView) findViewById(R.id.title_rv);
        mTitleBeanList = new ArrayList<TitleBean>();
        mTitleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mTitleAdapter = new TitleAdapter(mTitleBeanList, R.layout.level_title_item);
        mTitleRecyclerView.setAdapter(mTitleAdapter);

        mFileRecyclerView = (RecyclerView) findViewById(R.id.file_rv);
        mFileBeanList = new ArrayList<FileBean>();
        mFileAdapter = new FileAdapter(mFileBeanList, R.layout.level_file_item);
        mFileRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mFileRecyclerView.setAdapter(mFileAdapter);
    }

    @Override
    protected void initEvents() {
        mFileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row becomes the selected one before the code checks its type, so even
                // a directory that is entered is marked.
                mFileAdapter.setSelect(position);
                // Files and the "all" entry are end choices and are only selected. A directory is
                // entered: it is added to the breadcrumb, its children are requested and it
                // becomes mParentName.
                if (FileBean.FILE_TYPE_FILE == mFileBeanList.get(position).fileType || (mFileBeanList.get(position).isAll)) {
                    mFileAdapter.setSelect(position);
                } else {
                    FileBean fileBean = mFileBeanList.get(position);
                    refreshTitle(fileBean);
                    requestData(fileBean);
                    mParentName = fileBean.name;
                }
            }
        });
        mFileAdapter.setArrowOnClicklistener(new FileAdapter.ArrowOnClickListener() {
            @Override
            public void onClick(int position) {
                // A tap on the left area only selects the row, so a directory can be chosen
                // without entering it.
                mFileAdapter.setSelect(position);
            }
        });

        mTitleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 点击当前选中的（最后一个）按钮，不进行任何响应
                if (position != mTitleBeanList.size() - 1) {
                    // With 4 titles and a tap on position 1, removeCount = 4 - 1 - 1 = 2, so two
                    // removeLast calls leave positions 0 and 1. Position 1 is then selected and
                    // its level is reloaded.
                    int count = mTitleAdapter.getItemCount();
                    int removeCount = count - position - 1;

                    for (int i = 0; i < removeCount; i++) {
                        mTitleAdapter.removeLast();
                    }

                    mTitleAdapter.setSelect(position);
                    TitleBean titleBean = mTitleAdapter.getItem(position);
                    requestData(titleBean);
                    mParentName = titleBean.name;
                }
            }
        });

        // Both buttons go to onClick, which does nothing here, so the reset and confirm behavior
        // comes from subclasses that override it.
        findViewById(R.id.reset).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // Seeds the breadcrumb with a root entry whose id is "-1". setFirstTitleName can rename it
        // later.
        FileBean fileBean = new FileBean();
        fileBean.name = "所有类别";
        fileBean.id = "-1";
        fileBean.childCount = "";
        refreshTitle(fileBean);
    }

    protected void setFirstTitleName(String titleName) {
        // Depends on the root entry that initDatas put at index 0.
        TitleBean titleBean = mTitleBeanList.get(0);
        titleBean.name = titleName;
        mTitleAdapter.notifyDataSetChanged();
    }

    protected void refreshTitle(FileBean fileBean) {
        TitleBean titleBean = new TitleBean();
        titleBean.id = fileBean.id;
        titleBean.name = fileBean.name;
        titleBean.count = fileBean.childCount;
        // The entry is added only when the breadcrumb is empty or its last id differs, so
        // re-entering the level already shown adds no duplicate. Every stored id must be non-null,
        // because equals is called on the last one.
        if (mTitleBeanList.size() <= 0 || !mTitleBeanList.get(mTitleBeanList.size() - 1).id.equals(titleBean.id)) {
            mTitleBeanList.add(titleBean);
            mTitleAdapter.notifyItemChanged(mTitleBeanList.size() - 1);
            // The new entry becomes the only selected title, and the breadcrumb scrolls toward its
            // end.
            mTitleAdapter.setSelect(mTitleAdapter.getItemCount() - 1);
            mTitleRecyclerView.smoothScrollToPosition(mTitleAdapter.getItemCount());
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Adds a preselected "all" row for the current level, with id proId, but does not notify the
     * adapter, so the caller has to refresh the list afterwards.
     */
    protected void addAllItem(String proId) {
            FileBean fileBean = new FileBean();
            fileBean.name = "全部";
            fileBean.isAll = true;
            fileBean.isSelect = true;
            fileBean.fileType = FileBean.FILE_TYPE_DIC;
            fileBean.id = proId;
            fileBean.parentName = mParentName;
            mFileBeanList.add(fileBean);
    }

    public void showAsDrop(View parent) {
        showWindow(parent);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        mListener = listener;
    }

    /**
     * Subclasses call it through mListener with the chosen FileBean.
     */
    public interface OnConfirmListener {
        public void onConfirm(FileBean bean);
    }

    /**
     * Receives a FileBean when a directory row is entered, or a TitleBean when a breadcrumb entry
     * is tapped, so implementations must check the type.
     */
    public abstract void requestData(Object obj);
}
