/*
 * Subscribes to sticky EmpCareEvent posts and opens the carried URL in a full-screen web page with
 * no title and a service-number user agent.
 */
package com.solrorix.dc.event;

import com.branoro.ConnectApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 与别的页面事件传值
 */

public class EventBusReceiver {

    /**
     * 监听调整详情
     * @param empCareEvent
     */
    @Subscribe(sticky = true)
    public void onEvent(EmpCareEvent empCareEvent) {

        WebHelper.intent(ConnectApplication.getInstance(), "com.branoro.activity.Module1")
                .url(empCareEvent.getUrl())
                .from(From.WEB_NO_TITLE)
                .fullscreen()
                .userAgent(UserAgentType.ServiceNo)
                .start();

        // Removing the sticky copy stops the same page from opening again when a subscriber
        // registers later.
        EventBus.getDefault().removeStickyEvent(EmpCareEvent.class);
    }
}
