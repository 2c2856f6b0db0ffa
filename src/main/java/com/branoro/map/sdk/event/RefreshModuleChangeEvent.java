package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * 描述：模块信息变化（如版本）
 */
public class RefreshModuleChangeEvent extends AidlBroadcastEvent implements Parcelable {

    private final ModuleInfo module;

    public RefreshModuleChangeEvent(ModuleInfo module) {
        this.module = module;
    }

    public ModuleInfo getModule() {
        return module;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(module, flags);
    }

    protected RefreshModuleChangeEvent(Parcel in) {
        eventProcess = in.readString();
        module = in.readParcelable(ModuleInfo.class.getClassLoader());
    }

    public static final Creator<RefreshModuleChangeEvent> CREATOR = new Creator<RefreshModuleChangeEvent>() {
        @Override
        public RefreshModuleChangeEvent createFromParcel(Parcel in) {
            return new RefreshModuleChangeEvent(in);
        }

        @Override
        public RefreshModuleChangeEvent[] newArray(int size) {
            return new RefreshModuleChangeEvent[size];
        }
    };
}
