/*
 * Builds the grid of extra chat actions shown in a chat screen and carries each one out. On
 * creation it reads the session id, name, user id and app key from the fragment arguments. Once
 * the view exists it loads the local team record, trims the full action list by session type and
 * by the user's access flags, and hands what is left to the grid adapter. Taps dispatch on the
 * action type: some start other screens at once, others first ask for runtime permissions. Screens
 * started for a result report back through onActivityResult, which turns the returned data into
 * file, location, video or image messages for the same session.
 */
package com.branoro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.activity.ChatActivity;
import com.branoro.activity.LocationActivity;
import com.branoro.activity.OpenTeamWorkActivity;
import com.branoro.adapter.ChatAddGridAdapter;
import com.branoro.bean.CallBean;
import com.branoro.bean.ChatBean;
import com.branoro.bean.SessionBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.core.impl.Organization;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.SidType;
import com.branoro.luckymoney.activity.CreateActivity;
import com.branoro.luckymoney.type.LMType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.model.OrganizationUser;
import com.branoro.model.TeamMngExtra;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.type.ChatAddModelType;
import com.branoro.utils.AppUtil;
import com.branoro.videorecord.record.CameraActivity;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.reactivestreams.Subscription;

/**
 * Must be hosted by a ChatActivity, because afterViews casts the host activity and several click
 * handlers call its hideAll before leaving the panel.
 */
public class ChatAddFragment extends McBaseFragment {

    /**
     * Filled by ButterKnife.bind in onCreateView and null before that, so afterViews may only run
     * after binding.
     */
    @BindView(R.id.chat_add_recycler)
    RecyclerView chat_add_recycler;

    /**
     * Set in afterViews and cleared in onDestroy; click handlers dereference it, so they depend on
     * taps arriving between those two points.
     */
    public ChatActivity chatActivity;
    /**
     * Session id from the arguments; it is the key for the session type and team lookups and the
     * target of every message sent from onActivityResult.
     */
    public String mSid;
    String mName;
    public String mUid;
    /**
     * Read from the "appkey" argument and passed to the red-packet screen and to the organization
     * user lookup in clickPhone.
     */
    String mAppkey;
    public SidManager sidManager;
    /**
     * Loaded from local storage in afterViews and left unchanged if that read throws;
     * clickLuckyMoney reads it for groups and addConference reads its name.
     */
    TeamInfo teamInfo;
    UserAppAccessBean userAppAccessBean;
    public int avchatType = 1;
    GroupChatManager groupChatManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is copied only when present, so a missing argument leaves its field null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("mSid"))
                mSid = bundle.getString("mSid");
            if (bundle.containsKey("mName"))
                mName = bundle.getString("mName");
            if (bundle.containsKey("mUid"))
                mUid = bundle.getString("mUid");
            if (bundle.containsKey("appkey"))
                mAppkey = bundle.getString("appkey");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_chat_add, container, false);
        // Binding must come before afterViews, which configures chat_add_recycler.
        ButterKnife.bind(this, inflate);
        afterViews();
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the host reference so the destroyed fragment no longer points at the activity.
        chatActivity = null;
    }

    void afterViews() {
        sidManager = MIMClient.getManager(SidManager.class);
        groupChatManager = MIMClient.getManager(GroupChatManager.class);
        chatActivity = (ChatActivity) getActivity();
        userAppAccessBean = UserAppAccessBean.getInstance();
        // Four columns laid out vertically, so action n sits in row n/4, column n%4; for example
        // the sixth action (index 5) lands in row 1, column 1.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        chat_add_recycler.setLayoutManager(mLayoutManager);
        ChatAddGridAdapter adapter = new ChatAddGridAdapter(getActivity());
        chat_add_recycler.setAdapter(adapter);
        try {
            // A failed local read only prints the trace, so the panel is still built without team
            // info.
            teamInfo = groupChatManager.getTeamInfoLocal(mSid);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // All removals below edit this one list in place by value; removing a type that is already
        // gone does nothing, so overlapping filters such as the two TEAMNG removals are harmless.
        List<ChatAddModelType> types = getTypes();
        // One-to-one sessions lose the team task and share entries; every other session type loses
        // the phone entry instead.
        if (sidManager.getType(mSid) == SidType.CONTACT) {
            types.remove(ChatAddModelType.TEAMNG_TASK);
            types.remove(ChatAddModelType.TEAMNG_SHARE);
        } else {
            types.remove(ChatAddModelType.PHONE);
        }

        // Each access flag that is off removes only its own entry, leaving the rest of the grid
        // intact.
        if (!userAppAccessBean.hasFileAccess()) {
            types.remove(ChatAddModelType.FILE);
        }

        if (!userAppAccessBean.hasRedPackageAccess()) {
            types.remove(ChatAddModelType.LUCY_MONEY);
        }

        if (!userAppAccessBean.hasTeamZoneAccess()) {
            types.remove(ChatAddModelType.TEAMNG_TASK);
            types.remove(ChatAddModelType.TEAMNG_SHARE);
        }

        if (!userAppAccessBean.hasSmallVideoAccess()) {
            types.remove(ChatAddModelType.SMALL_VIDEO);
        }

        if (!userAppAccessBean.hasSEND_LOCATION_IN_MAP()) {
            types.remove(ChatAddModelType.LOCATION);
        }

        // Video conference survives only when the app runs under one of three listed package names
        // and the user also has the phone-video flag; failing either test removes it.
        if (!(getActivity().getPackageName().equals("com.branoro.mission.test") || getActivity().getPackageName().equals("com.branoro.connect") || getActivity().getPackageName().equals("com.drarezo.norinco.poc"))
                || !userAppAccessBean.hasMX_PHONE_VIDEO()) {
            types.remove(ChatAddModelType.VIDEO_CONFERENCE);
        }


        // Runs after all filters and always strips AV_CHAT before the list reaches the adapter.
        showAVChat(types);
        refreshType(adapter, types);
        // The switch keys on the type the adapter reports, not the position, so the filtering
        // above cannot shift which handler runs for a tile.
        adapter.setOnItemClickListener(new ChatAddGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(ChatAddModelType type, int position) {
                switch (type) {
                    case LOCATION:
                        clickLocation();
                        break;
                    case FILE:
                        clickFile();
                        break;
                    case TEAMNG_TASK:
                        clickTeammngTask();
                        break;
                    case TEAMNG_SHARE:
                        clickTeammngShare();
                        break;
                    case PHONE:
                        clickPhone();
                        break;
                    case LUCY_MONEY:
                        clickLuckyMoney();
                        break;
                    case VIDEO_CONFERENCE:
                        clickVideoReference();
                        break;
                    case SMALL_VIDEO:
                        clickSmallVideo();
                        break;
                    case AV_CHAT:
                        clickAVChat();
                        break;
                    case ORDER_SERVICE:
                        clickOrderService();
                        break;
                }
            }
        });
    }

    private void refreshType(ChatAddGridAdapter addGridAdapter, List<ChatAddModelType> types) {
        addGridAdapter.setData(types);
    }

    private void clickOrderService() {
    }

    /**
     * Removes the audio/video call entry from the given list in place.
     */
    private void showAVChat(List<ChatAddModelType> types) {
        types.remove(ChatAddModelType.AV_CHAT);
    }

    private void clickAVChat() {
    }

    /**
     * Starts from the full ChatAddModelType list and drops ORDER_SERVICE; afterViews then keeps
     * removing entries from the same returned list.
     */
    private List<ChatAddModelType> getTypes() {
        List<ChatAddModelType> types = ChatAddModelType.getTypes();
        types.remove(ChatAddModelType.ORDER_SERVICE);
        return types;
    }

    /**
     * Asks for camera and audio together and gets one Boolean back for the pair; binding to
     * DESTROY drops an answer that arrives after the fragment is gone.
     */
    private void clickSmallVideo() {
        RxPermissionsUtils.request(getActivity(), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).
                compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isGranted) throws Exception {
                if (isGranted) {
                    int record_time = 10;//默认限制时长10s
                    Intent openCameraIntent = new Intent(getActivity(), CameraActivity.class);
                    openCameraIntent.putExtra("record_time_limit", record_time);
                    // Request code 18232 must match the case in onActivityResult, which reads
                    // RESULT_VIDEO as a video and RESULT_PICTURE as a picture.
                    startActivityForResult(openCameraIntent, 18232);
                } else {
                    Toast.makeText(getActivity(), R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Closes the panel, then fills the red-packet creator by session type; the app key is added in
     * both branches and the screen is started without a request code, so nothing returns to
     * onActivityResult.
     */
    void clickLuckyMoney() {
        chatActivity.hideAll();
        Intent intent = new Intent(getActivity(), CreateActivity.class);
        // Contact sessions use common mode for one recipient and send the sid returned by
        // getOriginalSid; group sessions use lucky mode, send mSid unchanged and need teamInfo
        // loaded for the member count.
        if (sidManager.getType(mSid) == SidType.CONTACT) {
            intent.putExtra("type", LMType.Common);
            intent.putExtra("isSingle", true);
            intent.putExtra("uid", mUid);
            intent.putExtra("sid", MIMClient.getManager(SidManager.class).getOriginalSid(mSid));
        } else {
            intent.putExtra("members", teamInfo.getMember_num());
            intent.putExtra("type", LMType.Lucky);
            intent.putExtra("change", true);
            intent.putExtra("uid", mUid);
            intent.putExtra("sid", mSid);
        }
        intent.putExtra("toAppKey", mAppkey);
        getActivity().startActivity(intent);
    }


    /**
     * Closes the panel before prompting so the permission dialog and the map screen are not
     * covered by it.
     */
    void clickLocation() {
        chatActivity.hideAll();
        RxPermissionsUtils.request(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isGranted) throws Exception {
                        if (isGranted) {
                            // Request code 15 routes the chosen point back to the location case in
                            // onActivityResult.
                            startActivityForResult(new Intent(mContext, LocationActivity.class), 15);
                        } else {
                            Toast.makeText(getActivity(), R.string.permission_gps_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors from the permission request are only logged; no toast is shown.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    void clickFile() {
        chatActivity.hideAll();
        RxPermissionsUtils.request(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isGranted) throws Exception {
                        if (isGranted) {
                            // Request code 1 brings the picked paths back to the file case in
                            // onActivityResult.
                            startActivityForResult(new Intent(mActivity, FilePickerAcitivty.class), 1);
                        } else {
                            Toast.makeText(getActivity(), com.branoro.wrap.R.string.permission_storage_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Shares gotoTeammng with clickTeammngShare; the boolean picks task (true) or share (false).
     */
    void clickTeammngTask() {
        chatActivity.hideAll();
        gotoTeammng(true);
    }

    void clickTeammngShare() {
        chatActivity.hideAll();
        gotoTeammng(false);
    }

    /**
     * Looks up the peer's organization record first, then asks for call permissions, and dials
     * only after both succeed; the loading indicator shows from subscription until onFinal.
     */
    void clickPhone() {
        Organization.getInstance(getContext()).getUser(OrgRequestHeaderBuilder.max(), mUid, mAppkey)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY)).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new OrgObserver<OrganizationUser>(getContext()) {
                    @Override
                    public void onSuccess(final OrganizationUser ou) throws Exception {
                        // The permission prompt runs inside onSuccess, so a failed user lookup
                        // never reaches it.
                        RxPermissionsUtils.request(getContext(), Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
                                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        if (aBoolean) {
                                            // Dials the mobile number from the fetched record
                                            // rather than any locally stored value.
                                            AppUtil.doCallAction(ou.getMobile(), getContext());
                                        } else {
                                            Toast.makeText(getActivity(), com.branoro.wrap.R.string.permission_call_phone_failed, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }

                    @Override
                    public void onFinal() {
                        // Runs on success and on failure, so the loading indicator is always
                        // hidden once the lookup ends.
                        hideLoading();
                    }
                });


    }

    /**
     * Reads team info from SessionBean, not from the teamInfo field. No team info shows an error
     * toast; an empty task-manager id opens the setup screen with from set to 4 for a task or 5
     * for a share; otherwise it stores a task or share extra and opens the task-manager web page.
     */
    void gotoTeammng(final boolean isTask) {
        final TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(mSid);
        if (teamInfo == null) {
            ToastBean.getInstance().showToast(R.string.error_get_team_info);
        } else if (TextUtils.isEmpty(teamInfo.getTaskmng_id())) {
            Intent intent = new Intent(mContext, OpenTeamWorkActivity.class);
            intent.putExtra("name", mName);
            intent.putExtra("sid", mSid);
            intent.putExtra("from", isTask ? 4 : 5);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            TeamMngExtra extras = new TeamMngExtra(teamInfo.getTaskmng_id());
            if (isTask) {
                extras.newTask();
            } else {
                extras.newShare();
            }
            // The extra is stored before start so it is already in place when the web screen
            // opens.
            PluginBean.getInstance(getContext()).createExtra(extras);
            WebHelper.intent(getContext())
                    .identifier("com.branoro.msd.taskManagerNew")
                    .from(From.MAIN)
                    .userAgent(UserAgentType.IMPush)
                    .start();
        }
    }

    /**
     * A contact session builds a two-person list of the peer and the current user and names it
     * with getDiscussionName; any other session loads its members and passes them to
     * handleMemberLimit.
     */
    void clickVideoReference() {
        if (sidManager.getType(mSid) == SidType.CONTACT) {
            String[] uids = new String[]{mUid, MapSDK.getUid()};
            addMember(new ArrayList<UserIdentifierInfo>(), uids, CallBean.getInstance().getDiscussionName(uids), mSid);
        } else {
            Flowable.fromCallable(new Callable<MemberList>() {
                @Override
                public MemberList call() throws Exception {
                    GroupChatManager groupChatManager = MIMClient.getManager(GroupChatManager.class);
                    // This synchronous member fetch runs on the io scheduler, and results return
                    // to the main thread before any dialog is shown.
                    MemberList memberList = groupChatManager.getTeamMembersSync(mSid, MapSDK.getUid(), "");
                    return memberList;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Subscription>() {
                @Override
                public void accept(Subscription subscription) throws Exception {
                    // Loading shows when the fetch is subscribed and is hidden by doOnTerminate
                    // when it completes or fails.
                    showLoading();
                }
            }).doOnTerminate(new Action() {
                @Override
                public void run() throws Exception {
                    hideLoading();
                }
            }).subscribe(new Consumer<MemberList>() {
                @Override
                public void accept(MemberList memberList) throws Exception {
                    // A null or empty member list stops here with no dialog and no conference.
                    if (memberList != null && memberList.getMemberList().size() > 0) {
                        handleMemberLimit(memberList);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    hideLoading();
                    MLog.e(throwable);
                }
            });
        }

    }

    /**
     * Sizes 1 to 50 go straight to addConference; 51 to 400 show a tip whose confirm proceeds;
     * above 400 show a tip that cannot proceed. For example 120 members join after confirming, 500
     * never do, and 0 matches no branch.
     */
    private void handleMemberLimit(MemberList memberList) {
        int memberCount = memberList.getMemberList().size();

        if (memberCount > 0 && memberCount <= 50) {
            addConference(memberList);
        } else if (memberCount > 50 && memberCount <= 400) {
            //大于50人 弹窗
            showLimitTip(memberList, getString(R.string.mc_conference_member_more_than_50_tip), true);
        } else if (memberCount > 400) {
            //大于400人，不能进入会议
            showLimitTip(memberList, getString(R.string.mc_conference_member_more_than_400_tip), false);
        }
    }

    /**
     * The negative button only dismisses; the positive one calls addConference only when the flag
     * is true, so in the over-400 case both buttons just close the dialog.
     */
    private void showLimitTip(final MemberList memberList, String msg, final boolean addConference) {
        new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(com.branoro.wrap.R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (addConference) {
                            addConference(memberList);
                        }
                    }
                })
                .show();
    }


    /**
     * Copies each member's account into an array of the same length and in list order, and uses
     * the team name from teamInfo as the discussion name, so teamInfo must be non-null here.
     */
    private void addConference(final MemberList memberList) {
        String[] uids = new String[memberList.getMemberList().size()];
        for (int i = 0; i < memberList.getMemberList().size(); i++) {
            Member member = memberList.getMemberList().get(i);
            uids[i] = member.getAccount();
        }
        addMember(new ArrayList<UserIdentifierInfo>(), uids, teamInfo.getName(), mSid);
    }

    /**
     * Each case matches a request code set by a click handler and acts only on the expected result
     * code with non-null data; any other result is ignored. The super call runs for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:// 聊天窗口 选择并发送文件
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        ArrayList<String> filesSelect = data.getStringArrayListExtra("data");
                        for (final String filePath : filesSelect) {
                            if (!TextUtils.isEmpty(filePath)) {
                                // Each non-empty path becomes its own file message, sent with the
                                // session's cross-domain app key.
                                ChatBean.getInstance().chatFile(mSid, mUid, filePath, MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid));
                            }
                        }
                    }
                }
                break;
            case 15://地图位置选择 => 发送
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Absent extras read back as 0, and 0,0 is a valid coordinate, which is
                        // why presence is tested with hasExtra below instead of by value.
                        double latitude = data.getDoubleExtra("latitude", 0);
                        double longitude = data.getDoubleExtra("longitude", 0);
                        String address = data.getStringExtra("address");
                        // Both coordinates must be present and the address non-empty. A missing
                        // extra fails this check and shows the failure toast.
                        if (data.hasExtra("latitude") && data.hasExtra("longitude") && !TextUtils.isEmpty(address)) {
                            MLog.d("latitude=" + latitude + " longitude=" + longitude + " address=" + address);
                            ChatBean.getInstance().chatLocationMessage(mSid, mUid, latitude, longitude, address, MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid));
                        } else {
                            ToastBean.getInstance().showToast("发送位置失败");
                        }
                    }
                }
                break;
            case 17://群内选择
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        List<UserIdentifierInfo> userIdentifierInfos = data.getParcelableArrayListExtra("uidList");
                        // Converts the returned identifiers to uids, names the discussion from
                        // them and hands both to addMember for this session.
                        String[] uids = UserIdentifierInfo.list2Uids(userIdentifierInfos);
                        String name = CallBean.getInstance().getDiscussionName(uids);
                        addMember(userIdentifierInfos, uids, name, mSid);
                    }
                }
                break;
            case 18://音视频通话
                if (data != null && resultCode == Activity.RESULT_OK) {
                    AVChatChooseDataResult(data);
                }
                break;
            case 18232:
                // Video and picture results both send to mSid with the cross-domain app key; any
                // other camera result code sends nothing.
                if (resultCode == CameraActivity.RESULT_VIDEO && null != data) {//确认发送视频
                    String coverUrl = data.getStringExtra("data_picture");
                    String videoUrl = data.getStringExtra("data_video");
                    int duration = data.getIntExtra("data_duration", 0);
                    String appkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid);
                    ChatBean.getInstance().chatVideo(mSid, mUid, coverUrl, videoUrl, duration, appkey);
                } else if (resultCode == CameraActivity.RESULT_PICTURE && null != data) {//确认发送图片模式
                    String picPath = data.getStringExtra("data_picture");
                    ChatBean.getInstance().chatImage(mSid, mUid, picPath, MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid));
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void addMember(final List<UserIdentifierInfo> items, String[] uids, String discussionName, String groupId) {

    }

    private void AVChatChooseDataResult(Intent data) {

    }
}
