/*
 * Searches houses by room number and returns the choice to the caller. Each non-empty edit sends
 * GET_HOUSE_LIST with the organ id and the current text. A reply is applied only if its roomNo
 * still equals the field, so replies to older text are dropped. A list tap returns the house id,
 * name and typed text. The search button returns the caller's previous house if the text is
 * unchanged, otherwise only the free text under "extra_data1".
 */
package com.jallatro.order.module.order.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.HouseAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.OrderSreeningEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 与订单模块关联,当id为空，且term为空的时候 ，代表未选择房屋
 *
 * 当id为空，且term不为空的时候，代表输入1个内容 (用户或者列表的入参）
 *
 * 用户所选房间id，用户输入的结果
 * id，term
 */
public class SearchHouseForOrderActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final int SEARCH_HOUSE = 0x8742;
    private EditText mContentEt;
    private ImageView mClearIv;
    private ListView mListView;
    private List<OrderSreeningEntity> mHouseData;
    private HouseAdapter mAdapter;
    private String mOrganId;
    /**
     * Text and house id from the caller's earlier pick, compared in onClick to hand the same house
     * back.
     */
    private String mLastContent;
    private String mLastHouseId;

    @Override
    protected int getSystemBarColor() {
        return R.color.white;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_search_house_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mContentEt = (EditText) findViewById(R.id.content_et);
        mClearIv = (ImageView) findViewById(R.id.clear_iv);
        mListView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initEvents() {
        mListView.setOnItemClickListener(this);
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.search_tv).setOnClickListener(this);
        mClearIv.setOnClickListener(this);
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // The clear icon shows only while there is text.
                mClearIv.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
                // Emptying the field sends no request and keeps the old results listed.
                if (!TextUtils.isEmpty(content)) {
                    searchRoomNoList();
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        mHouseData = new ArrayList<>();
        // The adapter shares mHouseData, so the clear, addAll and notify in onProcessSuccessResult
        // update the list in place.
        mListView.setAdapter(mAdapter = new HouseAdapter(this, mHouseData));
        Bundle data = getIntent().getExtras();
        if (data != null) {
            mOrganId = data.getString("extra_data1");
            mLastContent = data.getString("extra_data2");
            mLastHouseId = data.getString("extra_data3");
            if (!TextUtils.isEmpty(mLastContent)) {
                mContentEt.setText(mLastContent);
                // Puts the cursor after the restored text.
                mContentEt.setSelection(mLastContent.length());
            }
        }
    }

    private void searchRoomNoList() {

        HashMap<String, String> requestData = new HashMap<>();

        requestData.put("organId", mOrganId);
        // This roomNo is read back from the request in onProcessSuccessResult to spot outdated
        // replies.
        requestData.put("roomNo", mContentEt.getText().toString());

        // The HashMap is passed as is, which is why the result handler casts the request data back
        // to a HashMap.
        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.GET_HOUSE_LIST,
                requestData);
    }

    @Override
    public void onClick(View v) {
        if (R.id.LButton == v.getId()) {
            finish();
        } else if (R.id.search_tv == v.getId()) {
            Intent in = new Intent();
            String newContent = mContentEt.getText().toString();
            // Example: the caller passed "3-101" with house id "h1". Pressing search unedited
            // returns "h1" plus "3-101" under both name keys; after editing to "3-102" only
            // "extra_data1" = "3-102" is returned.
            if (!TextUtils.isEmpty(mLastContent) && !TextUtils.isEmpty(mLastHouseId) && mLastContent.equals(newContent)) {
                in.putExtra("extra_data2", mLastHouseId);
                in.putExtra("extra_data3", mLastContent);
                in.putExtra("extra_data4", mLastContent);
            }else {
                in.putExtra("extra_data1", mContentEt.getText().toString());
            }
            setResult(Activity.RESULT_OK, in);
            finish();
        } else if (R.id.clear_iv == v.getId()) {
            mContentEt.setText(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent in = new Intent();
        // The position maps straight into mHouseData because the adapter was built on that list.
        OrderSreeningEntity item = mHouseData.get(position);
        in.putExtra("extra_data2", item.id);
        in.putExtra("extra_data3", item.name);
        // The typed text goes back too, so the caller can return it later as "extra_data2".
        in.putExtra("extra_data4", mContentEt.getText().toString());
        setResult(Activity.RESULT_OK, in);
        finish();
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        if (request.getActionId() == OrderRequestSetting.GET_HOUSE_LIST) {
            if (response.getResultCode() == 0) {
                String searchContent = (String) ((HashMap<String, String>) request.getRequestData()).get("roomNo");
                // ignore results of outdated searches
                if (mContentEt.getText().toString().equals(searchContent)) {
                    ArrayList<OrderSreeningEntity> tmp = (ArrayList<OrderSreeningEntity>) response.getResultData();
                    mHouseData.clear();
                    // A null or empty result leaves the list cleared.
                    if (tmp != null && tmp.size() > 0) {
                        mHouseData.addAll(tmp);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                show(response.getResultDesc());
            }
        }
    }
}
