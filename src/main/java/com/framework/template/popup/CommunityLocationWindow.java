/*
 * Drill-down popup over a flat InitDataF list that forms a tree through upPositionID. It shows
 * only the children of mCurrentParentId, starting from the root id "-1". Tapping a node with
 * children moves one level down, and tapping a leaf reports it as an AttrValueB and closes. Back
 * and close requests go through dismiss, which climbs one level until the root is reached or a
 * leaf was chosen.
 */
package com.framework.template.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.framework.template.R;
import com.framework.template.adapter.LocationAdapter;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataF;
import com.framework.template.model.value.AttrValueB;

import java.util.ArrayList;

/**
 * 
 * 位置
 * 
 */
public class CommunityLocationWindow extends BaseListViewPopupWindow<InitDataF> {

	private LocationAdapter mLocationAdapter;

	private String mSelectedId;

	// 标记当前显示的数据的 父ID
	private String mCurrentParentId = "-1";
	// 当前需要显示的数据
	public ArrayList<InitDataF> mShowDatas = null;

	// 标记是否因选中数据而关闭
	private boolean mIsReturnForSelected;

	public CommunityLocationWindow(Context context, OnChoosedListener listener, TemplateViewInfo data) {
		super(context, listener, data.title, null);
		if (null != data.initData && data.initData instanceof ArrayList) {
			mListData = (ArrayList<InitDataF>) data.initData;
			mSelectedId = (null != data.attrValue && data.attrValue instanceof AttrValueB) ? ((AttrValueB) data.attrValue).id
					: null;
		}
		// 最后调用 init 方法，触发 initViews 方法等。
		init();
	}

	@Override
	protected int bindLayoutId() {
		return R.layout.template_view_listview;
	}

	// 在 initDatas 中设置 empty view，关闭 LoadingDialog
	@Override
	public void initDatas() {
		// findShowData has to run first so the adapter receives the root-level list.
		findShowData();
		mLocationAdapter = new LocationAdapter(getContext(), mShowDatas, mSelectedId);
		setAdapter(mLocationAdapter);

		if (null == mShowDatas || mShowDatas.isEmpty()) {
			mListView.setEmptyView(findViewById(R.id.list_empty));
		}
		dismissLoadingDialog();
	}

	private void findShowData() {
		// With an empty source list mShowDatas is left untouched, so it stays null on the first
		// call.
		if (null != mListData && mListData.size() > 0) {
			// Refilled in place because LocationAdapter holds this same list instance, and
			// notifyDataSetChanged relies on that.
			if (null == mShowDatas) {
				mShowDatas = new ArrayList<InitDataF>();
			} else {
				mShowDatas.clear();
			}
			for (InitDataF fItem : mListData) {
				if (mCurrentParentId.equals(fItem.upPositionID)) {
					mShowDatas.add(fItem);
				}
			}
			// 补偿节点类型
			if (mShowDatas.size() > 0) {
				for (InitDataF sItem : mShowDatas) {
					// Items marked -1 keep that type. Every other item becomes 0 if any item in
					// the full list names it as parent, else 1. Example: if "7" appears as some
					// item's upPositionID, item 7 gets 0 and can be opened; with no such child it
					// gets 1 and is a leaf.
					if (-1 != sItem.nodeType) {
						for (InitDataF lItem : mListData) {
							if (sItem.positionId.equals(lItem.upPositionID)) {
								sItem.nodeType = 0;
								break;
							} else {
								sItem.nodeType = 1;
							}
						}
					}
				}
			}
		}
	}

	// item 点击的时候，有子节点则进入下一级，叶子节点则回调选中结果并关闭
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (null != mShowDatas && mShowDatas.size() > 0) {
			InitDataF item = mShowDatas.get(position);
			if (null != item) {
				// Both -1 and 0 drill down: the tapped item becomes the parent and the shown list
				// is rebuilt.
				if (-1 == item.nodeType || 0 == item.nodeType) {
					mCurrentParentId = item.positionId;
					findShowData();
					mLocationAdapter.notifyDataSetChanged();
				} else if (1 == item.nodeType) {
					if (null != mListener) {
						AttrValueB bValue = new AttrValueB();
						bValue.id = item.positionId;
						bValue.value = item.positionName;
						mListener.onChooseClick(bValue);
					}
					// Makes the dismiss override below close the window instead of climbing a
					// level.
					mIsReturnForSelected = true;
					dismiss();
				}
			}
		}
	}

	@Override
	public void dismiss() {
		// The back button also lands here, so it climbs only when not closing for a selection, not
		// at the root, and something is shown.
		if (!mIsReturnForSelected && !"-1".equals(mCurrentParentId) && null != mShowDatas && mShowDatas.size() > 0) {

			// 返回上一级
			String id = mShowDatas.get(0).upPositionID;
			for (InitDataF item : mListData) {
				if (item.positionId.equals(id)) {
					mCurrentParentId = item.upPositionID;
					findShowData();
					mLocationAdapter.notifyDataSetChanged();
					return;
				}
			}
		}

		// Reached at root level, after a leaf was picked, or when the parent id is not found in
		// the list.
		super.dismiss();
	}
}
