package com.branoro.archive.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.commonui.event.ArchiveEvent;
import com.branoro.fragment.ScreensRig;
import com.solrorix.dc.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The archive viewer: a zip a page downloaded (the ArchiveEvent the download posts) is unpacked by
 * the main screen, which opens FileActivity on its content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ArchiveTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void aDownloadedZipIsUnpackedAndItsFilesListed() throws Exception {
        MainActivity home = ScreensRig.loginAndOpenMain();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File zip = new File(home.getFilesDir(), "report.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("summary.txt"));
            out.write("totals".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("data/sheet.xlsx"));
            out.write(new byte[]{1, 2, 3});
        }
        EventBus.getDefault().post(new ArchiveEvent(zip.getAbsolutePath(), "report.zip"));

        Intent open = ScreensRig.started(home, FileActivity.class);
        assertEquals("report.zip", open.getStringExtra("DISPLAY_NAME"));
        FileActivity files = Robolectric.buildActivity(FileActivity.class, open).setup().get();
        RecyclerView content = files.findViewById(R.id.file_storage_list);
        ScreensRig.await("the archive's files", () -> content.getAdapter().getItemCount() == 2);
        File unpacked = new File(open.getStringExtra("FILE_PATH"), "summary.txt");
        assertEquals("totals", new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFolderIsListedOnceStoragePermissionIsGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "unpacked");
        folder.mkdirs();
        Files.write(new File(folder, "a.txt").toPath(), new byte[]{1});
        Files.write(new File(folder, "b.txt").toPath(), new byte[]{2});
        Intent open = new Intent(app, FileActivity.class)
                .putExtra("FILE_PATH", folder.getAbsolutePath())
                .putExtra("DISPLAY_NAME", "unpacked");
        FileActivity files = Robolectric.buildActivity(FileActivity.class, open).setup().get();

        // the first start asks for the permission; the user grants it
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        files.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        RecyclerView content = files.findViewById(R.id.file_storage_list);
        ScreensRig.await("the folder's files", () -> content.getAdapter().getItemCount() == 2);
    }
}
