/*
 * Shows a full-screen popup with a single-choice list of id and name pairs and reports the chosen
 * entry when the window closes. The first entry is the default choice, and a row tap records a new
 * choice and dismisses the window. The dismiss listener hands the current choice to the registered
 * callback on every close, including a tap on the background.
 */
package com.jallatro.task.module.task.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.util.WindowDispaly;
import com.jallatro.base.base.BasePopupWindow;
import com.jallatro.task.R;
import com.jallatro.task.module.task.model.IdValueInfo;

import java.util.ArrayList;
import java.util.List;

public class SingleChooseWindow extends BasePopupWindow implements AdapterView.OnItemClickListener {

    private ListView listView;
    private List<IdValueInfo> mMenuData;
    private MenuItemAdapter mAdapter;
    private IdValueInfo mChoosed;
    private CallBackListener callBackListener;

    public SingleChooseWindow(Context context, ArrayList<IdValueInfo> data) {
        super(context);
        // The adapter and the default choice are set before init(), because initViews attaches
        // this adapter and each bound row reads mChoosed.id; an empty list makes get(0) throw.
        mAdapter = new MenuItemAdapter(context, data);
        mMenuData = data;
        mChoosed = mMenuData.get(0);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // An ARGB value with alpha 0x80, a half-transparent black behind the menu.
        ColorDrawable dw = new ColorDrawable(0x80000000);
        this.setBackgroundDrawable(dw);

        init();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.view_single_choice_window;
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(1);
        listView.setAdapter(mAdapter);
        LinearLayout layout = (LinearLayout)findViewById(R.id.menu_layout);
        // The menu is limited to two thirds of the screen height, for example 1280 pixels on a
        // 1920-pixel screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WindowDispaly.getHeight() * 2 / 3);
        layout.setLayoutParams(params);
    }

    @Override
    protected void initEvents() {
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Because the callback fires on every dismissal, closing without a row tap still reports
        // the default or previous choice.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != callBackListener) {
                    callBackListener.callBack(mChoosed);
                }
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    public void showViewBottom(View view) {
        adapterApiV24ForShowAsDropDown(this, view, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Every item's isChecked is rewritten so only the tapped one stays true. mChoosed changes
        // only when a callback is registered, and the check mark drawn by the adapter follows
        // mChoosed, not isChecked.
        for (int i = 0; i < mMenuData.size(); i++) {
            if (i == position) {
                mMenuData.get(i).isChecked = true;
                if (null != callBackListener) {
                    mChoosed = mMenuData.get(i);
                }
            } else {
                mMenuData.get(i).isChecked = false;
            }
        }
        // Dismissing triggers the dismiss listener, which delivers the choice.
        dismiss();
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    class MenuItemAdapter extends CommonAdapter<IdValueInfo> {

        public MenuItemAdapter(Context context, List<IdValueInfo> mDatas) {
            super(context, mDatas, R.layout.view_single_item);
        }

        @Override
        public void convert(ViewHolder helper, IdValueInfo item, int position) {
            helper.setText(R.id.name, item.name);
            // GONE drops the mark's space entirely for unselected rows.
            helper.getView(R.id.checked).setVisibility(mChoosed.id.equals(item.id) ? View.VISIBLE : View.GONE);
        }
    }

    public interface CallBackListener {
        public void callBack(IdValueInfo idValueInfo);
    }
}
