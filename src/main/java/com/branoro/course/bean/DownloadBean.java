package com.branoro.course.bean;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/** The course files being downloaded for the H5 course pages; destroy stops them (ICourse.destroy). */
public class DownloadBean {
    private static final List<BaseDownloadTask> TASKS = new ArrayList<>();

    public static synchronized void add(BaseDownloadTask task) {
        TASKS.add(task);
    }

    public static synchronized void destroy() {
        for (BaseDownloadTask task : TASKS) {
            FileDownloader.getImpl().pause(task.getId());
        }
        TASKS.clear();
    }
}
