package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：模块下载安装的进度 <br>
 * (state, id) reports a ModuleState change; (id, progress) a download percentage, in state
 * UPGRADING.
 */
public class RefreshModuleProgressEvent extends AidlBroadcastEvent implements Parcelable {

    private final String moduleId;
    private final int state;
    private final int progress;

    public RefreshModuleProgressEvent(int state, String moduleId) {
        this.state = state;
        this.moduleId = moduleId;
        this.progress = 0;
    }

    public RefreshModuleProgressEvent(String moduleId, int progress) {
        this.state = 5;
        this.moduleId = moduleId;
        this.progress = progress;
    }

    public String getModuleId() {
        return moduleId;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(moduleId);
        dest.writeInt(state);
        dest.writeInt(progress);
    }

    protected RefreshModuleProgressEvent(Parcel in) {
        eventProcess = in.readString();
        moduleId = in.readString();
        state = in.readInt();
        progress = in.readInt();
    }

    public static final Creator<RefreshModuleProgressEvent> CREATOR = new Creator<RefreshModuleProgressEvent>() {
        @Override
        public RefreshModuleProgressEvent createFromParcel(Parcel in) {
            return new RefreshModuleProgressEvent(in);
        }

        @Override
        public RefreshModuleProgressEvent[] newArray(int size) {
            return new RefreshModuleProgressEvent[size];
        }
    };
}
