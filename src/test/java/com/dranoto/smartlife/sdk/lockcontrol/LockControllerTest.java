package com.dranoto.smartlife.sdk.lockcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.Lock;
import com.dranoto.smartlife.sdk.ILopeStateListener;
import com.dranoto.smartlife.sdk.LopeAPI;
import com.dranoto.smartlife.sdk.storage.LockStore;
import com.google.gson.JsonObject;
import com.raltero.open.door.DoorRig;
import com.raltero.open.door.DoorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.door.IKeyLock;

/**
 * The BLE lock SDK's controller against the stand-in lock server and locks.
 */
@RunWith(RobolectricTestRunner.class)
public class LockControllerTest {

    /** Records what the SDK reports. */
    static final class Events implements ILopeStateListener {
        boolean initialized;
        boolean lockSetStored;
        int opened;
        int failed = -1;
        boolean disconnected;
        final List<Access> tagAccesses = new ArrayList<>();

        @Override public void onInitSuccess() { initialized = true; }
        @Override public void onInitFail() { }
        @Override public void onScanning() { }
        @Override public void onScanDetectedImmediately(Lock lock) { }
        @Override public void onScanDetectedTogether(List<Lock> locks) { }
        @Override public void onScanFail(int reason) { }
        @Override public void onConnected() { }
        @Override public void onDisconnected() { disconnected = true; }
        @Override public void onOpenSuccess() { opened++; }
        @Override public void onOpenFailed(int reason) { failed = reason; }
        @Override public void onSetLockSetSuccess() { lockSetStored = true; }
        @Override public void onSetLockSetFail() { }
        @Override public void onTagAccessNotify(List<Access> accesses) { tagAccesses.addAll(accesses); }
    }

    private final Events events = new Events();

    @Before
    public void setUp() {
        DoorRig.resetSingletons();
        DoorServer.start();
        DoorRig.bluetoothOn();
        LopeAPI.create(RuntimeEnvironment.getApplication(), false);
        LopeAPI.get().setListener(events);
        LopeAPI.get().init("app-key-1");
        DoorRig.runUntil(() -> events.initialized, 5000);
    }

    private static void send(int what, Object obj) {
        LopeManager.getInstance().getDbHelper().sendMessage(what, 0, obj);
    }

    private void pullLockSet() {
        send(2050, new ArrayList<>(Arrays.asList("L-81", "L-82")));
        DoorRig.runUntil(() -> events.lockSetStored, 10000);
    }

    @Test
    public void theLockSetIsPulledFromTheLockServerAndKept() {
        pullLockSet();

        Lock lock = LockStore.getInstance().locksById.get("L-82");
        assertEquals("ikey-key-82", lock.getPassword());
        assertEquals(2, lock.getDevType());
        assertEquals(lock, LockStore.getInstance().getLockByMac("C0:FF:EE:00:00:82"));
        assertTrue(LockStore.isLockSetFlag());
    }

    @Test
    public void anEmptiedLockSetStaysEmptyAfterARestart() {
        pullLockSet();
        events.lockSetStored = false;

        send(2050, new ArrayList<String>());
        DoorRig.runUntil(() -> events.lockSetStored, 10000);
        LockStore.getInstance().load();

        assertTrue(LockStore.getInstance().locksById.isEmpty());
    }

    @Test
    public void blackListedCardsAreStoredOnTheLockBeforeItOpens() {
        pullLockSet();
        IKeyLock lock = new IKeyLock("C0:FF:EE:00:00:82", 2, IKeyLock.FW_V2, 130, "ikey-key-82");
        DoorRig.attach(lock);
        Message cards = Message.obtain();
        cards.what = 2100;
        Bundle data = new Bundle();
        data.putInt("dev_id", 130);
        data.putIntegerArrayList("id", new ArrayList<>(Arrays.asList(7001, 7002)));
        cards.setData(data);
        LopeManager.getInstance().getDbHelper().sendMessageDelayed(cards, 0);

        send(2021, "L-82");

        DoorRig.runUntil(() -> events.opened == 1, 20000);
        assertEquals(Arrays.asList(7001, 7002), lock.blackList());
        List<Integer> commands = lock.commands();
        assertTrue(commands.toString(), commands.indexOf(0x90) < commands.indexOf(0x8f)
                && commands.indexOf(0x8f) < commands.indexOf(0x81));
    }

    @Test
    public void cardTapsTheLockRemembersAreReadAfterOpeningAndUploaded() {
        IKeyLock lock = new IKeyLock("C0:FF:EE:00:00:81", 1, IKeyLock.FW_V2, 129, "ikey-key-81");
        lock.addRecord(new IKeyLock.Record(5001, 1700000000 + 28800, true));
        lock.addRecord(new IKeyLock.Record(5002, 1700000060 + 28800, false));
        DoorRig.attach(lock);

        LopeAPI.get().openLock("C0:FF:EE:00:00:81", "ikey-key-81", IKeyLock.FW_V2);

        DoorRig.runUntil(() -> events.disconnected && events.tagAccesses.size() == 2, 20000);
        assertEquals(1, lock.openings());
        assertEquals(5001, events.tagAccesses.get(0).getCardId());
        assertEquals(1700000000000L, events.tagAccesses.get(0).getStartTime());
        assertEquals(1, events.tagAccesses.get(1).getResult());
        DoorRig.runUntil(() -> tagsUploaded(5001, 5002), 10000);
    }

    private static boolean tagsUploaded(int... cards) {
        List<Integer> uploaded = new ArrayList<>();
        for (JsonObject row : DoorServer.rows("lockAccesses")) {
            if (row.has("tag_id")) {
                uploaded.add(row.get("tag_id").getAsInt());
            }
        }
        for (int card : cards) {
            if (!uploaded.contains(card)) {
                return false;
            }
        }
        return true;
    }
}
