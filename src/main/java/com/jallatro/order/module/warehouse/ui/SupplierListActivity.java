/*
 * Lets the user pick a supplier for one material-check item and hands the item back to the caller.
 * The item arrives as a serializable intent extra. The full supplier list for the user's
 * organization is fetched once through the warehouse processor and cached. Typing in the search
 * box then filters that cache locally, with no new request. Tapping a row writes that supplier's
 * id and name onto the item and returns it with RESULT_OK; leaving with back returns the item as
 * it stands, also with RESULT_OK. mAllSupplier keeps the whole list, while mDatas is the filtered
 * list that the adapter and click handler both read.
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
import com.jallatro.order.module.warehouse.adapter.MaterialSupplierAdapter;
import com.jallatro.order.module.warehouse.logic.WarehouseProcessor;
import com.jallatro.order.module.warehouse.model.MaterialCheckDetailInfo;
import com.jallatro.order.module.warehouse.model.SupplierInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应商搜索界面
 *
 */
public class SupplierListActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult, so the caller can match this screen's result
     * in onActivityResult.
     */
    public static final int REQUEST_CODE = 300;
    private ImageView mBackIv, mForkIv;
    private EditText mInputEt;
    private RecyclerView mRecyclerView;
    private MaterialSupplierAdapter mAdapter;
    /**
     * The same list object backs the adapter for the screen's whole life. Filtering clears and
     * refills it in place, so an adapter position always indexes the row the user sees.
     */
    private List<SupplierInfo.SupplierBean> mDatas = new ArrayList<>();
    /**
     * Unfiltered cache filled from the server response and never cleared; each filter pass
     * rebuilds mDatas from it.
     */
    private List<SupplierInfo.SupplierBean> mAllSupplier = new ArrayList<>();
    private MaterialCheckDetailInfo.CheckMaterialInfo mCurrentCheckMaterialInfo;

    public static void start(Activity context, MaterialCheckDetailInfo.CheckMaterialInfo checkMaterialInfo){
        Intent starter = new Intent(context,SupplierListActivity.class);
        starter.putExtra("currentCheckMaterialInfo", checkMaterialInfo);
        context.startActivityForResult(starter, REQUEST_CODE);
    }

    @Override
    protected int getSystemBarColor() {
        return R.color.white;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.supplier_list_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mForkIv = (ImageView) findViewById(R.id.fork_iv);
        mInputEt = (EditText) findViewById(R.id.input_et);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        createLoadingDialog(true, R.string.loading);
        mAdapter = new MaterialSupplierAdapter(R.layout.material_supplier_item, mDatas);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mForkIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInputEt.setText("");
            }
        });
        mInputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only key events whose code is ENTER are reported as handled, which swallows
                // them. Editor actions that arrive with a null event return false and get default
                // handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String str = charSequence.toString();
                // Rebuilt from scratch on each text change, so deleting characters widens the
                // result again without another request.
                mDatas.clear();
                if (!TextUtils.isEmpty(str)){
                    for (SupplierInfo.SupplierBean supplier : mAllSupplier) {
                        // Case-sensitive substring test: typing "Li" keeps "Lido" but drops
                        // "lido".
                        if (supplier.supplierName.contains(str)) mDatas.add(supplier);
                    }
                }else{
                    // Empty text restores the full cached list.
                    mDatas.addAll(mAllSupplier);
                }
                mAdapter.setNewData(mDatas);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position refers to the filtered mDatas, not mAllSupplier, so the supplier picked
                // is the one shown on the tapped row.
                SupplierInfo.SupplierBean supplierBean = mDatas.get(position);
                // The item object read from the intent is changed in place and then sent back
                // whole as the result extra.
                mCurrentCheckMaterialInfo.supplierId = supplierBean.supplierId;
                mCurrentCheckMaterialInfo.supplierName = supplierBean.supplierName;

                Intent intent = new Intent();
                intent.putExtra("currentCheckMaterialInfo", mCurrentCheckMaterialInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initDatas() {
        // Has to run before any row can be tapped, because the click handler writes into this
        // object.
        mCurrentCheckMaterialInfo = (MaterialCheckDetailInfo.CheckMaterialInfo) getIntent().getSerializableExtra("currentCheckMaterialInfo");
        requestSupplier();
    }

    /**
     * 请求供应商
     */
    private void requestSupplier(){
        showLoadingDialog();
        JSONObject RequestJson = new JSONObject();
        try {
            // The server selects the operation by the "code" field. The JSON travels as a string
            // under the "requestJson" form key.
            RequestJson.put("code", "getSupplierList");
            RequestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());

            HashMap<String, String> mRequestData = new HashMap<String, String>();
            mRequestData.put("requestJson", RequestJson.toString());
            processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.MATERIAL_SUPPLIER, mRequestData);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest pRequest, IResponse pResponse) {
        dismissLoadingDialog();
        // A non-zero result code counts as a failure and the server's description is shown; the
        // lists stay unchanged.
        if(pResponse.getResultCode() != 0) {
            show(pResponse.getResultDesc());
        }else {
            if (pRequest.getActionId() == WarehouseSetting.MATERIAL_SUPPLIER && pResponse.getResultData() != null){
                SupplierInfo supplierInfo = (SupplierInfo) pResponse.getResultData();
                // A null or empty result leaves the list blank, with no message.
                if (supplierInfo.resultList != null && supplierInfo.resultList.size() > 0){
                    mAllSupplier.addAll(supplierInfo.resultList);
                    mDatas.addAll(supplierInfo.resultList);
                    mAdapter.setNewData(mDatas);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK with the item, so a caller can't tell a cancel from a choice
        // by the result code alone. The item then keeps whatever supplier it already had.
        Intent intent = new Intent();
        intent.putExtra("currentCheckMaterialInfo", mCurrentCheckMaterialInfo);
        setResult(RESULT_OK, intent);
        finish();
    }
}
