/*
 * Storage contract for download records keyed by an int id: lookup, insert, progress-only and full
 * updates, removal, clearing, and a query that takes a day count.
 */
package com.framework.download.database;

import java.util.List;

public interface DbHelper {
    DownloadModel find(int downloadId);

    void insert(DownloadModel downloadModel);

    void updateProgress(int downloadId, long downloadedBytes, long lastModifiedAt);

    void update(DownloadModel model);

    void remove(int downloadId);

    void clear();

    List<DownloadModel> getUnwantedModels(int days);
}
