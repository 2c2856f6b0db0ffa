/*
 * Renders check standards with their name and content, an optional [去记录] button, a nested
 * read-only list of the standard's records and up to five thumbnails. The adapter itself handles
 * clicks on the button and on the record area. Each of those views carries its CheckStandard as a
 * tag, which onClick reads to build the intent for SceneRecordActivity or RecordListActivity. Both
 * screens are started through the host activity for a result. The checkpoint index set by
 * updateIndex is passed only to the record list screen.
 */
package com.jallatro.task.module.quality.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.net.cookie.PersistentCookieStore;
import com.framework.router.launcher.ARouter;
import com.framework.view.scroll.NoScrollListView;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.activity.RecordListActivity;
import com.jallatro.task.module.quality.activity.SceneRecordActivity;
import com.jallatro.task.module.quality.model.CheckStandard;
import com.jallatro.task.module.quality.model.IndexInfo;
import com.jallatro.task.module.quality.model.RecordInfo;
import com.jallatro.task.module.task.action.TaskRequestSetting;

import java.util.ArrayList;
import java.util.List;
import com.jallatro.task.module.task.model.TaskConstUtil;

/**
 * 常规巡检-打分明细 adapter
 *
 */
public class RegularScoreAdapter extends CommonAdapter<CheckStandard> implements View.OnClickListener {
    /**
     * Used to start both record screens for a result. Both requests use code REFRESH_DATA.
     */
    private Activity mActivity;
    private IndexInfo mIndex; //检查点指标,打开记录列表时传递

    private boolean mIsReport; //是否是上报界面,如果是上报界面则不显示 [去记录]按钮
	/**
	 * Both values are forwarded unchanged as extra_from and organ_id to either record screen.
	 */
	private String mBussType, mCommunityId;
    public RegularScoreAdapter(Activity context, List<CheckStandard> mDatas, boolean isReport, String bussType, String organId) {
        super(context, mDatas, R.layout.view_regular_score_item);
        mActivity = context;
        mIsReport = isReport;
        mBussType = bussType;
        mCommunityId = organId;
    }
    
    @Override
	public void convert(ViewHolder helper, CheckStandard item, int position) {
        helper.setText(R.id.check_name, item.checkName);
        helper.setText(R.id.check_content, item.checkContent);

        //[去记录]
        View go2record = helper.getView(R.id.go_to_record);
        go2record.setVisibility(mIsReport ? View.GONE : View.VISIBLE);
        go2record.setOnClickListener(this);
        // onClick casts this tag back to CheckStandard, so it has to be set on every bound row.
        go2record.setTag(item);

        //标准的所有巡检记录
        View lookRecord = helper.getView(R.id.record_list_ll);
        if(item.recordList != null && item.recordList.size() > 0){
            lookRecord.setVisibility(View.VISIBLE);
            NoScrollListView recordList = (NoScrollListView) helper.getView(R.id.record_list);
            // This resolves to the nested two-argument RecordListAdapter below, not the
            // package-level class of the same name, so the rows use view_score_record_item.
            recordList.setAdapter(new RecordListAdapter(getContext(), item.recordList));
            // The nested list is made inert (no selector, not clickable or enabled) so that
            // touches reach record_list_ll, whose click opens the full record list.
            recordList.setSelector(R.color.transparent);
            recordList.setClickable(false);
            recordList.setPressed(false);
            recordList.setEnabled(false);

            //[查看更多]
            lookRecord.setOnClickListener(this);
            lookRecord.setTag(item);
        }else{
            lookRecord.setVisibility(View.GONE);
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
            // All five slots are hidden first so a reused row does not keep images from an earlier
            // item that had more files.
            for (ImageView slot : ivList) {
                slot.setVisibility(View.GONE);
            }

            // The loop is bounded by both sizes. With eight file ids, only indexes 0 to 4 get a
            // slot and the rest are not shown.
            for (int i = 0; i < item.fileIds.size() && i < ivList.size(); i++) {
                ImageView imageView = ivList.get(i);
                // The image URL is the download endpoint base followed directly by the file id.
                // The load sends the stored cookies as a Cookie header.
                String url = new TaskRequestSetting(TaskRequestSetting.DOWNLOAD_FILE, null).getUrl()+item.fileIds.get(i);

                //加载图片
                ImageLoaderUtil.loadWithSession(getContext(), imageView, url,
                        R.drawable.service_icon_default,"Cookie",
                        PersistentCookieStore.getInstance().getAllCookiesStr());
                imageView.setVisibility(View.VISIBLE);
                // These are captured for the click listener. The viewer receives the whole id
                // list, including ids without a slot, along with the tapped index and the download
                // base used as the path prefix.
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
            imgLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        // Both branches send the standard's instId and standardId as extra_data1 and extra_data2,
        // plus the business type and organ id.
        if (id == R.id.go_to_record) {
            //[去记录]
            intent = new Intent(getContext(), SceneRecordActivity.class);
            CheckStandard standard = (CheckStandard)v.getTag();
            intent.putExtra("extra_data1", standard.instId);
            intent.putExtra("extra_data2", standard.standardId);
            intent.putExtra("extra_from", mBussType);
            intent.putExtra("organ_id", mCommunityId);
            mActivity.startActivityForResult(intent, TaskConstUtil.REFRESH_DATA);
        } else if (id == R.id.record_list_ll) {
            //标准的巡检记录界面
            CheckStandard standard = (CheckStandard)v.getTag();
            intent = new Intent(getContext(), RecordListActivity.class);
            intent.putExtra("extra_data1", standard.instId);
            intent.putExtra("extra_data2", standard.standardId);
            intent.putExtra("extra_from", mBussType);
            intent.putExtra("organ_id", mCommunityId);
            // extra_data3 is added only after updateIndex has stored a non-null index.
            if(mIndex != null) {
                intent.putExtra("extra_data3", mIndex);
            }
            mActivity.startActivityForResult(intent, TaskConstUtil.REFRESH_DATA);
        }
    }

    /**
     * 更新检查点指标
     */
    public void updateIndex(IndexInfo index) {
        // The index is read when a click happens, so an update affects later clicks without
        // rebinding the rows.
        mIndex = index;
    }

    /**
     * Compact row adapter for the record preview inside each standard. Within this class it
     * shadows the package-level RecordListAdapter.
     */
    class RecordListAdapter extends CommonAdapter<RecordInfo> {

        public RecordListAdapter(Context context, List<RecordInfo> mDatas) {
            super(context, mDatas, R.layout.view_score_record_item);
        }

        @Override
        public void convert(ViewHolder helper, RecordInfo item, int position) {

            //时间
            helper.setText(R.id.time, item.createDate);

            //点位
            helper.setText(R.id.position, item.position);

            //结果
            TextView result = (TextView) helper.getView(R.id.result);
            // Result "0" shows the abnormal text in red. "env" shows the creator name in gray in
            // place of a result word. Any other value, including null, shows the normal text in
            // the theme color.
            if("0".equals(item.recordResult)){
                //异常
                result.setText(R.string.task_abnormal);
                result.setTextColor(getContext().getResources().getColor(R.color.red));
            }else if("env".equals(item.recordResult)){
                //环境
                result.setText(item.createByName);
                result.setTextColor(getContext().getResources().getColor(R.color.gray3));
            }else{
                //正常
                result.setText(R.string.task_normal);
                result.setTextColor(getContext().getResources().getColor(R.color.theme));
            }
        }
    }

}
