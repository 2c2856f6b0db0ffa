/*
 * Bottom popup that lists business types, marks the one already chosen, and returns the tapped
 * type to a listener. The constructor stores the list, the selected id and the listener before
 * init(). initDatas shows a loading dialog, and a short Rx timer then hides it and binds
 * BusiTypeAdapter on the main thread. A tap reports the item at that position and closes the
 * popup.
 */
package com.jallatro.order.module.order.view.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;
import com.jallatro.order.module.order.adapter.BusiTypeAdapter;
import com.jallatro.order.module.order.model.ServiceSubTemplateInfoV2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 描述：业务类型列表展示
 */
public class BusiTypeChooseWindow extends BasePopupWindowV2 implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private ArrayList<ServiceSubTemplateInfoV2> mListData = null;
    private String mHasSelectedId;
    /**
     * May be null; a tap then only dismisses the popup.
     */
    private SelectBusiTypeListener mSelectBusiTypeListener;

    public BusiTypeChooseWindow(Context context, SelectBusiTypeListener listener, ArrayList<ServiceSubTemplateInfoV2> listData, String hasSelectId) {
        super(context);
        mListData = listData;
        mHasSelectedId = hasSelectId;
        mSelectBusiTypeListener = listener;
        init();
    }
    
    @Override
    protected int bindLayoutId() {
        return R.layout.order_common_lv_ppw;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        gravity(Gravity.BOTTOM);
        // Integer math caps the height at two thirds of the screen; for example, 1920 gives 3840 /
        // 3 = 1280.
        setMaxHeight(2 * getScreenHeight() / 3);
    }

    @Override
    protected void initViews() {
        mListView = (ListView) findViewById(R.id.list);
        // Built here so that initDatas can show it right away.
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        mListView.setOnItemClickListener(this);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initDatas() {
        showLoadingDialog();

        // The adapter is created in the timer callback, so the list stays empty until the main
        // thread runs this callback.
        Observable.timer(200, TimeUnit.MICROSECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                dismissLoadingDialog();
                // mHasSelectedId is handed to the adapter, which uses it to mark the current
                // choice.
                BusiTypeAdapter adapter = new BusiTypeAdapter(getContext(), mListData, mHasSelectedId);
                mListView.setAdapter(adapter);
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both the listener and the list are checked, so a missing one skips the callback but not
        // the dismiss.
        if(mSelectBusiTypeListener != null && mListData != null){
            ServiceSubTemplateInfoV2 subTemplateInfoV2 = mListData.get(position);
            mSelectBusiTypeListener.callBackFromBusiType(subTemplateInfoV2);
        }
        // Runs on every tap, whether or not a callback was made.
        dismiss();
     }

    public interface SelectBusiTypeListener{
        void callBackFromBusiType(ServiceSubTemplateInfoV2 subTemplateInfoV2);
    }
}
