/*
 * Binds feedback records to list rows: each row shows the reporter name, time, a '#'-prefixed
 * feedback type and an optional item name, plus a strip of image thumbnails. Each thumbnail URL is
 * the DOWNLOAD_FILE base URL from TaskRequestSetting followed by one file id, and it is loaded
 * with the cookie string from PersistentCookieStore passed as a "Cookie" header. Tapping a
 * thumbnail routes to the shared image viewer with the whole id list, the tapped index and the
 * same base URL, so the viewer can build the same URLs.
 */
package com.jallatro.task.module.task.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.net.cookie.PersistentCookieStore;
import com.framework.router.launcher.ARouter;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.model.FeedbackInfo;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends CommonAdapter<FeedbackInfo> {

    public FeedbackAdapter(Context context, List<FeedbackInfo> mDatas) {
        super(context, mDatas, R.layout.view_feedback_item);
    }

    @Override
    public void convert(ViewHolder helper, FeedbackInfo item, int position) {

        helper.setText(R.id.user_name,item.fdPersonName + "(反馈人)");
        helper.setText(R.id.time,item.createDate);
        helper.setText(R.id.feedback_type,"#" + item.fdTypeName);
        // Rows with an empty or null item name collapse that line with GONE instead of leaving a
        // blank gap.
        helper.getView(R.id.item_name).setVisibility(TextUtils.isEmpty(item.itemName) ? View.GONE : View.VISIBLE);
        helper.setText(R.id.item_name,item.itemName);

        // A null id list and an empty one both hide the whole image strip.
        if(item.fileIds != null && item.fileIds.size() > 0){
            helper.getView(R.id.img_layout).setVisibility(View.VISIBLE);
            // Five fixed slots in layout order; the id at index i goes to slot i, so three ids
            // fill img1 to img3.
            ArrayList<ImageView> ivList = new ArrayList<>();
            ivList.add((ImageView) helper.getView(R.id.img1));
            ivList.add((ImageView) helper.getView(R.id.img2));
            ivList.add((ImageView) helper.getView(R.id.img3));
            ivList.add((ImageView) helper.getView(R.id.img4));
            ivList.add((ImageView) helper.getView(R.id.img5));
            for(int i = 0; i < item.fileIds.size(); i++){
                // The loop variable changes on each pass, so each click listener captures its own
                // final copy of the slot index.
                final int index = i;
                ImageView imageView = ivList.get(i);
                String url = new TaskRequestSetting(TaskRequestSetting.DOWNLOAD_FILE, null).getUrl() + item.fileIds.get(i);
                ImageLoaderUtil.loadWithSession(getContext(), imageView, url, R.drawable.service_icon_default,"Cookie", PersistentCookieStore.getInstance().getAllCookiesStr());
                imageView.setVisibility(View.VISIBLE);
                final ArrayList<String> lst = item.fileIds;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("image_list_path",lst);
                        bundle.putInt("image_current_index",index);
                        // The viewer receives the bare ids and this base path separately, matching
                        // how url was built above.
                        bundle.putString("other_relative_path",new TaskRequestSetting(TaskRequestSetting.DOWNLOAD_FILE, null).getUrl());
                        ARouter.getInstance()
                                .build("/base/common/activity/image_viewer")
                                .with(bundle)
                                .navigation(getContext());
                    }
                });
            }
            // Slots past the id count are hidden so a reused row that showed more images earlier
            // drops its stale thumbnails; with 3 ids, img4 and img5 become GONE.
            for(int i = item.fileIds.size(); i < ivList.size(); i++){
                ivList.get(i).setVisibility(View.GONE);
            }
        }else{
            helper.getView(R.id.img_layout).setVisibility(View.GONE);
        }

    }
}
