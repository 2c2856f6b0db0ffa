/*
 * Shows a category tree as up to three side-by-side list columns. Entries whose parent id is "-1"
 * fill the first column, and each later column lists the children of the entry picked in the
 * column before it. The constructor turns any preselected id into its chain of ancestors. Every
 * click on a column rewrites the shared selection fields and then rebuilds all three lists through
 * handleShowData, which also decides how many columns are visible and how wide each one is.
 * Submitting hands back the deepest chosen entry as an AttrValueB, but only when no deeper visible
 * column is still unchosen.
 */
package com.framework.template.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.framework.template.R;
import com.framework.template.adapter.ProblemClassAdapter;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataG;
import com.framework.template.model.value.AttrValueB;

import java.util.ArrayList;

public class ProblemClassWindow extends BaseListViewPopupWindow<InitDataG>  {
    /**
     * Second and third columns; the first column is the inherited mListView.
     */
    private ListView mListViewTwo,mListViewThree;
    /**选中的一级ID*/
    private String mPreIssueCategoryIdTwo = "",mPreIssueCategoryIdThree = "";
    /**选中的id*/
    private String mChoosedCategoryIdOne = "",mChoosedCategoryIdTwo = "",mChoosedCategoryIdThree = "";

    /**
     * Rows currently shown in each column. After initDatas these lists are cleared and refilled in
     * place and never reassigned, because each column's adapter is built on one of them.
     */
    private ArrayList<InitDataG> mShowDataOne,mShowDataTwo,mShowDataThree;
    private ProblemClassAdapter mProblemClassAdapterOne,mProblemClassAdapterTwo,mProblemClassAdapterThree;

    public ProblemClassWindow(Context context, OnChoosedListener listener, TemplateViewInfo data) {
        super(context, listener, data.title,null);
        // The init data is cast straight to a list of InitDataG, with no type check.
        mListData = (ArrayList<InitDataG>) data.initData;
        String categoryId = data.attrValue != null?((AttrValueB)data.attrValue).id:null;
        // This runs before init(), so the selection fields already hold the preselected path when
        // setup starts.
        findThreeLevelParentId(categoryId);
        init();
    }

    @Override
    public int bindLayoutId() {
        return R.layout.template_view_problem_listview;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mListViewTwo = findViewById(R.id.list2);
        mListViewThree = findViewById(R.id.list3);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        View submitView = findViewById(R.id.submit);
        submitView.setOnClickListener(this);

        // Columns two and three send clicks to the same onItemClick, which tells the columns apart
        // by view id.
        mListViewTwo.setOnItemClickListener(this);
        mListViewThree.setOnItemClickListener(this);
    }

    @Override
    public void initDatas() {
        mShowDataOne = new ArrayList<>();
        mShowDataTwo = new ArrayList<>();
        mShowDataThree = new ArrayList<>();

        // Each column gets its own adapter over its own list. Column one uses the inherited
        // setAdapter, and the other two use the overload that takes a ListView.
        mProblemClassAdapterOne = new ProblemClassAdapter(getContext(), mShowDataOne);
        setAdapter(mProblemClassAdapterOne);
        mProblemClassAdapterTwo = new ProblemClassAdapter(getContext(), mShowDataTwo);
        setAdapter(mListViewTwo,mProblemClassAdapterTwo);
        mProblemClassAdapterThree = new ProblemClassAdapter(getContext(), mShowDataThree);
        setAdapter(mListViewThree,mProblemClassAdapterThree);

        handleShowData();

        // When no column has any rows, the empty view is shown and submit is hidden so nothing can
        // be sent.
        if((mShowDataOne == null || mShowDataOne.isEmpty()) && (mShowDataTwo == null || mShowDataTwo.isEmpty()) && (mShowDataThree == null || mShowDataThree.isEmpty())) {
            findViewById(R.id.list_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.submit).setVisibility(View.GONE);
        }
        dismissLoadingDialog();
    }

    /**
     * Rebuilds the three row lists from mListData and the selection fields, then sets visibility,
     * weights and adapter state. mPreIssueCategoryIdTwo and mPreIssueCategoryIdThree name the
     * parents whose children fill columns two and three. The chosen ids mark the pick in each
     * column, with "" meaning no pick. Column two is filled only when column one has rows, and
     * column three only when column two has rows, so a column is shown only when every column to
     * its left is shown too.
     */
    private void handleShowData() {
        // Each flag records whether its column received at least one row; together they pick the
        // layout branch below.
        boolean isHashData1 = false,isHashData2 = false,isHashData3 = false;
        if(mListData != null && mListData.size() > 0) {
            mShowDataOne.clear();
            for (InitDataG item : mListData) {
                if("-1".equals(item.parIssueCategoryId)) {
                    mShowDataOne.add(item);
                    isHashData1 = true;
                }
            }
            if(mShowDataOne.size() > 0) {
                mShowDataTwo.clear();
                // With no parent set yet, column two defaults to the children of the first
                // top-level entry.
                if(TextUtils.isEmpty(mPreIssueCategoryIdTwo)) mPreIssueCategoryIdTwo = mShowDataOne.get(0).issueCategoryId;
                for (InitDataG item : mListData) {
                    if(mPreIssueCategoryIdTwo.equals(item.parIssueCategoryId)) {
                        mShowDataTwo.add(item);
                        isHashData2 = true;
                    }
                }
            }
            if(mShowDataTwo !=null && mShowDataTwo.size() > 0) {
                mShowDataThree.clear();
                // Column three stays empty, and so hidden, until a column-two entry is picked or
                // preselected.
                if(!TextUtils.isEmpty(mPreIssueCategoryIdThree)) {
                    for (InitDataG item : mListData) {
                        if(mPreIssueCategoryIdThree.equals(item.parIssueCategoryId)) {
                            mShowDataThree.add(item);
                            isHashData3 = true;
                        }
                    }
                }
            }
        }
        // All three columns have rows, so their widths are 2:3:3. If nothing is chosen yet, column
        // one's choice defaults to the first top-level id, the same entry column two defaulted to.
        if(isHashData1 && isHashData2 && isHashData3) {
            if(TextUtils.isEmpty(mChoosedCategoryIdOne)) mChoosedCategoryIdOne = mShowDataOne.get(0).issueCategoryId;
            mListView.setVisibility(View.VISIBLE);
            mListViewTwo.setVisibility(View.VISIBLE);
            mListViewThree.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mListView.getLayoutParams();
            param.weight = 2;
            mListView.setLayoutParams(param);
            param = (LinearLayout.LayoutParams) mListViewTwo.getLayoutParams();
            param.weight = 3;
            mListViewTwo.setLayoutParams(param);
            param = (LinearLayout.LayoutParams) mListViewThree.getLayoutParams();
            param.weight = 3;
            mListViewThree.setLayoutParams(param);
            // The last visible column's adapter receives 1, and each column before it receives 0,
            // each together with that column's chosen id.
            mProblemClassAdapterOne.setUpdateData(0,mChoosedCategoryIdOne);
            mProblemClassAdapterTwo.setUpdateData(0,mChoosedCategoryIdTwo);
            mProblemClassAdapterThree.setUpdateData(1,mChoosedCategoryIdThree);
        }else if(isHashData1 && isHashData2) {
            if(TextUtils.isEmpty(mChoosedCategoryIdOne)) mChoosedCategoryIdOne = mShowDataOne.get(0).issueCategoryId;
            mListView.setVisibility(View.VISIBLE);
            mListViewTwo.setVisibility(View.VISIBLE);
            mListViewThree.setVisibility(View.GONE);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mListView.getLayoutParams();
            param.weight = 3;
            mListView.setLayoutParams(param);
            param = (LinearLayout.LayoutParams) mListViewTwo.getLayoutParams();
            param.weight = 4;
            mListViewTwo.setLayoutParams(param);
            mProblemClassAdapterOne.setUpdateData(0,mChoosedCategoryIdOne);
            mProblemClassAdapterTwo.setUpdateData(1,mChoosedCategoryIdTwo);
        }else{
            mListView.setVisibility(View.VISIBLE);
            mListViewTwo.setVisibility(View.GONE);
            mListViewThree.setVisibility(View.GONE);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mListView.getLayoutParams();
            param.weight = 1;
            mListView.setLayoutParams(param);
            mProblemClassAdapterOne.setUpdateData(1,mChoosedCategoryIdOne);
        }
    }

    /**
     * 根据已选中的分类ID，找到一级，二级的父ID
     * @param childId 已选中的分类ID
     * */
    private void findThreeLevelParentId(String childId) {
        // Walks up mListData by id. Example: with A (parent "-1"), B (parent A) and C (parent B),
        // childId C finds C, then B, whose parent A is not "-1", then A. That gives chosen ids A,
        // B, C and column parents A and B. An id not in the list, or a chain that breaks, leaves
        // every field empty.
        if(TextUtils.isEmpty(childId) || null == mListData) return;
        for (InitDataG fItem :mListData) {
            if(fItem.issueCategoryId.equals(childId)){
                // A top-level pick still opens its children in column two, but no column-two entry
                // is chosen.
                if("-1".equals(fItem.parIssueCategoryId)) {
                    //当前是一级
                    mPreIssueCategoryIdTwo = childId;
                    mChoosedCategoryIdOne = childId;
                    return;
                }else{
                    String twoTmp = fItem.parIssueCategoryId;
                    for (InitDataG sItem : mListData) {
                        if(sItem.issueCategoryId.equals(twoTmp)) {
                            if("-1".equals(sItem.parIssueCategoryId)) {
                                //当前是二级
                                mChoosedCategoryIdOne = twoTmp;
                                mChoosedCategoryIdTwo = childId;
                                mPreIssueCategoryIdTwo = twoTmp;
                                return;
                            }else{
                                //当前是三级
                                String oneTmp = sItem.parIssueCategoryId;
                                for (InitDataG tItem : mListData) {
                                    if(tItem.issueCategoryId.equals(oneTmp)) {
                                        mChoosedCategoryIdOne = oneTmp;
                                        mChoosedCategoryIdTwo = twoTmp;
                                        mChoosedCategoryIdThree = childId;

                                        mPreIssueCategoryIdTwo = oneTmp;
                                        mPreIssueCategoryIdThree = twoTmp;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click in column one clears the deeper choices and column three's parent, so column
        // three hides until a column-two entry is picked.
        if(parent.getId() == R.id.list) {
            if(mShowDataOne !=null && mShowDataOne.size() > 0) {
                InitDataG item = mShowDataOne.get(position);
                mChoosedCategoryIdOne = item.issueCategoryId;
                mChoosedCategoryIdTwo = "";
                mChoosedCategoryIdThree = "";

                mPreIssueCategoryIdTwo = item.issueCategoryId;
                mPreIssueCategoryIdThree = "";
            }
        }else if(parent.getId() == R.id.list2) {
            // The picked column-two id becomes column three's parent, and any earlier column-three
            // choice is dropped.
            if(mShowDataTwo !=null && mShowDataTwo.size() > 0) {
                InitDataG item = mShowDataTwo.get(position);
                mChoosedCategoryIdTwo = item.issueCategoryId;
                mChoosedCategoryIdThree = "";
                mPreIssueCategoryIdThree = item.issueCategoryId;
            }
        }else if(parent.getId() == R.id.list3) {
            if(mShowDataThree !=null && mShowDataThree.size() > 0) {
                InitDataG item = mShowDataThree.get(position);
                mChoosedCategoryIdThree = item.issueCategoryId;
            }
        }

        // The columns are rebuilt after every click, even when the clicked list had no rows.
        handleShowData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.submit) {
            if(mListener != null) {
                // The result is the deepest level that has a non-empty choice.
                String resultId = "";
                if(!TextUtils.isEmpty(mChoosedCategoryIdThree)) {
                    resultId = mChoosedCategoryIdThree;
                }else if(!TextUtils.isEmpty(mChoosedCategoryIdTwo)) {
                    resultId = mChoosedCategoryIdTwo;
                    // If a deeper column is visible but nothing in it is chosen, the window stays
                    // open for that pick.
                    if(mListViewThree.getVisibility() == View.VISIBLE) {
                        //当前也有三级，必须选中三级
                        return;
                    }
                }else if(!TextUtils.isEmpty(mChoosedCategoryIdOne)) {
                    resultId = mChoosedCategoryIdOne;
                    if(mListViewTwo.getVisibility() == View.VISIBLE) {
                        //当前也有二级，必须选中二级或者三级
                        return;
                    }
                }else{
                    // Nothing is chosen at any level, so the window stays open.
                    return;
                }
                // The display value comes from the InitDataG with the result id. If no entry
                // matches, the listener is not called, but the window still closes.
                for (InitDataG item : mListData) {
                    if(item.issueCategoryId.equals(resultId)) {
                        AttrValueB bValue = new AttrValueB();
                        bValue.id = resultId;
                        bValue.value = item.issueCategoryValue;
                        mListener.onChooseClick(bValue);
                        break;
                    }

                }
                dismiss();
            }
        }
    }
}
