/*
 * Binds OrderInfoV2 orders into order_pending_item_v2 rows: text fields, a hangStatus label,
 * contact and location lines, marker labels, a check image in edit mode, and a supervision strip.
 * When superviseUserNames is set, the strip shows those names in red. Otherwise any timeout
 * configuration from isShowTimeOut goes to calculateSupTime, which finds the first escalation
 * level whose deadline is still ahead, sets a per-level progress bar, and passes the remaining or
 * overdue seconds to showTips. Progress drawables are loaded lazily into three fields shared by
 * all rows.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.permission.PermissionUtils;
import com.framework.lib.util.NumberOperUtils;
import com.framework.lib.util.SpanUtils;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.OrderInfoV2;

import java.util.List;

public class OrderAdapterV2 extends BaseQuickAdapter<OrderInfoV2, BaseViewHolder> {
    /**
     * Read by convert for every row; while false, the check image is gone.
     */
    private boolean isEdit = false;

    public OrderAdapterV2(@Nullable List<OrderInfoV2> data) {
        super(R.layout.order_pending_item_v2, data);
    }

    public void setEditStatus(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderInfoV2 item) {
        helper.setText(R.id.template_name_tv, item.templateInstName);
        helper.setText(R.id.time_tv, item.createTime);
        helper.setText(R.id.organ_name_tv, item.organName);
        TextView desc = helper.getView(R.id.desc_tv);
        if (TextUtils.isEmpty(item.remark)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setText(item.remark);
            desc.setVisibility(View.VISIBLE);
        }
        TextView orderStatus = helper.getView(R.id.status_name_tv);
        // hangStatus 0 shows resultCodeName only when it is non-empty, and 1 and 2 use fixed
        // strings. Status 5 and any other value show resultCodeName with the view visible, even if
        // it is empty.
        if (item.hangStatus == 0) {
            if (!TextUtils.isEmpty(item.resultCodeName)) {
                orderStatus.setVisibility(View.VISIBLE);
                orderStatus.setText(item.resultCodeName);
            } else {
                orderStatus.setVisibility(View.GONE);
            }
        } else if (1 == item.hangStatus) {//挂起待审
            orderStatus.setVisibility(View.VISIBLE);
            orderStatus.setText(R.string.order_hang_review);
        } else if (2 == item.hangStatus) {//已挂起
            orderStatus.setVisibility(View.VISIBLE);
            orderStatus.setText(R.string.order_hanging);
        } else if (5 == item.hangStatus) {
            orderStatus.setVisibility(View.VISIBLE);
            orderStatus.setText(item.resultCodeName);
        } else {
            orderStatus.setVisibility(View.VISIBLE);
            orderStatus.setText(item.resultCodeName);
        }

        if (item.isAutoOrder()) {
            helper.getView(R.id.creater_ll).setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(item.contactName)) {
                helper.setText(R.id.creater_name_tv, item.contactName);
                helper.getView(R.id.creater_ll).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.creater_ll).setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(item.houseInfo)) {
            helper.setText(R.id.location_tv, item.houseInfo);
            helper.getView(R.id.location_tv).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.location_tv).setVisibility(View.GONE);
        }
        View telIv = helper.getView(R.id.creater_tel_iv);
        // A missing or "0" number makes the icon INVISIBLE, so it keeps its space in the row. The
        // tag set here is what callListener reads.
        if (TextUtils.isEmpty(item.contactTel) || "0".equals(item.contactTel)) {
            telIv.setVisibility(View.INVISIBLE);
        } else {
            telIv.setVisibility(View.VISIBLE);
            telIv.setOnClickListener(callListener);
            telIv.setTag(item.contactTel);
        }
        //紧急程度
        TextView urgentTv = helper.getView(R.id.urgent_tv);
        TextView supflagTv = helper.getView(R.id.supflag_tv);
        //评分
        TextView scoreTv = helper.getView(R.id.score_tv);
        //挂起跟踪
        TextView hangTrackTv = helper.getView(R.id.hang_track_tv);
        //协助
        TextView jointTv = helper.getView(R.id.joint_tv);
        String supFlagStr = item.getSupFlagStr();
        // All five marker views are hidden only when every marker is absent; otherwise each is set
        // by its own test. Here jointTv turns INVISIBLE rather than GONE when dealClass is not 2,
        // so it still takes up space.
        if (item.urgentLevel <= 0 && item.dealClass != 2
                && TextUtils.isEmpty(supFlagStr) && item.scoreFlag == 0 && item.hangTrackFlag == 0) {
            urgentTv.setVisibility(View.GONE);
            supflagTv.setVisibility(View.GONE);
            scoreTv.setVisibility(View.GONE);
            hangTrackTv.setVisibility(View.GONE);
            jointTv.setVisibility(View.GONE);
        } else {
            scoreTv.setVisibility(item.scoreFlag == 0 ? View.GONE : View.VISIBLE);//评价展示
            urgentTv.setVisibility(item.urgentLevel > 0 ? View.VISIBLE : View.GONE);

            jointTv.setVisibility(item.dealClass == 2 ? View.VISIBLE : View.INVISIBLE);
            if (TextUtils.isEmpty(supFlagStr)) {
                supflagTv.setVisibility(View.GONE);
            } else {
                supflagTv.setVisibility(View.VISIBLE);
                supflagTv.setText(supFlagStr);
            }
            hangTrackTv.setVisibility(item.hangTrackFlag == 1 ? View.VISIBLE : View.GONE);
        }
        helper.getView(R.id.red_point_iv).setVisibility(item.hasRedPoint ? View.VISIBLE : View.INVISIBLE);
        helper.getView(R.id.cache_tv).setVisibility(item.hasCache ? View.VISIBLE : View.GONE);

        ImageView check = helper.getView(R.id.check_iv);
        if (isEdit) {
            if (item.isChecked) {
                check.setImageResource(R.drawable.btn_list_check_g);
            } else {
                check.setImageResource(R.drawable.btn_list_radio_nor);
            }
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.GONE);
        }

        /***
         * 督办
         */
        View supLl = helper.getView(R.id.sup_ll);
        ProgressBar progressBar = helper.getView(R.id.progress_pb);
        TextView supTipsTv = helper.getView(R.id.sup_tips_tv);
        // Named supervisors take priority over the timeout countdown: the progress bar is hidden
        // and only the names are shown. A null timeout configuration hides the whole strip.
        if (TextUtils.isEmpty(item.superviseUserNames)) {
            String[] otConfs = item.isShowTimeOut();
            if (otConfs == null) {
                supLl.setVisibility(View.GONE);
            } else {
                supLl.setVisibility(View.VISIBLE);
                // trackBeginTime is in milliseconds and hangConsumeTime is counted in minutes.
                // Both become seconds to match curTime in calculateSupTime; for example, 120000 ms
                // with 30 minutes gives 120 + 1800 = 1920.
                long trackBeginTime = (item.trackBeginTime / 1000) + (item.hangConsumeTime * 60);
                calculateSupTime(otConfs, trackBeginTime, supTipsTv, progressBar);
            }
        } else {
            supLl.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            int mRedColor = findColor(R.color.red);
            SpanUtils span = SpanUtils.with(supTipsTv);
            span.append(item.superviseUserNames).setForegroundColor(mRedColor)
                    .append("已经督办了你").setForegroundColor(mRedColor);
            span.create();
            supTipsTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Treats each otConfs entry as a minute offset from trackBeginTime and counts positive entries
     * as levels 1, 2, 3. At the first level whose deadline is still ahead, it shows the used share
     * of that level's window, which starts at the previous deadline, plus a countdown. For
     * example, with ["30","60"] at 40 minutes, level 1 is 600 s overdue and level 2 has 1200 s
     * left of 1800, so progress is about 33 and the text shows 20 minutes.
     */
    private void calculateSupTime(String[] otConfs, long trackBeginTime, TextView supTipsTv, ProgressBar progressBar) {
        long curTime = System.currentTimeMillis() / 1000;
        int intervalMinute;
        int level = 0;
        int lastIntervalSecond = 0;
        long timeoutTimestemp;
        // Both views start hidden, so a recycled row shows nothing if the loop ends without
        // drawing, for example when the first entry is zero or negative. A non-numeric entry makes
        // Integer.valueOf throw NumberFormatException.
        supTipsTv.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        for (int i = 0; i < otConfs.length; i++) {
            intervalMinute = Integer.valueOf(otConfs[i]);

            int intervalSecond = intervalMinute * 60;
            // The loop reaches an index i > 0 only when entry i is positive (see the next-entry
            // check below), so level equals i + 1 there.
            if (intervalSecond > 0) {
                level++;
            } else if (i == 0) {
                break;
            }

            timeoutTimestemp = trackBeginTime + intervalSecond;

            long diffTimeSecond = timeoutTimestemp - curTime;
            if (diffTimeSecond > 0) {
                long betweenTimes = (timeoutTimestemp - trackBeginTime) - lastIntervalSecond;
                // A zero-length window counts as full, which avoids dividing by zero. Otherwise
                // progress is the elapsed time in the window divided by its length, times 100.
                int progress = (int) (0 == betweenTimes ? 100 : NumberOperUtils.div(betweenTimes - diffTimeSecond, betweenTimes, 2) * 100f);
                Drawable drawable;
                // Levels above 2 all use the level 3 drawable. Each drawable is loaded once, and
                // every row of this adapter gets its own copy of it.
                if (1 == level) {
                    if (mLevel1Drawable == null) {
                        mLevel1Drawable = ContextCompat.getDrawable(getContext(), R.drawable.order_ot_level1_progress);
                    }
                    drawable = mLevel1Drawable;
                } else if (2 == level) {
                    if (mLevel2Drawable == null) {
                        mLevel2Drawable = ContextCompat.getDrawable(getContext(), R.drawable.order_ot_level2_progress);
                    }
                    drawable = mLevel2Drawable;
                } else {
                    if (mLevel3Drawable == null) {
                        mLevel3Drawable = ContextCompat.getDrawable(getContext(), R.drawable.order_ot_level3_progress);
                    }
                    drawable = mLevel3Drawable;
                }
                // mutate gives the copy its own state, so changes made to it through this row's
                // bar do not reach the cached drawable or other rows.
                progressBar.setProgressDrawable(drawable.getConstantState().newDrawable(getContext().getResources()).mutate());
                progressBar.setProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
                showTips(supTipsTv, diffTimeSecond, level, false);
                break;
            }

            // 当前级别已超时，若后面没有更高级别则显示已超时
            int nextIntervalMinute = i < otConfs.length - 1 ? Integer.valueOf(otConfs[i + 1]) : 0;
            if (nextIntervalMinute > 0) {
                //继续计算下一个级别
                lastIntervalSecond = intervalSecond;
                continue;
            }
            // diffTimeSecond is negative here; showTips shows its absolute value as the time
            // overdue for the last level reached.
            showTips(supTipsTv, diffTimeSecond, level, true);
            break;
        }
    }

    /**
     * Cache of the three progress drawables, each null until a row first needs that level, loaded
     * from the adapter's context.
     */
    Drawable mLevel1Drawable, mLevel2Drawable, mLevel3Drawable;

    private void showTips(TextView supTipsTv, long diffTimeSecond, int level, boolean hasTimeOut) {
        // Splits the absolute seconds into whole days, hours and minutes, dropping leftover
        // seconds; for example, 90061 s gives 1 day, 1 hour, 1 minute. Zero units are skipped. The
        // under-one-minute text appears only when days, hours and minutes are all zero, so 86400 s
        // prints just 1 day.
        long l = Math.abs(diffTimeSecond);
        int day = (int) (l / 60 / 60 / 24);
        int hour = (int) (l - day * 60 * 60 * 24) / 60 / 60;
        int minute = (int) ((l - day * 60 * 60 * 24 - hour * 60 * 60) / 60);
        int mRedColor = findColor(R.color.red);
        SpanUtils span = SpanUtils.with(supTipsTv);
        // The prefix says either that level N has already timed out or how long remains until
        // level N. Only the numbers and units after it are red.
        if (hasTimeOut) {
            span.append("已经")
                    .append(String.valueOf(level)).append("级超时：");
        } else {
            span.append("距离")
                    .append(String.valueOf(level)).append("级超时还有：");
        }

        if (day > 0) {
            span.append(String.valueOf(day)).setForegroundColor(mRedColor)
                    .append("天").setForegroundColor(mRedColor);
        }

        if (hour > 0) {
            span.append(String.valueOf(hour)).setForegroundColor(mRedColor)
                    .append("小时").setForegroundColor(mRedColor);
        }

        if (minute > 0) {
            span.append(String.valueOf(minute)).setForegroundColor(mRedColor)
                    .append("分钟").setForegroundColor(mRedColor);
        } else if (day <= 0 && hour <= 0) {
            span.append("不足1分钟").setForegroundColor(mRedColor);
        }
        span.create();
        supTipsTv.setVisibility(View.VISIBLE);
    }


    /**
     * Shared by every row's phone icon, and a view without a tag does nothing. A call needs both
     * the CALL_PHONE grant and a confirmed dialog; denial or cancel does nothing.
     */
    View.OnClickListener callListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getTag() != null) {
                PermissionUtils.permission("android.permission.CALL_PHONE")
                        .callback(new PermissionUtils.SimpleCallback() {

                            @Override
                            public void onGranted() {
                                final String tel = (String) v.getTag();
                                JallatroAlertDialog.Builder builder = new JallatroAlertDialog.Builder(getContext());
                                builder.content("呼叫 " + tel).lbtn(R.string.cancel).rbtn(R.string.ok).listener(new OnDailogListener() {

                                    @Override
                                    public void onPositiveButton() {
                                        // ACTION_CALL dials immediately with the tel: URI, so it
                                        // stays behind the permission grant and the dialog.
                                        Intent in = new Intent("android.intent.action.CALL", Uri
                                                .parse("tel:" + tel));
                                        getContext().startActivity(in);
                                    }

                                    @Override
                                    public void onNegativeButton() {
                                    }
                                });

                                builder.build().show();
                            }

                            @Override
                            public void onDenied() {
                            }
                        })
                        .request();
            }
        }
    };
}
