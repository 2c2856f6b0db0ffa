package com.jallatro.base.common.ui;

import android.app.Dialog;
import android.widget.Button;

import com.jallatro.base.R;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.common.action.CommonRequestSetting;
import com.jallatro.base.common.logic.FileHttpProcessor;
import com.jallatro.base.common.model.FileInfo;
import com.framework.lib.net.model.IResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** Job 7: a file on the server is previewed: downloaded on demand, then offered to other apps. */
@RunWith(RobolectricTestRunner.class)
public class PreviewFileActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    public void downloadsTheServersFileAndOffersToOpenIt() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("board meeting minutes".getBytes("UTF-8"));
        }
        IResponse uploaded = SegiTestSupport.call(FileHttpProcessor.getInstance(), CommonRequestSetting.ONE_IMG_UPLOAD, local.getPath());
        FileInfo file = new FileInfo();
        file.path = (String) uploaded.getResultData();
        PreviewFileActivity.navigation(RuntimeEnvironment.getApplication(), file);
        PreviewFileActivity activity = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        assertEquals("minutes.txt", ((android.widget.TextView) activity.findViewById(R.id.fileName)).getText().toString());

        Button button = activity.findViewById(R.id.downloadOrOpen);
        button.performClick();
        Dialog mobileData = ShadowDialog.getLatestDialog();
        if (mobileData != null && mobileData.isShowing()) {
            mobileData.findViewById(R.id.alert_rbtn).performClick();
        }
        SegiTestSupport.await(() -> Boolean.FALSE.equals(button.getTag()));
        File downloaded = new File(com.framework.lib.consts.FilePathConst.getOtherFilePath(), "minutes.txt");
        assertEquals("board meeting minutes", new String(Files.readAllBytes(downloaded.toPath()), "UTF-8"));
        assertEquals("其他应用打开", button.getText().toString());
    }
}
