/*
 * Collects a check or completion verdict for one plan or task and posts it through TaskProcessor.
 * initViews reads the source, the id and an optional end time from the intent extras and sets the
 * score to 6.0. initEvents makes the four result views act as one single-choice group whose tag
 * becomes exeStatus. Submit requires a chosen result, and requestCheck then requires a non-empty
 * remark before it builds the JSON for the matching action and shows a loading dialog. A zero
 * result code for any of the three check actions sets RESULT_OK and closes the screen; other codes
 * only show the description.
 */
package com.jallatro.task.module.task.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.picker.num.CustomNumPickerDialog;
import com.framework.view.picker.num.PickerEnum;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil.TaskSource;

/**
 * Screen for checking a plan (source PLAN), checking a task (TASK) or completing a plan (COMPLETE_PLAN),
 * chosen by "extra_data1". It submits a remark and a result, and for PLAN and TASK also a score.
 */
public class CheckPlanTaskActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Toggled by the handle image. When it is true and the radio tagged "2" is chosen, the request
     * carries isBack "1" and the deadline as expDate.
     */
    private boolean isBack = false;
    private int mSource;
    private String mId;

    private EditText remark;

    private TextView chooseNum;
    private TextView deadTime;
    private ImageView handle;
    /**
     * Created only when extra_data3 holds a non-empty end time. A null value also keeps the
     * dead_time click from opening anything and stops the radio listener from touching the goon
     * and dead_line rows.
     */
    private CustomNumPickerDialog timeDialog;
    /**
     * Boxed Double, so initViews must set it before the plus and less handlers unbox it. It starts
     * at 6.0 and moves in 0.5 steps between 0 and 10.
     */
    private Double score;
    /**
     * View id of the chosen result radio, or 0 while none is chosen. Submit refuses to send while
     * it is 0.
     */
    @IdRes
    private int mCheckId = 0;

    @Override
    protected int bindLayoutId()
    {
        return R.layout.task_check;
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {

        // Callers must supply extras; getExtras() returning null would fail here, before any view
        // is bound.
        mSource = getIntent().getExtras().getInt("extra_data1");
        remark = (EditText) findViewById(R.id.remark);
        chooseNum = (TextView) findViewById(R.id.choosedNums);
        deadTime = (TextView) findViewById(R.id.dead_time);

        handle = (ImageView) findViewById(R.id.handle);

        mId = getIntent().getExtras().getString("extra_data2");
        // The score row is shown only for PLAN and TASK, and only those two send a score.
        if (mSource == TaskSource.PLAN) // 计划
        {
            findViewById(R.id.scorell).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.title)).setText(R.string.task_check_plan);
        }
        else if (mSource == TaskSource.TASK) // 任务
        {
            ((TextView) findViewById(R.id.title)).setText(R.string.task_check_task);
            findViewById(R.id.scorell).setVisibility(View.VISIBLE);
        }
        else if (mSource == TaskSource.COMPLETE_PLAN) // 完成计划
        {
            ((TextView) findViewById(R.id.title)).setText(R.string.task_complete_plan);
            ((TextView) findViewById(R.id.result)).setText(R.string.task_finish_result);
            remark.setHint("请输入完成结论");
        }

        // The score starts at 6.0 for every source, including COMPLETE_PLAN, where the score row
        // stays hidden and no score is sent.
        score = 6.0;
        chooseNum.setText(Double.toString(score));

        String endTime = getIntent().getExtras().getString("extra_data3");
        if (!TextUtils.isEmpty(endTime))
        {
            deadTime.setText(endTime);

            // The picker is seeded with the incoming end time. Its callback rewrites deadTime as
            // year-month-day hour:min, and requestCheck later appends ":00" to that text.
            timeDialog = new CustomNumPickerDialog(CheckPlanTaskActivity.this, null, PickerEnum.YYYYMMDDHHMM,
                    new CustomNumPickerDialog.NumPickerListener()
                    {

                        @Override
                        public void timeSelectedCallBack(String year, String month, String day, String hour, String min)
                        {
                            deadTime.setText(year + "-" + month + "-" + day + " " + hour + ":" + min);
                        }
                    }, endTime);
        }
    }

    @Override
    protected void initEvents()
    {

        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.plus).setOnClickListener(this);
        findViewById(R.id.less).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        handle.setOnClickListener(this);
        deadTime.setOnClickListener(this);

        // Makes plain views behave as a single-choice group by deselecting the previously chosen
        // id before selecting the new one, so at most one shows as selected. Tapping the radio
        // that is already chosen changes nothing.
        View.OnClickListener radioListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                int tmpId = v.getId();
                if (mCheckId != tmpId)
                {
                    if (mCheckId != 0)
                    {
                        findViewById(mCheckId).setSelected(false);
                    }
                    mCheckId = tmpId;
                    v.setSelected(true);
                }

                // Runs only when a deadline was supplied. The goon row appears for radio4 alone,
                // and dead_line appears only if the handle is also open, so switching away from
                // radio4 hides both rows.
                if (null != timeDialog)
                {
                    findViewById(R.id.goon).setVisibility(mCheckId == R.id.radio4 ? View.VISIBLE : View.GONE);
                    findViewById(R.id.dead_line).setVisibility(
                            mCheckId == R.id.radio4 && isBack ? View.VISIBLE : View.GONE);
                }
            }
        };

        View radio1 = findViewById(R.id.radio1);
        View radio2 = findViewById(R.id.radio2);
        View radio3 = findViewById(R.id.radio3);
        View radio4 = findViewById(R.id.radio4);
        radio1.setOnClickListener(radioListener);
        radio2.setOnClickListener(radioListener);
        radio3.setOnClickListener(radioListener);
        radio4.setOnClickListener(radioListener);

        // 标签值即提交的 exeStatus
        radio1.setTag("3");
        radio2.setTag("4");
        radio3.setTag("5");
        radio4.setTag("2");
    }

    @Override
    protected void initDatas()
    {

    }

    @Override
    public void onClick(View v)
    {

        int id = v.getId();
        if (id == R.id.LButton)
        {
            finish();
        }
        else if (id == R.id.plus)
        {
            // Example: from 9.5 one tap gives 10.0, and later taps are ignored. Steps of 0.5 are
            // exact in binary, so the comparison is not thrown off by rounding.
            if (10 > score)
            {
                score += 0.5;
                chooseNum.setText(Double.toString(score));
            }
        }
        else if (id == R.id.less)
        {
            // The floor is 0 here. From 0.5 one tap gives 0.0, and later taps are ignored.
            if (0 < score)
            {
                score -= 0.5;
                chooseNum.setText(Double.toString(score));
            }
        }
        else if (id == R.id.dead_time)
        {
            if (timeDialog != null)
            {
                timeDialog.show();
            }
        }
        else if (id == R.id.handle)
        {
            // This shows dead_line whichever radio is chosen, but requestCheck sends isBack "1"
            // only when the tag is "2".
            isBack = !isBack;
            handle.setImageResource(isBack ? R.drawable.btn_handle_open : R.drawable.btn_handle_close);
            findViewById(R.id.dead_line).setVisibility(isBack ? View.VISIBLE : View.GONE);
        }
        else if (id == R.id.submit)
        {
            if (mCheckId == 0)
            {
                show("请选择核查结果");
            }
            else
            {
                // Remark validation happens inside requestCheck, after this check that a result
                // was chosen.
                requestCheck(0);
            }
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response)
    {
        dismissLoadingDialog();
        // On success, any action id other than the three check actions is ignored and the screen
        // stays open.
        if (response.getResultCode() == 0)
        {
            if (request.getActionId() == TaskRequestSetting.CHECK_PLAN
                    || request.getActionId() == TaskRequestSetting.COMPLETE_PLAN
                    || request.getActionId() == TaskRequestSetting.CHECK_TASK)
            {
                show(response.getResultDesc());
                // RESULT_OK is set before finish so that a caller that used startActivityForResult
                // receives it.
                setResult(RESULT_OK);
                finish();
            }
        }
        else
        {
            show(response.getResultDesc());
        }
    }

    /**
     * isFinishTask is sent only for source PLAN, and submit always passes 0.
     */
    private void requestCheck(int isFinishTask)
    {
        JSONObject requestData = new JSONObject();
        try
        {
            String remarks = remark.getText().toString();
            // An empty remark only shows a prompt. No request is sent and no loading dialog
            // appears.
            if (TextUtils.isEmpty(remarks))
            {
                show(R.string.task_check_remark);
            }
            else
            {
                requestData.put("checkRemark", remarks);

                // mCheckId is non-zero here because onClick checks it first, and the tag is the
                // string set in initEvents.
                String resultId = (String) findViewById(mCheckId).getTag();
                requestData.put("exeStatus", resultId); // 核查结果

                // When this branch is taken, the picker's minute-precision text is extended with a
                // ":00" seconds field to form expDate.
                if ("2".equals(resultId) && isBack) // 继续下达
                {
                    requestData.put("isBack", "1");
                    requestData.put("expDate", deadTime.getText() + ":00");
                }
                else
                {
                    requestData.put("isBack", "0");
                }
                if (mSource == TaskSource.PLAN) // 计划
                {
                    requestData.put("planId", mId);
                    requestData.put("isFinishTask", isFinishTask);

                    // The score is read from the displayed text, such as "6.0", rather than from
                    // the score field.
                    requestData.put("planScore", chooseNum.getText().toString());
                    processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.CHECK_PLAN, requestData);
                }
                else if (mSource == TaskSource.TASK) // 任务
                {
                    requestData.put("taskId", mId);
                    requestData.put("taskScore", chooseNum.getText().toString());
                    processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.CHECK_TASK, requestData);
                }
                else if (mSource == TaskSource.COMPLETE_PLAN) // 完成计划
                {
                    requestData.put("planId", mId);
                    processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.COMPLETE_PLAN, requestData);
                }

                // The loading dialog is created and shown only after the request has been
                // dispatched.
                createLoadingDialog(true, R.string.loading);
                showLoadingDialog();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

}
