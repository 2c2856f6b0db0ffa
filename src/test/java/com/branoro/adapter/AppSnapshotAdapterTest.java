package com.branoro.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branoro.map.sdk.rest.result.Snapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * A module's screenshot strip (AppSnapshotAdapter): a list of screenshots set in place of the
 * shown one is what the strip then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSnapshotAdapterTest {

    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aNewListReplacesTheShownScreenshots() {
        RecyclerView strip = new RecyclerView(RuntimeEnvironment.getApplication());
        strip.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        AppSnapshotAdapter adapter = new AppSnapshotAdapter();
        strip.setAdapter(adapter);
        adapter.setData(Arrays.asList(new Snapshot(), new Snapshot()));
        layout(strip);
        assertEquals(2, strip.getChildCount());

        adapter.setData(Collections.singletonList(new Snapshot()));
        layout(strip);
        assertEquals(1, strip.getChildCount());
    }
}
