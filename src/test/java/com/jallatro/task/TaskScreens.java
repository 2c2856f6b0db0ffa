package com.jallatro.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.home.provider.MenuDbAdapter;
import com.jallatro.base.utils.NavigateUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Ways into the task screens as a staff member takes them: menus, routes, buttons, results. */
public final class TaskScreens {

    private TaskScreens() {
    }

    /** The staff member the task tests act as: in charge of most seeded tasks. */
    public static void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    /** The screen a menu (by its code) opens. */
    public static <T extends Activity> T openMenu(String resCode) {
        MenuInfo menu = MenuDbAdapter.getInstance().queryMenuByResCode(resCode);
        NavigateUtil.navigationByMenu(RuntimeEnvironment.getApplication(), menu);
        return SegiTestSupport.start(SegiTestSupport.nextStarted(null));
    }

    /** The intent the given screen (or the application) started last, once it has. */
    public static Intent started(Activity from) {
        SegiTestSupport.await(() -> peek(from) != null);
        return SegiTestSupport.nextStarted(from);
    }

    /** The screen started from the given one (or from the application). */
    public static <T extends Activity> T next(Activity from) {
        return SegiTestSupport.start(started(from));
    }

    private static Intent peek(Activity from) {
        return from == null ? shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
                : shadowOf(from).peekNextStartedActivity();
    }

    /** Hands a finished screen's result back to the one that started it for a result. */
    public static void returnResult(Activity from, Intent startedFor, Activity finished) {
        shadowOf(from).receiveResult(startedFor, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The items an adapter view shows. */
    public static <T> List<T> items(AdapterView<?> list) {
        List<T> out = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            @SuppressWarnings("unchecked")
            T item = (T) adapter.getItem(i);
            out.add(item);
        }
        return out;
    }

    public static <T> List<T> items(PullToRefreshListView list) {
        return items(list.getRefreshableView());
    }

    /** Taps a row of a list. */
    public static void tap(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        idle();
    }

    /** The fragment a screen shows in a container. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, int containerId) {
        return (T) activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Picks a photo (a small JPEG made on the phone) from the album for a file or image field. */
    public static File attachPhoto(Activity screen, View field, String name) throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        View add = field.findViewById(com.jallatro.task.R.id.form_add_image);
        ((View.OnClickListener) field).onClick(add != null ? add : field);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.jallatro.task.R.id.album_tv).performClick();
        Intent album = started(screen);
        Intent chosen = new Intent();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        chosen.putStringArrayListExtra("select_iv_list", paths);
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, chosen);
        idle();
        return photo;
    }

    /** Taps a row until the screen it opens starts (the row answers once the user's rights have arrived). */
    public static Intent tapUntilStarted(Activity screen, AdapterView<?> list, int position) {
        SegiTestSupport.await(() -> {
            tap(list, position);
            return peek(screen) != null;
        });
        return SegiTestSupport.nextStarted(screen);
    }

    /** Presses the confirming button of the dialog on screen. */
    public static void confirmDialog(int buttonId) {
        SegiTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        idle();
    }
}
