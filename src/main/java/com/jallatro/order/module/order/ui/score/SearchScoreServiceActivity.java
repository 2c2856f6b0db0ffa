/*
 * Lets the user search a flattened list of score items by name and return the chosen one to the
 * screen that opened it. initDatas reads a type and a tree of ScoreTypeInfo from the intent
 * extras, and converDataToSimpleFee flattens that tree on an IO thread. Back on the main thread,
 * the flattened items go into mFeeList and the current search text is filtered again. searchFees
 * rebuilds mResultList, the list the adapter displays, from mFeeList on every text change or
 * search key. A tapped row sends its fee id and tree position back as the activity result.
 */
package com.jallatro.order.module.order.ui.score;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.template.model.score.ScoreItem;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;
import com.jallatro.order.module.order.adapter.SearchScoreAdapter;
import com.jallatro.order.module.order.model.ScoreTypeInfo;
import com.jallatro.order.module.order.model.SearchFeeInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchScoreServiceActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    /** 请求码 **/
    public static final int SEARCH_SCORE_REQUEST_CODE = 1000;
    private EditText mSearchContentEt;
    private ImageView mDeleteIv;
    private ListView mListView;
    private SearchScoreAdapter mSearchScoreAdapter;
    /**
     * Holds every flattened item. It is only filled on the main thread, in the subscriber of
     * converDataToSimpleFee.
     */
    private List<SearchFeeInfo> mFeeList;
    /**
     * Holds the current matches. The adapter is built on this same list, so it is cleared and
     * refilled in place, never replaced.
     */
    private List<SearchFeeInfo> mResultList;

    @Override
    protected int getSystemBarColor() {
        return R.color.white;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_search_fee_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mListView = (ListView) findViewById(R.id.listview);
        mDeleteIv = (ImageView) findViewById(R.id.delete_iv);
        mSearchContentEt = (EditText) findViewById(R.id.search_content_tv);
        //创建进度条
        createLoadingDialog(true,R.string.loading);
    }

    @Override
    protected void initEvents() {
        mDeleteIv.setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mSearchContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field, reruns the filter and shows the delete
                // icon only while there is text.
                mDeleteIv.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                CharSequence keyword = s.toString();
                searchFees(keyword);
            }
        });

        mSearchContentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                // The keyboard search action reruns the filter on the field text. Returning true
                // consumes the action; any other action falls through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFees(v.getText());
                    ret = true;
                }
                return ret;
            }
        });
    }

    @Override
    protected void initDatas() {
        Bundle bundle = this.getIntent().getExtras();
        // Both keys must be present. Otherwise no lists or adapter are created, and searchFees
        // then does nothing because mResultList stays null.
        if(bundle!=null && bundle.containsKey("extra_data1") && bundle.containsKey("extra_data2")) {
            mFeeList = new ArrayList<>();
            mResultList = new ArrayList<>();
            mSearchScoreAdapter = new SearchScoreAdapter(this, mResultList);
            mListView.setAdapter(mSearchScoreAdapter);
            int type = bundle.getInt("extra_data1");// 评分类型
            converDataToSimpleFee(type,bundle);
        }
    }
    /**   将数据转换成简单收费项目对象 */
    @SuppressLint("CheckResult")
    private void converDataToSimpleFee(int type,final Bundle bundle) {
        // Items are collected into this local list off the main thread. They are only added to
        // mFeeList in the main-thread callback, so searchFees never walks a list that is still
        // being filled.
        final List<SearchFeeInfo> flattened = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // Only type 1 produces items. For any other type the emitter still fires,
                        // so the dialog is dismissed and mFeeList stays empty.
                        if(1 == type) {
                            ArrayList<ScoreTypeInfo> datas = bundle.getParcelableArrayList("extra_data2");// 数据
                            if(datas!=null && datas.size()>0) {
                                for (int i = 0; i < datas.size(); i++) {
                                    ScoreTypeInfo fItem = datas.get(i);
                                    if(fItem.childItems!=null && fItem.childItems.size()>0) {
                                        for (int j = 0; j < fItem.childItems.size(); j++) {
                                            ScoreTypeInfo sItem = fItem.childItems.get(j);
                                            if(sItem.scoreItems!=null && sItem.scoreItems.size()>0) {
                                                for (int k = 0; k < sItem.scoreItems.size(); k++) {
                                                    ScoreItem itemV2 = sItem.scoreItems.get(k);
                                                    SearchFeeInfo info = new SearchFeeInfo();
                                                    info.feeId = itemV2.serviceScoreId;
                                                    info.name = itemV2.scoreNameDetail;
                                                    info.desc = itemV2.remark;
                                                    // Records the zero-based group, child and item
                                                    // indices. For example, the second score item of the
                                                    // first child in the third group becomes "2,0,1".
                                                    info.position = i+","+j+","+k;
                                                    flattened.add(info);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // A single true is emitted whether or not anything was flattened, so the
                        // subscriber always runs once.
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        mFeeList.addAll(flattened);
                        dismissLoadingDialog();
                        // Reruns the filter with whatever was typed while loading, so early input
                        // shows results once the data arrives.
                        searchFees(mSearchContentEt.getText());
                    }
                });

    }

    /** 搜索内容 */
    private void searchFees(CharSequence keyword) {
        if(mResultList != null) {
            mResultList.clear();
            // An empty keyword leaves the result list empty instead of showing every item.
            if(!TextUtils.isEmpty(keyword)) {
                for (SearchFeeInfo item : mFeeList) {
                    // A case-sensitive substring test on the name: keyword "ab" matches "Cab" but
                    // not "AB".
                    if (item.name.contains(keyword)) {
                        mResultList.add(item);
                    }
                }
            }
            // Called even when nothing matched, so the list also refreshes to empty.
            mSearchScoreAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    @Override
    public void onClick(View v) {
        if(R.id.cancel_tv == v.getId()){
            finish();
        }else if(R.id.delete_iv == v.getId()){
            // Setting empty text fires afterTextChanged, which hides the icon and clears the
            // results.
            mSearchContentEt.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter, which shows mResultList, so it refers to the filtered
        // matches rather than mFeeList.
        final SearchFeeInfo item = mSearchScoreAdapter.getItem(position);
        if(item != null){
            Intent in = new Intent();
            // The result uses the same two extra keys as the input, here holding the fee id and
            // the "i,j,k" position string.
            in.putExtra("extra_data1",item.feeId);
            in.putExtra("extra_data2",item.position);
            setResult(RESULT_OK,in);
            finish();
        }
    }
}
