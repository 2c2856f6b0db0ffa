/*
 * Collects a leave request. The user picks a leave type on a separate screen, picks start and end
 * times, and may attach files before the form is posted. Requests go out through processNetAction,
 * and each reply comes back in onProcessSuccessResult, which branches on the action id. The chosen
 * type's leaveUnit decides the picker: 1 writes a date and minute straight into the field, while 2
 * picks a date and then asks for that day's work schedule before filling the field. Once both
 * times are filled, the duration is requested again, and attachments are all uploaded before the
 * submit is sent.
 */
package com.jallatro.order.module.apply.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.FileUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.view.picker.num.CustomNumPickerDialog;
import com.framework.view.picker.num.PickerEnum;
import com.google.gson.Gson;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.action.CommonRequestSetting;
import com.jallatro.base.common.logic.FileHttpProcessor;
import com.jallatro.base.common.view.FileFormView;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.logic.ApplyProcessor;
import com.jallatro.order.module.apply.model.LeaveTypeInfo;
import com.jallatro.order.module.apply.model.WorkScheduleInfo;
import com.jallatro.order.module.apply.view.LeaveMorningWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/order/apply/activity/leave_apply", name = "请假申请")
public class LeaveApplyActivity extends BaseActivity {

    private Button mBackBtn;
    private TextView mTypeTv;
    private TextView mStartTimeTv;
    private TextView mEndTimeTv;
    private TextView mDurationTv;
    private EditText mReasonEt;
    private Button mSubmitBtn;
    private FileFormView mFileFormView;
    /**
     * Tells the picker callbacks and the work schedule reply which field to write. Each field's
     * click handler sets it before opening a dialog, and it is read only when the answer arrives.
     */
    private boolean isStartTime = true;
    /**
     * Type returned from LeaveTypeActivity. It stays null until one is picked, and the time
     * pickers and the submit refuse to go on while it is null. Its leaveUnit chooses the picker
     * kind, and its vacationConfigId goes into the duration and submit requests.
     */
    private LeaveTypeInfo mSelectedLeaveTypeInfo;
    /**
     * Kept across taps and overwritten key by key on each submit. When files are attached,
     * workflowAttachments is added only after the last upload reply.
     */
    private Map<String, String> leaveSubmitParams = new HashMap<>();
    /**
     * Number of upload replies the current submit waits for. It is compared with mJSONArray's
     * length to tell when every file has its descriptor.
     */
    private int mFileCount;
    /**
     * Attachment descriptors built from upload replies. A new array is made on each submit.
     */
    private JSONArray mJSONArray;

    public LeaveApplyActivity() {
    }

    /**
     * Launches with no extras, so every field starts empty.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, LeaveApplyActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_leave_apply;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView titleTv = (TextView) findViewById(R.id.title);
        mBackBtn = (Button) findViewById(R.id.LButton);
        mTypeTv = (TextView) findViewById(R.id.type_tv);
        mStartTimeTv = (TextView) findViewById(R.id.start_time_tv);
        mEndTimeTv = (TextView) findViewById(R.id.end_time_tv);
        mDurationTv = (TextView) findViewById(R.id.duration_tv);
        mReasonEt = (EditText) findViewById(R.id.reason_et);
        mFileFormView = (FileFormView) findViewById(R.id.file_form_view);
        mSubmitBtn = (Button) findViewById(R.id.submit_btn);
        titleTv.setText("请假申请");
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leave types are fetched again on every tap. The LEAVE_TYPE reply opens
                // LeaveTypeActivity with that list.
                showLoadingDialog();
                Map<String, String> params = new HashMap<>();
                params.put("userId", UserInfoPreferences.getInstance().getUserId());
                processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.LEAVE_TYPE, params);
            }
        });
        mStartTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No picker opens without a type, because the picker kind depends on its
                // leaveUnit. A leaveUnit other than 1 or 2 opens nothing.
                if (mSelectedLeaveTypeInfo == null) {
                    show("请选择请假类型");
                } else {
                    // Set before the dialog opens so that its callback, or the later work schedule
                    // reply, fills the start field.
                    isStartTime = true;
                    // The current text seeds the picker's starting value and is empty on first
                    // use.
                    String initTime = mStartTimeTv.getText().toString().trim();
                    if (mSelectedLeaveTypeInfo.leaveUnit == 1) {
                        showTimeDialog(initTime);
                    } else if (mSelectedLeaveTypeInfo.leaveUnit == 2) {
                        showDateDialog(initTime);
                    }
                }
            }
        });
        mEndTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedLeaveTypeInfo == null) {
                    show("请选择请假类型");
                } else {
                    // Same flow as the start field, but aimed at the end field.
                    isStartTime = false;
                    String initTime = mEndTimeTv.getText().toString().trim();
                    if (mSelectedLeaveTypeInfo.leaveUnit == 1) {
                        showTimeDialog(initTime);
                    } else if (mSelectedLeaveTypeInfo.leaveUnit == 2) {
                        showDateDialog(initTime);
                    }
                }
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDoubleRequest()) {
                    // Checks run in order: type text, selected type, start time, end time. Only
                    // the first failing check shows a prompt, and nothing is sent.
                    String type = mTypeTv.getText().toString().trim();
                    if (TextUtils.isEmpty(type)) {
                        show("请选择请假类型");
                    } else {
                        // The type label alone is not enough, because the selected info object
                        // supplies vacationConfigId.
                        if (mSelectedLeaveTypeInfo == null) {
                            show("请选择请假类型");
                        } else {
                            String startTime = mStartTimeTv.getText().toString();
                            if (TextUtils.isEmpty(startTime)) {
                                show("请选择请假开始时间");
                            } else {
                                String endTime = mEndTimeTv.getText().toString();
                                if (TextUtils.isEmpty(endTime)) {
                                    show("请选择请假结束时间");
                                } else {
                                    // Both times are sent exactly as displayed, in the format the
                                    // picker or the work schedule branch produced.
                                    leaveSubmitParams.put("vacationConfigId", mSelectedLeaveTypeInfo.vacationConfigId);
                                    leaveSubmitParams.put("leaveStartTimeStr", startTime);
                                    leaveSubmitParams.put("leaveEndTimeStr", endTime);
                                    leaveSubmitParams.put("leaveReason", mReasonEt.getText().toString().trim());
                                    leaveSubmitParams.put("userId", UserInfoPreferences.getInstance().getUserId());
                                    leaveSubmitParams.put("applierId", "");
                                    leaveSubmitParams.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
                                    ArrayList<String> filePaths = mFileFormView.getRequestData();
                                    mFileCount = filePaths.size();
                                    // Attachment counting starts from zero for this submit.
                                    mJSONArray = new JSONArray();
                                    // With files, each one is uploaded and the submit waits for
                                    // the replies. For example, two files give mFileCount 2, and
                                    // LEAVE_SUBMIT is sent when the second descriptor brings the
                                    // array length to 2. The loading dialog opened here stays up
                                    // until the LEAVE_SUBMIT reply or an error reply dismisses it.
                                    if (filePaths != null && mFileCount > 0) {
                                        setLoadingDialogMessage(R.string.submiting);
                                        setLoadingDialogCanelable(false);
                                        showLoadingDialog();
                                        for (String path : filePaths) {
                                            // The file length is sent along with the path. The
                                            // upload reply handler stores request.getOtherData()
                                            // as fileSize.
                                            processNetAction(FileHttpProcessor.getInstance(), CommonRequestSetting.MULTIPART_FILE_UPLOAD, path, FileUtils.getFileLength(path));
                                        }
                                    } else {
                                        // Without files, the attachment field is an empty string
                                        // and the form is posted at once as a Gson JSON string of
                                        // the map.
                                        leaveSubmitParams.put("workflowAttachments", "");
                                        showLoadingDialog();
                                        processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.LEAVE_SUBMIT, new Gson().toJson(leaveSubmitParams));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        mStartTimeTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every text change, including setText from the pickers and the schedule
                // reply. Clearing a field produces empty text, so clearing never triggers a
                // request. The duration is asked for only when both times and a type are present.
                if (!TextUtils.isEmpty(s)) {
                    String endTime = mEndTimeTv.getText().toString().trim();
                    if (!TextUtils.isEmpty(endTime) && mSelectedLeaveTypeInfo != null) {
                        requestLeaveDuration();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEndTimeTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the start watcher, so whichever field is filled second triggers the
                // duration request.
                if (!TextUtils.isEmpty(s)) {
                    String startTime = mStartTimeTv.getText().toString().trim();
                    if (!TextUtils.isEmpty(startTime) && mSelectedLeaveTypeInfo != null) {
                        requestLeaveDuration();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initDatas() {
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // A non-zero result code is handled the same way for every action: the dialog closes and
        // the server's description is shown. For an upload, that reply then adds no descriptor.
        if (response.getResultCode() != 0) {
            dismissLoadingDialog();
            show(response.getResultDesc());
        } else {
            if (request.getActionId() == ApplyRequestSetting.LEAVE_TYPE) {
                dismissLoadingDialog();
                if (response.getResultData() != null) {
                    // The reply data is cast to a list of LeaveTypeInfo without a check.
                    List<LeaveTypeInfo> leaveTypes = (List<LeaveTypeInfo>) response.getResultData();
                    if (leaveTypes != null && leaveTypes.size() > 0) {
                        // 把已选择的类型恢复选中状态
                        if (mSelectedLeaveTypeInfo != null) {
                            for (LeaveTypeInfo leaveType : leaveTypes) {
                                if (TextUtils.equals(mSelectedLeaveTypeInfo.vacationConfigId, leaveType.vacationConfigId)) {
                                    leaveType.isSelected = true;
                                } else {
                                    leaveType.isSelected = false;
                                }
                            }
                        }
                        // The picked type comes back in onActivityResult under
                        // LeaveTypeActivity.REQUEST_CODE.
                        LeaveTypeActivity.startForResult(this, leaveTypes);
                    } else {
                        show("没有请假类型");
                    }
                }
            } else if (request.getActionId() == ApplyRequestSetting.WORK_SCHEDULE) {
                dismissLoadingDialog();
                if (response.getResultData() != null) {
                    try {
                        // The day is parsed back out of this request's own JSON body. The schedule
                        // reply is used only for its isTwoCase flag.
                        String requestData = (String) request.getRequestData();
                        JSONObject obj = new JSONObject(requestData);
                        final String workDay = obj.optString("workDay");
                        WorkScheduleInfo workScheduleInfo = (WorkScheduleInfo) response.getResultData();
                        // When isTwoCase is set, the user picks from LeaveMorningWindow, and the
                        // field gets workDay, a space and that choice. Otherwise the field gets
                        // the bare date.
                        if (workScheduleInfo.isTwoCase) {
                            LeaveMorningWindow window = new LeaveMorningWindow(this);
                            window.setSelectedResultListener(new LeaveMorningWindow.SelectedResultListener() {
                                @Override
                                public void selectedResult(String result) {
                                    // isStartTime is read when the window answers, not when it
                                    // opened.
                                    if (isStartTime) {
                                        mStartTimeTv.setText(workDay + " " + result);
                                    } else {
                                        mEndTimeTv.setText(workDay + " " + result);
                                    }
                                }
                            });
                            window.showWindow();
                        } else {
                            if (isStartTime) {
                                mStartTimeTv.setText(workDay);
                            } else {
                                mEndTimeTv.setText(workDay);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (request.getActionId() == CommonRequestSetting.MULTIPART_FILE_UPLOAD) {
                // Each upload reply with data adds one descriptor holding the name, the server
                // path, the type and the size.
                if (response.getResultData() != null) {
                    try {
                        String filePath = (String) response.getResultData();
                        JSONObject itemObj = new JSONObject();
                        itemObj.put("fileName", FileUtils.getFileName(filePath));
                        itemObj.put("filePath", filePath);
                        itemObj.put("fileType", FileUtils.getFileTypeString(filePath));
                        itemObj.put("fileSize", request.getOtherData());
                        mJSONArray.put(itemObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Checked after every upload reply. The submit goes out when the array length
                // equals mFileCount, using the same map filled in the submit handler.
                if (mJSONArray.length() == mFileCount) {
                    // 文件上传完毕
                    leaveSubmitParams.put("workflowAttachments", mJSONArray.toString());
                    processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.LEAVE_SUBMIT, new Gson().toJson(leaveSubmitParams));
                }
            } else if (request.getActionId() == ApplyRequestSetting.LEAVE_SUBMIT) {
                // After a successful submit, the server message is shown and the screen closes.
                dismissLoadingDialog();
                show(response.getResultDesc());
                finish();
            } else if (request.getActionId() == ApplyRequestSetting.LEAVE_DURATION) {
                dismissLoadingDialog();
                if (response.getResultData() != null) {
                    String leaveDuration = (String) response.getResultData();
                    // The duration is shown as the server formats it. A null reply leaves the old
                    // text in place.
                    mDurationTv.setText(leaveDuration);
                }
            }
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // After the base handling, a failed upload also calls cancelRequest with an empty string.
        // Other failures get only the base handling.
        super.onProcessFailResult(request, response);
        if (request.getActionId() == CommonRequestSetting.MULTIPART_FILE_UPLOAD) {
            cancelRequest("");
        }
    }

    /**
     * Sends the untrimmed text of both fields together with the selected type's id. Both text
     * watchers check that the type and both fields are set before calling it.
     */
    private void requestLeaveDuration() {
        String startTime = mStartTimeTv.getText().toString();
        String endTime = mEndTimeTv.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserInfoPreferences.getInstance().getUserId());
        params.put("vacationConfigId", mSelectedLeaveTypeInfo.vacationConfigId);
        params.put("leaveStartTimeStr", startTime);
        params.put("leaveEndTimeStr", endTime);
        processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.LEAVE_DURATION, params);
    }

    /**
     * Date-only picker used when leaveUnit is 2; the hour and minute arguments are ignored. The
     * picked date is not written to the field. It goes into a WORK_SCHEDULE request, and the field
     * is filled when that reply arrives.
     */
    private void showDateDialog(String initTime) {
        new CustomNumPickerDialog(this, R.style.CustomDialog, null, PickerEnum.YYYYMMDD,
                new CustomNumPickerDialog.NumPickerListener() {
                    @Override
                    public void timeSelectedCallBack(String year, String month, String day, String hour, String minute) {
                        String result = year + "-" + month + "-" + day;
                        showLoadingDialog();
                        Map<String, String> params = new HashMap<>();
                        params.put("userId", UserInfoPreferences.getInstance().getUserId());
                        params.put("workDay", result);
                        // Sent as a JSON string rather than a map because the reply branch parses
                        // workDay back out of getRequestData.
                        processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.WORK_SCHEDULE, new Gson().toJson(params));
                    }
                }, initTime).show();
    }

    /**
     * Date-and-time picker used when leaveUnit is 1. The joined value goes straight into the field
     * chosen by isStartTime, and that change fires the field's watcher, which may request the
     * duration.
     */
    private void showTimeDialog(String initTime) {
        new CustomNumPickerDialog(this, R.style.CustomDialog, null, PickerEnum.YYYYMMDDHHMM,
                new CustomNumPickerDialog.NumPickerListener() {
                    @Override
                    public void timeSelectedCallBack(String year, String month, String day, String hour, String minute) {
                        String result = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                        if (isStartTime) {
                            mStartTimeTv.setText(result);
                        } else {
                            mEndTimeTv.setText(result);
                        }
                    }
                }, initTime).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes nothing.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == LeaveTypeActivity.REQUEST_CODE) {
                LeaveTypeInfo leaveType = (LeaveTypeInfo) data.getSerializableExtra("leaveType");
                // Fields are cleared only when a type was already chosen and the new id differs. A
                // first choice, or picking the same type again, keeps any times. Clearing sets
                // empty text, so the watchers send no duration request.
                if (mSelectedLeaveTypeInfo != null && !TextUtils.equals(mSelectedLeaveTypeInfo.vacationConfigId, leaveType.vacationConfigId)) {
                    // 如果与之前选择的类型不同，把时间 和 天数 清空
                    mStartTimeTv.setText("");
                    mEndTimeTv.setText("");
                    mDurationTv.setText("");
                }
                // Stored before the label is set so later picker taps use the new leaveUnit.
                mSelectedLeaveTypeInfo = leaveType;
                mTypeTv.setText(mSelectedLeaveTypeInfo.vacationTypeName);
            } else {
                // Any other request code is handed to the attachment view.
                mFileFormView.callBackFromActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
