package com.dranoto.smartlife.sdk.service;

import android.content.Context;

import com.dranoto.smartlife.frame.body.AccessInfoPayload;
import com.dranoto.smartlife.frame.body.LockInfoReply;
import com.dranoto.smartlife.frame.body.SidListPayload;
import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.Lock;
import com.dranoto.smartlife.frame.protocol.AbstractPayload;
import com.dranoto.smartlife.frame.protocol.AccessRecord;
import com.dranoto.smartlife.frame.protocol.LockInfo;
import com.dranoto.smartlife.sdk.core.db.DbHelper;
import com.dranoto.smartlife.sdk.net.task.BaseTask;
import com.dranoto.smartlife.sdk.storage.AccessStore;
import com.dranoto.smartlife.sdk.storage.LockStore;
import com.dranoto.smartlife.util.codec.JsonCodec;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock SDK's side of the lock server: pulling the locks the user may open and uploading
 * access records. Results come back to the controller as messages on the SDK bus.
 */
public final class LockService {

    /** The lock server. */
    public static final String SERVER = "https://smartlock-api.example/";

    private static LockService instance;

    public Context context;

    private LockService() {
    }

    public static synchronized LockService getInstance() {
        if (instance == null) {
            instance = new LockService();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Adds the locks of a pull reply to the lock store and saves it.
     */
    public void storeLocks(LockInfoReply reply) {
        if (reply == null || reply.lockInfo == null) {
            return;
        }
        LockStore store = LockStore.getInstance();
        for (LockInfo info : reply.lockInfo) {
            Lock lock = new Lock();
            lock.setId(info.lockId);
            lock.setMac(info.mac);
            lock.setDevType(info.deviceType == null ? 1 : info.deviceType);
            lock.setDevId(info.deviceId == null ? 0 : info.deviceId);
            lock.setFwVersion(info.firmwareVersion == null ? 0 : info.firmwareVersion);
            lock.setDesc(info.desc);
            lock.setVendor(info.vendor);
            lock.setPassword(info.key);
            lock.setExpire(info.expire == null ? 0 : info.expire);
            store.addLock(lock);
        }
        store.save();
    }

    /**
     * Pulls the locks with these ids; 2051 follows when they are stored, 2052 on failure.
     */
    public void pullLocks(final List<String> lockIds) {
        new BaseTask(context, "lock/pull") {
            @Override
            protected AbstractPayload buildPayload() {
                SidListPayload payload = new SidListPayload();
                payload.sids = lockIds;
                return payload;
            }

            @Override
            protected void onSuccess(JsonObject data) {
                storeLocks(JsonCodec.fromJson(data, LockInfoReply.class));
                DbHelper.getInstance().sendMessage(2051, 0, null);
            }

            @Override
            protected void onFail() {
                DbHelper.getInstance().sendMessage(2052, 0, null);
            }
        }.execute();
    }

    /**
     * Queues the record; message 3001 writes it to the database and uploads when online.
     */
    public void saveAccess(Access access) {
        AccessStore.getInstance().accesses.add(access);
        DbHelper.getInstance().sendMessage(3001, 0, null);
    }

    /**
     * Uploads the stored records, taken out of the store as they go so that each goes up once; a
     * failed upload queues them again.
     */
    public void uploadAccesses() {
        final List<Access> accesses = AccessStore.getInstance().loadAccesses();
        if (accesses.isEmpty()) {
            return;
        }
        AccessStore.getInstance().clear();
        new BaseTask(context, "access/upload") {
            @Override
            protected AbstractPayload buildPayload() {
                AccessInfoPayload payload = new AccessInfoPayload();
                payload.accessInfo = new ArrayList<AccessRecord>();
                for (Access access : accesses) {
                    AccessRecord record = new AccessRecord();
                    record.tagId = access.getType() == 1 ? access.getCardId() : null;
                    record.lockId = access.getLockId();
                    record.time = access.getStartTime();
                    record.type = access.getType();
                    record.result = access.getResult();
                    payload.accessInfo.add(record);
                }
                return payload;
            }

            @Override
            protected void onSuccess(JsonObject data) {
            }

            @Override
            protected void onFail() {
                AccessStore.getInstance().accesses.addAll(accesses);
            }
        }.execute();
    }
}
