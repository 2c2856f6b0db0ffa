/*
 * Prepares a folder of card plugin files on the SD card, or on the data path when no SD card is
 * available, and serves card resources from it. initialize stores the folder paths in static
 * fields and starts a background task. On first run that task copies card_base.zip from the app
 * assets, unzips it and adds a .nomedia file. It then unzips the 0x10 and T0xFA archives if their
 * folders are missing, and finally loads the default card colours from base/cardbg.properties.
 * PLUGIN_FILE_PATH stays null until initialize runs, and the colour getters return null until the
 * task has parsed the colours, so initialize must be called first.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import android.content.Context;
import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.HelperLog;
import com.branoro.msmartsdk.b2blibs.common.SdCardUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginVM {
    private static final String TAG = PluginVM.class.getSimpleName();
    private static Context mApplicationContext;
    /**
     * Set by initialize to root path, separator, folder name and separator, so every other path
     * here is built by plain concatenation onto it.
     */
    public static String PLUGIN_FILE_PATH;
    private static String ROOT_DATA_PATH;
    private static String FOLDER_NAME;
    private static final String PLUGIN_BG_PROPERTIES_NAME = "cardbg.properties";
    private static final String BASE_CARD_BG_PROPERTIES_NAME = "base/cardbg.properties";
    private static String PLUGIN_BASE_NAME = "card_base.zip";
    public static String DEFAULT_ONLINE_HTML_NAME = "card2.html";
    public static String DEFAULT_OFFLINE_HTML_NAME = "cardDisconnect2.html";
    public static String DEFAULT_CONTROL_PAGE_HTML_NAME = "controlPanel.html";
    public static final String KEY_CARD_TIP = "card_tip";
    public static final String KEY_CARD_ERROR = "card_error";
    public static final String KEY_CARD_DISCONNECT = "card_disconnect";
    public static final String KEY_CARD_CLOSE = "card_close";

    public static PluginVM getInstance() {
        return sInstance;
    }

    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static PluginVM sInstance = new PluginVM();

    /**
     * 默认色值
     */
    private volatile String[] mCardTipColor;
    /**
     * Each colour field holds two strings from a JSON array. They are volatile because the
     * background task writes them while other threads read them, and each array is filled before
     * it is assigned, so readers see either null or a finished array.
     */
    private volatile String[] mCardErrorColor;
    private volatile String[] mCardDisconnectColor;
    private volatile String[] mCardCloseColor;

    private PluginVM() {
    }

    /**
     * The static paths are overwritten on every call and each call starts a new InitializeTask;
     * the paths are set before execute so the task reads the new values.
     */
    public void initialize(Context applicationContext, String folderName) {
        mApplicationContext = applicationContext;
        FOLDER_NAME = folderName;
        ROOT_DATA_PATH = (SdCardUtil.isSdCardAvailable() ? SdCardUtil
                .getNormalSDCardPath() : SdCardUtil.getDataPath());
        PLUGIN_FILE_PATH = String.format("%s%s%s%s", ROOT_DATA_PATH,
                File.separator, FOLDER_NAME, File.separator);
        new InitializeTask().execute();
    }

    /**
     * Runs all file work off the calling thread. The base archive is copied and unzipped only when
     * the root folder did not exist yet, so an existing folder is not refreshed from the assets.
     */
    private class InitializeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // init root folder
            File file = new File(PLUGIN_FILE_PATH);
            if (!file.exists()) {
                HelperLog.d(TAG, String.format("create root folder = %s", PLUGIN_FILE_PATH));
                file.mkdirs();
                // init card base
                HelperLog.d(TAG, "start init card base");
                copyFileToPath(PLUGIN_BASE_NAME,
                        String.format("%s%s", PLUGIN_FILE_PATH,
                                PLUGIN_BASE_NAME));
                UnZipFolder(
                        String.format("%s%s", PLUGIN_FILE_PATH,
                                PLUGIN_BASE_NAME), PLUGIN_FILE_PATH);
                //create .nomedia file
                createNoMediaFolder(PLUGIN_FILE_PATH);
            }

            // The 0x10 and T0xFA archives are read from the plugin folder itself, not from the
            // assets; if an archive is absent, UnZipFolder catches the FileNotFoundException and
            // that folder stays missing.
            File plugin = new File(
                    String.format("%s%s", PLUGIN_FILE_PATH, "0x10"));
            if (!plugin.exists()) {
                // init card plugin0x10
                HelperLog.d(TAG, "start init plugin:0x10");
                UnZipFolder(String.format("%s%s", PLUGIN_FILE_PATH,
                        "0x10.zip"), PLUGIN_FILE_PATH);
            }

            File fa = new File(
                    String.format("%s%s", PLUGIN_FILE_PATH, "T0xFA"));
            if (!fa.exists()) {
                // init card pluginFA
                HelperLog.d(TAG, "start init plugin:T0xFA");
                UnZipFolder(String.format("%s%s", PLUGIN_FILE_PATH,
                            "T0xFA.zip"), PLUGIN_FILE_PATH);
            }
            // init card base color
            setCardDefaultColor();
            HelperLog.d(TAG, "init success!");
            return null;
        }
    }

    public String[] getCardTipColor() {
        return mCardTipColor;
    }

    public String[] getCardErrorColor() {
        return mCardErrorColor;
    }

    public String[] getCardDisconnectColor() {
        return mCardDisconnectColor;
    }

    public String[] getCardCloseColor() {
        return mCardCloseColor;
    }

    /**
     * Streams each zip entry into outPathString, recreating its folder structure. An IOException,
     * including one thrown by the canonical path check, stops the whole extraction and leaves
     * entries already written in place.
     */
    public void UnZipFolder(String zipFileString, String outPathString) {
        ZipInputStream inZip = null;
        FileOutputStream out = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(
                    zipFileString));
            ZipEntry zipEntry;
            String szName = "";
            File outFolder = new File(outPathString);

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                // Zip directory names end in a slash, so an entry 'img/' becomes folder 'img'.
                if (zipEntry.isDirectory()) {
                    // strip the trailing separator from the folder name
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString + File.separator
                            + szName);
                    // Entries whose resolved path leaves the target folder, such as '../x', are
                    // logged and skipped instead of written.
                    if (!isInsideFolder(outFolder, folder)) {
                        HelperLog.e(TAG, String.format("skip zip entry outside target folder = %s", zipEntry.getName()));
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(outPathString + File.separator
                            + szName);
                    if (!isInsideFolder(outFolder, file)) {
                        HelperLog.e(TAG, String.format("skip zip entry outside target folder = %s", szName));
                        continue;
                    }
                    // Parent folders are made here because a file entry may come before its
                    // directory entry, or have none.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    // get the output stream of the file
                    out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    // read (len) bytes into buffer
                    while ((len = inZip.read(buffer)) != -1) {
                        // write (len) byte from buffer at the position 0
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    // Closed after each entry, so only a stream interrupted by an exception is
                    // still open when the finally block runs.
                    out.close();
                }
            }
            inZip.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
            closeQuietly(inZip);
        }
    }

    /**
     * Used in finally blocks so that a failure while closing is logged instead of replacing the
     * outcome of the work before it.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                HelperLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Canonical paths resolve '..' and symbolic links, so the check compares real locations.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The added separator stops a sibling such as /data/cardX from matching base /data/card.
        // For example, base /data/card with entry ../x resolves to /data/x, which fails both
        // tests.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Copies an asset to a file path in 1 KB chunks; on any open, read or write error the partly
     * written output file is deleted.
     */
    public void copyFileToPath(String fileName, String outPutFilePath) {
        OutputStream myOutput = null;
        InputStream myInput = null;
        try {
            // Open the target file as the output stream
            myOutput = new FileOutputStream(outPutFilePath);

            // Open the asset file as the input stream
            myInput = mApplicationContext.getAssets().open(fileName);

            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which also ends this loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myInput.close();
            myOutput.close();

        } catch (FileNotFoundException e) {
            HelperLog.e(TAG, e.getMessage());
            new File(outPutFilePath).delete();
        } catch (IOException e) {
            HelperLog.e(TAG, e.getMessage());
            new File(outPutFilePath).delete();
        } finally {
            closeQuietly(myInput);
            closeQuietly(myOutput);
        }

    }

    /**
     * Creates an empty file named .nomedia, which Android's media scanner takes as a sign to skip
     * the folder; an existing file is left as it is.
     */
    public void createNoMediaFolder(String path) {
        File file = new File(path, ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                HelperLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Builds a device type's cardbg.properties path from characters 2 and 3 of deviceType: '0xfa'
     * gives type '0xFA' and path PLUGIN_FILE_PATH + 'T0xFA/cardbg.properties'. A deviceType
     * shorter than four characters throws StringIndexOutOfBoundsException, and a missing file
     * yields an empty string.
     */
    public String getPluginCardBackgroundFile(String deviceType) {
        String type = String.format("0x%s", deviceType.substring(2, 4).toUpperCase());
        return readPropertiesFile(String.format("%s%s%s%s%s",
                PLUGIN_FILE_PATH, "T", type, File.separator,
                PLUGIN_BG_PROPERTIES_NAME));
    }

    /**
     * Parses base/cardbg.properties as JSON and fills the colours in the order close, disconnect,
     * error, tip. A missing key leaves both slots null, and optString gives an empty string for a
     * missing index, e.g. {'card_tip':['a']} yields ['a','']. On an empty file, invalid JSON or a
     * non-array value, JSONException is logged and fields not yet assigned keep their old values.
     */
    private void setCardDefaultColor() {
        HelperLog.d(TAG, "start setCardDefaultColor");
        String json = readPropertiesFile(String.format("%s%s",
                PLUGIN_FILE_PATH, BASE_CARD_BG_PROPERTIES_NAME));
        try {
            JSONObject jsonObject = new JSONObject(json);
            String[] closeColor = new String[2];
            if (jsonObject.has(KEY_CARD_CLOSE)) {
                closeColor[0] = jsonObject.getJSONArray(KEY_CARD_CLOSE).optString(0);
                closeColor[1] = jsonObject.getJSONArray(KEY_CARD_CLOSE).optString(1);
            }
            mCardCloseColor = closeColor;

            String[] disconnectColor = new String[2];
            if (jsonObject.has(KEY_CARD_DISCONNECT)) {
                disconnectColor[0] = jsonObject.getJSONArray(KEY_CARD_DISCONNECT).optString(0);
                disconnectColor[1] = jsonObject.getJSONArray(KEY_CARD_DISCONNECT).optString(1);
            }
            mCardDisconnectColor = disconnectColor;

            String[] errorColor = new String[2];
            if (jsonObject.has(KEY_CARD_ERROR)) {
                errorColor[0] = jsonObject.getJSONArray(KEY_CARD_ERROR).optString(0);
                errorColor[1] = jsonObject.getJSONArray(KEY_CARD_ERROR).optString(1);
            }
            mCardErrorColor = errorColor;

            String[] tipColor = new String[2];
            if (jsonObject.has(KEY_CARD_TIP)) {
                tipColor[0] = jsonObject.getJSONArray(KEY_CARD_TIP).optString(0);
                tipColor[1] = jsonObject.getJSONArray(KEY_CARD_TIP).optString(1);
            }
            mCardTipColor = tipColor;
            HelperLog.d(TAG, " setCardDefaultColor  finished");
        } catch (JSONException e) {
            HelperLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Reads the file as text in the platform default charset, appending a newline after each line,
     * so lines 'a' and 'b' return 'a\nb\n'. A directory, a missing file or a failed open returns
     * an empty string, and a read error returns the text read so far.
     */
    public String readPropertiesFile(String strFilePath) {
        String path = strFilePath;
        String content = ""; // 文件内容字符串
        // 打开文件
        File file = new File(path);
        // 如果path是传递过来的参数，可以做一个非目录的判断
        if (file.isDirectory()) {
            HelperLog.e(TAG, "The File doesn't not exist.");
        } else {
            try {
                InputStream instream = new FileInputStream(file);
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(
                            instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    // 分行读取
                    while ((line = buffreader.readLine()) != null) {
                        content += line + "\n";
                    }
                    instream.close();
                }
            } catch (java.io.FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

}
