/*
 * Uploads a list of locally stored records to the server one at a time, showing success and
 * failure counts and a progress bar while it runs. show() starts the run. For each record,
 * submitRecord first sends a multipart upload of any image paths listed under
 * "needUploadImgPaths". The upload's success response swaps those paths for the returned
 * comma-joined "files" value and resubmits the same record. The submit response, or any failure,
 * marks the record, advances to the next one and continues until the list ends. dismiss() then
 * asks for every record marked submitted to be deleted from local storage.
 */
package com.jallatro.task.module.task.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NetworkUtils;
import com.jallatro.base.base.BaseNetDialog;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.provider.LocalRecordData;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitProgressDialog extends BaseNetDialog
{
    protected TextView mLBtn;
    protected TextView mRBtn;
    private ProgressBar mProgressBar;
    protected TextView mWaitTv;
    protected TextView mOKTipTv;
    protected TextView mCountTv;
    protected TextView mOKTv;
    protected TextView mFailTv;
    /**
     * Records are processed in list order, and each one's submited flag is set from its last
     * response.
     */
    private ArrayList<LocalRecordData> mNeedSubmitRecords;
    /**
     * Index of the record now being sent; it only advances after that record's final response,
     * whether success or failure, so every record before it is already counted.
     */
    private int mSubmitingRecordIndex;
    private int mOKCount;
    private int mFailCount;
    /**
     * True while the run should keep sending; false pauses it, because submitRecord then sends
     * nothing and updateUiByStatus switches to the paused layout.
     */
    private boolean mIsSubmiting=true;
    /**
     * True while a request for the current record is awaiting its response. Its response starts
     * the next request, so submitRecord sends nothing while it is true.
     */
    private boolean mRequestPending;

    public SubmitProgressDialog(Context context,ArrayList<LocalRecordData> needSubmitRecords)
    {
        super(context, R.style.customDialog);
        this.mNeedSubmitRecords=needSubmitRecords;
    }

    @Override
    protected int bindLayoutId()
    {
        return R.layout.view_submit_progress_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        mLBtn=(TextView)findViewById(R.id.alert_lbtn);
        mRBtn=(TextView)findViewById(R.id.alert_rbtn);
        mProgressBar=(ProgressBar)findViewById(R.id.progress);
        mWaitTv=(TextView) findViewById(R.id.wait);
        mOKTipTv=(TextView) findViewById(R.id.oktip);
        mCountTv=(TextView) findViewById(R.id.count);
        mOKTv=(TextView) findViewById(R.id.ok);
        mFailTv=(TextView) findViewById(R.id.fail);
        // A null list shows a total of 0.
        mCountTv.setText("总数\r\n"+Integer.toString(mNeedSubmitRecords==null?0:mNeedSubmitRecords.size()));
        mOKTv.setText("成功\r\n"+mOKCount);
        mFailTv.setText("失败\r\n"+mFailCount);
    }

    @Override
    protected void initEvents()
    {
        if(mLBtn!=null)
        {
            mLBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // While submitting, a click pauses the run; while paused, a click dismisses
                    // the dialog and then still flips the flag and refreshes the views.
                    if(!mIsSubmiting)
                    {
                        SubmitProgressDialog.this.dismiss();
                    }
                    mIsSubmiting=!mIsSubmiting;
                    updateUiByStatus();
                }
            });
        }
        if(mRBtn!=null)
        {
            mRBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Resumes from the current index; if an earlier request is still pending,
                    // submitRecord sends nothing and that request's response continues the run.
                    if(!mIsSubmiting)
                    {
                        mIsSubmiting=true;
                    }
                    submitRecord();
                    updateUiByStatus();

                }
            });
        }
    }

    /**
     * Each view is shown in exactly one of the two states: the counts, progress bar and wait text
     * while submitting; the resume button and summary tips while paused.
     */
    private void updateUiByStatus()
    {
        mRBtn.setVisibility(mIsSubmiting?View.GONE:View.VISIBLE);
        findViewById(R.id.count_ll).setVisibility(mIsSubmiting?View.VISIBLE:View.GONE);
        mProgressBar.setVisibility(mIsSubmiting?View.VISIBLE:View.GONE);
        mWaitTv.setVisibility(mIsSubmiting?View.VISIBLE:View.GONE);
        mOKTipTv.setVisibility(mIsSubmiting?View.GONE:View.VISIBLE);
        mOKTipTv.setText("已成功上传"+mOKCount+"条记录单的数据");
        findViewById(R.id.tip1).setVisibility(mIsSubmiting?View.GONE:View.VISIBLE);
        findViewById(R.id.tip2).setVisibility(!mIsSubmiting?View.VISIBLE:View.GONE);
    }

    @Override
    protected void initDatas()
    {

    }

    private void updateSucsuss()
    {
        mOKCount++;
        mOKTv.setText("成功\r\n"+mOKCount);
        updateProgress();
    }

    private void updateFail()
    {
        mFailCount++;
        mFailTv.setText("失败\r\n"+mFailCount);
        updateProgress();
    }

    private void updateProgress()
    {
        // Finished records as a whole percentage, e.g. 3 done out of 7 gives 300/7 = 42; it is
        // only reached after a response, so the list is non-empty here.
        int p=(mOKCount+mFailCount)*100/mNeedSubmitRecords.size();
        if(p>100)
        {
            p=100;
        }
        mProgressBar.setProgress(p);
        mWaitTv.setText("已完成"+p+"%，请耐心等待...");
    }

    private void submitRecord()
    {
        // Sends only when a record remains at the current index, the run is not paused and no
        // request is awaiting a response.
        if(mNeedSubmitRecords!=null && mNeedSubmitRecords.size()>0 && mNeedSubmitRecords.size()>mSubmitingRecordIndex && mIsSubmiting && !mRequestPending)
        {
            // Without a network nothing is sent and the index stays put, so a later call retries
            // the same record.
            if(!NetworkUtils.isAvailableInternet(getContext()))
            {
                show("客户端无有效网络连接");
            }
            else
            {
                LocalRecordData record=mNeedSubmitRecords.get(mSubmitingRecordIndex);
                JSONObject recordJson=record.recordData;
                // Only non-empty path arrays trigger an upload; otherwise the record JSON is
                // submitted as it is.
                JSONArray array=recordJson.optJSONArray("needUploadImgPaths");
                ArrayList<String> imgs=new ArrayList<String>();
                if(array!=null && array.length()>0)
                {
                    for(int i=0;i<array.length();i++){
                        imgs.add(array.optString(i));
                    }
                }
                if(imgs.size()>0)
                {
                    mRequestPending=true;
                    // The record index rides along as the request's other data so the upload
                    // response can update that record.
                    processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.MULTIPART_FILE_UPLOAD,imgs,mSubmitingRecordIndex);
                }
                else
                {
                    mRequestPending=true;
                    processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUALITY_SUBMIT_RECORD,recordJson);
                }
            }
        }
    }

    /**
     * Collects the _id of every record whose submited flag is set and hands the list to the
     * processor's local delete action; this runs on every dismiss, including one from the paused
     * state.
     */
    private void clearSubmitedRecords()
    {
        if(mNeedSubmitRecords!=null && mNeedSubmitRecords.size()>0)
        {
            ArrayList<Integer> ids=new ArrayList<Integer>();
            for(LocalRecordData record:mNeedSubmitRecords)
            {
                if(record.submited){
                    ids.add(record._id);
                }
            }
            processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.DELETE_LOCAL_RECORDS_DB,ids);
        }
    }

    @Override
    public void show()
    {
        // The flag must be set before submitRecord, which refuses to send while it is false.
        mIsSubmiting=true;
        super.show();
        submitRecord();
    }

    @Override
    public void dismiss()
    {
        mIsSubmiting=false;
        clearSubmitedRecords();
        super.dismiss();
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response)
    {
        // Pending is cleared before any follow-up so that the submitRecord calls below are allowed
        // to send.
        if(TaskRequestSetting.MULTIPART_FILE_UPLOAD==request.getActionId() || TaskRequestSetting.QUALITY_SUBMIT_RECORD==request.getActionId())
        {
            mRequestPending=false;
        }
        if(response.getResultCode()==0)
        {
            if(TaskRequestSetting.MULTIPART_FILE_UPLOAD==request.getActionId())
            {
                // The returned paths are joined with commas, e.g. ["a.jpg","b.jpg"] becomes
                // "a.jpg,b.jpg".
                ArrayList<String> mNetPaths= (ArrayList<String>) response.getResultData();
                if(mNetPaths!=null && mNetPaths.size()>0)
                {
                    StringBuilder sb=new StringBuilder();
                    for(int i=0;i<mNetPaths.size();i++)
                    {
                        if(i==0)
                        {
                            sb.append(mNetPaths.get(i));
                        }
                        else
                        {
                            sb.append(",").append(mNetPaths.get(i));
                        }
                    }
                    int index=(Integer)request.getOtherData();
                    try
                    {
                        mNeedSubmitRecords.get(index).recordData.remove("needUploadImgPaths");
                        mNeedSubmitRecords.get(index).recordData.put("files",sb.toString());
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // The index is not advanced here; submitRecord reads the same record again,
                    // finds no image paths now, and sends the record submission.
                    submitRecord();
                }
            }
            else if(TaskRequestSetting.QUALITY_SUBMIT_RECORD==request.getActionId())
            {
                mNeedSubmitRecords.get(mSubmitingRecordIndex).submited=true;
                mSubmitingRecordIndex++;
                updateSucsuss();
                if(mSubmitingRecordIndex<mNeedSubmitRecords.size())
                {
                    submitRecord();
                }
                else
                {
                    // After the last record, shows the server message and dismisses, which deletes
                    // the submitted records locally.
                    show(response.getResultDesc());
                    dismiss();
                }
            }
        }
        else
        {
            // A non-zero result code fails the current record whichever step returned it, and the
            // run moves on to the next record.
            show(response.getResultDesc());
            if(TaskRequestSetting.MULTIPART_FILE_UPLOAD==request.getActionId() || TaskRequestSetting.QUALITY_SUBMIT_RECORD==request.getActionId())
            {
                mNeedSubmitRecords.get(mSubmitingRecordIndex).submited=false;
                mSubmitingRecordIndex++;
                updateFail();
                if(mSubmitingRecordIndex<mNeedSubmitRecords.size())
                {
                    submitRecord();
                }
                else
                {
                    dismiss();
                }
            }
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response)
    {
        super.onProcessFailResult(request,response);
        // A failed request is handled like a non-zero result: the record is marked unsubmitted,
        // counted as a failure and skipped.
        if(TaskRequestSetting.MULTIPART_FILE_UPLOAD==request.getActionId() || TaskRequestSetting.QUALITY_SUBMIT_RECORD==request.getActionId())
        {
            mRequestPending=false;
            mNeedSubmitRecords.get(mSubmitingRecordIndex).submited=false;
            mSubmitingRecordIndex++;
            updateFail();
            if(mSubmitingRecordIndex<mNeedSubmitRecords.size())
            {
                submitRecord();
            }
            else
            {
                dismiss();
            }
        }
    }
}
