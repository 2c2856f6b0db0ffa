package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.widget.GroupDividerItemDecoration;
import com.solrorix.dc.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The search of the messages tab: a name typed in finds the colleague in the company directory;
 * the found row opens his card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class SearchTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void findsCarolAndOpensHerCard() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        // the messages tab's search bar (SessionMessageFragment)
        SearchActivity.start(home, null, 69904, null);
        Intent open = shadowOf(home).getNextStartedActivity();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();

        ((EditText) search.findViewById(com.branoro.R.id.search)).setText("carol");
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.recyclerView);
        TextView carol = ScreensRig.await("carol in the results", new Callable<TextView>() {
            @Override
            public TextView call() {
                ScreensRig.layout(results);
                return ScreensRig.findText(results, "Carol Zhang");
            }
        });

        View row = results.findContainingItemView(carol);
        row.performClick();
        Intent card = shadowOf(search).getNextStartedActivity();
        assertEquals(VCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("carol", card.getStringExtra(VCardActivity.UID_EXTRA));

        // A result page of groups, 15 a page: scrolled to its end, the 16th group joins below, and
        // the row that was last no longer keeps the full divider that ends the section.
        for (int i = 1; i <= 16; i++) {
            ScreensRig.group("Team " + i, "bob");
        }
        SearchActivity.start(home, null, SearchActivity.FLAG_GROUP | SearchActivity.FLAG_RESULT, "Team");
        final RecyclerView teams = (RecyclerView) Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get().findViewById(R.id.recyclerView);
        shortListHolds(teams, 16);   // the header and the first page
        teams.scrollBy(0, 10000);
        shortListHolds(teams, 17);
        assertEquals(GroupDividerItemDecoration.Type.BEGIN,
                ((GroupDividerItemDecoration.GroupDivider) teams.findViewHolderForAdapterPosition(15)).getType());
    }

    /** Lays the list out shorter than its rows until it holds this many. */
    private static void shortListHolds(final RecyclerView list, final int rows) throws Exception {
        ScreensRig.await(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 300);
                return list.getAdapter().getItemCount() == rows;
            }
        });
    }
}
