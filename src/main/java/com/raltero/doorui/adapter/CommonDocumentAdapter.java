/*
 * Binds each CommonDocumentEntity to the guide item layout by putting its title and content into
 * text views and showing imgId as the item's image.
 */
package com.raltero.doorui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.raltero.doorui.R;
import com.raltero.doorui.model.CommonDocumentEntity;

import java.util.List;

public class CommonDocumentAdapter extends CommonAdapter<CommonDocumentEntity> {
    public CommonDocumentAdapter(Context context, List<CommonDocumentEntity> mDatas) {
        super(context, mDatas, R.layout.doorlib_open_door_guide_view_item_img);
    }

    @Override
    public void convert(ViewHolder helper, CommonDocumentEntity item) {
            helper.setText(R.id.item_title, item.title);
            helper.setText(R.id.item_content, item.content);
            ImageView imageView = helper.getView(R.id.item_img);
            // imgId is used directly as a drawable resource id.
            imageView.setImageResource(item.imgId);
    }
}
