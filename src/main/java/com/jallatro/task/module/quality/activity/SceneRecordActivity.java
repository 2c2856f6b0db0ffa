/*
 * Lets a user fill in one scene record for a quality inspection instance, then either submits it
 * online or saves it locally when working offline. Intent extras read in initDatas set the offline
 * flag, the score mode and the business type. initDatas also starts the rule, config and template
 * lookups, whose replies arrive in onProcessSuccessResult and fill pickers, defaults and the
 * deduction cap. The normal/abnormal choice and the work-order switch feed updateStatus, which
 * shows or hides fields. On submit, pending images are uploaded first when online, and the upload
 * reply calls submitRecord again to build and send the record.
 */
package com.jallatro.task.module.quality.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.form.listener.OnFormViewCheckListener;
import com.framework.form.listener.OnFormViewClickListener;
import com.framework.form.view.EnumFormView;
import com.framework.form.view.InputFormView;
import com.framework.form.view.SelectFormView;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.BarUtils;
import com.framework.lib.util.NetworkUtils;
import com.framework.view.picker.num.CustomNumPickerDialog;
import com.framework.view.picker.num.PickerEnum;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.view.AddSubView;
import com.jallatro.base.common.view.ImageFormView;
import com.jallatro.base.common.view.levelselector.bean.FileBean;
import com.jallatro.base.common.view.levelselector.popwindow.BaseLevelSelectorWindow;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.module.order.model.ServiceSubTemplateInfoV2;
import com.jallatro.order.module.order.model.ServiceTemplateInfoV2;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.model.RecordInfo;
import com.jallatro.task.module.quality.model.TaskRuleConfig;
import com.jallatro.task.module.quality.provider.LocalRecordData;
import com.jallatro.task.module.quality.provider.TaskPreferences;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.IdValueInfo;
import com.jallatro.task.module.task.view.ChoiceWindow;
import com.jallatro.task.module.task.view.OnChoosedListener;
import com.jallatro.task.module.task.view.RectificationWindow;
import com.jallatro.task.module.task.view.SelectQuestionWindow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneRecordActivity extends BaseActivity implements View.OnClickListener, OnFormViewClickListener
{
    /**
     * Index 0 means a normal record. initViews preselects index 1, so a new record starts in the
     * abnormal layout.
     */
    private EnumFormView mRecordTypeEfv;// 场景记录类型
    private ImageFormView mAddImgFv;
    private InputFormView mLocationIfv, mProblemDescIfv, mRemarkIfv, mQuestionCauseIfv, mSuggestIfv;
    /**
     * Set up in initEvents with a range of 0.1 to 100, step 0.5 and a start of 1. The maximum is
     * lowered later by the intent when offline, or by the sub-score reply when online.
     */
    private AddSubView mSubScore;// 减分项
    private SelectFormView mProblemTypeSfv, mRiskLevelSfv, mDiffcultySfv, mTimeSfv, mProcessSfv, mServiceSfv;
    private ImageView mOrderHandle;// 工单处理
    /**
     * Read by updateStatus and submitRecord; sent as recordResult "1" when true and "0" otherwise.
     */
    private boolean mIsNormal = false;// 记录正常
    /**
     * Flipped by the order_handle button. While true, submitRecord refuses to send unless both a
     * process and a business type are chosen.
     */
    private boolean mIsSubmitOrder = false;// 提交工单
    /**
     * mBussType holds the extra_from value: "6" selects the environment submit path and hides the
     * record type and problem type, and the four quality_*_local values make the screen offline.
     */
    private String mInstId, mStandardId, mScoreMode, mBussType, mOrganId;
    private ArrayList<ServiceTemplateInfoV2> mTemplateDatas;// 流程数据
    private ArrayList<ServiceSubTemplateInfoV2> mSubTemplateDatas;// 业务类型数据
    /**
     * Its templateInstId keys the business type query. Choosing a different process replaces it
     * and clears mBussiType.
     */
    private ServiceTemplateInfoV2 mTemplate;// 流程
    private ServiceSubTemplateInfoV2 mBussiType;// 业务类型
    private RectificationWindow mTemplateWindow;// 弹框
    private RectificationWindow mSubTempltateWindow;// 弹框
    /**
     * Stays null until the RECTIFY_DIFFICULTY config reply arrives. Until then, clicks on the
     * difficulty field are ignored.
     */
    private ChoiceWindow mDifficultyWindow;// 弹框
    private ChoiceWindow mRiskLevelWindow;// 弹框
    private SelectQuestionWindow mSelectQuestionWindow;// 弹框
    private Button mSubmitBtn;
    /**
     * Row id of a reopened local record, parsed from recordId. It stays 0 for a new record and is
     * passed as _id when saving offline.
     */
    private int mRecordDbId;
    private boolean mIsOffLine;
    /**
     * Makes the question window load its data only on the first open; later opens reuse what it
     * already holds.
     */
    private boolean mIsFirstShow = true;


    @Override
    protected int bindLayoutId()
    {
        return R.layout.task_record_submit;
    }


    /**
     * Binds every form view and the right title button, which opens the record list. Preselecting
     * index 1 here means updateStatus later starts from the abnormal layout.
     */
    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        ((TextView)findViewById(R.id.title)).setText(R.string.task_scene_record);
        mRecordTypeEfv = (EnumFormView)findViewById(R.id.record_type_efv);
        mRecordTypeEfv.upDateChooseById(1);
        mSubScore = (AddSubView)findViewById(R.id.add_sub);
        mLocationIfv = (InputFormView)findViewById(R.id.location_ifv);
        mProblemDescIfv = (InputFormView)findViewById(R.id.problem_ifv);
        mRemarkIfv = (InputFormView)findViewById(R.id.remark_ifv);
        mAddImgFv = (ImageFormView)findViewById(R.id.add_file_imgFv);
        mQuestionCauseIfv = (InputFormView)findViewById(R.id.cause_ifv);
        mProblemTypeSfv = (SelectFormView)findViewById(R.id.type_sfv);
        mRiskLevelSfv = (SelectFormView)findViewById(R.id.risk_level_sfv);
        mSuggestIfv = (InputFormView)findViewById(R.id.suggest_ifv);
        mDiffcultySfv = (SelectFormView)findViewById(R.id.difficulty_sfv);
        mTimeSfv = (SelectFormView)findViewById(R.id.time_sfv);
        mOrderHandle = (ImageView)findViewById(R.id.order_handle);
        mProcessSfv = (SelectFormView)findViewById(R.id.process_sfv);
        mServiceSfv = (SelectFormView)findViewById(R.id.service_sfv);
        mSubmitBtn = (Button)findViewById(R.id.submit);
        Button rbtn = (Button)findViewById(R.id.RButton);
        rbtn.setText(R.string.task_record_list);
        rbtn.setVisibility(View.VISIBLE);
        rbtn.setOnClickListener(this);
        // The loading dialog must exist before the show and dismiss calls made by the request
        // methods.
        createLoadingDialog(true, R.string.loading);
        mSelectQuestionWindow = new SelectQuestionWindow(this);

    }


    /**
     * Wires all listeners. The AddSubView setters return the view itself, so the warn listener,
     * change listener and limits are applied in one chain.
     */
    @Override
    protected void initEvents()
    {
        findViewById(R.id.LButton).setOnClickListener(this);
        mRecordTypeEfv.setOnFromViewCheckListener(new OnFormViewCheckListener()
        {
            public void onFormViewCheck(View v, int index)
            {
                // Index 0 is normal. Every change recomputes which fields are shown and required.
                mIsNormal = (index == 0);
                updateStatus();
            }
        });
        mProblemTypeSfv.setOnFromViewClickListener(this);
        mRiskLevelSfv.setOnFromViewClickListener(this);
        mDiffcultySfv.setOnFromViewClickListener(this);
        mTimeSfv.setOnFromViewClickListener(this);
        mProcessSfv.setOnFromViewClickListener(this);
        mServiceSfv.setOnFromViewClickListener(this);
        mOrderHandle.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        // Only the max warning gives feedback. Hitting the cap through the buttons shows the
        // "deduction limit reached" tip.
        mSubScore.setOnWarnListener(new AddSubView.OnWarnListener()
        {
            public void onWarningForInventory(double inventory)
            {
            }


            public void onWarningForBuyMax(double max)
            {
                show("此项检查已达扣分上限");
            }


            public void onWarningForBuyMin(double min)
            {
            }
        }).setOnChangeValueListener(new AddSubView.OnChangeValueListener()
        {
            // Clamps typed values back into the current range. For example, typing 0.05 shows the
            // minimum tip and resets to 0.1, and typing 120 against a max of 100 resets to 100.
            @Override
            public void onChangeValue(double value, int position)
            {
                if (value < mSubScore.getBuyMin())
                {
                    show("扣分值最低为" + Double.toString(mSubScore.getBuyMin()));
                    mSubScore.setCurrentNumber(mSubScore.getBuyMin());
                }
                else if (value > mSubScore.getBuyMax())
                {
                    show("此项检查已达扣分上限");
                    mSubScore.setCurrentNumber(mSubScore.getBuyMax());
                }
            }
        }).setBuyMax(100).setIsFloat(true).setCurrentNumber(1).setStep(0.5).setBuyMin(0.1);
        mSelectQuestionWindow.setOnConfirmListener(new BaseLevelSelectorWindow.OnConfirmListener()
        {
            @Override
            public void onConfirm(FileBean fileBean)
            {
                // A null bean leaves the previously chosen problem type as it was.
                if (fileBean == null)
                {
                    return;
                }
                // Keeps both name and id: submitRecord sends the id as recordTypeId, and offline
                // also sends the name.
                mProblemTypeSfv.updateContentTvTxtValue(fileBean.name, fileBean.id);
            }
        });
    }


    /**
     * Reads the launch extras, decides online or offline, and fires the rule lookup, the two
     * config lookups and, for a reopened local record, the template lookup. It then restores the
     * form and applies the visibility rules.
     */
    @Override
    protected void initDatas()
    {
        Intent intent = getIntent();
        mInstId = intent.getStringExtra("extra_data1");
        mStandardId = intent.getStringExtra("extra_data2");
        mScoreMode = intent.getStringExtra("score_mode");
        mBussType = intent.getStringExtra("extra_from");
        mOrganId = intent.getStringExtra("organ_id");
        // Only these four source values switch the screen to local storage; every other value,
        // including "6", stays online.
        mIsOffLine = "quality_free_local".equals(mBussType) || "quality_rank_local".equals(mBussType) ||
                     "quality_regular_local".equals(mBussType) || "quality_record_local".equals(mBussType);
        // The rule lookup runs only with internet access, even offline. The two config lookups go
        // to the local or network source depending on mIsOffLine, and each passes its column name
        // so the replies can be told apart.
        requestGetRule();
        requestConfig("RECTIFY_DIFFICULTY");
        requestConfig("RISK_LEVEL");
        if (mIsOffLine)
        {
            mSubmitBtn.setText("保存");
            // Offline there is no sub-score request. When score mode is "2" and the cached rule
            // enables sub limits, the cap is read from the extra_data2 intent extra as a double,
            // with 100 if it is absent.
            if ("2".equals(mScoreMode) && "1".equals(TaskPreferences.getInstance().getTaskRule().subLimitConfig))
            {
                Double subScore = getIntent().getDoubleExtra("extra_data2", 100.0);
                mSubScore.setBuyMax(subScore);
            }
        }
        RecordInfo recordInfo = (RecordInfo)intent.getSerializableExtra("extra_data3");
        // Reopening a saved local record. Templates are requested first, and updateRecord then
        // sets the placeholder mTemplate that the template reply matches by templateDifId to fill
        // in the process name.
        if ("quality_record_local".equals(mBussType) && recordInfo != null)
        {
            requestTemplates();
            updateRecord(recordInfo);
        }
        // Business type "6" has no record type choice, so mIsNormal keeps its value from
        // updateRecord or its false default.
        mRecordTypeEfv.setVisibility("6".equals(mBussType) ? View.GONE : View.VISIBLE);
        // Runs last so the visibility uses mIsNormal and mIsSubmitOrder after any restore.
        updateStatus();
    }


    /**
     * Copies a saved RecordInfo back into fields and form views. Flags are stored as "1" or "0"
     * strings. subScore and recordId must be numeric strings, because parseDouble and parseInt
     * throw otherwise.
     */
    private void updateRecord(RecordInfo recordInfo)
    {
        mInstId = recordInfo.instId;
        mStandardId = recordInfo.standardId;
        mIsNormal = "1".equals(recordInfo.recordResult);
        mIsSubmitOrder = "1".equals(recordInfo.isSubmitOrder);
        // Only ids are saved for the process and business type, so placeholder objects hold them.
        // The template and business type replies later swap in or name the full entries by
        // matching those ids.
        if (mIsSubmitOrder)
        {
            mTemplate = new ServiceTemplateInfoV2();
            mTemplate.templateDifId = recordInfo.templateDifId;
            mBussiType = new ServiceSubTemplateInfoV2();
            mBussiType.busiCode = recordInfo.busiTypeCode;
        }
        mSubScore.setCurrentNumber(Double.parseDouble(recordInfo.subScore));
        mRecordTypeEfv.upDateChooseById(mIsNormal ? 0 : 1);
        mOrderHandle.setImageResource(mIsSubmitOrder ? R.drawable.btn_handle_open : R.drawable.btn_handle_close);
        mRecordDbId = Integer.parseInt(recordInfo.recordId);
        mAddImgFv.coverShowImgDatas(recordInfo.fileIceList);
        mLocationIfv.updateContentTvTxtValue(recordInfo.position);
        mRemarkIfv.updateContentTvTxtValue(recordInfo.remark);
        mQuestionCauseIfv.updateContentTvTxtValue(recordInfo.questionCause);
        mProblemTypeSfv.updateContentTvTxtValue(recordInfo.recordTypeName, recordInfo.recordTypeId);
        mRiskLevelSfv.updateContentTvTxtValue(recordInfo.riskLevel, recordInfo.riskLevelId);
        mDiffcultySfv.updateContentTvTxtValue(recordInfo.rectifyDifficulty, recordInfo.rectifyDifficultyId);
        mProblemDescIfv.updateContentTvTxtValue(recordInfo.remark);
        mSuggestIfv.updateContentTvTxtValue(recordInfo.suggest);
        mTimeSfv.updateContentTvTxtValue(recordInfo.completeDeadline);

    }


    /**
     * Applies all visibility and required-field rules from mIsNormal, mIsSubmitOrder, mScoreMode
     * and mBussType. A normal record shows only location, remark and images, and it never shows
     * the process or service pickers.
     */
    private void updateStatus()
    {
        mProblemDescIfv.setVisibility(mIsNormal ? View.GONE : View.VISIBLE);
        mProblemTypeSfv.setVisibility((mIsNormal || "6".equals(mBussType)) ? View.GONE : View.VISIBLE);
        mSuggestIfv.setVisibility(mIsNormal ? View.GONE : View.VISIBLE);
        mTimeSfv.setVisibility(mIsNormal ? View.GONE : View.VISIBLE);
        // Process and service appear only for an abnormal record with the work-order switch on.
        mProcessSfv.setVisibility(!mIsSubmitOrder || mIsNormal ? View.GONE : View.VISIBLE);
        mServiceSfv.setVisibility(!mIsSubmitOrder || mIsNormal ? View.GONE : View.VISIBLE);
        mRemarkIfv.setVisibility(mIsNormal ? View.VISIBLE : View.GONE);
        // The deduction row appears only for an abnormal record in score mode "2". For example,
        // abnormal in mode "1" hides it, and submitRecord then sends no subScore.
        findViewById(R.id.sub_score_ll).setVisibility(mIsNormal || !"2".equals(mScoreMode) ? View.GONE : View.VISIBLE);
        findViewById(R.id.is_submit_order).setVisibility(mIsNormal ? View.GONE : View.VISIBLE);
        // Location and images are required only for abnormal records; submitRecord enforces the
        // same rule.
        mLocationIfv.updateIsRequired(!mIsNormal);
        mAddImgFv.updateIsRequired(!mIsNormal);
        mRiskLevelSfv.setVisibility(mIsNormal ? View.GONE : View.VISIBLE);
        mDiffcultySfv.setVisibility(mIsNormal ? View.GONE : View.VISIBLE);
        mQuestionCauseIfv.setVisibility(mIsNormal ? View.GONE : View.VISIBLE);

    }


    /**
     * Validates the form and sends it, in two passes when online images are pending. Pass one
     * uploads the images and returns. The upload reply adds the returned network paths and calls
     * this method again, and that pass builds the JSON. Any failed check returns before a request
     * is made.
     */
    private void submitRecord()
    {
        // With no instance id, nothing is sent and no message is shown.
        if (TextUtils.isEmpty(mInstId))
        {
            return;
        }
        ArrayList<String> needUploadImgs = mAddImgFv.getNeedUploadImgPaths();
        // Offline never uploads here. Local paths travel inside the saved record instead.
        if (!mIsOffLine && needUploadImgs != null && needUploadImgs.size() > 0)
        {
            showLoadingDialog();
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.MULTIPART_FILE_UPLOAD, needUploadImgs);
            return;
        }
        JSONObject requestData = new JSONObject();
        try
        {
            requestData.put("recordResult", mIsNormal ? "1" : "0");
            requestData.put("position", mLocationIfv.getUserInputData());
            String netImgs = mAddImgFv.getImgNetPathsStr();
            // A normal record sends only result, position, remark and images. Every check below
            // applies to abnormal records only.
            if (mIsNormal)
            {
                requestData.put("remark", mRemarkIfv.getUserInputData());
            }
            else
            {
                if (mLocationIfv.isEmptyForTip())
                {
                    return;
                }
                // Online needs at least one uploaded network image.
                if (TextUtils.isEmpty(netImgs) && !mIsOffLine)
                {
                    show(mAddImgFv.getErrorTipContent());
                    return;
                }
                // Offline checks the local pending paths instead, since nothing was uploaded.
                if (mIsOffLine && (needUploadImgs == null || needUploadImgs.size() <= 0))
                {
                    show(mAddImgFv.getErrorTipContent());
                    return;
                }
                requestData.put("remark", mProblemDescIfv.getUserInputData());
                requestData.put("suggest", mSuggestIfv.getUserInputData());
                // Business type "6" has no problem type, so recordTypeId is left out.
                if (!"6".equals(mBussType))
                {
                    requestData.put("recordTypeId", mProblemTypeSfv.getUserInputData());
                    if (mIsOffLine)
                    {
                        requestData.put("recordTypeName", mProblemTypeSfv.getUserInputTxt());
                    }
                }
                // Only score mode "2" sends a deduction, and it must be at least 0.1.
                if ("2".equals(mScoreMode))
                {
                    double subScore = mSubScore.getInputValue();
                    if (subScore < 0.1)
                    {
                        show("扣分最低值为0.1");
                        return;
                    }
                    requestData.put("subScore", subScore);
                }
                requestData.put("isSubmitOrder", mIsSubmitOrder ? "1" : "0");
                if (mIsSubmitOrder)
                {
                    // Also checks the shown text, because choosing a new process clears the
                    // service text and mBussiType.
                    if (mTemplate == null || TextUtils.isEmpty(mProcessSfv.getUserInputTxt()))
                    {
                        show(mProcessSfv.getErrorTipContent());
                        return;
                    }
                    requestData.put("templateDifId", mTemplate.templateDifId);
                    if (mBussiType == null || TextUtils.isEmpty(mServiceSfv.getUserInputTxt()))
                    {
                        show(mServiceSfv.getErrorTipContent());
                        return;
                    }
                    requestData.put("busiTypeCode", mBussiType.busiCode);
                }
                // These three are sent as display text, not ids. The risk and difficulty ids held
                // by their fields are not sent.
                requestData.put("completeDeadline", mTimeSfv.getUserInputTxt());
                requestData.put("riskLevel", mRiskLevelSfv.getUserInputTxt());
                requestData.put("rectifyDifficulty", mDiffcultySfv.getUserInputTxt());
                requestData.put("questionCause", mQuestionCauseIfv.getUserInputData());
            }
            if (!TextUtils.isEmpty(netImgs))
            {
                requestData.put("files", netImgs);
            }
            // Offline saves also store the local image paths as a JSON array, so they can be read
            // back when the record is reopened.
            if (mIsOffLine)
            {
                if (mAddImgFv.getNeedUploadImgPaths() != null && mAddImgFv.getNeedUploadImgPaths().size() >= 0)
                {
                    requestData.put("needUploadImgPaths", new JSONArray(mAddImgFv.getNeedUploadImgPaths()));
                }
            }
            // The environment path renames keys: mStandardId goes out as workObjectId and mInstId
            // as standardInstId. It always uses the network, even when offline.
            if ("6".equals(mBussType))
            {
                requestData.put("workObjectId", mStandardId);
                requestData.put("standardInstId", mInstId);
                showLoadingDialog();
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.ENVIRONMENT_SUBMIT_RECORD, requestData);
            }
            else
            {
                requestData.put("instId", mInstId);
                if (!TextUtils.isEmpty(mStandardId))
                {
                    requestData.put("standardId", mStandardId);
                }
                showLoadingDialog();
                // Offline writes the record locally under mRecordDbId, which is 0 unless a saved
                // record was reopened. The reply arrives as SAVE_INSPECT_DATA.
                if (mIsOffLine)
                {
                    LocalRecordData localdata = new LocalRecordData();
                    localdata.recordData = requestData;
                    localdata.instId = mInstId;
                    localdata._id = mRecordDbId;
                    processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.SAVE_INSPECT_DATA, localdata);
                }
                else
                {
                    processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUALITY_SUBMIT_RECORD, requestData);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Handles the title buttons, the work-order switch and submit.
     */
    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (viewId == R.id.LButton)
        {
            finish();
        }
        else if (viewId == R.id.RButton)
        {
            // The record list gets the instance, organ and source. standardId is left out in score
            // mode "3". Offline sources are mapped to quality_regular_local for score mode "1" and
            // to quality_free_local otherwise.
            Intent intent = new Intent(this, RecordListActivity.class);
            intent.putExtra("extra_data1", mInstId);
            if (!"3".equals(mScoreMode))
            {
                intent.putExtra("extra_data2", mStandardId);
            }
            intent.putExtra("organ_id", mOrganId);
            if (mIsOffLine)
            {
                if ("1".equals(mScoreMode))
                {
                    intent.putExtra("extra_from", "quality_regular_local");
                }
                else
                {
                    intent.putExtra("extra_from", "quality_free_local");
                }
            }
            else
            {
                intent.putExtra("extra_from", mBussType);
            }
            startActivity(intent);
        }
        else if (viewId == R.id.order_handle)
        {
            // Toggles the order switch and its two pickers directly instead of calling
            // updateStatus. Templates are fetched the first time the switch is turned on with no
            // list loaded.
            mIsSubmitOrder = !mIsSubmitOrder;
            mOrderHandle.setImageResource(mIsSubmitOrder ? R.drawable.btn_handle_open : R.drawable.btn_handle_close);
            mProcessSfv.setVisibility(mIsSubmitOrder ? View.VISIBLE : View.GONE);
            mServiceSfv.setVisibility(mIsSubmitOrder ? View.VISIBLE : View.GONE);
            ((ScrollView)findViewById(R.id.scrollview)).fullScroll(ScrollView.FOCUS_DOWN);
            if (mIsSubmitOrder && (mTemplateDatas == null || mTemplateDatas.size() <= 0))
            {
                requestTemplates();
            }
        }
        else if (viewId == R.id.submit)
        {
            submitRecord();
        }

    }


    /**
     * Opens the picker that matches the clicked form field.
     */
    @Override
    public void onFormViewClick(View v)
    {
        int viewId = v.getId();
        if (viewId == R.id.type_sfv)
        {
            mSelectQuestionWindow.showWindowUnderStatusBar();
            // The question list is loaded once: by business type when offline, or with a null
            // argument when online.
            if (mIsFirstShow)
            {
                if (mIsOffLine)
                {
                    mSelectQuestionWindow.requestDataByType(mBussType);
                }
                else
                {
                    mSelectQuestionWindow.requestData(null);
                }
                mIsFirstShow = false;
            }
        }
        else if (viewId == R.id.risk_level_sfv)
        {
            // Ignored if the RISK_LEVEL config has not arrived yet or the window is already open.
            if (mRiskLevelWindow == null || mRiskLevelWindow.isShowing())
            {
                return;
            }
            // Preselects the id already held by the field so the window opens on the current
            // choice.
            String id = (String)mRiskLevelSfv.getUserInputData();
            if (!TextUtils.isEmpty(id))
            {
                mRiskLevelWindow.setChecked(id);
            }
            mRiskLevelWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, BarUtils.getStatusBarHeight());
        }
        else if (viewId == R.id.difficulty_sfv)
        {
            if (mDifficultyWindow == null || mDifficultyWindow.isShowing())
            {
                return;
            }
            String id1 = (String)mDiffcultySfv.getUserInputData();
            if (!TextUtils.isEmpty(id1))
            {
                mDifficultyWindow.setChecked(id1);
            }
            mDifficultyWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, BarUtils.getStatusBarHeight());
        }
        else if (viewId == R.id.time_sfv)
        {
            // Date-only picker that starts at the current text. The result is stored as
            // year-month-day joined with dashes; hour and minute are ignored.
            new CustomNumPickerDialog(this, null, PickerEnum.YYYYMMDD, new CustomNumPickerDialog.NumPickerListener()
            {
                @Override
                public void timeSelectedCallBack(String year, String month, String day, String hour, String minute)
                {
                    mTimeSfv.updateContentTvTxtValue(year + "-" + month + "-" + day);
                }
            }, mTimeSfv.getUserInputTxt()).show();
        }
        else if (viewId == R.id.process_sfv)
        {
            // A fresh window is built on each click from the loaded templates, preselecting the
            // current templateInstId. Picking a different process replaces mTemplate, requests its
            // business types and clears the business type. Picking the same one keeps both. Only
            // onChooseClick closes the window.
            if (mTemplateDatas != null && mTemplateDatas.size() > 0)
            {
                mTemplateWindow = new RectificationWindow(this, mTemplateDatas, new RectificationWindow.OnTemplateListener()
                {
                    @Override
                    public void onChooseClick(ServiceTemplateInfoV2 type)
                    {
                        if (mTemplate == null || !type.templateInstId.equals(mTemplate.templateInstId))
                        {
                            mTemplate = type;
                            requestSubTemplates();
                            mProcessSfv.updateContentTvTxtValue(type.aliasName);
                            mBussiType = null;
                            mServiceSfv.updateContentTvTxtValue(null);
                        }
                        mTemplateWindow.dismiss();
                    }


                    @Override
                    public void onConfirm(ServiceTemplateInfoV2 type)
                    {
                        if (mTemplate == null || !type.templateInstId.equals(mTemplate.templateInstId))
                        {
                            mTemplate = type;
                            requestSubTemplates();
                            mProcessSfv.updateContentTvTxtValue(type.aliasName);
                            mBussiType = null;
                            mServiceSfv.updateContentTvTxtValue(null);
                        }
                    }
                }, mTemplate != null ? mTemplate.templateInstId : null);
                mTemplateWindow.showWindow();
            }
            else
            {
                show(R.string.task_no_order_tip);
            }
        }
        else if (viewId == R.id.service_sfv)
        {
            // A business type can only be chosen after a process, and mSubTemplateDatas comes from
            // that process's query.
            if (mProcessSfv.isEmptyForTip())
            {
                return;
            }
            if (mSubTemplateDatas != null && mSubTemplateDatas.size() > 0)
            {
                mSubTempltateWindow = new RectificationWindow(this, mSubTemplateDatas, new RectificationWindow.OnSubTempListener()
                {
                    @Override
                    public void onChooseClick(ServiceSubTemplateInfoV2 type)
                    {
                        mBussiType = type;
                        mServiceSfv.updateContentTvTxtValue(type.busiName);
                        mSubTempltateWindow.dismiss();
                    }


                    @Override
                    public void onConfirm(ServiceSubTemplateInfoV2 type)
                    {
                        mBussiType = type;
                        mServiceSfv.updateContentTvTxtValue(type.busiName);
                    }
                }, mBussiType != null ? mBussiType.busiCode : null);
                mSubTempltateWindow.showWindow();
            }
            else
            {
                show(R.string.task_no_order_tip);
            }
        }
    }


    /**
     * Every activity result is passed on to the image form view after the base class handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        mAddImgFv.callBackFromActivityResult(requestCode, resultCode, data);
    }


    /**
     * Dispatches each reply by its action id. The loading dialog is dismissed first for every
     * reply.
     */
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response)
    {
        dismissLoadingDialog();
        if (request.getActionId() == TaskRequestSetting.QUALITY_SUBMIT_RECORD
            || request.getActionId() == TaskRequestSetting.ENVIRONMENT_SUBMIT_RECORD)
        {
            show(response.getResultDesc());
            // The description is shown either way, but only resultCode 0 closes the screen with
            // RESULT_OK.
            if (response.getResultCode() == 0)
            {
                setResult(RESULT_OK);
                finish();
            }
        }
        else if (request.getActionId() == TaskRequestSetting.MULTIPART_FILE_UPLOAD)
        {
            // The upload reply is a list of network paths. A non-empty list resumes submitRecord;
            // otherwise the submission stops with the reply's message.
            ArrayList<String> netPath = (ArrayList<String>)response.getResultData();
            if (netPath != null && netPath.size() > 0)
            {
                mAddImgFv.addImgNetPaths(netPath);
                submitRecord();// 继续提交
            }
            else
            {
                dismissLoadingDialog();
                show(response.getResultDesc());
            }
        }
        else if (request.getActionId() == TaskRequestSetting.QUERY_TEMPLATE_INST
                 || request.getActionId() == TaskRequestSetting.QUERY_TEMPLATE_INST_LOCAL)
        {
            if (response.getResultCode() == 0 && response.getResultData() != null)
            {
                mTemplateDatas = (ArrayList<ServiceTemplateInfoV2>)response.getResultData();
                // For a reopened offline record, the placeholder template is replaced by the
                // loaded entry with the same templateDifId, its name is shown, and its business
                // types are requested.
                if (mIsOffLine && mTemplate != null)
                {
                    for (ServiceTemplateInfoV2 infoV2 : mTemplateDatas)
                    {
                        if (infoV2.templateDifId.equals(mTemplate.templateDifId))
                        {
                            mProcessSfv.updateContentTvTxtValue(infoV2.aliasName);
                            mTemplate = infoV2;
                            requestSubTemplates();
                        }
                    }
                }
            }
        }
        else if (request.getActionId() == TaskRequestSetting.QUERY_BUSI_TYPE
                 || request.getActionId() == TaskRequestSetting.QUERY_BUSI_TYPE_LOCAL)
        {
            if (response.getResultCode() == 0 && response.getResultData() != null)
            {
                mSubTemplateDatas = (ArrayList<ServiceSubTemplateInfoV2>)response.getResultData();
                // Only the shown name is filled in from the matching busiCode. mBussiType stays
                // the placeholder, which still carries the busiCode that submit needs.
                if (mIsOffLine && mBussiType != null)
                {
                    for (ServiceSubTemplateInfoV2 infoV2 : mSubTemplateDatas)
                    {
                        if (infoV2.busiCode.equals(mBussiType.busiCode))
                        {
                            mServiceSfv.updateContentTvTxtValue(infoV2.busiName);
                        }
                    }
                }
            }
        }
        else if (request.getActionId() == TaskRequestSetting.QUERY_SERVICE_LIST
                 || request.getActionId() == TaskRequestSetting.QUERY_SERVICE_LIST_LOCAL)
        {
            // For the environment path, the business types arrive nested inside one template
            // object. Any other result shows the no-order tip.
            if (response.getResultCode() == 0 && response.getResultData() != null && response.getResultData() instanceof ServiceTemplateInfoV2)
            {
                ServiceTemplateInfoV2 serviceTemplateInfoV2 = (ServiceTemplateInfoV2)response.getResultData();
                mSubTemplateDatas = serviceTemplateInfoV2.subTemplateInfoV2s;
                if (mIsOffLine && mBussiType != null)
                {
                    for (ServiceSubTemplateInfoV2 infoV2 : mSubTemplateDatas)
                    {
                        if (infoV2.busiCode.equals(mBussiType.busiCode))
                        {
                            mServiceSfv.updateContentTvTxtValue(infoV2.busiName);
                        }
                    }
                }
            }
            else
            {
                show(R.string.task_no_order_tip);
            }
        }
        else if (request.getActionId() == TaskRequestSetting.SAVE_INSPECT_DATA)
        {
            // Offline save. A non-null result is a boolean and is returned both as a boolean extra
            // and as its string form. The screen closes even when the code is not 0.
            if (response.getResultCode() == 0)
            {
                show("已保存现场记录");
                if (response.getResultData() != null)
                {
                    boolean hasPhoto = (boolean)response.getResultData();
                    Intent intent = new Intent();
                    intent.putExtra("extra_data1", hasPhoto);
                    intent.putExtra("extra_data2", Boolean.toString(hasPhoto));
                    setResult(RESULT_OK, intent);
                }
                else
                {
                    setResult(RESULT_OK);
                }
            }
            finish();
        }
        else if (request.getActionId() == TaskRequestSetting.QUERY_SCENE_RECORD_CONFIG
                 || request.getActionId() == TaskRequestSetting.QUERY_SCENE_RECORD_CONFIG_LOCAL)
        {
            if (response.getResultCode() == 0 && response.getResultData() != null)
            {
                // getOtherData returns the column name that requestConfig passed in, which tells
                // the difficulty reply from the risk level reply.
                if ("RECTIFY_DIFFICULTY".equals(request.getOtherData()))
                {
                    mDifficultyWindow = createWindow((ArrayList<IdValueInfo>)response.getResultData(), "整改难度", mDiffcultySfv);
                }
                else if ("RISK_LEVEL".equals(request.getOtherData()))
                {
                    mRiskLevelWindow = createWindow((ArrayList<IdValueInfo>)response.getResultData(), "风险等级", mRiskLevelSfv);
                }
            }
        }
        else if (request.getActionId() == TaskRequestSetting.QUERY_RULE_CONFIG)
        {
            if (response.getResultCode() == 0 && response.getResultData() != null)
            {
                TaskRuleConfig data = (TaskRuleConfig)response.getResultData();
                // The rule supplies the default rectification deadline. When sub limits are on in
                // score mode "2", the remaining deduction cap is fetched next.
                mTimeSfv.updateContentTvTxtValue(data.rectificationDate);
                if ("1".equals(data.subLimitConfig) && "2".equals(mScoreMode))
                {
                    requestSubScore();
                }
            }
        }
        else if (request.getActionId() == TaskRequestSetting.QUERY_SUB_SCORE)
        {
            if (response.getResultCode() == 0 && response.getResultData() != null)
            {
                // A cap of 0 or less shows the no_sub_score view and keeps the old maximum. A cap
                // of 0.5 lowers the current value from 1 to 0.5 and sets the maximum to 0.5. A cap
                // of 3 keeps the current value and sets the maximum to 3.
                double subScore = (double)response.getResultData();
                if (subScore <= 0)
                {
                    findViewById(R.id.no_sub_score).setVisibility(View.VISIBLE);
                }
                else
                {
                    if (subScore < 1.0)
                    {
                        mSubScore.setCurrentNumber(subScore);
                    }
                    mSubScore.setBuyMax(subScore);
                }
            }
        }
    }


    /**
     * Rule and sub-score failures are silent, because the defaults still work. Every other failure
     * shows its description.
     */
    @Override
    public void onProcessFailResult(IRequest request, IResponse response)
    {
        dismissLoadingDialog();
        if (request.getActionId() == TaskRequestSetting.QUERY_SUB_SCORE || request.getActionId() == TaskRequestSetting.QUERY_RULE_CONFIG)
        {
            return;
        }
        show(response.getResultDesc());
    }


    /**
     * Builds a single-choice window that writes the picked name and id back into the given field.
     * The id is what later preselects the window.
     */
    private ChoiceWindow createWindow(ArrayList<IdValueInfo> list, String title, final SelectFormView sfv)
    {
        return new ChoiceWindow(this, new OnChoosedListener()
        {
            @Override
            public void onChooseClick(String name, String id)
            {
                sfv.updateContentTvTxtValue(name, id);
            }
        }, title, list);
    }


    /**
     * Asks for rule type "1" for the user's job community, and only when the internet is
     * reachable. Without it, no default deadline is set.
     */
    private void requestGetRule()
    {
        if (NetworkUtils.isAvailableInternet(this))
        {
            // 整改完成日期
            JSONObject requestData = new JSONObject();
            try
            {
                requestData.put("ruleType", "1");
                requestData.put("groupId", UserInfoPreferences.getInstance().getJobCommunityId());
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_RULE_CONFIG, requestData);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only called online. The reply sets the deduction cap.
     */
    private void requestSubScore()
    {
        if (!mIsOffLine)
        {
            // 扣分上限
            JSONObject requestData = new JSONObject();
            try
            {
                requestData.put("instId", mInstId);
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_SUB_SCORE, requestData);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Both lookups read the task_classific_record table. The column name is passed as extra
     * request data so onProcessSuccessResult can route the reply.
     */
    private void requestConfig(String columnName)
    {
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("columnName", columnName);
        requestData.put("tableName", "task_classific_record");
        if (mIsOffLine)
        {
            processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_SCENE_RECORD_CONFIG_LOCAL, requestData, columnName);
        }
        else
        {
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_SCENE_RECORD_CONFIG, requestData, columnName);
        }
    }


    /**
     * Business type "6" always asks the network for a fixed templateDifId. Other types use the
     * network only when online with internet, and otherwise read locally. The local reply then
     * goes through the same handler as the network one.
     */
    private void requestTemplates()
    {
        showLoadingDialog();
        HashMap<String, String> requestData = new HashMap<String, String>();
        if ("6".equals(mBussType))
        {
            requestData.put("templateDifId", "110003");
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_SERVICE_LIST, new JSONObject(requestData));
        }
        else
        {
            requestData.put("organId", mOrganId);
            if (NetworkUtils.isAvailableInternet(this) && !mIsOffLine)
            {
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_TEMPLATE_INST, new JSONObject(requestData));
            }
            else
            {
                processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_TEMPLATE_INST_LOCAL, new JSONObject(requestData));
            }
        }

    }


    /**
     * 查询业务类型
     */
    private void requestSubTemplates()
    {
        // mTemplate must already be set, since its templateInstId is read below. Choosing the
        // source follows the same online and offline rule as requestTemplates.
        showLoadingDialog();
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("organId", mOrganId);
        requestData.put("templateInstId", mTemplate.templateInstId);
        if (NetworkUtils.isAvailableInternet(this) && !mIsOffLine)
        {
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_BUSI_TYPE, new JSONObject(requestData));
        }
        else
        {
            processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_BUSI_TYPE_LOCAL, new JSONObject(requestData));
        }
    }

}
