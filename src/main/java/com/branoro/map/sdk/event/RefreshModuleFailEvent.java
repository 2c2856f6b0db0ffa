package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * 描述：模块安装失败
 */
public class RefreshModuleFailEvent extends AidlBroadcastEvent implements Parcelable {

    private final ModuleInfo module;

    public RefreshModuleFailEvent(ModuleInfo module) {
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

    protected RefreshModuleFailEvent(Parcel in) {
        eventProcess = in.readString();
        module = in.readParcelable(ModuleInfo.class.getClassLoader());
    }

    public static final Creator<RefreshModuleFailEvent> CREATOR = new Creator<RefreshModuleFailEvent>() {
        @Override
        public RefreshModuleFailEvent createFromParcel(Parcel in) {
            return new RefreshModuleFailEvent(in);
        }

        @Override
        public RefreshModuleFailEvent[] newArray(int size) {
            return new RefreshModuleFailEvent[size];
        }
    };
}
