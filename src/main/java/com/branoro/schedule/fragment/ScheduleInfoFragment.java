/*
 * Shows the details of one calendar entry and lets the user delete it. onCreateView binds the
 * views, then afterViews takes the entry from the hosting ScheduleEditInfoActivity and asks the
 * REST client held by the ScheduleBeanNew singleton for the full record. The request runs on an io
 * thread, and showInfo fills the views on the main thread. clickDelete opens a confirmation
 * dialog; deleteMeeting then calls the delete endpoint, and showToast reports the outcome. The
 * fields item and scheduleBeanNew are set in afterViews and read later by the delete path.
 */
package com.branoro.schedule.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.commonui.util.StringUtil;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.R;
import com.branoro.schedule.R2;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.branoro.schedule.bean.ScheduleBeanNew;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.DeleteResult;
import com.branoro.schedule.rest.result.UserCalendarResult;
import com.branoro.schedule.tool.NetWorkUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ScheduleInfoFragment extends BaseFragment {

    /**
     * Bound by ButterKnife in onCreateView, so these views are null until that binding runs.
     */
    @BindView(R2.id.startTimeTv)
    TextView startTimeTv;
    @BindView(R2.id.endTimeTv)
    TextView endTimeTv;
    @BindView(R2.id.doc_subject)
    TextView docSubject;
    @BindView(R2.id.checkbox)
    CheckBox checkbox;
    @BindView(R2.id.fd_details)
    TextView fdDetails;
    @BindView(R2.id.fd_place)
    TextView fdPlace;
    @BindView(R2.id.rePeatTv)
    TextView rePeatTv;
    @BindView(R2.id.tv_remind)
    TextView tv_remind;

    /**
     * Entry handed over by the host activity: its ucalendarid drives both the fetch and the
     * delete, and its start time goes into the update event.
     */
    CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item;
    ScheduleBeanNew scheduleBeanNew;
    /**
     * Reminder in minutes as sent by the server, where -1 means no reminder; showInfo overwrites
     * it.
     */
    private int remind=-1;

    public ScheduleInfoFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_info, container, false);
        // Binding must come before afterViews, because showInfo writes into the bound views.
        ButterKnife.bind(this, view);
        afterViews();
        return view;
    }

    void afterViews() {
        scheduleBeanNew = ScheduleBeanNew.getInstance();
        // Under any other host nothing is loaded and item stays null.
        if (getActivity() instanceof ScheduleEditInfoActivity) {
            item = ((ScheduleEditInfoActivity) getActivity()).getFdID();
            getData(item.getUcalendarid());
        }
    }

    /**
     * Shows the loading state, then fetches one entry by id on Schedulers.io() and delivers it on
     * the main thread; both the result and error paths hide loading. A null result is ignored. The
     * disposable goes to the base fragment through addDisposable.
     */
    public void getData(int id) {
        showLoading();
        addDisposable(scheduleBeanNew.getRestClient()
                .getUserCalendar(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserCalendarResult>() {
                    @Override
                    public void accept(UserCalendarResult result) throws Exception {
                        hideLoading();
                        if (result != null) {
                            showInfo(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                    }
                }));
    }

    /**
     * The time strings must contain ':' and ' ', since substring(0, -1) throws
     * StringIndexOutOfBoundsException. For a value shaped "yyyy-MM-dd HH:mm:ss", lastIndexOf(":")
     * drops the seconds and indexOf(" ") keeps only the date.
     */
    void showInfo(UserCalendarResult result) {
        UserCalendarResult.DataBean data = result.getData();
        int isAllDay = data.getIsalldayevent();
        String beginDate = data.getStarttime();
        String endDate = data.getEndtime();
        startTimeTv.setText(beginDate.substring(0, beginDate.lastIndexOf(":")));
        endTimeTv.setText(endDate.substring(0, endDate.lastIndexOf(":")));

        // An isalldayevent of 1 checks the box and shows dates only; any other value shows
        // minutes. The box is never unchecked here.
        if (isAllDay == 1) {
            checkbox.setChecked(true);
            startTimeTv.setText(beginDate.substring(0, beginDate.indexOf(" ")));
            endTimeTv.setText(endDate.substring(0, endDate.indexOf(" ")));
        } else {
            startTimeTv.setText(beginDate.substring(0, beginDate.lastIndexOf(":")));
            endTimeTv.setText(endDate.substring(0, endDate.lastIndexOf(":")));
        }
        docSubject.setText(StringUtil.decodeUtf8(data.getSubject()));
        Gson g=new Gson();
        // The description must be a JSON object holding a string member "detailsStr"; that member,
        // decoded like the other text fields, becomes the details text.
        JsonObject jobject= g.fromJson(data.getDescription(), JsonObject.class);
        fdDetails.setText(StringUtil.decodeUtf8(jobject.get("detailsStr").getAsString()));
        fdPlace.setText(StringUtil.decodeUtf8(data.getLocation()));
        // The rule is matched by substring, in the order DAILY, WEEKLY, MONTHLY, and an empty or
        // null rule shows "无" (none). Any other rule leaves the label as it was.
        String recurr=data.getRecurringrule();
        if(TextUtils.isEmpty(recurr)){
            rePeatTv.setText("无");
        }else if(recurr.contains("DAILY")){
            rePeatTv.setText("每天");
        }else if(recurr.contains("WEEKLY")){
            rePeatTv.setText("每周");
        }else if(recurr.contains("MONTHLY")){
            rePeatTv.setText("每月");
        }
        // Minutes before the event map to labels, so 1440 shows "提前1天" (one day early). Values
        // outside the listed ones leave the label unchanged.
        remind =data.getReminder();
        if (remind ==-1){
            tv_remind.setText("无");
        }else if (remind ==0){
            tv_remind.setText("事件发生时");
        }else if (remind ==5){
            tv_remind.setText("提前5分钟");
        }else if (remind ==15){
            tv_remind.setText("提前15分钟");
        }else if (remind ==30){
            tv_remind.setText("提前30分钟");
        }else if (remind ==60){
            tv_remind.setText("提前1小时");
        }else if (remind ==120){
            tv_remind.setText("提前2小时");
        }else if (remind ==720){
            tv_remind.setText("提前12小时");
        }else if (remind ==1440){
            tv_remind.setText("提前1天");
        }else if (remind ==2880){
            tv_remind.setText("提前2天");
        }
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and time zone.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm". On failure it prints the stack trace and returns the Date created
     * at entry, the current time, so callers cannot tell a bad input from now.
     */
    public static Date getDate(String time) {
        Date date = new Date();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            date = format.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getTimeDay(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Same as getDate but date-only; an unparsable string yields the current time.
     */
    public static Date getDateDay(String time) {
        Date date = new Date();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            date = format.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Public entry for deletion; nothing is removed until the user confirms.
     */
    public void clickDelete() {
        showDialog();
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.delete_schedule);
        builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button goes on to deleteMeeting; cancel just dismisses.
                dialog.dismiss();
                deleteMeeting();
            }
        });
        builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Checks the network first: when offline it hides loading and shows a network-failure toast
     * without any request. Otherwise it deletes by item's ucalendarid on an io thread.
     */
    void deleteMeeting() {
        showLoading();
        if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
            hideLoading();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            addDisposable(scheduleBeanNew.getRestClient().deleteUserCalendar(item.getUcalendarid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DeleteResult>() {
                        @Override
                        public void accept(DeleteResult result) throws Exception {
                            hideLoading();
                            showToast(result);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoading();
                            // The error path passes null so that showToast reports failure.
                            showToast(null);
                        }
                    }));
        }

    }

    /**
     * Code 0 counts as success: it toasts, posts a RequestUpdateScheduleEvent with Success and the
     * entry's start time so subscribers can refresh, then finishes the host activity. A nonzero
     * code or a null result shows the retry toast and keeps the screen open.
     */
    void showToast(DeleteResult result) {
        if (result != null) {
            if (result.getCode() == 0) {
                Toast.makeText(getActivity(), "事项删除成功", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new MdEvent.RequestUpdateScheduleEvent(MdEvent.Status.Success,item.getStarttime()));
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), "事项删除失败！请重试", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "事项删除失败！请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
