/*
 * Home-service form field built as three stacked rows: services (opens a ServicesWindow),
 * materials (opens the materials page) and a read-only total price. Both selection paths merge
 * into one AttrValueG. A window result replaces serviceItems, an activity result replaces
 * partsItems, and then amountTotalPrice() is called before the total label is refreshed. Before
 * serializing, getInputDataForSave copies isRequired into mustContainService. Tap handlers and
 * listener registration exist only when writable.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueG;
import com.framework.template.model.value.ShowValueG;
import com.framework.template.popup.ServicesWindow;
import com.framework.template.theme.TemplateTheme;

/** 商家服务 **/
public class CustomHomeservicesView extends ChildLinearLayout implements OnChoosedListener, BaseActOperViewListener {

	/**
	 * The total, services and materials labels are all refreshed from the same AttrValueG whenever
	 * either selection changes.
	 */
	private TextView mTotalTv;
	private TextView mServicesTv;
	private TextView mMaterielTv;
	
	public CustomHomeservicesView(Context context, TemplateTheme theme, TemplateViewInfo data) {
		super(context, theme, data);
	}
	
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Every padding request is ignored and zero is forced; spacing is applied on each inner
		// row box instead.
		super.setPadding(0, 0, 0, 0);
	}

	@Override
	public void initView(Context context, TemplateTheme theme, final TemplateViewInfo data) {
		
		setOrientation(LinearLayout.VERTICAL);
		
		// The theme's margin sizes are truncated to int before they are used as padding.
		int upDownMarginSize = (int)getTheme().getUpDownMarginSize();
		int largeMarginSize = (int)getTheme().getLargeMarginSize();
		
		// 上面
		LinearLayout tBox = createNewLinearLayout(this, LinearLayout.HORIZONTAL, getTheme().getGravity(), 0, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
		tBox.setPadding(largeMarginSize, upDownMarginSize, largeMarginSize, upDownMarginSize);
		createTitleTvDefault(tBox);
		// When read-only, 0 is passed instead of the arrow drawable.
		mServicesTv = createContentTvDefault(tBox, getMarkedWords(), data.attrValue != null && data.attrValue instanceof ShowValueG ? ((ShowValueG)data.attrValue).showContent() : "", isWritable() ? R.drawable.arrow_btn : 0);
		if(isWritable()){
			mServicesTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new ServicesWindow is created on each tap and is not kept in a field.
					ServicesWindow window = new ServicesWindow(getContext(), CustomHomeservicesView.this, getViewData());
					window.showWindow();
				}
			});
			ActOperViewListenerManager.addListener(this);
		}
		
		createHorizontalLine(this);
		
		//中间
		LinearLayout mBox = createNewLinearLayout(this, LinearLayout.HORIZONTAL, getTheme().getGravity(), 0, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
		mBox.setPadding(largeMarginSize, upDownMarginSize, largeMarginSize, upDownMarginSize);
		createTitleTvDefault(mBox, "选择物料");
		mMaterielTv = createContentTvDefault(mBox, "请选择物料", data.attrValue != null && data.attrValue instanceof ShowValueG ? ((ShowValueG)data.attrValue).showMaterielContent() : "", isWritable() ? R.drawable.arrow_btn : 0);
		if(isWritable()){
			mMaterielTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(getTheme() != null && getTheme().getGoPageInterface() != null){
						// Passes null as the current value, unlike CustomFittingView, which sends
						// its JSON.
						getTheme().getGoPageInterface().goIntoUseMaterielActivity((Activity)getContext(), isWritable(), null, getRequestCode());
					}
				}
			});
		}
		
		createHorizontalLine(this);
		
		//底部
		LinearLayout bBox = createNewLinearLayout(this, LinearLayout.HORIZONTAL, getTheme().getGravity(), 0, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
		bBox.setPadding(largeMarginSize, upDownMarginSize, largeMarginSize, upDownMarginSize);
		createTitleTvDefault(bBox, "总价");
		// Falls back to "0元" when there is no ShowValueG to compute a total from.
		mTotalTv = createContentTvDefault(bBox, "", (data.attrValue != null && data.attrValue instanceof ShowValueG ? ((ShowValueG)data.attrValue).showTotalPrice() : "0元"), 0);
	}
	
	@Override
	protected String checkUserInputData(String userInput) {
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
		// Returns "" unless attrValue is an AttrValueG.
		String data = "";
		if(getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueG){
			/** 必填时要求包含服务 **/
			((AttrValueG)getViewData().attrValue).mustContainService = isRequired();
			data = ((AttrValueG)getViewData().attrValue).toJsonStr();
		}
		return data;
	}

	@Override
	public void onChooseClick(AttrValue chooseResult) {
		// An existing AttrValueG keeps its partsItems and only serviceItems are replaced, so
		// chooseResult must be an AttrValueG. Otherwise the result replaces attrValue wholesale,
		// even when it is null.
		if(getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueG){
			((AttrValueG)getViewData().attrValue).serviceItems = ((AttrValueG)chooseResult).serviceItems;
		} else {
			getViewData().attrValue = chooseResult;
		}
		
		// The total is recomputed before it is displayed, so the price always reflects the latest
		// services and parts.
		if(getViewData().attrValue != null){
			mServicesTv.setText(((ShowValueG)getViewData().attrValue).showContent());
			((AttrValueG)getViewData().attrValue).amountTotalPrice();
			mTotalTv.setText(((ShowValueG)getViewData().attrValue).showTotalPrice());
		} else {
			mServicesTv.setText("");
			mTotalTv.setText("0元");
		}
	}

	@Override
	public void callBackFromActivityResult(int requestCode, AttrValue subActivityResult) {
		// Results carrying any other request code are ignored.
		if(requestCode == getRequestCode()){
			if(getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueG){
				((AttrValueG)getViewData().attrValue).partsItems = subActivityResult != null ? ((AttrValueG)subActivityResult).partsItems : null;
			} else {
				// With no AttrValueG yet, the result becomes the whole value and starts with no
				// services.
				getViewData().attrValue = subActivityResult;
			}
			
			if(getViewData().attrValue != null){
				mMaterielTv.setText(((ShowValueG)getViewData().attrValue).showMaterielContent());
				((AttrValueG)getViewData().attrValue).amountTotalPrice();
				mTotalTv.setText(((ShowValueG)getViewData().attrValue).showTotalPrice());
			} else {
				// A missing value resets the materials label and the total to their empty states.
				mMaterielTv.setText("");
				mTotalTv.setText("0元");
			}
		}
	}

	@Override
	public void callBackFromNetResponse(int requestCode, AttrValue netResponseResult) {
		
	}

	@Override
	public String getRequestType() {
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
