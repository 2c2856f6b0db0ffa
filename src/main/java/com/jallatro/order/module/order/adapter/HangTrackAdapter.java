/*
 * Fills one order_hang_track_item row per HangTrackinfo record through convert. The status code
 * picks which time is shown, whether the result line with trackContent appears, and which status
 * sentence is built around userName. The row's position picks the marker image and whether the
 * bottom line is drawn. Photos appear only when the list has entries.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.base.common.view.ImageFormView;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.HangTrackinfo;

import java.util.List;

public class HangTrackAdapter extends CommonAdapter<HangTrackinfo> {

    public HangTrackAdapter(Context context, List<HangTrackinfo> datas ) {
        super(context, datas, R.layout.order_hang_track_item);
    }

    @Override
    public void convert(ViewHolder h, HangTrackinfo item, int position) {
        ImageView pointIv = h.getView(R.id.point_iv);
        // Only the first row gets the b1 marker; every later row gets b6.
        pointIv.setImageResource(position == 0 ? R.drawable.b1_fill_oval : R.drawable.b6_fill_oval);

        TextView statuTv = h.getView(R.id.status_tv); // 记录
        TextView resultTv = h.getView(R.id.result_tv); // 结果

        // Statuses 1 and 2 both show userName followed by a fixed suffix. Status 1 alone shows
        // updateTime and the result line, while status 2 shows createTime. Any other value formats
        // the status3 template with userName.
        if(1 == item.status || 2 == item.status) {
            if(1 == item.status) {
                h.setText(R.id.time_tv, item.updateTime);
                resultTv.setText(String.format(getContext().getString(R.string.order_hang_track_result), item.trackContent));
                resultTv.setVisibility(View.VISIBLE);
            } else {
                h.setText(R.id.time_tv, item.createTime);
                resultTv.setVisibility(View.GONE);
            }

            String statuStr = item.userName + " ";
            if(1 == item.status) {
                statuStr += getContext().getString(R.string.order_hang_track_status1);
            } else {
                statuStr += getContext().getString(R.string.order_hang_track_status2);
            }
            statuTv.setText(statuStr);
        } else {
            statuTv.setText(String.format(findString(R.string.order_hang_track_status3), item.userName));
            resultTv.setVisibility(View.GONE);
            h.setText(R.id.time_tv, item.createTime);
        }

        ImageFormView trackIfv = h.getView(R.id.track_ifv);
        // A null list and an empty list both hide the image view.
        if(item.photos != null && !item.photos.isEmpty()) {
            trackIfv.setDefaultRelativeUrl(FusionConfig.THUMB_IMAGE_URL);
            trackIfv.coverShowImgDatas(item.photos);
            trackIfv.setVisibility(View.VISIBLE);
        } else {
            trackIfv.setVisibility(View.GONE);
        }

        View bottomLineView = h.getView(R.id.bottom_line_view);
        // INVISIBLE rather than GONE keeps the last row's height while dropping its line. For
        // example, with 3 rows, position 2 gives 3 == 2 + 1.
        bottomLineView.setVisibility(getCount() == position + 1 ? View.INVISIBLE : View.VISIBLE);
    }

}
