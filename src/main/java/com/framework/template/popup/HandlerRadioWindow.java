/*
 * Shows a single-choice list of handlers and reports the tapped row through OnChoosedListener,
 * then closes. initDatas makes sure the current value is in the list, sorts by type and tells the
 * adapter which id is selected. When otherData is true, a tap first asks the server whether that
 * user has hit a limit, using a processor class and action constant looked up by reflection.
 */
package com.framework.template.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.framework.lib.net.AbstractRequestProcessor;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.net.simple.RequestBuilder;
import com.framework.lib.net.simple.SimpleResponseListener;
import com.framework.template.R;
import com.framework.template.adapter.HandlerRadioAdapter;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataB;
import com.framework.template.model.value.AttrValueC;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 单个处理人PopupWindow
 */
public class HandlerRadioWindow extends BaseListViewPopupWindow<InitDataB> {
	/** 当前选中的对应id值 */
	private AttrValueC mSeletedValue;
	private boolean mNeedJudgeLimit;
	private View.OnClickListener mBtnClickListener;

	public HandlerRadioWindow(Context context, OnChoosedListener listener, TemplateViewInfo data) {
		super(context, listener, data.title, null);
		// otherData, when present, must be a Boolean; true turns on the server check before a
		// choice is accepted.
		mNeedJudgeLimit = data.otherData != null && (Boolean) data.otherData;
		mBtnClickListener = (View.OnClickListener)listener;
		if (data.initData != null) {
			// A new list over the same items, so appending the current value and sorting leave the
			// size and order of data.initData unchanged.
			mListData = new ArrayList<InitDataB>((ArrayList<InitDataB>) data.initData);
		}
		// Any attrValue that is not an AttrValueC counts as no selection.
		mSeletedValue = data.attrValue instanceof AttrValueC ? (AttrValueC) data.attrValue : null;
		init();
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.template_view_listview;
	}

	@Override
	protected void initViews() {
		super.initViews();
		Button rBtn = (Button)findViewById(R.id.RButton);
		rBtn.setText("更多");
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setOnClickListener(this);
	}

	@Override
	public void initDatas() {
		String selectedId = null;
		if (mSeletedValue != null) {
			selectedId = mSeletedValue.id;
			boolean hasInInitData = false;
			if(mListData != null && mListData.size() > 0) {
				for (InitDataB item : mListData) {
					if (item.id.equals(selectedId)) {
						hasInInitData = true;
						break;
					}
				}
			}
			// The current value is appended when its id is missing, so it can still be shown as
			// selected.
			if (!hasInInitData) {
				if (mListData == null) {
					mListData = new ArrayList<InitDataB>();
				}
				mListData.add(new InitDataB(mSeletedValue));
			}
		}
		// With nothing to show, the empty view is set and no adapter is bound.
		if(mListData == null || mListData.isEmpty()) {
			setEmptyView();
			return;
		}
		Collections.sort(mListData, new Comparator<InitDataB>() {
			@Override
			public int compare(InitDataB o1, InitDataB o2) {
				int type1 = Integer.valueOf(o1.type);
				int type2 = Integer.valueOf(o2.type);
				return type1 - type2;
			}
		});

		HandlerRadioAdapter mAdapter = new HandlerRadioAdapter(getContext(), mListData, selectedId, this);
		setAdapter(mAdapter);
		dismissLoadingDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
							long id) {
		if(mListener != null && mListData != null) {
			if(mNeedJudgeLimit) {
				requestUserStatus(position);
			} else {
				mListener.onChooseClick(new AttrValueC(mListData.get(position)));
				dismiss();
			}
		}
	}

	private void requestUserStatus(final int position) {
		int action = 0;
		Class<? extends AbstractRequestProcessor> processor = null;
		try {
			processor = (Class<? extends AbstractRequestProcessor>) Class.forName("com.jallatro.base.module.owner.logic.UserProcessor");
			Class clz = Class.forName("com.jallatro.base.module.owner.action.UserRequestSetting");
			// The field is read as a static int, so the object passed to getInt is ignored.
			Field field = clz.getField("QUERY_STAFF_PENDING_ORDER_NUMS");
			field.setAccessible(true);
			action = field.getInt(clz);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// If a class or the field could not be found, action stays 0 or processor stays null, and
		// the choice is accepted without asking the server.
		if(action != 0 && processor != null) {
			showLoadingDialog();
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("userIds", mListData.get(position).id);
			RequestBuilder.factory(this)
					.action(action)
					.data(requestData)
					.processor(processor)
					.listener(new SimpleResponseListener() {
						@Override
						protected void success(IRequest request, IResponse response) {
							dismissLoadingDialog();
							HashMap<String, Object> result = (HashMap<String, Object>)response.getResultData();
							int scoreLimit = (Integer) result.get("scoreLimit");
							// A scoreLimit of 1 means the limit is reached: a message is shown and
							// the window stays open for another choice.
							if(scoreLimit == 1) {
								show("所选人员已达到抢单上限，请重新选择");
							} else {
								mListener.onChooseClick(new AttrValueC(mListData.get(position)));
								dismiss();
							}
						}
					}).startNet();
		} else {
			mListener.onChooseClick(new AttrValueC(mListData.get(position)));
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click reaches the base class first; the more button and look_user_tv are then
		// forwarded to the caller, without the ids tag the notify window sets.
		super.onClick(v);
		if(v.getId() == R.id.RButton) {
			if(mBtnClickListener != null) {
				mBtnClickListener.onClick(v);
			}
		} else if(v.getId() == R.id.look_user_tv) {
			if(mBtnClickListener != null) {
				mBtnClickListener.onClick(v);
			}
		}
	}
}
