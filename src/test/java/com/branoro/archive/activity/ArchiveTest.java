package com.branoro.archive.activity;

import static com.branoro.features.FeaturesTestSupport.app;
import static com.branoro.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.branoro.archive.archive.ArchiveManager;
import com.branoro.archive.archive.IArchiveListener;
import com.branoro.archive.bean.FileInfo;
import com.branoro.archive.util.FileUtils;
import com.branoro.commonui.event.ArchiveEvent;
import com.branoro.features.FeaturesTestApp;
import com.solrorix.dc.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The archive viewer: a zip in a folder is tapped (the ArchiveEvent a web page's file also posts),
 * unpacked as the main screen does (ArchiveManager), and its content listed in FileActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeaturesTestApp.class)
public class ArchiveTest {

    public static class Main {
        ArchiveEvent event;

        @Subscribe
        public void onEvent(ArchiveEvent event) {
            this.event = event;
        }
    }

    @Test
    public void aTappedZipIsUnpackedAndItsFilesListed() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File folder = new File(app().getFilesDir(), "downloads");
        folder.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "report.zip")))) {
            zip.putNextEntry(new ZipEntry("summary.txt"));
            zip.write("totals".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("data/sheet.xlsx"));
            zip.write(new byte[]{1, 2, 3});
        }
        Main main = new Main();
        EventBus.getDefault().register(main);
        try {
            FileActivity files = Robolectric.buildActivity(FileActivity.class, new Intent(app(), FileActivity.class)
                    .putExtra("FILE_PATH", folder.getAbsolutePath()).putExtra("DISPLAY_NAME", "downloads")).setup().get();
            RecyclerView list = files.findViewById(R.id.file_storage_list);
            waitUntil(() -> list.getAdapter().getItemCount() == 1);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            list.getChildAt(0).performClick();
            assertEquals("report.zip", main.event.getDisplayName());

            // what the main screen does with the event
            final FileInfo info = FileUtils.getFileInfoFromPath(main.event.getFilePath());
            final boolean[] done = new boolean[1];
            ArchiveManager.getInstance().setActivity(files);
            ArchiveManager.getInstance().doUnArchive(info, "", new IArchiveListener() {
                @Override
                public void onStartArchive() {
                }

                @Override
                public void onProgressArchive(int count, int index) {
                }

                @Override
                public void onEndArchive() {
                    done[0] = true;
                }
            });
            waitUntil(() -> done[0]);

            FileActivity unpacked = Robolectric.buildActivity(FileActivity.class, new Intent(app(), FileActivity.class)
                    .putExtra("FILE_PATH", info.getArchivePath()).putExtra("DISPLAY_NAME", "report")).setup().get();
            RecyclerView content = unpacked.findViewById(R.id.file_storage_list);
            waitUntil(() -> content.getAdapter().getItemCount() == 2);
            assertEquals("totals", new String(java.nio.file.Files.readAllBytes(new File(info.getArchivePath(), "summary.txt").toPath()), StandardCharsets.UTF_8));
        } finally {
            EventBus.getDefault().unregister(main);
        }
    }
}
