/*
 * A bottom-gravity popup that shows a list of IdStringInfo menu entries and marks the entry whose
 * numeric id equals choosedId. It reports each pick through CallBackListener, tagged with the
 * caller's type. An arrow image is moved sideways according to type, to the centre of one of four
 * equal columns across the screen width. A pick calls back with the chosen item, and then
 * dismiss() calls back again with null. The listener therefore gets two calls for each pick, and
 * one null call when the popup closes without a pick.
 */
package com.jallatro.order.module.device.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.util.WindowDispaly;
import com.framework.view.dialog.model.IdStringInfo;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;

import java.util.List;

public class DeviceSelectorPopupWindow extends BasePopupWindowV2 implements AdapterView.OnItemClickListener {
    private ListView listView;
    private int mChoosedId;
    private int mType;

    private List<IdStringInfo> mMenuData;
    private CallBackListener callBackListener;

    public DeviceSelectorPopupWindow(Activity context, List<IdStringInfo> menus, int type, CallBackListener callBackListener,
                                     int choosedId) {
        super(context);
        this.mChoosedId = choosedId;
        this.mMenuData = menus;
        this.mType = type;
        this.callBackListener = callBackListener;
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        gravity(Gravity.BOTTOM);
        backgroundAlignEnable(true);
        backgroundAlignGravity(Gravity.TOP);
        // Example: on a screen 1920 px tall the popup is capped at 1280 px.
        setMaxHeight((getScreenHeight() * 2 / 3));
    }

    @Override
    protected int bindAnimationOrRes() {
        return 0;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.view_device_selector_popup;
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.menu_list);
        listView.setAdapter(new MenuItemAdapter(getContext(), mMenuData, R.layout.view_order_screen_popup_item));
        listView.setOnItemClickListener(this);

        ImageView arrow = (ImageView) findViewById(R.id.arrow);
        // Measuring with UNSPECIFIED gives the arrow a measured width before layout, which the
        // margin calculation needs.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        arrow.measure(w, h);
        // Example: for a width of 1080 and type 2, the slot centre is 1080 / 8 * 3 = 405; with an
        // arrow 40 px wide the left margin is 405 - 20 = 385, centring the arrow under the second
        // column.
        int margin_distance = (WindowDispaly.getWidth() / 8 * (2 * (mType - 1) + 1))
                - arrow.getMeasuredWidth() / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin_distance, 0, 0, 0);
        arrow.setLayoutParams(params);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initDatas() {
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (callBackListener != null) {
            callBackListener.callBack(mType, null);
        }
    }

    /**
     * Shows the popup anchored to the given view through the base class's showWindow.
     */
    public void showAsDropDownNew(View anchor) {
        showWindow(anchor);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (callBackListener != null) {
            // The chosen item is reported before dismiss, so the non-null callback comes before
            // the null one.
            callBackListener.callBack(mType, mMenuData.get(position));
        }
        dismiss();
    }

    class MenuItemAdapter extends CommonAdapter<IdStringInfo> {
        public MenuItemAdapter(Context context, List<IdStringInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, IdStringInfo item, int position) {
            helper.setText(R.id.tab_name, item.name);
            // Every item id must parse as an integer; otherwise parseInt throws
            // NumberFormatException while the row is bound.
            int choosedId = Integer.parseInt(item.id);
            if (choosedId == mChoosedId) {
                helper.getView(R.id.tab_status).setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the marker's space, so marked and unmarked rows
                // have the same layout.
                helper.getView(R.id.tab_status).setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface CallBackListener {
        public void callBack(int type, IdStringInfo idStringInfo);
    }

    /**
     * Replaces the listener passed to the constructor; passing null silences both the pick and
     * dismiss callbacks.
     */
    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

}
