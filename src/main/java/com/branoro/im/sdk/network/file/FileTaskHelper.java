/*
 * Tracks which chat messages wait on each file transfer, so that a finished or failed transfer can
 * be routed back to them. Four static maps hold sets of IMMessage: three keyed by task id for
 * thumbnail, download and upload transfers, and one keyed by file path for messages waiting to
 * upload. The add methods register messages, the contains methods and hasTask test for pending
 * work, and the pop methods remove and return the messages once a task ends. When a file socket
 * fails to connect, onConnectFail drains the maps for that socket's direction and posts a
 * FileErrorEvent for each message. Every add and every removal runs under the one lock, popSyn.
 */
package com.branoro.im.sdk.network.file;

import android.text.TextUtils;

import com.branoro.im.sdk.R;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.model.IMMessage;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class FileTaskHelper {
    private FileTaskHelper(){}

    /**
     * Keyed by file path, as containsUpload and popUploadMessagesByFilepath name the key; the
     * other three maps are keyed by task id.
     */
    public static Map<String, Set<IMMessage>> waitingUploadTaskCache = new ConcurrentHashMap<>();

    public static Map<String, Set<IMMessage>> thumTaskCache = new ConcurrentHashMap<>();

    public static Map<String, Set<IMMessage>> downLoadFileTaskCache = new ConcurrentHashMap<>();

    public static Map<String, Set<IMMessage>> uploadFileTaskCache = new ConcurrentHashMap<>();

    /**
     * Makes get-or-create in the add methods atomic with removal in the pop and postError methods.
     * The lookup and the put are separate calls, so without the lock two adders could each create
     * a set and one message would be lost, or a message could land in a set that was just removed.
     */
    private static final Object popSyn = new Object();


    public static void addThumQueue(String taskId, IMMessage message) {
        // A null or empty taskId is rejected, as is a null message, before any map is touched.
        if (TextUtils.isEmpty(taskId)) {
            throw new RuntimeException("taskId can't be null;");
        }

        if (message == null) {
            throw new RuntimeException("message can't be null;");
        }
        synchronized (popSyn) {
            Set<IMMessage> messages = thumTaskCache.get(taskId);
            if (messages == null) {
                // A set backed by ConcurrentHashMap lets getAllMessagesByTaskId copy it without
                // the lock while adds continue; adding the same message twice keeps one entry.
                messages = Collections.newSetFromMap(new ConcurrentHashMap<IMMessage, Boolean>());
                thumTaskCache.put(taskId, messages);
            }

            messages.add(message);
        }
    }

    public static void addDownFileQueue(String taskId, IMMessage message) {
        if (TextUtils.isEmpty(taskId)) {
            throw new RuntimeException("taskId can't be null;");
        }

        if (message == null) {
            throw new RuntimeException("message can't be null;");
        }
        synchronized (popSyn) {
            Set<IMMessage> messages = downLoadFileTaskCache.get(taskId);
            if (messages == null) {
                messages = Collections.newSetFromMap(new ConcurrentHashMap<IMMessage, Boolean>());
                downLoadFileTaskCache.put(taskId, messages);
            }

            messages.add(message);
        }
    }

    /**
     * Merges a whole set into the task's entry; an empty set still creates an entry, which hasTask
     * counts but containsFile does not.
     */
    public static void addUploadFileQueue(String taskId, Set<IMMessage> message) {
        if (TextUtils.isEmpty(taskId)) {
            throw new RuntimeException("taskId can't be null;");
        }

        if (message == null) {
            throw new RuntimeException("message can't be null;");
        }
        synchronized (popSyn) {
            Set<IMMessage> messages = uploadFileTaskCache.get(taskId);
            if (messages == null) {
                messages = Collections.newSetFromMap(new ConcurrentHashMap<IMMessage, Boolean>());
                uploadFileTaskCache.put(taskId, messages);
            }

            messages.addAll(message);
        }
    }

    public static void addUploadQueue(String taskId, IMMessage message) {
        if (TextUtils.isEmpty(taskId)) {
            throw new RuntimeException("taskId can't be null;");
        }

        if (message == null) {
            throw new RuntimeException("message can't be null;");
        }
        synchronized (popSyn) {
            Set<IMMessage> messages = waitingUploadTaskCache.get(taskId);
            if (messages == null) {
                messages = Collections.newSetFromMap(new ConcurrentHashMap<IMMessage, Boolean>());
                waitingUploadTaskCache.put(taskId, messages);
            }

            messages.add(message);
        }
    }

    public static boolean containsThum(String taskId) {
        return thumTaskCache.containsKey(taskId);
    }

    public static boolean containsFile(String taskId) {
        // A task counts only if its set is non-empty, so an entry holding an empty set reads as no
        // task.
        boolean room1 = uploadFileTaskCache.containsKey(taskId) && uploadFileTaskCache.get(taskId) != null && uploadFileTaskCache.get(taskId).size() > 0;
        boolean room2 = downLoadFileTaskCache.containsKey(taskId) && downLoadFileTaskCache.get(taskId) != null && downLoadFileTaskCache.get(taskId).size() > 0;
        return room1 || room2;
    }

    public static boolean containsUpload(String filePath) {

        return waitingUploadTaskCache.containsKey(filePath) && waitingUploadTaskCache.get(filePath) != null && waitingUploadTaskCache.get(filePath).size() > 0;
    }

    /**
     * Removes the task id from the thumbnail, upload and download maps in one locked step and
     * merges their sets, so a message in two maps appears once, by IMMessage equality. Returns an
     * empty set, never null, when nothing was queued.
     */
    public static Set<IMMessage> popAllMessagesByTaskId(String taskId) {
        synchronized (popSyn) {
            Set<IMMessage> all = new HashSet<>(5);
            Set<IMMessage> thumTasks = thumTaskCache.remove(taskId);
            if (thumTasks != null && thumTasks.size() > 0) {
                all.addAll(thumTasks);
            }
            Set<IMMessage> downfileTasks = uploadFileTaskCache.remove(taskId);
            if (downfileTasks != null && downfileTasks.size() > 0) {
                all.addAll(downfileTasks);
            }
            Set<IMMessage> uploadTasks = downLoadFileTaskCache.remove(taskId);
            if (uploadTasks != null && uploadTasks.size() > 0) {
                all.addAll(uploadTasks);
            }
            return all;
        }
    }

    public static Set<IMMessage> popUploadMessagesByFilepath(String filepath) {
        synchronized (popSyn) {
            // Returns null when the path has no entry, unlike popAllMessagesByTaskId.
            return waitingUploadTaskCache.remove(filepath);
        }
    }


    /**
     * Reads without the lock and removes nothing, so the result is a copy that may miss messages
     * added while it is built.
     */
    public static Set<IMMessage> getAllMessagesByTaskId(String taskId) {
        Set<IMMessage> all = new HashSet<>(5);
        Set<IMMessage> thumTasks = thumTaskCache.get(taskId);
        Set<IMMessage> downfileTasks = downLoadFileTaskCache.get(taskId);
        Set<IMMessage> uploadTasks = uploadFileTaskCache.get(taskId);
        if (thumTasks != null) {
            all.addAll(thumTasks);
        }
        if (downfileTasks != null) {
            all.addAll(downfileTasks);
        }
        if (uploadTasks != null) {
            all.addAll(uploadTasks);
        }
        return all;
    }


    /**
     * True while any map has any key, even a key whose set is empty.
     */
    public static boolean hasTask() {
        return !waitingUploadTaskCache.isEmpty() || !thumTaskCache.isEmpty() || !uploadFileTaskCache.isEmpty() || !downLoadFileTaskCache.isEmpty();
    }


    public static void onConnectFail(FileSocketClient fileSocketClient) {
        // A receiving client's failure fails the thumbnail and download tasks; any other client
        // fails the waiting and active upload tasks.
        if (fileSocketClient instanceof FileSocketClientRec) {
            postErrorInTask(thumTaskCache);
            postErrorInTask(downLoadFileTaskCache);

        } else {
            postErrorInFilePath(waitingUploadTaskCache);
            postErrorInTask(uploadFileTaskCache);

        }
    }

    /**
     * For each task id, marks the file paused in FileDAO and then posts one network error event
     * per message. Each task id is removed as its errors are posted. A DAO failure is printed and
     * does not stop the loop.
     */
    private static void postErrorInTask(Map<String, Set<IMMessage>> data) {
        if (data != null) {
            Set<String> taskIds = data.keySet();
            // The maps passed in are ConcurrentHashMaps, so removing keys during this loop throws
            // no ConcurrentModificationException.
            for (String taskId : taskIds) {
                try {
                    // Waits half a second before each task id, so draining five task ids blocks
                    // the calling thread for at least 2.5 seconds; an interrupt is caught below
                    // and the loop goes on.
                    Thread.sleep(500);
                    FileDAO.updateFilePause(taskId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Set<IMMessage> messages;
                synchronized (popSyn) {
                    // Removing under popSyn means each message is either popped by a finished task
                    // or errored here, not both; a null result means another caller took the entry
                    // first.
                    messages = data.remove(taskId);
                }
                if (messages != null) {
                    for (IMMessage message : messages) {
                        EventBus.getDefault().post(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_network_exception, message));
                    }
                }
            }
        }
    }

    /**
     * Same drain as postErrorInTask, but with no pause and no FileDAO update, since these keys are
     * file paths rather than task ids.
     */
    private static void postErrorInFilePath(Map<String, Set<IMMessage>> data) {
        if (data != null) {
            Set<String> taskIds = data.keySet();
            for (String taskId : taskIds) {
                Set<IMMessage> messages;
                synchronized (popSyn) {
                    messages = data.remove(taskId);
                }
                if (messages != null) {
                    for (IMMessage message : messages) {
                        EventBus.getDefault().post(new FileErrorEvent.Builder().buildLocalError(R.string.file_err_network_exception, message));
                    }
                }
            }
        }
    }

    public static boolean isLocalChatFile(IMMessage message){
        // Matches the key as a substring of the local extension text; a null extension gives
        // false, while a null message throws NullPointerException.
        if (message.getMsgLocalExt()!=null && message.getMsgLocalExt().contains("extra_file_path")){
            return true;
        }
        return false;
    }

}
