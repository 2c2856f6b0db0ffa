/*
 * Shows each CheckStandard as its name, content and score, plus up to five thumbnails loaded from
 * the download endpoint with the session cookies. Tapping a thumbnail routes to the shared image
 * viewer with the full file id list and the tapped position. Apart from the images, the rows have
 * no click actions.
 */
package com.jallatro.task.module.quality.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.net.cookie.PersistentCookieStore;
import com.framework.router.launcher.ARouter;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.model.CheckStandard;
import com.jallatro.task.module.task.action.TaskRequestSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 打分检查界面 > 打分明细 adapter
 *
 */
public class StandardAdapter extends CommonAdapter<CheckStandard> {
    public StandardAdapter(Context context, List<CheckStandard> mDatas) {
        super(context, mDatas, R.layout.view_check_standard_item);
    }
    
    @Override
	public void convert(ViewHolder helper, CheckStandard item, int position) {

        //标准名称
        helper.setText(R.id.check_name, item.checkName);

        //标准内容
        helper.setText(R.id.check_content, item.checkContent);

        //分值
        if(!TextUtils.isEmpty(item.checkValue)){
            // A score of "5" is shown as "5分". A null or empty score sets an empty string, so a
            // reused row does not keep the previous score.
            helper.setText(R.id.check_value, item.checkValue+"分");
        }else{
            helper.setText(R.id.check_value, "");
        }

        //加载图片
        LinearLayout imgLayout = (LinearLayout) helper.getView(R.id.img_layout);
        if (item.fileIds != null && item.fileIds.size() > 0) {

            imgLayout.setVisibility(View.VISIBLE);

            ArrayList<ImageView> ivList = new ArrayList<>();
            ivList.add((ImageView) helper.getView(R.id.img1));
            ivList.add((ImageView) helper.getView(R.id.img2));
            ivList.add((ImageView) helper.getView(R.id.img3));
            ivList.add((ImageView) helper.getView(R.id.img4));
            ivList.add((ImageView) helper.getView(R.id.img5));
            // All slots are reset first, so a reused row only shows the images of the current
            // item.
            for (ImageView slot : ivList) {
                slot.setVisibility(View.GONE);
            }

            // At most five images are shown. Any file ids past the fifth get no slot.
            for (int i = 0; i < item.fileIds.size() && i < ivList.size(); i++) {
                ImageView imageView = ivList.get(i);
                // The URL is the download endpoint base with the file id appended directly.
                final String url = new TaskRequestSetting(TaskRequestSetting.DOWNLOAD_FILE, null).getUrl()+item.fileIds.get(i);

                //加载图片
                ImageLoaderUtil.loadWithSession(getContext(), imageView, url,
                        R.drawable.service_icon_default,"Cookie",
                        PersistentCookieStore.getInstance().getAllCookiesStr());
                imageView.setVisibility(View.VISIBLE);
                // The viewer receives the complete id list and this slot's index, so it can page
                // through every file, including ones without a thumbnail here.
                final ArrayList<String> lst = item.fileIds;
                final int index = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle=new Bundle();
                        bundle.putStringArrayList("image_list_path",lst);
                        bundle.putInt("image_current_index",index);
                        bundle.putString("other_relative_path", new TaskRequestSetting(TaskRequestSetting.DOWNLOAD_FILE, null).getUrl());
                        ARouter.getInstance().build("/base/common/activity/image_viewer").with(bundle).navigation(getContext());
                    }
                });
            }
        }else{
            // When the file ids are null or empty, the whole image strip is hidden.
            imgLayout.setVisibility(View.GONE);
        }

    }
}
