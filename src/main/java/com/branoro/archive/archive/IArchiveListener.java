/*
 * Callbacks for the start, the progress (current count of total count) and the end of an archive
 * job.
 */
package com.branoro.archive.archive;

public interface IArchiveListener {
   void onStartArchive();

   void onProgressArchive(int curCount,int allCount);

   void onEndArchive();
}
