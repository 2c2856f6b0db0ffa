/*
 * Shows a bottom popup listing TypeInfo entries that the user picks either one at a time or
 * several at once. The menu list is shared by reference with the adapter and changed in place, so
 * the isChecked flag on each TypeInfo is the only selection state. In single-select mode a row tap
 * checks only that row, reports it and closes. In multi-select mode taps only toggle flags, and
 * the OK button, kept only when a title is given, gathers the checked entries into one reused
 * result list and reports it.
 */
package com.jallatro.order.module.order.view.window;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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

public class OrderSearchPopupWindow extends BasePopupWindowV2 implements AdapterView.OnItemClickListener
{
    private ListView listView;

    private MenuItemAdapter mAdapter;

    /**
     * mSelectedTypeinfos is one list instance reused for every callback: it is cleared and
     * refilled before each report, so a listener that keeps the reference sees it change on the
     * next selection.
     */
    private ArrayList<TypeInfo> mMenuData, mSelectedTypeinfos;

    private String mTitleStr;

    private boolean mIsMultiSelect;

    private onSubmitClickListener mOnSubmitClickListener;

    public interface onSubmitClickListener {
        void onClick(ArrayList<TypeInfo> infos);
    }

    public OrderSearchPopupWindow(Activity activity, ArrayList<TypeInfo> menus, String title, boolean isMultiSelect)
    {
        super(activity);
        mMenuData = menus;
        mTitleStr = title;
        mIsMultiSelect = isMultiSelect;
        init();
    }

    @Override
    protected int bindLayoutId()
    {
        return R.layout.view_order_search_popup;
    }

    @Override
    protected void initSettings()
    {
        super.initSettings();
        gravity(Gravity.BOTTOM);
        // Multiplying before dividing keeps integer math from truncating 2/3 to 0; a 1920 px
        // screen caps the popup at 1280 px.
        setMaxHeight(getScreenHeight() * 2 / 3);
    }

    @Override
    protected void initViews()
    {
        listView = (ListView) findViewById(R.id.menu_list);
        listView.setAdapter(mAdapter = new MenuItemAdapter(getContext(), mMenuData, R.layout.view_order_search_popup_item, mIsMultiSelect));
        listView.setDividerHeight(1);
        listView.setBackgroundResource(R.color.white);
        // Title, divider and OK button appear only for a non-empty title; initEvents hides OK
        // again unless multi-select is also on.
        if (!TextUtils.isEmpty(mTitleStr))
        {
            TextView tv = (TextView) findViewById(R.id.title);
            tv.setVisibility(View.VISIBLE);
            tv.setText(mTitleStr);
            tv.setBackgroundResource(R.color.white);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            findViewById(R.id.ok_tv).setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initEvents()
    {
        listView.setOnItemClickListener(this);
        if (mIsMultiSelect && !TextUtils.isEmpty(mTitleStr))
        {
            findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // Without a submit listener the OK tap does nothing and the popup stays open.
                    if (null != mOnSubmitClickListener)
                    {
                        getSelectedData();
                        mOnSubmitClickListener.onClick(mSelectedTypeinfos);
                        OrderSearchPopupWindow.this.dismiss();
                    }
                }
            });
        }
        else
        {
            findViewById(R.id.ok_tv).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initDatas()
    {
        mSelectedTypeinfos = new ArrayList<TypeInfo>();
    }

    /**
     * Click positions index into mMenuData, so it and the adapter data are set to the same list to
     * keep positions matching the rows shown.
     */
    public void updateData(ArrayList<TypeInfo> menuData)
    {
        this.mMenuData = menuData;
        mAdapter.updateData(this.mMenuData);
    }

    public void reset()
    {
        // Restores the default choice: an entry is checked when its value is empty or "0", and
        // every other entry is cleared; for values "", "1", "2" only the first row stays checked.
        if (mMenuData != null && mMenuData.size() > 0)
        {
            for (TypeInfo item : mMenuData)
            {
                item.isChecked = TextUtils.isEmpty(item.value) || "0".equals(item.value);
            }
        }
        if (mAdapter != null)
        {
            mAdapter.updateData(mMenuData);
        }
    }

    public void setOnSubmitClickListener(onSubmitClickListener l)
    {
        this.mOnSubmitClickListener = l;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // 多选操作
        if (mIsMultiSelect)
        {
            // Row 0 is an exclusive all entry: with rows [all, A, B] and A checked, tapping row 0
            // checks all and clears A and B; tapping B then clears all and checks B. Tapping a
            // checked row unchecks it, so nothing may be checked.
            final TypeInfo typeInfo = mMenuData.get(position);
            typeInfo.isChecked = !typeInfo.isChecked;
            // 点击的是全部，将其他的都置为false
            if (position == 0)
            {
                for (int i = 1; i < mMenuData.size(); i++)
                {
                    mMenuData.get(i).isChecked = false;
                }
            }
            else
            {
                // 点击其他的，将全部置为false
                mMenuData.get(0).isChecked = false;
            }
            mAdapter.notifyDataSetChanged();
        }
        else
        {
            // 单选操作
            for (int i = 0; i < mMenuData.size(); i++)
            {
                // Exactly the tapped row stays checked; it alone is reported, and the popup closes
                // even when no listener is set.
                mMenuData.get(i).isChecked = i == position;
            }
            mAdapter.notifyDataSetChanged();
            if (null != mOnSubmitClickListener)
            {
                mSelectedTypeinfos.clear();
                mSelectedTypeinfos.add(mMenuData.get(position));
                mOnSubmitClickListener.onClick(mSelectedTypeinfos);
            }

            dismiss();
        }
    }

    /**
     * Rebuilds the result list from the isChecked flags in list order, so with all checked it
     * holds just row 0.
     */
    private void getSelectedData()
    {
        mSelectedTypeinfos.clear();
        for (TypeInfo typeInfo : mMenuData)
        {
            if (typeInfo.isChecked)
            {
                mSelectedTypeinfos.add(typeInfo);
            }
        }

    }

    /**
     * Multi-select rows keep their icon and swap between a check and an unchecked radio image;
     * single-select rows show the icon only on the checked row.
     */
    class MenuItemAdapter extends CommonAdapter<TypeInfo>
    {

        private boolean isMultiSelected;

        public MenuItemAdapter(Context context, List<TypeInfo> mDatas, int itemLayoutId, boolean isMultiSelect)
        {
            super(context, mDatas, itemLayoutId);
            isMultiSelected = isMultiSelect;
        }

        @Override
        public void convert(ViewHolder helper, TypeInfo item, int position)
        {
            TextView name = (TextView) helper.getView(R.id.tab_name);
            ImageView checkIv = (ImageView) helper.getView(R.id.tab_status);
            name.setText(item.name);
            Resources rs = getContext().getResources();
            name.setTextColor(item.isChecked ? rs.getColor(R.color.theme) : rs.getColor(R.color.gray1));
            if (item.isChecked)
            {
                if (isMultiSelected)
                {
                    checkIv.setImageResource(R.drawable.btn_list_check);
                }
                else
                {
                    checkIv.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (isMultiSelected)
                {
                    checkIv.setImageResource(R.drawable.btn_list_radio_nor);
                }
                else
                {
                    checkIv.setVisibility(View.GONE);
                }
            }

        }

    }
}
