/*
 * Popup list for picking a housing location, driven by mCheckType. In modes 0 to 2 it walks
 * building, then unit, then room. Tapping a building or unit requests the next level through
 * CustomerManagerProcessor; onProcessSuccessResult swaps the list contents and advances the mode.
 * Tapping a room hands the underscore-joined name and the collected id map to OnChoosedListener.
 * Mode 3 returns the tapped RoomInfo and mode 4 its name and id. In modes 0 to 2 a search box
 * filters the current level by name, and every returning choice dismisses the window.
 */
package com.jallatro.basicservices.module.visitor.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseNetPopupWindowV2;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.action.CustomerManangerSetting;
import com.jallatro.basicservices.module.user.logic.CustomerManagerProcessor;
import com.jallatro.basicservices.module.user.model.RoomInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseWindow extends BaseNetPopupWindowV2 implements View.OnClickListener{

    /**
     * The two arguments mean different things per mode: a name builder and an id map, a RoomInfo
     * and null, or a name and an int id.
     */
    public interface  OnChoosedListener{
        /**
         * 点击事件
         */
        public void onChooseClick(Object treeNode, Object obj2);
    }
    
    private ChooseHouseAdapter mAdapter;
    
    /**上次被选中的值 **/
    private int mCurrentChoose = -1;
    
    /** 列表view **/
    private ListView  mListView;
    
    /** 数据 **/
    private ArrayList<RoomInfo> mDatas;
    
    /** 选择后反馈给当前窗口的回调 **/
    private OnChoosedListener mListener;
    
    /** title **/
    private String  mTitle;
    
    /** 输入搜索关键字 **/
    private EditText mSearchEt;
    
    /**
     * Prompt above the search box, changed to name the level currently being searched.
     */
    private TextView mTip;
    
    /**
     * Current mode: 0 buildings, 1 units, 2 rooms, 3 returns a RoomInfo, 4 is a single choice that
     * returns name and id.
     */
    private int mCheckType;
    
    /**
     * Display name built up level by level and joined with underscores; for example building "B1",
     * unit "U2" and room "301" give "B1_U2_301". It is created only in mode 0.
     */
    private StringBuilder houseName;
    
    /**
     * Ids collected across levels (buildId, unitId, then roomNo and houseId); this same map object
     * is passed to the listener.
     */
    private HashMap<String, String> paramsMap = new HashMap<String, String>();
    
    
    /**
     * checkType selects the mode and is stored before init() so the view and event setup can
     * branch on it.
     */
    public ChooseWindow(Context context, OnChoosedListener listener, String title,
            ArrayList<RoomInfo> datas, int checkType) {
        super(context);
        mListener = listener;
        mCheckType = checkType;
        houseName = null;
        mTitle = title;
        mDatas = datas;
        init();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.view_window_listview;
    }

    @Override
    protected int bindAnimationOrRes() {
        return R.style.RightToLeftAnim;
    }

    @Override
    protected void initViews() {
        TextView titleTxt = (TextView) findViewById(R.id.title);
        Button btnR = (Button) findViewById(R.id.RButton);
        btnR.setVisibility(View.GONE);
        
        titleTxt.setText(mTitle);
        
        mTip = (TextView) findViewById(R.id.search_tip);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(mItemClickListener);
        
        mListView.setCacheColorHint(0x00000000);
        mListView.setVerticalScrollBarEnabled(false);
        initAdapter();
    }

    /**
     * 列表点击事件
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions refer to the adapter's current, possibly filtered, data, so getItem
            // returns the row that is actually shown.
            if (mAdapter == null || mAdapter.getDatas() ==null || mAdapter.getDatas().size() < position) {
                return;
            }
            RoomInfo item = mAdapter.getItem(position);
            // Stored for mode 4, where the adapter marks only this position with a radio image.
            mCurrentChoose = position;
            if (mListener != null) {
                switch (mCheckType) {
                    case 0: {
                        // Clears the search box and starts houseName fresh; the unit list request
                        // is answered in onProcessSuccessResult, which switches to mode 1.
                        mTip.setText("请输入单元");
                        mSearchEt.setText("");
                        Map<String, Object> params = new HashMap<String, Object>();
                        houseName= new StringBuilder(item.name);
                        params.put("buildId", Integer.toString(item.id));
                        paramsMap.put("buildId", Integer.toString(item.id));
                        processNetAction(CustomerManagerProcessor.getInstance(),
                                CustomerManangerSetting.UNIT_LIST, params);
                        
                    }
                        break;
                    case 1: {
                        mTip.setText("请输入房号");
                        mSearchEt.setText("");
                        Map<String, Object> params = new HashMap<String, Object>();
                        // Mode 1 appends the unit and requests rooms; the mode is set to 2
                        // straight away, and a failed room request sets it back to 1.
                        houseName.append("_").append(item.name);
                        params.put("unitId", Integer.toString(item.id));
                        paramsMap.put("unitId", Integer.toString(item.id));
                        processNetAction(CustomerManagerProcessor.getInstance(),
                                CustomerManangerSetting.ROOM_LIST, params);
                        
                        mCheckType = 2;
                    }
                        break;
                    case 2: {
                        mSearchEt.setText("");
                        // Final step: the room completes both the name and the map, and both go to
                        // the listener before the window closes.
                        houseName.append("_").append(item.name);
                        paramsMap.put("roomNo", item.name);
                        paramsMap.put("houseId", Integer.toString(item.id));
                        mListener.onChooseClick(houseName, paramsMap);
                        
                        dismiss();
                    }
                        break;
                    case 3:{
                        // Returns the whole tapped entry; the second argument is null.
                        mListener.onChooseClick(item, null);
                        dismiss();
                    }
                    break;
                    case 4: {
                        // item.id is an int and is passed as the second Object argument.
                        mListener.onChooseClick(item.name, item.id);
                        dismiss();
                    }
                        break;
                }
            }
        }
    };

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        // When the box gains focus, the tip layout is hidden and a search icon with x10 padding is
        // drawn inside the box.
        mSearchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    findViewById(R.id.tip_layout).setVisibility(View.GONE);
                    mSearchEt.setCompoundDrawablesWithIntrinsicBounds(
                            findDrawable(R.drawable.icon_list_search), null, null, null);
                    mSearchEt.setCompoundDrawablePadding(findDimension(R.dimen.x10));
                }
            }
        });
        mTip.setText("请输入楼栋");
        // Only the building, unit and room modes show the search box.
        switch (mCheckType) {
            case 0:
            case 1:
            case 2:
                findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
                mSearchEt.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Filters mDatas by substring match on name, and an empty box restores the
                        // full list. Example: "30" applied to rooms "301", "402" and "305" keeps
                        // "301" and "305".
                        if (mDatas != null) {
                            if (TextUtils.isEmpty(s)) {
                                mAdapter.updateData(mDatas);
                            } else {
                                ArrayList<RoomInfo> vdatas = new ArrayList<RoomInfo>();
                                for (RoomInfo mData : mDatas) {
                                    if (mData.name.contains(s)) {
                                        vdatas.add(mData);
                                    }
                                }
                                mAdapter.updateData(vdatas);
                            }
                        }
                    }
                });
                break;
            default:
                findViewById(R.id.search_layout).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void initDatas() {

    }
    
    /**
     * Creates the adapter on the first call; later calls only refresh it.
     */
    private void initAdapter(){
        if (mAdapter == null) {
            mAdapter = new ChooseHouseAdapter(getContext(), mDatas);
            mListView.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LButton) {
            dismiss();
        }
    }
    
    public class ChooseHouseAdapter extends CommonAdapter<RoomInfo> {

        public ChooseHouseAdapter(Context context, List<RoomInfo> datas) {
            super(context, datas, R.layout.view_item_house);
        }

        @Override
        protected void convert(ViewHolder h, RoomInfo item, int position) {
            h.setText(R.id.item, item.name);
            ImageView arrow = (ImageView) h.getView(R.id.arrow);
            switch (mCheckType) {
                case 0:
                case 1: {
                    arrow.setVisibility(View.VISIBLE);
                    arrow.setImageResource(R.drawable.btn_list_arrow);
                }
                    break;
                case 2:
                case 3: {
                    arrow.setVisibility(View.GONE);
                }
                    break;
                case 4: {
                    // In mode 4 only the last tapped position shows the selected radio image;
                    // every other row hides it.
                    if (position == mCurrentChoose) {
                        arrow.setVisibility(View.VISIBLE);
                        arrow.setImageResource(R.drawable.btn_list_radio_s);
                    } else {
                        arrow.setVisibility(View.GONE);
                    }
                }
                    break;
            }

        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Result code 0 is handled as success; any other code shows the server's description.
        if (response.getResultCode() == 0) {
            if (request.getActionId() == CustomerManangerSetting.UNIT_LIST) {
                // A non-null list replaces mDatas and switches to unit mode. A null list ends the
                // walk: the name built so far is returned with a null map and the window closes.
                if (response.getResultData() != null) {
                    mDatas = (ArrayList<RoomInfo>) response.getResultData();
                    mAdapter.updateData(mDatas);
                    initAdapter();
                    mCheckType = 1;
                } else {
                    mListener.onChooseClick(houseName, null);
                    dismiss();
                }
            } else if (request.getActionId() == CustomerManangerSetting.ROOM_LIST) {
                if (response.getResultData() != null) {
                    mDatas = (ArrayList<RoomInfo>) response.getResultData();
                    mAdapter.updateData(mDatas);
                    initAdapter();
                    // Once rooms are loaded, the mode stays at 2 so the next tap is the final
                    // choice.
                    mCheckType = 2;
                } else {
                    mListener.onChooseClick(houseName, null);
                    dismiss();
                }
            }
        }else{
            // A failed room request undoes the unit step: the mode goes back to 1 and the unit is
            // cut off houseName, so "B1_U2" becomes "B1" at lastIndexOf("_") = 2.
            if (request.getActionId() == CustomerManangerSetting.ROOM_LIST) {
                mCheckType = 1;
                houseName.setLength(houseName.lastIndexOf("_"));
            }
            show(response.getResultDesc());
        }
            
    }
    
}
