package com.branoro.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.branoro.adapter.holder.ChatRecordImageHolder;
import com.branoro.im.sdk.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * A chat's shared images (ChatRecordImageAdapter): an image unchecked under select-all stays
 * unchecked and is left out, and a list loaded afresh replaces the messages select-all hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRecordImageAdapterTest {

    private static IMMessage image(String mid) {
        IMMessage message = new IMMessage();
        message.setMid(mid);
        message.setTimestamp(System.currentTimeMillis());
        return message;
    }

    @Test
    public void anImageUncheckedUnderSelectAllStaysUncheckedAndAReloadReplacesTheList() {
        RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication());
        grid.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        ChatRecordImageAdapter adapter = new ChatRecordImageAdapter(RuntimeEnvironment.getApplication());
        grid.setAdapter(adapter);
        adapter.setData(Arrays.asList(image("1"), image("2")));
        adapter.setCanSelect(true);
        adapter.setSelectAll(true);
        AppSnapshotAdapterTest.layout(grid);

        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        adapter.notifyDataSetChanged();
        AppSnapshotAdapterTest.layout(grid);
        assertFalse(((ChatRecordImageHolder) grid.findViewHolderForAdapterPosition(2)).checkbox.isChecked());
        assertFalse(adapter.isSelectAll());
        assertEquals(true, adapter.getSelectSize().get(1));

        adapter.setData(Arrays.asList(image("1"), image("2")));
        assertEquals(2, adapter.getMessages().size());
    }
}
