/*
 * Bottom popup that lists the selected score items, sorted in place, and clears the whole
 * selection after a confirm dialog. The constructor stores the caller's list and casts the context
 * to the clear callback, then calls init(). initViews sets a score-specific heading on the shared
 * layout. On confirm, each item's useCount is zeroed, the list is emptied, the popup is dismissed
 * and the owner is told. updateAdapter redraws after the owner edits the same list and refreshes
 * the popup later.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.template.model.score.ScoreItem;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.module.order.adapter.ChildScoreAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 描述：已选积分弹窗
 */
public class AdjustScoreWindow extends BasePopupWindowV2 implements View.OnClickListener{
    private ListView mListview;
    private List<ScoreItem> mScoreItems;
    private OnClearClickListener mOnClearClickListener;
    
    public AdjustScoreWindow(Context context,List<ScoreItem> data) {
        super(context);
        // The cast throws ClassCastException unless the context implements this window's
        // OnClearClickListener.
        mOnClearClickListener = (OnClearClickListener) context;
        // The list is the caller's own instance, so the sort and the clear act on it directly.
        mScoreItems = data;
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        outSideTouchable(true);
        gravity(Gravity.BOTTOM);
        backgroundAlignEnable(true);
        backgroundAlignGravity(Gravity.BOTTOM);
        // Keeps the popup within 70% of the screen height, e.g. 1280 px gives 896.
        setMaxHeight((int) (getScreenHeight()*0.7));
    }

    @Override
    protected int bindLayoutId() {
        // Uses the same layout as the service popup; initViews retitles it for scores.
        return R.layout.order_pay_service_adjust_ppw;
    }

    @Override
    protected void initViews() {
        mListview = (ListView) findViewById(R.id.listview);
        TextView selectedScoreTxt = (TextView) findViewById(R.id.seleted_score_tv);
        // Overrides the layout's heading so this popup reads as the selected-score list.
        selectedScoreTxt.setText(findString(R.string.order_has_selected_score));
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.clear_tv).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // Sorting needs ScoreItem's natural order and changes the order in the caller's list too.
        Collections.sort(mScoreItems);
        mListview.setAdapter(new ChildScoreAdapter(getContext(), mScoreItems, 1));
    }

    @Override
    public void onClick(View v) {
        if(R.id.clear_tv == v.getId()){
            new JallatroAlertDialog.Builder(getContext()).content(R.string.order_clear_score_selected_tip).lbtn(R.string.cancel).rbtn(R.string.ok).listener(
                    new OnDailogListener() {
                        @Override
                        public void onPositiveButton() {
                            if(mScoreItems != null && mScoreItems.size() > 0) {
                                for (ScoreItem itemV2 : mScoreItems) {
                                    // Each count is zeroed before the list is emptied, so score
                                    // objects held elsewhere show nothing selected.
                                    itemV2.useCount = 0f;
                                }
                                mScoreItems.clear();
                            }

                            // The owner is notified only after the popup is dismissed.
                            dismiss();

                            if(mOnClearClickListener != null){
                                mOnClearClickListener.clear();
                            }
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
        ((ChildScoreAdapter) mListview.getAdapter()).notifyDataSetChanged();
        // Relies on the adapter from initDatas being present. update() runs 300 ms later on the
        // main looper, after the list change.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdjustScoreWindow.this.update();
            }
        },300);

    }

    public interface OnClearClickListener{
        void clear();
    }

}
