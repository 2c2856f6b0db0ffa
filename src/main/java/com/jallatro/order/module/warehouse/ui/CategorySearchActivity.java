/*
 * Lets the user pick a goods category by typing part of its name. loadData fetches the category
 * list once into mAllCategory, and each text change filters it into mDatas, the list the adapter
 * shows. Tapping a row returns that entry to the caller as a Serializable extra and closes the
 * screen with a fade. Matches come only from categories already loaded, so text typed before the
 * response arrives is not filtered again until it changes.
 */
package com.jallatro.order.module.warehouse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.action.WarehouseSetting;
import com.jallatro.order.module.warehouse.adapter.CategorySearchAdapter;
import com.jallatro.order.module.warehouse.logic.WarehouseProcessor;
import com.jallatro.order.module.warehouse.model.MaterialCategoryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类目搜索
 */

public class CategorySearchActivity extends BaseActivity {

    /**
     * Opens the search for a result under REQUEST_CODE. On a pick, the caller's onActivityResult
     * receives RESULT_OK and the chosen GoodsTypeListBean under the extra key GoodsTypeListBean.
     */
    public static void start(Activity context) {
        Intent starter = new Intent(context, CategorySearchActivity.class);
        context.startActivityForResult(starter, REQUEST_CODE);
    }

    /**
     * 选择类目
     */
    public static final int REQUEST_CODE = 100;

    private EditText mInputNameEt;
    private ImageView mForkIv;
    private TextView mCancelTv;
    private RecyclerView mRecyclerView;
    private CategorySearchAdapter mAdapter;
    /**
     * mDatas is the same list instance handed to the adapter, so it is cleared and refilled in
     * place. mAllCategory holds every loaded category and is never filtered.
     */
    private List<MaterialCategoryInfo.GoodsTypeListBean> mDatas = new ArrayList<>();
    private List<MaterialCategoryInfo.GoodsTypeListBean> mAllCategory = new ArrayList<>();

    @Override
    protected int getSystemBarColor() {
        return R.color.white;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.category_search_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mInputNameEt = findViewById(R.id.input_name_et);
        mForkIv = findViewById(R.id.fork_iv);
        mCancelTv = findViewById(R.id.cancel_tv);
        mRecyclerView = findViewById(R.id.recycler_view);
        createLoadingDialog(true, R.string.loading);//加载中
        mAdapter = new CategorySearchAdapter(R.layout.search_category_item, mDatas);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mDatas, which matches the rows on screen because the adapter
                // shows that same list.
                MaterialCategoryInfo.GoodsTypeListBean goods = mDatas.get(position);
                Intent intent = new Intent();
                intent.putExtra("GoodsTypeListBean", goods);
                setResult(RESULT_OK, intent);

                onBackPressed();
            }
        });
        //搜索框变化
        mInputNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String nameStr = s.toString();

                // Every change rebuilds the result from scratch. An empty box shows no rows rather
                // than all categories, and it hides the clear icon.
                mDatas.clear();
                if (!TextUtils.isEmpty(nameStr)) {
                    mForkIv.setVisibility(View.VISIBLE);
                    //搜索
                    for (MaterialCategoryInfo.GoodsTypeListBean goodsTypeBean : mAllCategory) {
                        // Matching is a case-sensitive substring test on the name. Example: typing
                        // ab matches xaby but not xABy.
                        if (goodsTypeBean.goodsTypeName.contains(nameStr)) {
                            mDatas.add(goodsTypeBean);
                        }
                    }

                } else {
                    mForkIv.setVisibility(View.INVISIBLE);
                }
                mAdapter.setNewData(mDatas);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //删除搜索内容
        mForkIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher above, which empties the list and hides
                // this icon.
                mInputNameEt.setText("");
            }
        });

        //取消
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mInputNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are consumed so pressing Enter does nothing; every other editor
                // action returns false and gets the default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {        // 修改回车键功能
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initDatas() {
        loadData();
    }


    //查询类目
    private void loadData() {
        // Requests the organisation's goods types with empty parent id, level and name filters.
        // The response arrives in onProcessSuccessResult.
        Map<String, String> params = new HashMap<>();
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("code", "getGoodsTypeListNEW");
            requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
            requestJson.put("upGoodsTypeId", "");
            requestJson.put("goodsTypeLevel", "");
            requestJson.put("goodsTypeName", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("requestJson", requestJson.toString());
        showLoadingDialog();
        processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.MATERIAL_CATEGORY, params);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        if (response.getResultCode() == 0) {
            MaterialCategoryInfo materialCategoryBean = (MaterialCategoryInfo) response.getResultData();
            List<MaterialCategoryInfo.GoodsTypeListBean> goodsTypeList = materialCategoryBean.goodsTypeList;
            if (null != goodsTypeList && goodsTypeList.size() != 0) {
                // Loaded entries are appended to mAllCategory only, and a null or empty list adds
                // nothing. The visible list stays empty until the user types.
                mAllCategory.addAll(goodsTypeList);
            }
        } else {
            show(response.getResultDesc());
        }
    }


    @Override
    public void onBackPressed() {
        // Back, Cancel and a row pick all end here: the activity finishes and swaps the default
        // transition for a fade.
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
