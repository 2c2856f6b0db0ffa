/*
 * Shows a grid of photos that can be selected. The constructor works out one square size from the
 * screen width, and every cell's thumbnail and overlay use it. Each cell loads its thumbnail from
 * the item's path, and the overlay and button icon follow the item's isSelect flag.
 */
package com.jallatro.base.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.util.WindowDispaly;
import com.jallatro.base.R;
import com.jallatro.base.common.model.SelectImgVo;

import java.util.List;

public class SelectPhotoAdapter extends CommonAdapter<SelectImgVo> {

	private RelativeLayout.LayoutParams mLayoutParams;
	
	public SelectPhotoAdapter(Context context, List<SelectImgVo> datas, int itemLayoutId) {
		super(context, datas, itemLayoutId);
		int paddingPx = findDimension(R.dimen.x10);
		int width = WindowDispaly.getWidth();
		// Four paddings come off the width for three columns, covering both outer edges and the
		// two gaps. For example, width 1080 with padding 10 gives (1080 - 40) / 3 = 346 pixels per
		// side.
		int wid =(width-paddingPx*4)/3;
		// This one params object is set on the image and status views of every cell, so all cells
		// share the same square size.
		mLayoutParams = new RelativeLayout.LayoutParams(wid, wid);
	}

	@Override
	public void convert(ViewHolder helper, SelectImgVo item, int position) {
		ImageView imageview = helper.getView(R.id.select_img);
		imageview.setLayoutParams(mLayoutParams);
		ImageView statusView = helper.getView(R.id.status);
		statusView.setLayoutParams(mLayoutParams);
		ImageView selectIv = helper.getView(R.id.select_btn_iv);
		ImageLoaderUtil.load(getContext(), imageview, item.path, R.drawable.service_icon_default);
		// Both branches set visibility and icon explicitly, so a view reused from another item
		// never keeps that item's selection look.
		if (item.isSelect) {
			statusView.setVisibility(View.VISIBLE);
			selectIv.setImageResource(R.drawable.btn_selectimg_pre);
		} else {
			statusView.setVisibility(View.GONE);
			selectIv.setImageResource(R.drawable.btn_selectimg_nor);
		}
	}

	
}
