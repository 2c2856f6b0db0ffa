package com.branoro.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.branoro.ConnectApplication;
import com.branoro.IApplication;
import com.branoro.events.AidlFileCallBackEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.events.AidlWXPayResultEvent;
import com.branoro.events.ClearCookieEvent;
import com.branoro.events.FaceIdResultEvent;
import com.branoro.events.RefreshWebEvent;
import com.branoro.events.VPNResultEvent;
import com.branoro.events.WxInvoiceEvent;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.cb.ICallback;
import com.solrorix.dctest.IDcMissionAidlInterface;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * WebService's binder pool as a page in another process uses it: every call and every answer
 * crosses as a Parcel (the page holds proxies, never the main process's objects). The pool hands
 * out the main process's services (IApplication: the platform login and user; IModule: the
 * installed modules) and the app's own (matchBinder), and relays the main process's events to
 * the callbacks pages register.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class WebServiceTest {

    @Before
    public void setUp() throws Exception {
        WebRig.start();
    }

    @After
    public void tearDown() {
        WebRig.stop();
    }

    /** A binder as another process holds it: calls reach the real one only as Parcels. */
    private static IBinder remote(final IBinder local) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void thePoolServesAPageInAnotherProcess() throws Exception {
        WebRig.login("alice", "alice-pass-1");
        AtomicBoolean listed = new AtomicBoolean();
        ModuleBean.getInstance(WebRig.app()).getWidgets(() -> listed.set(true), false);
        WebRig.waitUntil(listed::get);
        IBinderPool pool = IBinderPool.Stub.asInterface(remote(WebRig.pool()));

        IApplication application = IApplication.Stub.asInterface(remote(pool.queryBinder(IApplication.class.getName())));
        assertTrue(application.isMapLogin());
        MapUserInfo user = application.getMapCurrentUser();
        assertEquals("alice", user.getUid());
        assertEquals("Alice Wang", user.getName());
        assertEquals(MapSDK.getAccessToken(), application.getAccessToken());

        IModule modules = IModule.Stub.asInterface(remote(pool.queryBinder(IModule.class.getName())));
        ModuleInfo notice = modules.queryForIdentifier("com.example.h5.notice");
        assertEquals("Notices", notice.getName());
        assertNull(modules.queryForIdentifier("com.example.h5.none"));

        // The app adds its own service to the pool (matchBinder); an unknown name gets nothing.
        assertEquals(IDcMissionAidlInterface.class.getName(),
                pool.queryBinder(IDcMissionAidlInterface.class.getName()).getInterfaceDescriptor());
        assertNull(pool.queryBinder("com.example.NoSuchService"));
    }

    @Test
    public void theMainProcessesEventsReachTheRegisteredPages() throws Exception {
        Page page = new Page();
        ICallback callback = ICallback.Stub.asInterface(remote(page));
        IBinderPool pool = IBinderPool.Stub.asInterface(remote(WebRig.pool()));
        pool.registerCallback(callback);

        EventBus.getDefault().post(new RefreshWebEvent());
        WebRig.login("bob", "bob-pass-2");
        WebRig.waitUntil(() -> page.count(LoginEvent.class) == 1);
        assertTrue(page.events.get(0) instanceof RefreshWebEvent);

        pool.unregisterCallback(callback);
        EventBus.getDefault().post(new RefreshWebEvent());
        assertEquals(1, page.count(RefreshWebEvent.class));
    }

    @Test
    public void aFailedLoginReachesTheRegisteredPages() throws Exception {
        Page page = new Page();
        IBinderPool pool = IBinderPool.Stub.asInterface(remote(WebRig.pool()));
        pool.registerCallback(ICallback.Stub.asInterface(remote(page)));

        // as a page's MideaUser login asks the main process
        IModule modules = IModule.Stub.asInterface(remote(pool.queryBinder(IModule.class.getName())));
        modules.login("alice", "not-alice-pass");
        WebRig.waitUntil(() -> page.count(AidlLoginFailedEvent.class) == 1);
        assertFalse(MapSDK.isLogin());
    }

    /** A page's callback: what reaches it. */
    private static final class Page extends ICallback.Stub {
        final List<Object> events = new CopyOnWriteArrayList<>();

        int count(Class<?> type) {
            int n = 0;
            for (Object event : events) {
                n += type.isInstance(event) ? 1 : 0;
            }
            return n;
        }

        @Override
        public void moduleChangeEvent(RefreshModuleChangeEvent event) {
            events.add(event);
        }

        @Override
        public void moduleProgressEvent(RefreshModuleProgressEvent event) {
            events.add(event);
        }

        @Override
        public void moduleFailEvent(RefreshModuleFailEvent event) {
            events.add(event);
        }

        @Override
        public void mapLocationEvent(UpdatingMapLocationEvent event) {
            events.add(event);
        }

        @Override
        public void loginEvent(LoginEvent event) {
            events.add(event);
        }

        @Override
        public void refreshWebEvent(RefreshWebEvent event) {
            events.add(event);
        }

        @Override
        public void kickedEvent(AidlKickedEvent event) {
            events.add(event);
        }

        @Override
        public void loginFailedEvent(AidlLoginFailedEvent event) {
            events.add(event);
        }

        @Override
        public void payResultEvent(AidlWXPayResultEvent event) {
            events.add(event);
        }

        @Override
        public void vpnResultEvent(VPNResultEvent event) {
            events.add(event);
        }

        @Override
        public void faceIdResultEvent(FaceIdResultEvent event) {
            events.add(event);
        }

        @Override
        public void wxInvoiceEvent(WxInvoiceEvent event) {
            events.add(event);
        }

        @Override
        public void fileCallBackEvent(AidlFileCallBackEvent event) {
            events.add(event);
        }

        @Override
        public void clearWebCache(ClearCookieEvent event) {
            events.add(event);
        }
    }
}
