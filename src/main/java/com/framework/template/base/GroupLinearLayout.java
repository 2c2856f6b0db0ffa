/*
 * Builds a vertical form from a list of TemplateViewInfo items, creating one field widget per
 * readable item based on its widget type and writable flag. It inserts separators between fields
 * and larger gaps between display groups, then tells the listener that loading has finished once
 * the first global layout completes. Afterwards, callers read the writable fields back as
 * CommonInputDataInfo lists, either validated or raw, or look up a field's marked words by
 * attribute instance id. initAllView must run first, because it sets the theme and listener that
 * the build, the separators and the callback all depend on.
 */
package com.framework.template.base;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.framework.lib.util.T;
import com.framework.template.listener.LoadFinishListener;
import com.framework.template.listener.TemplateListener;
import com.framework.template.model.CommonInputDataInfo;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.theme.TemplateTheme;
import com.framework.template.view.CustomAccessView;
import com.framework.template.view.CustomAlbumView;
import com.framework.template.view.CustomBadReplyView;
import com.framework.template.view.CustomCameraView;
import com.framework.template.view.CustomCheckboxView;
import com.framework.template.view.CustomColorLableView;
import com.framework.template.view.CustomCommunityAreaView;
import com.framework.template.view.CustomCommunityLocationView;
import com.framework.template.view.CustomDateTimeNoSecondView;
import com.framework.template.view.CustomDateTimeView;
import com.framework.template.view.CustomDateView;
import com.framework.template.view.CustomDetailView;
import com.framework.template.view.CustomDeviceControlView;
import com.framework.template.view.CustomEquipmentView;
import com.framework.template.view.CustomEvaluateReplyView;
import com.framework.template.view.CustomEvaluateView;
import com.framework.template.view.CustomFeeView;
import com.framework.template.view.CustomFileView;
import com.framework.template.view.CustomFittingView;
import com.framework.template.view.CustomHandlerCheckboxView;
import com.framework.template.view.CustomHandlerRadioView;
import com.framework.template.view.CustomHomeservicesView;
import com.framework.template.view.CustomLabelView;
import com.framework.template.view.CustomLeaveApplicationView;
import com.framework.template.view.CustomNotifyView;
import com.framework.template.view.CustomPaidServiceView;
import com.framework.template.view.CustomPatrolItemsView;
import com.framework.template.view.CustomPatrolView;
import com.framework.template.view.CustomPhotoView;
import com.framework.template.view.CustomProblemClassView;
import com.framework.template.view.CustomProtocolView;
import com.framework.template.view.CustomQuickReplyView;
import com.framework.template.view.CustomRadioCheckboxView;
import com.framework.template.view.CustomRadioHouseView;
import com.framework.template.view.CustomRadioView;
import com.framework.template.view.CustomRecordView;
import com.framework.template.view.CustomResourceRadioView;
import com.framework.template.view.CustomReviewScoreView;
import com.framework.template.view.CustomScanView;
import com.framework.template.view.CustomScoreView;
import com.framework.template.view.CustomSignatureView;
import com.framework.template.view.CustomStatusTextView;
import com.framework.template.view.CustomSwitchBusiTypeView;
import com.framework.template.view.CustomTextAreaView;
import com.framework.template.view.CustomTextPhoneView;
import com.framework.template.view.CustomTextView;
import com.framework.template.view.CustomTimeView;
import com.framework.template.view.CustomTitleView;

import java.util.ArrayList;
import java.util.List;

public class GroupLinearLayout extends LinearLayout {

	public static final int AT_MOST = -1 ;
	/**
	 * Public flag set by switchOpenUpAllView, which then requests a new layout pass so the change
	 * can take effect.
	 */
	public boolean mIsOpenUp = false;
	private TemplateListener mTemplateListener;
	private TemplateTheme mTheme;

	/**
	 * Holds the last device_control or patrolInstId item met during a build, even one that was
	 * skipped. It is passed to the load-finish callback.
	 */
	private TemplateViewInfo mTmp;

	public GroupLinearLayout(Context context) {
		super(context);
	}

	public GroupLinearLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Call this to build or rebuild the form: removeAllViews drops the previous widgets and
	 * separators first. The theme background is applied only when a theme is given, but the build
	 * still runs without one.
	 */
	public void initAllView(Context context , ArrayList<TemplateViewInfo> data , TemplateTheme theme , TemplateListener listener){
		removeAllViews();
		mTheme = theme;
		mTemplateListener = listener;
		setOrientation(VERTICAL);
		if(mTheme != null)
			setBackgroundResource(mTheme.getParentBgColor());

		addAllCustomView(context,data);
	}

	/**
	 * With null or empty data, the listener is told at once that no view was added, and no layout
	 * listener is registered. Otherwise the layout listener is registered before the theme check,
	 * so a null theme adds no widgets but still reports true after the next layout.
	 */
	private void addAllCustomView(Context context, ArrayList<TemplateViewInfo> data) {
		if(data == null || data.size() < 1){
			notifyParentPageLoadFinish(false);
			return ;
		}

		getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		if(mTheme == null){
			return ;
		}

		// Sentinel meaning no group has started yet, so the first group gets no leading gap.
		int disGroupId = -9999;
		ChildLinearLayout view = null ;
		boolean hasLine;
		for(TemplateViewInfo viewItem:data){
			// Unreadable items produce no widget and do not advance the current group.
			if(!viewItem.readable)
				continue;

			// Reset on each pass so that a writable item with an unmatched type leaves view null
			// and is dropped by addCustomView.
			view = null ; //create new view for every circle
			hasLine = true;

			// widgetType must be non-null, because equals is called on it. The types in this first
			// chain get their own widget whatever the writable flag says; only the remaining types
			// depend on writable.
			if(viewItem.widgetType.equals("label"))
				view = new CustomLabelView(context,mTheme,viewItem);
			else if(viewItem.widgetType.equals("statustext"))
				view = new CustomStatusTextView(context ,mTheme,viewItem);
			else if(viewItem.widgetType.equals("evaluate"))
				view = new CustomEvaluateView(context ,mTheme,viewItem);
			else if(viewItem.widgetType.equals("protocol"))
				view = new CustomProtocolView(context, mTheme, viewItem);
			else if(viewItem.widgetType.equals("evaluate_reply"))
				view = new CustomEvaluateReplyView(context ,mTheme,viewItem);
			else if(viewItem.widgetType.equals("equipment"))
				view = new CustomEquipmentView(context ,mTheme,viewItem);
			else if(viewItem.widgetType.equals("record"))
				view = new CustomRecordView(context, mTheme, viewItem);
			else if(viewItem.widgetType.equals("homeservices"))
				view = new CustomHomeservicesView(context,mTheme,viewItem);
			else if(viewItem.widgetType.equals("device_control")){
				// mTmp is recorded before the show-model check, so the callback still receives
				// this item when show model 1 hides it.
				mTmp = viewItem;
				if(1 == mTheme.getShowModel()){
					continue ;
				}

				view = new CustomDeviceControlView(context,mTheme,viewItem);
			}else if(viewItem.widgetType.equals("patrolInstId")){
				mTmp = viewItem;
				if(1 == mTheme.getShowModel())
					continue;
				view = new CustomPatrolView(context, mTheme, viewItem);
			}else if(viewItem.widgetType.equals("resource_radio"))
				view = new CustomResourceRadioView(context, mTheme, viewItem);
			else if(viewItem.widgetType.equals("file"))
				view = new CustomFileView(context, mTheme, viewItem);
			else if(viewItem.widgetType.equals("fitting"))
				view = new CustomFittingView(context, mTheme, viewItem);
			else if(viewItem.widgetType.equals("phone"))
				view = new CustomTextPhoneView(context, mTheme, viewItem);
			else if(viewItem.widgetType.equals("access"))
				view = new CustomAccessView(context, mTheme, viewItem);
			else if(viewItem.widgetType.equals("detail_href"))
				view = new CustomDetailView(context, mTheme, viewItem);
			else if(viewItem.widgetType.equals("title"))
				view = new CustomTitleView(context, mTheme, viewItem);
			else if(viewItem.widgetType.equals("color_label"))
				view = new CustomColorLableView(context, mTheme, viewItem);
			else if(viewItem.widgetType.equals("patrolInstList"))
				view = new CustomPatrolItemsView(context, mTheme, viewItem);
			else if(viewItem.writable){
				// Editable widgets; a type not listed here leaves view null and nothing is added.
				if(viewItem.widgetType.equals("text")){
					view = new CustomTextView(context,mTheme,viewItem);
				}else if(viewItem.widgetType.equals("textarea")){
					view = new CustomTextAreaView(context,mTheme,viewItem);
				}else if(viewItem.widgetType.equals("date")){
					view = new CustomDateView(context ,mTheme,viewItem);
				}else if(viewItem.widgetType.equals("datetime")){
					view = new CustomDateTimeView(context ,mTheme,viewItem);
				}else if(viewItem.widgetType.equals("datetime_nosecond")){
					view = new CustomDateTimeNoSecondView(context ,mTheme,viewItem);
				}else if(viewItem.widgetType.equals("time")){
					view = new CustomTimeView(context ,mTheme,viewItem);
				}else if(viewItem.widgetType.equals("radio")
						|| viewItem.widgetType.equals("enum")){
					// "radio" and "enum" share the same radio widget.
					view = new CustomRadioView(context,mTheme,viewItem);
				}else if(viewItem.widgetType.equals("checkbox")){
					view = new CustomCheckboxView(context,mTheme, viewItem);
				}else if(viewItem.widgetType.equals("photo")){
					view = new CustomPhotoView(context , mTheme, viewItem);
				}else if(viewItem.widgetType.equals("camera")){
					view = new CustomCameraView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("album")){
					view = new CustomAlbumView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("scan")){
					view = new CustomScanView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("quick_reply")){
					view = new CustomQuickReplyView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("bad_reply")){
					view = new CustomBadReplyView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("signature")){
					view = new CustomSignatureView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("fee")){
					view = new CustomFeeView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("handler_radio")){
					view = new CustomHandlerRadioView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("handler_checkbox")){
					view = new CustomHandlerCheckboxView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("community_area")){
					view = new CustomCommunityAreaView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("community_location")){
					view = new CustomCommunityLocationView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("problem_class")){ /*问题分类*/
					view = new CustomProblemClassView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("leave_application")){ /*请假申请*/
					view = new CustomLeaveApplicationView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("radiohouse")){ //房屋选择
					view = new CustomRadioHouseView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("radio_checkbox")){//单选多选控件
					view = new CustomRadioCheckboxView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("switch_busi_type")){//切换业务类型
					view = new CustomSwitchBusiTypeView(context, mTheme, viewItem);
				}else if (viewItem.widgetType.equals("paidService")){
					view = new CustomPaidServiceView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("scoreService")){//评分
					view = new CustomScoreView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("reviewScoreService")){//评论评分
					view = new CustomReviewScoreView(context, mTheme, viewItem);
				}else if(viewItem.widgetType.equals("notify")){//通告
					view = new CustomNotifyView(context, mTheme, viewItem);
				}
				
			}else{
				// Read-only fallback: the media types photo, camera, album and signature are shown
				// with the photo widget, and any other type is shown as a label. record and file
				// never reach this point because the first chain already handles them.
				if(viewItem.widgetType.equals("photo") || viewItem.widgetType.equals("camera") || viewItem.widgetType.equals("album") || viewItem.widgetType.equals("signature")){
					view = new CustomPhotoView(context, mTheme, viewItem);
				}else{
					view = new CustomLabelView(context,mTheme,viewItem);
				}
			}

			// Example with disGroupIds 1, 1, 2: the first item gets no gap and no line, the second
			// gets a split line, and the third gets a group gap but no split line. A null view
			// leaves disGroupId unchanged, so the group change waits for the next real widget.
			if(disGroupId != viewItem.disGroupId && view != null){ //新的disGroupId的首个控件不添加分割线
				hasLine = false;

				if(disGroupId != -9999){  // 第一个disGroupId不添加组间隔
					addGroupBetweenLine();
				}
				disGroupId = viewItem.disGroupId;
			}
			addCustomView(view, hasLine);
		}
	}

	/**
	 * Null items are ignored. A thin split line appears above the widget only in show model 2 and
	 * only when it is not the first widget of its group.
	 */
	private void addCustomView(ChildLinearLayout item, boolean hasLine) {
		if(item == null || mTheme == null){
			return ;
		}

		if(2 == mTheme.getShowModel() && hasLine){ //添加分割线
			// The int cast truncates any fractional height from the theme.
			LayoutParams middleParam = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)mTheme.getSplitLineHeightS());
			middleParam.setMargins(0, 0, 0, 0);
			View middleLine = new View(getContext());
			middleLine.setLayoutParams(middleParam);
			middleLine.setBackgroundResource(mTheme.getSplitLineColorS());
			addView(middleLine);
		}

		addView(item);
	}

	private void addGroupBetweenLine() {
		// Only called from the build loop after mTheme was checked for null, so the theme values
		// here are available.
		LayoutParams blankParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,(int)mTheme.getSplitLineHeightL());
		View  blankView = new View(getContext());
		blankView.setLayoutParams(blankParams);
		blankView.setBackgroundResource(mTheme.getSplitLineColorL());

		addView(blankView);
	}


	public void switchOpenUpAllView(boolean isOpenUp) {
		mIsOpenUp = isOpenUp;
		requestLayout();
	}

	/**
	 * 布局完成时回调
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
		@Override
		public void onGlobalLayout(){
			// removeOnGlobalLayoutListener exists from API 16; older versions use the deprecated
			// name. Removing the listener makes the callback fire once per build rather than on
			// every layout.
			if(Build.VERSION.SDK_INT >= 16){
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}else{
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}

			// Reports true even when every item was skipped and no widget was added.
			notifyParentPageLoadFinish(true);
		}
	};

	/**
	 * 通知加载完成
	 * @param hasView 是否有控件加入
	 */
	private void notifyParentPageLoadFinish(boolean hasView) {
		// Only listeners that also implement LoadFinishListener are notified; others get no
		// completion signal.
		if(mTemplateListener != null && mTemplateListener instanceof LoadFinishListener){
			((LoadFinishListener)mTemplateListener).loadFinishCallBackToAct(hasView,mTmp);
		}
	}

	/**
	 * 获取用户需要输入的值，如果用户输入的不合法，则直接返回null
	 */
	public List<CommonInputDataInfo> getUserInputDatasByCheck() {
		// Walks the children in display order, and instanceof skips separator views. The first
		// writable field returning null from its check aborts the whole result with null. A
		// missing attrInstId shows a toast and also returns null; the value is checked before the
		// id.
		List<CommonInputDataInfo> userInputData = new ArrayList<>();
		View view;

		for (int i = 0, childNum = getChildCount(); i < childNum; i++) {
			view = getChildAt(i);

			if (view instanceof ChildLinearLayout && ((ChildLinearLayout) view).isWritable()) {
				CommonInputDataInfo dataItem = new CommonInputDataInfo();
				dataItem.attrInstId = ((ChildLinearLayout) view).getAttrInstId();
				dataItem.attrValue = ((ChildLinearLayout) view).getInputDataOfCheck();

				if (dataItem.attrValue == null) { //不对blank进行校验
					return null;
				}

				if (TextUtils.isEmpty(dataItem.attrInstId)) {
					T.show(getContext(), "不存在attrInstId");
					return null;
				}

				dataItem.attrCode = ((ChildLinearLayout) view).getAttrCode();
				String widgetType = ((ChildLinearLayout) view).getWidgetType();
				dataItem.widgetType = widgetType;

				// dataType codes: photo, album and camera give 1, record gives 2, file gives 3,
				// and anything else, including signature, gives 0.
				if ("photo".equals(widgetType) || "album".equals(widgetType) || "camera".equals(widgetType)) {
					dataItem.dataType = 1;
				} else if ("record".equals(widgetType)) {
					dataItem.dataType = 2;
				} else if ("file".equals(widgetType)) {
					dataItem.dataType = 3;
				} else {
					dataItem.dataType = 0;
				}

				userInputData.add(dataItem);
			}
		}

		return userInputData;
	}

	/**
	 * 获取用户的输入，不用做效验
	 */
	public List<CommonInputDataInfo> getUserInputDatasNotCheck() {
		// Same walk as the checked version, but it uses getInputDataForSave and skips both null
		// checks. Entries may therefore carry a null value or an empty attrInstId, and the list is
		// never null.
		List<CommonInputDataInfo> userInputData = new ArrayList<>();
		View view;

		for (int i = 0, childNum = getChildCount(); i < childNum; i++) {
			view = getChildAt(i);

			if (view instanceof ChildLinearLayout && ((ChildLinearLayout) view).isWritable()) {
				CommonInputDataInfo dataItem = new CommonInputDataInfo();
				dataItem.attrInstId = ((ChildLinearLayout) view).getAttrInstId();
				dataItem.attrCode = ((ChildLinearLayout) view).getAttrCode();
				dataItem.attrValue = ((ChildLinearLayout) view).getInputDataForSave();
				String widgetType = ((ChildLinearLayout) view).getWidgetType();
				dataItem.widgetType = widgetType;

				if ("photo".equals(widgetType) || "album".equals(widgetType) || "camera".equals(widgetType)) {
					dataItem.dataType = 1;
				} else if ("record".equals(widgetType)) {
					dataItem.dataType = 2;
				} else if ("file".equals(widgetType)) {
					dataItem.dataType = 3;
				} else {
					dataItem.dataType = 0;
				}

				userInputData.add(dataItem);
			}
		}

		return userInputData;
	}

	/**
	 * 根据attrInstId获取对应控件的标记语
	 */
	public String getMarkedWordsByAttrInstId(String attrInstId)
	{
		// Returns the marked words of the first child whose attrInstId equals the argument.
		// Returns null when no child matches, including when the argument is null, since
		// equals(null) is false.
		String nounScopesValue = null;
		View view;
		for (int i = 0, childNum = getChildCount(); i < childNum; i++)
		{
			view = getChildAt(i);
			
			if (view instanceof ChildLinearLayout && ((ChildLinearLayout) view).getAttrInstId() != null && ((ChildLinearLayout) view).getAttrInstId().equals(attrInstId))
			{
				nounScopesValue = ((ChildLinearLayout) view).getMarkedWords();
				break;
			}
	
		}
		return nounScopesValue;
	}
}
