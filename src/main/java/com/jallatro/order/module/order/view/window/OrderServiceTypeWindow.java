/*
 * Bottom-anchored popup with two columns: the left list shows top-level service types and the
 * right list shows the sub-types of the type picked on the left. The OK button reports the choice
 * to the hosting context. Selection lives in the isChecked flags of the shared TypeInfo objects
 * and in mSelectedPos. onItemClick and reset change that state, and both adapters render it. reset
 * rebuilds the state from id strings, and the OK handler turns the checked sub-types back into a
 * comma-joined id string.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.base.common.model.TypeInfo;
import com.jallatro.order.R;

import java.util.ArrayList;
import java.util.List;

public class OrderServiceTypeWindow extends BasePopupWindowV2 implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private MenuItemAdapter mAdapter;
    private ArrayList<TypeInfo> mMenuData;
    private ListView mBussiLv;
    private BussiItemAdapter mBussiAdapter;
    /**
     * Index into mMenuData of the type whose children fill the right list; it starts at 0 to match
     * the list that initViews shows first.
     */
    private int mSelectedPos=0;
    private OnServiceTypeSelectListener mOnServiceTypeSelectListener;

    public OrderServiceTypeWindow(Context context, ArrayList<TypeInfo> menuData) {
        super(context);

        // The hosting Context must implement OnServiceTypeSelectListener, otherwise this cast
        // throws ClassCastException.
        mOnServiceTypeSelectListener = (OnServiceTypeSelectListener) context;

        // Assigned before init() because initViews reads mMenuData.get(0), so the list must be
        // non-null and non-empty by then.
        mMenuData=menuData;

        init();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.view_order_service_type_pop;
    }

    @Override
    protected void initSettings() {
        super.initSettings();

        gravity(Gravity.BOTTOM);

        // Caps the popup at two thirds of the screen height, for example 1280 px on a 1920 px
        // screen.
        setMaxHeight(getScreenHeight() * 2 / 3);
    }

    @Override
    protected void initViews() {
        mListView = (ListView) findViewById(R.id.menu_list);
        mListView.setAdapter(mAdapter=new MenuItemAdapter(getContext(), mMenuData, R.layout.view_order_service_type_item));
        mBussiLv=(ListView) findViewById(R.id.bussi_list);
        // The right list starts with the first type's children, which keeps it consistent with
        // mSelectedPos being 0.
        mBussiLv.setAdapter(mBussiAdapter=new BussiItemAdapter(getContext(), mMenuData.get(0).childTypes, R.layout.view_order_search_popup_item));
    }

    @Override
    protected void initEvents() {
        mListView.setOnItemClickListener(this);
        // Both lists share this listener, and onItemClick tells them apart by the parent's view
        // id.
        mBussiLv.setOnItemClickListener(this);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnServiceTypeSelectListener != null) {
                    // The reported type comes from mSelectedPos, not from the top-level isChecked
                    // flags.
                    TypeInfo fItem=mMenuData.get(mSelectedPos);
                    StringBuilder sb=new StringBuilder();
                    if(fItem.childTypes!=null&&fItem.childTypes.size()>0){
                        for(int i=0, size=fItem.childTypes.size();i<size;i++){
                            TypeInfo sItem=fItem.childTypes.get(i);
                            if(sItem.isChecked){
                                // an empty value stands for "all" sub types
                                if(TextUtils.isEmpty(sItem.value)){
                                    // Breaking stops the scan at the first checked empty-valued
                                    // entry, so any id checked after it is ignored; when the "all"
                                    // entry at index 0 is checked, nothing is appended.
                                    break;
                                }
                                sb.append(sItem.value).append(",");
                            }
                        }
                    }
                    // The trailing comma is stripped: checked values "3" and "5" build "3,5," and
                    // send "3,5". If nothing was appended, an empty string is sent.
                    mOnServiceTypeSelectListener.serviceTypeCallBack(fItem.value,sb.length()>0?sb.substring(0,sb.length()-1):"");
                }
                // The window closes whether or not a listener is present.
                dismiss();
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    /**
     * Resets the selection to the first type and shows its children; null or empty data clears the
     * right list. Existing isChecked flags in the new data are left as they are.
     */
    public void updateData(ArrayList<TypeInfo> menuData){
        mSelectedPos=0;
        mMenuData=menuData;
        mAdapter.updateData(mMenuData);
        if(mMenuData!=null&&mMenuData.size()>0){
            mBussiAdapter.updateData(mMenuData.get(0).childTypes);
        }else{
            mBussiAdapter.updateData(null);
        }
    }

    /**
     * Restores the checks from ids. With typeId "2" and subTypeIds "7,9", type "2" is checked and,
     * within it, the children valued "7" and "9" are checked. Every other type and child is
     * unchecked. Without sub ids, only the empty-valued "all" child is checked. If no type
     * matches, mSelectedPos keeps its previous value.
     */
    public void reset(String typeId,String subTypeIds){
        if(typeId==null){
            // A null typeId becomes "" so that equals() can run; then only a type with an empty
            // value can match.
            typeId="";
        }
        String[] subTypeArr=null;
        if(!TextUtils.isEmpty(subTypeIds)){
            subTypeArr=subTypeIds.split(",");
        }
        if(mMenuData!=null&&mMenuData.size()>0){
            int index=0;
            for(TypeInfo fItem:mMenuData){
                fItem.isChecked=typeId.equals(fItem.value);
                if(fItem.isChecked){
                    mSelectedPos=index;
                }
                if(fItem.childTypes!=null&&fItem.childTypes.size()>0){
                    for(TypeInfo sItem:fItem.childTypes){
                        if(fItem.isChecked) {
                            if (subTypeArr!= null && subTypeArr.length>0 ) {
                                for (String id : subTypeArr) {
                                    // Breaking on the first match keeps the flag true; otherwise
                                    // the flag ends as the result of comparing against the last
                                    // id.
                                    sItem.isChecked = id.equals(sItem.value);
                                    if(sItem.isChecked){
                                        break;
                                    }
                                }
                            } else {
                                sItem.isChecked = TextUtils.isEmpty(sItem.value);
                            }
                        }else{
                            sItem.isChecked =false;
                        }
                    }
                }
                index++;
            }
        }
        mAdapter.updateData(mMenuData);
        if(mMenuData!=null&&mMenuData.size()>0){
            // The right list shows the children of whichever type reset selected.
            mBussiAdapter.updateData(mMenuData.get(mSelectedPos).childTypes);
        }else{
            mBussiAdapter.updateData(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent.getId()==R.id.menu_list) {
            // Clicking the type that is already selected does nothing, so its sub-type choices
            // survive.
            if(mSelectedPos!=position) {
                for (int i = 0; i < mMenuData.size(); i++) {
                    TypeInfo item = mMenuData.get(i);
                    item.isChecked = i == position;
                    if(item.childTypes!=null&&item.childTypes.size()>0){
                        for(TypeInfo sItem:item.childTypes){
                            // Switching types resets the sub-type choices: only the new type's
                            // empty-valued "all" entry is checked, and every other type's children
                            // are cleared.
                            sItem.isChecked=item.isChecked&&TextUtils.isEmpty(sItem.value);
                        }
                    }
                }
                mSelectedPos=position;
                mAdapter.notifyDataSetChanged();
                mBussiAdapter.updateData(mMenuData.get(position).childTypes);
            }
        }else{
            // In the right list, index 0 is treated as the "all" option and the other rows as
            // toggles.
            ArrayList<TypeInfo> childTypes=mMenuData.get(mSelectedPos).childTypes;
            if(position==0){
                // Picking "all" unchecks every specific sub-type.
                childTypes.get(0).isChecked=true;
                for(int i=1;i<childTypes.size();i++){
                    childTypes.get(i).isChecked=false;
                }
            }else{
                childTypes.get(0).isChecked=false;
                // Toggles the tapped row. Unchecking the last specific sub-type leaves no row
                // checked, "all" included, and OK then sends "".
                childTypes.get(position).isChecked=childTypes.get(position).isChecked?false:true;
            }
            mBussiAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Highlights the checked type with the theme text colour and the common_bg2 background; other
     * rows are gray on white.
     */
    class MenuItemAdapter extends CommonAdapter<TypeInfo> {

        public MenuItemAdapter(Context context, List<TypeInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, TypeInfo item, int position) {
            TextView name=helper.getView(R.id.tab_name);
            name.setText(item.name);
            Resources rs=getContext().getResources();
            name.setTextColor(item.isChecked?rs.getColor(R.color.theme):rs.getColor(R.color.gray1));
            helper.getConvertView().setBackgroundColor(item.isChecked?rs.getColor(R.color.common_bg2):Color.WHITE);
        }
    }

    class BussiItemAdapter extends CommonAdapter<TypeInfo> {

        public BussiItemAdapter(Context context, List<TypeInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, TypeInfo item,int position) {
            TextView name = helper.getView(R.id.tab_name);
            name.setText(item.name);
            Resources rs = getContext().getResources();
            name.setTextColor(item.isChecked ? rs.getColor(R.color.theme) : rs.getColor(R.color.gray1));
            helper.getConvertView().setBackgroundColor(item.isChecked ? rs.getColor(R.color.common_bg2) : Color.WHITE);
            ImageView selected=helper.getView(R.id.tab_status);
            // Row 0 shows its radio icon only while checked, while every other row always shows
            // either the check icon or the empty radio icon.
            if(position==0){
                selected.setVisibility(item.isChecked?View.VISIBLE:View.GONE);
                selected.setImageResource(R.drawable.btn_list_radio_s);
            }else{
                selected.setVisibility(View.VISIBLE);
                selected.setImageResource(item.isChecked?R.drawable.btn_list_check:R.drawable.btn_list_radio_nor);
            }
        }
    }
    public interface OnServiceTypeSelectListener {

        /**
         * typeId is the selected type's value; subTypeIds is the comma-joined checked values or
         * "".
         */
        public void serviceTypeCallBack(String typeId,String subTypeIds);
    }
}
