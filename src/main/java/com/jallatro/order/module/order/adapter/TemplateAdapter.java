/*
 * Adapter that draws each service template as an icon plus its alias name, using a layout id that
 * the caller supplies.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.image.ImageLoaderUtil;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.ServiceTemplateInfoV2;

import java.util.List;

public class TemplateAdapter extends CommonAdapter<ServiceTemplateInfoV2> {

    public TemplateAdapter(Context context, List<ServiceTemplateInfoV2> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ServiceTemplateInfoV2 item, int position) {
        ImageView img = (ImageView) helper.getView(R.id.service_img);
        TextView txt = (TextView) helper.getView(R.id.service_txt);
        // The icon is hidden only when both the alias name and the alias icon are empty; if either
        // one is set, the image is shown and loaded.
        if (TextUtils.isEmpty(item.aliasName) && TextUtils.isEmpty(item.aliasIcon)) {
            img.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);
            // The icon path is appended to FusionConfig.IMAGE_URL to form the full address, and
            // service_icon_default is passed as the fallback drawable.
            ImageLoaderUtil.load(img.getContext(), img, FusionConfig.IMAGE_URL + item.aliasIcon, R.drawable.service_icon_default);
        }

        // The text is set on every bind, even when the icon is hidden, so a recycled row never
        // keeps an earlier item's name.
        txt.setText(item.aliasName);
    }
}
