/*
 * Edits the list of frequently used doors. The full door list comes from the intent extra
 * "allDoorData", and the saved frequent ids pick out the doors shown in the top grid. Every other
 * door appears in one grid per flag, sorted by flag. Tapping a flag grid moves a door into
 * commonDoorData, and tapping the top grid moves it back to the list for its flag. Save writes the
 * ids in commonDoorData order and returns RESULT_OK. The steps in onCreate must keep their order,
 * because the flag lists leave out doors already in commonDoorData.
 */
package com.raltero.doorui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.doorui.R;
import com.raltero.doorui.adapter.DoorGridAdapter;
import com.raltero.doorui.view.scroll.NoScrollGridView;
import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.beans.AccessInfo;
import com.raltero.open.door.impl.DoorManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 常用门禁设置
 *
 */
public class MyFrequentlyDoorSettingActivity extends AbstractDoorActivity {

    private String TAG = "TAG";

    private LinearLayout mDevicesListLinearLayout;
    private ArrayList<AccessInfo> allDoorData;
    private LinearLayout commonDoorDefaultView;
    private NoScrollGridView commonDoorGridView;
    /**
     * Maps each flag to its grid. The grid's tag is the same list its adapter shows, so adding to
     * that list and notifying the adapter puts a door back on screen.
     */
    private Map<Integer, NoScrollGridView> allDoorGirdAdapterMap = new HashMap<>();
    private DoorGridAdapter commonDoorsAdapter;
    /**
     * Shared with commonDoorsAdapter, so every change must be followed by changeCommonDoorView to
     * refresh the adapter.
     */
    private List<AccessInfo> commonDoorData = new ArrayList<AccessInfo>();
    private Button mBack;
    private Button mSave;


    @Override
    public FrameLayout getADView() { //重写父类方法
        return null;
    }

    @Override
    public void doorIntentData(String userId, String mCommunityId, String cookies, String token) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initEvents();
        initAllDoorData();
        // Must run before analysisOtherDoorListData so that frequent doors are left out of the
        // flag grids; initCommonDoorView also adds the top grid to the container first.
        initCommonDoorData();
        initCommonDoorView();
        analysisOtherDoorListData();
    }

    /**
     * 初始化控件
     */
    protected void initViews() {

        setContentView(R.layout.doorlib_access_devices_list);

        mDevicesListLinearLayout = (LinearLayout) findViewById(R.id.all_devices_linear_layout);

        // -------------------title-----------------------
        ViewGroup titleViewGroup = (ViewGroup) findViewById(R.id.list_title_layout);
        titleViewGroup.setVisibility(View.VISIBLE);
        mBack = (Button) titleViewGroup.findViewById(R.id.LButton);
        mBack.setText(R.string.cancel);
        mBack.setCompoundDrawables(null, null, null, null);
        TextView mTitle = (TextView) findViewById(R.id.title);

        mTitle.setText(R.string.setting);
        mSave = (Button) titleViewGroup.findViewById(R.id.RButton);
        mSave.setVisibility(View.VISIBLE);
        mSave.setText(R.string.save);

        mSave.setTextColor(getResources().getColor(R.color.theme_color));
        // -----------------------------------------------
    }

    /**
     * 初始化事件
     */
    protected void initEvents() {

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFrequentlyDoorSettingActivity.this.finish();
            }
        });

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFrequentlyDoorSettingActivity.this.showLoadingDialog(MyFrequentlyDoorSettingActivity.this.getString(R.string.saveing));
                // The ids keep commonDoorData order: saved doors first, then doors added by taps
                // in the order they were tapped.
                List<String> onlyIds = new ArrayList<String>();
                for (int i = 0; i < commonDoorData.size(); i++) {
                    onlyIds.add(commonDoorData.get(i).doorId);
                }

                // The cast throws ClassCastException if the door manager is a different
                // implementation.
                DoorManagerImpl doorManager = (DoorManagerImpl) SegiDoorSystemManager.getDoorManager();
                doorManager.saveFrequentlyUsedDoor(
                        MyFrequentlyDoorSettingActivity.this,
                        getDoorUserId(),
                        getCommunityId(), onlyIds);

                MyFrequentlyDoorSettingActivity.this.dismissDialog();

                Intent intent = new Intent();
                intent.putExtra("result", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initAllDoorData() {

        // The launching intent must carry extras holding an ArrayList<AccessInfo> under
        // "allDoorData"; without extras getExtras() returns null.
        allDoorData = (ArrayList<AccessInfo>) getIntent().getExtras().getSerializable("allDoorData");

    }

    private void initCommonDoorData() {
        commonDoorData.clear();
        // The frequent list follows the order of the saved ids, not allDoorData. For example, ids
        // ["12","7"] give door 12 and then door 7. Each id scans every door, so doors that share
        // an id are all added.
        List<String> ids = SegiDoorSystemManager.getDoorManager()
                .getFrequentlyUsedDoorId(MyFrequentlyDoorSettingActivity.this,
                        getDoorUserId(),
                        getCommunityId());
        if (ids.size() > 0) {
            for (String id : ids) {
                for (int i = 0; i < allDoorData.size(); i++) {
                    AccessInfo door = allDoorData.get(i);
                    if (id.equals("" + door.doorId))
                        commonDoorData.add(door);
                }
            }
        }
    }


    private void initCommonDoorView() {

        View commonDoorView = getLayoutInflater().inflate(R.layout.doorlib_type_devices_grid_view, null, false);
        commonDoorDefaultView = (LinearLayout) commonDoorView.findViewById(R.id.no_common_door_default);
        // The button for setting frequent doors is hidden, since this screen is already the
        // setting screen.
        commonDoorView.findViewById(R.id.set_common_door_tv_btn).setVisibility(View.GONE);
        commonDoorGridView = (NoScrollGridView) commonDoorView.findViewById(R.id.common_device_grid_view);

        commonDoorsAdapter = new DoorGridAdapter(this, commonDoorData, "common_door_setting");
        TextView mDoorText = (TextView) commonDoorView.findViewById(R.id.grid_view_title_center_tv);
        mDoorText.setText(R.string.common_door);

        commonDoorGridView.setAdapter(commonDoorsAdapter);
        mDevicesListLinearLayout.addView(commonDoorView);

        // Must come after the adapter is created, because changeCommonDoorView notifies
        // commonDoorsAdapter.
        changeCommonDoorView();

        commonDoorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions past the end of the list are ignored.
                if (position <= (commonDoorData.size() - 1)) {
                    AccessInfo deleteDoor = commonDoorData.get(position);
                    if (commonDoorData.contains(deleteDoor)) {
                        commonDoorData.remove(deleteDoor);
                        changeCommonDoorView();
                        // The removed door goes back to the grid whose flag matches its own. Every
                        // flag in allDoorData has a grid, so it is always found and the door is
                        // added at the end of that list.
                        int keyFlag = deleteDoor.flag;
                        Iterator iterator = allDoorGirdAdapterMap.keySet().iterator();
                        //根据标签，找到要放回的GridView,并且显示在该类别对应的位置
                        while (iterator.hasNext()) {
                            int key = (int) iterator.next();

                            if (key == keyFlag) {
                                NoScrollGridView gridView = allDoorGirdAdapterMap.get(key);
                                List<AccessInfo> typeDoorList = (List<AccessInfo>) gridView.getTag();
                                typeDoorList.add(deleteDoor);
                                DoorGridAdapter doorGridAdapter = (DoorGridAdapter) gridView.getAdapter();
                                doorGridAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

            }
        });
    }


    /**
     * 分析开门数据，解析数据
     */
    public void analysisOtherDoorListData() {

        // Keeps the first flagName seen for each flag as its section title.
        Map<Integer, String> doorFlagMap = new HashMap<>();
        Map<Integer, List<AccessInfo>> doorListMap = new HashMap<>();
        for (int i = 0; i < allDoorData.size(); i++) {
            if (!doorFlagMap.containsKey(allDoorData.get(i).flag)) {
                doorFlagMap.put(allDoorData.get(i).flag, allDoorData.get(i).flagName);
            }
        }
        //循环获取标签，一个标签对应一个门禁列表
        Iterator iterator = doorFlagMap.keySet().iterator();
        while (iterator.hasNext()) {
            int key = (int) iterator.next();
            List<AccessInfo> typeDoorList = new ArrayList<>();
            for (int i = 0; i < allDoorData.size(); i++) {
                AccessInfo access = allDoorData.get(i);
                if (access.flag == key) {
                    //设备列表不显示已经命中常用设备的data
                    if (!commonDoorData.contains(access)) {
                        typeDoorList.add(access);
                    }
                }
            }
            doorListMap.put(key, typeDoorList);
        }
        //拿到所有的设备类别的key
        Object[] key_arr = doorFlagMap.keySet().toArray();
        //重新排序下
        Arrays.sort(key_arr);
        //给列表填装适配器
        for (Object oKey : key_arr) {
            Integer key = (Integer) oKey;
            final List<AccessInfo> flagDoorList = doorListMap.get(key);
            if (flagDoorList != null) {
                //新增界面
                View othersDoorView = getLayoutInflater().inflate(R.layout.doorlib_type_devices_grid_view, null, false);
                NoScrollGridView othersDoorGridView = (NoScrollGridView) othersDoorView.findViewById(R.id.common_device_grid_view);
                TextView mDoorText = (TextView) othersDoorView.findViewById(R.id.grid_view_title_center_tv);

                String mDoorType;
                // Flag 0 uses the "big_door_setting" mode and every other flag uses
                // "build_door_setting".
                if (key == 0) {
                    mDoorType = "big_door_setting";
                } else {
                    mDoorType = "build_door_setting";
                }
                mDoorText.setText(doorFlagMap.get(key));
                final DoorGridAdapter otherDevicesGridAdapter = new DoorGridAdapter(MyFrequentlyDoorSettingActivity.this,
                        flagDoorList, mDoorType);
                // Registers the grid and its list by flag; this is the entry the top grid's click
                // handler uses to return doors.
                if (!allDoorGirdAdapterMap.containsKey(key)) {
                    othersDoorGridView.setTag(flagDoorList);
                    allDoorGirdAdapterMap.put(key, othersDoorGridView);
                }
                othersDoorGridView.setAdapter(otherDevicesGridAdapter);

                mDevicesListLinearLayout.addView(othersDoorView);

                othersDoorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Moves the tapped door from this flag list into the frequent list. A door
                        // already in the frequent list only shows a toast.
                        if (!commonDoorData.contains(flagDoorList.get(position))) {
                            commonDoorData.add(flagDoorList.get(position));
                            if (flagDoorList.size() > 0) {
                                flagDoorList.remove(flagDoorList.get(position));
                                otherDevicesGridAdapter.notifyDataSetChanged();
                            }
                            changeCommonDoorView();
                        } else {
                            Toast.makeText(MyFrequentlyDoorSettingActivity.this, R.string.data_setting_already, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }

    }

    private void changeCommonDoorView() {
        // Shows the empty placeholder when there are no frequent doors and the grid otherwise, and
        // always refreshes the adapter.
        if (commonDoorData.size() > 0) {
            commonDoorDefaultView.setVisibility(View.GONE);
            commonDoorGridView.setVisibility(View.VISIBLE);
        } else {
            commonDoorDefaultView.setVisibility(View.VISIBLE);
            commonDoorGridView.setVisibility(View.GONE);
        }
        commonDoorsAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation on every finish, including the cancel and save paths.
        overridePendingTransition(0, R.anim.activity_top_popdown_anim);
    }
}
