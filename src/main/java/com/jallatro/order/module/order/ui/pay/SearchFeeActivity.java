/*
 * Lets the user find one fee item by name in a fee tree passed in the intent, and returns the
 * chosen item. The intent carries a type in extra_data1 and a list of top-level groups in
 * extra_data2. converDataToSimpleFee flattens their items on an io thread into mFeeList, and each
 * item gets a position string that locates it in the tree. Text changes, the keyboard search key
 * and the end of flattening all call searchFees, which fills mResultList with items whose name
 * contains the text, and the adapter shows that list. Picking a row finishes with RESULT_OK and
 * returns the item's feeId and position.
 */
package com.jallatro.order.module.order.ui.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.framework.template.model.other.MaterielItemV2;
import com.framework.template.model.other.ServiceItemV2;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;
import com.jallatro.order.module.order.adapter.SearchFeeAdapter;
import com.jallatro.order.module.order.model.PaidMaterielTypeInfo;
import com.jallatro.order.module.order.model.PaidServicesTypeInfo;
import com.jallatro.order.module.order.model.SearchFeeInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchFeeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Request code for starting this screen for a result; nothing in this class reads it.
     */
    public final static int SEARCH_FEE_REQUEST_CODE = 1000;

    private EditText mSearchContentEt;
    private ImageView mDeleteIv;
    private ListView mListView;

    /**
     * Every fee item flattened from the intent, filled once when the background pass ends.
     */
    private List<SearchFeeInfo> mFeeList;
    /**
     * Current matches; the adapter holds this same list, so it is cleared and refilled in place
     * and never replaced.
     */
    private List<SearchFeeInfo> mResultList;
    private SearchFeeAdapter mSearchFeeAdapter;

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
        mListView = findViewById(R.id.listview);
        mDeleteIv = findViewById(R.id.delete_iv);
        mSearchContentEt = findViewById(R.id.search_content_tv);
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        mDeleteIv.setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mSearchContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon shows only while the field has text.
                mDeleteIv.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                CharSequence sr =  s.toString();
                // Filtering runs on every edit, so the keyboard search key below only repeats the
                // current result.
                searchFees(sr);
            }
        });

        mSearchContentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean retVal = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // Returning true tells the editor that the search action was handled.
                        searchFees(v.getText());
                        retVal = true;
                        break;
                    default:
                        break;
                }
                return retVal;
            }
        });
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getExtras();
        // Both extras are needed; without them the lists and adapter are never created, searchFees
        // returns at once on the null mResultList, and the list stays empty.
        if(bundle != null && bundle.containsKey("extra_data1") && bundle.containsKey("extra_data2")){
            showLoadingDialog();
            mFeeList = new ArrayList<>();
            mResultList = new ArrayList<>();
            // The adapter holds mResultList itself, which is why searchFees changes that list in
            // place and then calls notifyDataSetChanged.
            mSearchFeeAdapter = new SearchFeeAdapter(this, mResultList);
            mListView.setAdapter(mSearchFeeAdapter);

            int type = bundle.getInt("extra_data1");
            converDataToSimpleFee(type, bundle);
        }
    }

    /**
     * Flattens the three-level tree (group, child, item) on an io thread; mFeeList takes the items
     * on the main thread, where the loading dialog closes after the single emission.
     */
    @SuppressLint("CheckResult")
    private void converDataToSimpleFee(int type, Bundle bundle){
        // Items are gathered here and added to mFeeList only on the main thread, so searches on
        // the UI thread never read mFeeList while the io thread is adding to it.
        final List<SearchFeeInfo> flattened = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Service items are walked as group i, child j, item k and get position "i,j,k";
                // for example the third item of the second child of the first group gets "0,1,2".
                if(SelectPayServiceActivity.TYPE_PAY_SERVICE == type){ // 收费服务项
                    ArrayList<PaidServicesTypeInfo> datas = bundle.getParcelableArrayList("extra_data2");
                    if(datas != null && datas.size() > 0){
                        for (int i=0;i<datas.size();i++){
                            PaidServicesTypeInfo fItem = datas.get(i);
                            if(fItem.childItems != null && fItem.childItems.size() > 0){
                                for (int j=0;j<fItem.childItems.size();j++){
                                    PaidServicesTypeInfo sItem = fItem.childItems.get(j);
                                    if(sItem.serviceItemV2s != null && sItem.serviceItemV2s.size() > 0){
                                        for (int k=0;k<sItem.serviceItemV2s.size();k++){
                                            ServiceItemV2 itemV2 = sItem.serviceItemV2s.get(k);
                                            SearchFeeInfo info = new SearchFeeInfo();
                                            info.feeId = itemV2.servicePaidId;
                                            info.name = itemV2.serviceNameDetail;
                                            info.desc = itemV2.model;
                                            info.position = i+","+j+","+k;
                                            flattened.add(info);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if(SelectMaterielActivity.TYPE_PAY_MATERIEL == type){ // 物料
                    ArrayList<PaidMaterielTypeInfo> datas = bundle.getParcelableArrayList("extra_data2");
                    if(datas != null && datas.size() > 0){
                        for (int i=0;i<datas.size();i++){
                            PaidMaterielTypeInfo fItem = datas.get(i);
                            if(fItem.childItems != null && fItem.childItems.size() > 0){
                                for (int j=0;j<fItem.childItems.size();j++){
                                    PaidMaterielTypeInfo sItem = fItem.childItems.get(j);
                                    if(sItem.partsItemV2s != null && sItem.partsItemV2s.size() > 0){
                                        for (int k=0;k<sItem.partsItemV2s.size();k++){
                                            MaterielItemV2 itemV2 = sItem.partsItemV2s.get(k);
                                            SearchFeeInfo info = new SearchFeeInfo();
                                            info.feeId = itemV2.sgRelId;
                                            info.desc = itemV2.goodsModel;
                                            // Material items of type 1 keep the full "i,j,k" path
                                            // and the detailed name; any other type stores only k,
                                            // for example "2", and the plain goods name, so their
                                            // position does not say which group or child they came
                                            // from.
                                            if(1 == itemV2.type){
                                                info.name = itemV2.goodsNameDetail;
                                                info.position = i+","+j+","+k;
                                            } else {
                                                info.name = itemV2.goodsName;
                                                info.position = String.valueOf(k);
                                            }
                                            flattened.add(info);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A single emission with no completion; the value only triggers the main-thread
                // step below.
                emitter.onNext(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        mFeeList.addAll(flattened);
                        dismissLoadingDialog();
                        // Runs the search once with whatever was typed during loading, because the
                        // searches triggered while mFeeList was still empty found nothing.
                        searchFees(mSearchContentEt.getText());
                    }
                });
    }

    /**
     * This screen sends no network requests, so there is no result to handle.
     */
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    private void searchFees(CharSequence key){
        if(mResultList != null){
            mResultList.clear();
            // An empty key leaves the results empty instead of listing every item.
            if(!TextUtils.isEmpty(key)){
                for (SearchFeeInfo item : mFeeList){
                    // A case-sensitive substring match on the name only; the desc field is not
                    // searched.
                    if(item.name.contains(key)){
                        mResultList.add(item);
                    }
                }
            }
            mSearchFeeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if(R.id.cancel_tv == v.getId()){
            finish();
        } else if(R.id.delete_iv == v.getId()){
            // Clearing the text fires afterTextChanged, which hides this icon and empties the
            // results.
            mSearchContentEt.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is built on mResultList, so position points into the current matches.
        SearchFeeInfo item = mSearchFeeAdapter.getItem(position);
        if(item != null){
            Intent in = new Intent();
            // The result uses the same keys as the input extras; the caller must read position as
            // "i,j,k" or as a bare k, depending on the item.
            in.putExtra("extra_data1", item.feeId);
            in.putExtra("extra_data2", item.position);
            setResult(Activity.RESULT_OK, in);
            finish();
        }
    }
}
