package com.branoro.common.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class URLTest {

    @Test
    public void initFillsVersionAndPathsAndDownloadUrlsResolveAgainstTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        URL.init(app, true);
        URL.initUrl("https://mam.example/mam-api/");

        assertEquals("com.solrorix.dc", URL.APP_PACKAGE_NAME);
        assertEquals("1.0", URL.APP_VERSION);
        assertEquals(1, URL.APP_BUILD);
        assertTrue(new File(URL.CACHE_PATH).isDirectory());
        assertTrue(URL.CACHE_PATH.startsWith(URL.PACKAGE_PATH));

        // Relative paths from the server go to the server; full URLs stay as they are.
        assertEquals("https://mam.example/mam-api/files/icon.png", URL.getDownloadUrl("/files/icon.png"));
        assertEquals("https://mam.example/mam-api/files/icon.png", URL.getDownloadUrl("files/icon.png"));
        assertEquals("https://cdn.example/a.png", URL.getDownloadUrl("https://cdn.example/a.png"));
        assertEquals(URL.getDownloadUrl("/a.zip"), URL.getDownloadUrl(URL.getDownloadUrl("/a.zip")));

        // An H5 module: its package per version, the folder it unzips to, and its start page.
        assertEquals(URL.PACKAGE_PATH + "/modules/com.x.news_1.2.zip", URL.getModuleZipPath("com.x.news", "1.2"));
        assertEquals(URL.PACKAGE_PATH + "/modules/com.x.news", URL.getModulePath("com.x.news"));
        assertEquals("file://" + URL.PACKAGE_PATH + "/modules/com.x.news/index.html", URL.getSDFile("com.x.news"));
    }
}
