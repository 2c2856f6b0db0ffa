/*
 * Fills each row of a photo-folder list with the folder name, its photo count in parentheses and a
 * cover thumbnail loaded from the item's path.
 */
package com.jallatro.base.common.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.image.ImageLoaderUtil;
import com.jallatro.base.R;
import com.jallatro.base.common.model.SelectPhotoPopVo;

import java.util.List;

public class SelectPhotoPopAdapter extends CommonAdapter<SelectPhotoPopVo> {

	public SelectPhotoPopAdapter(Context context, List<SelectPhotoPopVo> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, SelectPhotoPopVo item, int position) {
		ImageView iv = helper.getView(R.id.photo_select_ic);
		TextView title = helper.getView(R.id.photo_select_title);
		TextView count = helper.getView(R.id.photo_select_total);
		title.setText(item.dirName);
		// The count is a String, so "12" shows as "(12)", and a null count shows as "(null)".
		count.setText("(" + item.count + ")");
		// The whole item is kept as the title view's tag, so code that holds the view can get back
		// the row's data.
		title.setTag(item);
		ImageLoaderUtil.load(getContext(), iv , item.path, R.drawable.service_icon_default);
	}

}
