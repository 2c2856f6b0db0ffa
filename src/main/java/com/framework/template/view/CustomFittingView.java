/*
 * Shows a parts-selection row made of a title and a tappable content text that opens a materials
 * page through the theme's go-page interface. The current value goes to that page as JSON, along
 * with this view's request code. When a result with that code arrives in
 * callBackFromActivityResult, the chosen parts are merged into the view data's attrValue as an
 * AttrValueL, and the label is refreshed from its showContent(). getInputDataForSave serializes
 * that AttrValueL. The view registers with ActOperViewListenerManager only when writable.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueG;
import com.framework.template.model.value.AttrValueL;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;

/** 配件view **/
public class CustomFittingView extends ChildLinearLayout implements BaseActOperViewListener {

	private TextView mMaterielTv;
	
	public CustomFittingView(Context context, TemplateTheme theme, TemplateViewInfo data) {
		super(context, theme, data);
	}

	@Override
	public void initView(Context context, TemplateTheme theme, final TemplateViewInfo data) {
		
		createTitleTvDefault();
		// The starting text comes from showContent() when attrValue implements ShowValue;
		// otherwise the zero-count placeholder is shown.
		mMaterielTv = createContentTvDefault(data.attrValue != null && data.attrValue instanceof ShowValue ? ((ShowValue)data.attrValue).showContent() : "已选配件（0个）", R.drawable.arrow_btn);
		mMaterielTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Navigation needs both the theme and its go-page interface; if either is null the
				// tap does nothing.
				if(getTheme() != null && getTheme().getGoPageInterface() != null){
					// The context is cast to Activity, so this view must live in an Activity
					// context, and a non-null attrValue must be an AttrValue for the JSON
					// conversion.
					getTheme().getGoPageInterface().goIntoUseMaterielActivity((Activity)getContext(), isWritable(), data.attrValue != null ? ((AttrValue)data.attrValue).toJsonStr() : null, getRequestCode());
				}
			}
		});
		
		// Read-only fitting views are never added to ActOperViewListenerManager.
		if(isWritable()){
			ActOperViewListenerManager.addListener(this);
		}
	}

	@Override
	protected String checkUserInputData(String userInput) {
		// Empty input on a required field shows the marked-words toast and returns null; on an
		// optional field it becomes "". Non-empty input passes through unchanged.
		if(TextUtils.isEmpty(userInput)){
			if(isRequired()){
				T.show(getContext(), getMarkedWords());
				userInput = null;
			} else {
				userInput = "";
			}
		}
		return userInput;
	}
	

	@Override
	public String getInputDataForSave() {
		// Only an AttrValueL is saved; any other value type, or null, saves as "".
		return getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueL ? ((AttrValueL)getViewData().attrValue).toJsonStr() : "";
	}

	@Override
	public void callBackFromActivityResult(int requestCode, AttrValue subActivityResult) {
		// Results carrying another view's request code are ignored.
		if(requestCode == getRequestCode()){
			// An existing AttrValueL keeps its identity and only its partsItems are replaced,
			// taken from the result converted through toAttrValueL(). A null result leaves it
			// untouched.
			if(getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueL){
				if(subActivityResult != null){
					((AttrValueL)getViewData().attrValue).partsItems = ((AttrValueG)subActivityResult).toAttrValueL().partsItems;
				}
			} else if(subActivityResult != null){
				// When there is no AttrValueL yet, a non-null result replaces attrValue entirely,
				// and it must be an AttrValueG for the cast.
				getViewData().attrValue = ((AttrValueG)subActivityResult).toAttrValueL();
			}
			
			// attrValue is cast to ShowValue here; a null value falls back to the zero-count
			// placeholder.
			if(getViewData().attrValue != null){
				mMaterielTv.setText(((ShowValue)getViewData().attrValue).showContent());
			} else {
				mMaterielTv.setText("已选配件（0个）");
			}
		}
	}

	@Override
	public void callBackFromNetResponse(int requestCode, AttrValue netResponseResult) {
		
	}

	@Override
	public String getRequestType() {
		// Returns the same request type string as CustomHomeservicesView.
		return "homeservices";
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
