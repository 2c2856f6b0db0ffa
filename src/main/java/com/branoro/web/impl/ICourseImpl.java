/*
 * Lets another process tear down the course download state by calling DownloadBean.destroy()
 * through the ICourse binder.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.branoro.course.bean.DownloadBean;
import com.branoro.web.ICourse;

public class ICourseImpl extends ICourse.Stub {
    @Override
    public void destroy() throws RemoteException {
        DownloadBean.destroy();
    }
}
