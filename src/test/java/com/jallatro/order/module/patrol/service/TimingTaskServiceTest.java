package com.jallatro.order.module.patrol.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.TransportMode;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.service.PatrolTrackService;
import com.jallatro.base.thridparty.location.trace.BDTraceManager;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.module.patrol.action.PatrolRequestSetting;
import com.jallatro.order.module.patrol.logic.PatrolProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: a started route that records a track has the phone's positions gathered for it. */
@RunWith(RobolectricTestRunner.class)
public class TimingTaskServiceTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
        BDTraceManager.getInstance().stopTraceService();
    }

    /**
     * The next start of TimingTaskService the app asked for, or null; the starts of other services
     * (those ConnectApplication starts with the app) are passed over.
     */
    private static Intent nextTimingTaskStart() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (TimingTaskService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the service as the system would. */
    private static Intent runStartedService(Intent intent) {
        Robolectric.buildService(TimingTaskService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    @Test
    public void theTrackOfAStartedRouteIsGathered() {
        HashMap<String, String> start = new HashMap<>();
        start.put("organId", "2001");
        start.put("patrolInstId", "PI2");
        start.put("operType", "PATROL_BEGIN");
        start.put("userId", UserInfoPreferences.getInstance().getUserId());
        assertEquals(0, SegiTestSupport.call(PatrolProcessor.getInstance(), PatrolRequestSetting.START_ALL_PATROL, start).getResultCode());

        PatrolTrackService service = (PatrolTrackService) ARouter.getInstance().build("/order/patrol/service/patrol_track_service").navigation();
        service.checkTask();
        assertEquals(TimingTaskService.CHECK_TASK_CODE, runStartedService(nextTimingTaskStart()).getIntExtra("extra_data1", 0));
        final Intent[] started = new Intent[1];
        SegiTestSupport.await(() -> (started[0] = nextTimingTaskStart()) != null);
        assertEquals(TimingTaskService.START_TASK_CODE, runStartedService(started[0]).getIntExtra("extra_data1", 0));

        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

        final HistoryTrackResponse[] track = new HistoryTrackResponse[1];
        BDTraceManager.getInstance().requestHistoryTrack(1, 0, 0, false, 0, TransportMode.walking, new OnTrackListener() {
            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse response) {
                track[0] = response;
            }
        });
        SegiTestSupport.await(() -> track[0] != null);
        assertTrue(track[0].getSize() > 0);
    }
}
