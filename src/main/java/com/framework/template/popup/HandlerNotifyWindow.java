/*
 * Shows a multi-select list of notify recipients, where each row's isDefault flag marks it as
 * checked, and hands the checked rows back to the caller. The constructor copies the initial rows
 * and merges saved and temporary selections into mHasSelectedIds. initDatas then checks the
 * matching rows, appends selections missing from the list, sorts by type and binds the adapter.
 * Row clicks and the select-all checkbox flip the flags and keep the checkbox in step. Submit
 * reports the checked rows, and the more button passes their ids to the listener's click side.
 */
package com.framework.template.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.template.R;
import com.framework.template.adapter.HandlerNotifyAdapter;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataB;
import com.framework.template.model.value.AttrValueC;
import com.framework.template.model.value.AttrValueP;
import com.framework.template.util.ObjectCopyUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 通知人PopupWindow
 */
public class HandlerNotifyWindow extends BaseListViewPopupWindow<InitDataB> {

	/**
	 * Saved selections followed by the tmpValue ones; the same id may appear twice, and an id may
	 * be absent from mListData.
	 */
	private ArrayList<AttrValueC> mHasSelectedIds; // 已选的,有可能不在范围
	private CheckBox mSelectAllCb;
	private View.OnClickListener mBtnClickListener;

	public HandlerNotifyWindow(Context context, OnChoosedListener listener, TemplateViewInfo data, AttrValueP tmpValue) {
		super(context, listener, data.title, null);
		// The listener must also implement View.OnClickListener, or this cast throws; that side
		// receives the more button and look_user_tv clicks.
		mBtnClickListener = (View.OnClickListener)listener;
		if (data.initData != null) {
			try {
				// Flags are later set on this copy rather than on data.initData; if copying fails
				// the error is printed and construction goes on.
				mListData = (ArrayList<InitDataB>) ObjectCopyUtils.deepCopy((ArrayList<InitDataB>) data.initData);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		try {
			if(data.attrValue != null) {
				if(data.attrValue instanceof AttrValueP) {
					if(((AttrValueP)data.attrValue).values != null)
						mHasSelectedIds = (ArrayList<AttrValueC>) ObjectCopyUtils.deepCopy(((AttrValueP)data.attrValue).values);
				}
			}

			if(tmpValue != null && tmpValue.values != null && tmpValue.values.size() > 0) {
				if(mHasSelectedIds == null) {
					mHasSelectedIds = new ArrayList<AttrValueC>();
				}
				mHasSelectedIds.addAll(ObjectCopyUtils.deepCopy(tmpValue.values));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		init();
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.template_view_handler_checkbox;
	}

	@Override
	protected void initViews() {
		super.initViews();
		Button rBtn = (Button)findViewById(R.id.RButton);
		rBtn.setText("更多");
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);

		mSelectAllCb = (CheckBox)findViewById(R.id.select_all_cb);
		mSelectAllCb.setOnClickListener(this);
	}

	@Override
	public void initDatas() {
		if(mListData != null && mListData.size() > 0) {
			if(mHasSelectedIds != null && mHasSelectedIds.size() > 0) {
				// Every flag is cleared first so that only ids found in mHasSelectedIds end up
				// checked.
				for (InitDataB bItem : mListData) {
					bItem.isDefault = false;
				}
				// A selected id already in the list is checked; one not found is appended as a new
				// row, and because the inner loop also scans appended rows, a repeated id adds no
				// second row.
				for (AttrValueC mItem : mHasSelectedIds) {
					boolean hasInInitData = false;
					for (InitDataB bItem : mListData) {
						if (bItem.id.equals(mItem.id)) {
							hasInInitData = true;
							bItem.isDefault = hasInInitData;
							break;
						}
					}
					if (!hasInInitData) {
						mListData.add(new InitDataB(mItem));
					}
				}
				updateSelectAllBtn();
			} else {
				for (InitDataB item : mListData) {
					item.isDefault = false;
				}
			}
		} else if(mHasSelectedIds != null && mHasSelectedIds.size() > 0){
			// Only saved selections exist, so the list is built from them with repeated ids
			// skipped, and select-all starts checked.
			mListData = new ArrayList<InitDataB>();
			for (AttrValueC item : mHasSelectedIds) {
				boolean exists = false;
				for (InitDataB bItem : mListData) {
					if (bItem.id.equals(item.id)) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					mListData.add(new InitDataB(item));
				}
			}
			mSelectAllCb.setChecked(true);
		} else {
			setEmptyView();
		}
		if (mListData != null) {
			// Sorts ascending by type parsed as an integer, e.g. types 2, 0, 1 become 0, 1, 2; the
			// sort is stable, so rows of equal type keep their order.
			Collections.sort(mListData, new Comparator<InitDataB>() {
				@Override
				public int compare(InitDataB o1, InitDataB o2) {
					int type1 = Integer.valueOf(o1.type);
					int type2 = Integer.valueOf(o2.type);
					return type1 - type2;
				}
			});
		}

		HandlerNotifyAdapter adapter = new HandlerNotifyAdapter(getContext(), mListData, this);
		setAdapter(adapter);
		dismissLoadingDialog();
	}

	@Override
	public boolean setEmptyView() {
		// When the base class shows the empty view, the bottom bar holding submit and select-all
		// is hidden as well.
		if(super.setEmptyView()) {
			findViewById(R.id.bottom_ll).setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if(mListData != null && mListData.size() > position) {
			InitDataB item = mListData.get(position);
			// Unchecking a row always clears select-all, while checking one rescans every row,
			// since it may have been the last unchecked one.
			item.isDefault = !item.isDefault;
			((CommonAdapter<InitDataB>)mListView.getAdapter()).notifyDataSetChanged();
			if(!item.isDefault) {
				mSelectAllCb.setChecked(false);
			} else {
				updateSelectAllBtn();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.submit) {
			if(mListener != null) {
				// Stays null when no row is checked, so the listener then gets null rather than an
				// empty value.
				AttrValueP eValue = null;
				for (InitDataB item : mListData) {
					if(item.isDefault) {
						if(eValue == null) {
							eValue = new AttrValueP();
							eValue.values = new ArrayList<AttrValueC>();
						}
						
						eValue.values.add(new AttrValueC(item));
					}
				}

				mListener.onChooseClick(eValue);
			}
			dismiss();
		} else if(v.getId() == R.id.RButton) {
			ArrayList<String> ids = null;
			if(mListData != null && mListData.size() > 0) {
				for (InitDataB item : mListData) {
					if(item.isDefault) {
						if(ids == null) {
							ids = new ArrayList<String>();
						}
						
						ids.add(item.id);
					}
				}
			}

			if(mBtnClickListener != null) {
				// The tag holds the selected ids, or null when no row is selected.
				v.setTag(ids);
				mBtnClickListener.onClick(v);
			}
		} else if(v.getId() == R.id.select_all_cb) {
			if(mListData != null && mListData.size() > 0) {
				// The checkbox has already toggled itself when onClick runs, so its new state is
				// copied to every row.
				boolean isChecked = mSelectAllCb.isChecked();
				for (InitDataB item : mListData) {
					item.isDefault = isChecked;
				}
				((CommonAdapter<InitDataB>)mListView.getAdapter()).notifyDataSetChanged();
			}
		} else if(v.getId() == R.id.look_user_tv) {
			if(mBtnClickListener != null) {
				mBtnClickListener.onClick(v);
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Checks select-all only when no row is unchecked; the loop does not stop early, and an empty
	 * list leaves it checked.
	 */
	public void updateSelectAllBtn() {
		boolean hasAllSelected = true;
		for(InitDataB item:mListData) {
			if (!item.isDefault) {
				hasAllSelected = false;
			}
		}

		mSelectAllCb.setChecked(hasAllSelected);
	}

}
