/*
 * Downloads a URL to a local file path and reports progress as a whole-number percentage through a
 * listener. It also gives the root path of external storage. The download opens an
 * HttpURLConnection and reads the content length. It then prepares the target file, copies the
 * body in 3 KB chunks and notifies the listener only when the percentage changes. It returns false
 * on a malformed URL or any I/O failure, and true otherwise.
 */
package com.branoro.msmartsdk.h5;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloadByUrl {
    /**
     * Returns null when external storage is not in the mounted state, so callers must check before
     * building a path on it.
     */
    public static String getSDCardRootDir() {
        boolean mExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        String ret = null;
        // 文件是否正常挂载

        if (mExist) {
            File root = Environment.getExternalStorageDirectory();
            ret= root.getPath();
        }
        return ret;
    }
    /**
     * Receives values from 0 to 100, each only when it differs from the last one reported.
     */
    interface DownloadListener{
        void onSize(int percent);
    }
    /**
     * @param destUrl url
     * @param fileName Filepath（sdcard...+Filename）
     * @param listener listener </br>
     *             Invoked with the current download percentage
     */

    public static boolean downloadFromCould(String destUrl, String fileName, DownloadListener listener) {
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        HttpURLConnection httpUrl = null;
        URL url = null;
        byte[] buf = new byte[3 * 1024];
        int size = 0;
        int totleSize = 0;
        int percent = 0;
        int percentTmp = 0;

// 建立链接
        try {
            url = new URL(destUrl);
            httpUrl = (HttpURLConnection) url.openConnection();
//链接指定的资源
            httpUrl.connect();
//获取网络输入流
            bis = new BufferedInputStream(httpUrl.getInputStream());
            // This is -1 when the server sends no length. In that case percentTmp stays 0, which
            // equals the starting percent, so the listener is never called.
            int contentLength = httpUrl.getContentLength();
            File file = new File(fileName);
            // A missing file gets its parent directories created first. An existing file is
            // deleted so the new write does not follow old content.
            if(!file.exists()) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
            }
            else{
                file.delete();
            }
            file.createNewFile();
//建立文件
            fos = new FileOutputStream(fileName);

//保存文件
            while ((size = bis.read(buf)) != -1) {
                fos.write(buf, 0, size);
                totleSize += size;
                // The multiplication is done in long so large totals do not overflow int. Example:
                // 3072 bytes of 10240 gives 307200 / 10240 = 30.
                percentTmp = contentLength > 0 ? (int) ((totleSize * 100L) / contentLength) : 0;
                if (percentTmp != percent) {
                    percent = percentTmp;
                    // The listener is called without a null check, so it must be non-null whenever
                    // the server reports a length.
                    listener.onSize(percent);
                }
            }
            fos.close();
            bis.close();
            httpUrl.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null)
                    fos.close();
                if (bis != null)
                    bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpUrl != null)
                httpUrl.disconnect();
        }
        return true;
    }
}
