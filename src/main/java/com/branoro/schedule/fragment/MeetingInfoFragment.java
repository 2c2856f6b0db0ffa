/*
 * Shows the details of one meeting, supplied by the host MeetingEditInfoActivity, and lets the
 * user delete it after confirming. afterViews sets up a horizontal row of participants and reads
 * the meeting from the host. It then calls getData, which fetches the meeting by calendar id and
 * passes it to showInfo to fill the views. Deletion runs clickDelete, then showDialog, then
 * deleteMeeting, then showToast. On success, showToast posts an update event and closes the host.
 * The fields item and attendPersonList are shared: item supplies the id for both the fetch and the
 * delete, and attendPersonList is filled by showInfo and read by the participants click handler.
 */
package com.branoro.schedule.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.PersonListActivity;
import com.branoro.schedule.adapter.AttendPersonAdapter;
import com.branoro.schedule.bean.ScheduleBeanNew;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.DeleteResult;
import com.branoro.schedule.rest.result.UserCalendarResult;
import com.branoro.schedule.tool.NetWorkUtil;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeetingInfoFragment extends BaseFragment {

    @BindView(R.id.doc_subject)
    TextView docSubject;

    @BindView(R.id.fd_details)
    TextView fdDetails;

    @BindView(R.id.fd_place)
    TextView fdPlace;

    @BindView(R.id.start_time_tv)
    TextView startTimeTv;

    @BindView(R.id.end_time_tv)
    TextView endTimeTv;

    @BindView(R.id.repeat_tv)
    TextView rePeatTv;

    @BindView(R.id.tv_remind)
    TextView tv_remind;

    @BindView(R.id.tv_compere)
    TextView tv_compere;

    @BindView(R.id.tv_players)
    TextView tv_players;

    @BindView(R.id.tv_copyTo)
    TextView tv_copyTo;

    @BindView(R.id.empty_tv)
    View empty_tv;

    @BindView(R.id.scrollview)
    View scrollView;

    /**
     * Holds the participants' attendee ids, laid out as a horizontal row by afterViews.
     */
    @BindView(R.id.selected_players)
    RecyclerView selected_players;

    //data
    CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item;
    ScheduleBeanNew scheduleBeanNew;
    AttendPersonAdapter playersAdapter;
    /**
     * The list starts empty, so a tap on the participants count before the data loads does
     * nothing. showInfo replaces it with a new list on each load.
     */
    private ArrayList<String> attendPersonList = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_info, container, false);
        ButterKnife.bind(this, view);
        afterViews();
        return view;
    }

    void afterViews() {
        scheduleBeanNew = ScheduleBeanNew.getInstance();
        playersAdapter = new AttendPersonAdapter();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selected_players.setLayoutManager(linearLayoutManager);
        selected_players.setHasFixedSize(true);
        selected_players.setAdapter(playersAdapter);

        // The meeting comes only from a MeetingEditInfoActivity host. Under any other host, the
        // empty view is shown and nothing is requested.
        if (getActivity() instanceof MeetingEditInfoActivity) {
            item = ((MeetingEditInfoActivity) getActivity()).getFdID();
            getData(item.getUcalendarid());
        } else  {
            showEmptyTv();
        }

        tv_players.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty participant list skips opening the person list.
                if (attendPersonList.size() == 0) {
                    return;
                }
                Intent intent = new Intent(mContext, PersonListActivity.class);
                // The person list receives the attendee ids under the "jids" key.
                intent.putStringArrayListExtra("jids", attendPersonList);
                startActivity(intent);
            }
        });
    }

    public void getData(int id) {
        showLoading();
        // bindUntilEvent ends the request when the view is destroyed, so no callback touches views
        // that are gone. Any non-null result goes to showInfo without its code being checked.
        scheduleBeanNew.getRestClient().getUserCalendar(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<UserCalendarResult>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<UserCalendarResult>() {
                    @Override
                    public void accept(UserCalendarResult result) throws Exception {
                        hideLoading();
                        if (result != null) {
                            showInfo(result);
                        } else {
                            showEmptyTv();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        showEmptyTv();
                    }
                });
    }

    void showEmptyTv() {
        empty_tv.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    void showInfo(UserCalendarResult result) {
        hideLoading();
        UserCalendarResult.DataBean data = result.getData();
        docSubject.setText(StringUtil.decodeUtf8(data.getSubject()));

        // The description is a JSON string; only its "detailsStr" field is shown, after
        // decodeUtf8.
        JsonObject jsonObject = new Gson().fromJson(data.getDescription(), JsonObject.class);
        fdDetails.setText(StringUtil.decodeUtf8(jsonObject.get("detailsStr").getAsString()));

        fdPlace.setText(StringUtil.decodeUtf8(data.getLocation()));
        String beginDate = data.getStarttime();
        String endDate = data.getEndtime();
        // Start and end times are cut at their last colon, so a value ending in "10:30:00" is
        // shown ending in "10:30".
        startTimeTv.setText(beginDate.substring(0, beginDate.lastIndexOf(":")));
        endTimeTv.setText(endDate.substring(0, endDate.lastIndexOf(":")));

        // The recurrence rule is matched by substring, in the order DAILY, WEEKLY, MONTHLY. An
        // empty rule gets the "none" label. A rule that matches none of the three leaves the
        // previous text unchanged.
        String recurr = data.getRecurringrule();
        if (TextUtils.isEmpty(recurr)) {
            rePeatTv.setText("无");
        } else if (recurr.contains("DAILY")) {
            rePeatTv.setText("每天");
        } else if (recurr.contains("WEEKLY")) {
            rePeatTv.setText("每周");
        } else if (recurr.contains("MONTHLY")) {
            rePeatTv.setText("每月");
        }

        // Reminder values are minute counts compared against a fixed set; for example, 60 maps to
        // the one-hour label and 1440 to the one-day label. -1 means no reminder and 0 means at
        // the time of the event. Any other value leaves the text unchanged.
        int remind = data.getReminder();
        if (remind == -1) {
            tv_remind.setText("无");
        } else if (remind == 0) {
            tv_remind.setText("事件发生时");
        }  else if (remind == 5) {
            tv_remind.setText("提前5分钟");
        }  else if (remind == 15) {
            tv_remind.setText("提前15分钟");
        } else if (remind == 30) {
            tv_remind.setText("提前30分钟");
        } else if (remind == 60) {
            tv_remind.setText("提前1小时");
        } else if (remind == 120) {
            tv_remind.setText("提前2小时");
        } else if (remind == 720) {
            tv_remind.setText("提前12小时");
        } else if (remind == 1440) {
            tv_remind.setText("提前1天");
        } else if (remind == 2880) {
            tv_remind.setText("提前2天");
        }

        // Role 0 sets the host name, and a later role-0 attendee overwrites an earlier one. Role 1
        // adds the attendee id to the participant list. Any other role appends the name and a
        // comma, so two copied people show as "X,Y," with a trailing comma.
        List<UserCalendarResult.DataBean.AttendeesBean> attendes = data.getAttendees();
        StringBuilder copySb = new StringBuilder();
        attendPersonList = new ArrayList<>();
        for (UserCalendarResult.DataBean.AttendeesBean attendeesBean : attendes) {
            int role = attendeesBean.getRole();
            if (role == 0) {
                tv_compere.setText(attendeesBean.getUserInfo().getCn());
            } else if(role == 1) {
                attendPersonList.add(attendeesBean.getAttendeeid());
            } else {
                copySb.append(attendeesBean.getUserInfo().getCn() + ",");
            }
        }

        playersAdapter.setData(attendPersonList);
        playersAdapter.notifyDataSetChanged();
        tv_copyTo.setText(copySb.toString());
        // The count shown is the number of role-1 attendees followed by a fixed suffix, for
        // example "3人".
        tv_players.setText(attendPersonList.size() + "人");
    }

    public void clickDelete() {
        // Deletion always goes through a confirmation dialog first.
        showDialog();
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(R.string.delete_meeting);
        // Confirming closes the dialog and then starts the delete; cancelling only closes it.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteMeeting();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    void deleteMeeting() {
        // With no network, a toast is shown on the UI thread and no request is sent.
        if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            showLoading();
            // Deletes by the calendar id of the current item and is bound to view destruction like
            // the fetch. The error path passes null to showToast, so it shows the same failure
            // message as a non-zero code.
            scheduleBeanNew.getRestClient().deleteUserCalendar(item.getUcalendarid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<DeleteResult>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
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
                            showToast(null);
                        }
                    });
        }
    }

    void showToast(DeleteResult result) {
        if (result != null) {
            if (result.getCode() == 0) {
                Toast.makeText(getActivity(), "会议删除成功", Toast.LENGTH_SHORT).show();
                // The posted event carries the Success state and the item's start time;
                // ListFragment.onEventMainThread reloads its list when given this event. The host
                // activity is closed only after the post.
                EventBus.getDefault().post(new MdEvent.RequestUpdateScheduleEvent(MdEvent.Status.Success, item.getStarttime()));
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), "会议删除失败！请重试", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "会议删除失败！请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
