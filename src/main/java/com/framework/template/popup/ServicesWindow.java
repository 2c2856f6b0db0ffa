/*
 * Browses a tree of ServiceItem entries one level at a time, with parent id "-1" as the root. Leaf
 * items can be ticked and prices edited through text fields, while a running total is kept in
 * hundredths. findShowData refills the shown level from mCurrentParentId and marks each shown
 * entry as branch or leaf. Clicks on entries either descend or toggle, and dismiss first climbs
 * one level before really closing. Submitting sends every ticked item in the whole tree, not just
 * the shown level, as an AttrValueG.
 */
package com.framework.template.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.util.NumberOperUtils;
import com.framework.template.R;
import com.framework.template.adapter.ServicesAdapter;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataH;
import com.framework.template.model.other.ServiceItem;
import com.framework.template.model.value.AttrValueG;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ServicesWindow extends BaseListViewPopupWindow<ServiceItem>  {
    /**当前显示的父ID*/
    private String mCurrentParentId = "-1";
    private TextView mTotalPrice;
    /**当前窗口显示的数据*/
    private ArrayList<ServiceItem> mShowDatas;
    private ServicesAdapter mServicesAdapter;
    /**
     * Set by submit so the following dismiss closes the window instead of climbing a level;
     * dismiss resets it.
     */
    public boolean isBtnClick;

    public ServicesWindow(Context context, OnChoosedListener listener,TemplateViewInfo data) {
        super(context, listener, data.title,null);
        isBtnClick = false;
        if(data.initData != null && data.initData instanceof InitDataH){
            // The list is copied, not the items, so ticks and price edits still change the
            // ServiceItem objects held by the init data.
            if(((InitDataH) data.initData).serviceItems != null) {
                //复制服务选项的数据
                mListData = new ArrayList<>(((InitDataH) data.initData).serviceItems);
            }
        }
        init();
    }

    @Override
    public int bindLayoutId() {
        return R.layout.template_view_services_listview;
    }

    @Override
    protected void initViews() {
        super.initViews();
        View submitView = findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        // mTotalPrice has to be bound here before findShowData writes the total during initDatas.
        mTotalPrice = findViewById(R.id.totalPrice);
    }

    @Override
    public void initDatas() {
        findShowData();
        mServicesAdapter = new ServicesAdapter(getContext(),mShowDatas);
        mServicesAdapter.setListener(mOnFocusChangeListener,this);
        setAdapter(mServicesAdapter);
        // When the root level has no rows, the empty view is shown and the bottom layout is
        // hidden.
        if((mShowDatas == null || mShowDatas.isEmpty())) {
            mListView.setEmptyView(findViewById(R.id.list_empty));
            findViewById(R.id.bottomLayout).setVisibility(View.GONE);
        }
        dismissLoadingDialog();
    }

    /**
     * 找到显示数据， 当点击层级后刷新数据
     * */
    private void findShowData(){
        // With no data, mShowDatas stays null and the adapter is built on null.
        if(mListData != null && mListData.size() > 0) {
            if(mShowDatas == null) mShowDatas = new ArrayList<>();
            else mShowDatas.clear();
            // The total covers every ticked item in the tree. Example: ticked prices 1250 and 300
            // give 1550, stored as a Long tag and passed to the formatter as 15.5.
            long totalPrice = 0;
            for (ServiceItem sItem : mListData) {
                if(sItem.isDefault) totalPrice += sItem.price;
                if(mCurrentParentId.equals(sItem.parentId)) {
                    //当前层级的子项
                    mShowDatas.add(sItem);
                }
            }
            // The tag keeps the exact total so that leaf toggles can adjust it without rescanning.
            mTotalPrice.setTag(totalPrice);
            mTotalPrice.setText(NumberOperUtils.formatDoubleNumber(totalPrice / 100.0));

            if(mShowDatas.size() > 0) {
                for (ServiceItem sItem : mShowDatas) {
                    // Entries already marked -1 keep that mark. Any other entry becomes 0 when
                    // some item names it as parent, otherwise 1. The inner loop writes 1 for each
                    // non-matching item and stops with 0 at the first match, so the last value
                    // written decides.
                    if(-1 != sItem.nodeType) {
                        for (ServiceItem lItem : mListData) {
                            if(sItem.servicePayId.equals(lItem.parentId)) {
                                sItem.nodeType = 0;
                                break;
                            }
                            sItem.nodeType = 1;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(R.id.LButton == v.getId()) {
            // The back button goes through dismiss, which climbs one level when not at the root.
            dismiss();
        }else if(R.id.submit == v.getId()) {
            if(mListener != null && mListData != null && mListData.size() > 0) {
                // With nothing ticked, serviceItems stays null in the value sent.
                AttrValueG gValue = new AttrValueG();
                for (ServiceItem sItem : mListData) {
                    if(sItem.isDefault) {
                        if(gValue.serviceItems == null) gValue.serviceItems = new ArrayList<>();
                        gValue.serviceItems.add(sItem);
                    }
                }
                mListener.onChooseClick(gValue);
                // The flag is set before dismiss so the window closes rather than climbs.
                isBtnClick = true;
                dismiss();
            }
        }else if(R.id.choose == v.getId() || R.id.content == v.getId()) {
            // The tapped view carries its ServiceItem as its tag.
            ServiceItem item = (ServiceItem) v.getTag();
            if(item != null) {
                // Branch entries (-1 or 0) open their children as the new shown level.
                if(-1 == item.nodeType || item.nodeType == 0) {
                    //普通层级
                    mCurrentParentId = item.servicePayId;
                    findShowData();
                    mServicesAdapter.notifyDataSetChanged();
                }else{
                    //叶子节点
                    if(1 == item.nodeType) {
                        item.isDefault = !item.isDefault;
                        // A leaf toggle adjusts the stored total by the item's price instead of
                        // rescanning; for example, 1550 plus an item of 200 gives 1750.
                        long totalPrice = (Long)mTotalPrice.getTag();
                        if(item.isDefault) totalPrice += item.price;
                        else totalPrice -= item.price;
                        mTotalPrice.setTag(totalPrice);
                        mTotalPrice.setText(NumberOperUtils.formatDoubleNumber(totalPrice / 100.0));
                        mServicesAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Left empty: navigation and ticking arrive through onClick from the row views.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void dismiss() {
        // Unless submit triggered this or the root is shown, climb one level. The shown rows'
        // parent id names the entry for the current level, and that entry's own parent becomes the
        // new level. Example: viewing the children of X, whose parent is "-1", returns to the
        // root.
        if(!isBtnClick && !"-1".equals(mCurrentParentId) && mShowDatas != null && mShowDatas.size() > 0) {
            //退回上一级
            String id = mShowDatas.get(0).parentId;
            for (ServiceItem sItem : mListData) {
                if(sItem.servicePayId.equals(id)) {
                    mCurrentParentId = sItem.parentId;
                    break;
                }
            }
            findShowData();
            mServicesAdapter.notifyDataSetChanged();
            // The window stays open when the upper level has rows; otherwise it falls through and
            // closes.
            if(mShowDatas.size() > 0) return;
        }
        isBtnClick = false;
        super.dismiss();
    }

    View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){
                // On losing focus, the field's tag names the ServiceItem whose price is replaced.
                ServiceItem info = (ServiceItem) v.getTag();
                String fee = ((EditText) v).getText().toString();
                // The entered amount becomes hundredths, truncated after the second decimal, so
                // "12.345" gives 1234. Empty input gives 0.
                long inputFee = TextUtils.isEmpty(fee) ? 0 : BigDecimal.valueOf(NumberOperUtils.stringToDouble(fee)).movePointRight(2).longValue() ;
                //更新服务收费项目
                info.price = inputFee;
                // The total is rescanned here rather than adjusted, because the edited item's old
                // price has already been overwritten.
                long totalPrice = 0;
                for (ServiceItem sItem : mListData) {
                    if(sItem.isDefault) totalPrice += sItem.price;
                }
                mTotalPrice.setTag(totalPrice);
                mTotalPrice.setText(NumberOperUtils.formatDoubleNumber(totalPrice / 100.0));
            }
        }
    };
}
