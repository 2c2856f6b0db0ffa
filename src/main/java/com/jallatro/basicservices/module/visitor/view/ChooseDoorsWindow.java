/*
 * Popup that lets the user tick any number of doors and returns the ticked ones. Tick state lives
 * in the isChecked flag of each DoorInfo in the list handed to the constructor, so the caller's
 * objects still carry the selection after the window closes. Row clicks, checkbox clicks and list
 * item clicks all toggle that flag. The confirm button joins the names and sids of the ticked
 * doors into comma-separated strings for OnChoosedListener, and the left button just dismisses.
 */
package com.jallatro.basicservices.module.visitor.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseNetPopupWindow;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.visitor.model.DoorInfo;

import java.util.ArrayList;
import java.util.List;

/** 
 * 多选项列表选择弹窗
 */
public class ChooseDoorsWindow extends BaseNetPopupWindow implements View.OnClickListener,AdapterView.OnItemClickListener {

    /** 列表view **/
    private ListView  mListView;

    /** title **/
    private String  mTitle;

    /** 左侧按钮 **/
    private Button  mLButton;

    /** 右侧按钮 **/
    private Button  mRButton;

    /** 数据源 **/
    private ArrayList<DoorInfo>  mDoorDatas;

    /** 适配器 **/
    private DoorAdapter mAdapter;
    
    /** 数据 **/
    private ArrayList<DoorInfo> mDatas;
    
    /** 选择后反馈给当前窗口的回调 **/
    private OnChoosedListener mListener;
    
    /** 选择后节点id **/
    public String[] mChoosed;
    
    /**
     * Called by the confirm button with the joined door names and door sids, or with null for both
     * when nothing is ticked.
     */
    public interface  OnChoosedListener{
        /**
         * 点击事件
         */
        public void onChooseClick(Object doorNames, Object doorCodes);
    }
    
    /**
     * initViews reads mTitle and mDatas, so both are assigned before init().
     */
    public ChooseDoorsWindow(Context context, OnChoosedListener listener, String title, ArrayList<DoorInfo> doorDatas) {
        super(context);
        mListener = listener;
        mTitle = title;
        mDatas = doorDatas;
        init();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.view_listview;
    }

    @Override
    protected void initViews() {
        mLButton = (Button) findViewById(R.id.LButton);
        TextView mTitleTxt = (TextView) findViewById(R.id.title);
        mRButton = (Button) findViewById(R.id.RButton);
        mListView = (ListView) findViewById(R.id.list);
        mRButton.setText(R.string.ok);
        mRButton .setVisibility(View.VISIBLE);
        
        mTitleTxt.setText(mTitle);
       
        // mDoorDatas and mDatas are the same list object, so every toggle is written into the
        // caller's list.
        mDoorDatas = mDatas;
        
        mListView.setCacheColorHint(0x00000000);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(this);
        initAdapter();
    }
    
    /**
     * Creates the adapter only once; later calls just refresh the rows from the current list.
     */
    private void initAdapter(){
        if (mAdapter == null) {
            mAdapter = new DoorAdapter(getContext(), mDoorDatas, R.layout.view_multiple_item);
            mListView.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void initEvents() {
        mLButton.setOnClickListener(this);
        mRButton.setOnClickListener(this);
    }
    
    @Override
    public int getAnimationStyle() {
        return R.style.RightToLeftAnim;
    }

    @Override
    protected void initDatas() {
      
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LButton) {
            dismiss();
        } else if (id == R.id.RButton) {
            if (mDoorDatas != null && mDoorDatas.size() > 0) {
                StringBuilder doorNames = new StringBuilder(); 
                StringBuilder doorCodes = new StringBuilder(); 
                for (int i = 0; i < mDoorDatas.size(); i++) {
                    // Example: if A (sid 1) is ticked, B (sid 2) is not and C (sid 3) is ticked,
                    // this builds "A,C," and "1,3,", and the trailing comma is then cut to give
                    // "A,C" and "1,3".
                    if (mDoorDatas.get(i).isChecked) {
                        doorNames.append(mDoorDatas.get(i).doorName+",");
                        doorCodes.append(mDoorDatas.get(i).doorSid+",");
                    }
                }
                // If no door is ticked, doorNames stays empty and the listener receives null for
                // both values.
                if (doorNames.toString().equals("")) {
                    mListener.onChooseClick(null, null);
                }else {
                    mListener.onChooseClick(doorNames.toString().substring(0, doorNames.toString().length()-1),
                            doorCodes.toString().substring(0, doorCodes.toString().length()-1));
                }
            }
            // The window closes on confirm whether or not the listener was called; with a null or
            // empty list the listener is not called at all.
            dismiss();
        }
    }

    
    /**
     * 适配器
     */
    class DoorAdapter extends CommonAdapter<DoorInfo>{

        public DoorAdapter(Context context, List<DoorInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, DoorInfo item, int position) {
            helper.setText(R.id.name, item.doorName);
            CheckBox checked = helper.getView(R.id.checked);
            checked.setChecked(item.isChecked);
            // The position tag lets checkboxListener find the DoorInfo behind a clicked checkbox;
            // because rows are recycled, the checked state is set again from the model each time.
            checked.setTag(position);
            helper.getConvertView().setOnClickListener(chooseListener);
            checked.setOnClickListener(checkboxListener);
        }
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside the list, then flips the flag and redraws every row so each
        // checkbox matches its model.
        if(mDoorDatas == null || mDoorDatas.size() <= position)
        {
            return;
        }
        DoorInfo info = mDoorDatas.get(position);
        info.isChecked = !info.isChecked;
        mAdapter.notifyDataSetChanged();
}

    View.OnClickListener chooseListener   = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Expects the row view's tag to be its ViewHolder; flips both the model flag and the
            // checkbox so the two stay in step.
            CheckBox checked = ((ViewHolder)(v.getTag())).getView(R.id.checked);
            if(checked.isChecked()){
                mDoorDatas.get((Integer) checked.getTag()).isChecked = false;
                checked.setChecked(false);
            }else{
                mDoorDatas.get((Integer) checked.getTag()).isChecked = true;
                checked.setChecked(true);
            }
            
        }
    };
    
    View.OnClickListener checkboxListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // By the time a CheckBox's click listener runs, the box has already toggled itself, so
            // only the model flag is flipped here, after a bounds check on the tagged position.
            int pos =  (Integer)v.getTag();
            if(mDoorDatas != null && mDoorDatas.size() > pos)
            {
                mDoorDatas.get(pos).isChecked = !mDoorDatas.get(pos).isChecked;
            }
        }
    };

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        
    }

}
