package com.branoro.map.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branoro.map.sdk.database.table.ModuleTable;

import java.io.Serializable;

/**
 * 功能描述：模块（H5 应用包、外链或原生应用）<br>
 * A row of the module table, filled from the catalogue (app/widgets); state, oldVersion and
 * oldBuildNo are local and survive a catalogue refresh.
 */
@DatabaseTable(tableName = ModuleTable.TABLE_NAME)
public class ModuleInfo implements Parcelable {

    @DatabaseField(id = true, columnName = ModuleTable.FIELD_IDENTIFIER)
    private String identifier;
    @DatabaseField(columnName = ModuleTable.FIELD_NAME)
    private String name;
    @DatabaseField(columnName = ModuleTable.FIELD_ICON)
    private String icon;
    @DatabaseField(columnName = ModuleTable.FIELD_VERSION)
    private String version;
    @DatabaseField(columnName = ModuleTable.FIELD_OLD_VERSION)
    private String oldVersion;
    @DatabaseField(columnName = ModuleTable.FIELD_BUILD_NO)
    private int buildNo;
    @DatabaseField(columnName = ModuleTable.FIELD_OLD_BUILD_NO)
    private int oldBuildNo;
    /** Where the package is downloaded from: a full URL or a path under the platform server. */
    @DatabaseField(columnName = ModuleTable.FIELD_BUNDLE)
    private String bundle;
    /** Package size in KB. */
    @DatabaseField(columnName = ModuleTable.FIELD_SIZE)
    private long size;
    /** 0 H5 package, 1 remote page (foreignUrl), 2 native app (androidPackage), 3 action (foreignUrl holds its JSON). */
    @DatabaseField(columnName = ModuleTable.FIELD_MODTYPE)
    private int modType;
    @DatabaseField(columnName = ModuleTable.FIELD_FOREIGN_URL)
    private String foreignUrl;
    @DatabaseField(columnName = ModuleTable.FIELD_ANDROID_PACKAGE)
    private String androidPackage;
    @DatabaseField(columnName = ModuleTable.FIELD_SUMMARY)
    private String summary;
    @DatabaseField(columnName = ModuleTable.FILED_RELEASE_NOTE)
    private String releaseNote;
    @DatabaseField(columnName = ModuleTable.FIELD_H5_GUIDE_URL)
    private String h5GuideUrl;
    @DatabaseField(columnName = ModuleTable.FIELD_CATEGORY_NAME)
    private String categoryName;
    @DatabaseField(columnName = ModuleTable.FIELD_HIDDEN)
    private boolean hidden;
    /** Set on every row before a catalogue refresh, cleared for the modules the catalogue still lists. */
    @DatabaseField(columnName = ModuleTable.FIELD_DEPRECATED)
    private boolean deprecated;
    @DatabaseField(columnName = ModuleTable.FIELD_FORCE_UPDATE)
    private boolean forceUpdate;
    @DatabaseField(columnName = ModuleTable.FIELD_AUTO_UPDATE)
    private boolean autoUpdate;
    /** 1 a default module (cannot be removed), 2 added by the user. */
    @DatabaseField(columnName = ModuleTable.FIELD_DISPLAY_TYPE)
    private int displayType;
    @DatabaseField(columnName = ModuleTable.FIELD_FAVORITE)
    private boolean isFavorite;
    /** One of ModuleState. */
    @DatabaseField(columnName = ModuleTable.FIELD_STATE)
    private int state;
    @DatabaseField(columnName = ModuleTable.FIELD_SEQ)
    private int seq;
    @DatabaseField(columnName = ModuleTable.FIELD_SEQSHOPPING)
    private int seqShopping;
    @DatabaseField(columnName = ModuleTable.FIELD_TASK_COUNT_URL)
    private String taskCountUrl;
    @DatabaseField(columnName = ModuleTable.FIELD_TASK_COUNT)
    private int taskCount;

    /** Screen-side scratch value (download percent); neither stored nor sent. */
    private transient Object tag;

    public ModuleInfo() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getVersion() {
        return version;
    }

    public String getOldVersion() {
        return oldVersion;
    }

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    public int getBuildNo() {
        return buildNo;
    }

    public int getOldBuildNo() {
        return oldBuildNo;
    }

    public void setOldBuildNo(int oldBuildNo) {
        this.oldBuildNo = oldBuildNo;
    }

    public String getBundle() {
        return bundle;
    }

    public long getSize() {
        return size;
    }

    public int getModType() {
        return modType;
    }

    public void setModType(int modType) {
        this.modType = modType;
    }

    public String getForeignUrl() {
        return foreignUrl;
    }

    public void setForeignUrl(String foreignUrl) {
        this.foreignUrl = foreignUrl;
    }

    public String getAndroidPackage() {
        return androidPackage;
    }

    public String getSummary() {
        return summary;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getH5GuideUrl() {
        return h5GuideUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSeq() {
        return seq;
    }

    public int getSeqShopping() {
        return seqShopping;
    }

    public String getTaskCountUrl() {
        return taskCountUrl;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** A native app: installed from an apk, opened by its package. */
    public boolean isNative() {
        return modType == 2;
    }

    /** Installed once, and the catalogue now names a newer build or another version. */
    public boolean isUpdatable() {
        return !TextUtils.isEmpty(oldVersion)
                && (buildNo > oldBuildNo || !TextUtils.equals(version, oldVersion));
    }

    /** Being downloaded, unzipped, removed or waiting for its turn. */
    public boolean isBusy() {
        return state == ModuleState.INSTALLING || state == ModuleState.DELETING
                || state == ModuleState.UPGRADING || state == ModuleState.WAITING;
    }

    /** A module the user added may be removed; a default one may not. */
    public boolean isDeletable() {
        return displayType != 1;
    }

    /** Modules are the same when their identifiers are (list look-ups go through indexOf). */
    @Override
    public boolean equals(Object o) {
        return o instanceof ModuleInfo && TextUtils.equals(identifier, ((ModuleInfo) o).identifier);
    }

    @Override
    public int hashCode() {
        return identifier == null ? 0 : identifier.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(version);
        dest.writeString(oldVersion);
        dest.writeInt(buildNo);
        dest.writeInt(oldBuildNo);
        dest.writeString(bundle);
        dest.writeLong(size);
        dest.writeInt(modType);
        dest.writeString(foreignUrl);
        dest.writeString(androidPackage);
        dest.writeString(summary);
        dest.writeString(releaseNote);
        dest.writeString(h5GuideUrl);
        dest.writeString(categoryName);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(deprecated ? 1 : 0);
        dest.writeInt(forceUpdate ? 1 : 0);
        dest.writeInt(autoUpdate ? 1 : 0);
        dest.writeInt(displayType);
        dest.writeInt(isFavorite ? 1 : 0);
        dest.writeInt(state);
        dest.writeInt(seq);
        dest.writeInt(seqShopping);
        dest.writeString(taskCountUrl);
        dest.writeInt(taskCount);
    }

    protected ModuleInfo(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        icon = in.readString();
        version = in.readString();
        oldVersion = in.readString();
        buildNo = in.readInt();
        oldBuildNo = in.readInt();
        bundle = in.readString();
        size = in.readLong();
        modType = in.readInt();
        foreignUrl = in.readString();
        androidPackage = in.readString();
        summary = in.readString();
        releaseNote = in.readString();
        h5GuideUrl = in.readString();
        categoryName = in.readString();
        hidden = in.readInt() == 1;
        deprecated = in.readInt() == 1;
        forceUpdate = in.readInt() == 1;
        autoUpdate = in.readInt() == 1;
        displayType = in.readInt();
        isFavorite = in.readInt() == 1;
        state = in.readInt();
        seq = in.readInt();
        seqShopping = in.readInt();
        taskCountUrl = in.readString();
        taskCount = in.readInt();
    }

    public static final Creator<ModuleInfo> CREATOR = new Creator<ModuleInfo>() {
        @Override
        public ModuleInfo createFromParcel(Parcel in) {
            return new ModuleInfo(in);
        }

        @Override
        public ModuleInfo[] newArray(int size) {
            return new ModuleInfo[size];
        }
    };
}
