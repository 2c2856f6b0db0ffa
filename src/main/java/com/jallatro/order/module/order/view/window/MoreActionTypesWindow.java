/*
 * Shows a list of extra order actions in a popup at the top right, with a fixed width and a height
 * of at most two thirds of the screen. The list passed to the constructor backs the adapter, and
 * each row shows one action's name. Tapping a row hands that action to the listener and closes the
 * popup.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.WarpOrderActionFromInfoV2;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多操作
 */
public class MoreActionTypesWindow extends BasePopupWindowV2 implements AdapterView.OnItemClickListener {
    private ArrayList<WarpOrderActionFromInfoV2> mListData;

    private OnActionChooseListener mOnActionChooseListener;

    private ListView mListView;

    public MoreActionTypesWindow(Context context, OnActionChooseListener onActionChooseListener, ArrayList<WarpOrderActionFromInfoV2> listData) {
        super(context);
        mOnActionChooseListener = onActionChooseListener;
        mListData = listData;
        init();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.view_more_action_popup;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        autoLocateEnable(false);
        backgroundColorRes(R.color.transparent);
        setWidth(findDimension(R.dimen.x260));
        // On a 1920-pixel-high screen the popup is capped at 1280 pixels.
        setMaxHeight(getScreenHeight() * 2 / 3);
        gravity(Gravity.TOP|Gravity.RIGHT);
    }

    @Override
    protected void initViews() {
        mListView = (ListView) findViewById(R.id.menu_list);
    }

    @Override
    protected void initEvents() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initDatas() {
        // The adapter is built from the constructor's list, so the position in onItemClick indexes
        // that same list.
        mListView.setAdapter(new ActionAdapter(getContext(), mListData));
    }

    /**
     * Replaces the listener given to the constructor; with a null listener, taps only dismiss the
     * popup.
     */
    public void setOnActionChooseListener(OnActionChooseListener l) {
        mOnActionChooseListener = l;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListData != null && mListData.size() >= position) {
            if (mOnActionChooseListener != null) {
                mOnActionChooseListener.callBackMoreAction(mListData.get(position));
            }
            // The popup closes even when no listener is set.
            dismiss();
        }
    }

    class ActionAdapter extends CommonAdapter<WarpOrderActionFromInfoV2> {

        public ActionAdapter(Context context, List<WarpOrderActionFromInfoV2> datas) {
            super(context, datas, R.layout.view_more_action_item);
        }

        @Override
        public void convert(ViewHolder helper, WarpOrderActionFromInfoV2 item, int position) {
            helper.setText(R.id.tab_name, item.actionName);
        }
    }

    public interface OnActionChooseListener {
        void callBackMoreAction(WarpOrderActionFromInfoV2 warpOrderActionFromInfoV2);
    }
}
