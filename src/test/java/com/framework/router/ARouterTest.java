package com.framework.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.framework.lib.application.TestFrameworkInitializer;
import com.framework.router.launcher.ARouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Navigation by route path, the targets found from their @Route annotations. */
@RunWith(RobolectricTestRunner.class)
public class ARouterTest {

    @Before
    public void setUp() {
        TestFrameworkInitializer.install();
    }

    @Test
    public void pathOpensTheRoutedActivityWithItsExtras() {
        Activity from = Robolectric.buildActivity(Activity.class).create().get();
        Bundle bundle = new Bundle();
        bundle.putString("from_bundle", "b");

        ARouter.getInstance().build("/test/demo/activity/detail")
                .withString("order_id", "A-1")
                .withInt("count", 3)
                .withBoolean("editable", true)
                .withSerializable("ids", new ArrayList<>(Arrays.asList(1, 2)))
                .withStringArrayList("paths", new ArrayList<>(Arrays.asList("/a.jpg")))
                .with(bundle)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(from, 7);

        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        Intent intent = started.intent;
        assertEquals(RoutedPages.DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("A-1", intent.getStringExtra("order_id"));
        assertEquals(3, intent.getIntExtra("count", 0));
        assertTrue(intent.getBooleanExtra("editable", false));
        assertEquals(Arrays.asList(1, 2), intent.getSerializableExtra("ids"));
        assertEquals(Arrays.asList("/a.jpg"), intent.getStringArrayListExtra("paths"));
        assertEquals("b", intent.getStringExtra("from_bundle"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
    }

    @After
    public void tearDown() throws Exception {
        TestFrameworkInitializer.uninstall();
    }

    @Test
    public void withoutAnActivityThePageOpensInANewTask() {
        ARouter.getInstance().build("/test/demo/activity/detail").navigation();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoutedPages.DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void fragmentsGetTheExtrasAndServicesAreSharedSingletons() {
        Object fragment = ARouter.getInstance().build("/test/demo/fragment/list").withString("type", "open").navigation();
        RoutedPages.CounterService first = (RoutedPages.CounterService) ARouter.getInstance().build("/test/demo/service/counter").navigation();
        RoutedPages.CounterService second = (RoutedPages.CounterService) ARouter.getInstance().build("/test/demo/service/counter").navigation();

        assertEquals("open", ((RoutedPages.ListFragment) fragment).getArguments().getString("type"));
        assertSame(first, second);
        assertEquals(1, first.next());
        assertEquals(2, second.next());
        assertNotNull(((RoutedPages.CounterServiceImpl) first).context);
        assertNull(ARouter.getInstance().build("/test/demo/activity/missing").navigation());
    }
}
