/*
 * Opens the session screen's shortcut menu in one of two forms: a popup list dropped below an
 * anchor view, or a dialog whose fixed rows are shown or hidden by similar access checks. The
 * popup list is built from the entries the current user may use. Both forms call
 * ViewListener.onViewShow before building and onViewDismiss when the menu closes. Neither does
 * anything when the fragment has no activity or its activity is finishing. A picked entry goes to
 * one of the private click helpers, and the menu is then dismissed; all members are static and no
 * state is kept between calls.
 */
package com.branoro.widget.sessionshortcut;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.CreateGroupActivity;
import com.branoro.activity.PrivateGroupActivity;
import com.branoro.assistant.activity.GroupMessageAssistantActivity;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.utils.AppUtil;
import com.solrorix.dc.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SessionShortCutView {

    /**
     * Callbacks around the menu's lifetime. Both show methods accept a null listener and check it
     * before each call.
     */
    public interface ViewListener {
        void onViewShow();
        void onViewDismiss();
    }

    /**
     * Entries come in display order: group chat and private group together when either group
     * access is held, scan when enabled, video and audio always, and file transfer when the my-PC
     * entry is allowed. With no group access, scan off and my PC on, the list is [VIDEO_AUDIO,
     * FILE_TRAN]; it is never empty.
     */
    private static List<SessionShortcutType> getActionList() {
        List<SessionShortcutType> list = new ArrayList<>();
        if (UserAppAccessBean.getInstance().hasGroupWithDepartAccess() || UserAppAccessBean.getInstance().hasGroupAccess()) {
            list.add(SessionShortcutType.GROUP_CHAT);
            list.add(SessionShortcutType.PRIVATE_GROUP);
        }
        if (DifferentBean.getInstance().showScan()) {
            list.add(SessionShortcutType.SCAN);
        }
        list.add(SessionShortcutType.VIDEO_AUDIO);
        if (UserAppAccessBean.getInstance().showMyPc()) {
            list.add(SessionShortcutType.FILE_TRAN);
        }
        return list;
    }


    /**
     * The fragment supplies the activity and receives the result of the group-chat screen; the
     * anchor view positions the popup.
     */
    public static void showPopupWindow(final Fragment fragment, View view, final ViewListener listener) {
        final Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // onViewShow fires only after the activity check, so a detached fragment gets neither
        // callback.
        if (listener != null) {
            listener.onViewShow();
        }
        // Rebuilt on every call, so changes in the user's access show up the next time the menu
        // opens.
        List<SessionShortcutType> list = getActionList();
        View layout = LayoutInflater.from(activity).inflate(R.layout.view_session_shortcut_layout,null);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new SessionShortcutDecoration(activity));
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        final SessionShortcutAdapter adapter = new SessionShortcutAdapter(list);
        recyclerView.setAdapter(adapter);
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onViewDismiss();
                }
            }
        });
        // A background together with focus and outside touch lets a tap outside the popup or the
        // back key close it, which runs the dismiss listener above.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The gravity overload needs API 19. With Gravity.END the popup lines up with the anchor's
        // end edge, and 12 is a downward offset in pixels, not converted from dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popupWindow.showAsDropDown(view, 0, 12, Gravity.END);
        } else {
            popupWindow.showAsDropDown(view, 0, 12);
        }
        adapter.setOnItemClickListener(new SessionShortcutAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SessionShortcutType type) {
                switch (type) {
                    case GROUP_CHAT:
                        clickGroupChat(fragment);
                        break;
                    case PRIVATE_GROUP:
                        clickPrivateGroup(activity);
                        break;
                    case SCAN:
                        clickScan(activity);
                        break;
                    case VIDEO_AUDIO:
                        clickVideoAudio(activity);
                        break;
                    case FILE_TRAN:
                        clickMyPc(activity);
                        break;
                }
                // Runs after every tap, whatever the type, so the popup closes once the action has
                // been started.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Uses the same setup as the popup, but with a dialog whose rows come from its layout. Each
     * row's visibility follows an access check, and each row's click starts its action and then
     * dismisses the dialog.
     */
    public static void showShortcutDialog(final Fragment mContext,final ViewListener listener) {
        final Activity activity = mContext.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (listener != null) {
            listener.onViewShow();
        }
        final Dialog dialog = new Dialog(activity,R.style.session_menu_dialog_style);
        dialog.setContentView(R.layout.view_session_pull_menu);
        View viewCreateGroupChat = dialog.findViewById(R.id.view_create_group_chat);
        View viewScanningPrCode = dialog.findViewById(R.id.view_scanning_pr_code);
        View viewMyComputer = dialog.findViewById(R.id.view_my_computer);
        View viewGroupAssistant = dialog.findViewById(R.id.view_group_assistant);
        View viewGroupVideo = dialog.findViewById(R.id.view_group_video);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // Places the dialog at the top end corner, 50 dp down, and dims what lies behind it by
            // 0.6 while the dialog itself stays fully opaque.
            window.setGravity(Gravity.END | Gravity.TOP);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            int y = ScreenUtil.dip2px(activity,50);
            lp.y = y;
            lp.alpha = 1.0f;
            lp.dimAmount = 0.6f;
            window.setAttributes(lp);
        }
        // Create group uses the same either-access rule as the popup's group entries.
        if (UserAppAccessBean.getInstance().hasGroupWithDepartAccess() || UserAppAccessBean.getInstance().hasGroupAccess()) {
            viewCreateGroupChat.setVisibility(View.VISIBLE);
        } else {
            viewCreateGroupChat.setVisibility(View.GONE);
        }
        viewScanningPrCode.setVisibility(DifferentBean.getInstance().showScan() ? View.VISIBLE : View.GONE);

        viewGroupAssistant.setVisibility(UserAppAccessBean.getInstance().hasGROUP_ASSIST() ? View.VISIBLE : View.GONE);
        // The my-computer row gets its click listener only when both checks pass. && skips
        // showMyPc when setLocalAccessBool returns false, and in either failing case the row is
        // hidden.
        if (UserAppAccessBean.getInstance().setLocalAccessBool(R.bool.access_session_my_pc, viewMyComputer) && UserAppAccessBean.getInstance().showMyPc()) {
            viewMyComputer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickMyPc(activity);
                    dialog.dismiss();
                }
            });
        } else {
            viewMyComputer.setVisibility(View.GONE);
        }
        viewGroupVideo.setVisibility(UserAppAccessBean.getInstance().hasMX_PHONE_VIDEO() ? View.VISIBLE : View.GONE);
        // Listeners are also set on rows hidden above; a view that is GONE takes no clicks, so
        // only visible rows act.
        viewCreateGroupChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGroupChat(mContext);
                dialog.dismiss();
            }

        });
        viewScanningPrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickScan(activity);
                dialog.dismiss();
            }
        });
        viewGroupAssistant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGroupAssistant(activity);
                dialog.dismiss();
            }
        });
        viewGroupVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickVideoConference(activity);
                dialog.dismiss();
            }
        });
        // Cancel covers back presses and outside touches; this listener and the dismiss listener
        // both report to onViewDismiss.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onViewDismiss();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onViewDismiss();
                }
            }
        });
        // Shows the dialog 100 ms later. Flowable.timer emits once off the main thread, and
        // observeOn moves the show call back onto it.
        Flowable.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        dialog.show();
                    }
                });
    }

    private static void clickPrivateGroup(Activity activity) {
        activity.startActivity(new Intent(activity, PrivateGroupActivity.class));
    }

    private static void clickVideoAudio(Activity activity) {
    }

    /**
     * 打开视频会议
     *
     * @param activity
     */
    private static void clickVideoConference(Activity activity) {
        Intent intent = new Intent();
        // The activity is named by a class string, so startActivity throws
        // ActivityNotFoundException when that component is not in the app.
        ComponentName componentName = new ComponentName(activity, "com.branoro.videoconference.activity.VideoConferenceActivity");
        intent.setComponent(componentName);
        activity.startActivity(intent);
    }

    private static void clickGroupAssistant(Activity activity) {
        activity.startActivity(new Intent(activity, GroupMessageAssistantActivity.class));
    }

    private static void clickMyPc(Activity activity) {
        // The chat id is the last uid paired with itself, so for uid 42 it is "42|42". The chat
        // opens with the my_pc label and that same uid.
        String sid = ConnectApplication.getInstance().getLastUid() + "|" + ConnectApplication.getInstance().getLastUid();
        ChatActivity.intent(activity).sid(sid).name(activity.getString(R.string.my_pc)).uid(ConnectApplication.getInstance().getLastUid()).start();
    }

    private static void clickGroupChat(final Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), CreateGroupActivity.class);
        intent.putExtra("from", "MESSAGE");
        // Starting through the fragment routes the result, with request code 1010, back to that
        // fragment.
        fragment.startActivityForResult(intent, 1010);
    }

    private static void clickScan(final Activity activity) {
        // doOnTerminate runs once the request finishes, granted or not. The scanner opens only
        // when the camera permission is held, and a toast is shown when it is missing.
        new RxPermissions(activity).request(Manifest.permission.CAMERA).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                if (!AppUtil.hasCameraPermission(activity)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, CaptureActivity.class);
                activity.startActivity(intent);
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                // The granted flag reaches this consumer before the request completes, so the
                // toast for a refusal appears before the terminate action checks the permission
                // again.
                if (!granted) {
                    Toast.makeText(activity.getApplicationContext(), R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

}
