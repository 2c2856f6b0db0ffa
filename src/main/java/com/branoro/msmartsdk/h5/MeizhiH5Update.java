/*
 * Keeps a local H5 plugin bundle in step with the version the update service reports. check() asks
 * the service for the latest version and an encoded download URL, stores them in mServerVer and
 * mUrl, and starts downloadPlugin() when that version differs from the constructor's version or
 * when the plugin directory is missing; otherwise it reports success at once. downloadPlugin()
 * runs on its own thread: it deletes the plugin directory, downloads the zip into it, unzips it in
 * place and copies the unpacked "Android" folder to "base". Steps, progress, success and errors
 * all go to the one PluginUpdateCallback given at construction, so downloadPlugin() relies on
 * check() having filled mUrl and mServerVer first.
 */
package com.branoro.msmartsdk.h5;

import com.branoro.msmartsdk.access.HttpRequestHelper;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MeizhiH5Update {
    /**
     * Directory name under the SD-card root that holds the zip and everything unpacked from it.
     */
    private final String PATH = "MeizhiH5";
    private final String ZIP_NAME = "MeizhiH5.zip";
    /**
     * Name of the JSON file inside the plugin directory whose "version" field readVersion()
     * returns.
     */
    private final String VERSION_FILE = "config.txt";

    /**
     * Version supplied by the caller; check() compares it with mServerVer by exact string
     * equality, so "1.0" and "1.00" count as different.
     */
    String mLocalVer;
    /**
     * Set from the server reply in check() and passed to onSucceed, whether or not a download
     * happened.
     */
    String mServerVer;

    /**
     * Last percentage sent from the download listener; a value is reported only when it differs
     * from this one. The unzip progress in UnZipFolder does not go through it.
     */
    private int mPercent = 0;

    /**
     * Step codes passed to onStep in the order a full update reaches them: 1 start, 2 clean, 3
     * download, 4 unzip.
     */
    public static final int STEP_START = 1;
    public static final int STEP_CLEAN = STEP_START+1;
    public static final int STEP_DOWNLOAD = STEP_CLEAN+1;
    public static final int STEP_UNZIP = STEP_DOWNLOAD+1;
    /**
     * Download URL decoded in check(); downloadPlugin() reads it later on the worker thread.
     */
    private String mUrl;
    private final String mPath;
    private final String mFilePath;
    /**
     * Both paths hang off the SD-card root: for a root R, mPath is R/MeizhiH5 and mFilePath is
     * R/MeizhiH5/MeizhiH5.zip, so the zip sits inside the directory that downloadPlugin() deletes
     * first and then unpacks into.
     */
    public MeizhiH5Update(PluginUpdateCallback callback, String version) { 
        mPath = FileDownloadByUrl.getSDCardRootDir() + File.separator + PATH;
        mLocalVer = version;
        mFilePath = mPath + File.separator + ZIP_NAME;
        mCallback = callback;
    }

    /**
     * Returns at once; the outcome arrives only through mCallback, from the request callback or
     * later from the download thread.
     */
    public void check() {

        LogUtils.d("check");
        Map<String, String> params = new HashMap<String, String>();        
        params.put("clientType", SDKContext.getInstance().getClientType());

        new HttpRequestHelper("update.vendor.example", 10050, "v1",
                "app/main/update/check/stateless").setMethod((byte) 1)
            .setSessionRequired(false).setAppIdRequired(true).setParams(params).build()
            .executeAsync(new MSmartDataCallback<String>() {
                @Override
                public void onError(MSmartErrorMessage errMsg) {
                    // Request errors are forwarded as plain message text and no download is
                    // attempted.
                    mCallback.onError(errMsg.getErrorMessage());
                }

                @Override
                public void onComplete(String data) {
                    LogUtils.d("data:" + data.toString());
                    JsonResolver<H5PluginBean> reslover =
                        new JsonResolver<H5PluginBean>(H5PluginBean.class);
                    try {
                        H5PluginBean pluginUpdate = reslover.resolverHttpRespData(data.toString());
                        // Both a successful status and a non-null bean are required before the
                        // reply is used.
                        if (reslover.isSuccess() && pluginUpdate != null) {
                            String encryptedUrl = pluginUpdate.url;
                            // The decoding key is the first 16 characters of the app key; an app
                            // key shorter than that makes substring throw, which the catch below
                            // turns into onError.
                            String key = SDKContext.getInstance().getAppKey().substring(0, 16);
                            String url = AES128Coder.decode(encryptedUrl, key);
                            mServerVer = pluginUpdate.versionCode;
                            LogUtils.d(" serverVer:" + mServerVer + " localVer:" + mLocalVer);
                            mUrl = url;

                            LogUtils.d("url:" + url);
                            File dir = new File(mPath);
                            // Any version mismatch triggers a fresh download; a null mServerVer
                            // makes equals throw, which the catch reports.
                            if (!mServerVer.equals(mLocalVer)) {
                                mCallback.onStep(STEP_START);
                                downloadPlugin();
                            } else {//查看文件夹是否存在
                                // Even with matching versions the bundle is reinstalled when its
                                // directory is gone, for example after clean().
                                if(!dir.exists()) {
                                    mCallback.onStep(STEP_START);
                                    downloadPlugin();
                                }else {
                                    mCallback.onSucceed(mServerVer);
                                }                                
                            }
                        } else {
                            mCallback.onError("check update failed");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mCallback.onError(e.toString());
                    }
                }
            });

    }

    private final PluginUpdateCallback mCallback;

    /**
     * Callbacks may come from the request callback or from a worker thread, so implementations
     * should not assume a particular thread. onPercent gets download progress and then, separately
     * computed, unzip progress.
     */
    public interface PluginUpdateCallback {        
        void onPercent(int per);
        void onSucceed(String verCode);
        void onStep(int step);
        void onError(String msg);
    }

    
    /**
     * Each step must finish before the next: the old directory is removed so stale files cannot
     * mix with the new bundle, then the zip is downloaded into that path and unpacked beside it.
     * Any failure reports onError and returns without reaching onSucceed.
     */
    private void downloadPlugin() {
        LogUtils.d("downloadPlugin");       
        new Thread(new Runnable() {

            @Override
            public void run() {
                //删除原来的文件夹
                File file = new File(mPath);                
                mCallback.onStep(STEP_CLEAN);
                LogUtils.d("delete file");
                // If deletion fails part-way the update stops here, leaving the files that were
                // not removed.
                if(file.exists()) {
                    if(!deleteFile(file)) {
                        LogUtils.e("delete file error");
                        mCallback.onError("delete file error");
                        return;
                    }
                }

                mCallback.onStep(STEP_DOWNLOAD);
                LogUtils.d("download file");
                // downloadFromCould blocks this worker thread until it returns; false means the
                // zip was not obtained.
                if(!FileDownloadByUrl.downloadFromCould(mUrl, mFilePath, new FileDownloadByUrl.DownloadListener() {
                    
                    @Override
                    public void onSize(int per) {
                        if(per == mPercent) return;
                        mPercent = per;
                        mCallback.onPercent(mPercent);
                    }
                })) {
                    LogUtils.e("downloadFromCould file error");
                    mCallback.onError("downloadFromCould file error");
                    return ;
                };
                mCallback.onStep(STEP_UNZIP);
                File larger = new File(mFilePath);
                LogUtils.d("unzip mFilePath:" + mFilePath + " exist:" + file.exists());
                if (larger.exists() && UnZipFolder(mFilePath, mPath)){
                    LogUtils.d("downloadPlugin onSucceed");
                    // Mirrors the unpacked Android folder into base; its return value is not
                    // checked, so success is reported whether or not that folder exists.
                    copy(mPath+File.separator + "Android", mPath+File.separator + "base");
                    mCallback.onSucceed(mServerVer);
                }
                else{
                    mCallback.onError("error UnZipFolder");                 
                }                

            }
        }).start();        
    }

    /**
     * 删除文件夹和文件夹里面的文件
     * @param file
     */
    private boolean deleteFile(File file) {
         // Depth-first: children are deleted before their directory, and the first failure returns
         // false at once, leaving the rest in place. A path that does not exist counts as success.
         if (file.exists()) {
             if (file.isFile()) {
                 return file.delete();
             } else if (file.isDirectory()) {
                 File files[] = file.listFiles();
                 // A directory with no entries, or one whose listing returns null, is deleted
                 // directly.
                 if(files == null || (files != null && files.length <= 0)) return file.delete();
                 for (int i = 0; i < files.length; i++) {                     
                     boolean ret = this.deleteFile(files[i]);
                     if(!ret) return false;
                 }
                 return file.delete();
             }
         }else {
             LogUtils.d("所删除的文件不存在");
         }
         return true;
     }

    /**
     * Deletes the plugin directory, zip included, on a background thread; the boolean result is
     * discarded and no callback fires.
     */
    public void clean() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // delete file
                File file = new File(mPath);
                deleteFile(file);    
                LogUtils.d("deleteFile");
            }
        }).start();
    }

    public void reCheck() {
        check();
    }
    
    /**
     * Reads config.txt in one read sized by available(), decodes it as GB2312 and returns its
     * "version" string; returns null when the file is absent or any read, decode or JSON error
     * occurs.
     */
    private String readVersion() {
        String verFile = mPath+File.separator + VERSION_FILE;
        File file = new File(verFile);
        if(file.exists()) {
            FileInputStream inputStream;
            try {
                inputStream = new FileInputStream(file);
                int lenght = inputStream.available();  
                byte[]  buffer = new byte[lenght];  
                inputStream.read(buffer);  
                inputStream.close();
                String result = new String(buffer,"GB2312");  
                JSONObject jsonObject = new JSONObject(result);
                String version = jsonObject.getString("version");
                LogUtils.d("version:" + version + "\rstr:" + result);              
                return  version;
            } catch (FileNotFoundException e) {                
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }        
        return null;
    }
    
    /**
     * Unpacks whatever zip is already at mFilePath on a background thread, without deleting first;
     * the result is discarded.
     */
    public void testUnZip() {
        new Thread(new Runnable() {

            @Override
            public void run() {
               UnZipFolder(mFilePath, mPath);                
            }
        }).start();
    }
    
    /**
     * Sums the uncompressed sizes of all entries, e.g. entries of 1000 and 3000 bytes give 4000.
     * On an IOException it returns what was summed so far, 0 if the file could not be opened.
     */
    public int getZipTrueSize(String szZipPathFile) {
        int size = 0;
        try { 
            java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(szZipPathFile);
            java.util.Enumeration<?> e = zipFile.entries();
            while (e.hasMoreElements()) 
              {
                java.util.zip.ZipEntry zipEnt = (java.util.zip.ZipEntry)e.nextElement();
                size += zipEnt.getSize();
              }
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return size;
    }
    
    /**
     * Streams the zip entry by entry into outPathString, creating folders as needed and reporting
     * progress through onPercent. Returns false on any IOException, a missing zip included, and
     * true otherwise.
     */
    private boolean UnZipFolder(String zipFileString, String outPathString) {
        ZipInputStream inZip = null;
        try {            inZip = new ZipInputStream(new FileInputStream(zipFileString));
            ZipEntry zipEntry;
            String szName = "";            
            // Total is taken before reading so each written chunk can be turned into a percentage.
            int totalSize = getZipTrueSize(zipFileString);
            int currentSize = 0;
            while ((zipEntry = inZip.getNextEntry()) != null) {                
                szName = zipEntry.getName();

                if (zipEntry.isDirectory()) {

                    //get the folder name
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString + File.separator + szName);
                    folder.mkdirs();

                } else {                    
                    File file = new File(outPathString + File.separator + szName);
                    // skip entries that would be written outside the target folder
                    if (!file.getCanonicalPath().startsWith(
                            new File(outPathString).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Parent folders are created here because a file entry may come before, or
                    // without, its directory entry.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    // get the output stream of the file
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                    int len;
                    // inZip.read returns -1 at the end of the current entry, not of the whole
                    // archive, so this loop writes exactly one entry.
                    byte[] buffer = new byte[1024*10];
                    // read (len) bytes into buffer
                    while ((len = inZip.read(buffer)) != -1) {
                        // write (len) byte from buffer at the position 0
                        
                        out.write(buffer, 0, len);
                        out.flush();
                        currentSize += len;
                        if(mCallback != null) {                            
                            // Multiplying as a long keeps currentSize * 100 from overflowing int;
                            // e.g. 2000 bytes written of 4000 gives 50.
                            mCallback.onPercent((int) ((currentSize * 100L)/totalSize));
                        }
                    }
                    } finally {
                        out.close();
                    }
                }
            }
            inZip.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();            
            return false;
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }



    /**
     * Recursively copies the contents of fromFile into toFile, creating folders as needed and
     * overwriting files of the same name. Returns -1 only when fromFile does not exist; results of
     * nested copies are not reflected in the 0 it returns otherwise.
     */
    public int copy(String fromFile, String toFile) {
        //要复制的文件目录
        File[] currentFiles;
        File root = new File(fromFile);
        //如同判断SD卡是否存在或者文件是否存在
        //如果不存在则 return出去
        if(!root.exists()) {
            return -1;
        }
        //如果存在则获取当前目录下的全部文件 填充数组
        currentFiles = root.listFiles();

        //目标目录
        File targetDir = new File(toFile);
        //创建目录
        if(!targetDir.exists()) {
            targetDir.mkdirs();
        }
        //遍历要复制该目录下的全部文件
        for(int i = 0; i < currentFiles.length; i++) {
            if(currentFiles[i].isDirectory())//如果当前项为子目录 进行递归
            {
                // Paths are joined with "/", so a trailing "/" on either argument does not change
                // which files are reached.
                copy(currentFiles[i].getPath() + "/", toFile + "/" + currentFiles[i].getName() + "/");

            } else//如果当前项为文件则进行文件拷贝
            {
                copyFile(currentFiles[i].getPath(), toFile + "/" + currentFiles[i].getName());
            }
        }
        return  0;

    }

    //文件拷贝
    //要复制的目录下的所有非子目录(文件夹)文件拷贝
    public int copyFile(String fromFile,String toFile) {
        // Copies one file in 1 KB chunks, creating or truncating toFile; returns 0 on success and
        // -1 on any exception.
        InputStream fosfrom = null;
        OutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(fromFile);
            fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            while((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt,0,c);
            }
            fosfrom.close();
            fosto.close();
            return 0;

        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            // Closes both streams again in case an exception skipped the closes above.
            try {
                if (fosfrom != null) fosfrom.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fosto != null) fosto.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
