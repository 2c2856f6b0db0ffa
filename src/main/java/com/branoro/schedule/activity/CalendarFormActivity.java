package com.branoro.schedule.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.branoro.common.sdk.util.URL;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.R;
import com.branoro.schedule.bean.ScheduleBeanNew;
import com.branoro.schedule.rest.result.BaseResult;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.UserCalendarResult;
import com.branoro.schedule.tool.NetWorkUtil;
import com.branoro.schedule.util.DateUtil;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The form of a new or changed entry (a schedule, or a meeting with its host, participants and
 * copied people): subject, details, place, all day, start and end, repeat (RepeatCycleActivity),
 * reminder (RemindActivity). The entry to change comes as "fdid"; saving adds or updates it and
 * tells the calendars (MdEvent.RequestUpdateScheduleEvent).
 */
abstract class CalendarFormActivity extends MdBaseActivity implements View.OnClickListener {
    static final int REQUEST_REPEAT = 1, REQUEST_REMIND = 2, REQUEST_COMPERE = 3, REQUEST_PLAYERS = 4, REQUEST_COPY = 5;
    private static final String[] RULES = {"", "FREQ=DAILY", "FREQ=WEEKLY", "FREQ=MONTHLY"};
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    EditText subject, details, place;
    CheckBox allDay;
    TextView start, end, repeat, remind, compere, players, copyTo;
    final Calendar startTime = Calendar.getInstance();
    final Calendar endTime = Calendar.getInstance();
    int repeatCode;
    int reminder = -1;
    String compereUid;
    final List<String> playerUids = new ArrayList<>();
    final List<String> copyUids = new ArrayList<>();
    /** The entry changed, or 0 for a new one. */
    int ucalendarid;

    /** 1 for a meeting, 0 for a schedule. */
    abstract int instanceType();

    abstract int titleRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_add);
        getCustomActionBar().setTitle(titleRes());
        subject = (EditText) findViewById(R.id.et_subject);
        details = (EditText) findViewById(R.id.et_details);
        place = (EditText) findViewById(R.id.et_place);
        allDay = (CheckBox) findViewById(R.id.cb_allday);
        start = (TextView) findViewById(R.id.tv_start);
        end = (TextView) findViewById(R.id.tv_end);
        repeat = (TextView) findViewById(R.id.tv_repeat);
        remind = (TextView) findViewById(R.id.tv_remind);
        compere = (TextView) findViewById(R.id.tv_compere);
        players = (TextView) findViewById(R.id.tv_players);
        copyTo = (TextView) findViewById(R.id.tv_copyTo);
        for (View v : Arrays.asList(start, end, repeat, remind, compere, players, copyTo, findViewById(R.id.btn_save))) {
            v.setOnClickListener(this);
        }
        allDay.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton button, boolean checked) {
                showTimes();
            }
        });
        findViewById(R.id.meeting_people).setVisibility(instanceType() == 1 ? View.VISIBLE : View.GONE);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.add(Calendar.HOUR_OF_DAY, 1);
        endTime.setTimeInMillis(startTime.getTimeInMillis());
        endTime.add(Calendar.HOUR_OF_DAY, 1);
        showTimes();
        CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item =
                (CalendarInfoResult.DataBean.CalendarsBean.UnitsBean) getIntent().getSerializableExtra("fdid");
        if (item != null) {
            ucalendarid = item.getUcalendarid();
            load();
        }
    }

    /** The entry to change, into the form. */
    private void load() {
        showLoading();
        addDisposable(ScheduleBeanNew.getInstance().getRestClient().getUserCalendar(ucalendarid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserCalendarResult>() {
                    @Override
                    public void accept(UserCalendarResult result) throws Exception {
                        hideLoading();
                        if (result != null && result.isSuccess() && result.getData() != null) {
                            fill(result.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        Toast.makeText(CalendarFormActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }));
    }

    private void fill(UserCalendarResult.DataBean data) {
        subject.setText(decode(data.getSubject()));
        try {
            details.setText(decode(new com.google.gson.Gson().fromJson(data.getDescription(), JsonObject.class).get("detailsStr").getAsString()));
        } catch (RuntimeException e) {
            details.setText("");
        }
        place.setText(decode(data.getLocation()));
        allDay.setChecked(data.getIsalldayevent() == 1);
        startTime.setTime(DateUtil.getDate(data.getStarttime(), TIME));
        endTime.setTime(DateUtil.getDate(data.getEndtime(), TIME));
        repeatCode = Arrays.asList(RULES).indexOf(data.getRecurringrule() == null ? "" : data.getRecurringrule());
        repeatCode = Math.max(0, repeatCode);
        reminder = data.getReminder();
        if (data.getAttendees() != null) {
            for (UserCalendarResult.DataBean.AttendeesBean a : data.getAttendees()) {
                if (a.getRole() == 0) {
                    compereUid = a.getAttendeeid();
                } else if (a.getRole() == 1) {
                    playerUids.add(a.getAttendeeid());
                } else {
                    copyUids.add(a.getAttendeeid());
                }
            }
        }
        showTimes();
    }

    private static String decode(String text) {
        return com.branoro.commonui.util.StringUtil.decodeUtf8(text);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    void showTimes() {
        SimpleDateFormat format = new SimpleDateFormat(allDay.isChecked() ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", Locale.getDefault());
        start.setText(format.format(startTime.getTime()));
        end.setText(format.format(endTime.getTime()));
        repeat.setText(getResources().getStringArray(R.array.schedule_repeat_names)[repeatCode]);
        remind.setText(reminder < 0 ? getString(R.string.schedule_no_remind) : getString(R.string.schedule_remind_minutes, reminder));
        compere.setText(compereUid == null ? "" : application.getNickName(compereUid));
        players.setText(names(playerUids));
        copyTo.setText(names(copyUids));
    }

    private String names(List<String> uids) {
        List<String> names = new ArrayList<>();
        for (String uid : uids) {
            names.add(application.getNickName(uid));
        }
        return TextUtils.join(",", names);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_start) {
            pick(startTime);
        } else if (id == R.id.tv_end) {
            pick(endTime);
        } else if (id == R.id.tv_repeat) {
            startActivityForResult(new Intent(this, RepeatCycleActivity.class), REQUEST_REPEAT);
        } else if (id == R.id.tv_remind) {
            startActivityForResult(new Intent(this, RemindActivity.class).putExtra("fdid", reminder), REQUEST_REMIND);
        } else if (id == R.id.tv_compere) {
            choose(true, REQUEST_COMPERE);
        } else if (id == R.id.tv_players) {
            choose(false, REQUEST_PLAYERS);
        } else if (id == R.id.tv_copyTo) {
            choose(false, REQUEST_COPY);
        } else if (id == R.id.btn_save) {
            save();
        }
    }

    private void choose(boolean single, int request) {
        Intent intent = new Intent(URL.APP_PACKAGE_NAME + ".ContactChooserActivity");
        intent.putExtra("isChoonse", true);
        intent.putExtra("isSingle", single);
        startActivityForResult(intent, request);
    }

    /** Picks the date, then (unless all day) the time. */
    private void pick(final Calendar time) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                time.set(year, month, day);
                showTimes();
                if (!allDay.isChecked()) {
                    new TimePickerDialog(CalendarFormActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            time.set(Calendar.HOUR_OF_DAY, hour);
                            time.set(Calendar.MINUTE, minute);
                            showTimes();
                        }
                    }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true).show();
                }
            }
        }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_REPEAT) {
            repeatCode = data.getIntExtra("repeat", 0);
        } else if (requestCode == REQUEST_REMIND) {
            reminder = data.getIntExtra("remind", -1);
        } else {
            String[] uids = data.getStringArrayExtra("uids");
            List<String> chosen = uids == null ? new ArrayList<String>() : Arrays.asList(uids);
            if (requestCode == REQUEST_COMPERE) {
                compereUid = chosen.isEmpty() ? null : chosen.get(0);
            } else {
                List<String> target = requestCode == REQUEST_PLAYERS ? playerUids : copyUids;
                target.clear();
                target.addAll(chosen);
            }
        }
        showTimes();
    }

    void save() {
        String text = subject.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.schedule_subject_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Calendar from = (Calendar) startTime.clone();
        Calendar to = (Calendar) endTime.clone();
        if (allDay.isChecked()) {
            from.set(Calendar.HOUR_OF_DAY, 0);
            from.set(Calendar.MINUTE, 0);
            to.set(Calendar.HOUR_OF_DAY, 23);
            to.set(Calendar.MINUTE, 59);
        }
        if (!to.after(from)) {
            Toast.makeText(this, R.string.schedule_end_before_start, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat(TIME, Locale.getDefault());
        JsonObject description = new JsonObject();
        description.addProperty("detailsStr", encode(details.getText().toString().trim()));
        Map<String, String> map = new HashMap<>();
        map.put("userid", application.getMcUser().getUid());
        map.put("subject", encode(text));
        map.put("description", description.toString());
        map.put("location", encode(place.getText().toString().trim()));
        map.put("starttime", format.format(from.getTime()));
        map.put("endtime", format.format(to.getTime()));
        map.put("isalldayevent", allDay.isChecked() ? "1" : "0");
        map.put("recurringrule", RULES[repeatCode]);
        map.put("reminder", String.valueOf(reminder));
        map.put("instancetype", String.valueOf(instanceType()));
        if (instanceType() == 1) {
            map.put("compere", compereUid == null ? application.getMcUser().getUid() : compereUid);
            map.put("players", TextUtils.join(",", playerUids));
            map.put("copyto", TextUtils.join(",", copyUids));
        }
        Flowable<BaseResult> call;
        if (ucalendarid != 0) {
            map.put("ucalendarid", String.valueOf(ucalendarid));
            call = ScheduleBeanNew.getInstance().getRestClient().updateUserCalendar(map);
        } else {
            call = ScheduleBeanNew.getInstance().getRestClient().addUserCalendar(map);
        }
        final String day = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(from.getTime());
        showLoading();
        addDisposable(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResult>() {
                    @Override
                    public void accept(BaseResult result) throws Exception {
                        hideLoading();
                        if (result != null && result.isSuccess()) {
                            EventBus.getDefault().post(new MdEvent.RequestUpdateScheduleEvent(MdEvent.Status.Success, day));
                            finish();
                        } else {
                            Toast.makeText(CalendarFormActivity.this, result == null ? getString(R.string.schedule_save_fail) : result.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        Toast.makeText(CalendarFormActivity.this, R.string.schedule_save_fail, Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}
