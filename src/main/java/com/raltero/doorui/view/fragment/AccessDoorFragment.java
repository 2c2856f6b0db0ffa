/*
 * Shows the door-access list inside ElevatorAndDoorListActivity, which supplies user, community,
 * customer id, credentials, the loading dialog and the open-door action. The first onCreateView
 * inflates the layout, places the frequently-used section on top and requests the list, falling
 * back to the door manager's cached list when offline, on failure, on a non-zero code or on bad
 * JSON. A loaded list fills allDoorData, is grouped by flag into one grid section per flag, and
 * setCommonDoor picks the frequently-used doors out of it by stored id. Tapping a door forwards it
 * to the activity.
 */
package com.raltero.doorui.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.doorui.R;
import com.raltero.doorui.activity.ElevatorAndDoorListActivity;
import com.raltero.doorui.activity.MyFrequentlyDoorSettingActivity;
import com.raltero.doorui.adapter.DoorGridAdapter;
import com.raltero.doorui.view.scroll.NoScrollGridView;
import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.beans.AccessInfo;
import com.raltero.open.door.impl.DoorManagerImpl;
import com.raltero.open.door.interfaces.HttpResponseListener;
import com.raltero.open.door.net.SegiHttpUtils;
import com.raltero.open.door.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门禁设备列表
 */
@SuppressLint("ValidFragment")
public class AccessDoorFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult to recognise a return from the frequently-used door
     * setting screen.
     */
    private final static int SET_COMMON_DOOR_REQUEST = 1;
    private View rootView;  //碎片视图
    private Context mContext;  //上下文对象
    private Activity mParentActivity;  //所属Activity
    private LinearLayout mDevicesListLinearLayout;
    /**
     * Full list from the latest load, server or cache; cleared and refilled in place, searched by
     * setCommonDoor and passed to the setting screen.
     */
    private ArrayList<AccessInfo> allDoorData = new ArrayList<>(); //所有设备数据
    private LinearLayout commonDoorDefaultView;//常用门禁默认界面
    private NoScrollGridView commonDoorGirdView; //常用门禁视图
    /**
     * This same list object is given to commonDoorsAdapter, so it is only cleared and refilled,
     * never reassigned; a new list would leave the adapter showing the old one.
     */
    private ArrayList<AccessInfo> commonDoorData = new ArrayList<>();  //常用门禁数据
    private String mUserId; //用户Id
    private String mCommunityId;//小区Id
    private RelativeLayout mNoDataRelativeLayout;  //默认界面
    private View commonDoorView; //常用门禁界面
    private DoorGridAdapter commonDoorsAdapter;//常用门禁Adapter


    /**
     * No arguments are set; user and community ids come from the parent activity in onCreate.
     */
    public static AccessDoorFragment getFragmentInstance() {
        AccessDoorFragment fragment = new AccessDoorFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mParentActivity is cast to ElevatorAndDoorListActivity throughout, so the fragment must
        // be attached to that activity.
        this.mParentActivity = activity;
        this.mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; these ids key both the stored frequently-used ids and the cached door
        // list.
        mUserId = ((ElevatorAndDoorListActivity) mParentActivity).getDoorUserId();
        mCommunityId = ((ElevatorAndDoorListActivity) mParentActivity).getCommunityId();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and kept; when it is requested again, it is detached from its old
        // parent because a view can have only one parent, and no new request is made.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.doorlib_access_devices_list, container, false);
            mDevicesListLinearLayout = (LinearLayout) rootView.findViewById(R.id.all_devices_linear_layout);
            // Must run after mDevicesListLinearLayout is found and before getAccessDoorData, which
            // may call getLocalDoorData synchronously when offline and then needs the views set up
            // here.
            initCommonDoorView(inflater);  //初始化常用门禁界面
            getAccessDoorData();
        }
        return rootView;
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Both the header link of the frequently-used section and the button in its empty state
        // open the setting screen.
        if (viewId == R.id.set_common_door_right_tv || viewId == R.id.set_common_door_tv_btn) {
            Intent intent = new Intent(mContext, MyFrequentlyDoorSettingActivity.class);
            Bundle bundleObject = new Bundle();
            // The whole current list is passed so the setting screen can choose among all doors.
            bundleObject.putSerializable("allDoorData", allDoorData);
            intent.putExtras(bundleObject);
            // Started from the fragment so the result arrives in this fragment's onActivityResult.
            startActivityForResult(intent, SET_COMMON_DOOR_REQUEST);
            mParentActivity.overridePendingTransition(R.anim.activity_bottom_popup_anim, 0);
        }
    }

    /**
     * 初始化门禁GridView的布局(常用门禁)
     */
    private void initCommonDoorView(LayoutInflater inflater) {
        // Inflated without a parent and added at index 0, so this section stays above the per-flag
        // sections appended later by initTypeDoorListView.
        commonDoorView = inflater.inflate(R.layout.doorlib_type_devices_grid_view, null, false);  //引入系统布局文件
        mNoDataRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_notify_rl);
        TextView noDataTv = (TextView) rootView.findViewById(R.id.no_data_notify_tv);
        noDataTv.setText(R.string.no_elevator_data);
        commonDoorGirdView = (NoScrollGridView) commonDoorView.findViewById(R.id.common_device_grid_view);
        commonDoorsAdapter = new DoorGridAdapter(mContext, commonDoorData, "common_door");
        commonDoorGirdView.setAdapter(commonDoorsAdapter);  //添加适配器
        commonDoorGirdView.setVisibility(View.GONE);  //布局不可见
        TextView mDoorText = (TextView) commonDoorView.findViewById(R.id.grid_view_title_center_tv);  //门禁类型显示
        mDoorText.setText(R.string.common_door);
        TextView commonDoorSetIv = (TextView) commonDoorView.findViewById(R.id.set_common_door_right_tv);
        commonDoorSetIv.setOnClickListener(this);
        commonDoorSetIv.setVisibility(View.VISIBLE);
        commonDoorDefaultView = (LinearLayout) commonDoorView.findViewById(R.id.no_common_door_default);  //默认界面
        commonDoorDefaultView.setVisibility(View.VISIBLE);
        View defaultSetBtn = commonDoorView.findViewById(R.id.set_common_door_tv_btn);
        defaultSetBtn.setOnClickListener(this);
        // Hidden until setCommonDoor runs after a list has been loaded.
        commonDoorView.setVisibility(View.GONE);
        mDevicesListLinearLayout.addView(commonDoorView, 0);
        //添加门禁点击监听事件
        commonDoorsAdapter.setIconListenerInterface(new MyOpenDoorListener());
    }


    /**
     * 显示常用门禁的View
     */
    private void setCommonDoor() {
        commonDoorView.setVisibility(View.VISIBLE);
        // Rebuilt from scratch each time, so doors from an earlier selection drop out.
        commonDoorData.clear();
        // 获取常用门禁ID
        List<String> ids = SegiDoorSystemManager.getDoorManager().getFrequentlyUsedDoorId(mContext, mUserId, mCommunityId);
        if (ids.size() > 0) {
            // The outer loop over stored ids keeps their stored order: ids 12 then 5 against doors
            // 5, 7, 12 give the section 12, 5. Ids with no matching door are skipped, and the
            // numeric doorId is compared as a string.
            for (String id : ids) {
                for (int i = 0; i < allDoorData.size(); i++) {
                    AccessInfo info = allDoorData.get(i);
                    if (id.equals(info.doorId + "")) {
                        commonDoorData.add(info);
                    }
                }
            }
        }

        if (commonDoorData.size() > 0) {
            commonDoorGirdView.setVisibility(View.VISIBLE);//显示公共的GridView
            commonDoorDefaultView.setVisibility(View.GONE);//公共的LinView不可见
            commonDoorsAdapter.notifyDataSetChanged();//适配数据
        } else {
            // With no match the empty-state prompt replaces the grid, which is hidden without
            // notifying the adapter.
            commonDoorGirdView.setVisibility(View.GONE);//隐藏公共的GridView
            commonDoorDefaultView.setVisibility(View.VISIBLE);//公共的LinView可见
        }
    }

    /**
     * 获取所有门禁数,进行分析
     */
    private void getAccessDoorData() {
        // Every path ends either in the server result or in getLocalDoorData, and both dismiss the
        // activity's dialog.
        if (NetworkUtil.isConnectInternet(mContext)) {
            Map<String, Object> map = new HashMap<String, Object>();
            int serviceType = SegiDoorSystemManager.getPreferencesManager().getServiceType();
            Map<String, String> parama = new HashMap<>();
            // serviceType 1 sends custId and a Cookie header, 2 sends accessToken, and any other
            // value sends neither credential; all of these come from the parent activity.
            if (serviceType == 1) {
                parama.put("custId", ((ElevatorAndDoorListActivity) mParentActivity).getmCustId());
            }
            Map<String, String> requestData = new HashMap<>();
            requestData.put("method", "GET");
            requestData.put("actionName", "获取门禁列表");
            requestData.put("actionId", "40001");
            requestData.put("apiStr", SegiDoorSystemManager.getPreferencesManager().getGetDoorListUrl());
            //请求头部
            Map<String, String> header = new HashMap<>();
            header.put("versionCode", "36");
            header.put("deviceid", SegiDoorSystemManager.getMacAddress());
            header.put("communityId", ((ElevatorAndDoorListActivity) mParentActivity).getCommunityId());
            header.put("systemVersionCode", Integer.toString(Build.VERSION.SDK_INT));
            header.put("phoneModel", Build.MODEL);
            if (serviceType == 1) {//service类型为1,请求头带cookies验证;service类型为2,请求头带token.
                header.put("Cookie", ((ElevatorAndDoorListActivity) mParentActivity).getCookies());
            } else if (serviceType == 2) {
                header.put("accessToken", ((ElevatorAndDoorListActivity) mParentActivity).getToken());
            }
            header.put("platform", SegiDoorSystemManager.getPlatform());
            header.put("packgeName", mParentActivity.getPackageName());
            map.put("header", header);
            map.put("url", requestData);
            map.put("parama", parama);
            SegiHttpUtils.connect(map, new HttpResponseListener() {
                @Override
                public void onSuccess(String action, String url, String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt gives 0 when code is absent, which counts as success here.
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        JSONArray array = jsonObject.optJSONArray("data");
                        if (code == 0) { //门禁数据列表获取成功,code=0
                            ((ElevatorAndDoorListActivity) mParentActivity).dismissDialog();
                            // 保存数据到本地
                            if (array != null) {
                                ((DoorManagerImpl) SegiDoorSystemManager.getDoorManager()).saveDoorList(mUserId, mCommunityId, array.toString());
                            }
                            // Each element is parsed with AccessInfo.fromJson; a missing data
                            // array yields an empty list.
                            List<AccessInfo> accessInfos = new ArrayList<AccessInfo>();
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    AccessInfo info = AccessInfo.fromJson(array.optJSONObject(i));//层层解析数组中的每一个门禁json对象
                                    accessInfos.add(info);
                                }
                            }
                            // A success with an empty or missing array shows the empty view, not
                            // the cached list.
                            allDoorData.clear();//清空所有的门禁数据
                            if (accessInfos.size() > 0) {//加入最新的数据
                                allDoorData.addAll(accessInfos);
                                // Grouping adds the section views, and setCommonDoor needs
                                // allDoorData filled first to find its doors.
                                analysisDoorListData(allDoorData);//对数据进行分析,并根据数据设置View的显示信息
                                setCommonDoor();
                            }
                            if (allDoorData.size() == 0) {//没有门禁数据,显示空布局
                                setEmptyView();
                            }
                        } else {
                            // For a non-zero code the server message is shown when present, then
                            // the cached list is used.
                            if (!TextUtils.isEmpty(message))
                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            getLocalDoorData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getLocalDoorData();
                    }
                }

                @Override
                public void onFail(String action, String url, Throwable e) {
                    getLocalDoorData();
                }
            });
        } else {
            getLocalDoorData();
        }
    }

    /**
     * 获取本地门禁数据
     */
    private void getLocalDoorData() {
        ((ElevatorAndDoorListActivity) mParentActivity).dismissDialog();
        //网络失败,返回本地保存的数据
        ArrayList<AccessInfo> doorList = (ArrayList<AccessInfo>) SegiDoorSystemManager.getDoorManager().getDoorList(mContext, mUserId, mCommunityId);
        // A cached list goes through the same grouping and frequently-used steps as a server list;
        // a null or empty one shows the empty view.
        allDoorData.clear();
        if (doorList != null && doorList.size() > 0) {
            allDoorData.addAll(doorList);
            analysisDoorListData(allDoorData);
            setCommonDoor();
        } else {
            setEmptyView();
        }
    }

    /**
     * 进行数据解析,分类组装每类设备的集合
     * 大门门禁 flag=0；其他为楼栋门禁
     */
    public void analysisDoorListData(List<AccessInfo> mDoorData) {
        // Each flag maps to the first flagName seen for it.
        Map<Integer, String> DoorFlagMap = new HashMap<>();  //设备类型
        Map<Integer, List<AccessInfo>> DoorListMap = new HashMap<>();  //集合
        //遍历所有设备数据
        for (int i = 0; i < mDoorData.size(); i++) {
            //判断map中是否有该设备数据的类型
            if (!DoorFlagMap.containsKey(mDoorData.get(i).flag)) {
                DoorFlagMap.put(mDoorData.get(i).flag, mDoorData.get(i).flagName);
            }
        }
        //遍历所有的类型组装相应设备数据
        Iterator<Integer> entries = DoorFlagMap.keySet().iterator();
        // For each flag one pass over all doors collects its members in input order; doors with
        // flags 1, 0, 1 give 0 with the second door and 1 with the first and third.
        while (entries.hasNext()) {
            int key = entries.next();
            List<AccessInfo> list = new ArrayList<>();
            for (int i = 0; i < mDoorData.size(); i++) {
                AccessInfo smartGate = mDoorData.get(i);
                if (smartGate.flag == key) {
                    list.add(smartGate);
                }
            }
            DoorListMap.put(key, list);  //将生成后的设备集合添加到Map中
        }
        //初始化门禁的布局
        initTypeDoorListView(DoorFlagMap, DoorListMap);
    }

    /**
     * 初始化门禁的布局
     *
     * @param mDoorFlageMap 门禁类型
     * @param mDoorListMap  门禁集合
     */
    private void initTypeDoorListView(final Map<Integer, String> mDoorFlageMap, Map<Integer, List<AccessInfo>> mDoorListMap) {
        //初始化其他设备布局
        Object[] key_arr = mDoorFlageMap.keySet().toArray();
        // Sorting fixes section order by ascending flag, since HashMap order is unspecified: flags
        // 2, 0, 1 give sections 0, 1, 2.
        Arrays.sort(key_arr);
        for (Object oKey : key_arr) {
            Integer mKey = (Integer) oKey;
            List<AccessInfo> flagDoorList = mDoorListMap.get(mKey);
            //设备集合数据为空时,不显示公共部分(布局)
            if (flagDoorList == null || flagDoorList.size() <= 0) {
                continue;
            }
            View othersDoorView = mParentActivity.getLayoutInflater().inflate(R.layout.doorlib_type_devices_grid_view, null, false);
            NoScrollGridView gridView = (NoScrollGridView) othersDoorView.findViewById(R.id.common_device_grid_view);
            TextView mDoorText = (TextView) othersDoorView.findViewById(R.id.grid_view_title_center_tv);  //门禁类型显示
            String mDoorType;
            // Flag 0 is the main-gate section; every other flag shows as a building section with
            // the build_door adapter type, so several sections can share that title.
            if (mKey == 0) {
                mDoorType = "big_door";
                mDoorText.setText("大门门禁");
            } else {
                mDoorType = "build_door";
                mDoorText.setText("楼栋门禁");
            }

            // Each section gets its own adapter and listener, and is appended after the
            // frequently-used section.
            DoorGridAdapter otherDevicesGridAdapter = new DoorGridAdapter(mContext, flagDoorList, mDoorType);
            gridView.setAdapter(otherDevicesGridAdapter);
            mDevicesListLinearLayout.addView(othersDoorView);  //添加布局
            //其他设备点击监听事件
            otherDevicesGridAdapter.setIconListenerInterface(new MyOpenDoorListener());
        }
    }

    /**
     * Activity返回结果用
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the setting screen with the extra result true rebuilds the
        // frequently-used section, using the current allDoorData.
        switch (resultCode) {
            case Activity.RESULT_OK:
                boolean result = data.getExtras().getBoolean("result");
                if (requestCode == SET_COMMON_DOOR_REQUEST) {//门禁界面
                    //重新设置常用门禁
                    if (result)
                        setCommonDoor();
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
            default:
                break;
        }
    }

    /**
     * 空布局数据设置
     */
    private void setEmptyView() {
        // Removing all views also removes the frequently-used section, since it was added to the
        // same container.
        allDoorData.clear();
        commonDoorData.clear();
        // The no-data layout replaces the whole device list.
        mNoDataRelativeLayout.setVisibility(View.VISIBLE);
        mDevicesListLinearLayout.setVisibility(View.GONE);
        mDevicesListLinearLayout.removeAllViews();//清空布局
    }

    /**
     * 自定义item点击监听事件
     */
    class MyOpenDoorListener implements DoorGridAdapter.IconListenerInterface {

        @Override
        public void onIconClick(AccessInfo accessInfo) {
            // Opening the door is left to the activity; nothing happens if no activity has been
            // attached.
            if (mParentActivity != null) {
                ((ElevatorAndDoorListActivity) mParentActivity).openDoor(accessInfo);
            }
        }
    }
}
