package com.branoro.bean;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NFC reader for the H5 NFC plugin: whether it can be used, and tags and NDEF messages as JSON
 * (byte values as arrays of numbers).
 */
public class NfcBean {

    public enum Status {
        NFC_OK, NO_NFC, NFC_DISABLED;

        public String value() {
            return name();
        }
    }

    private NfcBean() {
    }

    public static Status getStatus() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(CommonApplication.getAppContext());
        if (adapter == null) {
            return Status.NO_NFC;
        }
        return adapter.isEnabled() ? Status.NFC_OK : Status.NFC_DISABLED;
    }

    /** A tag: its id and the techs it supports, with the event type. */
    public static JSONObject tagToJSON(String type, Tag tag) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            if (tag != null) {
                json.put("id", bytes(tag.getId()));
                json.put("techTypes", new JSONArray(java.util.Arrays.asList(tag.getTechList())));
            }
        } catch (JSONException e) {
            MLog.e(e);
        }
        return json;
    }

    /** An NDEF tag: its type, size, whether it can be written, and its message. */
    public static JSONObject ndefToJSON(Ndef ndef) {
        JSONObject json = new JSONObject();
        if (ndef == null) {
            return json;
        }
        try {
            json = tagToJSON("ndef", ndef.getTag());
            json.put("type", ndef.getType());
            json.put("maxSize", ndef.getMaxSize());
            json.put("isWritable", ndef.isWritable());
            NdefMessage message = ndef.getCachedNdefMessage();
            if (message != null) {
                json.put("ndefMessage", messageToJSON(message));
            }
        } catch (JSONException e) {
            MLog.e(e);
        }
        return json;
    }

    /** The records of a message: tnf, type, id and payload. */
    public static JSONArray messageToJSON(NdefMessage message) throws JSONException {
        JSONArray records = new JSONArray();
        if (message == null) {
            return records;
        }
        for (NdefRecord record : message.getRecords()) {
            JSONObject json = new JSONObject();
            json.put("tnf", record.getTnf());
            json.put("type", bytes(record.getType()));
            json.put("id", bytes(record.getId()));
            json.put("payload", bytes(record.getPayload()));
            records.put(json);
        }
        return records;
    }

    private static JSONArray bytes(byte[] bytes) {
        JSONArray array = new JSONArray();
        if (bytes != null) {
            for (byte b : bytes) {
                array.put(b);
            }
        }
        return array;
    }
}
