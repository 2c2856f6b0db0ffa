/*
 * Offers repeat-cycle choices and returns the picked one as an int under the key repeat. Tapping
 * tv_time, tv_day, tv_week or tv_month sends 0, 1, 2 or 3 with RESULT_OK and finishes the screen.
 * Leaving with back sends no result data.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.R2;

public class RepeatCycleActivity extends MdBaseActivity {


    CommonApplication application;
    @BindView(R2.id.tv_time)
    TextView tv_time;
    @BindView(R2.id.tv_day)
    TextView tv_day;
    @BindView(R2.id.tv_week)
    TextView tv_week;
    @BindView(R2.id.tv_month)
    TextView tv_month;
    @BindView(R2.id.tv_custom)
    TextView tv_custom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_cycle);
        ButterKnife.bind(this);
        // Listeners are attached only to rows that were bound; tv_custom gets none here.
        if(tv_time != null)
            tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTime();
            }
        });
        if(tv_day != null)
            tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDay();
            }
        });
        if(tv_week != null)
            tv_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickWeek();
            }
        });
        if(tv_month != null)
            tv_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMonth();
            }
        });
        afterViews();
    }

    void afterViews() {
        application = (CommonApplication) getApplication();
        getCustomActionBar().setTitle("重复周期");
    }


    /**
     * The codes 0 to 3 are the whole contract with the caller, so changing one here changes what
     * the caller receives.
     */
    void clickTime() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 0);
        setResult(RESULT_OK, intent);
        finish();
    }


    void clickDay() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 1);
        setResult(RESULT_OK, intent);
        finish();
    }


    void clickWeek() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 2);
        setResult(RESULT_OK, intent);
        finish();
    }

    void clickMonth() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 3);
        setResult(RESULT_OK, intent);
        finish();
    }
}
