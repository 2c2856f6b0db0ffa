/*
 * Confirms completion of one task item, received as a TaskInfo parcel, as either normal or
 * abnormal, and attaches a score for abnormal. The score stepper starts at 1.0 and moves in 0.5
 * steps between 0.5 and 10, while the normal and abnormal buttons only show or hide its row.
 * Confirm opens a non-cancelable dialog whose positive button calls requestCompleteItem, which
 * writes the result into the TaskInfo and posts it. On a zero result code the screen closes.
 */
package com.jallatro.task.module.task.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.TaskInfo;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CompleteItemActivity extends BaseActivity implements View.OnClickListener
{

    private TextView chooseNum;
    private Double score;
    /**
     * Parcel from extra_data1. requestCompleteItem overwrites its finishResult and finishScore
     * before sending.
     */
    private TaskInfo mTaskItem;
    private RadioGroup mConclusion;

    @Override
    protected int bindLayoutId()
    {
        return R.layout.task_complete_item;
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        ((TextView) findViewById(R.id.title)).setText("确认结果");

        mTaskItem = getIntent().getParcelableExtra("extra_data1");

        mConclusion = (RadioGroup) findViewById(R.id.conclusion);
        chooseNum = (TextView) findViewById(R.id.choosedNums);
        // Starting at 1.0 with a floor of 0.5 keeps an abnormal score above zero.
        score = 1.0;
        chooseNum.setText(Double.toString(score));
    }

    @Override
    protected void initEvents()
    {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.normal).setOnClickListener(this);
        findViewById(R.id.abnormal).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.plus).setOnClickListener(this);
        findViewById(R.id.less).setOnClickListener(this);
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
            if (10 > score)
            {
                score += 0.5;
                chooseNum.setText(Double.toString(score));
            }
        }
        else if (id == R.id.less)
        {
            // The floor differs from the check screen: from 1.0 one tap gives 0.5, and later taps
            // are ignored.
            if (0.5 < score)
            {
                score -= 0.5;
                chooseNum.setText(Double.toString(score));
            }
        }
        else if (id == R.id.normal)
        {
            findViewById(R.id.scorell).setVisibility(View.GONE);
        }
        else if (id == R.id.abnormal)
        {
            findViewById(R.id.scorell).setVisibility(View.VISIBLE);
        }
        else if (id == R.id.confirm)
        {
            // isCancelable(false) forces an explicit choice. The negative button does nothing,
            // which leaves the screen as it was.
            new JallatroAlertDialog.Builder(this).content("是否确定已完成").lbtn(findString(R.string.cancel))
                    .rbtn(findString(R.string.ok)).isCancelable(false).listener(new OnDailogListener()
                    {

                        @Override
                        public void onPositiveButton()
                        {
                            requestCompleteItem();
                        }

                        @Override
                        public void onNegativeButton()
                        {

                        }
                    }).build().show();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response)
    {
        dismissLoadingDialog();
        // Non-zero result codes only dismiss the loading dialog; the screen stays open and no
        // message is shown.
        if (response.getResultCode() == 0)
        {
            if (request.getActionId() == TaskRequestSetting.TASK_ITEM_COMPLETE)
            {
                show(response.getResultDesc());
                finish();
            }
        }
    }

    private void requestCompleteItem()
    {
        // Anything other than abnormal, including no checked button, counts as normal, with result
        // "1" and an empty score.
        int id = mConclusion.getCheckedRadioButtonId();
        if (id == R.id.abnormal)
        {
            mTaskItem.finishResult = "2";
            mTaskItem.finishScore = chooseNum.getText().toString();
        }
        else
        {
            mTaskItem.finishResult = "1";
            mTaskItem.finishScore = "";
        }

        JSONObject requestData = new JSONObject();

        try
        {
            requestData.put("taskId", mTaskItem.taskId);
            requestData.put("itemId", mTaskItem.itemId);
            requestData.put("finishResult", mTaskItem.finishResult);
            requestData.put("finishScore", mTaskItem.finishScore);

            // Unlike the check screen, this screen shows the loading dialog before the request is
            // dispatched.
            showLoadingDialog();
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.TASK_ITEM_COMPLETE, requestData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

}
