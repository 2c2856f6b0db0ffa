/*
 * Tags each event with the name of the process that created it, so a receiver can tell whether the
 * event came from its own process. The current process name is read once from /proc and cached in
 * a static field shared by every instance.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 描述：记录事件所在进程的广播事件
 */

public class AidlBroadcastEvent{

    /**
     * Cached per process; stays null after a failed read, so the next call retries.
     */
    private static String CUR_PROCESS;
    protected String eventProcess;//事件产生时所在的进程名

    public AidlBroadcastEvent(){
        eventProcess=getCurProcess();
    }

    public static String getCurProcess() {
        if(CUR_PROCESS == null){
            CUR_PROCESS = getProcessName();
        }
        return CUR_PROCESS;
    }

    public String getEventProcess() {
        return eventProcess;
    }

    /**
     * TextUtils.equals also returns true when both names are null.
     */
    public boolean fromSameProcess(){
        MLog.i("AidlBroadcastEvent   CUR_PROCESS/EventProcess:"+getCurProcess()+"/"+getEventProcess());
        return TextUtils.equals(getEventProcess(),getCurProcess());
    }


    private static String getProcessName() {
        BufferedReader mBufferedReader = null;
        String mProcessName = null;
        try {
             // The cmdline file of the current pid holds the process name.
             mBufferedReader = new BufferedReader(new FileReader(new File("/proc/" + android.os.Process.myPid() +
                    "/cmdline")));
            // trim also strips the trailing NUL bytes of cmdline, since they sort below space; a
            // null line throws, is caught, and gives null.
            mProcessName = mBufferedReader.readLine().trim();

            mBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            mProcessName = null;
        }
        return mProcessName;
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventProcess);

    }
}
