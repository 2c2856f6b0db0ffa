/*
 * A horizontal bar of order action buttons: it shows up to four actions as equal-width buttons
 * separated by thin white lines, and folds any beyond that into a popup behind a more button. A
 * tap on a button, or on an entry in the popup, goes through one handler that records the action's
 * code and type and passes the action to the listener taken from the hosting context. The getters
 * return the last action passed on, or null before any.
 */
package com.jallatro.order.module.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatro.order.R;
import com.jallatro.order.module.order.model.WarpOrderActionFromInfoV2;
import com.jallatro.order.module.order.view.window.MoreActionTypesWindow;

import java.util.ArrayList;

/**
 * 单 多个流程操作按钮
 * 
 */
public class ActionTypesView extends LinearLayout implements View.OnClickListener,MoreActionTypesWindow.OnActionChooseListener{
	/**
	 * With more than this many actions only MAX_BTN_NUM - 1 get their own button, so the more
	 * button takes the last slot.
	 */
	private static final int MAX_BTN_NUM = 4;
	/**
	 * Overflow actions shown in the popup; null when every action fits in the bar.
	 */
	private ArrayList<WarpOrderActionFromInfoV2> mMoreActionList;
	private String mSelectedActionCode;
	private String mSelectedActionType;

	public ActionTypesView(Context context) {
		super(context);
	}

	public ActionTypesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private OnActionChooseListener mOnActionChooseListener;

	/***
	 * 初始化界面，context 实现 OnActionChooseListener 时作为监听器
	 * @param context
	 * @param actions
	 */
	public void initViewWithListener(Context context,ArrayList<WarpOrderActionFromInfoV2> actions) {
		// A context that does not implement OnActionChooseListener leaves the listener null, and
		// then taps change nothing.
		mOnActionChooseListener = context instanceof OnActionChooseListener ? (OnActionChooseListener) context : null;
		initView(context,actions);
	}

	private void initView(Context context,ArrayList<WarpOrderActionFromInfoV2> actions) {
		boolean showAddMoreBtn = false;
		if(actions!=null && actions.size()>0) {
			setVisibility(VISIBLE);
			// Cleared together with the old views so a rebuild creates a fresh more button and
			// popup list.
			mMoreActionList = null;
			removeAllViews();
			setBackgroundColor(getResources().getColor(R.color.theme));
			setOrientation(LinearLayout.HORIZONTAL);
			if(actions.size()>MAX_BTN_NUM){
				showAddMoreBtn = true;
			}
			for(int i=0;i < actions.size();i++){
				// An action goes to the popup from index 3 on, but index 3 itself only when more
				// than four actions exist. Example: with 4 actions all four become buttons; with
				// 6, indexes 0-2 are buttons and 3-5 go to the popup, whose button is added once,
				// when the first overflow action is met.
				if(i>=(MAX_BTN_NUM-1) && (i!=(MAX_BTN_NUM-1) || showAddMoreBtn)){
					if(mMoreActionList==null){
						mMoreActionList = new ArrayList<WarpOrderActionFromInfoV2>();
						addMoreBtn(context);
					}
					mMoreActionList.add(actions.get(i));
				}else{
					addNormalBtn(context, actions.get(i));
					// A divider follows every button except the final action's, so with overflow
					// the third button is still followed by a line before the more button.
					if (i!=actions.size() - 1) {
						addVerticalLine(context);
					}
				}
			}
		}else{
			setVisibility(GONE);
		}
	}

	private TextView addNormalBtn(Context context, WarpOrderActionFromInfoV2 item) {
		TextView title = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight = 1;
		title.setLayoutParams(params);
		// A null entry gets the default deal label and no tag, so onClick ignores taps on it.
		title.setText(item!=null?item.actionName:context.getString(R.string.order_deal));
		title.setTextColor(context.getResources().getColor(R.color.white));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.x32));
		title.setGravity(Gravity.CENTER);
		title.setTag(item);
		title.setBackgroundResource(R.drawable.b1_fill_rect_selector);
		title.setOnClickListener(this);
		addView(title);
		return title;
	}

	private TextView addMoreBtn(Context context) {
		TextView title = new TextView(getContext());
		title.setId(R.id.order_more_btn);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight = 1;
		title.setLayoutParams(params);
		title.setText(context.getResources().getString(R.string.order_more));
		title.setTextColor(context.getResources().getColor(R.color.white));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.x32));
		title.setGravity(Gravity.CENTER);
		title.setBackgroundResource(R.drawable.b1_fill_rect_selector);
		title.setOnClickListener(this);
		addView(title);
		return title;
	}

	private void addVerticalLine(Context context) {
		View line = new View(getContext());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
		param.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.x22);
		param.topMargin = context.getResources().getDimensionPixelSize(R.dimen.x22);
		line.setLayoutParams(param);
		line.setBackgroundResource(R.color.white);
		addView(line);
	}

	/**
	 * 定义点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.order_more_btn){
			openMoreWindow();
		}else if(v.getTag()!=null){
			WarpOrderActionFromInfoV2 info = (WarpOrderActionFromInfoV2) v.getTag();
			handleClickListener(info);
		}
	}

	private void openMoreWindow() {
		MoreActionTypesWindow window = new MoreActionTypesWindow(getContext(),null,mMoreActionList);
		window.setOnActionChooseListener(this);
		window.showWindow(this);
	}

	/**
	 * 处理点击监听器
	 * @param info
	 */
	private void handleClickListener(WarpOrderActionFromInfoV2 info){
		// The selection is only recorded when it can be delivered, so otherwise the getters keep
		// the previous action.
		if(mOnActionChooseListener!=null && info!=null){
			mSelectedActionCode = info.actionCode;
			mSelectedActionType = info.actionType;
			mOnActionChooseListener.callBackChooseAction(info);
		}
	}

	/***
	 * 获取当前选中item的actionCode
	 * @return
	 */
	public String getSelectedActionCode(){
		return mSelectedActionCode;
	}

	/***
	 * 获取当前选中item的actionType
	 * @return
	 */
	public String getSelectedActionType(){
		return mSelectedActionType;
	}

	/**
	 * 回掉弹窗的点击事件
	 * @param info
	 */
	@Override
	public void callBackMoreAction(WarpOrderActionFromInfoV2 info) {
		handleClickListener(info);
	}

	/**
	 * 操作选择回调
	 *
	 */
	public interface OnActionChooseListener{
		void callBackChooseAction(WarpOrderActionFromInfoV2 item);
	}
}
