/*
 * Single-select contact field with the same tap flow as the checkbox view, using a
 * HandlerRadioWindow instead. The value is one AttrValueC, wrapped in a one-element list when the
 * contacts page is opened for preselection. Any activity result first dismisses an open window. A
 * non-null result with this view's request code then replaces attrValue and the label. The saved
 * form is the JSON of that AttrValueC.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueC;
import com.framework.template.model.value.ShowValue;
import com.framework.template.popup.HandlerRadioWindow;
import com.framework.template.theme.TemplateTheme;

import java.util.ArrayList;

/** 单选 ***/
public class CustomHandlerRadioView extends ChildLinearLayout implements OnChoosedListener, OnClickListener, BaseActOperViewListener{
	
	/** 窗口 **/
	private HandlerRadioWindow mHandlerRadioWindow;
	/**
	 * Row label that shows the chosen contact summary and opens the chooser when tapped.
	 */
	private TextView mChooseTv;
	
	public CustomHandlerRadioView(Context context, TemplateTheme theme, TemplateViewInfo data) {
		super(context, theme, data);
	}

	@Override
	public void initView(Context context, TemplateTheme theme, final TemplateViewInfo data) {
		
		createTitleTvDefault();
		mChooseTv = createContentTvDefault(data.attrValue != null && data.attrValue instanceof ShowValue ? ((ShowValue)data.attrValue).showContent() : "", R.drawable.arrow_btn);
		mChooseTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window opens only when there is initial data or a current value; otherwise
				// onClick(null) routes to the contacts page.
				if(getViewData().initData != null || getViewData().attrValue != null) {
					if (mHandlerRadioWindow != null) {
						mHandlerRadioWindow.dismiss();
					}
					// The previous window has just been dismissed, so at most one window from this
					// view stays referenced.
					mHandlerRadioWindow = new HandlerRadioWindow(getContext(), CustomHandlerRadioView.this, getViewData());
					mHandlerRadioWindow.showWindow();
				} else {
					CustomHandlerRadioView.this.onClick(null);
				}
			}
		});
		
		ActOperViewListenerManager.addListener(this);
	}
	
	@Override
	protected String checkUserInputData(String userInput) {
		// Empty input is rejected only when the field is required; an optional empty value is
		// returned unchanged.
		if(TextUtils.isEmpty(userInput) && isRequired()){
			T.show(getContext(), getMarkedWords());
			userInput = null;
		}
		return userInput;
	}

	public String getInputDataForSave() {
		// Only an AttrValueC is saved; any other type or null gives "".
		return getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueC ? ((AttrValueC)getViewData().attrValue).toJsonStr() : "";
	}
	
	@Override
	public void onChooseClick(AttrValue chooseResult) {
		getViewData().attrValue = chooseResult;
		// Needs a non-null ShowValue result, because the label update has no null branch.
		mChooseTv.setText(((ShowValue)getViewData().attrValue).showContent());
	}
	
	@Override
	public void onClick(View v) {
		if(getTheme() != null && getTheme().getGoPageInterface() != null){
			if(v != null && R.id.look_user_tv == v.getId()){
				/** 查看联系人 **/
				getTheme().getGoPageInterface().goIntoLookPostUserActivity((Activity)getContext(), (String)v.getTag());
				
			} else {
				ArrayList<AttrValueC> selectedDatas = null;
				// The current single choice becomes a one-element list, so the contacts page
				// receives the same list type as in the multi-select view.
				if(getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueC){
					selectedDatas = new ArrayList<AttrValueC>();
					selectedDatas.add((AttrValueC)getViewData().attrValue);
				}
				// Passes true for the flag, where CustomHandlerRadioView's multi-select
				// counterpart passes false.
				getTheme().getGoPageInterface().goIntoContactsActivity((Activity)getContext(), getTitle(), selectedDatas, true, getViewData(), getRequestCode());
			}
		}
	}
	
	@Override
	public void callBackFromActivityResult(int requestCode, AttrValue subActivityResult) {
		// The window is dismissed before the request code is checked, so a result meant for any
		// other view also closes it.
		if(mHandlerRadioWindow != null){
			mHandlerRadioWindow.dismiss();
		}
		if(requestCode == getRequestCode()){
          	// A null result keeps the previous selection and label.
          	if(subActivityResult != null) {
          		getViewData().attrValue = subActivityResult;
          		mChooseTv.setText(((ShowValue)subActivityResult).showContent());
          	}
		}
	}

	@Override
	public void callBackFromNetResponse(int requestCode, AttrValue netResponseResult) {
	}

	@Override
	public String getRequestType() {
		return "handler_radio";
	}

	@Override
	public Object getRequestData() {
		return null;
	}

	@Override
	public boolean shouldUploadFile() {
		return false;
	}
	
	@Override
	public TemplateViewInfo getTemplateData() {
		return getViewData();
	}
}
