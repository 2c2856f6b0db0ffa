/*
 * Bottom-anchored single-choice list of reply strings, taken from the messages of either InitDataI
 * or InitDataJ init data. Tapping a row reports that string as an AttrValueA and closes the
 * window.
 */
package com.framework.template.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.framework.template.R;
import com.framework.template.adapter.QuickReplyAdapter;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataI;
import com.framework.template.model.init.InitDataJ;
import com.framework.template.model.value.AttrValueA;

public class QuickReplyChooseWindow extends BaseListViewPopupWindow<String> {
    private QuickReplyAdapter mAdapter;
    public QuickReplyChooseWindow(Context context, OnChoosedListener listener, TemplateViewInfo data) {
        super(context, listener, data.title,null);
        //快捷回复选择预制数据
        if(data.initData != null) {
            // Any other init data type leaves mListData untouched.
            if(data.initData instanceof InitDataI) {
                mListData = ((InitDataI)data.initData).messages;
            }else if(data.initData instanceof InitDataJ) {
                mListData = ((InitDataJ)data.initData).messages;
            }
        }
        init();
    }

    @Override
    public int bindLayoutId() {
        return R.layout.template_view_quick_reply_popup;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        outSideDismissEnable(true);
        fullScreen(true);
        gravity(Gravity.BOTTOM);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height wraps the content but is capped at two thirds of the screen; for example, a 1920
        // px screen gives at most 1280 px.
        setMaxHeight(getScreenHeight() * 2 / 3);//设置最大高度
    }

    @Override
    protected int bindAnimationOrRes() {
        return R.style.BottomToTopAnim;
    }

    @Override
    protected void initViews() {
        // Binds the list here without calling super.initViews, and wires its click listener
        // directly.
        mListView = findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void initDatas() {
        mAdapter = new QuickReplyAdapter(getContext(),mListData,R.layout.template_view_quick_reply_item);
        setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null && mListData != null) {
            String item = mListData.get(position);
            // The adapter is told the tapped position before the result is reported.
            mAdapter.setSelectItem(position);
            mListener.onChooseClick(new AttrValueA(item));
        }
        // Closes even when there is no listener or no data.
        dismiss();
    }
}
