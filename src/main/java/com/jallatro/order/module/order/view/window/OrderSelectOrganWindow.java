/*
 * Lets the user pick one community and any number of its areas from two lists, then hands the
 * names and ids to the context that created the window. Showing the window loads the community
 * list through a delayed local action when none is cached; a community that arrives already
 * flagged hasSelected becomes current and its areas are fetched over the network. Each area list
 * is stored on its CommunityInfo with an extra leading entry whose areaId is empty, standing for
 * every area. Selection lives only in the hasSelected flags of these shared objects, which reset,
 * row taps and the OK button read and rewrite.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseNetPopupWindowV2;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.base.module.owner.model.CommunityAreaInfo;
import com.jallatro.base.module.owner.model.CommunityInfo;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 选择小区区域
 */
public class OrderSelectOrganWindow extends BaseNetPopupWindowV2 implements AdapterView.OnItemClickListener, View.OnClickListener
{

    private ListView mOrganLv, mAreaLv;

    /**
     * Filled once by the community response and kept across showings; each entry also caches its
     * own area list.
     */
    private ArrayList<CommunityInfo> mAllData;

    /**
     * Current community, null until one is flagged or tapped; area taps and the OK button work on
     * its areaList.
     */
    private CommunityInfo mSelectedOrgan;

    private AreaAdapter mAreaAdapter;

    private OrganAdapter mOrganAdapter;

    private OnOrganAreaSelectListener mOnOrganAreaSelectListener;

    public interface OnOrganAreaSelectListener {
        public void organAreaCallBack(String organName, String areaName, String organId, String areaId);
    }

    public OrderSelectOrganWindow(Context context)
    {
        super(context);
        // The context must implement OnOrganAreaSelectListener, otherwise this cast throws
        // ClassCastException.
        mOnOrganAreaSelectListener = (OnOrganAreaSelectListener) context;
        init();
    }

    @Override
    protected int bindLayoutId()
    {
        return R.layout.order_choose_community_popup;
    }

    @Override
    protected int bindAnimationOrRes()
    {
        return 0;
    }

    @Override
    protected void initSettings()
    {
        super.initSettings();
        // Caps the height at 60% of the screen, e.g. 1920 px gives 1152 px.
        setMaxHeight((int) (getScreenHeight() * 0.6));
        backgroundAlignEnable(true);
        backgroundAlignGravity(Gravity.TOP);
    }

    @Override
    protected void initViews()
    {
        mOrganLv = (ListView) findViewById(R.id.organ_lv);
        mAreaLv = (ListView) findViewById(R.id.area_lv);
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents()
    {
        findViewById(R.id.reset_tv).setOnClickListener(this);
        findViewById(R.id.ok_tv).setOnClickListener(this);
        mOrganLv.setOnItemClickListener(this);
        mAreaLv.setOnItemClickListener(this);
    }

    @Override
    protected void initDatas()
    {
        mAreaAdapter = new AreaAdapter(getContext(), null);
        mAreaLv.setAdapter(mAreaAdapter);
    }

    private void requestCommunityData()
    {
        // The community load is posted 500 ms later on the current thread's looper, so it starts
        // after showWindow has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                processLocalAction(UserProcessor.getInstance(), UserRequestSetting.GET_AUTH_COMMUNITY_DB, null);
            }
        }, 500);
    }

    /**
     * Requires mSelectedOrgan. The organId sent here is read back by both result handlers to find
     * the owning community, since the selection may have moved on before the reply.
     */
    private void requestAreaData()
    {
        showLoadingDialog();
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("organId", mSelectedOrgan.organId);
        requestData.put("userId", UserInfoPreferences.getInstance().getUserId());
        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_AREA_LIST, requestData);
    }

    /**
     * Reapplies a selection given as a community id and comma-separated area ids, and does nothing
     * until the community list and its adapter exist; a null typeId counts as empty. With "12" and
     * "3,5", community 12 is selected with areas 3 and 5 flagged, its empty-id entry is not, and
     * every other community's areas are cleared.
     */
    public void reset(String typeId, String subTypeIds)
    {
        if (mOrganAdapter != null)
        {
            typeId = typeId == null ? "" : typeId;
            String[] subTypeArr = null;
            if (!TextUtils.isEmpty(subTypeIds))
            {
                subTypeArr = subTypeIds.split(",");
            }
            if (mAllData != null && mAllData.size() > 0)
            {
                mSelectedOrgan = null;
                for (CommunityInfo organInfo : mAllData)
                {
                    organInfo.hasSelected = typeId.equals(organInfo.organId);
                    if (organInfo.hasSelected)
                    {
                        mSelectedOrgan = organInfo;
                    }

                    if (organInfo.areaList != null && organInfo.areaList.size() > 0)
                    {
                        for (CommunityAreaInfo areaInfo : organInfo.areaList)
                        {
                            if (organInfo.hasSelected)
                            {
                                if (subTypeArr != null && subTypeArr.length > 0)
                                {
                                    // The loop stops on the first match, so the flag ends true if
                                    // any id matches: area 5 against "3,5" is false after "3",
                                    // true after "5".
                                    for (String id : subTypeArr)
                                    {
                                        areaInfo.hasSelected = id.equals(areaInfo.areaId);
                                        if (areaInfo.hasSelected)
                                        {
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    // With no area ids, only an entry with empty areaId stays
                                    // selected.
                                    areaInfo.hasSelected = TextUtils.isEmpty(areaInfo.areaId);
                                }
                            }
                            else
                            {
                                areaInfo.hasSelected = false;
                            }
                        }
                    }
                }

                // When no community matched, the area list is emptied so the previous community's
                // rows do not linger.
                if (mSelectedOrgan != null && mSelectedOrgan.areaList != null)
                {
                    mAreaAdapter.updateData(mSelectedOrgan.areaList);
                }
                else
                {
                    mAreaAdapter.updateData(null);
                }
                mOrganAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.reset_tv == id)
        {
            // Reset touches only the current community's areas, leaving just its empty-id entry
            // selected.
            if (mSelectedOrgan != null && mSelectedOrgan.areaList != null)
            {
                for (CommunityAreaInfo item : mSelectedOrgan.areaList)
                {
                    item.hasSelected = TextUtils.isEmpty(item.areaId);
                }
                mAreaAdapter.notifyDataSetChanged();
            }
        }
        else if (R.id.ok_tv == id)
        {
            // With no listener or no current community the OK tap only closes the window.
            if (mOnOrganAreaSelectListener != null && mSelectedOrgan != null)
            {
                String organName = mSelectedOrgan.name;
                String organId = mSelectedOrgan.organId;
                StringBuilder areaNames = new StringBuilder();
                StringBuilder areaIds = new StringBuilder();
                int selectedAreaCount = 0;
                if (mSelectedOrgan.areaList != null && mSelectedOrgan.areaList.size() > 0)
                {
                    for (CommunityAreaInfo item : mSelectedOrgan.areaList)
                    {
                        if (item.hasSelected)
                        {
                            // A selected empty-id entry ends the scan; because it sits first,
                            // choosing it gives an empty label and empty ids, the same as choosing
                            // nothing.
                            if (TextUtils.isEmpty(item.areaId))
                            {
                                break;
                            }
                            else
                            {
                                // The label is the first chosen area's name with "等" added once a
                                // second is found; ids collect every chosen area. Areas A (3) and
                                // B (5) give label "A等" and ids "3,5" once the trailing comma is
                                // cut.
                                switch (++selectedAreaCount)
                                {
                                    case 1:
                                        areaNames.append(item.areaName);
                                        break;

                                    case 2:
                                        areaNames.append("等");
                                        break;
                                }
                                areaIds.append(item.areaId).append(",");
                            }
                        }
                    }
                }
                mOnOrganAreaSelectListener.organAreaCallBack(organName, areaNames.toString(), organId, areaIds.length() > 0 ? areaIds
                        .substring(0, areaIds.length() - 1) : "");
                dismiss();
            }
            else
            {
                dismiss();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent.getId() == R.id.organ_lv)
        {
            // Tapping the community that is already current changes nothing.
            CommunityInfo oldInfo = mAllData.get(position);
            if (!oldInfo.equals(mSelectedOrgan))
            {
                // Switching community rewrites every community's area flags: the new one keeps
                // only its empty-id entry selected and all others are cleared, dropping earlier
                // area choices.
                for (int i = 0; i < mAllData.size(); i++)
                {
                    CommunityInfo item = mAllData.get(i);
                    if (i == position)
                    {
                        mSelectedOrgan = item;
                        item.hasSelected = true;
                    }
                    else
                    {
                        item.hasSelected = false;
                    }
                    if (item.areaList != null && item.areaList.size() > 0)
                    {
                        for (CommunityAreaInfo areaInfo : item.areaList)
                        {
                            areaInfo.hasSelected = item.hasSelected && TextUtils.isEmpty(areaInfo.areaId);
                        }
                    }
                }
                mOrganAdapter.notifyDataSetChanged();
                // A list with at most one entry holds at most the added empty-id entry, so it is
                // fetched again; a community whose fetch failed or returned no areas refetches on
                // each selection. The adapter gets the current list now, possibly null, and the
                // reply replaces it.
                if (mSelectedOrgan.areaList == null || mSelectedOrgan.areaList.size() <= 1)
                {
                    requestAreaData();
                }
                mAreaAdapter.updateData(mSelectedOrgan.areaList);
            }
        }
        else
        {
            // Position 0 always becomes selected and clears the rest; other taps clear it and
            // toggle their row, so tapping A then B selects both, and tapping A again leaves only
            // B.
            List<CommunityAreaInfo> areaList = mSelectedOrgan.areaList;
            if (position == 0)
            {
                areaList.get(0).hasSelected = true;
                for (int i = 1; i < areaList.size(); i++)
                {
                    areaList.get(i).hasSelected = false;
                }
            }
            else
            {
                areaList.get(0).hasSelected = false;
                areaList.get(position).hasSelected = !areaList.get(position).hasSelected;
            }
            mAreaAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response)
    {
        // The first community flagged hasSelected becomes current and its areas are requested;
        // null result data returns with no message.
        if (UserRequestSetting.GET_AUTH_COMMUNITY_DB == request.getActionId())
        {
            if (response.getResultCode() == 0)
            {
                if (response.getResultData() != null)
                {
                    mAllData = (ArrayList<CommunityInfo>) response.getResultData();
                    for (CommunityInfo item : mAllData)
                    {
                        if (item.hasSelected)
                        {
                            mSelectedOrgan = item;
                            break;
                        }
                    }
                    if (mSelectedOrgan != null)
                    {
                        requestAreaData();
                    }
                    // The community adapter exists only from here on, which is what reset checks
                    // first.
                    mOrganLv.setAdapter(mOrganAdapter = new OrganAdapter(getContext(), mAllData));
                }
                return;
            }
        }
        else if (OrderRequestSetting.QUERY_AREA_LIST == request.getActionId())
        {
            dismissLoadingDialog();
            if (response.getResultCode() == 0)
            {
                HashMap<String, String> requestData = (HashMap<String, String>) request.getRequestData();
                String organId = requestData.get("organId");
                ArrayList<CommunityAreaInfo> tmp = (ArrayList<CommunityAreaInfo>) response.getResultData();
                if (tmp == null)
                {
                    tmp = new ArrayList<CommunityAreaInfo>();
                }
                // An empty-id entry is always inserted first and selected; area taps, the OK scan
                // and AreaAdapter all treat index 0 as this entry.
                tmp.add(0, new CommunityAreaInfo("", "全部"));
                tmp.get(0).hasSelected = true;
                for (CommunityInfo item : mAllData)
                {
                    if (organId.equals(item.organId))
                    {
                        item.areaList = tmp;
                        // The shown list is replaced only when the reply belongs to the community
                        // still current.
                        if (item == mSelectedOrgan)
                        {
                            mAreaAdapter.updateData(item.areaList);
                        }
                        break;
                    }
                }
                return;
            }
        }
        // Reached for a non-zero result code or an unhandled action.
        show(response.getResultDesc());
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response)
    {
        // A failed area fetch still leaves the community a one-entry list holding the selected
        // empty-id entry, so the area list shows a row and the next selection refetches.
        super.onProcessFailResult(request, response);
        if (OrderRequestSetting.QUERY_AREA_LIST == request.getActionId())
        {
            HashMap<String, String> requestData = (HashMap<String, String>) request.getRequestData();
            String organId = requestData.get("organId");
            ArrayList<CommunityAreaInfo> tmp = new ArrayList<CommunityAreaInfo>();
            tmp.add(0, new CommunityAreaInfo("", "全部"));
            tmp.get(0).hasSelected = true;
            for (CommunityInfo item : mAllData)
            {
                if (organId.equals(item.organId))
                {
                    item.areaList = tmp;
                    if (item == mSelectedOrgan)
                    {
                        mAreaAdapter.updateData(item.areaList);
                    }
                    break;
                }
            }
        }
    }

    class OrganAdapter extends CommonAdapter<CommunityInfo>
    {

        public OrganAdapter(Context context, List<CommunityInfo> data)
        {
            super(context, data, R.layout.view_order_service_type_item);
        }

        @Override
        public void convert(ViewHolder helper, CommunityInfo item, int position)
        {
            TextView name = (TextView) helper.getView(R.id.tab_name);
            name.setText(item.name);
            Resources rs = getContext().getResources();
            name.setTextColor(item.hasSelected ? rs.getColor(R.color.theme) : rs.getColor(R.color.gray1));
            // The selected community is drawn in the theme text color on a shaded background,
            // others on white.
            helper.getConvertView().setBackgroundColor(item.hasSelected ? rs.getColor(R.color.common_bg2) : Color.WHITE);
        }
    }

    class AreaAdapter extends CommonAdapter<CommunityAreaInfo>
    {

        public AreaAdapter(Context context, List<CommunityAreaInfo> data)
        {
            super(context, data, R.layout.view_order_search_popup_item);
        }

        @Override
        public void convert(ViewHolder helper, CommunityAreaInfo item, int position)
        {
            TextView name = (TextView) helper.getView(R.id.tab_name);
            name.setText(item.areaName);
            Resources rs = getContext().getResources();
            name.setTextColor(item.hasSelected ? rs.getColor(R.color.theme) : rs.getColor(R.color.gray1));
            helper.getConvertView().setBackgroundColor(item.hasSelected ? rs.getColor(R.color.common_bg2) : Color.WHITE);
            ImageView selected = (ImageView) helper.getView(R.id.tab_status);
            // Row 0 shows its radio icon only while selected; other rows always show an icon that
            // swaps between check and unselected radio.
            if (position == 0)
            {
                selected.setVisibility(item.hasSelected ? View.VISIBLE : View.GONE);
                selected.setImageResource(R.drawable.btn_list_radio_s);
            }
            else
            {
                selected.setVisibility(View.VISIBLE);
                selected.setImageResource(item.hasSelected ? R.drawable.btn_list_check : R.drawable.btn_list_radio_nor);
            }

        }

    }

    public void showViewBottomCenter(View parent)
    {
        showWindow(parent);
        // Loads communities when none are cached; otherwise makes the flagged one current again
        // and refetches its areas when it holds at most the empty-id entry.
        if (mAllData == null || mAllData.isEmpty())
        {
            requestCommunityData();
        }
        else
        {
            for (CommunityInfo item : mAllData)
            {
                if (item.hasSelected)
                {
                    mSelectedOrgan = item;
                    if (item.areaList == null || item.areaList.size() <= 1)
                    {
                        requestAreaData();
                    }
                    break;
                }
            }
        }
    }

}
