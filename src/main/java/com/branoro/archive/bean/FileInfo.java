package com.branoro.archive.bean;

/**
 * A file or folder of the archive viewer: its path, name, kind, size or child count, and (for an
 * archive) the folder it is unpacked into.
 */
public class FileInfo {
    private String fileName;
    private String filePath;
    private boolean folder;
    private int subCount;
    private long fileLength;
    private FileType fileType;
    private String archivePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** The same as the file path. */
    public String getAbsolutePath() {
        return filePath;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    /** The folder an archive is unpacked into (ends with a separator). */
    public String getArchivePath() {
        return archivePath;
    }

    public void setArchivePath(String archivePath) {
        this.archivePath = archivePath;
    }
}
