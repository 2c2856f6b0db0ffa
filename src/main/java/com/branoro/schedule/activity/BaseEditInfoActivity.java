package com.branoro.schedule.activity;

import com.branoro.schedule.rest.result.CalendarInfoResult;

/** The detail screens of an entry: the entry they were opened for ("fdid"). */
public class BaseEditInfoActivity extends MdBaseActivity {
    protected CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item;

    protected void getExtras() {
        item = (CalendarInfoResult.DataBean.CalendarsBean.UnitsBean) getIntent().getSerializableExtra("fdid");
    }
}
