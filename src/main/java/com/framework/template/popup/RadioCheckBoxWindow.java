/*
 * Multi-choice list over InitDataA options, where each row's isDefault flag is its checked state.
 * Row taps flip that flag and refresh the list. The OK button collects every flagged option into
 * one AttrValueK with matching id and name lists, hands it to the listener and closes the window.
 */
package com.framework.template.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.template.R;
import com.framework.template.adapter.CheckboxAdapter;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.init.InitDataA;
import com.framework.template.model.value.AttrValueK;

import java.util.ArrayList;

public class RadioCheckBoxWindow extends BaseListViewPopupWindow<InitDataA> {
    /**
     * Already-chosen ids, passed to the adapter; this stays null unless the given value has
     * optionIds.
     */
    private ArrayList<String> mHasSelectedIds;

    public RadioCheckBoxWindow(Context context, OnChoosedListener listener, String title, ArrayList<InitDataA> data,AttrValueK kValue) {
        super(context, listener, title,data);
        if(kValue != null && kValue.optionIds != null) mHasSelectedIds = kValue.optionIds;
        init();
    }

    @Override
    public int bindLayoutId() {
        return R.layout.template_view_listview_bbtn;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Button rbtn = findViewById(R.id.RButton);
        rbtn.setVisibility(View.VISIBLE);
        rbtn.setText(R.string.ok);
        rbtn.setOnClickListener(this);
    }

    @Override
    public void initDatas() {
        CheckboxAdapter adapter = new CheckboxAdapter(getContext(),mListData,mHasSelectedIds);
        setAdapter(adapter);
        setEmptyView();
        dismissLoadingDialog();
    }

    @Override
    public boolean setEmptyView() {
        // When the base class shows its empty view, the OK button is hidden as well.
        if(super.setEmptyView()) {
            findViewById(R.id.RButton).setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mListData != null && mListData.size() > position) {
            // The flag is toggled on the item itself, so the checked state lives in the list
            // objects, and that is what OK reads.
            mListData.get(position).isDefault = !mListData.get(position).isDefault;
            ((CommonAdapter)mListView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.RButton) {
            if(mListener != null) {
                // Stays null when nothing is checked, and the listener then receives null.
                // Example: with options a and c checked, optionIds is [a.id, c.id] and optionNames
                // is [a.value, c.value], in list order.
                AttrValueK kValue = null;
                for (InitDataA item : mListData) {
                    if(item.isDefault) {
                        if(kValue == null){
                            kValue = new AttrValueK();
                            kValue.optionIds = new ArrayList<>();
                            kValue.optionNames = new ArrayList<>();
                        }
                        kValue.optionIds.add(item.id);
                        kValue.optionNames.add(item.value);
                    }
                }
                mListener.onChooseClick(kValue);
            }
            dismiss();
        }else{
            // Clicks on any view other than OK go to the base handling.
            super.onClick(v);
        }
    }
}
