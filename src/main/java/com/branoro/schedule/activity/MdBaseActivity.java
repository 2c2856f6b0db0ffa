package com.branoro.schedule.activity;

import com.branoro.commonui.activity.BaseActivity;

/** The schedule screens' base. */
public class MdBaseActivity extends BaseActivity {
}
