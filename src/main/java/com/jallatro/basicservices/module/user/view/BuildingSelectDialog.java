/*
 * Shows buildings as a bottom dialog with a RecyclerView, and keeps the chosen index on
 * OwnerQueryActivity so that reopening scrolls back to it. A tap records the index on the
 * activity, rebinds that row, passes the bean to the listener and closes the dialog. initEvents
 * uses the adapter that initViews creates, so initViews has to run first.
 */
package com.jallatro.basicservices.module.user.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.util.WindowDispaly;
import com.jallatro.base.base.BaseDialogFragment;
import com.jallatro.base.module.owner.model.BuildingInfo;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.adapter.BuildingSelectAdapter;
import com.jallatro.basicservices.module.user.ui.OwnerQueryActivity;

import java.util.List;

/**
 * Silences the lint check for a fragment whose constructor takes arguments.
 */
@SuppressLint("ValidFragment")
public class BuildingSelectDialog extends BaseDialogFragment {
    private RecyclerView mRecyclerView;
    private BuildingSelectAdapter mAdapter;
    private List<BuildingInfo.BuildBean> mDatas;
    private OnBuildItemClickListener mListener;
    private OwnerQueryActivity mActivity;

    public void setOnBuildItemClickListener(OnBuildItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Holds the caller's list and activity directly; the tapped position later indexes this same
     * list.
     */
    public BuildingSelectDialog(OwnerQueryActivity context, List<BuildingInfo.BuildBean> datas){
        mDatas = datas;
        mActivity = context;
    }

    @Override
    protected void initStyles() {
        // 1: no title
        setStyle(1, R.style.BottomDialog);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.building_select_dialog_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new BuildingSelectAdapter(R.layout.select_check_view_item, mDatas);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        // -1 means no building has been chosen yet, so the list keeps its default scroll.
        if (mActivity.getSelectBuildPos() != -1) {
            moveToPosition(manager, mRecyclerView, mActivity.getSelectBuildPos());
        }
    }

    @Override
    protected void initEvents() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BuildingInfo.BuildBean bean = mDatas.get(position);
                mActivity.setSelectBuildPos(position);
                // Rebinds the tapped row so it shows the new selection before the dialog closes.
                adapter.notifyItemChanged(position);
                // The listener has no null check, so setOnBuildItemClickListener must be called
                // before the user can tap a row.
                mListener.onClick(bean);
                dismiss();
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void initSettings() {
        super.initSettings();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount=0.5f;
        params.width= ViewGroup.LayoutParams.MATCH_PARENT;
        // The dialog takes 70% of the display height, for example (int)(1920 * 0.7) = 1344 pixels,
        // and sits at the bottom at full width.
        params.height=(int)(WindowDispaly.getHeight() * (0.7));
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * A target at or above the first visible row, or beyond the last one, is reached with
     * scrollToPosition. A visible target is scrolled up by its child's top offset so that it lands
     * at the top.
     */
    private void moveToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int n) {
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        if (n <= firstItem){
            mRecyclerView.scrollToPosition(n);
        }else if ( n <= lastItem ){
            // getChildAt counts from the first visible child, so with firstItem 3 and n 5 the
            // child index is 2.
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        }else{
            mRecyclerView.scrollToPosition(n);
        }
    }

    public interface OnBuildItemClickListener {
        void onClick(BuildingInfo.BuildBean bean);
    }
}
