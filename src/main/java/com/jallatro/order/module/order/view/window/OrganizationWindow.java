/*
 * Right-to-left sliding popup for drilling into an organization tree. A horizontal breadcrumb
 * shows the path from the root, and a vertical list shows the current node's children. Tapping a
 * child's name or arrow descends into it, tapping a breadcrumb goes back up, and the check icon
 * single-selects a child. OK appends the checked child to the path and hands the path list to the
 * listener. The two lists the adapters were built on are changed in place and then notified, never
 * reassigned.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.divider.HorizontalDividerItemDecoration;
import com.framework.lib.adapter.recycler.divider.VerticalDividerItemDecoration;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;
import com.jallatro.order.module.order.adapter.OrganHorizontalForPpwAdapter;
import com.jallatro.order.module.order.adapter.OrganVerticalAdapter;
import com.jallatro.order.module.order.model.OrganInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrganizationWindow extends BasePopupWindowV2 implements View.OnClickListener {

    private List<OrganInfo> mCurOrganData;
    private RecyclerView mOrganTreeRv;
    private RecyclerView mCurOrgansRv;
    private OrganHorizontalForPpwAdapter mOrganHorizontalAdapter;
    private OrganVerticalAdapter mOrganVerticalAdapter;
    /**
     * Root node from the constructor; its children form the first level shown.
     */
    private OrganInfo mAllOrganDatas;
    /**
     * The path from the root to the current level, drawn as breadcrumbs; this same list is what
     * callBackOrgan receives.
     */
    private List<OrganInfo> mOrganTreeDatas;
    private OnChoosedOrganListener mOnChoosedOrganListener;

    public interface OnChoosedOrganListener {
        void callBackOrgan(List<OrganInfo> checkedOrgan);
    }

    public OrganizationWindow(Context context, OrganInfo orginData, OnChoosedOrganListener listener) {
        super(context);
        mOnChoosedOrganListener = listener;
        mAllOrganDatas = orginData;
        init();
    }


    @Override
    protected int bindLayoutId() {
        return R.layout.order_organization_tree_ppw;
    }

    @Override
    protected int bindAnimationOrRes() {
        return R.style.RightToLeftAnim;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        fullScreen(false);
        // Tapping outside does not close the window; only LButton or a successful OK does.
        outSideDismissEnable(false);
    }


    @Override
    protected void initViews() {
        TextView title=(TextView) findViewById(R.id.title);
        title.setText("组织机构");
        Button rBtn=(Button)findViewById(R.id.RButton);
        rBtn.setVisibility(View.VISIBLE);
        rBtn.setText(R.string.ok);
        mOrganTreeRv = (RecyclerView) findViewById(R.id.organ_tree_rv);
        mCurOrgansRv = (RecyclerView) findViewById(R.id.cur_organ_rv);
        mOrganTreeRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mCurOrgansRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter keeps this list, so later code changes its contents instead of replacing the
        // field.
        mOrganHorizontalAdapter = new OrganHorizontalForPpwAdapter(mOrganTreeDatas = new ArrayList<>());
        // Breadcrumbs are separated by an arrow drawable.
        mOrganHorizontalAdapter.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext()).drawable(R.drawable.btn_list_arrow).marginResId(R.dimen.x36).sizeResId(R.dimen.x16).build());
        mOrganHorizontalAdapter.bindToRecyclerView(mOrganTreeRv);
        mOrganVerticalAdapter = new OrganVerticalAdapter(mCurOrganData = new ArrayList<>());
        mOrganVerticalAdapter.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).colorResId(R.color.common_line2).sizeResId(R.dimen.x1).build());
        mOrganVerticalAdapter.bindToRecyclerView(mCurOrgansRv);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.RButton).setOnClickListener(this);
        mOrganHorizontalAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // drop every breadcrumb after the clicked one
                int index=0;
                // Removes every entry after the tapped one: with path [root, A, B, C] and position
                // 1, indices 2 and 3 go, leaving [root, A]. Iterator.remove avoids
                // ConcurrentModificationException.
                for(Iterator<OrganInfo> it=mOrganTreeDatas.iterator(); it.hasNext();index++){
                    it.next();
                    if(position<index){
                        it.remove();
                    }
                }
                mOrganHorizontalAdapter.notifyDataSetChanged();
                // needAddTop is false because the tapped node is already the last breadcrumb.
                updateBottomList(adapter,position,false);
            }
        });

        mOrganVerticalAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (R.id.check_iv == view.getId()) {
                    List<OrganInfo> organInfoList = adapter.getData();
                    for(int i=0;i<organInfoList.size();i++){
                        // Single selection: only the tapped child stays checked.
                        organInfoList.get(i).isChecked= i==position;
                    }
                    mOrganVerticalAdapter.notifyDataSetChanged();
                } else if (R.id.name_tv == view.getId() || R.id.arrow_iv == view.getId()) {
                    updateBottomList(adapter,position,true);
                }
            }
        });
    }

    /**
     * adapter is either the breadcrumb adapter or the child-list adapter, and position indexes its
     * data. A node with childCount 0 is ignored, so leaves cannot be entered. Otherwise its
     * children replace the child list, and with needAddTop the node is also appended to the path.
     */
    private void updateBottomList(BaseQuickAdapter adapter,int position,boolean needAddTop) {
        OrganInfo organInfo = (OrganInfo) adapter.getItem(position);
        if (organInfo.childCount > 0) {
            if (!mCurOrganData.isEmpty()) {
                for (Iterator<OrganInfo> iterator = mCurOrganData.iterator(); iterator.hasNext(); ) {
                    // Clears checks on the children being replaced so that revisiting this level
                    // starts with nothing checked.
                    iterator.next().isChecked = false;
                }
            }
            mCurOrganData.clear();
            mCurOrganData.addAll(organInfo.children);
            mOrganVerticalAdapter.notifyDataSetChanged();
            if(needAddTop) {
                mOrganTreeDatas.add(organInfo);
                mOrganHorizontalAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initDatas() {
        // A null root leaves both lists empty, and OK then does nothing because of its isEmpty
        // check.
        if (mAllOrganDatas != null) {
            mOrganTreeDatas.add(mAllOrganDatas);
            mOrganHorizontalAdapter.notifyDataSetChanged();
            mCurOrganData.addAll(mAllOrganDatas.children);
            mOrganVerticalAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.LButton == v.getId()) {
            dismiss();
        } else if (R.id.RButton == v.getId() && mCurOrganData != null && !mCurOrganData.isEmpty()) {
            if (mOnChoosedOrganListener != null) {
                for (OrganInfo organInfo : mCurOrganData) {
                    if (organInfo.isChecked) {
                        // The first checked child is appended to the path and unchecked; if none
                        // is checked, the path is sent unchanged.
                        mOrganTreeDatas.add(organInfo);
                        organInfo.isChecked = false;
                        break;
                    }
                }
                mOnChoosedOrganListener.callBackOrgan(mOrganTreeDatas);
                dismiss();
            }
        }
    }

}
