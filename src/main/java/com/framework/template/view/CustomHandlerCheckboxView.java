/*
 * Multi-select contact field. Tapping the row opens a HandlerCheckboxWindow when there is initial
 * data or a current value; otherwise it goes straight to the contacts page through onClick(null).
 * The window reports back through onChooseClick and the contacts page through
 * callBackFromActivityResult. Both store the result in attrValue and update mChooseTv. The saved
 * form is the JSON of an AttrValueE. The view registers with ActOperViewListenerManager whether or
 * not it is writable.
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
import com.framework.template.model.value.AttrValueE;
import com.framework.template.model.value.ShowValue;
import com.framework.template.popup.HandlerCheckboxWindow;
import com.framework.template.theme.TemplateTheme;

import java.util.ArrayList;

/** 带图片多选（选联系人） **/
public class CustomHandlerCheckboxView extends ChildLinearLayout implements OnChoosedListener, OnClickListener, BaseActOperViewListener{
	
	/** 窗口 **/
	private HandlerCheckboxWindow mHandlerCheckboxWindow;
	/**
	 * Row label that shows the selection summary; it is also the tap target that
	 * callBackFromActivityResult triggers programmatically.
	 */
	private TextView mChooseTv;
	
	public CustomHandlerCheckboxView(Context context, TemplateTheme theme, TemplateViewInfo data) {
		super(context, theme, data);
	}

	@Override
	public void initView(Context context, TemplateTheme theme, final TemplateViewInfo data) {
		
		createTitleTvDefault();
		mChooseTv = createContentTvDefault(data.attrValue != null && data.attrValue instanceof ShowValue ? ((ShowValue)data.attrValue).showContent() : "", R.drawable.arrow_btn);
		mChooseTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With neither initData nor a current value there is nothing to show in the
				// window, so the contacts page is opened instead.
				if(getViewData().initData != null || getViewData().attrValue != null) {
					// Any earlier window is dismissed before the field is overwritten, so an older
					// window is not left open.
					if (mHandlerCheckboxWindow != null) {
						mHandlerCheckboxWindow.dismiss();
					}
					mHandlerCheckboxWindow = new HandlerCheckboxWindow(getContext(), CustomHandlerCheckboxView.this, getViewData(), null);
					mHandlerCheckboxWindow.showWindow();
				} else {
					// A null view always takes the contacts-page branch of onClick.
					CustomHandlerCheckboxView.this.onClick(null);
				}
			}
		});
		
		ActOperViewListenerManager.addListener(this);
	}
	
	@Override
	protected String checkUserInputData(String userInput) {
		// Unlike CustomFittingView, optional empty input is returned as it came in, so it may be
		// "" or null.
		if(TextUtils.isEmpty(userInput) && isRequired()){
			T.show(getContext(), getMarkedWords());
			userInput = null;
		}
		return userInput;
	}
	

	@Override
	public String getInputDataForSave() {
		// Only an AttrValueE is saved; anything else gives "".
		return getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueE ? ((AttrValueE)getViewData().attrValue).toJsonStr() : "";
	}
	
	@Override
	public void onChooseClick(AttrValue chooseResult) {
		// A null result is stored as well, and the label is cleared in that case.
		getViewData().attrValue = chooseResult;
		mChooseTv.setText(chooseResult != null ? ((ShowValue)chooseResult).showContent() : "");
	}
	
	@Override
	public void onClick(View v) {
		if(getTheme() != null && getTheme().getGoPageInterface() != null){
			
			// Only a non-null view whose id is look_user_tv opens the user page, with its tag cast
			// to String. Every other tap, including onClick(null), opens the contacts page.
			if(v != null && R.id.look_user_tv == v.getId()){
				/** 查看联系人 **/
				getTheme().getGoPageInterface().goIntoLookPostUserActivity((Activity)getContext(), (String)v.getTag());
				
			} else {
				ArrayList<AttrValueC> selectedDatas = null;
				if(getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueE){
					// The existing values list is handed over as the preselection, so that page
					// starts from the current choices.
					selectedDatas =((AttrValueE)getViewData().attrValue).values;
				}
				// Passes false for the flag where CustomHandlerRadioView passes true.
				getTheme().getGoPageInterface().goIntoContactsActivity((Activity)getContext(), getTitle(), selectedDatas, false, getViewData(), getRequestCode());
			}
		}
	}
	
	@Override
	public void callBackFromActivityResult(int requestCode, AttrValue subActivityResult) {
		if(requestCode == getRequestCode()){
			if(subActivityResult != null) {
          		// The result is stored first. performClick then re-runs the row handler, which now
          		// sees a non-null value, so it dismisses any open window and opens a fresh
          		// HandlerCheckboxWindow built from the new data.
          		getViewData().attrValue = subActivityResult;
          		mChooseTv.performClick();
          		mChooseTv.setText(((ShowValue)getViewData().attrValue).showContent());
          	} else {
        		// A null result clears the selection and the label, and closes any open window.
        		getViewData().attrValue = null;
        		mChooseTv.setText("");
        		if(mHandlerCheckboxWindow != null){
        			mHandlerCheckboxWindow.dismiss();
        		}
          	}
		}
	}

	@Override
	public void callBackFromNetResponse(int requestCode, AttrValue netResponseResult) {
	}

	@Override
	public String getRequestType() {
		return "handler_checkbox";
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
