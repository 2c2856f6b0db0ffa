/*
 * Shows a grid of elevators for the host activity and lets the user call one to its floor.
 * onAttach stores the host activity, and onCreate then starts a POST for the elevator list. On
 * success the response refills elevatorGroupArrayList in place and notifies the grid adapter; on
 * any failure the list is cleared and the host is asked to hide its tab strip. onCreateView builds
 * the view once, with an elevator grid and a text-only notice section below it, and returns the
 * same view on later calls. Tapping a grid cell posts a call request for that elevator and reports
 * the result in a toast. The host must be an ElevatorAndDoorListActivity, since the requests,
 * dialogs and fallbacks all cast to it.
 */
package com.raltero.doorui.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.doorui.R;
import com.raltero.doorui.activity.ElevatorAndDoorListActivity;
import com.raltero.doorui.adapter.ElevatorGridAdapter;
import com.raltero.doorui.view.scroll.NoScrollGridView;
import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.beans.ElevatorInfo;
import com.raltero.open.door.beans.ElevatorInfo.Elevator;
import com.raltero.open.door.interfaces.HttpResponseListener;
import com.raltero.open.door.net.SegiHttpUtils;
import com.raltero.open.door.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门禁-电梯
 */
@SuppressLint("ValidFragment")
public class AccessElevatorFragment extends Fragment {

    /**
     * Built once in onCreateView and kept, so a later onCreateView returns the same tree instead
     * of inflating it again.
     */
    private View rootView;
    private LinearLayout mDevicesListLinearLayout;
    private Context mContext;
    private Activity mParentActivity;
    /**
     * Holds the elevators shown in the grid. It is handed to the adapter and later cleared and
     * refilled in place rather than replaced, and grid click positions index into it.
     */
    private ArrayList<Elevator> elevatorGroupArrayList = new ArrayList<>();
    private ElevatorGridAdapter elevatorGridAdapter;
    private RelativeLayout mNoDataRelativeLayout;

    public static AccessElevatorFragment getFragmentInstance() {
        return new AccessElevatorFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list request is fired here, before any view exists. onAttach has already run at this
        // point in the fragment lifecycle, so mContext and mParentActivity are set.
        getAccessElevatorData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
        mContext = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // A view can have only one parent, so the cached tree is detached from its old container
        // before it is returned again. Adding it while it is still attached would throw
        // IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.doorlib_access_devices_list, container, false);

            mNoDataRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_notify_rl);
            TextView noDataTv = (TextView) rootView.findViewById(R.id.no_data_notify_tv);
            noDataTv.setText(R.string.no_elevator_data);
            mDevicesListLinearLayout = (LinearLayout) rootView.findViewById(R.id.all_devices_linear_layout);
            View elevatorView = inflater.inflate(R.layout.doorlib_type_devices_grid_view, null, false);
            NoScrollGridView elevatorGridView = (NoScrollGridView) elevatorView.findViewById(R.id.common_device_grid_view);
            TextView titleTv = (TextView) elevatorView.findViewById(R.id.grid_view_title_center_tv);
            titleTv.setText(R.string.elevator);
            elevatorGridAdapter = new ElevatorGridAdapter(mContext, elevatorGroupArrayList, "big_door");
            elevatorGridView.setAdapter(elevatorGridAdapter);
            mDevicesListLinearLayout.addView(elevatorView);
            elevatorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The clicked position i is used directly as an index into
                    // elevatorGroupArrayList.
                    if (elevatorGroupArrayList != null) {
                        Elevator elevator = elevatorGroupArrayList.get(i);
                        callElevator(elevator);
                    }
                }
            });

            // The same grid layout is inflated a second time to serve as a notice section: its
            // grid is hidden, its title is set to the notice string and its bottom text block is
            // made visible.
            View notionView = inflater.inflate(R.layout.doorlib_type_devices_grid_view, null, false);
            View NotionGridView = notionView.findViewById(R.id.common_device_grid_view);
            NotionGridView.setVisibility(View.GONE);
            TextView notionTitleTv = (TextView) notionView.findViewById(R.id.grid_view_title_center_tv);
            notionTitleTv.setText(R.string.notion);
            LinearLayout bottomTextNotionLinearLayout = (LinearLayout) notionView.findViewById(R.id.elevator_bottom_notion_text_ll);
            bottomTextNotionLinearLayout.setVisibility(View.VISIBLE);
            mDevicesListLinearLayout.addView(notionView);
        }

        return rootView;
    }

    /**
     * 呼叫电梯
     *
     * @param elevator 电梯
     */
    private void callElevator(final Elevator elevator) {
        // Without a connection no dialog is shown and only a toast is raised. Otherwise the
        // loading dialog stays up until onSuccess or onFail dismisses it.
        if (NetworkUtil.isConnectInternet(mContext)) {
            ((ElevatorAndDoorListActivity) mParentActivity).showLoadingDialog(getString(R.string.call_elevator));
            Map<String, Object> map = new HashMap<>();
            int serviceType = SegiDoorSystemManager.getPreferencesManager().getServiceType();
            JSONObject parameter = new JSONObject();
            // If a put fails, the exception is only printed and the request is still sent with
            // whatever fields were added before the failure.
            try {
                parameter.put("apiName", "controlElevator");
                parameter.put("mideaApiType", "1");
                // devNo and elevatorNo both carry the elevator's tag.
                parameter.put("devNo", elevator.getElevTag());
                //电梯编号需要是设备电梯编号
                parameter.put("elevatorNo", elevator.getElevTag());
                parameter.put("floor", elevator.getFloor());

                parameter.put("communityId", ((ElevatorAndDoorListActivity) mParentActivity).getCommunityId());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The request goes to SegiHttpUtils as one map with three entries: header, url
            // (endpoint, method, body type, action name and id) and parama (the JSON body as a
            // string).
            Map<String, String> requestData = new HashMap<>();
            requestData.put("apiStr", SegiDoorSystemManager.getPreferencesManager().getCallElevatorUrl());
            requestData.put("method", "POST");
            requestData.put("paramaType", "json");
            requestData.put("actionName", "呼叫电梯");
            requestData.put("actionId", "40006");

            Map<String, String> header = new HashMap<>();

            header.put("Content_Type", "application/json");
            // The auth header depends on the stored service type: 1 sends the host's cookies, 2
            // sends its token, and any other value sends neither.
            if (serviceType == 1) {
                header.put("Cookie", ((ElevatorAndDoorListActivity) mParentActivity).getCookies());
            } else if (serviceType == 2) {
                header.put("token", ((ElevatorAndDoorListActivity) mParentActivity).getToken());
            }
            header.put("versionCode", "36");
            header.put("deviceId", SegiDoorSystemManager.getMacAddress());
            header.put("systemVersionCode", Integer.toString(android.os.Build.VERSION.SDK_INT));
            header.put("phoneModel", android.os.Build.MODEL);
            header.put("communityId", ((ElevatorAndDoorListActivity) mParentActivity).getCommunityId());
            header.put("platform", SegiDoorSystemManager.getPlatform());
            header.put("packgeName", mParentActivity.getPackageName());


            map.put("header", header);
            map.put("url", requestData);
            map.put("parama", parameter.toString());

            SegiHttpUtils.connect(map, new HttpResponseListener() {
                @Override
                public void onSuccess(String action, String url, String result) {
                    ((ElevatorAndDoorListActivity) mParentActivity).dismissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt yields 0 when code is absent, so a body without a code field
                        // counts as success here.
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        if (code == 0) {
                            // For example, floor 5 gives the toast text 正在前往5层.
                            String sucessStr = "正在前往" + elevator.getFloor() + "层";
                            Toast.makeText(mContext, sucessStr, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON shows the parse error's message instead.
                        e.printStackTrace();
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(String action, String url, Throwable throwable) {
                    ((ElevatorAndDoorListActivity) mParentActivity).dismissDialog();
                    // A transport failure shows a fixed error string, not any server message.
                    Toast.makeText(mContext, R.string.call_elevator_error, Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Toast.makeText(mContext, R.string.no_net_work, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Loads the elevator list for the host's user and community, using the same request layout and
     * auth headers as callElevator but without a loading dialog.
     */
    private void getAccessElevatorData() {
        if (NetworkUtil.isConnectInternet(mContext)) {
            Map<String, Object> map = new HashMap<>();

            int serviceType = SegiDoorSystemManager.getPreferencesManager().getServiceType();
            JSONObject parameter = new JSONObject();
            try {
                parameter.put("userId", ((ElevatorAndDoorListActivity) mParentActivity).getDoorUserId());
                parameter.put("communityId", ((ElevatorAndDoorListActivity) mParentActivity).getCommunityId());
                parameter.put("doorId", "");
                parameter.put("type", "1");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Map<String, String> requestData = new HashMap<>();
            requestData.put("apiStr", SegiDoorSystemManager.getPreferencesManager().getElevatorListUrl());
            requestData.put("method", "POST");
            requestData.put("paramaType", "json");
            requestData.put("actionName", "获取梯控列表");
            requestData.put("actionId", "40005");

            Map<String, String> header = new HashMap<>();

            header.put("Content_Type", "application/json");
            if (serviceType == 1) {
                header.put("Cookie", ((ElevatorAndDoorListActivity) mParentActivity).getCookies());
            } else if (serviceType == 2) {
                header.put("token", ((ElevatorAndDoorListActivity) mParentActivity).getToken());
            }
            header.put("versionCode", "36");
            header.put("deviceId", SegiDoorSystemManager.getMacAddress());
            header.put("systemVersionCode", Integer.toString(android.os.Build.VERSION.SDK_INT));
            header.put("phoneModel", android.os.Build.MODEL);
            header.put("communityId", ((ElevatorAndDoorListActivity) mParentActivity).getCommunityId());
            header.put("platform", SegiDoorSystemManager.getPlatform());
            header.put("packgeName", mParentActivity.getPackageName());


            map.put("header", header);
            map.put("url", requestData);
            map.put("parama", parameter.toString());

            SegiHttpUtils.connect(map, new HttpResponseListener() {
                @Override
                public void onSuccess(String action, String url, String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        ElevatorInfo info = ElevatorInfo.fromJson(dataObject);
                        // This branch needs both a zero code and a parsable data object. A server
                        // error shows its message and then falls back to the empty view.
                        if (code == 0 && info != null) {
                            List<Elevator> elevatorList = info.getElevatorGroup();
                            // Only a non-empty list replaces the current items. An empty or
                            // missing list is handled like a failure.
                            if (elevatorList != null && elevatorList.size() > 0) {
                                if (elevatorGroupArrayList != null) {
                                    elevatorGroupArrayList.clear();
                                    elevatorGroupArrayList.addAll(elevatorList);
                                    elevatorGridAdapter.notifyDataSetChanged();
                                }
                            } else {
                                setEmptyView();
                            }
                        } else {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            setEmptyView();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        setEmptyView();
                    }

                }

                @Override
                public void onFail(String action, String url, Throwable throwable) {
                    // Here, and when there is no network, nothing is shown to the user, unlike in
                    // callElevator; the fragment only switches to the empty view.
                    setEmptyView();
                }
            });

        } else {
            setEmptyView();
        }

    }

    /**
     * Shared fallback for every failed or empty load: it clears the backing list and calls the
     * host's hindPagerTabStrip.
     */
    private void setEmptyView() {
        elevatorGroupArrayList.clear();
        ((ElevatorAndDoorListActivity) mParentActivity).hindPagerTabStrip();
    }

}
