/*
 * Binds the check standards of one index, showing name, content, score, up to five photo
 * thumbnails and, outside report mode, a link for recording the scene. Each thumbnail URL is the
 * download endpoint URL plus a file id, loaded with the session cookies. Tapping a thumbnail opens
 * the shared image viewer with the full id list, the tapped position and the same base URL. The
 * record link starts SceneRecordActivity for a result through the hosting activity, passing the
 * index, the standard, the business type and the community given to the constructor.
 */
package com.jallatro.task.module.quality.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.jallatro.task.module.quality.activity.SceneRecordActivity;
import com.jallatro.task.module.quality.model.CheckStandard;
import com.jallatro.task.module.quality.model.IndexInfo;
import com.jallatro.task.module.task.action.TaskRequestSetting;

import java.util.ArrayList;
import java.util.List;
import com.jallatro.task.module.task.model.TaskConstUtil;

public class RankStandardAdapter extends CommonAdapter<CheckStandard> implements View.OnClickListener {

    /**
     * These values are fixed per adapter: they describe the index and context that every row
     * belongs to, and they are copied into the record intent.
     */
    private boolean mIsReport;
    private String mBussType;
    private String mCommunityId;
    private IndexInfo mIndex;
    /**
     * The activity is kept separately because startActivityForResult needs an Activity rather than
     * the adapter's Context.
     */
    private Activity mActivity;

    public RankStandardAdapter(Activity context, List<CheckStandard> datas, boolean isReport, String bussType, String organId, IndexInfo index) {
        super(context, datas, R.layout.view_rank_standard_item);
        this.mActivity = context;
        this.mIsReport = isReport;
        this.mBussType = bussType;
        this.mCommunityId = organId;
        this.mIndex = index;
    }

    @Override
    protected void convert(ViewHolder helper, CheckStandard item, int position) {
        helper.setText(R.id.check_name, item.checkName);
        helper.setText(R.id.check_content, item.checkContent);

        // A score such as "5" shows as "5分". An empty score is cleared explicitly so a reused row
        // view does not keep the previous item's score.
        if (!TextUtils.isEmpty(item.checkValue)) {
            helper.setText(R.id.check_value, item.checkValue + "分");
        } else {
            helper.setText(R.id.check_value, "");
        }

        View go2record = helper.getView(R.id.go_to_record);
        // The record link is hidden in report mode, but its listener and tag are still set.
        go2record.setVisibility(mIsReport ? View.GONE : View.VISIBLE);
        go2record.setOnClickListener(this);
        go2record.setTag(item);

        LinearLayout imgLayout = helper.getView(R.id.img_layout);

        if (item.fileIds != null && item.fileIds.size() > 0) {
            imgLayout.setVisibility(View.VISIBLE);
            // The five fixed image views are listed in layout order, so file id i loads into view
            // i.
            ArrayList<ImageView> ivList = new ArrayList<>();
            ivList.add((ImageView) helper.getView(R.id.img1));
            ivList.add((ImageView) helper.getView(R.id.img2));
            ivList.add((ImageView) helper.getView(R.id.img3));
            ivList.add((ImageView) helper.getView(R.id.img4));
            ivList.add((ImageView) helper.getView(R.id.img5));

            // only as many images as there are image views
            for (int i = 0; i < item.fileIds.size() && i < ivList.size(); i++) {
                ImageView imageView = ivList.get(i);
                // For example, with two file ids, img1 and img2 load those ids and the loop below
                // hides img3 to img5.
                String url = new TaskRequestSetting(TaskRequestSetting.DOWNLOAD_FILE, null).getUrl() + item.fileIds.get(i);
                ImageLoaderUtil.loadWithSession(getContext(), imageView, url, R.drawable.service_icon_default, "Cookie", PersistentCookieStore.getInstance().getAllCookiesStr());
                imageView.setVisibility(View.VISIBLE);
                // The click handler captures this position and the full id list, so the viewer
                // opens at this image and can page through all ids, including any beyond the
                // fifth.
                final int index = i;
                final ArrayList<String> lst = item.fileIds;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("image_list_path", lst);
                        bundle.putInt("image_current_index", index);
                        // The viewer receives the base URL separately because the list it gets
                        // holds raw ids, not full URLs.
                        bundle.putString("other_relative_path", new TaskRequestSetting(TaskRequestSetting.DOWNLOAD_FILE, null).getUrl());
                        ARouter.getInstance()
                                .build("/base/common/activity/image_viewer")
                                .with(bundle)
                                .navigation(getContext());
                    }
                });
            }

            // Hides and detaches the views from fileIds.size() onward; with five or more ids this
            // loop does not run.
            for (int i = item.fileIds.size(); i < ivList.size(); i++) {
                ivList.get(i).setVisibility(View.GONE);
                ivList.get(i).setOnClickListener(null);
            }
        } else {
            // The whole image area is hidden when the standard has no file ids.
            imgLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.go_to_record) {
            Intent intent = new Intent(getContext(), SceneRecordActivity.class);
            CheckStandard standard = (CheckStandard) v.getTag();
            // mIndex must be non-null by the time a record link is tapped.
            intent.putExtra("extra_data1", mIndex.instId);
            intent.putExtra("extra_data2", standard.standardId);
            intent.putExtra("extra_from", mBussType);
            // The score mode sent is always "3", whatever mode the caller's list uses.
            intent.putExtra("score_mode", "3");
            intent.putExtra("organ_id", mCommunityId);
            // Request code REFRESH_DATA; the hosting activity's onActivityResult must match this value to
            // handle the result.
            mActivity.startActivityForResult(intent, TaskConstUtil.REFRESH_DATA);
        }
    }
}
