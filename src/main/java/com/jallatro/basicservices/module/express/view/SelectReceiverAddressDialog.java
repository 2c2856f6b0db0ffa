/*
 * A dialog that shows a single ListView built in code, filled by an adapter the caller supplies,
 * with row taps forwarded to a listener the caller supplies. The constructor only stores these;
 * initViews creates the list and initEvents attaches the listener, so the list must exist before
 * initEvents runs.
 */
package com.jallatro.basicservices.module.express.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.dialog.BaseFrameworkDialog;
import com.jallatro.basicservices.R;

public class SelectReceiverAddressDialog extends BaseFrameworkDialog {


    private AdapterView.OnItemClickListener mOnItemClickListener;

    private CommonAdapter mCommonAdapter;
    private ListView mListView;
    private Context mContext;

    public SelectReceiverAddressDialog(Context context,AdapterView.OnItemClickListener onItemClickListener,
                                       CommonAdapter commonAdapter
                                       ) {
        super(context, R.style.customDialog);
        mCommonAdapter = commonAdapter;
        mContext = context;

        mOnItemClickListener = onItemClickListener;
    }

    @Override
    protected int bindLayoutId() {
        // No layout resource is used; the content view is set from the ListView built in
        // initViews.
        return 0;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mListView = new ListView(mContext);
        mListView.setDivider(findDrawable(R.color.common_line));
        // 设置listview 分割线.
        mListView.setDividerHeight(1);
        mListView.setBackgroundColor(findColor(R.color.white));
        // A null adapter leaves the list empty instead of failing.
        if (mCommonAdapter != null) {
            mListView.setAdapter(mCommonAdapter);
        }
        setContentView(mListView);
    }

    @Override
    protected void initEvents() {
        // With a null listener, rows can be tapped but nothing is reported to the caller.
        if (mOnItemClickListener != null) {
            mListView.setOnItemClickListener(mOnItemClickListener);
        }
    }

    @Override
    protected void initDatas() {

    }
}
