/*
 * Single-choice list over InitDataA options. When the current value is an AttrValueA, its id goes
 * to the adapter as the preselection. Tapping a row reports that row's id and value as a new
 * AttrValueA and closes the window.
 */
package com.framework.template.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.framework.template.R;
import com.framework.template.adapter.RadioAdapter;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataA;
import com.framework.template.model.value.AttrValueA;

import java.util.ArrayList;

public class RadioWindow extends BaseListViewPopupWindow<InitDataA> {
    private String mSeletedId;
    public RadioWindow(Context context, OnChoosedListener listener, TemplateViewInfo data) {
        super(context, listener, data.title,null);
        mListData = (ArrayList<InitDataA>) data.initData;
        // Falls back to "" when the value is missing or of another type.
        mSeletedId = data.attrValue != null && data.attrValue instanceof AttrValueA?((AttrValueA)data.attrValue).id:"";
        init();
    }

    @Override
    public int bindLayoutId() {
        return R.layout.template_view_listview;
    }

    @Override
    public void initDatas() {
        RadioAdapter mAdapter = new RadioAdapter(getContext(),mListData,mSeletedId);
        setAdapter(mAdapter);
        setEmptyView();
        dismissLoadingDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null && mListData != null) {
            InitDataA item = mListData.get(position);
            mListener.onChooseClick(new AttrValueA(item.id,item.value));
        }
        // Closes even without a listener or data.
        dismiss();
    }
}
