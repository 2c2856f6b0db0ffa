/*
 * Shows a bottom-anchored popup list where the user picks one service template or one service
 * sub-template and then confirms it. Each list-taking constructor fills one of the two lists and
 * its matching listener, and the methods branch on which list is set, checking the sub-template
 * list first. One selected code drives both the check marks drawn by the adapters and the item
 * returned on confirm. It is matched against busiCode for sub-templates or templateInstId for
 * templates. Row taps report a provisional choice through onChooseClick, and the confirm button
 * reports the final one through onConfirm.
 */
package com.jallatro.task.module.task.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.util.WindowDispaly;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.module.order.model.ServiceSubTemplateInfoV2;
import com.jallatro.order.module.order.model.ServiceTemplateInfoV2;
import com.jallatro.task.R;

import java.util.List;

public class RectificationWindow extends BasePopupWindowV2 implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView mListView;
    private CommonAdapter mAdapter;
    private Context mContext;
    private int mViewHeight;
    /**
     * Holds a busiCode in sub-template mode or a templateInstId in template mode. It starts as the
     * caller's value and changes on each row tap, and confirm looks it up, so a null or unmatched
     * value means nothing is selected yet.
     */
    private String mSelectedCode;
    private List<ServiceSubTemplateInfoV2> mServerTypeInfoList;
    private OnSubTempListener mSubListener;
    private OnTemplateListener mTemplateListener;
    private List<ServiceTemplateInfoV2> mTemplates;

    private ImageView closeIv;
    private Button mConfirmBtn;

    /**
     * Assigns the list and listener before calling init(), so the setup that init() runs already
     * sees which mode is in use.
     */
    public RectificationWindow(Context context, List<ServiceTemplateInfoV2> list, OnTemplateListener listener, String selectedCode) {
        this(context, selectedCode);
        this.mTemplates = list;
        this.mTemplateListener = listener;

        init();
    }

    public RectificationWindow(Context context, List<ServiceSubTemplateInfoV2> list, OnSubTempListener listener, String selectedCode) {
        this(context, selectedCode);
        this.mServerTypeInfoList = list;
        this.mSubListener = listener;

        init();
    }

    /**
     * Records only the context, the preselected code and the screen height, and does not call
     * init(); the list-taking constructors chain here first and then call init() themselves.
     */
    public RectificationWindow(Context context, String selectedCode) {
        super(context);
        this.mContext = context;
        this.mSelectedCode = selectedCode;
        this.mViewHeight = WindowDispaly.getHeight();
    }

    @Override
    protected int bindAnimationOrRes() {
        return R.style.BottomToTopAnim;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.task_rectification_window;
    }

    @Override
    protected void initViews() {
        mListView = (ListView) findViewById(R.id.list);
        closeIv = (ImageView) findViewById(R.id.close_iv);
        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);

        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDivider(mContext.getResources().getDrawable(R.color.common_line2));
        mListView.setDividerHeight(1);

        LinearLayout mMenuLayout = (LinearLayout) findViewById(R.id.menu_ll);
        mMenuLayout.setBackgroundResource(R.color.white);
        // The menu takes two thirds of the screen height with integer arithmetic, so a 1920-pixel
        // screen gives 1920 * 2 / 3 = 1280 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mViewHeight * 2 / 3);
        mMenuLayout.setLayoutParams(params);
    }

    @Override
    protected void initEvents() {
        mListView.setOnItemClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        // A tap on the root content view closes the window without reporting anything to either
        // listener.
        this.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void initDatas() {
        // Sub-templates win when both lists have items; when neither has items, no adapter is
        // created and the list stays empty. A later call reuses the existing adapter and only
        // refreshes it.
        if (mServerTypeInfoList != null && mServerTypeInfoList.size() > 0) {
            if (null == mAdapter) {
                mAdapter = new SubTemplateAdapter(getContext(), mServerTypeInfoList, R.layout.task_rectification_window_item);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } else if (mTemplates != null && mTemplates.size() > 0) {
            if (null == mAdapter) {
                mAdapter = new TemplateAdapter(getContext(), mTemplates, R.layout.task_rectification_window_item);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_iv) {
            dismiss();
        } else if (id == R.id.confirm_btn) {
            // Confirm follows the same precedence as initDatas, and each branch needs both its
            // list and its listener before it looks anything up.
            if (mServerTypeInfoList != null && mSubListener != null) {
                ServiceSubTemplateInfoV2 result = null;
                // The loop has no break, so if several items share the selected code, the last one
                // is returned.
                for (ServiceSubTemplateInfoV2 info : mServerTypeInfoList) {
                    if (info.busiCode.equals(mSelectedCode)) {
                        result = info;
                    }
                }
                // No match, including a null selected code, keeps the window open with a prompt
                // instead of calling onConfirm.
                if (result == null) {
                    show("请选择服务分类");
                } else {
                    mSubListener.onConfirm(result);
                    dismiss();
                }
            } else if (mTemplates != null && mTemplateListener != null) {
                ServiceTemplateInfoV2 result = null;
                for (ServiceTemplateInfoV2 info : mTemplates) {
                    if (info.templateInstId.equals(mSelectedCode)) {
                        result = info;
                    }
                }
                if (result == null) {
                    show("请选择服务分类");
                } else {
                    mTemplateListener.onConfirm(result);
                    dismiss();
                }
            } else {
                // With no list and listener pair set, confirm simply closes the window.
                dismiss();
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The size check keeps an out-of-range position from reaching get(); if the sub-template
        // list is set but too short, the template list is tried instead.
        if (mServerTypeInfoList != null && mServerTypeInfoList.size() > position) {
            ServiceSubTemplateInfoV2 item = mServerTypeInfoList.get(position);
            this.mSelectedCode = item.busiCode;
            if (mSubListener != null) mSubListener.onChooseClick(item);
            // Refreshing rebinds every row so the check mark moves to the newly selected code.
            mAdapter.notifyDataSetChanged();
        } else if (mTemplates != null && mTemplates.size() > position) {
            ServiceTemplateInfoV2 item = mTemplates.get(position);
            this.mSelectedCode = item.templateInstId;
            if (mTemplateListener != null) mTemplateListener.onChooseClick(item);
            mAdapter.notifyDataSetChanged();
        }

    }

    class SubTemplateAdapter extends CommonAdapter<ServiceSubTemplateInfoV2> {

        public SubTemplateAdapter(Context context, List<ServiceSubTemplateInfoV2> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, ServiceSubTemplateInfoV2 item, int position) {
            helper.setText(R.id.name_tv, item.busiName);
            ImageView status = helper.getView(R.id.hasSelected);
            // INVISIBLE rather than GONE keeps the check mark's space, so row text does not shift
            // as the selection changes.
            status.setVisibility(item.busiCode.equals(mSelectedCode) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    class TemplateAdapter extends CommonAdapter<ServiceTemplateInfoV2> {

        public TemplateAdapter(Context context, List<ServiceTemplateInfoV2> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, ServiceTemplateInfoV2 item, int position) {
            helper.setText(R.id.name_tv, item.aliasName);
            ImageView status = helper.getView(R.id.hasSelected);
            status.setVisibility(item.templateInstId.equals(mSelectedCode) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * onChooseClick fires on each row tap while the window stays open; onConfirm fires once, just
     * before the window is dismissed.
     */
    public interface OnSubTempListener {
        public void onChooseClick(ServiceSubTemplateInfoV2 subTemplate);

        public void onConfirm(ServiceSubTemplateInfoV2 subTemplate);
    }

    public interface OnTemplateListener {
        public void onChooseClick(ServiceTemplateInfoV2 template);

        public void onConfirm(ServiceTemplateInfoV2 template);
    }
}
