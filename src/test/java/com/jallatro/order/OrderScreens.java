package com.jallatro.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.home.provider.MenuDbAdapter;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.order.module.order.fragment.PendingOrderChildFragment;
import com.jallatro.order.module.order.fragment.PendingOrderFragment;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.view.refresh.PullToRefreshRecyclerView;

import org.robolectric.RuntimeEnvironment;

/** Ways into the order screens as a staff member takes them: menus, the pending list, buttons. */
public final class OrderScreens {

    private OrderScreens() {
    }

    /** The screen a menu (by its code) opens. */
    public static <T extends Activity> T openMenu(String resCode) {
        MenuInfo menu = MenuDbAdapter.getInstance().queryMenuByResCode(resCode);
        NavigateUtil.navigationByMenu(RuntimeEnvironment.getApplication(), menu);
        return SegiTestSupport.start(SegiTestSupport.nextStarted(null));
    }

    /** The pending list's child fragment, once the list has loaded. */
    public static PendingOrderChildFragment pendingList() {
        FragmentActivity activity = openMenu("RES_ORDER_PENDING");
        PendingOrderFragment parent = (PendingOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_fl);
        PendingOrderChildFragment child = (PendingOrderChildFragment) parent.getChildFragmentManager().findFragmentById(R.id.content_fl);
        SegiTestSupport.await(() -> pendingOrders(child).size() > 0);
        return child;
    }

    /** The orders the pending list shows. */
    @SuppressWarnings("unchecked")
    public static java.util.List<OrderInfoV2> pendingOrders(PendingOrderChildFragment child) {
        PullToRefreshRecyclerView list = child.getView().findViewById(R.id.refresh_rv);
        return ((BaseQuickAdapter<OrderInfoV2, ?>) list.getRefreshableView().getAdapter()).getData();
    }

    /** The screen started from the given one (or from the application). */
    public static <T extends Activity> T next(Activity from) {
        SegiTestSupport.await(() -> peek(from) != null);
        Intent intent = SegiTestSupport.nextStarted(from);
        return SegiTestSupport.start(intent);
    }

    private static Intent peek(Activity from) {
        return from == null ? org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
                : org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity();
    }

    /** The first view under root showing exactly this text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a view showing the text in the activity, then clicks it. */
    public static void click(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        SegiTestSupport.await(() -> text(root, text) != null);
        text(root, text).performClick();
    }
}
