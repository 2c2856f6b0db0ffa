/*
 * Builds a fixed lookup table for the greenrobot EventBus. For each listed subscriber class it
 * records which methods receive which event types, on which thread, at what priority and whether
 * they take sticky events. A static initializer fills a class-keyed map once through putIndex,
 * with one SimpleSubscriberInfo per subscriber class. When an object registers, the bus calls
 * getSubscriberInfo for each class it walks and reads that entry instead of scanning the class
 * reflectively. The table only takes effect once an instance of this class has been added to the
 * bus builder as an index before the bus is built. Every entry must match a real method name and
 * parameter type of its subscriber.
 */
package com.branoro.eventbus;

import com.branoro.activity.SearchActivity;
import com.branoro.commonui.event.ArchiveEvent;
import com.branoro.commonui.event.GNetTangEvent;
import com.branoro.commonui.event.MeetingAddEvent;
import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.event.AudioAutoPlayEvent;
import com.branoro.event.ChatClearTopEvent;
import com.branoro.event.ConferenceStatusRefreshEvent;
import com.branoro.event.ConstantsCreateGroupEvent;
import com.branoro.event.CordovaResumeEvent;
import com.branoro.event.FoundCountEvent;
import com.branoro.event.MessageCreateGroupEvent;
import com.branoro.event.MucServerListOkEvent;
import com.branoro.event.RefreshAppBadgeEvent;
import com.branoro.event.RefreshFoundCountEvent;
import com.branoro.event.RefreshMultiForwardEvent;
import com.branoro.events.AccessChangeEvent;
import com.branoro.events.AidSessionRemoveEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.AtUserEvent;
import com.branoro.events.BottomBarEvent;
import com.branoro.events.ChatAtEvent;
import com.branoro.events.ChatItemViewEvent;
import com.branoro.events.ClearCookieEvent;
import com.branoro.events.ClearSessionEvent;
import com.branoro.events.ConnectEvent;
import com.branoro.events.ConnectionChangeEvent;
import com.branoro.events.ContactChangeEvent;
import com.branoro.events.FinishEvent;
import com.branoro.events.H5CallbackFunctionEvent;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.LoginEventMc;
import com.branoro.events.McLoginEvent;
import com.branoro.events.MessageScrollEvent;
import com.branoro.events.MessageSetReadEvent;
import com.branoro.events.MideaCallMessageEvent;
import com.branoro.events.MsgUpdateRemindEvent;
import com.branoro.events.MuteEvent;
import com.branoro.events.NewMsgCountEvent;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.events.RecallEvent;
import com.branoro.events.RefreshExtInfoEvent;
import com.branoro.events.RefreshHeadInfoEvent;
import com.branoro.events.RefreshHomeUnreadEvent;
import com.branoro.events.RefreshLanguageEventMc;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.events.RefreshThemeEventMc;
import com.branoro.events.RefreshWebEvent;
import com.branoro.events.ReplyCreateEvent;
import com.branoro.events.SelectGroupCallEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.events.SessionClearEvent;
import com.branoro.events.ShowLoadingDialogEvent;
import com.branoro.events.SyncOrganizationEvent;
import com.branoro.events.TimeZoneChangeEvent;
import com.branoro.events.TitleBarEvent;
import com.branoro.events.ToChatSettingEvent;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.events.VcardContactEvent;
import com.branoro.events.VideoConferenceReceiveEvent;
import com.branoro.events.WalletEvent;
import com.branoro.filepicker.model.FileEvent;
import com.branoro.im.sdk.events.AVChatGroupNoticeEvent;
import com.branoro.im.sdk.events.AddTeamManagerEvent;
import com.branoro.im.sdk.events.ApplyTeamEvent;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FilePauseEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransFileInfoEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.events.GetTeamBulletinEvent;
import com.branoro.im.sdk.events.GetTeamInfoEvent;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.GroupBulletAddEvent;
import com.branoro.im.sdk.events.GroupCreatorChangedEvent;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.MessageHasReadEvent;
import com.branoro.im.sdk.events.MessageMineReadEvent;
import com.branoro.im.sdk.events.MessageReadStatusChangeEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.events.MessageSentErrorEvent;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.events.PassTeamApplyEvent;
import com.branoro.im.sdk.events.PrivateGroupEvent;
import com.branoro.im.sdk.events.RemoveTeamManagerEvent;
import com.branoro.im.sdk.events.TeamApplyEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.TeamJoinEvent;
import com.branoro.im.sdk.events.TeamLoadedEvent;
import com.branoro.im.sdk.events.TeamLoadedFailedEvent;
import com.branoro.im.sdk.events.TeamMemberAddEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.events.UpdateTeamTaskmngEvent;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.push.events.HuaweiConnectionFailedEvent;
import com.branoro.serviceno.event.ServiceMessageChangeEvent;
import com.branoro.serviceno.event.ServiceOpenContentDcEvent;
import com.branoro.serviceno.rest.ServiceSearchResult;
import com.branoro.type.AppSortMode;
import com.branoro.web.WebServiceConnectEvent;
import com.solrorix.dc.event.EmpCareEvent;
import com.solrorix.dc.event.RefreshCocoEvent;
import com.solrorix.dc.event.SigeCountEvent;
import com.solrorix.dc.event.SigeLoginEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Implements the library's index interface with no instance state, so every instance reads the
 * same static table.
 */
public class ConnectEventBusIndex implements SubscriberInfoIndex {
    /**
     * Maps each subscriber class to its description. Keys are exact classes, so a subclass of a
     * listed class gets nothing from this map, and the bus then scans that subclass by reflection.
     * The map is written only during class initialization, which the JVM finishes before any
     * thread can use the class, and is only read afterwards.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // A plain HashMap is used, and every put happens inside this static block, so later calls
        // only ever read it.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each block passes putIndex one SimpleSubscriberInfo made of the subscriber class, the
        // library's check-superclass flag (true here) and an array of method entries. An entry
        // gives the method name, its single event parameter type, the thread mode and, optionally,
        // priority and sticky. The bus looks each method up by that name and parameter type, so
        // renaming a handler or changing its parameter without updating its entry makes
        // registration of that class fail with an EventBusException. Here ClearCookieEvent runs in
        // BACKGROUND mode: it is called directly on the poster's thread when that is not the main
        // thread, and is otherwise queued to the bus's background thread.
        putIndex(new SimpleSubscriberInfo(com.solrorix.dc.service.DcWebService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ClearCookieEvent.class, ThreadMode.BACKGROUND),
        }));

        // Six overloads all named onEvent are told apart only by their event parameter type, which
        // is why every entry carries its type. All six run on the Android main thread: they are
        // called directly when the post comes from that thread and are queued to it otherwise.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.GroupMemberActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AddTeamManagerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RemoveTeamManagerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamQuitEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupCreatorChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamMemberAddEvent.class, ThreadMode.MAIN),
        }));

        // AidSessionRemoveEvent is also listed for SessionFragment below, but in BACKGROUND mode
        // there. Each subscriber's mode is independent, so one post reaches this handler on the
        // main thread and that one off it.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.AidActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AidSessionRemoveEvent.class, ThreadMode.MAIN),
        }));

        // SessionChangeEvent goes to this class, MessageFragment and SessionFragment, all in
        // BACKGROUND mode, so none of these three handlers runs on the main thread even when the
        // event is posted from it.
        putIndex(new SimpleSubscriberInfo(com.solrorix.dc.fragment.TaskFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SessionChangeEvent.class, ThreadMode.BACKGROUND),
        }));

        // TeamCreatedEvent is listed for five classes in this table, all in MAIN mode at default
        // priority 0. Among equal priorities the bus keeps registration order, so whichever of
        // these subscribers registered first is called first.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.OrganizationDeptChooserActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TeamCreatedEvent.class, ThreadMode.MAIN),
        }));

        // Modes are mixed inside one class: FilePauseEvent runs in BACKGROUND while the progress,
        // error and done events run on the main thread. The handlers of one instance can therefore
        // run on two threads, and any field they share is touched from both.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ChatFileActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FilePauseEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", FileTransProcessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", FileErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", FileTransDoneEvent.class, ThreadMode.MAIN),
        }));

        // This LoginEvent is the map.sdk.event type, a separate class from LoginEventMc and
        // McLoginEvent further down. A post of one of them reaches handlers of another only if one
        // type extends the other.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.GuidePageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.MAIN),
        }));

        // Only the AuthEvent entry uses the five-argument form, with priority 4 and sticky. Sticky
        // means that when an instance registers, the bus at once delivers the last AuthEvent kept
        // by postSticky, if there is one. AuthEvent priorities in this table are 6 for
        // LoginActivity and LoginSelectActivity, 4 here and in SessionMessageFragment, 3 for
        // ConnectApplication and 0 for SplashToMainChecker and HomeFragment. Higher numbers are
        // called first within one thread mode, so when both are registered LoginActivity's MAIN
        // handler runs before this one. AppSortMode is posted as an event too and is matched by
        // its class.
        putIndex(new SimpleSubscriberInfo(com.solrorix.dc.fragment.WorkplaceFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SigeLoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", SigeCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AppSortMode.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.MAIN, 4, true),
        }));

        // POSTING mode runs the handler synchronously on whatever thread calls post, with no
        // thread switch, so a slow handler holds up the poster. Because the entry is sticky, it
        // also fires inside register when an AuthEvent was kept earlier.
        putIndex(new SimpleSubscriberInfo(com.solrorix.dc.aop.SplashToMainChecker.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // RefreshHomeUnreadEvent reaches this class, ChatActivity and HomeFragment, all in MAIN
        // mode at default priority, so their relative order is registration order.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.GroupNoticeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", PassTeamApplyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamApplyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshHomeUnreadEvent.class, ThreadMode.MAIN),
        }));

        // These are the same three file event types as in ChatFileActivity, but here
        // FilePauseEvent runs in MAIN mode. The thread mode belongs to each class's entry, not to
        // the event type.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.ChatRecordFileFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FileTransProcessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", FileTransDoneEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", FilePauseEvent.class, ThreadMode.MAIN),
        }));

        // A subscriber need not be a screen: any object passed to register is looked up by its
        // runtime class. The three event types are nested classes of the link movement method
        // class, covering web link, email and phone clicks. All three are delivered on the main
        // thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.bean.LinkBean.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MideaLinkMovementMethod.OnWebLinkClickEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MideaLinkMovementMethod.OnEmailClickEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MideaLinkMovementMethod.OnPhoneClickEvent.class, ThreadMode.MAIN),
        }));

        // MdEvent.RefreshModuleEvent is a nested class matched by exact type. With the library's
        // default event inheritance, a posted subclass of a listed type also reaches its handler.
        putIndex(new SimpleSubscriberInfo(com.solrorix.dc.activity.DcAppStoreActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
        }));

        // Priority 6 with sticky: a GestureTrainEvent already kept by postSticky is delivered
        // during registration. Later posts reach this handler before any lower-priority MAIN
        // subscriber of the same type.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.SettingLockActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.GestureTrainEvent.class, ThreadMode.MAIN, 6, true),
        }));

        // Only the done event is handled here, so progress, pause and error posts for transfers
        // never reach this class.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.ChatRecordImageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FileTransDoneEvent.class, ThreadMode.MAIN),
        }));

        // Both handlers are in MAIN mode, so on this subscriber they run on the main thread, and
        // long work inside them blocks that thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.service.ConnectService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SyncOrganizationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
        }));

        // ContactChangeEvent.ChangeEvent is one nested type of ContactChangeEvent. Sibling nested
        // types such as EditRemarksEvent reach this entry only if they extend ChangeEvent.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.NewOrganizationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.ChangeEvent.class, ThreadMode.MAIN),
        }));

        // Unlike the onEvent overloads elsewhere, each handler here has its own name, and the
        // entry's name must match it exactly. The four entries cover file info, progress, done and
        // error, all on the main thread. The nested listener is indexed on its own, apart from its
        // enclosing activity further down.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.PhotoViewerActivity.ImageLoaderListener.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventPre", FileTransFileInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventLoading", FileTransProcessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventDone", FileTransDoneEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventError", FileErrorEvent.class, ThreadMode.MAIN),
        }));

        // This uses the same ClearCookieEvent entry in BACKGROUND mode as DcWebService. Every
        // registered instance of either class gets each post, queued one after another on the
        // bus's background thread when the post comes from the main thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.service.ProcessService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ClearCookieEvent.class, ThreadMode.BACKGROUND),
        }));

        // ChangeEvent and EditRemarksEvent are separate keys, so this activity needs one entry for
        // each, along with the VcardContactEvent handler.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.VCardActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.ChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.EditRemarksEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", VcardContactEvent.class, ThreadMode.MAIN),
        }));

        // RefreshModuleEvent and ModuleDeleteEvent run in BACKGROUND here, while AppFragment,
        // AppStoreFragment and DcAppStoreActivity take the same types in MAIN. A single post can
        // therefore reach this presenter off the main thread and those screens on it, and nothing
        // orders one thread against the other.
        putIndex(new SimpleSubscriberInfo(com.solrorix.dc.presenter.impl.AppListPresenterImpl.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.ModuleDeleteEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
        }));

        // Priority 6 is the highest used for AuthEvent in this table and is shared with
        // LoginActivity. Between these two, the call order follows registration order.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.LoginSelectActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.MAIN, 6, true),
        }));

        // Seven MAIN handlers. The nested AfterViews class has its own entry further down, and
        // registering one of these two objects does not register the other.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ModuleWebActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", H5CallbackFunctionEvent.class, ThreadMode.MAIN),
        }));

        // TeamLoadedEvent is sticky here but not for GroupFragment below. This class gets a kept
        // TeamLoadedEvent when it registers, while GroupFragment sees only posts made after its
        // own registration.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.SessionTeamFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TeamLoadedEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", TeamInfoChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.GroupFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TeamLoadedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamQuitEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamLoadedFailedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamInfoChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamJoinEvent.class, ThreadMode.MAIN),
        }));

        // Most handlers here run in BACKGROUND, and two run in MAIN. MucServerListOkEvent and
        // AuthEvent are sticky, so both are delivered during registration if they were kept
        // earlier. AuthEvent at priority 3 is reached before HomeFragment's BACKGROUND AuthEvent
        // handler at priority 0. MessageReceivedEvent is BACKGROUND here and in ChatFragment but
        // MAIN in CallRecordFragment.
        putIndex(new SimpleSubscriberInfo(com.branoro.ConnectApplication.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", VideoConferenceReceiveEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MeetingAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", MucServerListOkEvent.class, ThreadMode.BACKGROUND, 0, true),
            new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.BACKGROUND, 3, true),
            new SubscriberMethodInfo("onEvent", ServiceOpenContentDcEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageReceivedEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", FileEvent.class, ThreadMode.BACKGROUND),
        }));

        // The method is named onEventMainThread, but with this index the thread comes only from
        // ThreadMode.MAIN in the entry. The name matters only for the lookup by name.
        putIndex(new SimpleSubscriberInfo(com.branoro.adapter.OrganizationGroupsAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", ConnectEvent.GroupDeleteEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.activity.SplashActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.activity.GroupAndDiscussionActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TeamCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ConstantsCreateGroupEvent.class, ThreadMode.MAIN),
        }));

        // AuthEvent at priority 4 and sticky, the same as WorkplaceFragment. Both are MAIN, so
        // their mutual order is registration order.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.SessionMessageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TeamCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.MAIN, 4, true),
        }));

        // McLoginEvent is priority 6 and sticky here, as in MainActivity. FoundWebFragment and
        // SessionFragment take it sticky at 0, and AppFragment takes it non-sticky at 0, so
        // AppFragment sees only McLoginEvent posts made after it registers.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.ContactGroupFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.AddContactEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.RemoveContactEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.ChangeUIEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.EditRemarksEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN, 6, true),
        }));

        // POSTING and sticky, like SplashToMainChecker with AuthEvent. The handler runs on the
        // posting thread and also runs inside register when a MucServerListOkEvent was kept.
        putIndex(new SimpleSubscriberInfo(com.drarezo.aop.checker.MucChecker.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MucServerListOkEvent.class, ThreadMode.POSTING, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.MeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshExtInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.SignatureEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshHeadInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WalletEvent.class, ThreadMode.MAIN),
        }));

        // Twelve handlers, and only GroupCreatorChangedEvent runs in BACKGROUND.
        // GroupMemberActivity receives that same event in MAIN mode.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ChatSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamMemberAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AddTeamManagerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RemoveTeamManagerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GetTeamInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamInfoChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamQuitEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupCreatorChangedEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", TeamCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RecModeChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupBulletAddEvent.class, ThreadMode.MAIN),
        }));

        // FileTransDoneEvent uses the five-argument form with sticky false, so only its priority
        // of 3 differs from a default entry. It is the only BACKGROUND subscriber of that type in
        // this table, and it is not ordered against the MAIN subscribers of the type.
        putIndex(new SimpleSubscriberInfo(com.branoro.bean.GroupBean.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FileTransDoneEvent.class, ThreadMode.BACKGROUND, 3, false),
            new SubscriberMethodInfo("onEvent", MessageSentEvent.class, ThreadMode.BACKGROUND),
        }));

        // The SelectGroupCallEvent entry leaves out the thread mode. The two-argument constructor
        // then uses POSTING, priority 0 and no sticky delivery, so the handler runs on whichever
        // thread posts the event.
        putIndex(new SimpleSubscriberInfo(com.branoro.bean.CallBean.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GNetTangEvent.SingleChatEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GNetTangEvent.GroupChatEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GNetTangEvent.GroupMemberAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GNetTangEvent.SingleChangeGroupEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MideaCallMessageEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", SelectGroupCallEvent.class),
        }));

        // EmpCareEvent is taken in POSTING mode and sticky, so the handler can run inside register
        // and otherwise runs on the poster's thread.
        putIndex(new SimpleSubscriberInfo(com.solrorix.dc.event.EventBusReceiver.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EmpCareEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // SearchActivity.FinishActivityEvent is a nested class of another activity, and
        // SearchActivity itself handles FinishEvent, a different type. A post of either type
        // reaches the other's handler only if the two classes are related by inheritance.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ContactChooserActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SearchActivity.FinishActivityEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageSentEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.GroupMemberListChooserFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),
        }));

        // ServiceSearchResult is posted as an event, so results of that type land in this handler
        // on the main thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.SearchActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ServiceSearchResult.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", FinishEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamQuitEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.solrorix.dc.fragment.CocoFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshCocoEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.activity.GroupJoinActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GetTeamInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamJoinEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ApplyTeamEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.activity.GroupAnnouncementActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GetTeamBulletinEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupBulletAddEvent.class, ThreadMode.MAIN),
        }));

        // When an object registers, the bus looks up each class in its hierarchy separately. This
        // entry covers the handler declared in this class, and any subclass without an entry of
        // its own is scanned by reflection.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.McBaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ShowLoadingDialogEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.activity.GroupCallActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),
        }));

        // MessageRecallEvent runs in BACKGROUND here, while the nested listener above takes file
        // events on the main thread. The two are separate subscribers with separate registrations.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.PhotoViewerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MessageRecallEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.CallRecordFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MessageReceivedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageSentEvent.class, ThreadMode.MAIN),
        }));

        // Eight MAIN handlers. McLoginEvent is non-sticky here, unlike in ContactGroupFragment and
        // MainActivity.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.AppFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AppSortMode.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN),
        }));

        // The same module events as AppFragment, but without task count, sort mode or login; all
        // are MAIN.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.AppStoreFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
        }));

        // MessageReceivedEvent, MessageMineReadEvent and MessageScrollEvent run in BACKGROUND, and
        // the other ten run on the main thread. Under Android's threading rule, a background
        // handler that touches views must pass that work back to the main thread itself.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.ChatFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ConferenceStatusRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AVChatGroupNoticeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ClearSessionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageSentEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageReceivedEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", MessageReadStatusChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageMineReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", MessageScrollEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", TimeZoneChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AudioAutoPlayEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ChatItemViewEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageSentErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.MessageClearEvent.class, ThreadMode.MAIN),
        }));

        // AuthEvent is priority 6 and sticky here, while the LoginEvent handler is non-sticky at
        // default priority.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.MAIN, 6, true),
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.MAIN),
        }));

        // WebServiceConnectEvent is sticky, so a connect event kept earlier reaches this handler
        // as soon as an AfterViews instance registers.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ModuleWebActivity.AfterViews.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.FoundFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshFoundCountEvent.class, ThreadMode.MAIN),
        }));

        // The same four named handlers as the viewer's listener above, but on a different listener
        // class. Each class needs its own entry because lookup is by exact class.
        putIndex(new SimpleSubscriberInfo(com.branoro.widget.MideaGlideImageView.ImageLoaderListener.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventPre", FileTransFileInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventLoading", FileTransProcessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventDone", FileTransDoneEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventError", FileErrorEvent.class, ThreadMode.MAIN),
        }));

        // Twelve MAIN handlers. Two are sticky: McLoginEvent at priority 6 and the push.events
        // connection-failure type at priority 0. MdEvent.RefreshLanguageEvent and
        // RefreshLanguageEventMc are separate types, each with its own handler.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshThemeEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshLanguageEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", LoginEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN, 6, true),
            new SubscriberMethodInfo("onEvent", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshLanguageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdateAppEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HuaweiConnectionFailedEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", ArchiveEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.MessageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MessageCreateGroupEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", SessionChangeEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.activity.OpenTeamWorkActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdateTeamTaskmngEvent.class, ThreadMode.MAIN),
        }));

        // Three of the seven entries are sticky at priority 0: the badge, AuthEvent and
        // FoundCountEvent entries. AuthEvent and UpdateTabUnreadEvent run in BACKGROUND, so for
        // one AuthEvent post ConnectApplication at priority 3 is called before this handler in
        // that mode.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.HomeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshHomeUnreadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshAppBadgeEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.BACKGROUND, 0, true),
            new SubscriberMethodInfo("onEvent", FoundCountEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", RefreshFoundCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", BottomBarEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdateTabUnreadEvent.class, ThreadMode.BACKGROUND),
        }));

        // Three sticky entries at priority 0, for the title bar, resume and login events. An
        // instance that registers can therefore get up to three kept events during register.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.FoundWebFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TitleBarEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", CordovaResumeEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Seventeen entries. MsgUpdateRemindEvent leaves out the mode and so runs in POSTING on
        // the caller's thread, while MessageHasReadEvent and ReplyCreateEvent run in BACKGROUND.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ChatActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ChatAtEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ToChatSettingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamQuitEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupDismissEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TeamInfoChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AtUserEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageReadStatusChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MessageHasReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", RecallEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MsgUpdateRemindEvent.class),
            new SubscriberMethodInfo("onEvent", MdEvent.MessageClearEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ReplyCreateEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", NewMsgCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ChatItemViewEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ChatClearTopEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MeetingAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshHomeUnreadEvent.class, ThreadMode.MAIN),
        }));

        // PrivateGroupEvent is sticky, so a kept event reaches the activity while it registers.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.PrivateGroupActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", PrivateGroupEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Seven of the eleven entries run in BACKGROUND. McLoginEvent is the only sticky one, at
        // priority 0, below ContactGroupFragment and MainActivity at 6 in the same MAIN mode.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.SessionFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SessionUpdateReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", MessageMineReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", MessageSetReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", SessionChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", SessionClearEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MuteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TimeZoneChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RecModeChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", AidSessionRemoveEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ServiceMessageChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // The nested Observer type is registered as a subscriber in its own right.
        // ConnectionChangeEvent also reaches WorkplaceFragment in MAIN mode.
        putIndex(new SimpleSubscriberInfo(com.branoro.receiver.ConnectionChangeReceiver.Observer.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.ContactCreateFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshMultiForwardEvent.class, ThreadMode.MAIN),
        }));

        // Shares MdEvent.RefreshAppUpdateProgressEvent with MainActivity, and both take it on the
        // main thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.SettingAboutActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.McBaseAccessFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AccessChangeEvent.class, ThreadMode.MAIN),
        }));

        // Handles two of MeFragment's four types, so the signature and head-info events are never
        // delivered to this class.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.MeFragment2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshExtInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WalletEvent.class, ThreadMode.MAIN),
        }));

        // Any class added later needs its own putIndex call listing every handler. A listed class
        // is not scanned by reflection, so a handler left out of its entry receives nothing, while
        // a class with no entry at all is scanned by reflection.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ModuleDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Keys by getSubscriberClass(). A second call for the same class replaces the earlier info, so
     * all of one class's handlers must sit in a single block.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * The bus calls this for each class it walks while finding handlers for a registering object.
     * It returns the stored info on an exact class match and null for any class not put here,
     * including subclasses of listed classes. Null tells the bus to scan that class by reflection.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches yield the map's result, so the method returns exactly what get returned.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
