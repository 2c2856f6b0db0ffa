/*
 * Shows one feedback record read-only. initViews binds five form views and points the file view at
 * the download URL, and initDatas then fills them from the FeedbackInfo parcel in extra_data1. The
 * back button is the only action, and network results are not handled.
 */
package com.jallatro.task.module.task.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.framework.form.view.InputFormView;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.view.FileFormView;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.model.FeedbackInfo;

public class FeedbackDetailActivity extends BaseActivity implements View.OnClickListener
{

    private InputFormView mCreate;
    private InputFormView mType;
    private InputFormView mTime;
    private InputFormView mContent;
    private FileFormView mFile;

    @Override
    protected int bindLayoutId()
    {
        return R.layout.task_feedback_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        ((TextView) findViewById(R.id.title)).setText("查看反馈");

        mCreate = (InputFormView) findViewById(R.id.create);
        mTime = (InputFormView) findViewById(R.id.create_time);
        mContent = (InputFormView) findViewById(R.id.content);
        mType = (InputFormView) findViewById(R.id.type);
        mFile = (FileFormView) findViewById(R.id.file);

        // A TaskRequestSetting for DOWNLOAD_FILE with null data is built only to read its URL,
        // which serves as the base path for attached images.
        mFile.setImageRelativePath(new TaskRequestSetting(TaskRequestSetting.DOWNLOAD_FILE, null).getUrl());
    }

    @Override
    protected void initEvents()
    {
        findViewById(R.id.LButton).setOnClickListener(this);
    }

    @Override
    protected void initDatas()
    {
        FeedbackInfo taskFeedback = getIntent().getExtras().getParcelable("extra_data1");
        // Without the parcel the fields keep their layout defaults.
        if (taskFeedback != null)
        {
            mCreate.updateContentTvTxtValue(taskFeedback.fdPersonName);
            mType.updateContentTvTxtValue(taskFeedback.fdTypeName);
            mTime.updateContentTvTxtValue(taskFeedback.createDate);
            mContent.updateContentTvTxtValue(taskFeedback.fdContent);
            mFile.coverFileList(taskFeedback.files);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.LButton)
        {
            finish();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response)
    {

    }

}
