package com.framework.view.other;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A guide's highlight: holes cut over the views it points at. */
@RunWith(RobolectricTestRunner.class)
public class HighLightLayoutTest {

    @Test
    public void aSingleRegionLeavesTheCallersListOfRegionsAsItWas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HighLightLayout layout = new HighLightLayout(activity, null);
        activity.setContentView(layout);
        List<HighLightLayout.RegionInfo> regions = new ArrayList<>();
        regions.add(new HighLightLayout.RegionInfo(new View(activity)));
        regions.add(new HighLightLayout.RegionInfo(new View(activity)));
        layout.regions(regions);

        layout.rectRegion(new View(activity));

        assertEquals(2, regions.size());
    }
}
