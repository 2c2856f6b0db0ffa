/*
 * Android screen for creating a new task or editing an existing one, with a title, charger,
 * collaborators, checker, start and end times, priority, frequency, reminder, privacy, remark and
 * attachments. initDatas picks the mode from the intent, and in edit mode initTask fills the form
 * from the passed TaskInfo. The pickers (contact/post screens, ChoiceWindows and number dialogs)
 * write the shown name into each TextView and the matching id or code into its tag, and
 * requestSumbmit later reads those tags. Submitting can take two passes: new attachments are
 * uploaded first, and the returned file ids feed a second call of requestSumbmit that sends the
 * create or edit request.
 */
package com.jallatro.task.module.task.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.BarUtils;
import com.framework.lib.util.StringUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.view.picker.num.CustomNumPickerDialog;
import com.framework.view.picker.num.PickerEnum;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.view.FileFormView;
import com.jallatro.base.module.owner.model.ContactInfo;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.IdValueInfo;
import com.jallatro.task.module.task.model.PostInfo;
import com.jallatro.task.module.task.model.TaskConstUtil;
import com.jallatro.task.module.task.model.TaskInfo;
import com.jallatro.task.module.task.view.ChoiceWindow;
import com.jallatro.task.module.task.view.OnChoosedListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/task/task/activity/issue_task", name = "发布任务")
public class IssueTaskActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the three contact/post pickers. onActivityResult tells the results apart
     * by these codes and forwards any other code to the attachment view.
     */
    public final static int GET_CHARGER = 1000;
    public final static int GET_COLL = 2000;
    public final static int GET_CHECKER = 3000;

    /**
     * For charger and checker the tag holds one person or post id. For collaborator it holds the
     * ids as one string, which the collaborator click handler splits on commas. The priority,
     * exePre, remindType and remindTime tags hold the codes that are sent to the server.
     */
    private TextView taskTitle, charger, collaborator, checker, beginTime, endTime, priority, remark, exePre,
            remindType, remindTime, chargePost, collPost, checkPost, dispatch;
    private RadioGroup privacy;
    private ChoiceWindow priorityWindow, exePreWindow, remindTypeWindow;
    private CustomNumPickerDialog timeDialog;
    /**
     * "0" means public and "1" private, matching the publicly/privated radio buttons. The default
     * "1" makes a new task private unless the user changes it.
     */
    private String privacyStatus = "1";
    /**
     * isEdit is set by initDatas and blocks the charger and checker pickers. isByPost is flipped
     * by the dispatch toggle and is sent only for new tasks whose charger is a post.
     */
    private boolean isEdit = false, isByPost = false;

    /**
     * Each role has a person field and a post field, and a picker result sets one of them and
     * nulls the other. Which one is non-null decides which JSON key requestSumbmit uses, while the
     * id itself comes from the view's tag. In edit mode initTask stores empty objects or lists
     * here only to mark the kind.
     */
    private ContactInfo chargerPerson;
    private PostInfo chargerPost;
    public ArrayList<ContactInfo> collPersons;
    public ArrayList<PostInfo> collPosts;
    private ContactInfo checkerPerson;
    private PostInfo checkerPost;

    private FileFormView file;

    @Override
    protected int bindLayoutId() {
        return R.layout.task_create;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        taskTitle = (TextView) findViewById(R.id.task_title);
        charger = (TextView) findViewById(R.id.charger);
        collaborator = (TextView) findViewById(R.id.collaborator);
        checker = (TextView) findViewById(R.id.checker);
        beginTime = (TextView) findViewById(R.id.begin_time);
        endTime = (TextView) findViewById(R.id.end_time);
        priority = (TextView) findViewById(R.id.priority);
        remark = (TextView) findViewById(R.id.remark);
        privacy = (RadioGroup) findViewById(R.id.privacy);
        exePre = (TextView) findViewById(R.id.exe_pre);
        remindType = (TextView) findViewById(R.id.remind_type);
        remindTime = (TextView) findViewById(R.id.remind_time);
        chargePost = (TextView) findViewById(R.id.charge_post);
        collPost = (TextView) findViewById(R.id.coll_post);
        checkPost = (TextView) findViewById(R.id.check_post);
        file = (FileFormView) findViewById(R.id.file);
        // Gives the attachment view the download URL built from a DOWNLOAD_FILE request setting,
        // so files it shows can be resolved against it.
        file.setImageRelativePath(new TaskRequestSetting(TaskRequestSetting.DOWNLOAD_FILE, null).getUrl());

        dispatch = (TextView) findViewById(R.id.dispatch);

        priorityWindow = createWindow(TaskConstUtil.PRIORITY_KVLIST, "优先级", priority);
        exePreWindow = createWindow(TaskConstUtil.EXEPRE_KVLIST, "实施频率", exePre);
        remindTypeWindow = createWindow(TaskConstUtil.REMINDTYPE_KVLIST, "提醒时机", remindType);
        // The day/hour reminder dialog is built once, so the values set in initTask stay when it
        // is reopened. Its callback shows text such as "1天5小时" and stores the total minutes from
        // TimeUtil.dayHour2min in the tag. The initial value "00 00" means zero days and zero
        // hours.
        timeDialog = new CustomNumPickerDialog(this, null, PickerEnum.DDHH,
                new CustomNumPickerDialog.NumPickerListener() {
                    @Override
                    public void timeSelectedCallBack(String year, String month, String day, String hour, String minute) {
                        remindTime.setText(getRemindString(day, hour));
                        remindTime.setTag(TimeUtil.dayHour2min(day, hour));
                    }
                }, "00 00");
    }

    /**
     * Builds a single-choice popup over a code list. A choice shows its name in tv and keeps its
     * id in tv's tag, which requestSumbmit sends as the field value.
     */
    private ChoiceWindow createWindow(ArrayList<IdValueInfo> list, String title, final TextView tv) {
        return new ChoiceWindow(this, new OnChoosedListener() {
            @Override
            public void onChooseClick(String name, String id) {
                tv.setText(name);
                tv.setTag(id);
            }
        }, title, list);
    }

    @Override
    protected void initEvents() {
        // Creates the loading dialog once. showLoadingDialog and dismissLoadingDialog reuse it
        // around network calls.
        createLoadingDialog(true, R.string.loading);

        // charger and checker are not registered here. initDatas adds their listeners only for a
        // new task, so in edit mode tapping them does nothing.
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.LButton).setOnClickListener(this);
        collaborator.setOnClickListener(this);
        beginTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        priority.setOnClickListener(this);
        exePre.setOnClickListener(this);
        remindType.setOnClickListener(this);
        remindTime.setOnClickListener(this);
        chargePost.setOnClickListener(this);
        collPost.setOnClickListener(this);
        checkPost.setOnClickListener(this);
        dispatch.setOnClickListener(this);

        // Updates privacyStatus only for the two known buttons, and any other id leaves it
        // unchanged. initTask's privacy.check call also goes through this listener.
        privacy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.publicly) {
                    privacyStatus = "0";
                } else if (checkedId == R.id.privated) {
                    privacyStatus = "1";
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        // An empty or missing "extra_menu_name" means edit mode, and its value is otherwise used
        // as the screen title. getExtras() must be non-null here, so callers always have to pass
        // extras.
        String menuName = (String) getIntent().getExtras().get("extra_menu_name");
        if (TextUtils.isEmpty(menuName)) {//编辑任务
            ((TextView) findViewById(R.id.title)).setText(R.string.task_title_edit);
            isEdit = true;
            // If no task is passed, edit mode keeps an empty form and dispatch stays in its layout
            // state.
            mTask = getIntent().getExtras().getParcelable("extra_data1");
            if (mTask != null) {
                initTask();
                dispatch.setVisibility(View.GONE);
            }
        } else {//发布任务
            ((TextView) findViewById(R.id.title)).setText(menuName);
            charger.setOnClickListener(this);
            checker.setOnClickListener(this);
            // The arrows show that charger and checker can be picked, which is true only when
            // creating.
            findViewById(R.id.arrow).setVisibility(View.VISIBLE);
            findViewById(R.id.arrow_1).setVisibility(View.VISIBLE);
            dispatch.setVisibility(View.VISIBLE);
            isEdit = false;
        }
    }

    private TaskInfo mTask;

    /**
     * For each role a non-empty post id selects the post branch: the post name and id go to the
     * view and the post-settings entry is shown. Otherwise the person name and id are used, and
     * for collaborators these are the already comma-joined names and ids.
     */
    private void initTask() {
        taskTitle.setText(mTask.taskName);
        if (!TextUtils.isEmpty(mTask.chargePostId)) {
            charger.setText(mTask.chargePostName);
            charger.setTag(mTask.chargePostId);
            findViewById(R.id.charge_setting).setVisibility(View.VISIBLE);
            chargerPost = new PostInfo();
        } else {
            charger.setText(mTask.chargePersonName);
            charger.setTag(mTask.chargePersonId);
            chargerPerson = new ContactInfo();
        }
        if (!TextUtils.isEmpty(mTask.collPostId)) {
            collaborator.setText(mTask.collPostName);
            collaborator.setTag(mTask.collPostId);
            collPost.setVisibility(View.VISIBLE);
            collPosts = new ArrayList<>();
        } else {
            collaborator.setText(mTask.collPersonNames);
            collaborator.setTag(mTask.collPersonIds);
            collPersons = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(mTask.checkPostId)) {
            checker.setText(mTask.checkPostName);
            checker.setTag(mTask.checkPostId);
            checkPost.setVisibility(View.VISIBLE);
            checkerPost = new PostInfo();
        } else {
            checker.setText(mTask.checkPersonName);
            checker.setTag(mTask.checkPersonId);
            checkerPerson = new ContactInfo();
        }
        remark.setText(mTask.remark);

        // The radio check below fires the change listener, which writes the same value back.
        privacyStatus = mTask.privacyStatus;
        if (privacyStatus.equals("0")) {
            privacy.check(R.id.publicly);
        } else {
            privacy.check(R.id.privated);
        }

        // Existing attachments are loaded only when the list is non-empty.
        if (mTask.files != null && mTask.files.size() > 0) {
            file.coverFileList(mTask.files);
        }
        beginTime.setText(mTask.beginDate);
        endTime.setText(mTask.expDate);
        priority.setTag(mTask.taskPriority);
        // The stored codes go into the tags unchanged, and TaskConstUtil maps them to display
        // names.
        priority.setText(TaskConstUtil.getPriority(mTask.taskPriority));
        exePre.setTag(mTask.exePre);
        exePre.setText(TaskConstUtil.getExepre(mTask.exePre));
        remindType.setTag(mTask.remindType);
        remindType.setText(TaskConstUtil.getRemindType(mTask.remindType));
        // Splits the stored minute count into days and hours for the dialog. For example 1500
        // gives days = 1500 / 1440 = 1 and hours = (1500 % 1440) / 60 = 1, so "1天1小时". Leftover
        // minutes under an hour are dropped from the dialog, but the tag keeps the exact value
        // until a new choice is made.
        remindTime.setTag(mTask.remindMinute);
        if (!TextUtils.isEmpty(mTask.remindMinute)) {
            int m = Integer.parseInt(mTask.remindMinute);
            int days = m / (24 * 60);
            int hours = (m % (24 * 60)) / 60;
            timeDialog.setDay(days);
            timeDialog.setHour(hours);
            remindTime.setText(TimeUtil.min2DayHour(m));
        }
    }

    /**
     * Result code 0 means success. A create or edit success shows the server message and closes
     * the screen, and an upload success passes the returned file ids to the second submit pass. An
     * upload that returns no ids shows a failure message, and other successful actions, such as
     * file deletion, only dismiss the dialog.
     */
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        if (response.getResultCode() == 0) {
            if (request.getActionId() == TaskRequestSetting.SUBMIT_CREATE_TASK ||
                    request.getActionId() == TaskRequestSetting.TASK_EDIT) {
                show(response.getResultDesc());
                finish();
            } else if (request.getActionId() == TaskRequestSetting.MULTIPART_FILE_UPLOAD) {
                if (response.getResultData() != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> fileIds = (ArrayList<String>) response.getResultData();
                    // An empty id list is treated as a failed upload, so the task is not sent
                    // without its attachments.
                    if (fileIds != null && fileIds.size() > 0) {
                        requestSumbmit(fileIds);
                    } else {
                        show("附件上传不成功");
                    }
                }
            }
        } else {
            show(response.getResultDesc());
        }
    }

    /**
     * The data is used only with RESULT_OK. The extra key present, "select_contacts_extra" or
     * "selected_post_extra", tells whether people or posts were picked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave the current selection unchanged.
        if (RESULT_OK == resultCode) {
            if (requestCode == GET_CHARGER) {
                if (data != null) {
                    if (data.hasExtra("select_contacts_extra")) {
                        // Picking a person clears the post and hides the post-settings entry.
                        // Picking a post does the reverse, so only one of each pair is ever
                        // non-null after a pick.
                        chargerPerson = (ContactInfo) data.getSerializableExtra("select_contacts_extra");
                        chargerPost = null;
                        findViewById(R.id.charge_setting).setVisibility(View.GONE);
                        charger.setText(chargerPerson.name);
                        charger.setTag(chargerPerson.contactID);
                    } else if (data.hasExtra("selected_post_extra")) {
                        chargerPost = (PostInfo) data.getSerializableExtra("selected_post_extra");
                        chargerPerson = null;
                        findViewById(R.id.charge_setting).setVisibility(View.VISIBLE);
                        charger.setText(chargerPost.postName);
                        charger.setTag(chargerPost.postId);
                    }
                }
            } else if (requestCode == GET_COLL) {
                if (data != null) {
                    if (data.hasExtra("select_contacts_extra")) {
                        // Collaborators come back as lists. Names and ids are joined into the
                        // view's text and tag, and a null list leaves both empty strings.
                        collPersons = (ArrayList<ContactInfo>) data.getSerializableExtra("select_contacts_extra");
                        collPosts = null;
                        collPost.setVisibility(View.GONE);
                        ArrayList<String> names = new ArrayList<>();
                        ArrayList<String> ids = new ArrayList<>();
                        if (collPersons != null) {
                            for (ContactInfo p : collPersons) {
                                names.add(p.name);
                                ids.add(p.contactID);
                            }
                        }
                        collaborator.setText(StringUtils.listToString(names, null));
                        collaborator.setTag(StringUtils.listToString(ids, null));
                    } else if (data.hasExtra("selected_post_extra")) {
                        collPosts = (ArrayList<PostInfo>) data.getSerializableExtra("selected_post_extra");
                        collPersons = null;
                        ArrayList<String> names = new ArrayList<>();
                        ArrayList<String> ids = new ArrayList<>();
                        // A non-empty post list shows the post-settings entry, while an empty one
                        // hides it and keeps collPosts as the empty list.
                        if (collPosts != null && collPosts.size() > 0) {
                            for (PostInfo p : collPosts) {
                                names.add(p.postName);
                                ids.add(p.postId);
                            }
                            collPost.setVisibility(View.VISIBLE);
                        } else {
                            collPost.setVisibility(View.GONE);
                        }
                        collaborator.setText(StringUtils.listToString(names, null));
                        collaborator.setTag(StringUtils.listToString(ids, null));
                    }
                }
            } else if (requestCode == GET_CHECKER) {
                if (data != null) {
                    if (data.hasExtra("select_contacts_extra")) {
                        checkerPerson = (ContactInfo) data.getSerializableExtra("select_contacts_extra");
                        checkerPost = null;
                        checkPost.setVisibility(View.GONE);
                        checker.setText(checkerPerson.name);
                        checker.setTag(checkerPerson.contactID);
                    } else if (data.hasExtra("selected_post_extra")) {
                        checkerPost = (PostInfo) data.getSerializableExtra("selected_post_extra");
                        checkerPerson = null;
                        checkPost.setVisibility(View.VISIBLE);
                        checker.setText(checkerPost.postName);
                        checker.setTag(checkerPost.postId);
                    }
                }
            } else {
                // Any other request code is taken to belong to the attachment view, which handles
                // its own picker results.
                file.callBackFromActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.LButton) {
            finish();
        } else if (i == R.id.charger) {
            // Hides the soft keyboard left open by the title or remark fields before another
            // screen starts.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            if (!isEdit) {
                Intent in = new Intent(this, ContactsActivity.class);
                in.putExtra("extra_data1", findString(R.string.task_select_charger));
                // The current choice is sent as a one-element id list, under the key of its kind,
                // so the picker can show it as selected.
                ArrayList<String> ids = new ArrayList<>();
                if (chargerPerson != null) {
                    ids.add(chargerPerson.contactID);
                    in.putExtra("select_contacts_extra", ids);
                } else if (chargerPost != null) {
                    ids.add(chargerPost.postId);
                    in.putExtra("selected_post_extra", ids);
                }
                // The charger and checker pickers pass SINGLE_CHOOSE here, and the collaborator picker passes
                // MULI_CHOOSE.
                in.putExtra("model_extra", ContactsActivity.SINGLE_CHOOSE);
                // entrance_type FROM_TASK is added for new tasks and for edited tasks whose bussType is
                // neither "4" nor "6". For those two types it is omitted.
                if (mTask != null) {
                    // bussType "4" and "6" skip FROM_TASK. New tasks, where mTask is null, always
                    // get it.
                    if (!"4".equals(mTask.bussType) && !"6".equals(mTask.bussType))
                        in.putExtra("entrance_type", ContactsActivity.FROM_TASK);
                }
                if (mTask == null) {
                    in.putExtra("entrance_type", ContactsActivity.FROM_TASK);
                }
                startActivityForResult(in, GET_CHARGER);
            }
        } else if (i == R.id.collaborator) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            Intent in = new Intent(this, ContactsActivity.class);
            in.putExtra("extra_data1", "选择协作人");
            ArrayList<String> ids = new ArrayList<>();
            // A filled list gives its ids directly. An empty list comes from initTask in edit
            // mode, so the ids are parsed from the tag instead: "a,b" gives [a, b] and "a" gives
            // [a]. When both lists are null, as on a new task with no choice yet, nothing is
            // preselected.
            if (collPersons != null) {
                if (collPersons.size() > 0) {
                    for (ContactInfo p : collPersons) {
                        ids.add(p.contactID);
                    }
                } else {
                    if (collaborator.getTag() != null) {
                        String collIds = (String) collaborator.getTag();
                        if (collIds.contains(",")) {
                            String[] split = collIds.split(",");
                            for (String s : split) {
                                ids.add(s);
                            }
                        } else {
                            ids.add(collIds);
                        }
                    }
                }
                in.putExtra("select_contacts_extra", ids);
            } else if (collPosts != null) {
                if (collPosts.size() > 0) {
                    for (PostInfo p : collPosts) {
                        ids.add(p.postId);
                    }
                } else {
                    if (collaborator.getTag() != null) {
                        String collIds = (String) collaborator.getTag();
                        if (collIds.contains(",")) {
                            String[] split = collIds.split(",");
                            for (String s : split) {
                                ids.add(s);
                            }
                        } else {
                            ids.add(collIds);
                        }
                    }
                }
                in.putExtra("selected_post_extra", ids);
            }
            in.putExtra("model_extra", ContactsActivity.MULI_CHOOSE);

            if (mTask != null) {
                if (!"4".equals(mTask.bussType) && !"6".equals(mTask.bussType))
                    in.putExtra("entrance_type", ContactsActivity.FROM_TASK);
            }
            if (mTask == null) {
                in.putExtra("entrance_type", ContactsActivity.FROM_TASK);
            }
            startActivityForResult(in, GET_COLL);
        } else if (i == R.id.checker) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            if (!isEdit) {
                Intent in = new Intent(this, ContactsActivity.class);
                in.putExtra("extra_data1", findString(R.string.task_select_checker));
                ArrayList<String> ids = new ArrayList<>();
                if (checkerPerson != null) {
                    ids.add(checkerPerson.contactID);
                    in.putExtra("select_contacts_extra", ids);
                } else if (checkerPost != null) {
                    ids.add(checkerPost.postId);
                    in.putExtra("selected_post_extra", ids);
                }
                in.putExtra("model_extra", ContactsActivity.SINGLE_CHOOSE);
                if (mTask != null) {
                    if (!"4".equals(mTask.bussType) && !"6".equals(mTask.bussType))
                        in.putExtra("entrance_type", ContactsActivity.FROM_TASK);
                }
                if (mTask == null) {
                    in.putExtra("entrance_type", ContactsActivity.FROM_TASK);
                }
                startActivityForResult(in, GET_CHECKER);
            }
        } else if (i == R.id.charge_post) {
            // Opens the person list of the chosen post using the id in the tag. For collaborators
            // this may be several comma-joined post ids.
            Intent intent = new Intent(this, PostPersonActivity.class);
            intent.putExtra("extra_data1", (String) charger.getTag());
            startActivity(intent);
        } else if (i == R.id.coll_post) {
            Intent intent = new Intent(this, PostPersonActivity.class);
            intent.putExtra("extra_data1", (String) collaborator.getTag());
            startActivity(intent);
        } else if (i == R.id.check_post) {
            Intent intent = new Intent(this, PostPersonActivity.class);
            intent.putExtra("extra_data1", (String) checker.getTag());
            startActivity(intent);
        } else if (i == R.id.begin_time) {
            // A fresh dialog is built on each tap and starts from the current text. The result is
            // formatted as year-month-day hour:minute, and requestSumbmit appends ":00" for
            // seconds.
            CustomNumPickerDialog dialog = new CustomNumPickerDialog(this, null, PickerEnum.YYYYMMDDHHMM,
                    new CustomNumPickerDialog.NumPickerListener() {
                        @Override
                        public void timeSelectedCallBack(String year, String month, String day, String hour, String minute) {
                            beginTime.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
                        }
                    }, beginTime.getText().toString());
            dialog.show();
        } else if (i == R.id.end_time) {
            CustomNumPickerDialog dialog = new CustomNumPickerDialog(this, null, PickerEnum.YYYYMMDDHHMM,
                    new CustomNumPickerDialog.NumPickerListener() {
                        @Override
                        public void timeSelectedCallBack(String year, String month, String day, String hour, String minute) {
                            endTime.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
                        }
                    }, endTime.getText().toString());
            dialog.show();
        } else if (i == R.id.priority) {
            // The popup opens only if it is not already showing, placed below the status bar.
            if (priorityWindow != null && !priorityWindow.isShowing()) {
                priorityWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, BarUtils.getStatusBarHeight());
            }
        } else if (i == R.id.exe_pre) {
            if (exePreWindow != null && !exePreWindow.isShowing()) {
                exePreWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, BarUtils.getStatusBarHeight());
            }
        } else if (i == R.id.remind_type) {
            if (remindTypeWindow != null && !remindTypeWindow.isShowing()) {
                remindTypeWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, BarUtils.getStatusBarHeight());
            }
        } else if (i == R.id.remind_time) {
            timeDialog.show();
        } else if (i == R.id.dispatch) {
            // Each tap flips dispatch mode and swaps the open/closed icon. The value is read only
            // in requestSumbmit.
            isByPost = !isByPost;
            Drawable drawable1 = findDrawable(isByPost ? R.drawable.btn_handle_open : R.drawable.btn_handle_close);
            dispatch.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
        } else if (i == R.id.submit) {
            // null marks the first pass: attachments have not yet been uploaded.
            requestSumbmit(null);
        }
    }

    /**
     * Validates title, start, end, charger and checker in that order, stopping at the first empty
     * one with a message. On the first pass (fileIds null) it requests deletion of removed
     * attachments, then either uploads new files and returns, or sends the task at once. The
     * upload callback calls it again with the ids, which repeats the checks but skips deletion and
     * upload.
     */
    private void requestSumbmit(ArrayList<String> fileIds) {
        String taskName = taskTitle.getText().toString();
        if (TextUtils.isEmpty(taskName)) {
            show("请输入任务标题");
            return;
        }
        String begin = beginTime.getText().toString();
        if (TextUtils.isEmpty(begin)) {
            show("请选择开始时间");
            return;
        }
        String end = endTime.getText().toString();
        if (TextUtils.isEmpty(end)) {
            show("请选择结束时间");
            return;
        }
        // The charger needs both a shown name and a tag id, since the tag is what gets sent.
        String chargerId = (String) charger.getTag();
        if (TextUtils.isEmpty(charger.getText()) || TextUtils.isEmpty(chargerId)) {
            show(R.string.task_select_charger);
            return;
        }
        String checkerId = (String) checker.getTag();
        if (TextUtils.isEmpty(checker.getText()) || TextUtils.isEmpty(checkerId)) {
            show(R.string.task_select_checker);
            return;
        }

        if (fileIds == null) {
            requestDeleteFiles();
        }
        JSONObject requestData = new JSONObject();
        try {
            // New local files exist only on the first pass to trigger an upload. On the second
            // pass the uploaded ids replace them.
            ArrayList<String> filePaths = file.getRequestData();
            if (filePaths.size() > 0 && fileIds == null) {
                showLoadingDialog();
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.MULTIPART_FILE_UPLOAD, filePaths);
            } else {
                // Joins ids with commas, so [a, b, c] becomes "a,b,c".
                if (fileIds != null && fileIds.size() > 0) {
                    StringBuilder stb = new StringBuilder();
                    for (int i = 0; i < fileIds.size(); i++) {
                        stb.append(fileIds.get(i));
                        if (i < fileIds.size() - 1) {
                            stb.append(",");
                        }
                    }
                    requestData.put("taskFileIds", stb.toString());
                }

                requestData.put("taskName", taskName);
                requestData.put("beginDate", begin + ":00");
                requestData.put("expDate", end + ":00");

                // A person charger sends chargePersonId, and a post charger sends chargePostId
                // plus byPost ("1" or "0") for a new task only. If both fields are null no charger
                // key is sent, even though the tag passed validation.
                if (chargerPerson != null) {
                    requestData.put("chargePersonId", chargerId);
                } else if (chargerPost != null) {
                    requestData.put("chargePostId", chargerId);
                    if (!isEdit) {
                        requestData.put("byPost", isByPost ? "1" : "0");
                    }
                }
                // The collaborator tag is sent as is, already comma-joined. The key depends on
                // which list is non-null.
                if (collPersons != null) {
                    requestData.put("collPersonIds", collaborator.getTag());
                } else if (collPosts != null) {
                    requestData.put("collPostId", collaborator.getTag());
                }
                if (checkerPerson != null) {
                    requestData.put("checkPersonId", checkerId);
                } else if (checkerPost != null) {
                    requestData.put("checkPostId", checkerId);
                }
                requestData.put("privacyStatus", privacyStatus);
                // The choice values are read from tags. A tag that was never set is null, and
                // JSONObject.put with a null value removes the name, so that field is left out.
                requestData.put("taskPriority", priority.getTag());
                requestData.put("exePre", exePre.getTag());
                requestData.put("remindType", remindType.getTag());
                requestData.put("remindMinute", remindTime.getTag());
                requestData.put("remark", remark.getText().toString());

                // Edit requests add the task id and use TASK_EDIT, while new tasks use
                // SUBMIT_CREATE_TASK.
                if (isEdit) {
                    requestData.put("taskId", mTask.taskId);
                    processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.TASK_EDIT, requestData);
                } else {
                    processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.SUBMIT_CREATE_TASK, requestData);
                }
                // The loading dialog is shown after the request is queued and is dismissed in
                // onProcessSuccessResult.
                showLoadingDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * In edit mode only, sends the ids of attachments the user removed as a "fileIds" request when
     * there are any. Submission goes on without waiting, and a failure only shows the server
     * message.
     */
    private void requestDeleteFiles() {
        if (isEdit) {
            String ids = file.getDeletedFileIds();
            if (!TextUtils.isEmpty(ids)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("fileIds", ids);
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.DELETE_FILE, new JSONObject(map));
            }
        }
    }

    /**
     * Builds the reminder label from zero-padded parts and leaves out zero units. "01","05" gives
     * "1天5小时", "00","03" gives "3小时", and "00","00" gives an empty string.
     */
    private String getRemindString(String day, String hour) {
        StringBuilder stb = new StringBuilder();
        String d = subZero(day), h = subZero(hour);
        if (!d.equals("0")) {
            stb.append(d).append("天");
        }
        if (!h.equals("0")) {
            stb.append(h).append("小时");
        }
        return stb.toString();
    }

    /**
     * Removes one leading zero from strings longer than one character: "05" gives "5", "00" gives
     * "0", and "0" and "10" stay unchanged.
     */
    private String subZero(String s) {
        return s.length() > 1 && s.startsWith("0") ? s.substring(1, s.length()) : s;
    }
}
