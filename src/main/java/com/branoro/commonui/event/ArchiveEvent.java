package com.branoro.commonui.event;

/** Asks the main screen to open an archive file (zip, rar, 7z) and show what it holds. */
public class ArchiveEvent {
    private final String filePath;
    private final String displayName;

    public ArchiveEvent(String filePath, String displayName) {
        this.filePath = filePath;
        this.displayName = displayName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDisplayName() {
        return displayName;
    }
}
