package com.branoro.filepicker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.filepicker.R;
import com.branoro.filepicker.model.FileEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FilePickerAcitivtyTest {

    public static class Receiver {
        FileEvent event;

        @Subscribe
        public void onEvent(FileEvent event) {
            this.event = event;
        }
    }

    private static File write(File dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list;
    }

    @Test
    public void filesPickedFromThePhoneAreSentBackAndPosted() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        File docs = new File(storage, "Documents");
        docs.mkdirs();
        File report = write(docs, "report.pdf", 2048);
        write(storage, ".hidden", 1);

        Receiver receiver = new Receiver();
        EventBus.getDefault().register(receiver);
        FilePickerAcitivty activity = Robolectric.buildActivity(FilePickerAcitivty.class).setup().get();
        activity.findViewById(R.id.picker_all).performClick();
        ShadowLooper.idleMainLooper();

        // The root shows the folder and not the hidden file; the folder opens.
        RecyclerView list = laidOut(activity, R.id.file_picker_phone_list);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list = laidOut(activity, R.id.file_picker_phone_list);
        assertEquals(1, list.getAdapter().getItemCount());

        // Picking the file counts it and its size; send hands it back.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Send (1)", ((TextView) activity.findViewById(R.id.file_picker_send)).getText().toString());
        assertEquals("Selected: 2 KB", ((TextView) activity.findViewById(R.id.file_picker_size)).getText().toString());
        activity.findViewById(R.id.file_picker_send).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<String> picked = result.getStringArrayListExtra(FilePickerAcitivty.DATA);
        assertEquals(1, picked.size());
        assertEquals(report.getPath(), picked.get(0));
        assertNotNull(receiver.event);
        assertEquals("[\"" + report.getPath() + "\"]", receiver.event.getJson());
        EventBus.getDefault().unregister(receiver);
    }
}
