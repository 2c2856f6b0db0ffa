package com.dranoto.smartlife.sdk.request;

import android.content.Context;

import com.dranoto.smartlife.frame.body.LockInfoReply;
import com.dranoto.smartlife.frame.body.MacListPayload;
import com.dranoto.smartlife.frame.protocol.AbstractPayload;
import com.dranoto.smartlife.sdk.core.db.DbHelper;
import com.dranoto.smartlife.sdk.net.task.BaseTask;
import com.dranoto.smartlife.sdk.service.LockService;
import com.dranoto.smartlife.util.codec.JsonCodec;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Asks the lock server for the locks with the MAC addresses in param "mac" (a list). The locks
 * it returns are stored, then message 2054 lets the controller retry; a failure sends 2055.
 */
public final class PullByMacRequest extends BaseTask {

    public PullByMacRequest(Context context) {
        super(context, "lock/pull_by_mac");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected AbstractPayload buildPayload() {
        MacListPayload payload = new MacListPayload();
        payload.macs = (List<String>) params.get("mac");
        return payload;
    }

    @Override
    protected void onSuccess(JsonObject data) {
        LockService.getInstance().storeLocks(JsonCodec.fromJson(data, LockInfoReply.class));
        DbHelper.getInstance().sendMessage(2054, 0, null);
    }

    @Override
    protected void onFail() {
        DbHelper.getInstance().sendMessage(2055, 0, null);
    }
}
