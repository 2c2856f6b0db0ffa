/*
 * Lets the user pick posts from an organisation tree, with a horizontal breadcrumb of organisation
 * names above the posts of the current organisation. On data load it asks for the whole
 * organisation tree and for the posts of the user's job community. Both replies arrive in
 * onProcessSuccessResult, which fills the breadcrumb and restores check marks from
 * mHasSelectedIds. Choosing another organisation in the window rebuilds the breadcrumb and reloads
 * the posts. Each selection is passed to the activity, and the activity can clear one or all
 * selections through the public methods.
 */
package com.jallatro.order.module.order.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.divider.HorizontalDividerItemDecoration;
import com.framework.lib.adapter.recycler.divider.VerticalDividerItemDecoration;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.OrganHorizontalAdapter;
import com.jallatro.order.module.order.adapter.OrganPostAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.OrganInfo;
import com.jallatro.order.module.order.model.OrganPostsInfo;
import com.jallatro.order.module.order.ui.LookPostUserActivity;
import com.jallatro.order.module.order.view.window.OrganizationWindow;

import java.util.ArrayList;
import java.util.List;

public class AddPostsFragment extends BaseFragment implements View.OnClickListener {
    public static final int SINGLE_CHOOSE = 1;  // 一次只能选择一个岗位
    public static final int MULI_CHOOSE = 2;    // 可以选择多个岗位
    public static final String MODEL_EXTRA = "model_extra"; //启动模式
    public static final String SELECTED_POSTS_EXTRA = "select_posts_extra"; //已选择的ids

    private RecyclerView mOrganRv;
    private RecyclerView mPostRv;
    private OrganHorizontalAdapter mOrganHorizontalAdapter;
    private OrganPostAdapter mOrganPostAdapter;
    private OrganInfo mAllOrgansData;
    private List<OrganPostsInfo> mOrganPosts;
    /**
     * Breadcrumb names; this same list object backs mOrganHorizontalAdapter, so it is changed in
     * place and the adapter is then notified.
     */
    private List<String> mCurOrgans;
    private int mCurrentModel = SINGLE_CHOOSE;  // 默认当前模式为单选
    /**
     * Ids of the selected posts; the list outlives organisation switches and is used to restore
     * check marks whenever a new post list arrives.
     */
    private ArrayList<String> mHasSelectedIds;

    public static AddPostsFragment getInstance(Bundle bundle) {
        AddPostsFragment fragment = new AddPostsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_add_post_fragment;
    }

    @Override
    protected void initBundles(Bundle bundle) {
        if (bundle != null) {
            // A missing mode falls back to 1 (SINGLE_CHOOSE); a missing id list leaves the field
            // null until initDatas replaces it with an empty list.
            mCurrentModel = bundle.getInt(MODEL_EXTRA, 1);
            mHasSelectedIds = bundle.getStringArrayList(SELECTED_POSTS_EXTRA);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mOrganRv = (RecyclerView) findViewById(R.id.organ_rv);
        mPostRv = (RecyclerView) findViewById(R.id.post_rv);
        mOrganRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mCurOrgans = new ArrayList<>();
        mOrganHorizontalAdapter = new OrganHorizontalAdapter(mCurOrgans);

        RecyclerView.ItemDecoration decoration = new VerticalDividerItemDecoration.Builder(getContext())
                .drawable(R.drawable.btn_list_arrow)
                .marginResId(R.dimen.x36)
                .sizeResId(R.dimen.x16)
                .build();
        mOrganHorizontalAdapter.addItemDecoration(decoration);
        mOrganHorizontalAdapter.bindToRecyclerView(mOrganRv);

        mPostRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The post list is handed over later, through refresh, once the QUERY_ORGAN_POSTS reply
        // arrives; the adapter also gets the mode so it can draw rows for it.
        mOrganPostAdapter = new OrganPostAdapter(mOrganPosts, mCurrentModel);
        decoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.common_line2)
                .sizeResId(R.dimen.x1)
                .visibilityProvider(mOrganPostAdapter)
                .build();
        mOrganPostAdapter.addItemDecoration(decoration);
        mOrganPostAdapter.bindToRecyclerView(mPostRv);
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        //切换组织
        findViewById(R.id.change_iv).setOnClickListener(this);
        //岗位针对选中事件
        mOrganPostAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                if (R.id.check_iv == view.getId() || R.id.name_tv == view.getId()) {
                    OrganPostsInfo item = (OrganPostsInfo) adapter.getItem(position);
                    // Single choice only forwards the tapped post to the activity without changing
                    // its check state; multi choice flips the check, redraws, updates the id list
                    // and then forwards it.
                    if (SINGLE_CHOOSE == mCurrentModel) {
                        sendMessageToActivity(SINGLE_CHOOSE, item);
                    } else {
                        item.isChecked = !item.isChecked;
                        adapter.notifyDataSetChanged();
                        updateSelectedIds(item);
                        sendMessageToActivity(MULI_CHOOSE, item);
                    }
                } else if (R.id.look_users_tv == view.getId()) {   // 查看后选岗位下的所有人员
                    Intent in = new Intent(getActivity(), LookPostUserActivity.class);
                    in.putExtra("extra_data1", ((OrganPostsInfo) adapter.getItem(position)).postId);
                    startActivity(in);
                }

            }
        });

    }

    @Override
    protected void initDatas() {
        if (mHasSelectedIds == null)
            mHasSelectedIds = new ArrayList<>();
        requestOrganList();
        requestPostList(UserInfoPreferences.getInstance().getJobCommunityId());
    }

    @Override
    protected void visibleToRefreshData() {

    }

    /**
     * 获取顶级组织包含子组织列表
     */
    private void requestOrganList() {
        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_ALL_ORGAN_INFO_BY_ORGANID,
                UserInfoPreferences.getInstance().getJobCommunityId());
    }

    /**
     * 获取该组织下的岗位信息
     */
    private void requestPostList(String organId) {
        // isTopOrgan is true only once the organisation tree is stored and organId matches its
        // root; on the first call from initDatas the tree has not been stored yet, so false is
        // sent.
        boolean isTopOrgan = false;
        if (mAllOrgansData != null)
            isTopOrgan = organId.equals(mAllOrgansData.organId);
        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_ORGAN_POSTS, organId,
                isTopOrgan);
    }

    @Override
    public void onClick(View v) {
        if (R.id.change_iv == v.getId()) {
            // The window can only open once the organisation tree has arrived.
            if (null != mAllOrgansData) {
                OrganizationWindow organizationWindow = new OrganizationWindow(getContext(), mAllOrgansData, new OrganizationWindow.OnChoosedOrganListener() {
                    @Override
                    public void callBackOrgan(List<OrganInfo> treeList) {
                        mCurOrgans.clear();
                        if (null != treeList && !treeList.isEmpty()) {
                            // The breadcrumb becomes the names of the chosen path in order, and
                            // the last element's id decides the posts to load; for a path [A, B,
                            // C] it shows A, B, C and requests C's posts. An empty path clears the
                            // breadcrumb and loads nothing.
                            String newOrganId = null;
                            for (OrganInfo item : treeList) {
                                newOrganId = item.organId;
                                mCurOrgans.add(item.organName);
                            }
                            showLoadingDialog();
                            requestPostList(newOrganId);
                        }
                        mOrganHorizontalAdapter.notifyDataSetChanged();
                    }
                });
                organizationWindow.showWindow();
            }
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // One loading dialog covers both requests, so it is dismissed for every reply, whether it
        // succeeded or failed.
        dismissLoadingDialog();
        // A result code of 0 means success; any other code shows the server's description instead.
        if (response.getResultCode() == 0) {
            if (OrderRequestSetting.QUERY_ALL_ORGAN_INFO_BY_ORGANID == request.getActionId()) {
                mAllOrgansData = (OrganInfo) response.getResultData();
                findOwnerOrganTree(mAllOrgansData, UserInfoPreferences.getInstance().getJobCommunityId());
                mOrganHorizontalAdapter.notifyDataSetChanged();
            } else if (OrderRequestSetting.QUERY_ORGAN_POSTS == request.getActionId()) {
                mOrganPosts = (List<OrganPostsInfo>) response.getResultData();
                // For each selected id, only the first post with that id and level 1 is marked
                // checked; matches at other levels stay unchecked.
                if (null != mHasSelectedIds && !mHasSelectedIds.isEmpty() && null != mOrganPosts && !mOrganPosts.isEmpty()) {
                    for (String id : mHasSelectedIds) {
                        for (OrganPostsInfo item : mOrganPosts) {
                            if (item.postId.equals(id) && 1 == item.level) {
                                item.isChecked = true;
                                break;
                            }
                        }
                    }
                }

                mOrganPostAdapter.refresh(mOrganPosts);
                // The empty view is set once, on the first post reply, and kept for later ones.
                if (mOrganPostAdapter.getEmptyView() == null) {
                    mOrganPostAdapter.setEmptyView(R.layout.common_empty);
                }
            }
        } else {
            show(response.getResultDesc());
        }

    }

    /**
     * 寻找初始够组织信息
     *
     * @param trees
     * @param curOrganId
     */
    private void findOwnerOrganTree(OrganInfo trees, String curOrganId) {
        // Adds the name of each node on the way down and stops at the node whose id matches or at
        // a node with no children. It follows only the first child at each level, so for root R
        // with first child X it adds R, then X, and a matching id that is not on that first-child
        // path is never reached.
        if (null != trees) {
            mCurOrgans.add(trees.organName);
            if (trees.organId.equals(curOrganId) || trees.childCount <= 0)
                return;
            OrganInfo first = trees.children.get(0);
            findOwnerOrganTree(first, curOrganId);
        }
    }

    /**
     * 根据选中的id移除选中状态
     *
     * @param id
     */
    public void removeCheckStatus(String id) {
        // With no posts loaded it only drops the id from the selected list before returning.
        if (null == mOrganPosts || mOrganPosts.isEmpty()) {
            if (null != mHasSelectedIds)
                mHasSelectedIds.remove(id);
            return;
        }
        // Only the first level-1 post with this id is unchecked, and the id is removed from the
        // selected list whether or not a post matched.
        boolean hasFind = false;
        for (OrganPostsInfo item : mOrganPosts) {
            if (item.postId.equals(id) && 1 == item.level) {
                item.isChecked = false;
                hasFind = true;
                break;
            }
        }

        if (null != mHasSelectedIds)
            mHasSelectedIds.remove(id);

        // The list is redrawn only if a loaded post actually changed.
        if (hasFind)
            mOrganPostAdapter.notifyDataSetChanged();
    }

    /**
     * 取消所有选择
     */
    public void clearCheckStatus() {
        // As above, with no posts loaded only the selected ids are cleared.
        if (null == mOrganPosts || mOrganPosts.isEmpty()) {
            if (null != mHasSelectedIds)
                mHasSelectedIds.clear();
            return;
        }

        // Every loaded post is unchecked, whatever its level.
        for (OrganPostsInfo item : mOrganPosts) {
            item.isChecked = false;
        }
        if (null != mHasSelectedIds)
            mHasSelectedIds.clear();
        mOrganPostAdapter.notifyDataSetChanged();
    }

    /**
     * Runs right after the check flag has been flipped: a newly checked post adds its id, and an
     * unchecked one removes the first matching entry.
     */
    private void updateSelectedIds(OrganPostsInfo item) {
        if (null == mHasSelectedIds) {
            mHasSelectedIds = new ArrayList<>();
        }
        if (item.isChecked) {
            mHasSelectedIds.add(item.postId);
        } else {
            mHasSelectedIds.remove(item.postId);
        }
    }

}
