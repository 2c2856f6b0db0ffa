/*
 * Wraps MediaRecorder to record microphone audio to a file in a cache directory. Calls must go in
 * order: ready sets up a new recorder and file name, start prepares and starts it, and stop or
 * cancel ends it through release. stop reports the file path and duration, while cancel deletes
 * the file. isRecording is true only between a successful start and release, and it controls
 * whether release calls recorder.stop. The output directory is worked out once and cached.
 */
package com.branoro.web.plugin;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.branoro.ConnectApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.StorageUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 录音实现类
 */
public class MediaRecorderMangerImpl {


    private MediaRecorder recorder;
    private String fileName;
    private boolean isRecording = false;
    private String defRecFileDir;

    //准备录音
    public void ready() {
        if (isRecording) {
            MLog.i("MediaRecord:已在录制中...");
            return;
        }
        isRecording = false;
        // Creates only the last directory level, under a cache directory the platform supplies.
        File file = new File(initPath(ConnectApplication.getAppContext()));
        if (!file.exists())
            file.mkdir();

        // A new name is made for each ready call: the current milliseconds plus a random number
        // from 10 to 99, added as numbers, so 5000 plus 42 gives "5042".
        fileName = getFileName();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // Uses AMR narrowband output and encoder at 8000 Hz. The 60000 ms limit caps a recording
        // at one minute.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setOutputFile(initPath(ConnectApplication.getAppContext()) + "/" + fileName + ".mp3");
        recorder.setMaxDuration(60000);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioSamplingRate(8000);
        //录音异常监听
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                MLog.i("MediaRecord:" + what);
                // On a recorder error the recording is released and its file deleted.
                cancel();
            }
        });
        //已达到最长录制时间监听
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == 800) {
                    MLog.i("MediaRecord:已达到最长录制时间...");
                    // On this info code the recording is finalized through stop, and the returned
                    // JSON is discarded.
                    stop();
                }
            }
        });

    }

    //开始录音
    public void start() {
        if (!isRecording) {
            try {
                // prepare must come before start. If either throws, isRecording stays false, so
                // release skips recorder.stop.
                recorder.prepare();
                recorder.start();
                isRecording = true;
            } catch (RuntimeException e) {
                // a busy microphone fails start with a RuntimeException, not an IllegalStateException
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //停止
    public JSONObject stop() {
        // Releasing first finalizes the file before its duration is read.
        release();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("filepath", getAudioFilePath());
            jsonObject.put("time", getLongTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MLog.i("MCRecorder finish:" + jsonObject);
        return jsonObject;
    }

    /**
     * 释放资源
     */
    void release() {
        if (recorder != null) {
            try {
                // a recorder whose start failed has nothing to stop
                if (isRecording)
                    recorder.stop();
            } catch (RuntimeException e) {
                // stop throws when nothing was recorded yet; the recorder is released all the same
                e.printStackTrace();
            } finally {
                // Runs even when stop throws, so the recorder is always released and the state
                // reset.
                recorder.release();
                recorder = null;
                isRecording = false;
            }
        }
    }

    //删除录音
    public void cancel() {
        //先停止
        release();
        //获取文件路径并删除
        deleteOldFile();
    }

    /**
     * Deletes the current recording if it exists and clears fileName only in that case.
     * isRecording is reset either way.
     */
    public void deleteOldFile() {
        File file = new File(initPath(ConnectApplication.getAppContext()) + "/" + fileName + ".mp3");
        if (file.exists()) {
            file.delete();
            fileName = null;
        }
        isRecording = false;
    }

    public String getAudioFilePath() {
        return initPath(ConnectApplication.getAppContext()) + "/" + fileName + ".mp3";
    }


    //获取文件名
    private String getFileName() {
        String fileName = String.valueOf(System.currentTimeMillis() + ((int) (Math.random() * 90) + 10));
        return fileName;
    }

    //初始化存储路径
    private String initPath(Context context) {
        // Cached after the first success. A failure returns null without caching, so the next call
        // tries again.
        if (defRecFileDir != null) {
            return defRecFileDir;
        }
        try {
            File defRecFileDirFile = null;
            //优先使用外部SD卡下目录
            if (StorageUtils.isSDCardPresent()) {
                defRecFileDirFile = context.getExternalCacheDir();
            }
            if (defRecFileDirFile == null) {
                defRecFileDirFile = context.getCacheDir();
            }
            defRecFileDir = defRecFileDirFile.getPath() + File.separator + "RecordFileCache";
            return defRecFileDir;
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(e);
        }
        return null;
    }


    /**
     * 获取录音介质时间
     *
     * @return
     */
    private long getLongTime() {
        // Reads the file's duration in milliseconds, returning 0 when no duration is found.
        // setDataSource is outside the try, so a failure there propagates out of stop.
        long timeInt = 0;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(getAudioFilePath());
        String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(time)) {
            timeInt = Long.valueOf(time);
        }
        return timeInt;
    }

}
