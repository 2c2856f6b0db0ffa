/*
 * Drop-down popup that lists screening options, each with a count and an optional red-dot badge,
 * under an arrow that points at the tab that opened it. The caller passes the options, the tab
 * type and the currently chosen id through updateData before showing it. Tapping a row marks it
 * checked, reports its id through CallBackListener and closes the popup. onDismiss reports the
 * last tab type so the caller can react to the close.
 */
package com.jallatro.order.module.order.view.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.util.WindowDispaly;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.OrderSreeningEntity;

import java.util.List;

public class OrderSreeningPopupWindow extends BasePopupWindowV2 implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private MenuItemAdapter mAdapter;
    private List<OrderSreeningEntity> mMenuData;

    private String mHasChoosedId;
    private CallBackListener callBackListener;

    /**
     * The last non-zero type given to updateData, default 1; it is sent back through dismiss(int)
     * when the window closes.
     */
    private int mType=1;
    private ImageView mArrowBtn;

    @SuppressLint("InflateParams")
    public OrderSreeningPopupWindow(Context context) {
        super(context);
        init();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.view_order_screen_popup;
    }

    @Override
    protected int bindAnimationOrRes() {
        return 0; //不需要动画
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        fullScreen(false);
        // Caps the height at two thirds of the screen.
        setMaxHeight(getScreenHeight() * 2 / 3);
        backgroundAlignEnable(true);
        backgroundAlignGravity(Gravity.TOP);
        // Shifts the popup up by the x10 dimension.
        offsetY(-findDimension(R.dimen.x10));
    }



    @Override
    protected void initViews() {
        mListView = (ListView) findViewById(R.id.menu_list);
        mArrowBtn=(ImageView)findViewById(R.id.arrow);
    }

    @Override
    protected void initEvents() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (callBackListener != null) {
            callBackListener.dismiss(mType);
        }
    }

    /**
     * Must run before the window shows, since convert reads mHasChoosedId; a null hasChoosedId
     * would make convert throw. The adapter is created on the first call and reused on later
     * calls.
     */
    public void updateData(List<OrderSreeningEntity> menuData,int type,String hasChoosedId){
        setArrowBtnMargin(type);
        mMenuData=menuData;
        mHasChoosedId=hasChoosedId;
        if(mAdapter==null){
            mAdapter=new MenuItemAdapter(getContext(), mMenuData, R.layout.view_order_screen_popup_item);
            mListView.setAdapter(mAdapter);
        }
        ViewGroup.LayoutParams mParams = mListView.getLayoutParams();
        // Height is reset to wrap content on every update so the list sizes to the new rows.
        mParams.height  = ViewGroup.LayoutParams.WRAP_CONTENT;
        mListView.setLayoutParams(mParams);
        mAdapter.updateData(mMenuData);
    }

    // points the arrow at the first or second quarter-column of the screen
    private void setArrowBtnMargin(int type) {
        // Type 0 leaves both the arrow position and mType unchanged.
        if(type==0){
            return;
        }
        this.mType=type;
        RelativeLayout.LayoutParams mParams=(RelativeLayout.LayoutParams)mArrowBtn.getLayoutParams();
        if(1 == type){
            // Centres the arrow on the screen's first quarter line: with a 1080 px width and a 40
            // px arrow, 270 - 20 = 250. Any other non-zero type uses the three-quarter line, 810 -
            // 20 = 790.
            mParams.leftMargin=(WindowDispaly.getWidth()/4)-mArrowBtn.getMeasuredWidth()/2;
        }else {
            mParams.leftMargin=(WindowDispaly.getWidth()/4*3)-mArrowBtn.getMeasuredWidth()/2;
        }
        mArrowBtn.setLayoutParams(mParams);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the tapped row is checked, and its id goes to the listener before dismiss() closes
        // the window.
        for (int i = 0; i < mMenuData.size(); i++) {
            if (i == position) {
                mMenuData.get(i).isChecked=true;
                if (callBackListener != null) {
                    callBackListener.callBack(mMenuData.get(i).id);
                }
            }else {
                mMenuData.get(i).isChecked=false;
            }
        }
        dismiss();
    }
    public void setCallBackListener(CallBackListener callBackListener){
        this.callBackListener=callBackListener;
    }

    /**
     * 回调监听
     *
     */
    public interface CallBackListener{
        void callBack(String id);
        void dismiss(int type);
    }

    class MenuItemAdapter extends CommonAdapter<OrderSreeningEntity> {

        public MenuItemAdapter(Context context, List<OrderSreeningEntity> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, OrderSreeningEntity item, int position) {
            TextView tvTabName = helper.getView(R.id.tab_name);
            TextView tvTabNum = helper.getView(R.id.tab_num);

            // The count is converted with Integer.toString before being set as text.
            helper.setText(R.id.tab_name,item.name);
            helper.setText(R.id.tab_num,Integer.toString(item.num));

            // Red dot shown only for items flagged isAddRedPoint.
            helper.getView(R.id.redimg).setVisibility(item.isAddRedPoint?View.VISIBLE:View.GONE);
            // Highlighting follows mHasChoosedId, not isChecked, so a tapped row looks selected
            // only after a later updateData passes its id.
            if (mHasChoosedId.equals(item.id)) {
                helper.getView(R.id.tab_status).setVisibility(View.VISIBLE);
                tvTabName.setSelected(true);
                tvTabNum.setSelected(true);
            }else {
                helper.getView(R.id.tab_status).setVisibility(View.INVISIBLE);
                tvTabName.setSelected(false);
                tvTabNum.setSelected(false);
            }
        }
    }
}
