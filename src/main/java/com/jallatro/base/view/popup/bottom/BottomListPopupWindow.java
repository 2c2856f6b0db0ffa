/*
 * Bottom-anchored popup listing one tappable row per BottomEntity, with an optional cancel row at
 * the end. Rows are built once in initViews from the list given to the constructor, and each row's
 * TextView carries its entity as a tag. Tapping a row passes that entity to the SelectedCallBack,
 * if one is set, and then dismisses; the cancel row only dismisses.
 */
package com.jallatro.base.view.popup.bottom;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatro.base.R;
import com.jallatro.base.base.BasePopupWindowV2;

import java.util.ArrayList;

public class BottomListPopupWindow extends BasePopupWindowV2 {

    private ArrayList<BottomEntity>  mMenuData;
    private SelectedCallBack         mBack;
    private LinearLayout             mMenuLayout;
    
    private boolean mHasCancelBtn;
    public BottomListPopupWindow(Activity context,ArrayList<BottomEntity>  menus,boolean hasCancelBtn) {
        super(context);
        mMenuData = menus;
        mHasCancelBtn = hasCancelBtn;
        // Both fields are set first because initViews reads them.
        init();
    }

    @Override
	protected int bindLayoutId() {
		return R.layout.view_menu_popup_notlist;
	}
	
	@Override
	protected void initSettings() {
		super.initSettings();
    	gravity(Gravity.BOTTOM);
	}

    @Override
    protected void initViews() {
        mMenuLayout = (LinearLayout)findViewById(R.id.menu_layout);
        // menus must be non-null; an empty list leaves only the optional cancel row.
        for (BottomEntity entity : mMenuData) {
        	View view = LayoutInflater.from(getContext()).inflate(R.layout.bootm_list_popup_item, null);//返回布局中的第一个节点
        	TextView tab_name = (TextView)view.findViewById(R.id.tab_name);
        	tab_name.setText(entity.name);
        	tab_name.setTag(entity);
        	tab_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					 // The entity is recovered from the view's tag rather than captured from the
					 // loop variable.
					 if (view.getTag() == null || !(view.getTag() instanceof BottomEntity)) {
				                return;
				      }
					 // mBack is read at click time, so setSelectedCallBack may be called after
					 // construction; without a callback the tap just dismisses.
					 if (null != mBack) {
					     mBack.selected((BottomEntity)view.getTag());
					 }
					 
		               BottomListPopupWindow.this.dismiss();
				}
			});
        	mMenuLayout.addView(view);
		}
        
        //底部取消btn
        if(mHasCancelBtn){
        	View footerView = LayoutInflater.from(getContext()).inflate(R.layout.bootm_list_cancel_btn, null);//返回布局中的第一个节点
        	footerView.findViewById(R.id.tab_name).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BottomListPopupWindow.this.dismiss();
				}
			});
        	
        	mMenuLayout.addView(footerView);
        }
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {
    }

    public void setSelectedCallBack (SelectedCallBack back) {
        mBack = back;
    }
    
    public interface SelectedCallBack {
        void selected(BottomEntity entity);
    }
}
