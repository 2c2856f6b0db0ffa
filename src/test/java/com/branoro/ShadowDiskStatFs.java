package com.branoro;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The phone's storage in the tests (robolectric.properties): the disk of this machine that holds
 * the path. Robolectric's own StatFs has no space on any path, and a download whose size is known
 * (FileDownloader's trial connection) then fails as out of space.
 */
@Implements(StatFs.class)
public class ShadowDiskStatFs extends ShadowStatFs {

    @Override
    @Implementation
    protected void __constructor__(String path) {
        registerDisk(path);
        super.__constructor__(path);
    }

    @Override
    @Implementation
    protected void restat(String path) {
        registerDisk(path);
        super.restat(path);
    }

    private static void registerDisk(String path) {
        File disk = new File(path).getAbsoluteFile();
        while (!disk.exists() && disk.getParentFile() != null) {
            disk = disk.getParentFile();
        }
        registerStats(path, blocks(disk.getTotalSpace()), blocks(disk.getFreeSpace()), blocks(disk.getUsableSpace()));
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / BLOCK_SIZE);
    }
}
