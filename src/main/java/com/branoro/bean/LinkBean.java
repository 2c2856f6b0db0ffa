/*
 * Turns link-click events posted on EventBus into actions inside one host activity. Web links open
 * the in-app web page, email addresses offer a send-mail choice, and phone numbers offer call or
 * copy actions. The owner calls register() to start receiving events and unregister() to stop;
 * EventBus delivers to the instance only between the two calls. Each handler runs on the main
 * thread and does nothing unless the host activity's window has focus.
 */
package com.branoro.bean;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.map.sdk.MapSDK;
import com.branoro.utils.MailUtil;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息文字链接转发
 */
public class LinkBean
{

    /**
     * Host activity used for focus checks, dialogs, strings and starting screens.
     */
    private FragmentActivity context;

    private LinkBean(FragmentActivity context)
    {
        this.context = context;
    }

    /**
     * Each call builds a separate instance, so several can be registered at once, one per
     * activity.
     */
    public static LinkBean newInstance(@NonNull FragmentActivity context)
    {
        return new LinkBean(context);
    }

    /**
     * 注册
     */
    public void register()
    {
        EventBus.getDefault().register(LinkBean.this);
    }

    /**
     * 取消注册
     */
    public void unregister()
    {
        EventBus.getDefault().unregister(LinkBean.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MideaLinkMovementMethod.OnWebLinkClickEvent event)
    {
        // Only an activity whose window has focus reacts. When several registered instances
        // receive the same event, activities in the background or covered by a dialog ignore it.
        if (context.hasWindowFocus())
        {
            WebHelper.intent(context)
                    .url(event.getUrl())
                    .from(From.WEB)
                    .start();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MideaLinkMovementMethod.OnEmailClickEvent event)
    {
        if (context.hasWindowFocus())
        {
            // Without email access the click is ignored silently.
            final boolean hasEmailAccess = UserAppAccessBean.getInstance().hasEmailAccess();
            if (hasEmailAccess)
            {
                CharSequence[] items = {context.getString(R.string.send_with_misson_mail)};
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only index 0 exists, matching the single item above.
                        switch (which)
                        {
                            case 0:
                                // Mail is sent only when a current user exists; otherwise an error
                                // toast is shown.
                                if (MapSDK.getCurrentUser() != null)
                                {
                                    MailUtil.sendMail(LinkBean.this.context, event.getEmail(), event.getEmail());
                                }
                                else
                                {
                                    ToastBean.getInstance().showToast(R.string.mc_get_user_info_error);
                                }
                                break;
                        }
                    }
                });
                builder.show();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MideaLinkMovementMethod.OnPhoneClickEvent event)
    {
        if (context.hasWindowFocus())
        {
            // The two action string ids are passed in this order: local call first, then copy
            // number.
            List<Integer> res = new ArrayList<>();
            res.add(R.string.number_action_local_call);
            res.add(R.string.number_action_copy_number);
            SystemBean.getInstance().showCall(context, event.getPhone(), null, res);
        }
    }

}
