/*
 * Holds the views of a video chat cell and maps a message's video state onto the progress button
 * and the caption. temp_taskId holds the task id of the latest refresh. When the thumbnail reports
 * a load, the listener copies temp_taskId into taskId, so isSameTaskid becomes true once the
 * thumbnail for that refresh has loaded. setPercent forwards progress to the same button that
 * setState configures.
 */
package com.branoro.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.commonui.widget.LoadingImageView;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.model.VideoState;
import com.branoro.widget.VideoProgressButton;
import com.solrorix.dc.R;

/**
 * 视频holder
 */
public class ChatVideoHolder extends ChatCellHolder implements
        ImageHolderInterface {

    public LoadingImageView videoThumIv;  // 视频缩略图
    public TextView chatVideoDurationFilesizeTv;
    public VideoProgressButton progress;
    /**
     * 每次刷新前的taskId
     */
    public String temp_taskId;
    /**
     * 当前需要显示fileState的taskId
     */
    public String taskId;

    /**
     * True when both ids are equal, including when both are null, as TextUtils.equals treats two
     * nulls as equal.
     */
    public boolean isSameTaskid() {
        return TextUtils.equals(temp_taskId, taskId);
    }
    public ChatVideoHolder(View rootView) {
        super(rootView);
        videoThumIv = (LoadingImageView) rootView.findViewById(R.id.chat_video_thum);
        chatVideoDurationFilesizeTv = (TextView) rootView.findViewById(R.id.chat_video_duration_filesize);
        progress = (VideoProgressButton) rootView.findViewById(R.id.video_progress);
        // Each reported thumbnail load marks the pending task id as the one whose file state is
        // now shown.
        videoThumIv.setOnLoadImageListener(new LoadingImageView.OnLoadImageListener() {
            @Override
            public void onLoad() {
                MLog.i("ChatImageHolder onLoad");
                taskId = temp_taskId;
            }
        });
    }

    @Override
    public ImageView getImageView() {
        return videoThumIv;
    }

    @Override
    public View getLoadingView() {
        // This holder has no separate loading view, so callers of ImageHolderInterface get null
        // here.
        return null;
    }

    /**
     * A file that exists shows its duration. A missing or downloading file shows its size, and a
     * permission failure shows an error string. Any other state type leaves both views as they
     * were.
     */
    public void setState(VideoState msgState , IMMessage.ElementVideo element) {
        switch (msgState.getStateType()) {
            case EXIST:
                progress.setState(VideoProgressButton.STATE.COMPLETE);
                chatVideoDurationFilesizeTv.setText(getDurationStr(element.duration));
                break;
            case DOWNLOAD:
                progress.setState(VideoProgressButton.STATE.PROGRESS);
                chatVideoDurationFilesizeTv.setText(getFileSizeStr(element.fSize));
                break;
            case NO_EXIST:
                progress.setState(VideoProgressButton.STATE.START);
                chatVideoDurationFilesizeTv.setText(getFileSizeStr(element.fSize));
                break;
            case FILE_NO_PERMISSION:
                progress.setState(VideoProgressButton.STATE.ERROR);
                chatVideoDurationFilesizeTv.setText(R.string.file_err_server);
                break;
            default:
                break;
        }
    }

    private String getFileSizeStr(long fsize){
        return FileUtil.convertFileSize(fsize);
    }

    /**
     * Duration is in milliseconds. One quote mark means whole minutes, two mean seconds. For
     * example, 95000 ms gives min 1, shown as 1', and 45000 ms gives min 0 and sec 45, shown as
     * 45''.
     */
    private String getDurationStr(int duration){
        int min = duration / 60 / 1000;
        int sec = duration / 1000 % 60;
        return min > 0 ? (min + "'") : (sec + "''");
    }

    /**
     * Passes the value to the progress button unchanged.
     */
    public void setPercent(float process) {
        progress.setProcess(process);
    }
}
