/*
 * Builds, one Track entry at a time, a view row for an order's progress timeline: a right-aligned
 * time column, a dot-and-line column, and a content column led by a colored tag. convert is the
 * entry point. It branches on trackGroupType, sending "track" entries through the status, star,
 * advice, variable, teamwork, fee and score builders, and "task" entries through setTaskText. Each
 * call creates fresh views, and the count given to the constructor only marks which position is
 * last. Colors, sizes and margins are read once in the constructor, and links forward taps to an
 * optional TrackJumpListener that is checked for null on each tap.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.util.NumberOperUtils;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.OrderTrackInfoNew;
import com.jallatro.order.module.order.model.Track;
import com.jallatro.order.module.order.view.TrackRecordView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackAdapterNew {

    /**
     * Used for every view creation and resource lookup; the inner TrackClickableSpan also reads
     * its link color through it.
     */
    Context mContext;
    /**
     * Number of rows the caller will build; convert compares the position with mCount - 1 to find
     * the last row.
     */
    int mCount;
    /**
     * Default tag text color (gray2), set by createTagTextView and kept by tags whose group is
     * neither "track" nor "task".
     */
    int tagColor;
    /**
     * Text color (gray1) used by nearly every body line in the content column.
     */
    int contentColor;
    /**
     * Pixel gap (x16) set as topMargin on each detail line after it has been added to its parent.
     */
    int mCommonTopMargin;
    /**
     * Body text size in pixels (x28), always applied with COMPLEX_UNIT_PX so it is not scaled
     * again as sp.
     */
    int mCommonTextSize;
    /**
     * Optional receiver of link and photo taps; while null, those taps do nothing.
     */
    private TrackJumpListener trackJumpListener;

    /**
     * Returns the row count given to the constructor; convert uses it only to detect the last row.
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Reads colors and dimensions once, so each convert call reuses them instead of looking them
     * up again; every view is later created from this context.
     */
    public TrackAdapterNew(Context context, int count) {
        this.mCount = count;
        this.mContext = context;
        this.tagColor = getColor(R.color.gray2);
        this.contentColor = getColor(R.color.gray1);
        mCommonTopMargin = getDimensionPixelSize(R.dimen.x16);
        mCommonTextSize = getDimensionPixelSize(R.dimen.x28);
    }

    /**
     * Exact, case-sensitive match, so a null or differently cased group is not treated as "track";
     * such entries get the node status, stars, advice, variables, teamworks, fees and scores in
     * convert.
     */
    private boolean isTrackInfo(String trackGroupType) {
        return "track".equals(trackGroupType);
    }

    /**
     * Entries of group "task" are rendered by setTaskText and get the smaller timeline dot and
     * gray minute text.
     */
    private boolean isTaskInfo(String trackGroupType) {
        return "task".equals(trackGroupType);
    }

    /**
     * Builds one complete row for item. The left time column and the timeline are added to
     * itemLayout before rightLayout, so they sit to its left. rightLayout is attached only after
     * its children are filled. Position 0 gets the highlighted dot and position getCount() - 1
     * gets extra bottom padding, so positions are expected to run from 0 to count - 1.
     */
    public View convert(Track item, int position) {

        LinearLayout itemLayout = new LinearLayout(mContext);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams itemParamas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayout.setLayoutParams(itemParamas);

        //左边时间 关单不需要展示
        if (!"ACTION_FORCE_CLOSE".equals(item.trackType)) {
            // Time first, then the dot column, so the horizontal row reads time, dot, content;
            // ACTION_FORCE_CLOSE rows skip both and start directly with content.
            addLeftTimeLayout(itemLayout, item, position);
            addMiddlePointLayout(itemLayout, item, position);
        }

        //右边布局
        LinearLayout rightLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams rightLayoutParamas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rightLayout.setLayoutParams(rightLayoutParamas);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        // Extra x40 bottom padding only on the last row; with a count of 5, only position 4 gets
        // it.
        if (position == getCount() - 1) {
            rightLayout.setPadding(0, 0, 0, getDimensionPixelSize(R.dimen.x40));
        } else {
            rightLayout.setPadding(0, 0, 0, 0);
        }

        //标签
        TextView textViewTag;
        // A task-group ACTION_SUP entry with supretype "0" is labelled with the fixed timeout text
        // instead of trackTypeName; setTaskText shows the matching waiting line for that same
        // case.
        if (isTaskInfo(item.trackGroupType) && item.trackType.equals("ACTION_SUP") && "0".equals(item.supinfo.supretype)) {
            textViewTag = createTagTextView(mContext, "超时");
        } else {
            textViewTag = createTagTextView(mContext, item.trackTypeName);
        }
        // The tag is still created and styled below for ACTION_FORCE_CLOSE entries, but it is
        // never attached, so those rows show no label.
        if (!"ACTION_FORCE_CLOSE".equals(item.trackType)) {
            rightLayout.addView(textViewTag);
        }
        // Tag styles: track entries use the b1 fill; urgent and supervise task entries use the b2
        // fill; hang task entries use the b3 fill; other task entries get gray text on the gray
        // shape; any other group keeps tagColor on the gray shape.
        if (isTrackInfo(item.trackGroupType)) {
            textViewTag.setTextColor(Color.WHITE);
            textViewTag.setBackgroundResource(R.drawable.b1_fill_c16_oval);
        } else if (isTaskInfo(item.trackGroupType)) {
            if ("ACTION_URGENT".equals(item.trackType) || "ACTION_SUP".equals(item.trackType)) {
                textViewTag.setTextColor(Color.WHITE);
                textViewTag.setBackgroundResource(R.drawable.b2_fill_c16_oval);
            } else if ("ACTION_HANG".equals(item.trackType)) {
                textViewTag.setTextColor(mContext.getResources().getColor(R.color.white));
                textViewTag.setBackgroundResource(R.drawable.b3_fill_c16_oval);
            } else {
                textViewTag.setTextColor(Color.GRAY);
                textViewTag.setBackgroundResource(R.drawable.shape_radius_gray);
            }
        } else {
            textViewTag.setTextColor(tagColor);
            textViewTag.setBackgroundResource(R.drawable.shape_radius_gray);
        }

        //内容区域
        if (isTrackInfo(item.trackGroupType)) {

            //处理状态
            setTrackStatusText(rightLayout, item.trackInfoNew);

            //评分
            setEvaluateText(rightLayout, item.trackInfoNew);

            //回退意见
            setDealAdviceText(rightLayout, item.trackInfoNew);

            // By this point the status line, stars and return advice have been added. An entry
            // whose trackType is NODE_DS_OVER stops here, gets its optional divider, and is
            // returned without variables, teamworks, fees or scores. This test reads trackType,
            // while setTrackStatusText branches on trackInfoNew.trackCode.
            if ("NODE_DS_OVER".equals(item.trackType)) {
                itemLayout.addView(rightLayout);
                if (item.hasLine == 1) {
                    addBottomLine(rightLayout);
                }
                return itemLayout;
            }

            //节点变量
            if (item.trackInfoNew.variables.size() > 0) {
                // Variables go into their own vertical container, which is attached only if at
                // least one variable produced a view. Variables with empty values or unhandled
                // widget types add nothing, so the container can stay empty.
                LinearLayout variablesLayout = new LinearLayout(mContext);
                variablesLayout.setOrientation(LinearLayout.VERTICAL);
                setTrackVariables(variablesLayout, item.trackInfoNew.variables);
                if (variablesLayout.getChildCount() > 0) {
                    rightLayout.addView(variablesLayout);
                }
            }

            //协同
            if (item.trackInfoNew.teamworks.size() > 0) {
                // Teamwork block: a fixed b4 tag, a line naming the first current user, then one
                // link line per teamwork from setTrackTeamworks.
                LinearLayout teamworkLayout = new LinearLayout(mContext);
                LinearLayout.LayoutParams teamworkLayoutParamas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                teamworkLayout.setLayoutParams(teamworkLayoutParamas);
                teamworkLayout.setOrientation(LinearLayout.VERTICAL);

                TextView textViewTeamworkTag = createTagTextView(mContext, "协同");
                textViewTeamworkTag.setTextColor(mContext.getResources().getColor(R.color.white));
                textViewTeamworkTag.setBackgroundResource(R.drawable.b4_fill_c16_oval);
                teamworkLayout.addView(textViewTeamworkTag);

                TextView textView = new TextView(mContext);
                textView.setTextColor(contentColor);
                // With no current user the line falls back to the action text alone; otherwise
                // getUserNameOrPostName picks a user name or post name by trackStatus.
                if (item.trackInfoNew.currentUser.size() > 0) {
                    textView.setText(getUserNameOrPostName(item.trackInfoNew.currentUser.get(0), item.trackInfoNew.trackStatus) + " 申请了协同人");
                } else {
                    textView.setText("申请了协同人");
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
                teamworkLayout.addView(textView);

                setTrackTeamworks(teamworkLayout, item.trackInfoNew.teamworks);
                rightLayout.addView(teamworkLayout);
            }

            //物料和有偿
            if ((item.trackInfoNew.payServices != null && item.trackInfoNew.payServices.length() > 0) ||
                    (item.trackInfoNew.materiels != null && item.trackInfoNew.materiels.length() > 0)) {

                //有偿
                if (item.trackInfoNew.payServices != null && item.trackInfoNew.payServices.length() > 0) {
                    // With pay services, a b2-styled pay tag and the pay-service link line come
                    // first. With materiels only, the tag shows the materiel label and keeps the
                    // default gray style from createTagTextView. The materiel line follows
                    // whenever materiels exist, and the total line always closes the block: pay
                    // services plus materiels yield tag, pay line, materiel line, total.
                    TextView serviceOrMaterielTag = createTagTextView(mContext, "有偿");
                    serviceOrMaterielTag.setTextColor(mContext.getResources().getColor(R.color.white));
                    serviceOrMaterielTag.setBackgroundResource(R.drawable.b2_fill_c16_oval);
                    rightLayout.addView(serviceOrMaterielTag);

                    TextView textViewPayService = new TextView(mContext);
                    setTrackPayServices(textViewPayService, item);
                    // The topMargin cast on the next line works only after addView, because
                    // LinearLayout gives a child without params a generated
                    // LinearLayout.LayoutParams; before that, getLayoutParams returns null. Every
                    // detail line in this class follows the same add-then-cast order.
                    rightLayout.addView(textViewPayService);
                    ((LinearLayout.LayoutParams) textViewPayService.getLayoutParams()).topMargin = mCommonTopMargin;
                } else {
                    TextView serviceOrMaterielTag = createTagTextView(mContext, "物料");
                    rightLayout.addView(serviceOrMaterielTag);
                }


                //物料
                if (item.trackInfoNew.materiels != null && item.trackInfoNew.materiels.length() > 0) {
                    // Materiel link line, added whether or not the pay tag was shown above.
                    TextView textViewMateriels = new TextView(mContext);
                    setTrackMateriels(textViewMateriels, item);
                    rightLayout.addView(textViewMateriels);
                    ((LinearLayout.LayoutParams) textViewMateriels.getLayoutParams()).topMargin = mCommonTopMargin;
                }

                //总计价格
                TextView textViewPrice = new TextView(mContext);
                // The total is computed from trackInfoNew.charge, not from the service or materiel
                // arrays.
                setTotalPrice(textViewPrice, item);
                rightLayout.addView(textViewPrice);
                ((LinearLayout.LayoutParams) textViewPrice.getLayoutParams()).topMargin = mCommonTopMargin;
            }

            // dsdeal dscheck 分值
            if (item.trackInfoNew.scoreServices != null) {

                // dsdeal dscheck 分值 显示
                String scoreStr = "";
                // optDouble returns NaN when totalScore is missing or not numeric, and %.1f prints
                // that as "NaN"; a value of 12 prints as "12.0" and 3.26 as "3.3".
                JSONObject jsonObject = item.trackInfoNew.scoreServices;
                if (jsonObject != null) {
                    double totalScore = jsonObject.optDouble("totalScore");
                    scoreStr = String.format("%.1f", totalScore);
                }
                TextView scoreTv = new TextView(mContext);
                setTrackScoreServices(scoreTv, item, scoreStr);
                rightLayout.addView(scoreTv);
                ((LinearLayout.LayoutParams) scoreTv.getLayoutParams()).topMargin = mCommonTopMargin;
            }
            // The divider closes the track block; rows whose hasLine is not 1 end without one.
            if (item.hasLine == 1) {
                addBottomLine(rightLayout);
            }
        } else if (isTaskInfo(item.trackGroupType)) {
            //工单状态
            setTaskText(rightLayout, item);
        }

        // Task entries arrive here after setTaskText, which adds its own divider; entries of any
        // other group carry only their tag.
        itemLayout.addView(rightLayout);

        return itemLayout;
    }

    /**
     * Adds a 1-pixel, full-width divider x34 below the column's content; callers add it last, so
     * it stays the final child.
     */
    private void addBottomLine(LinearLayout rightLayout) {
        View view = new View(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(0, getDimensionPixelSize(R.dimen.x34), 0, 0);
        view.setLayoutParams(params);
        view.setBackgroundColor(mContext.getResources().getColor(R.color.common_line2));
        rightLayout.addView(view);
    }

    /**
     * 中间的时间线
     */
    private void addMiddlePointLayout(LinearLayout itemLayout, Track item, int position) {
        // Builds the timeline column: a x20-wide strip with x20 margins on both sides, holding a
        // x48 line above, the dot, and a line below. The strip is MATCH_PARENT tall, so the lower
        // line stretches with the row's height.
        LinearLayout timeTreeLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams timeTreeLayoutParamas = new LinearLayout.LayoutParams(getDimensionPixelSize(R.dimen.x20),
                LinearLayout.LayoutParams.MATCH_PARENT);
        timeTreeLayoutParamas.setMargins(getDimensionPixelSize(R.dimen.x20), 0, getDimensionPixelSize(R.dimen.x20), 0);
        timeTreeLayout.setLayoutParams(timeTreeLayoutParamas);
        timeTreeLayout.setOrientation(LinearLayout.VERTICAL);
        timeTreeLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        View viewAbove = new View(mContext);
        viewAbove.setLayoutParams(new LinearLayout.LayoutParams(getDimensionPixelSize(R.dimen.x2), getDimensionPixelSize(R.dimen.x48)));
        viewAbove.setBackgroundColor(mContext.getResources().getColor(R.color.common_line2));

        timeTreeLayout.addView(viewAbove);

        View viewBelow = new View(mContext);
        viewBelow.setLayoutParams(new LinearLayout.LayoutParams(getDimensionPixelSize(R.dimen.x2), LinearLayout.LayoutParams.MATCH_PARENT));
        viewBelow.setBackgroundColor(mContext.getResources().getColor(R.color.common_line2));

        ImageView imageViewSelect = new ImageView(mContext);
        int imageSize;
        // Task entries get a x8 dot, and every other entry gets a x16 dot.
        if (isTaskInfo(item.trackGroupType)) {
            imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.x8);
        } else {
            imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.x16);
        }
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        imageViewParams.topMargin = getDimensionPixelSize(R.dimen.x2);
        imageViewParams.bottomMargin = imageViewParams.topMargin;

        imageViewSelect.setLayoutParams(imageViewParams);
        // Only position 0 gets the b1 dot; every later row uses b6.
        if (position == 0) {
            imageViewSelect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.b1_fill_oval));
        } else {
            imageViewSelect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.b6_fill_oval));
        }
        // Child order sets the visual order: upper line, then the dot, then the lower line.
        timeTreeLayout.addView(imageViewSelect);
        timeTreeLayout.addView(viewBelow);

        itemLayout.addView(timeTreeLayout);
    }

    /**
     * 左边的时间
     */
    private void addLeftTimeLayout(LinearLayout itemLayout, Track item, int position) {
        // Builds the x110-wide, right-aligned time column with minutes above days. Track entries
        // show the minutes at x30 in the content color with a x35 top margin. Task entries show
        // them at x20 in gray, at a fixed x30 height with a x40 top margin, centred vertically.
        // Any other group leaves the minutes view at TextView defaults.
        LinearLayout leftTimeLayout = new LinearLayout(mContext);
        leftTimeLayout.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams leftTimeLayoutParamas = new LinearLayout.LayoutParams(getDimensionPixelSize(R.dimen.x110),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        leftTimeLayout.setLayoutParams(leftTimeLayoutParamas);
        leftTimeLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textVieMinute = new TextView(mContext);
        textVieMinute.setText(item.trackTimeMinutes);

        TextView textVieDay = new TextView(mContext);
        textVieDay.setText(item.trackTimeDays);
        textVieDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(R.dimen.x20));
        textVieDay.setTextColor(mContext.getResources().getColor(R.color.gray3));

        if (isTrackInfo(item.trackGroupType)) {
            textVieMinute.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(R.dimen.x30));
            textVieMinute.setTextColor(contentColor);
            LinearLayout.LayoutParams textViewMinuteParamas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewMinuteParamas.setMargins(0, getDimensionPixelSize(R.dimen.x35), 0, 0);
            textVieMinute.setLayoutParams(textViewMinuteParamas);
        } else if (isTaskInfo(item.trackGroupType)) {
            textVieMinute.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(R.dimen.x20));
            textVieMinute.setTextColor(mContext.getResources().getColor(R.color.gray3));
            LinearLayout.LayoutParams textViewMinuteParamas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    getDimensionPixelSize(R.dimen.x30));
            textViewMinuteParamas.setMargins(0, getDimensionPixelSize(R.dimen.x40), 0, 0);
            textVieMinute.setLayoutParams(textViewMinuteParamas);

            textVieMinute.setGravity(Gravity.CENTER_VERTICAL);
        }

        // The days line always uses the small gray style and wraps its content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textVieDay.setLayoutParams(params);

        leftTimeLayout.addView(textVieMinute);
        leftTimeLayout.addView(textVieDay);

        itemLayout.addView(leftTimeLayout);
    }

    /**
     * 生成 节点 按钮 的textview
     */
    private TextView createTagTextView(Context mContext, String tag) {
        // Makes the rounded label used as the entry tag and for the teamwork, pay and materiel
        // sub-tags; callers override its color and background afterwards when needed.
        TextView textView = new TextView(mContext);
        textView.setText(tag);
        textView.setBackgroundResource(R.drawable.shape_radius_gray);
        textView.setTextColor(tagColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.x22));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                getDimensionPixelSize(R.dimen.x30)
        );
        layoutParams.topMargin = getDimensionPixelSize(R.dimen.x3);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(getDimensionPixelSize(R.dimen.x8), 0, getDimensionPixelSize(R.dimen.x8), 0);

        // This second setLayoutParams replaces the first one. The tag therefore ends up
        // wrap-content tall with x40 above and x20 below, and the x30 height and x3 margin set
        // earlier do not take effect.
        LinearLayout.LayoutParams textViewTagParamas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewTagParamas.setMargins(0, getDimensionPixelSize(R.dimen.x40), 0, getDimensionPixelSize(R.dimen.x20));
        textView.setLayoutParams(textViewTagParamas);

        return textView;
    }

    /**
     * Fills a task entry's column by trackType: supervise, forward, hang, comment, urgent, the two
     * notify codes, and hang follow-up. An unmatched trackType adds nothing here, leaving only the
     * tag and the optional divider. Each branch reads only the info object belonging to its
     * trackType.
     */
    private void setTaskText(LinearLayout linearLayout, final Track item) {
        TextView textViewTaskStatus = new TextView(mContext);
        textViewTaskStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
        textViewTaskStatus.setTextColor(contentColor);
        if (item.trackType.equals("ACTION_SUP")) {
            // supretype is parsed as an int. A value above 0 shows the supervisor, level and
            // optional remark, while 0 or below takes the waiting branch. A non-numeric value
            // throws NumberFormatException, which this method does not catch.
            int supretype = Integer.valueOf(item.supinfo.supretype);
            if (supretype > 0) {
                if (TextUtils.isEmpty(item.supinfo.supuserName)) {
                    textViewTaskStatus.setText("督办了工单");
                } else {
                    textViewTaskStatus.setText(item.supinfo.supuserName + " 督办了工单");
                }

                if (!"ACTION_FORCE_CLOSE".equals(item.trackType)) {
                    linearLayout.addView(textViewTaskStatus);
                }

                TextView textViewContent = new TextView(mContext);
                textViewContent.setTextColor(contentColor);
                textViewContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
                textViewContent.setText("督办级别：" + item.supinfo.supflag);
                linearLayout.addView(textViewContent);
                ((LinearLayout.LayoutParams) textViewContent.getLayoutParams()).topMargin = mCommonTopMargin;

                if (!TextUtils.isEmpty(item.supinfo.supremark)) {
                    TextView textViewContent2 = new TextView(mContext);
                    textViewContent2.setTextColor(contentColor);
                    textViewContent2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
                    textViewContent2.setText("督办意见：" + item.supinfo.supremark);
                    linearLayout.addView(textViewContent2);
                    ((LinearLayout.LayoutParams) textViewContent2.getLayoutParams()).topMargin = mCommonTopMargin;
                }
            } else {
                // In the waiting branch supflag is parsed as an int and shown as the timeout
                // level, so "02" prints as 2.
                int supFlag = Integer.valueOf(item.supinfo.supflag);
                textViewTaskStatus.setText("待督办，已经" + supFlag + "级超时");
                linearLayout.addView(textViewTaskStatus);
            }
        } else if (item.trackType.equals("ACTION_FORWARD")) {
            // Forward: the requester line is always shown, and the reason line only when remark is
            // non-empty.
            textViewTaskStatus.setText(item.rotateinfo.requserName + " 转单");
            linearLayout.addView(textViewTaskStatus);
            if (!TextUtils.isEmpty(item.rotateinfo.remark)) {
                TextView textViewContent = new TextView(mContext);
                textViewContent.setTextColor(contentColor);
                textViewContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
                textViewContent.setText("转单原因：" + item.rotateinfo.remark);
                linearLayout.addView(textViewContent);
                ((LinearLayout.LayoutParams) textViewContent.getLayoutParams()).topMargin = mCommonTopMargin;
            }
        } else if (item.trackType.equals("ACTION_HANG")) {

            // hangStatus "0" and "2" use the completed-hang wording; "1", "3" and any other value
            // use the applied-for wording.
            if ("0".equals(item.hanginfo.hangStatus) || "2".equals(item.hanginfo.hangStatus)) {
                textViewTaskStatus.setText(String.format("%s 挂起了工单", item.hanginfo.userName));
            } else {
                textViewTaskStatus.setText(String.format("%s 申请挂起工单", item.hanginfo.userName));
            }

            linearLayout.addView(textViewTaskStatus);
            //挂起状态
            final TextView hangResultTv = new TextView(mContext);
            // The status line is a spannable so that only the status word after the prefix can be
            // colored.
            hangResultTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
            hangResultTv.setTextColor(contentColor);
            SpannableStringBuilder handResultSpannable = new SpannableStringBuilder();
            handResultSpannable.append("挂起状态：");
            if ("0".equals(item.hanginfo.hangStatus)) {
                handResultSpannable.append("已解挂");
            } else if ("1".equals(item.hanginfo.hangStatus)) {
                handResultSpannable.append("挂起审核中");
            } else if ("2".equals(item.hanginfo.hangStatus)) {
                handResultSpannable.append("挂起审核成功");
            } else if ("3".equals(item.hanginfo.hangStatus)) {
                handResultSpannable.append("挂起审核不通过");
            }
            // 状态文字（跳过前缀）按挂起状态着色
            ForegroundColorSpan span;
            // The prefix is 5 characters, so the span runs from index 5 to the end. "0" and "2"
            // use the theme color, "1" the content color, and any other value red.
            handResultSpannable.setSpan(span = new ForegroundColorSpan("0".equals(item.hanginfo.hangStatus)
                            ? getColor(R.color.theme)
                            : "1".equals(item.hanginfo.hangStatus) ? contentColor
                            : "2".equals(item.hanginfo.hangStatus) ? getColor(R.color.theme) : getColor(R.color.red)), 5,
                    handResultSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hangResultTv.setText(handResultSpannable);
            linearLayout.addView(hangResultTv);
            ((LinearLayout.LayoutParams) hangResultTv.getLayoutParams()).topMargin = mCommonTopMargin;
            //挂起原因
            if (!TextUtils.isEmpty(item.hanginfo.hangremark)) {
                // The reason line appears only when hangremark is non-empty. Its text is set after
                // addView, which works because only the layout params depend on the parent.
                TextView handReasonTv = new TextView(mContext);
                handReasonTv.setTextColor(contentColor);
                handReasonTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
                linearLayout.addView(handReasonTv);
                ((LinearLayout.LayoutParams) handReasonTv.getLayoutParams()).topMargin = mCommonTopMargin;
                handReasonTv.setText(String.format("挂起原因：%s", item.hanginfo.hangremark));
            }
            //申请挂起时间
            TextView createTimeTv = new TextView(mContext);
            // The apply time, expected release time and reviewer lines are always added;
            // String.format prints a null field as "null".
            createTimeTv.setTextColor(contentColor);
            createTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
            linearLayout.addView(createTimeTv);
            ((LinearLayout.LayoutParams) createTimeTv.getLayoutParams()).topMargin = mCommonTopMargin;
            createTimeTv.setText(String.format("申请挂起时间：%s", item.hanginfo.hangtime));
            //预计解挂工单时间
            TextView expectedTimeTv = new TextView(mContext);
            expectedTimeTv.setTextColor(contentColor);
            expectedTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
            linearLayout.addView(expectedTimeTv);
            ((LinearLayout.LayoutParams) expectedTimeTv.getLayoutParams()).topMargin = mCommonTopMargin;
            expectedTimeTv.setText(String.format("预计解挂时间：%s", item.hanginfo.planrelievetime));

            //挂起审核人
            TextView reviewerTv = new TextView(mContext);
            reviewerTv.setTextColor(contentColor);
            reviewerTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
            linearLayout.addView(reviewerTv);
            ((LinearLayout.LayoutParams) reviewerTv.getLayoutParams()).topMargin = mCommonTopMargin;
            reviewerTv.setText(String.format("挂起审核人：%s", item.hanginfo.checkUserName));
            //挂起审核时间
            if (!TextUtils.isEmpty(item.hanginfo.hangCheckDate)) {

                // Review time and review advice are optional lines, each shown only when
                // non-empty.
                TextView reviewTimeTv = new TextView(mContext);
                reviewTimeTv.setTextColor(contentColor);
                reviewTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
                linearLayout.addView(reviewTimeTv);
                ((LinearLayout.LayoutParams) reviewTimeTv.getLayoutParams()).topMargin = mCommonTopMargin;
                reviewTimeTv.setText(String.format("挂起审核时间：%s", item.hanginfo.hangCheckDate));
            }
            //挂起审核意见
            if (!TextUtils.isEmpty(item.hanginfo.reviewAdvise)) {

                TextView reviewAdviseTv = new TextView(mContext);
                reviewAdviseTv.setTextColor(contentColor);
                reviewAdviseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
                linearLayout.addView(reviewAdviseTv);
                ((LinearLayout.LayoutParams) reviewAdviseTv.getLayoutParams()).topMargin = mCommonTopMargin;
                reviewAdviseTv.setText(String.format("挂起审核意见：%s", item.hanginfo.reviewAdvise));
            }

            // The actual release time is added only for hangStatus "0".
            if ("0".equals(item.hanginfo.hangStatus)) {
                //解挂时间
                TextView factRelieveHangTv = new TextView(mContext);
                factRelieveHangTv.setTextColor(contentColor);
                factRelieveHangTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
                linearLayout.addView(factRelieveHangTv);
                ((LinearLayout.LayoutParams) factRelieveHangTv.getLayoutParams()).topMargin = mCommonTopMargin;
                factRelieveHangTv.setText(String.format("解挂时间：%s", item.hanginfo.factRelieveHang));
            }


        } else if (item.trackType.equals("ACTION_COMMENT")) {

            // Comment: the author line and the comment text are always shown. An uploaded photo
            // goes through setTrackVariable, so it follows the same widgetType and empty-value
            // rules as node variables.
            textViewTaskStatus.setText(item.comment.userName + " 追记了工单");
            linearLayout.addView(textViewTaskStatus);

            TextView textViewContent = new TextView(mContext);
            textViewContent.setTextColor(contentColor);
            textViewContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
            textViewContent.setText("追记内容：" + item.comment.discussion);
            linearLayout.addView(textViewContent);
            ((LinearLayout.LayoutParams) textViewContent.getLayoutParams()).topMargin = mCommonTopMargin;


            if (item.comment.uploadPhoto != null) {
                setTrackVariable(linearLayout, item.comment.uploadPhoto);
            }

        } else if (item.trackType.equals("ACTION_URGENT")) {

            // Urgent: the author line plus the urgent content.
            textViewTaskStatus.setText(item.urgentinfo.userName + " 加急了工单");
            linearLayout.addView(textViewTaskStatus);

            TextView textViewContent = new TextView(mContext);
            textViewContent.setTextColor(contentColor);
            textViewContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
            textViewContent.setText("加急内容：" + item.urgentinfo.discussion);
            linearLayout.addView(textViewContent);
            ((LinearLayout.LayoutParams) textViewContent.getLayoutParams()).topMargin = mCommonTopMargin;

        } else if (item.trackType.equals("ACTION_NOTIFY") || item.trackType.equals("ACTION_NOTIFY_OLD")) {

            // Notify, for both codes: the recipient names, then the message only when notifyRemark
            // is non-empty.
            textViewTaskStatus.setText("知会人：" + item.notifyMsgInfo.userNames);
            linearLayout.addView(textViewTaskStatus);

            if (!TextUtils.isEmpty(item.notifyMsgInfo.notifyRemark)) {
                TextView textViewContent = new TextView(mContext);
                textViewContent.setTextColor(contentColor);
                textViewContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
                textViewContent.setText("知会消息：" + item.notifyMsgInfo.notifyRemark);
                linearLayout.addView(textViewContent);
                ((LinearLayout.LayoutParams) textViewContent.getLayoutParams()).topMargin = mCommonTopMargin;
            }
        } else if (item.trackType.equals("ACTION_HANG_TRACK")) {//挂起跟进

            // Hang follow-up: blue clickable text whose callback takes no arguments, so nothing
            // about this entry is passed on.
            textViewTaskStatus.setText("跟进情况");
            textViewTaskStatus.setTextColor(getColor(R.color.blue));
            linearLayout.addView(textViewTaskStatus);
            textViewTaskStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (trackJumpListener != null) {
                        trackJumpListener.jumpIntoHangTrackDetail();
                    }
                }
            });

        }

        // Task rows add their divider here because convert adds its divider only in the track
        // branch.
        if (item.hasLine == 1) {
            addBottomLine(linearLayout);

        }
    }

    //设置协同
    private void setTrackTeamworks(LinearLayout contentView, final List<OrderTrackInfoNew.Teamwork> teamworks) {
        // Adds one link line per teamwork. finalI captures the loop index, so each span opens its
        // own teamwork. An empty list adds nothing.
        for (int i = 0; i < teamworks.size(); i++) {
            final int finalI = i;
            TextView textView2 = new TextView(mContext);
            textView2.setTextColor(contentColor);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
            String content = "协同人：" + teamworks.get(i).teamworkName + "，协同信息";
            SpannableStringBuilder spannable = new SpannableStringBuilder(content);
            // The last four characters are "协同信息". With a teamwork name "AB" the text is
            // "协同人：AB，协同信息" (11 chars), so the link covers indexes 7 to 11.
            spannable.setSpan(new ForegroundColorSpan(Color.BLUE), content.length() - 4, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The clickable span covers the same four trailing characters as the color span, so
            // only the link words react to taps.
            spannable.setSpan(new TrackClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (trackJumpListener != null) {
                        trackJumpListener.jumpIntoTeamworks(teamworks.get(finalI));
                    }
                }
            }, content.length() - 4, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView2.setText(spannable);
            // LinkMovementMethod routes taps to ClickableSpan.onClick; without it the link text
            // would be colored but inert.
            textView2.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.addView(textView2);
            ((LinearLayout.LayoutParams) textView2.getLayoutParams()).topMargin = mCommonTopMargin;
        }

    }

    //设置总计费用
    private void setTotalPrice(TextView textView, Track item) {
        // Writes the total into the given view, which the caller adds to the column afterwards.
        textView.setTextColor(contentColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);

        // charge is in hundredths and divided by 100, so "1250" shows as 12.50. An empty charge,
        // or one that fails to parse, leaves 0 and shows 0.00.
        double price = 0;
        if (!TextUtils.isEmpty(item.trackInfoNew.charge)) {
            try {
                price = Double.parseDouble(item.trackInfoNew.charge) / 100.00;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        textView.setText("总计：" + String.format("%.2f", price) + "元");
    }

    //设置有偿服务
    private void setTrackPayServices(TextView textView, final Track item) {
        // The sentence opens with the first current user's name or post when there is one. Tapping
        // the trailing link passes the whole payServices array to the listener.
        textView.setTextColor(contentColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);

        SpannableStringBuilder spannable;
        if (item.trackInfoNew.currentUser.size() > 0) {
            spannable = new SpannableStringBuilder(getUserNameOrPostName(item.trackInfoNew.currentUser.get(0), item.trackInfoNew.trackStatus) + " 选择了有偿服务，服务清单");
        } else {
            spannable = new SpannableStringBuilder("选择了有偿服务，服务清单");
        }
        // With no current user the text is 12 characters long, so both spans cover indexes 8 to
        // 12.
        spannable.setSpan(new ForegroundColorSpan(Color.BLUE), spannable.length() - 4, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TrackClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (trackJumpListener != null) {
                    trackJumpListener.jumpIntoPayservices(item.trackInfoNew.payServices);
                }
            }
        }, spannable.length() - 4, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //设置物料
    private void setTrackMateriels(TextView textView, final Track item) {
        // Same layout as the pay-service line, but for materiels. A tap passes an empty order
        // number, trackInfoNew.trackId and the materiel array.
        textView.setTextColor(contentColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);

        SpannableStringBuilder spannable;
        if (item.trackInfoNew.currentUser.size() > 0) {
            spannable = new SpannableStringBuilder(getUserNameOrPostName(item.trackInfoNew.currentUser.get(0), item.trackInfoNew.trackStatus) + " 申请了物料，物料清单");
        } else {
            spannable = new SpannableStringBuilder("申请了物料，物料清单");
        }
        // With no current user the text is 10 characters long, so both spans cover indexes 6 to
        // 10.
        spannable.setSpan(new ForegroundColorSpan(Color.BLUE), spannable.length() - 4, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TrackClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (trackJumpListener != null) {
                    trackJumpListener.jumpIntoMateriels("", item.trackInfoNew.trackId, item.trackInfoNew.materiels);
                }
            }
        }, spannable.length() - 4, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //dsdeal dscheck 设置分值
    private void setTrackScoreServices(TextView textView, final Track item, String totalScore) {
        // Builds the score line for NODE_DS_DEAL and NODE_DS_CHECK nodes; only the prefix differs.
        // The red span starts after the 6-character prefix and stops before the 5-character tail
        // of a space plus the four link characters. For a score of "3.5" the text has 16
        // characters: red covers 6 to 11 (score, space, unit) and the blue link covers 12 to 16.
        textView.setTextColor(contentColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);

        SpannableStringBuilder spannable = null;
        if ("NODE_DS_DEAL".equals(item.trackType)) {
            spannable = new SpannableStringBuilder("已选分值: " + totalScore + " 分 分值清单");
        } else if ("NODE_DS_CHECK".equals(item.trackType)) {
            spannable = new SpannableStringBuilder("审核分值: " + totalScore + " 分 分值清单");
        }
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.red)), 6,
                spannable.length() - 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.BLUE), spannable.length() - 4, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The flag passed on tap tells the listener which node produced the score: 1 for
        // NODE_DS_DEAL, 2 for NODE_DS_CHECK.
        spannable.setSpan(new TrackClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (trackJumpListener != null) {
                    if ("NODE_DS_CHECK".equals(item.trackType)) {
                        trackJumpListener.jumpIntoScoreServices(item.trackInfoNew.scoreServices, 2);
                    } else if ("NODE_DS_DEAL".equals(item.trackType)) {
                        trackJumpListener.jumpIntoScoreServices(item.trackInfoNew.scoreServices, 1);
                    }

                }
            }
        }, spannable.length() - 4, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //设置节点变量
    private void setTrackVariables(LinearLayout contentView, List<OrderTrackInfoNew.Variable> variables) {
        // Renders each variable in list order into contentView; the caller keeps contentView only
        // if it gained children.
        for (OrderTrackInfoNew.Variable variable : variables) {
            setTrackVariable(contentView, variable);
        }
    }

    //设置节点变量
    private void setTrackVariable(LinearLayout contentView, OrderTrackInfoNew.Variable variable) {
        // A variable with an empty attrValue shows nothing. Otherwise widgetType chooses the view:
        // "text" gives a title and value line, "photo" a thumbnail row, "record" a
        // TrackRecordView, and other types add nothing. A given widgetType matches at most one of
        // the three independent checks.
        if (!TextUtils.isEmpty(variable.attrValue)) {
            if (variable.widgetType.equals("text")) {
                TextView textEditText = new TextView(mContext);
                textEditText.setTextColor(contentColor);
                textEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(R.dimen.x28));
                textEditText.setText(String.format("%s：%s", variable.title, variable.attrValue));
                contentView.addView(textEditText);

                ((LinearLayout.LayoutParams) textEditText.getLayoutParams()).topMargin = mCommonTopMargin;
            }

            if (variable.widgetType.equals("photo")) {

                // Photo row: a title label, then a x126 square frame holding the rounded thumbnail
                // and, when there are several photos, a count badge.
                LinearLayout linearLayout = new LinearLayout(mContext);
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentParams.topMargin = mCommonTopMargin;
                linearLayout.setLayoutParams(contentParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                TextView textEditText = new TextView(mContext);
                textEditText.setTextColor(contentColor);
                textEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(R.dimen.x28));
                textEditText.setText(String.format("%s：", variable.title));
                linearLayout.addView(textEditText);

                final FrameLayout frameLayout = new FrameLayout(mContext);
                frameLayout.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(getDimensionPixelSize(R.dimen.x126), getDimensionPixelSize(R.dimen.x126)));
                frameLayout.setBackgroundColor(Color.TRANSPARENT);
                linearLayout.addView(frameLayout);

                ImageView imageView = new ImageView(mContext);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                frameLayout.addView(imageView, params);

                try {
                    // attrValue is parsed as a JSON array of image paths. With three paths, a
                    // badge reading "3" sits at the frame's bottom-right corner; a single path
                    // gets no badge.
                    final JSONArray array = new JSONArray(variable.attrValue);
                    if (array.length() > 1) {
                        TextView textView = new TextView(mContext);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(Color.WHITE);
                        textView.setBackgroundResource(R.drawable.img_upload_badge);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(R.dimen.x24));
                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(getDimensionPixelSize(R.dimen.x40), getDimensionPixelSize(R.dimen.x40));
                        params2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        frameLayout.addView(textView, params2);
                        textView.setText(Integer.toString(array.length()));
                    }
                    // Only the first path is shown, prefixed with FusionConfig.IMAGE_URL. For an
                    // empty array optString returns an empty string, so only the base URL is
                    // passed.
                    String path = array.optString(0);

                    ImageLoaderUtil.loadRound(mContext, imageView, FusionConfig.IMAGE_URL + path, R.drawable.service_icon_default);

                    // Tapping the thumbnail hands the whole parsed array to the listener, so every
                    // photo is reachable, not just the first.
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (trackJumpListener != null){
                                trackJumpListener.jumpIntoPhotos(array);
                            }
                        }
                    });

                } catch (JSONException e) {
                    // A parse failure is only logged; the row with the label and an empty frame is
                    // still added below.
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                contentView.addView(linearLayout);

            }

            if (variable.widgetType.equals("record")) {
                // Record entries are delegated to TrackRecordView, which builds its own content
                // from the variable in initView; here it only gets full width and a x24 top
                // margin.
                TrackRecordView linearLayout = new TrackRecordView(mContext);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.setMargins(0, getDimensionPixelSize(R.dimen.x24), 0, 0);
                linearLayout.setLayoutParams(params);
                linearLayout.initView(variable);
                contentView.addView(linearLayout);
            }
        }
    }

    /**
     * Adds the first content line of a track entry and fills it by trackCode and trackStatus: the
     * payment node, the over, cancel and close nodes, then in-progress (status "0") and done
     * (status "1"). The line is attached before its text is set, and for the payment node a price
     * line follows it. Any other status leaves the line empty.
     */
    private void setTrackStatusText(LinearLayout rightLayout, OrderTrackInfoNew item) {
        final TextView textView = new TextView(mContext);
        textView.setTextColor(contentColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
        textView.setLineSpacing(getDimensionPixelSize(R.dimen.x6), 1);
        rightLayout.addView(textView);

        StringBuffer buffer = new StringBuffer();
        StringBuffer buffer2 = new StringBuffer();

        // Payment node: status "0" shows the amount still due, and any other status shows the paid
        // amount with the payer fixed as the customer.
        if ("NODE_DS_PAID_NEW".equals(item.trackCode)) {
            TextView priceTv = new TextView(mContext);
            priceTv.setTextColor(contentColor);
            priceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
            rightLayout.addView(priceTv);
            ((LinearLayout.LayoutParams) priceTv.getLayoutParams()).topMargin = mCommonTopMargin;
            if ("0".equals(item.trackStatus)) {
                buffer.append(item.trackName).append("中，").append(item.trackName).append("人：客户");
                // An empty or non-numeric charge shows as 0. "1250" shows as 12.5 after the /100.
                priceTv.setText(String.format("应付金额：%s元", NumberOperUtils.formatDoubleNumber(NumberOperUtils.stringToDouble(item.charge) / 100)));
            } else {
                // The paid state shows the amount actually paid, converted from hundredths the
                // same way.
                buffer.append("支付人：客户");
                priceTv.setText(String.format("实付金额：%s元", NumberOperUtils.formatDoubleNumber(NumberOperUtils.stringToDouble(item.charge) / 100)));
            }
            textView.setText(buffer.toString());
        } else if (item.trackCode.equals("NODE_DS_OVER") || item.trackCode.equals("NODE_DS_CANCEL") || item.trackCode.equals("NODE_DS_CLOSE")) {

            // overType "1" shows a staff cancellation, with the first handler's name when
            // hasUserName allows. "2" shows a timed-out automatic close, "3" a forced close with
            // details, and any other value a plain end text.
            if (item.overType.equals("1")) {
                if (hasUserName(item.currentUser, item.trackStatus)) {
                    buffer.append(getUserNameOrPostName(item.currentUser.get(0), item.trackStatus)).append(" ");
                }
                buffer.append("员工已经取消工单");
            } else if (item.overType.equals("2")) {
                buffer.append("超过时长，工单自动关闭");
            } else if (item.overType.equals("3")) {
                // The forced-close text is built as HTML: br tags break lines and the font tag
                // colors the passed result. Data fields go through TextUtils.htmlEncode so markup
                // inside them is shown as text, and String.valueOf turns a null field into "null".
                buffer.append("强制关单<br>");
                if (item.tasks.size() > 0) {
                    // Only the first task's close info is read. With no tasks, or a null
                    // closeinfo, only the heading line is shown.
                    OrderTrackInfoNew.Task.Closeinfo closeinfo = item.tasks.get(0).closeinfo;
                    if (closeinfo != null) {
                        buffer.append("关单申请人: " + TextUtils.htmlEncode(String.valueOf(closeinfo.userName)) + "<br>");
                        buffer.append("关单理由: " + TextUtils.htmlEncode(String.valueOf(closeinfo.closeRemark)) + "<br>");
                        // The result line appears only for closeStatus "5"; other statuses go
                        // straight to the reviewer line.
                        if ("5".equals(closeinfo.closeStatus)) {
                            buffer.append("关单审核结果: " + "<font color='#009933'>通过</font><br>");
                        }
                        buffer.append("关单审核人: " + TextUtils.htmlEncode(String.valueOf(closeinfo.checkUserName)) + "<br>");
                        buffer.append("关单审核意见: " + TextUtils.htmlEncode(String.valueOf(closeinfo.checkRemark)) + "<br>");
                    }
                }
            } else {
                buffer.append("工单结束");
            }
            if (item.overType.equals("3")) {
                // Only overType "3" is parsed as HTML; the other texts are plain, so characters
                // such as < or & in a name appear as typed.
                textView.setText(Html.fromHtml(buffer.toString()));
            } else {
                textView.setText(buffer.toString());
            }
        } else if (item.trackStatus.equals("0")) {
            // In progress: the handler count chooses the wording. None shows the placeholder, one
            // shows that person, and more than one shows a collapsed form with an expand link.
            if (item.currentUser.size() == 0) {
                buffer.append(item.trackName).append("中，").append(item.trackName).append("人：无");
                textView.setText(buffer.toString());
            } else if (item.currentUser.size() == 1) {
                buffer.append(item.trackName).append("中，").append(item.trackName).append("人：").append(getUserNameOrPostName(item.currentUser.get(0), item.trackStatus));
                textView.setText(buffer.toString());
            } else if (item.currentUser.size() > 1) {
                // The collapsed text ends with the two expand characters, which become the link.
                buffer.append(item.trackName).append("中，").append(item.trackName).append("人：").
                        append(getUserNameOrPostName(item.currentUser.get(0), item.trackStatus)).append("...展开");
                // The expanded text lists every handler separated by "，". The last separator is
                // removed and a space plus the two collapse characters are appended, so handlers A
                // and B end as "A，B 收起".
                buffer2.append(item.trackName).append("中，").append(item.trackName).append("人：");
                for (int i = 0; i < item.currentUser.size(); i++) {
                    buffer2.append(getUserNameOrPostName(item.currentUser.get(i), item.trackStatus)).
                            append("，");
                }

                buffer2.deleteCharAt(buffer2.length() - 1);
                buffer2.append(" 收起");

                String s1 = buffer.toString();
                final String s2 = buffer2.toString();
                // The tag holds the collapsed text, the expanded text and the current state. Each
                // span swaps the view to the other prebuilt spannable and records the new state in
                // tags[2], so toggling never rebuilds the text.
                String[] tags = new String[]{s1, s2, "展开"};
                textView.setTag(tags);

                final SpannableStringBuilder spannable = new SpannableStringBuilder(s1);
                spannable.setSpan(new ForegroundColorSpan(Color.BLUE), spannable.length() - 2, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                final SpannableStringBuilder spannable2 = new SpannableStringBuilder(s2);
                spannable2.setSpan(new ForegroundColorSpan(Color.BLUE), spannable2.length() - 2, spannable2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Expand: the plain tags[1] text is at once replaced by spannable2, so the shown
                // text keeps its collapse link.
                spannable.setSpan(new TrackClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        String[] tags = (String[]) textView.getTag();
                        textView.setText(tags[1]);
                        tags[2] = "收起";
                        textView.setText(spannable2);
                        textView.setTag(tags);
                    }
                }, spannable.length() - 2, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Collapse: mirrors expand, restoring the collapsed spannable and the expand
                // state.
                spannable2.setSpan(new TrackClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        String[] tags = (String[]) textView.getTag();
                        textView.setText(tags[0]);
                        tags[2] = "展开";
                        textView.setText(spannable);
                        textView.setTag(tags);
                    }
                }, spannable2.length() - 2, spannable2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(spannable);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else if (item.trackStatus.equals("1")) {

            // Done (status "1"): the wording depends on the node. An evaluation with opUserType
            // "2" is reported as the customer timing out, adding the default-evaluation clause
            // unless evalue is "0". Check and recall nodes show the reviewer and a pass or fail
            // from isAgree. A NODE_DS_DEAL node with ACTION_BACK shows the returned text, and
            // anything else shows the handler.
            if (item.trackCode.equals("NODE_DS_EVLUATE")) {

                if ("2".equals(item.opUserType)) {

                    buffer.append("客户").append(" 超时未评价");
                    if (!"0".equals(item.evalue)) {
                        buffer.append("，系统默认评价。");
                    } else {
                        buffer.append("。");
                    }

                } else {
                    buffer.append(item.trackName).append("人：");
                    if (hasUserName(item.currentUser, item.trackStatus)) {
                        buffer.append(getUserNameOrPostName(item.currentUser.get(0), item.trackStatus)).append(" ");
                    }
                    buffer.append("。");
                }
            } else if (item.trackCode.equals("NODE_DS_CHECK") || item.trackCode.equals("NODE_DS_RECALL")) {
                buffer.append(item.trackName).append("人：");
                if (hasUserName(item.currentUser, item.trackStatus)) {
                    buffer.append(getUserNameOrPostName(item.currentUser.get(0), item.trackStatus)).append(" ");
                }
                buffer.append("，");
                buffer.append(item.trackName);
                // Only isAgree equal to "1" counts as passed; any other value, including "0",
                // shows the failed text.
                if (item.isAgree.equals("1")) {
                    buffer.append("通过。");
                } else {
                    buffer.append("不通过。");
                }
            } else if (item.trackCode.equals("NODE_DS_DEAL") && item.actionCode.equals("ACTION_BACK")) {
                if (hasUserName(item.currentUser, item.trackStatus)) {
                    buffer.append(getUserNameOrPostName(item.currentUser.get(0), item.trackStatus)).append(" ");
                }
                buffer.append("已回退。");
            } else {
                buffer.append(item.trackName).append("人：");
                if (hasUserName(item.currentUser, item.trackStatus)) {
                    buffer.append(getUserNameOrPostName(item.currentUser.get(0), item.trackStatus)).append(" ");
                }
                buffer.append("。");
            }

            textView.setText(buffer.toString());
        }

    }

    /**
     * Adds five stars for done evaluation nodes, and for recall nodes whose opUserType is not "2".
     * evalue is parsed as an int and capped at 5: "3" gives three filled and two empty stars, and
     * "7" gives five filled. "0" skips the block, a negative value leaves all stars empty, and a
     * non-numeric value is caught and logged with no stars shown.
     */
    private void setEvaluateText(LinearLayout rightLayout, OrderTrackInfoNew item) {
        //评分
        if (item.trackStatus.equals("1") && !"0".equals(item.evalue)) {
            try {
                int evalue = Integer.valueOf(item.evalue);
                if (evalue > 5) {
                    evalue = 5;
                }
                if (item.trackCode.equals("NODE_DS_EVLUATE") || ("NODE_DS_RECALL".equals(item.trackCode) && !"2".equals(item.opUserType))) {
                    LinearLayout evaluateLL = new LinearLayout(mContext);
                    LinearLayout.LayoutParams evaluateParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    evaluateParams.topMargin = mCommonTopMargin;
                    evaluateLL.setLayoutParams(evaluateParams);
                    evaluateLL.setOrientation(LinearLayout.HORIZONTAL);
                    evaluateLL.setGravity(Gravity.CENTER_VERTICAL);

                    TextView evaluateTv = new TextView(mContext);
                    evaluateTv.setGravity(Gravity.CENTER_VERTICAL);
                    evaluateTv.setTextColor(contentColor);
                    evaluateTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
                    evaluateTv.setText("评价：");
                    evaluateLL.addView(evaluateTv);

                    for (int i = 1; i <= 5; i++) {
                        ImageView starItem = new ImageView(mContext);
                        if (evalue >= i) {
                            starItem.setImageResource(R.drawable.star_pre);
                        } else {
                            starItem.setImageResource(R.drawable.star_nor);
                        }
                        evaluateLL.addView(starItem);
                    }
                    rightLayout.addView(evaluateLL);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    //设置回退意见
    private void setDealAdviceText(LinearLayout rightLayout, OrderTrackInfoNew item) {
        // Return advice is shown only on a done NODE_DS_DEAL node whose action is ACTION_BACK and
        // whose dealAdvise is non-empty; close nodes are excluded before anything else.
        if ((item != null && "NODE_DS_CLOSE".equals(item.trackCode))) {
            return;
        }
        if (TextUtils.isEmpty(item.dealAdvise)) {
            return;
        }
        if ("1".equals(item.trackStatus)) {
            //回退意见只有在处理节点做了回退动作才有
            if ("NODE_DS_DEAL".equals(item.trackCode) && "ACTION_BACK".equals(item.actionCode)) {
                // The advice line is added under the status line and any stars, because convert
                // calls this after those builders.
                TextView textViewDealAdvise = new TextView(mContext);
                textViewDealAdvise.setTextColor(contentColor);
                textViewDealAdvise.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonTextSize);
                textViewDealAdvise.setText("回退意见：" + item.dealAdvise);
                rightLayout.addView(textViewDealAdvise);

                ((LinearLayout.LayoutParams) textViewDealAdvise.getLayoutParams()).topMargin = mCommonTopMargin;
            }
        }
    }

    /**
     * Looks only at the first person of a non-empty list and mirrors the two positive cases of
     * getUserNameOrPostName. A true result means that call returns a real user or post name rather
     * than its fallback. A null or empty list returns false, and callers then leave the name out
     * of the sentence.
     */
    private boolean hasUserName(ArrayList<OrderTrackInfoNew.ProcessPerson> userList, String trackStatus) {
        if (userList == null || userList.isEmpty()) {
            return false;
        }
        boolean isDealed = "1".equals(trackStatus);

        OrderTrackInfoNew.ProcessPerson personInfo = userList.get(0);
        //如果已经处理 看是否有人名
        //如果未处理 看是否有岗位名
        if (isDealed && !TextUtils.isEmpty(personInfo.userName)) {
            return true;
        }
        if (!isDealed && !TextUtils.isEmpty(personInfo.postId) && !"0".equals(personInfo.postId) && !TextUtils.isEmpty(personInfo.postName)) {
            return true;
        }

        return false;
    }

    /**
     * Chooses a handler's label. A done step (status "1") with a user name gives that name. A
     * pending step gives the post name when postId is non-empty and not "0" and postName is
     * non-empty. Otherwise it falls back to userName, which may be empty or null. With postId "12"
     * and a post name set, a pending step shows the post name, while postId "0" gives the user
     * name. A null person returns null, which callers' concatenation prints as "null".
     */
    public String getUserNameOrPostName(OrderTrackInfoNew.ProcessPerson personInfo, String trackStatus) {
        if (personInfo == null) {
            return null;
        }
        boolean isDealed = "1".equals(trackStatus);
        if (isDealed && !TextUtils.isEmpty(personInfo.userName)) {
            return personInfo.userName;
        }
        if (!isDealed && !TextUtils.isEmpty(personInfo.postId) && !"0".equals(personInfo.postId) && !TextUtils.isEmpty(personInfo.postName)) {
            return personInfo.postName;
        }
        return personInfo.userName;
    }

    /**
     * Can be called before or after rows are built, since the click handlers read the field only
     * when tapped.
     */
    public void setTrackJumpListener(TrackJumpListener trackJumpListener) {
        this.trackJumpListener = trackJumpListener;
    }

    /**
     * ContextCompat chooses the color lookup that suits the running API level.
     */
    private int getColor(int colorId) {
        return ContextCompat.getColor(mContext, colorId);
    }

    /**
     * Converts a dimension resource to whole pixels for the layout params and text sizes in this
     * class.
     */
    private int getDimensionPixelSize(int resId) {
        return mContext.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Base for every clickable link here: it draws the link in the blue color resource without an
     * underline. It is an inner class because it reads mContext, so each instance keeps a
     * reference to the adapter.
     */
    public abstract class TrackClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(mContext.getResources().getColor(R.color.blue));
            // 去掉下划线
            ds.setUnderlineText(false);
        }
    }

    /**
     * Callbacks for taps on the links, thumbnails and follow-up text built by this class; each
     * call in this class is made from a click handler after a null check.
     */
    public interface TrackJumpListener {
        /**
         * Receives the tapped entry's raw pay-service array.
         */
        void jumpIntoPayservices(JSONArray payServices);

        /**
         * Receives every photo path of the tapped variable, not only the shown thumbnail.
         */
        void jumpIntoPhotos(JSONArray trackPhotos);

        /**
         * Receives an order number, the node's trackId and the materiel array; calls from this
         * class pass an empty order number.
         */
        void jumpIntoMateriels(String orderNo,String trackId,JSONArray materiels);

        void jumpIntoTeamworks(OrderTrackInfoNew.Teamwork teamwork);

        /**
         * flag is 1 for a NODE_DS_DEAL node and 2 for a NODE_DS_CHECK node.
         */
        void jumpIntoScoreServices(JSONObject score, int flag);

        /**
         * Called with no arguments when the hang follow-up text is tapped.
         */
        void jumpIntoHangTrackDetail();

        @Deprecated
        void playRecord(String path);

    }
}
