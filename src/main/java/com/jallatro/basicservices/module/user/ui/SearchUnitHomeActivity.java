/*
 * Lets the user search houses across a list of units by typing, then hands the chosen house back
 * to the activity that launched this one. The caller passes the units through startForResult, and
 * initDatas stores them in mListUnit. Every text change rebuilds mDatas, the list the adapter
 * shows, from the houses whose houseInfo contains the typed text. Picking a row sets RESULT_OK
 * with the house and its unit id, then closes the screen through onBackPressed, which plays the
 * same fade used on entry.
 */
package com.jallatro.basicservices.module.user.ui;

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
import com.jallatro.base.module.owner.model.UnitHouseInfo;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.adapter.SearchUnitHomeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchUnitHomeActivity extends BaseActivity {

    private EditText mInputNameEt;
    private ImageView mForkIv;
    private TextView mCancelTv;
    private RecyclerView mRecyclerView;
    private SearchUnitHomeAdapter mAdapter;


    /**
     * Filtered results, shared with mAdapter so click positions index into it; rebuilt from
     * scratch on each text change.
     */
    private List<UnitHouseInfo.UnitBean.HouseBean> mDatas = new ArrayList<>();
    /**
     * The full set of units to search; it is set in initDatas and read on each text change, so it
     * must be non-null before the user types.
     */
    private List<UnitHouseInfo.UnitBean> mListUnit;
    /**
     * Request code passed by startForResult, so the result from this screen reaches the caller
     * under 100.
     */
    public static final int SEARCH_REQUEST_CODE = 100;


    /**
     * Needs an Activity rather than any Context, because it calls startActivityForResult and
     * overridePendingTransition.
     */
    public static void startForResult(Activity context,  List<UnitHouseInfo.UnitBean> listUnit) {
        Intent starter = new Intent(context, SearchUnitHomeActivity.class);
        starter.putExtra("listUnit", (Serializable) listUnit);
        context.startActivityForResult(starter,SEARCH_REQUEST_CODE);
        // Called right after launching, so the fade applies to this screen's entrance.
        context.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    protected int getSystemBarColor() {
        return R.color.white;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.search_unit_home_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mInputNameEt = (EditText) findViewById(R.id.input_name_et);
        mForkIv = (ImageView) findViewById(R.id.fork_iv);
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new SearchUnitHomeAdapter(R.layout.search_unit_home_view_item,mDatas);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {

        mInputNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String nameStr = s.toString();
                // Clearing first makes each keystroke start over instead of narrowing the previous
                // results.
                mDatas.clear();
                if(!TextUtils.isEmpty(nameStr)){
                    mForkIv.setVisibility(View.VISIBLE);
                    for (UnitHouseInfo.UnitBean unitBean : mListUnit) {
                        List<UnitHouseInfo.UnitBean.HouseBean> houseList = unitBean.houseList;
                        for (UnitHouseInfo.UnitBean.HouseBean houseBean : houseList) {

                            // A case-sensitive substring test: typing "20" matches a houseInfo of
                            // "1-201" or "3-120" but not "1-210". A null houseList or houseInfo
                            // would throw here.
                            if(houseBean.houseInfo.contains(nameStr)){
                                mDatas.add(houseBean);
                            }

                        }
                    }
                }else {
                    mForkIv.setVisibility(View.INVISIBLE);
                }
                // Runs in both branches, so an empty query leaves the adapter with an empty list.
                mAdapter.setNewData(mDatas);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mInputNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft keyboard actions deliver no KeyEvent
                if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    mInputNameEt.setText("");
                }
                // Returns true for every action, so the editor's default handling of any action is
                // skipped.
                return true;
            }
        });
        mForkIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same effect as Enter: the watcher sees empty text and resets both the list and
                // the icon.
                mInputNameEt.setText("");
            }
        });
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                UnitHouseInfo.UnitBean.HouseBean houseBean = mDatas.get(position);
                Intent intent = new Intent();
                intent.putExtra("putHouseBean", houseBean);
                intent.putExtra("putUnitId", houseBean.unitId);
                // The result has to be set before the screen finishes, which is why it comes ahead
                // of onBackPressed.
                setResult(Activity.RESULT_OK,intent);
                onBackPressed();
            }
        });
    }

    @Override
    protected void initDatas() {
        mListUnit = (List<UnitHouseInfo.UnitBean>) getIntent().getSerializableExtra("listUnit");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Placed after finish so the fade applies to this screen's exit, matching the entrance in
        // startForResult.
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }
}
