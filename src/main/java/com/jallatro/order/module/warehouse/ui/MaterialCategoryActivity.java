/*
 * Presents a pick-one screen for goods categories, loaded one level at a time from a warehouse
 * network action: a horizontal breadcrumb strip shows the levels above a vertical list of the
 * current level's entries. Callers open it with start for a result, initViews and initRecyclerView
 * build the two lists with a root crumb, and initDatas issues the first request, whose response
 * lands in onProcessSuccessResult. On that first non-empty response the returned entries are kept
 * as the full set, the breadcrumb is rebuilt from the intent's upTypeId and typeLevel, and the
 * list is narrowed to children of the deepest crumb. Tapping entries with children drills down,
 * tapping an earlier crumb trims back, and confirm or a search result returns the chosen id,
 * parent id and level with RESULT_OK.
 */
package com.jallatro.order.module.warehouse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.action.WarehouseSetting;
import com.jallatro.order.module.warehouse.adapter.CategoryFileAdapter;
import com.jallatro.order.module.warehouse.adapter.TitleAdapter;
import com.jallatro.order.module.warehouse.logic.WarehouseProcessor;
import com.jallatro.order.module.warehouse.model.CategoryFileInfo;
import com.jallatro.order.module.warehouse.model.MaterialCategoryInfo;
import com.jallatro.order.module.warehouse.model.TitleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialCategoryActivity extends BaseActivity
{
    /**
     * Request code passed to startActivityForResult by start; callers compare against it when the
     * result arrives.
     */
    public static final int REQUEST_CODE = 200;
    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mTitleTv;
    private RecyclerView mTitleRecyclerView;
    private RecyclerView mFileRecyclerView;
    private View mEmptyView;
    protected TitleAdapter mTitleAdapter;
    protected CategoryFileAdapter mFileAdapter;
    /**
     * Backs the breadcrumb adapter, which receives this same list, so clearing or adding here
     * followed by a notify call changes what the strip shows.
     */
    protected List<TitleInfo> mTitleBeanList = new ArrayList<>();
    /**
     * Backs the entry adapter; cleared and refilled on every successful response.
     */
    protected List<CategoryFileInfo> mFileBeanList = new ArrayList<>();
    private LinearLayoutManager mTitleManager;
    private LinearLayoutManager mFileManager;
    /**
     * Entry id from the intent that gets pre-selected, and only while mFirstLoad is still true.
     */
    private String mSearchGoodsTypeId;
    private String mParentName;
    /**
     * Filled by findUpLevel from the nearest ancestor upward, then reversed so the crumbs read
     * root to leaf.
     */
    private List<TitleInfo> mTitleList = new ArrayList<>();
    // 所有分类
    private List<MaterialCategoryInfo.GoodsTypeListBean> mAllCategory = new ArrayList<>();
    /**
     * Stays true until the first successful non-empty response, so an empty first response leaves
     * the breadcrumb rebuild, filtering and pre-selection for the next one.
     */
    private boolean mFirstLoad = true;
    private LinearLayout mSearchLl;

    /**
     * upTypeId and typeLevel travel as ints and are read back with a default of -1;
     * searchGoodsTypeId travels as a string and is compared with string ids.
     */
    public static void start(Activity context, String title, int upTypeId, int typeLevel, String searchGoodsTypeId)
    {
        Intent starter = new Intent(context, MaterialCategoryActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("upTypeId", upTypeId);
        starter.putExtra("typeLevel", typeLevel);
        starter.putExtra("searchGoodsTypeId", searchGoodsTypeId);
        context.startActivityForResult(starter, REQUEST_CODE);
    }

    @Override
    protected int bindLayoutId()
    {
        return R.layout.material_category_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        mSearchLl = (LinearLayout) findViewById(R.id.search_ll);
        mTitleTv = (TextView) findViewById(R.id.title);
        mLeftBtn = (Button) findViewById(R.id.LButton);
        mRightBtn = (Button) findViewById(R.id.RButton);
        mEmptyView = findViewById(R.id.empty_view);
        mLeftBtn.setText(R.string.cancel_text);
        mLeftBtn.setCompoundDrawables(null, null, null, null);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(R.string.confirm_text);
        mTitleTv.setText(getIntent().getStringExtra("title"));
        // The dialog is prepared here; loadData shows it before each request and the success
        // callback dismisses it.
        createLoadingDialog(true, R.string.loading);
        initRecyclerView();
    }

    private void initRecyclerView()
    {
        mTitleRecyclerView = findViewById(com.jallatro.base.R.id.title_rv);
        mTitleManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mTitleRecyclerView.setLayoutManager(mTitleManager);
        mTitleAdapter = new TitleAdapter(R.layout.level_title_view_item, mTitleBeanList);
        mTitleRecyclerView.setAdapter(mTitleAdapter);

        mFileRecyclerView = findViewById(com.jallatro.base.R.id.file_rv);
        mFileAdapter = new CategoryFileAdapter(R.layout.level_file_view_item, mFileBeanList);
        mFileManager = new LinearLayoutManager(this);
        mFileRecyclerView.setLayoutManager(mFileManager);
        mFileRecyclerView.setAdapter(mFileAdapter);
        // 初始化第一层标题
        setFirstTitleData();
    }

    @Override
    protected void initEvents()
    {
        mLeftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // getSelect yields null when no entry is selected, which is the case the prompt
                // below covers.
                CategoryFileInfo selectFile = (CategoryFileInfo) mFileAdapter.getSelect();
                if (selectFile == null)
                {
                    show(findString(R.string.please_select_category));
                } else
                {
                    Intent intent = new Intent();
                    // Same result keys as the search forwarding in onActivityResult: goodsTypeId
                    // as a string, upTypeId and typeLevel from the entry.
                    intent.putExtra("goodsTypeId", selectFile.id);
                    intent.putExtra("upTypeId", selectFile.upTypeId);
                    intent.putExtra("typeLevel", selectFile.typeLevel);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        mSearchLl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CategorySearchActivity.start(MaterialCategoryActivity.this);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        mFileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                mFileAdapter.setSelect(position);
                // fileType comes from the entry's children count; 0 means a leaf that is only
                // selected, anything else pushes a crumb and requests that entry's children.
                if (mFileBeanList.get(position).fileType == 0)
                {
                    mFileAdapter.setSelect(position);
                } else
                {
                    CategoryFileInfo fileBean = mFileBeanList.get(position);
                    refreshTitle(fileBean);
                    loadData(fileBean.id, "");
                    mParentName = fileBean.name;
                }
            }
        });

        mFileAdapter.setArrowOnClicklistener(new CategoryFileAdapter.ArrowOnClickListener()
        {
            @Override
            public void onClick(int position)
            {
                mFileAdapter.setSelect(position);
            }
        });
        mTitleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                // Tapping the last crumb does nothing because its level is already shown.
                if (position != (mTitleBeanList.size() - 1))
                {

                    int count = mTitleAdapter.getItemCount();
                    // With four crumbs and a tap on position 1, removeCount is 4 - 1 - 1 = 2, so
                    // the last two crumbs go and positions 0 and 1 remain.
                    int removeCount = count - position - 1;
                    for (int i = 0; i < removeCount; i++)
                    {
                        mTitleAdapter.removeLast();
                    }
                    mTitleAdapter.setSelect(position);
                    TitleInfo titleBean = mTitleAdapter.getItem(position);
                    // The root crumb is recognised by its display name; it reloads level "1" with
                    // no parent, while other crumbs reload the children of their id.
                    if (findString(R.string.all_category).equals(titleBean.name))
                    {
                        loadData("", "1");
                    } else
                    {
                        loadData(titleBean.id, "");
                    }
                    mParentName = titleBean.name;
                }
            }
        });
    }

    /**
     * 初始化第一层标题
     */
    protected void setFirstTitleData()
    {
        // The root crumb carries an empty id; it is never used for a request because crumb taps
        // detect the root by name.
        CategoryFileInfo fileBean = new CategoryFileInfo();
        fileBean.name = findString(R.string.all_category);
        fileBean.id = "";
        refreshTitle(fileBean);
    }


    /**
     * Appends a crumb for the given entry, marks the new last crumb selected and scrolls the strip
     * toward it.
     */
    protected void refreshTitle(CategoryFileInfo fileBean)
    {
        TitleInfo titleBean = new TitleInfo();
        titleBean.id = fileBean.id;
        titleBean.name = fileBean.name;
        mTitleBeanList.add(titleBean);
        mTitleAdapter.notifyItemChanged((mTitleBeanList.size() - 1));
        mTitleAdapter.setSelect(mTitleAdapter.getItemCount() - 1);
        mTitleRecyclerView.smoothScrollToPosition(mTitleAdapter.getItemCount());


    }

    @Override
    protected void initDatas()
    {
        // Read before the first request so the first response can pre-select this id.
        mSearchGoodsTypeId = getIntent().getStringExtra("searchGoodsTypeId");
        // No parent and no level: the server's reply to this request is what the first-load branch
        // stores as all categories for the ancestor walk.
        loadData("", "");
    }

    private void loadData(String upGoodsTypeId, String goodsTypeLevel)
    {
        Map<String, String> params = new HashMap<>();
        JSONObject requestJson = new JSONObject();
        try
        {
            // All filters travel inside one JSON string under the requestJson parameter; organId
            // comes from the stored user preferences.
            requestJson.put("code", "getGoodsTypeListNEW");
            requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
            requestJson.put("upGoodsTypeId", upGoodsTypeId);
            requestJson.put("goodsTypeLevel", goodsTypeLevel);
            requestJson.put("goodsTypeName", "");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        params.put("requestJson", requestJson.toString());

        showLoadingDialog();
        // The result returns asynchronously through onProcessSuccessResult or onProcessFailResult.
        processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.MATERIAL_CATEGORY, params);

    }


    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response)
    {
        dismissLoadingDialog();
        // Result code 0 is success; any other code shows the server's description and leaves the
        // lists unchanged.
        if (response.getResultCode() == 0)
        {
            MaterialCategoryInfo materialCategoryBean = (MaterialCategoryInfo) response.getResultData();
            List<MaterialCategoryInfo.GoodsTypeListBean> goodsTypeList = materialCategoryBean.goodsTypeList;
            if (goodsTypeList != null && goodsTypeList.size() > 0)
            {
                if (mFirstLoad) {
                    mAllCategory.addAll(goodsTypeList);
                    // With upTypeId 12 and typeLevel 3, findUpLevel adds entry 12, then its
                    // parent, say 5; reversing and prepending the root gives crumbs [all, 5, 12].
                    int upTypeId = getIntent().getIntExtra("upTypeId", -1);
                    int typeLevel = getIntent().getIntExtra("typeLevel", -1);
                    // 查找所有上一级数据
                    findUpLevel(upTypeId, typeLevel);
                    // 反转
                    Collections.reverse(mTitleList);
                    mTitleBeanList.clear();
                    mTitleBeanList.addAll(mTitleList);

                    // 第一个是"全部"
                    TitleInfo firstTitle = new TitleInfo();
                    firstTitle.name = findString(R.string.all_category);
                    mTitleBeanList.add(0, firstTitle);

                    // The deepest crumb is marked selected and its id picks which entries stay in
                    // the list below.
                    TitleInfo titleBean = mTitleBeanList.get(mTitleBeanList.size() - 1);
                    titleBean.isSelect = true;
                    mTitleAdapter.notifyDataSetChanged();
                    moveToPosition(mTitleManager, mTitleRecyclerView, mTitleBeanList.size() - 1);
                    List<MaterialCategoryInfo.GoodsTypeListBean> tempList = new ArrayList<>();
                    for (MaterialCategoryInfo.GoodsTypeListBean goodsTypeListBean : goodsTypeList) {
                        // Entries whose parent id equals the deepest crumb's id are kept; if that
                        // id is empty, only level-1 entries are kept.
                        if (!TextUtils.isEmpty(titleBean.id)) {
                            if (titleBean.id.equals("" + goodsTypeListBean.upGoodsTypeId)) {
                                tempList.add(goodsTypeListBean);
                            }
                        } else {
                            if (goodsTypeListBean.goodsTypeLevel == 1) {
                                tempList.add(goodsTypeListBean);
                            }
                        }
                    }
                    // The response list is filtered in place so the shared loop below builds
                    // entries from the narrowed set.
                    goodsTypeList.clear();
                    goodsTypeList.addAll(tempList);
                }
                mFileBeanList.clear();
                for (int i = 0; i < goodsTypeList.size(); i++) {
                    MaterialCategoryInfo.GoodsTypeListBean type = goodsTypeList.get(i);
                    CategoryFileInfo fileBean = new CategoryFileInfo();
                    fileBean.id = "" + type.goodsTypeId;
                    fileBean.name = type.goodsTypeName;
                    // children is parsed as an int to decide whether the entry can be opened
                    // further.
                    fileBean.fileType = Integer.parseInt(type.children);
                    fileBean.typeLevel = type.goodsTypeLevel;
                    fileBean.upTypeId = type.upGoodsTypeId;
                    // 添加对特殊数据的选中
                    if (!TextUtils.isEmpty(mSearchGoodsTypeId) && mSearchGoodsTypeId.equals(fileBean.id) && mFirstLoad) {
                        fileBean.isSelect = true;
                    }
                    mFileBeanList.add(fileBean);
                }
                mFileAdapter.notifyDataSetChanged();
                // Scrolls to each pre-selected entry; with a single match the list ends up showing
                // it.
                for (int i = 0; i < mFileBeanList.size(); i++) {
                    if (mFileBeanList.get(i).isSelect) {
                        moveToPosition(mFileManager, mFileRecyclerView, i);
                    }
                }
                mFirstLoad = false;

            } else {
                // An empty or missing list clears the entries so a previous level's items are not
                // left on screen.
                mFileBeanList.clear();
                mFileAdapter.notifyDataSetChanged();
            }
            // The empty view mirrors the entry count after either branch above.
            if (mFileBeanList.size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }

        } else {
            show(response.getResultDesc());
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response)
    {
        // After the base handling, the empty view is updated only for the category action, based
        // on what the list already holds.
        super.onProcessFailResult(request, response);
        if (request.getActionId() == WarehouseSetting.MATERIAL_CATEGORY)
        {
            if (mFileBeanList.size() == 0)
            {
                mEmptyView.setVisibility(View.VISIBLE);
            } else
            {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from the category search is forwarded unchanged as this screen's result, using the
        // same keys as the confirm button, and then the screen finishes.
        if (requestCode == CategorySearchActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null)
        {
            // The search screen returns the full category bean under the key GoodsTypeListBean.
            MaterialCategoryInfo.GoodsTypeListBean backGoodsTypeBean = (MaterialCategoryInfo.GoodsTypeListBean) data.getSerializableExtra("GoodsTypeListBean");
            Intent intent = new Intent();
            // The numeric id is turned into a string to match the type the confirm button returns.
            intent.putExtra("goodsTypeId", backGoodsTypeBean.goodsTypeId + "");
            intent.putExtra("upTypeId", backGoodsTypeBean.upGoodsTypeId);
            intent.putExtra("typeLevel", backGoodsTypeBean.goodsTypeLevel);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // 往上查找数据
    private void findUpLevel(int upGoodsTypeId, int level)
    {
        for (MaterialCategoryInfo.GoodsTypeListBean goodsTypeListBean : mAllCategory)
        {
            if (goodsTypeListBean.goodsTypeId == upGoodsTypeId)
            {
                TitleInfo titleBean = new TitleInfo();
                titleBean.name = goodsTypeListBean.goodsTypeName;
                titleBean.id = "" + goodsTypeListBean.goodsTypeId;
                mTitleList.add(titleBean);
                level--;
                if (level == 1)
                {
                    break;
                } else
                {
                    findUpLevel(goodsTypeListBean.upGoodsTypeId, level);
                }
            }

        }
    }

    /**
     * Scrolls a list so position n is shown: positions outside the visible range use
     * scrollToPosition, while a visible one is scrolled by its child's top offset.
     */
    private void moveToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int n)
    {
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        if (n <= firstItem)
        {
            mRecyclerView.scrollToPosition(n);
        } else if (n <= lastItem)
        {
            // Children are indexed from the first visible item, so with firstItem 3 and n 5 the
            // child index is 2.
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        } else
        {
            mRecyclerView.scrollToPosition(n);
        }
    }
}
