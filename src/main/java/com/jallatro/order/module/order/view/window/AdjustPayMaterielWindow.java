/*
 * Shows the caller's selected materiel items as a sorted list in a bottom popup and lets the user
 * wipe the whole selection. The constructor keeps the list by reference and takes the context as
 * the clear callback before calling init(). initDatas sorts the list and binds it to
 * ChildMaterielAdapter. The clear button opens a confirm dialog whose positive branch zeroes each
 * item's useCount, empties the shared list, notifies the callback and then dismisses.
 * updateAdapter lets the owner redraw after it changes that same list from outside.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.framework.template.model.other.MaterielItemV2;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.module.order.adapter.ChildMaterielAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 描述：已选物料弹窗
 */
public class AdjustPayMaterielWindow extends BasePopupWindowV2 implements View.OnClickListener{
    private ListView mListview;
    private List<MaterielItemV2> mMaterielItemV2;
    private OnClearClickListener mOnClearClickListener;

    public AdjustPayMaterielWindow(Context context, List<MaterielItemV2> data) {
        super(context);
        // The context must implement OnClearClickListener, otherwise this cast throws
        // ClassCastException as soon as the window is built.
        mOnClearClickListener = (OnClearClickListener) context;
        // Kept by reference, so the in-place sort and the clear below also change the caller's
        // list.
        mMaterielItemV2 = data;
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        outSideTouchable(true);
        gravity(Gravity.BOTTOM);
        backgroundAlignEnable(true);
        backgroundAlignGravity(Gravity.BOTTOM);
        // Caps the popup at 70% of the screen height; for example, 1920 px gives (int) 1344.0 =
        // 1344.
        setMaxHeight((int) (getScreenHeight()*0.7));
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_pay_service_adjust_ppw;
    }

    @Override
    protected void initViews() {
        mListview = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.clear_tv).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // Sorts in place by the item type's natural order, which also reorders the caller's list.
        Collections.sort(mMaterielItemV2);
        mListview.setAdapter(new ChildMaterielAdapter(getContext(), mMaterielItemV2, 1));
    }

    @Override
    public void onClick(View v) {
        if(R.id.clear_tv == v.getId()){
            new JallatroAlertDialog.Builder(getContext()).content(R.string.order_clear_selected_tip).lbtn(R.string.cancel).rbtn(R.string.ok).listener(
                    new OnDailogListener() {
                        @Override
                        public void onPositiveButton() {
                            if(mMaterielItemV2 != null && mMaterielItemV2.size() > 0) {
                                for (MaterielItemV2 itemV2 : mMaterielItemV2) {
                                    // The count is reset on each item before the list is emptied,
                                    // so any other holder of these item objects no longer sees a
                                    // quantity.
                                    itemV2.useCount = 0f;
                                }
                                mMaterielItemV2.clear();
                            }

                            if(mOnClearClickListener != null){
                                // In this window the callback runs before dismiss(), so the owner
                                // reacts while the popup is still showing.
                                mOnClearClickListener.clear();
                            }

                            dismiss();
                        }

                        @Override
                        public void onNegativeButton() {

                        }
                    }).isCancelable(false).build().show();
        }
    }

    /**
     * 根据数据更新UI
     */
    public void updateAdapter(){
        ((ChildMaterielAdapter) mListview.getAdapter()).notifyDataSetChanged();
        // Depends on the adapter that initDatas set. The 300 ms delay lets the list redraw before
        // update() refreshes the popup.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdjustPayMaterielWindow.this.update();
            }
        },300);

    }

    public interface OnClearClickListener{
        void clear();
    }

}
