package com.branoro.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarezo.aop.AOPPoint;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.sticker.emojicon.Emoticon;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.sticker.ui.StickerAdapter;
import com.drarezo.sticker.ui.StickerFragment;
import com.branoro.ConnectApplication;
import com.branoro.adapter.holder.ChatMessageHelper;
import com.branoro.bean.ChatBean;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ContactBean;
import com.branoro.bean.LinkBean;
import com.branoro.bean.NotificationBean;
import com.branoro.bean.PreferencesBean;
import com.branoro.bean.SessionBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileProvider7;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.actionbar.CustomActionBar;
import com.branoro.commonui.event.MeetingAddEvent;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.event.ChatClearTopEvent;
import com.branoro.events.AtUserEvent;
import com.branoro.events.ChatAtEvent;
import com.branoro.events.ChatItemViewEvent;
import com.branoro.events.MessageScrollEvent;
import com.branoro.events.MessageSetReadEvent;
import com.branoro.events.MsgUpdateRemindEvent;
import com.branoro.events.NewMsgCountEvent;
import com.branoro.events.RecallEvent;
import com.branoro.events.RefreshHomeUnreadEvent;
import com.branoro.events.ReplyCreateEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.events.ToChatSettingEvent;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.fragment.ChatAddFragment;
import com.branoro.fragment.ChatFragment;
import com.branoro.fragment.ChatPhotoFragment;
import com.branoro.fragment.ChatRecordFragment;
import com.branoro.fragment.McDialogFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.MessageHasReadEvent;
import com.branoro.im.sdk.events.MessageReadStatusChangeEvent;
import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.manager.UserManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.OnlineStatusUser;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.model.ChatDraftsInfo;
import com.branoro.model.GalleryInfo;
import com.branoro.model.TeamMngExtra;
import com.branoro.rest.result.EmpExtInfo;
import com.branoro.utils.AppUtil;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.ChatUtil;
import com.branoro.utils.EmojiUtil;
import com.branoro.utils.FragmentUtil;
import com.branoro.utils.RemindHandler;
import com.solrorix.dc.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat Activity.
 */
public class ChatActivity extends McBaseActivity {
    public static final String SID_EXTRA = "sid";
    public static final String NAME_EXTRA = "name";
    public static final String UID_EXTRA = "uid";
    public static final String MSG_ID_EXTRA = "msgId";
    public static final String MSG_TIMESTAMP_EXTRA = "msgTimestamp";
    public static final String ROLLBACK_EXTRA = "rollback";
    public static final String FROM_EXTRA = "from"; //from notification
    public static final String LAST_UNREAD_EXTRA = "lastUnread";
    public static final String SESSION_UNREADS = "sessionUnreads";
    @BindView(com.branoro.wrap.R.id.edit_input_text)
    EditText editInputText;
    @BindView(R.id.button_send)
    View buttonSend;
    @BindView(R.id.chat_file_layout)
    View chatFileLayout;
    @BindView(R.id.btn_record)
    CheckBox btnRecord;
    @BindView(R.id.btn_image)
    CheckBox btnImage;
    @BindView(R.id.btn_camera)
    CheckBox btnCamera;
    @BindView(R.id.btn_expression)
    CheckBox btnExpression;
    @BindView(R.id.btn_add)
    CheckBox btnAdd;
    @BindView(R.id.btn_file)
    CheckBox btnFile;
    @BindView(R.id.chat_fav_layout)
    View chatFavLayout;

    @BindView(R.id.record) // recordFragment
    View record;
    @BindView(R.id.chat_layout)//chat fragment
            View chatLayout;
    @BindView(R.id.emojicons)
    View emojicons;
    @BindView(com.branoro.wrap.R.id.camera)
    View camera;
    @BindView(com.branoro.R.id.add)
    View add;
    @BindView(com.branoro.R.id.image)//chat photo fragment
            View image;
    @BindView(R.id.chat_tips_layout)
    View chatTipsLayout;
    @BindView(R.id.chat_tips_head_iv)
    ImageView chatTipsHeadIv;
    @BindView(R.id.chat_new_msg_layout)
    View chatNewMsgLayout;
    @BindView(R.id.chat_new_msg_tv)
    TextView chatNewMsgTv;
    @BindView(R.id.chat_unread_layout)
    View chatUnreadLayout;
    @BindView(R.id.chat_unread_tv)
    TextView chatUnreadTv;
    @BindView(R.id.chat_record_layout)
    View chatRecordLayout;
    @BindView(R.id.chat_add_layout)
    View chatAddLayout;

    private ChatFragment chatFragment;
    private StickerFragment stickerFragment;
    private ChatRecordFragment chatRecordFragment;
    private ChatPhotoFragment chatPhotoFragment;
    private ChatAddFragment chatAddFragment;
    private String sid; //会话id
    public String uid; //联系人
    public static final int MSG_MAX_LENGTH = 3000;
    private String name;//会话名称
    private int msgId = -1;
    private long msgTimestamp;
    private int rollback;
    private int lastUnread = 0;
    public static final int LAST_UNREAD_RECORD = 15;
    private boolean showHistoryBubble;
    public static final int NOT_ROLL_BACK = 0;//消息历史--普通聊天
    public static final int ROLL_BACK = 1;//消息历史--来自历史消息
    public static final int ALWAYS_ROLL_BACK = 2;//消息记录--来回退栈
    private String from;
    private ChatUtil chatUtil;

    private View currentView;//当前显示的view
    private PluginBean pluginBean;
    private SidManager sidManager;
    private MessageManager messageManager;
    private UserManager userManager;
    private GroupChatManager groupManager;
    private String filePathCamera;
    private String unread;
    private String my_pc;
    private ArrayList<TouchListener> touchListeners = new ArrayList<>();
    private boolean isGroupChat = false;
    private String status;
    private String sign;
    private LinkBean linkBean;
    private RemindHandler remindHandler;

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().post(new ChatClearTopEvent());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        sidManager = MIMClient.getManager(SidManager.class);
        messageManager = MIMClient.getManager(MessageManager.class);
        userManager = MIMClient.getManager(UserManager.class);
        groupManager = MIMClient.getManager(GroupChatManager.class);
        pluginBean = PluginBean.getInstance(context);
        initExtras();
        my_pc = getString(R.string.my_pc);
        unread = getString(R.string.unread);
        int keyboardHeight = PreferencesBean.
                getInstance().getDefaultPreferences().
                getInt("sys_keyboard_height", 400);
        if (keyboardHeight == 400) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        chatUtil = new ChatUtil();
        if (buttonSend != null) {
            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isGroupChat) {
                        TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(sid);
                        if (teamInfo == null) {
                            ToastBean.getInstance().showToast(R.string.error_get_team_info);
                            return;
                        }
                    }
                    String msg = editInputText.getText().toString();
                    //消息长度限制
                    try {
                        if (msg.length() > MSG_MAX_LENGTH) {
                            ToastBean.getInstance().showToast(String.format(getString(R.string.mc_tip_max_lenght), MSG_MAX_LENGTH));
                            return;
                        }
                        int emoji = EmojiUtil.getEmojis(msg);
                        if (emoji > 100) {
                            ToastBean.getInstance().showToast(R.string.mc_tip_max_emoji_lenght);
                            return;
                        }
                    } catch (Exception e) {
                        MLog.d(e);
                    }

                    Gson gson = new Gson();
                    RemindHandler.RemindAllDynamicDrawableSpan[] remindAllSpans = editInputText.getText().getSpans(0, editInputText.length(),
                            RemindHandler.RemindAllDynamicDrawableSpan.class);
                    String[] at_uids;
                    String[] at_appkeys;
                    if (remindAllSpans != null && remindAllSpans.length > 0) {
                        String userInfoJson = remindAllSpans[0].getUserInfoJson();
                        Type type = new TypeToken<ArrayList<UserIdentifierInfo>>() {
                        }.getType();
                        ArrayList<UserIdentifierInfo> userIdentifierInfos = gson.fromJson(userInfoJson, type);
                        at_uids = new String[userIdentifierInfos.size()];
                        at_appkeys = new String[userIdentifierInfos.size()];
                        for (int i = 0; i < userIdentifierInfos.size(); i++) {
                            UserIdentifierInfo info = userIdentifierInfos.get(i);
                            at_uids[i] = info.getAccount();
                            at_appkeys[i] = info.getAppKey();
                        }
                    } else {
                        RemindHandler.RemindDynamicDrawableSpan[] remindSpans = editInputText.getText().getSpans(0, editInputText.length(),
                                RemindHandler.RemindDynamicDrawableSpan.class);
                        at_uids = new String[remindSpans.length];
                        at_appkeys = new String[remindSpans.length];
                        for (int i = 0; i < remindSpans.length; i++) {
                            at_uids[i] = remindSpans[i].getJid();
                            at_appkeys[i] = remindSpans[i].getAppkey();
                        }
                    }
                    editInputText.setText("");

                    ChatBean.getInstance().chatMessage(sid, uid, msg, gson.toJson(at_uids), gson.toJson(at_appkeys), toAppkey);
                    ConfigBean.getInstance().config(sid, "", true);
                    if (rollback == ROLL_BACK) {
                        rollback = NOT_ROLL_BACK;
                    }
                }
            });
        }
        View viewSelectPhotograph = findViewById(R.id.select_photograph);
        if (null != viewSelectPhotograph) {
            viewSelectPhotograph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //调用相机的权限
                    clickButtonCamera();
                }
            });
        }
        if (null != chatRecordLayout) {
            chatRecordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btnRecord.isChecked()) {
                        btnRecord.setChecked(false);
                    } else {
                        btnRecord.setChecked(true);
                    }
                }
            });
        }
        View viewChatImageLayout = findViewById(R.id.chat_image_layout);
        if (null != viewChatImageLayout) {
            viewChatImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btnImage.isChecked()) {
                        btnImage.setChecked(false);
                    } else {
                        btnImage.setChecked(true);
                    }
                }
            });
        }
        View viewChatCameraLayout = findViewById(R.id.chat_camera_layout);
        if (null != viewChatCameraLayout) {
            viewChatCameraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnCamera.setChecked(true);
                }
            });
        }
        if (UserAppAccessBean.getInstance().hasImageAccess()) {
            if (null != viewChatCameraLayout) {
                viewChatCameraLayout.setVisibility(View.VISIBLE);
            }
            if (null != viewChatImageLayout) {
                viewChatImageLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != viewChatCameraLayout) {
                viewChatCameraLayout.setVisibility(View.GONE);
            }
            if (null != viewChatImageLayout) {
                viewChatImageLayout.setVisibility(View.GONE);
            }
        }
        if (null != chatFileLayout) {
            chatFileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btnFile.isChecked()) {
                        btnFile.setChecked(false);
                    } else {
                        btnFile.setChecked(true);
                    }
                }
            });
        }
        View viewChatExpressionLayout = findViewById(R.id.chat_expression_layout);
        if (null != viewChatExpressionLayout) {
            viewChatExpressionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btnExpression.isChecked()) {
                        btnExpression.setChecked(false);
                    } else {
                        btnExpression.setChecked(true);
                    }
                }
            });
        }
        if (null != chatAddLayout) {
            chatAddLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btnAdd.isChecked()) {
                        btnAdd.setChecked(false);
                    } else {
                        btnAdd.setChecked(true);
                    }
                }
            });
        }
        if (null != chatFavLayout) {
            chatFavLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyFavoritesActivity.start(ChatActivity.this);
                }
            });
        }
        if (btnRecord != null) {
            btnRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        currentView = record;
                        setOtherCheckBoxFalse(btnRecord);
                        showRecordView();
                        showOrHideLayout();
                    } else {
                        record.setVisibility(View.GONE);
                    }
                }
            });
        }
        if (btnImage != null) {
            btnImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        currentView = image;
                        setOtherCheckBoxFalse(btnImage);
                        showImageView();
                        showOrHideLayout();
                    } else {
                        image.setVisibility(View.GONE);
                    }
                }
            });
        }
        if (btnCamera != null) {
            btnCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        clickButtonCamera();
                        hideAll();
                    } else {
                        camera.setVisibility(View.GONE);
                    }
                }
            });
        }
        if (btnFile != null) {
            btnFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        startActivityForResult(new Intent(ChatActivity.this, FilePickerAcitivty.class), 1);
                        hideAll();
                    }
                }
            });
        }
        if (btnExpression != null) {
            btnExpression.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        currentView = emojicons;
                        setOtherCheckBoxFalse(btnExpression);
                        showEmotionView();
                        showOrHideLayout();
                    } else {
                        emojicons.setVisibility(View.GONE);
                    }
                }
            });
        }
        if (btnAdd != null) {
            btnAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        currentView = add;
                        setOtherCheckBoxFalse(btnAdd);
                        showAddView();
                        showOrHideLayout();
                    } else {
                        add.setVisibility(View.GONE);
                    }
                }
            });
        }
        editInputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearRadioButton();
                }
                if (!TextUtils.isEmpty(editInputText.getText())) {
                    buttonSend.setVisibility(View.VISIBLE);
                } else {
                    buttonSend.setVisibility(View.GONE);
                }
            }
        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    buttonSend.setVisibility(View.VISIBLE);
                } else {
                    buttonSend.setVisibility(View.GONE);
                }
            }
        };
        editInputText.addTextChangedListener(textWatcher);
        afterViews();
        AOPPoint.showInChat(this);
    }

    @Override
    public int getCustomActionBarLayout() {
        return R.layout.view_custom_actionbar_unread;
    }

    private void setLeftUnreads(int num) {
        TextView unReadView = (TextView) getCustomActionBar().getActionBarView().findViewById(com.branoro.R.id.actionbar_left_text);
        if (unReadView != null) {
            if (num > 0) {
                unReadView.setVisibility(View.VISIBLE);
                unReadView.setText(num > 99 ? "(99+)" : String.format(Locale.getDefault(), "(%d)", num));
            } else {
                unReadView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationBean.getInstance().cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Observable.empty()
                .observeOn(AppUtil.chatPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        SessionBean.getInstance().checkAt(sid);
                    }
                })
                .subscribe();
    }

    @Override
    protected void onDestroy() {
        SessionBean.getInstance().setCurChatSid(null);
        ChatBean.getInstance().clearDownloadSet();
        chatUtil.setActivity(null);
        if (linkBean != null) linkBean.unregister();
        AppUtil.closeChatThreadPool();
        super.onDestroy();
    }

    private void initExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(SID_EXTRA)) {
                sid = extras.getString(SID_EXTRA);
                isGroupChat = sidManager.getType(sid) == SidType.GROUPCHAT;
                toAppkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sid);
            }
            if (extras.containsKey(NAME_EXTRA)) {
                name = extras.getString(NAME_EXTRA);
            }
            if (extras.containsKey(UID_EXTRA)) {
                uid = extras.getString(UID_EXTRA);
            } else {
                ToastBean.getInstance().showToast("uid 不能为空!");
                CrashReport.postCatchedException(new RuntimeException("uid 不能为空!"));
                finish();
            }
            if (extras.containsKey(MSG_ID_EXTRA)) {
                msgId = extras.getInt(MSG_ID_EXTRA);
            }
            if (extras.containsKey(MSG_TIMESTAMP_EXTRA)) {
                msgTimestamp = extras.getLong(MSG_TIMESTAMP_EXTRA);
            }
            if (extras.containsKey(ROLLBACK_EXTRA)) {
                rollback = extras.getInt(ROLLBACK_EXTRA);
            }
            if (extras.containsKey(FROM_EXTRA)) {
                from = extras.getString(FROM_EXTRA);
            }
            if (extras.containsKey(LAST_UNREAD_EXTRA)) {
                lastUnread = extras.getInt(LAST_UNREAD_EXTRA);
            }
            if (extras.containsKey(SESSION_UNREADS)) {
                setLeftUnreads(extras.getInt(SESSION_UNREADS, 0));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat, menu);
        customMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Custom menu.
     */
    protected void customMenu(Menu menu) {
        MenuItem itemTransfer = menu.findItem(R.id.action_transfer);
        itemTransfer.setVisible(false);
        MenuItem itemSetting = menu.findItem(R.id.action_setting);
        MenuItem itemTeam = menu.findItem(R.id.action_team);
        switch (sidManager.getType(sid)) {
            case CONTACT:
                itemTeam.setVisible(false);
                itemSetting.setIcon(com.branoro.wrap.R.drawable.mc_ic_chat_person);
                break;
            case GROUPCHAT:
                itemSetting.setIcon(R.drawable.mc_ic_chat_group);
                break;
            default:
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean rs;
        if (id == R.id.action_setting) {//点击v字符
            clickSettingOption();
            rs = true;
        } else if (id == R.id.action_team) {//点击群组图标
            clickTeamOption();
            rs = true;
        } else if (id == R.id.action_history) {
            clickHistoryOption();
            rs = true;
        } else {
            rs = super.onOptionsItemSelected(item);
        }
        return rs;
    }

    @Override
    protected void afterRegister() {
        super.afterRegister();
        if (sidManager.getType(sid) == SidType.CONTACT && (!TextUtils.equals(uid, MapSDK.getUid())
                || !TextUtils.equals(toAppkey, MapSDK.getBaseAppKey()))) {
            getStatus();
            getSign();
        }
    }

    /**
     * 获取在线状态
     */
    public void getStatus() {
        if (sidManager.getType(sid) == SidType.CONTACT) {
            if (!TextUtils.equals(name, my_pc)) {
                Flowable.fromCallable(new Callable<OnlineStatusUser>() {
                    @Override
                    public OnlineStatusUser call() throws Exception {
                        return userManager.refreshOnlineStatus(new String[]{uid}, new String[]{toAppkey});
                    }
                }).subscribeOn(AppUtil.chatPool())
                        .compose(this.<OnlineStatusUser>bindUntilEvent(ActivityEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<OnlineStatusUser>() {
                            @Override
                            public void accept(OnlineStatusUser onlineStatusUser) throws Exception {
                                if (onlineStatusUser.getUsers() != null) {
                                    for (OnlineStatusUser.UsersBean usersBean : onlineStatusUser.getUsers()) {
                                        if (usersBean.getMobile_online_status() == 1 && usersBean.getPc_online_status() == 0) {
                                            status = getString(R.string.chat_mobile_online);
                                        } else if (usersBean.getMobile_online_status() == 0 && usersBean.getPc_online_status() == 1) {
                                            status = getString(R.string.chat_pc_online);
                                        } else if (usersBean.getMobile_online_status() == 1 && usersBean.getPc_online_status() == 1) {
                                            status = getString(R.string.chat_all_online);
                                        } else if (usersBean.getMobile_online_status() == 0 && usersBean.getPc_online_status() == 0) {
                                            status = getString(R.string.chat_all_offline);
                                        }
                                        refreshOnlineStatus();
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                status = getString(R.string.chat_all_offline);
                                refreshOnlineStatus();
                            }
                        });
            }
        } else {
            Flowable.just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            getCustomActionBar().setTitleView2Visible(false);
                        }
                    });
        }
    }

    private void afterViews() {
        getCustomActionBar().setActionBarListener(new CustomActionBar.ActionBarClickListener() {
            @Override
            public void leftClick() {
                delayFinish();
            }
        });
        linkBean = LinkBean.newInstance(this);
        linkBean.register();
        chatUtil.setActivity(this);
        //保存软键盘高度
        chatUtil.calcKeyboardHeight();
        //设置Edittext
        chatUtil.setEditText(editInputText);
        if (TextUtils.equals(uid, ConnectApplication.getInstance().getLastUid())) {
            getCustomActionBar().setTitle(my_pc);
            chatRecordLayout.setVisibility(View.GONE);
            chatAddLayout.setVisibility(View.GONE);
            chatFileLayout.setVisibility(View.VISIBLE);
            chatFavLayout.setVisibility(View.VISIBLE);
        } else {
            getCustomActionBar().setTitle(name);
        }

        chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mSid", sid);
        bundle.putInt("msgId", msgId);
        bundle.putLong(MSG_TIMESTAMP_EXTRA, msgTimestamp);
        bundle.putString("mName", name);
        bundle.putString("mUid", uid);
        chatFragment.setArguments(bundle);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), chatFragment, R.id.chat_layout);
        Bundle bundle2 = new Bundle();
        bundle2.putString("mSid", sid);
        bundle2.putString("mName", name);
        bundle2.putString("mUid", uid);
        bundle2.putString("appkey", toAppkey);
        stickerFragment = StickerFragment.newInstance(MapSDK.getBaseAppKey());
        stickerFragment.setUserVisibleHint(false);
        stickerFragment.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public <T> void onItemClick(T item) {
                if (item == null) {
                    StickerFragment.backspace(editInputText);
                } else if (item instanceof Emoticon) {
                    StickerFragment.input(editInputText, (Emoticon) item);
                } else {
                    ChatBean.getInstance().chatStickerMessage(sid, uid, (Sticker) item, toAppkey);
                }
            }
        });
        emojicons.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stickerFragment.setUserVisibleHint(emojicons.isShown());
            }
        });
        FragmentUtil.replaceFragment(getSupportFragmentManager(), stickerFragment, R.id.emojicons);
        //录音fragment
        chatRecordFragment = new ChatRecordFragment();
        chatRecordFragment.setArguments(bundle2);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), chatRecordFragment, R.id.record);
        //图片fragment
        chatPhotoFragment = new ChatPhotoFragment();
        chatPhotoFragment.setArguments(bundle2);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), chatPhotoFragment, com.branoro.R.id.image);
        //加号fragment
        chatAddFragment = new ChatAddFragment();
        chatAddFragment.setArguments(bundle2);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), chatAddFragment, com.branoro.R.id.add);
        setInputEditTextFocus(false);
        editInputText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //1.隐藏 currentview
                    if (currentView != null && currentView.isShown()) {
                        chatUtil.lockContentHeight(chatLayout);
                        chatUtil.hideLayout(currentView, true);
                        editInputText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatUtil.unlockContentHeightDelayed(chatLayout);
                            }
                        }, 200L);
                    }
                }
                return false;

            }
        });
        remindHandler = new RemindHandler(editInputText);
        chatUtil.setCallback(
                new ChatUtil.Callback() {
                    @Override
                    public void showKeyboard() {
                        if (chatFragment != null) {
                            chatFragment.smoothScrollToLast();
                        }
                    }

                    @Override
                    public void hideKeyboard() {
                    }

                    @Override
                    public void showLayout() {
                        if (chatFragment != null) {
                            chatFragment.smoothScrollToLast();
                        }
                    }

                    @Override
                    public void hideLayout() {
                    }
                }
        );
        SessionBean.getInstance().setCurChatSid(sid);
        if (isGroupChat) {
            //输入@时选择群成员
            editInputText.setFilters(new InputFilter[]{
                    new AtInputFilter() {
                        @Override
                        protected void onPressAt() {
                            if (skipSelectAction) {
                                skipSelectAction = false;
                                return;
                            }

                            RemindHandler.RemindAllDynamicDrawableSpan[] remindAllDynamicDrawableSpans = editInputText.getText().getSpans(0, editInputText.length(),
                                    RemindHandler.RemindAllDynamicDrawableSpan.class);
                            if (remindAllDynamicDrawableSpans != null && remindAllDynamicDrawableSpans.length > 0) {
                                return;
                            }
                            SystemUtil.hideSoftInput(ChatActivity.this);
                            Intent intent = new Intent(context, GroupMemberActivity.class);
                            intent.putExtra("sid", sid);
                            intent.putExtra("isRemind", true);
                            startActivityForResult(intent, 13);
                        }
                    }
            });
        }

        checkAtMsg();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            editInputText.setTextLocale(Locale.CHINA);
        }

        updateUnRead();

        restoreFromDrafts(sid);

        showUnread();

        showHistoryBubble = Boolean.valueOf(ConfigBean.getInstance().get("user_show_history_tips", "true"));


        if (isGroupChat) {

            Flowable.fromCallable(new Callable<TeamInfo>() {
                @Override
                public TeamInfo call() throws Exception {
                    return SessionBean.getInstance().getTeamInfo(sid);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<TeamInfo>() {
                        @Override
                        public void accept(TeamInfo teamInfo) throws Exception {
                            getCustomActionBar().setTitle(teamInfo.getName());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        }
    }

    private void restoreFromDrafts(String sid) {
        Flowable.just(sid)
                .map(new Function<String, IMSession>() {
                    @Override
                    public IMSession apply(String s) throws Exception {
                        return MIMClient.getManager(SessionManager.class).query(s);
                    }
                })
                .map(new Function<IMSession, String>() {
                    @Override
                    public String apply(IMSession session) throws Exception {
                        String obj = (String) session.getExtraMap().get("extra_drafts");
                        if (TextUtils.isEmpty(obj)) {
                            obj = "";
                        }
                        return obj;
                    }
                })
                .map(new Function<String, ChatDraftsInfo>() {
                    @Override
                    public ChatDraftsInfo apply(String s) throws Exception {
                        ChatDraftsInfo drafts = null;
                        try {
                            drafts = new Gson().fromJson(s, ChatDraftsInfo.class);
                            String draftsString = drafts.getDrafts();
                            draftsString = draftsString.substring(draftsString.indexOf("</font>") + 8);
                            drafts.setDrafts(draftsString);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (drafts == null) {
                            drafts = new ChatDraftsInfo(s);
                        }

                        return drafts;
                    }
                })
                .compose(this.<ChatDraftsInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChatDraftsInfo>() {
                    @Override
                    public void accept(ChatDraftsInfo drafts) throws Exception {
                        skipSelectAction = !TextUtils.isEmpty(drafts.getDrafts());
                        editInputText.setText(drafts.getDrafts());
                        editInputText.setSelection(drafts.getDrafts().length());
                        if (drafts.getAtNicknames() != null) {
                            for (int index = 0; index < drafts.getAtNicknames().length; index++) {
                                try {
                                    remindHandler.replace(drafts.getAtNicknames()[index], drafts.getAtIds()[index], drafts.getAtAppkeys()[index]);
                                } catch (Exception e) {
                                    MLog.e(e);
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(drafts.getAtAllUserInfoJson())) {
                            remindHandler.replaceAtAll(drafts.getAtAlldisplayName(), drafts.getAtAllUserInfoJson());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.d(throwable);
                    }
                });
    }

    /**
     * update unread msg
     */
    private void updateUnRead() {
        Observable.empty()
                .observeOn(AppUtil.chatPool())
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        if ("notification".equals(from)) {
                            ChatBean.getInstance().hasMineRead(sid, ConnectApplication.getInstance().getLastName());
                        }
                        try {
                            messageManager.update(sid, false);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        if ("notification".equals(from)) {
                            EventBus.getDefault().
                                    post(new MessageSetReadEvent(sid));
                            EventBus.getDefault().post(new SessionChangeEvent(null));
                        }
                    }
                })
                .subscribe();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Flowable.just(hasFocus)
                .onBackpressureLatest()
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean focus) throws Exception {
                        return focus && showHistoryBubble;
                    }
                })
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AppUtil.chatPool())
                .compose(ChatActivity.this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            showHistoryBubble();
                            ConfigBean.getInstance().config("user_show_history_tips", false);
                            showHistoryBubble = false;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private void setInputEditTextFocus(boolean isFocused) {
        editInputText.setFocusable(true);
        editInputText.setFocusableInTouchMode(true);
        if (isFocused) {
            editInputText.clearFocus();
        } else {
            editInputText.requestFocus();
        }
    }

    /**
     * 群公告消息进行@
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatAtEvent event) {
        Gson gson = new Gson();
        if (sidManager.getType(sid) == SidType.GROUPCHAT) {
            ChatBean.getInstance().chatBulletinMessage(sid, uid, event.getMsg(),
                    gson.toJson(event.getAtIds()), gson.toJson(event.getAtAppkeys()), toAppkey);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1://get the filePaths of on the sdCard
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> filePaths = data.getStringArrayListExtra("data");
                    for (String path : filePaths) {
                        if (!TextUtils.isEmpty(path)) {
                            ChatBean.getInstance().chatFile(sid, uid, path, toAppkey);
                        }
                    }
                }
                break;
            case 10:
                if (resultCode == RESULT_OK && null != data && data.hasExtra("files")) {
                    ArrayList<String> filePaths = (ArrayList) data.getSerializableExtra("files");
                    data.getBooleanExtra("original", false);
                    for (String path : filePaths) {
                        ChatBean.getInstance().chatImage(sid, uid, path, toAppkey);
                    }
                }
                break;
            case 11:
                if (resultCode == RESULT_OK) {
                    onCameraResult();
                }
                break;
            case 13:
                showSoftView();
                if (resultCode == RESULT_OK && data.hasExtra("uids_identifier_json")) {
                    deleteAt();
                    String uidsInDialog = data.getStringExtra("uids_identifier_json");
                    boolean isAtAll = data.getBooleanExtra("all", false);
                    if (isAtAll) {
                        appendRemindAtAll(uidsInDialog);
                    } else {
                        Type type = new TypeToken<ArrayList<UserIdentifierInfo>>() {
                        }.getType();
                        ArrayList<UserIdentifierInfo> userIdentifierInfos = new Gson().fromJson(uidsInDialog, type);
                        for (UserIdentifierInfo item : userIdentifierInfos) {
                            appendRemind(item.getAccount(), item.getAppKey(), null);
                        }
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 调用相机的权限
     */
    private void clickButtonCamera() {
        RxPermissionsUtils.request(context, Manifest.permission.CAMERA)
                .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            showCamera();
                        } else {
                            Toast.makeText(ChatActivity.this, R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void onCameraResult() {
        showLoading();
        final File file = new File(filePathCamera);
        if (!file.exists()) {
            hideLoading();
            ToastBean.getInstance().showToast(R.string.can_not_find_file);
        } else {
            Flowable.just(file)
                    .map(new Function<File, ArrayList<GalleryInfo>>() {
                        @Override
                        public ArrayList<GalleryInfo> apply(File file) throws Exception {
                            String path = BitmapUtil.compressImage(ChatActivity.this, filePathCamera);
                            sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                            GalleryInfo info = new GalleryInfo();
                            info.setId(-1);
                            info.setData(path);
                            int size = (int) new File(path).length();
                            info.setSize(size);
                            info.setCheck(true);
                            ArrayList<GalleryInfo> lists = new ArrayList<>();
                            lists.add(info);
                            return lists;
                        }
                    })
                    .compose(this.<ArrayList<GalleryInfo>>bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ArrayList<GalleryInfo>>() {
                        @Override
                        public void accept(ArrayList<GalleryInfo> infos) throws Exception {
                            Intent intent = new Intent(ChatActivity.this,
                                    ChatImageSelectorActivity.class);
                            intent.putExtra("gallery", infos);
                            startActivityForResult(intent, 10);
                            hideLoading();
                        }
                    });
        }
    }

    void showCamera() {
        File tempFileDir = new File(URL.CHAT_SEND_TEMP_FILE);
        tempFileDir.mkdirs();
        try {
            File tempFile = File.createTempFile("tp_", ".jpg", tempFileDir);
            filePathCamera = tempFile.getAbsolutePath();
            Uri uri = FileProvider7.getUriForFile(this, tempFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 11);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void finish() {
        try {
            FragmentUtil.removeFragment(getSupportFragmentManager(), chatFragment);
            FragmentUtil.removeFragment(getSupportFragmentManager(), stickerFragment);
            FragmentUtil.removeFragment(getSupportFragmentManager(), chatPhotoFragment);
            FragmentUtil.removeFragment(getSupportFragmentManager(), chatRecordFragment);
            FragmentUtil.removeFragment(getSupportFragmentManager(), chatAddFragment);
            SessionBean.getInstance().setCurChatSid(null);
            if (editInputText != null) {
                String content = editInputText.getText().toString();
                ChatDraftsInfo chatDraftsInfo = null;
                if (!TextUtils.isEmpty(content)) {
                    chatDraftsInfo = new ChatDraftsInfo(content);
                    RemindHandler.RemindDynamicDrawableSpan[] remindDynamicDrawableSpans = editInputText.getText().getSpans(0, editInputText.length(),
                            RemindHandler.RemindDynamicDrawableSpan.class);
                    if (remindDynamicDrawableSpans != null && remindDynamicDrawableSpans.length > 0) {
                        String[] at_uids = new String[remindDynamicDrawableSpans.length];
                        String[] at_appkeys = new String[remindDynamicDrawableSpans.length];
                        String[] nicknames = new String[remindDynamicDrawableSpans.length];
                        for (int i = 0; i < remindDynamicDrawableSpans.length; i++) {
                            at_uids[i] = remindDynamicDrawableSpans[i].getJid();
                            at_appkeys[i] = remindDynamicDrawableSpans[i].getAppkey();
                            nicknames[i] = remindDynamicDrawableSpans[i].getNickname();
                        }
                        chatDraftsInfo.setAtIds(at_uids);
                        chatDraftsInfo.setAtAppkeys(at_appkeys);
                        chatDraftsInfo.setAtNicknames(nicknames);
                    }

                    RemindHandler.RemindAllDynamicDrawableSpan[] remindAll = editInputText.getText().getSpans(0, editInputText.length(),
                            RemindHandler.RemindAllDynamicDrawableSpan.class);
                    if (remindAll != null && remindAll.length > 0) {
                        chatDraftsInfo.setAtAllDisplayName(remindAll[0].getDisplayName());
                        chatDraftsInfo.setAtAlluserInfoJson(remindAll[0].getUserInfoJson());
                    }

                }
                SessionBean.getInstance().handleDrafts(sid, chatDraftsInfo);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (chatUtil.interceptBackPress(currentView)) {
            clearRadioButton();
        } else {
            delayFinish();
        }
    }

    void delayFinish() {
        if (rollback == NOT_ROLL_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 隐藏一切
     */
    public void hideAll() {
        chatUtil.hideSoftInput();
        chatUtil.hideLayout(currentView, false);
        clearRadioButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToChatSettingEvent event) {
        clickSettingOption();

    }

    private void clickSettingOption() {
        if (TextUtils.equals(uid, MapSDK.getUid())) {
            Intent intent = new Intent(context, MyPcActivity.class);
            intent.putExtra(UID_EXTRA, uid);
            intent.putExtra(SID_EXTRA, sid);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, ChatSettingActivity.class);
            intent.putExtra(UID_EXTRA, uid);
            intent.putExtra(SID_EXTRA, sid);
            intent.putExtra(NAME_EXTRA, name);
            intent.putExtra("fApp", toAppkey);
            startActivity(intent);
        }
    }

    private void clickTeamOption() {
        try {
            TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(sid);
            if (teamInfo == null) {
                throw new IllegalArgumentException();
            }
            String groupTaskmngid = teamInfo.getTaskmng_id();
            if (TextUtils.isEmpty(groupTaskmngid)) {
                Intent intent = new Intent(this, OpenTeamWorkActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("sid", sid);
                startActivity(intent);
            } else {
                TeamMngExtra teamMngExtra = new TeamMngExtra(teamInfo.getTaskmng_id());
                teamMngExtra.team();
                pluginBean.createExtra(teamMngExtra);
                WebHelper.intent(this)
                        .identifier("com.branoro.msd.taskManagerNew")
                        .from(From.MAIN)
                        .userAgent(UserAgentType.IMPush)
                        .start();
            }
        } catch (Exception e) {
            MLog.e(e);
            ToastBean.getInstance().showToast(R.string.error_get_team_info);
        }
    }
    private void clickHistoryOption() {
        ChatRecordActivity.intent(this)
                .sid(sid)
                .name(name)
                .start();
    }

    /**
     * set other chebox false
     *
     * @param checkBox checkbox
     */
    void setOtherCheckBoxFalse(CheckBox checkBox) {
        if (checkBox != btnRecord) {
            btnRecord.setChecked(false);
        }
        if (checkBox != btnImage) {
            btnImage.setChecked(false);
        }
        if (checkBox != btnCamera) {
            btnCamera.setChecked(false);
        }
        if (checkBox != btnExpression) {
            btnExpression.setChecked(false);
        }
        if (checkBox != btnAdd) {
            btnAdd.setChecked(false);
        }
        if (checkBox != btnFile) {
            btnFile.setChecked(false);
        }
    }

    /**
     * 显示下方布局或隐藏
     */
    void showOrHideLayout() {
        if (currentView.isShown()) {
            // 1.锁定聊天界面高度
            chatUtil.lockContentHeight(chatLayout);
            // 2. 隐藏布局
            chatUtil.hideLayout(currentView, true);
            // 3. 释放布局
            chatUtil.unlockContentHeightDelayed(chatLayout);
        } else if (chatUtil.isSoftInputShown()) {
            // 1.锁定聊天界面，添加布局就不会改变大小
            chatUtil.lockContentHeight(chatLayout);
            // 2.显示布局
            chatUtil.showLayout(currentView);
            // 3.解锁聊天界面，键盘不打开，有一个缓冲
            chatUtil.unlockContentHeightDelayed(chatLayout);
        } else {
            chatUtil.showLayout(currentView);
        }
    }

    /**
     * 显示语音界面
     */
    void showRecordView() {
        image.setVisibility(View.GONE);
        camera.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
        emojicons.setVisibility(View.GONE);
    }

    /**
     * 显示图片界面
     */
    void showImageView() {
        record.setVisibility(View.GONE);
        camera.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
        emojicons.setVisibility(View.GONE);
    }

    /**
     * 显示表情界面
     */
    void showEmotionView() {
        record.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        camera.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
    }

    /**
     * 显示加号界面
     */
    void showAddView() {
        record.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        camera.setVisibility(View.GONE);
        emojicons.setVisibility(View.GONE);
    }


    /**
     * 去掉其他的选中效果
     */
    public void clearRadioButton() {
        btnRecord.setChecked(false);
        btnImage.setChecked(false);
        btnCamera.setChecked(false);
        btnExpression.setChecked(false);
        btnAdd.setChecked(false);
        btnFile.setChecked(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamQuitEvent teamQuit) {
        if (sid.equals(teamQuit.getTeam_id()) && teamQuit.getFrom().equals(MapSDK.getUid())) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupDismissEvent groupDismiss) {
        if (groupDismiss.getTeamId().equals(sid)) {
            Toast.makeText(this, com.branoro.wrap.R.string.group_has_been_dismissed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 注册
     */
    public void registerMyTouchListener(TouchListener listener) {
        touchListeners.add(listener);
    }

    /**
     * 解注册
     */
    public void unRegisterMyTouchListener(TouchListener listener) {
        touchListeners.remove(listener);
    }

    /**
     * 分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (touchListeners != null) {
                for (TouchListener listener : touchListeners) {
                    if (listener != null) {
                        listener.onTouchEvent(ev);
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            MLog.e(e);
            return true;
        }

    }

    public interface TouchListener {
        void onTouchEvent(MotionEvent event);
    }

    public boolean recordVisible() {
        return record.getVisibility() == View.VISIBLE;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamInfoChangeEvent event) {
        if (TextUtils.equals(event.getTeamInfo().getTeam_id(), sid)) {
            getCustomActionBar().setTitle(event.getTeamInfo().getName());
            name = event.getTeamInfo().getName();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AtUserEvent event) {

        String jid = event.jid;
        if (!TextUtils.isEmpty(jid) && !getCurrentRemindJids().contains(jid)
                && !TextUtils.equals(jid, MapSDK.getUid())) {
            appendRemind(jid, event.appkey, event.nickname);
            if (!SystemUtil.isSoftInputShow(this)) {
                showSoftView();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageReadStatusChangeEvent event) {
        checkAtMsg();
    }

    private void deleteAt() {
        if (editInputText.getText().toString().endsWith("@")) {
            Editable editable = editInputText.getText();
            editable.delete(editInputText.getText().length() - 1, editInputText.getText().length());
        }
    }

    private void appendRemind(String jid, String appkey, @Nullable String nickName) {

        if (!TextUtils.isEmpty(jid)) {

            if (ConnectApplication.getInstance().getLastUid().equals(jid) && TextUtils.equals(MIMClient.getAppKey(), appkey)) {
                Toast.makeText(ChatActivity.this, R.string.mc_hit_not_support_at_me, Toast.LENGTH_SHORT).show();
                return;
            }

            RemindHandler.RemindDynamicDrawableSpan[] viewSpans = remindHandler.getReminds();
            for (RemindHandler.RemindDynamicDrawableSpan viewSpan : viewSpans) {
                if (viewSpan.getJid().equals(jid) && TextUtils.equals(viewSpan.getAppkey(), appkey)) {
                    return;
                }
            }

            String displayName = nickName;
            if (TextUtils.isEmpty(displayName)) {
                displayName = OrganizationUserDao.getInstance().searchUserByUid(jid, appkey).getCn();
            }
            remindHandler.insert("@" + displayName, jid, appkey);
        }
    }

    private void appendRemindAtAll(String userInfoJson) {
        remindHandler.insertAtAll("@" + getString(R.string.all), userInfoJson);
    }

    ArrayList<String> getCurrentRemindJids() {
        ArrayList<String> jids = new ArrayList<>();
        for (RemindHandler.RemindDynamicDrawableSpan remindDynamicDrawableSpan : remindHandler.getReminds()) {
            jids.add(remindDynamicDrawableSpan.getJid());
        }

        return jids;
    }

    void showSoftView() {
        Observable.timer(300, TimeUnit.MILLISECONDS)
                .compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        SystemUtil.showSoftInput(context, editInputText);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * 检查未读@消息
     */
    private void checkAtMsg() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatTipsLayout.setVisibility(View.GONE);
            }
        });
        if (sidManager.getType(sid) != SidType.CONTACT) {

            Flowable.fromCallable(new Callable<List<IMMessage>>() {
                @Override
                public List<IMMessage> call() throws Exception {
                    return messageManager.queryLastAtMsgList(sid, ConnectApplication.getInstance().getLastUid());
                }
            })
                    .compose(this.<List<IMMessage>>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Consumer<List<IMMessage>>() {
                        @Override
                        public void accept(List<IMMessage> imMessages) throws Exception {
                            for (final IMMessage message : imMessages) {
                                if (message != null && !TextUtils.isEmpty(message.getFName())) {
                                    final int pos = messageManager.getMsgPositionByTime(sid, message.getTimestamp());
                                    if (pos > 10) {//大于10条才显示
                                        //设置头像
                                        ChatActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (application != null) {
                                                    chatTipsLayout.setVisibility(View.VISIBLE);
                                                    application.loadHeadImage(chatTipsHeadIv, message.getFId(), message.getFName());
                                                    chatTipsLayout.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            EventBus.getDefault().post(new MessageScrollEvent(pos));
                                                        }
                                                    });
                                                    hideUnread();//有未读@消息，则不显示我的未读消息
                                                }
                                            }
                                        });
                                        break;
                                    }
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });

        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageHasReadEvent hasRead) {
        hasRead(hasRead);
        checkAtMsg();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecallEvent event) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.mc_recall_over2minute)
                .setPositiveButton(R.string.ok, null)
                .create();
        if (dialog != null) {
            McDialogFragment.newInstance(dialog).show(getSupportFragmentManager());
        }
    }

    @Subscribe
    public void onEvent(MsgUpdateRemindEvent event) {
        checkAtMsg();
    }

    /**
     * 已读回执
     */
    void hasRead(MessageHasReadEvent hasRead) {
        String body = hasRead.body;
        if (!TextUtils.isEmpty(body)) {

            try {
                String mids = new JSONObject(body).optString("mids");
                String[] atMids = new Gson().fromJson(mids, String[].class);
                for (String mid : atMids) {
                    IMMessage message = MIMClient.getManager(MessageManager.class)
                            .queryByMid(mid);
                    if (message != null) {
                        try {
                            message.setIsAtMe(0);
                            MIMClient.getManager(MessageManager.class)
                                    .createOrUpdate(message);
                            SessionBean.getInstance().checkAt(message.getSId());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取签名
     */
    private void getSign() {
        String appkey = sidManager.getCrossDomainAppkey(sid);
        MLog.i("getsign appkey:" + appkey);
        ContactBean.getInstance(this)
                .getRxRestClient()
                .getPersonalExtInfo(appkey, uid)
                .subscribeOn(AppUtil.chatPool())
                .compose(new Retry<Result<EmpExtInfo>>())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<Result<EmpExtInfo>>(getApplicationContext()) {
                    @Override
                    public void onSuccess(Result<EmpExtInfo> empExtInfoResult) throws Exception {
                        if (!TextUtils.isEmpty(empExtInfoResult.getData().getSign())) {
                            sign = empExtInfoResult.getData().getSign();
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {

                    }

                    @Override
                    public void report(Context coContextntext, Throwable e) {

                    }

                    @Override
                    public void onFinal() {
                        refreshOnlineStatus();
                    }
                });
    }

    /**
     * 刷新状态和签名
     */
    private void refreshOnlineStatus() {
        getCustomActionBar().setTitleView2Visible(true);
        if (TextUtils.isEmpty(status)) {
            getCustomActionBar().setTitle2(sign);
        } else {
            getCustomActionBar().setTitle2(String.format(getString(R.string.chat_online_status), status, sign == null ? "" : sign));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.MessageClearEvent event) {
        checkAtMsg();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ReplyCreateEvent event) {
        try {
            final IMMessage message = event.getMessage();
            final String uid = message.getFId();
            final String appkey = message.getfApp();
            final String nickName = "@" + OrganizationUserDao.getInstance().searchUserByUid(uid, appkey).getCn();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RemindHandler.RemindDynamicDrawableSpan span = new RemindHandler.RemindDynamicDrawableSpan(uid, appkey, nickName, getApplicationContext());

                    editInputText.setText(null);
                    editInputText.append(getString(R.string.mc_reply_prefix));
                    int start = editInputText.getSelectionStart();
                    int end = editInputText.getSelectionEnd();
                    Editable editable = editInputText.getEditableText();
                    editable.replace(start, end, nickName);
                    end = start + nickName.length();
                    editable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editable.insert(end, " ");
                    if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RICHTEXT) {
                        editable.append(ChatMessageHelper.getCommonText(message));
                    } else {
                        editable.append(message.getBody());
                    }
                    editable.append(" \n");
                    editable.append("-----------------------\n");

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示历史按钮提示
     */
    private void showHistoryBubble() {
        try {
            BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.view_team_bubble_tips, null);
            TextView tipsTv = (TextView) bubbleLayout.findViewById(com.branoro.wrap.R.id.tips);
            tipsTv.setText(R.string.chat_history_tips);
            PopupWindow popupWindow = BubblePopupHelper.create(this, bubbleLayout);
            View anchor = getCustomActionBar().getActionBarView().findViewById(R.id.action_history);
            popupWindow.showAsDropDown(anchor, (int) (-1.5 * anchor.getWidth()), 0);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewMsgCountEvent event) {
        if (event.getNewMsgCount() > 0) {
            chatNewMsgLayout.setVisibility(View.VISIBLE);
            chatNewMsgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatFragment != null) {
                        chatFragment.smoothScrollToLast();
                    }
                }
            });
            chatNewMsgTv.setText(getString(R.string.mc_new_msg_count, event.getNewMsgCount()));
        } else {
            chatNewMsgLayout.setVisibility(View.GONE);
            chatNewMsgLayout.setOnClickListener(null);
        }
    }


    private void showUnread() {
        if (lastUnread >= LAST_UNREAD_RECORD) {
            chatUnreadLayout.setVisibility(View.VISIBLE);
            chatUnreadTv.setText(String.format(unread, lastUnread));
            chatUnreadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatUnreadLayout.setVisibility(View.GONE);
                    MessageScrollEvent event = new MessageScrollEvent(true);
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    /**
     * hide unread.
     */
    public void hideUnread() {
        Observable.empty()
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(ChatActivity.this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (lastUnread >= LAST_UNREAD_RECORD) {
                            chatUnreadLayout.setVisibility(View.GONE);
                            chatUnreadTv.setText(String.format(unread, 0));
                        }
                    }
                })
                .subscribe();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatItemViewEvent event) {
        hideUnread();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        filePathCamera = savedInstanceState.getString("camera_path");
        sid = savedInstanceState.getString(SID_EXTRA);
        toAppkey = savedInstanceState.getString("toAppkey");
        name = savedInstanceState.getString(NAME_EXTRA);
        uid = savedInstanceState.getString(UID_EXTRA);
        msgId = savedInstanceState.getInt(MSG_ID_EXTRA);
        msgTimestamp = savedInstanceState.getLong(MSG_TIMESTAMP_EXTRA);
        rollback = savedInstanceState.getInt(ROLLBACK_EXTRA);
        from = savedInstanceState.getString(FROM_EXTRA);
        lastUnread = savedInstanceState.getInt(LAST_UNREAD_EXTRA);
        sign = savedInstanceState.getString("sign");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("camera_path", filePathCamera);
        outState.putString(SID_EXTRA, sid);
        outState.putString("toAppkey", toAppkey);
        outState.putString(NAME_EXTRA, name);
        outState.putString(UID_EXTRA, uid);
        outState.putInt(MSG_ID_EXTRA, msgId);
        outState.putLong(MSG_TIMESTAMP_EXTRA, msgTimestamp);
        outState.putInt(ROLLBACK_EXTRA, rollback);
        outState.putString(FROM_EXTRA, from);
        outState.putInt(LAST_UNREAD_EXTRA, lastUnread);
        outState.putString("sign", sign);
        super.onSaveInstanceState(outState);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatClearTopEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MeetingAddEvent meetingAddEvent) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshHomeUnreadEvent event) {
        setLeftUnreads(event.getCount());
    }

    public static class IntentBuilder {

        private Context context;
        private Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, ChatActivity.class);
        }

        public IntentBuilder uid(String uid) {
            intent.putExtra(UID_EXTRA, uid);
            return this;
        }

        public IntentBuilder name(String name) {
            intent.putExtra(NAME_EXTRA, name);
            return this;
        }

        public IntentBuilder sid(String sid) {
            intent.putExtra(SID_EXTRA, sid);
            return this;
        }

        public IntentBuilder lastUnread(int unread) {
            intent.putExtra(LAST_UNREAD_EXTRA, unread);
            return this;
        }

        public IntentBuilder rollback(int rollback) {
            intent.putExtra(ROLLBACK_EXTRA, rollback);
            return this;
        }

        public IntentBuilder msgId(int msgId) {
            intent.putExtra(MSG_ID_EXTRA, msgId);
            return this;
        }

        public IntentBuilder sessionUnreads(int unreads) {
            intent.putExtra(SESSION_UNREADS, unreads);
            return this;
        }

        public IntentBuilder msgTimestamp(long msgTimestamp) {
            intent.putExtra(MSG_TIMESTAMP_EXTRA, msgTimestamp);
            return this;
        }

        public IntentBuilder from(String from) {
            intent.putExtra(FROM_EXTRA, from);
            return this;
        }

        public IntentBuilder flags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

        public Intent get() {
            return intent;
        }

    }

    private abstract class AtInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
                onPressAt();
            }
            return source;
        }

        protected abstract void onPressAt();
    }

    private boolean skipSelectAction = false;

    private String toAppkey;


}
