/*
 * A popup that lists IdStringInfo room entries from a local query through DeviceProcessor, filters
 * them by the search box text and reports the id of the tapped entry. initDatas runs an unfiltered
 * query, and every edit of the search text runs it again with the text, or with null when the box
 * is empty. Replies arrive in onProcessSuccessResult, which replaces the contents of mRoomDatas
 * (the list shared with the adapter) and refreshes it. Every query also carries the plan detail id
 * from CommonPreferences and the lastOne id given at construction.
 */
package com.jallatro.order.module.device.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.divider.HorizontalDividerItemDecoration;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.KeyboardUtils;
import com.framework.view.dialog.listener.OnListSingleChooseListener;
import com.framework.view.dialog.model.IdStringInfo;
import com.jallatro.base.base.BaseNetPopupWindowV2;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.device.action.DeviceSetting;
import com.jallatro.order.module.device.adapter.DeviceRoomAdapter;
import com.jallatro.order.module.device.logic.DeviceProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Describe：户名选择
 */

public class DeviceRoomListWindow extends BaseNetPopupWindowV2 {
    private RecyclerView mRoomRv;
    private EditText mSearchContentEt;
    private ImageView mSearchBtnIv;
    private TextView mSearchTipTv;

    private List<IdStringInfo> mRoomDatas;
    private DeviceRoomAdapter mDeviceRoomAdapter;

    private OnListSingleChooseListener mOnListSingleChooseListener;
    /**
     * Sent as "lastOne" with every query. It is assigned before init() so that the first query
     * from initDatas already carries it.
     */
    private String mLastOneId;

    public DeviceRoomListWindow(Context context,String lastOneId) {
        super(context);
        mLastOneId = lastOneId;
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        backgroundAlignEnable(true);
        backgroundAlignGravity(Gravity.TOP);

        // Example: on a screen 2000 px tall the popup is capped at 1400 px.
        int maxH = (int) (getScreenHeight()*0.7);
        setMaxHeight(maxH);
    }

    @Override
    protected int bindAnimationOrRes() {
        return 0;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.device_room_list_ppw;
    }

    @Override
    protected void initViews() {
        mRoomRv = (RecyclerView) findViewById(R.id.room_rv);
        mSearchContentEt = (EditText) findViewById(R.id.search_et);
        mSearchBtnIv = (ImageView) findViewById(R.id.search_btn);
        mSearchTipTv = (TextView) findViewById(R.id.search_tip);
        mSearchTipTv.setText(R.string.device_room_name);
        // The assignment inside the call makes mRoomDatas and the adapter share one list, which is
        // why replies are copied into it in place.
        mDeviceRoomAdapter = new DeviceRoomAdapter(mRoomDatas = new ArrayList<IdStringInfo>());
        mDeviceRoomAdapter.bindToRecyclerView(mRoomRv,
                new HorizontalDividerItemDecoration.Builder(getContext()).colorResId(R.color.common_bg).sizeResId(R.dimen.x1).build());
    }

    @Override
    protected void initEvents() {
        // Gaining focus hides the search icon and tip and moves the tip text into the hint. Losing
        // focus restores them only when the box is empty, so typed filter text stays in view.
        mSearchContentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if(isFocus) {
                    mSearchBtnIv.setVisibility(View.GONE);
                    mSearchTipTv.setVisibility(View.GONE);
                    mSearchContentEt.setHint(R.string.device_room_name);
                    KeyboardUtils.toggleSoftInput();
                }else {
                    if(TextUtils.isEmpty(mSearchContentEt.getText())) {
                        mSearchBtnIv.setVisibility(View.VISIBLE);
                        mSearchTipTv.setVisibility(View.VISIBLE);
                        mSearchContentEt.setHint("");
                        KeyboardUtils.hideSoftInput(mSearchContentEt);
                    }
                }
            }
        });

        mSearchContentEt.addTextChangedListener(mWatcher);

        mDeviceRoomAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The popup closes before the callback, and the listener receives only the entry's
                // id.
                dismiss();
                if(null != mOnListSingleChooseListener) {
                    IdStringInfo info = mRoomDatas.get(position);
                    if(info != null)
                        mOnListSingleChooseListener.chooseListItem(info.id);
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        // Starts with a null roomName, the same value afterTextChanged sends once the box is
        // cleared.
        screenData(null);
    }

    TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            String roomName = mSearchContentEt.getText().toString();
            // Empty text is turned into null rather than "", so clearing the box sends the same
            // request as the first load.
            if(!TextUtils.isEmpty(roomName)) {
                screenData(roomName);
            }else {
                screenData(null);
            }
        }
    };

    private void screenData(String search){
        HashMap<String,String> requestData = new HashMap<String, String>();
        requestData.put("id", CommonPreferences.getInstance().getPlanDetailId());
        requestData.put("roomName",search);
        requestData.put("lastOne",mLastOneId);
        this.processLocalAction(DeviceProcessor.getInstance(), DeviceSetting.QUERY_DEVICE_ROOM_LIST_DB, requestData);
    }

    public DeviceRoomListWindow listener(OnListSingleChooseListener _onListSingleChooseListener){
        this.mOnListSingleChooseListener = _onListSingleChooseListener;
        return this;
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Only replies for the room-list query are handled; replies for any other action id are
        // ignored.
        if (DeviceSetting.QUERY_DEVICE_ROOM_LIST_DB == request.getActionId()) {
            List<IdStringInfo> tmp = (List<IdStringInfo>) response.getResultData();
            // Each reply replaces the whole list rather than adding to it, so what is shown always
            // matches the latest filter.
            mRoomDatas.clear();
            mRoomDatas.addAll(tmp);
            mDeviceRoomAdapter.notifyDataSetChanged();
        }
    }
}
