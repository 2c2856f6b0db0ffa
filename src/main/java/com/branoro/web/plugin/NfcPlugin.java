/*
 * Bridges Android NFC foreground dispatch to a Cordova JavaScript caller. The "start" action
 * stores its callback in a static field and enables foreground dispatch so scanned tags reach the
 * activity through onNewIntent. parseMessage then sorts each intent by action and tech list, turns
 * it into JSON through NfcBean, and sends it as a kept-alive OK result on that same callback.
 * isStart records whether the "nfc started!" acknowledgement was sent; onResume re-enables
 * dispatch while it is true, and stop disables dispatch and clears it.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Parcelable;
import android.text.TextUtils;

import com.branoro.bean.NfcBean;
import com.branoro.common.sdk.log.MLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NfcPlugin extends CordovaPlugin {

	/**
	 * Static, so it is shared by every instance of the plugin; it receives the start
	 * acknowledgement and every later tag event, each sent with keep-callback so the callback
	 * stays open for more results.
	 */
	private static CallbackContext startContext;
	/**
	 * Kept so stopNfc can report success; when onDestroy calls stopNfc, whatever context the last
	 * "stop" stored is answered again.
	 */
	private static CallbackContext stopContext;
    private static final String ACTION_STATUS = "status";
    private static final String ACTION_START = "start";
    private static final String ACTION_STOP = "stop";
    private static final String TAG_DEFAULT = "tag";
    private static final String NDEF = "ndef";
    private static final String NDEF_MIME = "ndef-mime";
    private static final String NDEF_FORMATABLE = "ndef-formatable";

    /**
     * True once the acknowledgement has gone to startContext; onResume uses it to decide whether
     * to re-enable dispatch, and stopNfc resets it.
     */
    private boolean isStart = false;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        if (TextUtils.equals(action, ACTION_STATUS)) {
            // Reports the current NfcBean status value as a success even when NFC is missing or
            // disabled.
            callbackContext.success(NfcBean.getStatus().value());
        } else if (TextUtils.equals(action, ACTION_START)) {
            // Stored before the status check, so a failed start still replaces the earlier context
            // and later tag events go to this newest caller.
            startContext = callbackContext;
            switch (NfcBean.getStatus()) {
                case NFC_OK:
                    // Cleared so the new caller gets its own "nfc started!" message even if
                    // dispatch was already running from an earlier start.
                    isStart = false;
                    startNfc();
                    break;
                case NO_NFC:
                    callbackContext.error(NfcBean.Status.NO_NFC.value());
                    break;
                case NFC_DISABLED:
                    callbackContext.error(NfcBean.Status.NFC_DISABLED.value());
                    break;
                default:
                    callbackContext.error("start error");
                    break;
            }
        } else if (TextUtils.equals(action, ACTION_STOP)) {
            stopContext = callbackContext;
            switch (NfcBean.getStatus()) {
                case NFC_OK:
                    stopNfc();
                    break;
                case NO_NFC:
                    callbackContext.error(NfcBean.Status.NO_NFC.value());
                    break;
                case NFC_DISABLED:
                    callbackContext.error(NfcBean.Status.NFC_DISABLED.value());
                    break;
                default:
                    callbackContext.error("stop error");
                    break;
            }
        } else {
            // an unexpected action was passed to plugin, this should never happen
            result = super.execute(action, args, callbackContext);
        }
        return result;
    }

    /**
     * A tag scan relaunches this same activity class; SINGLE_TOP together with CLEAR_TOP lets the
     * running instance receive it through onNewIntent instead of a new instance being created.
     */
    private android.app.PendingIntent createPendingIntent() {
        Activity activity = cordova.getActivity();
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(activity, 0, intent, 0);
    }

    private void startNfc() {
        final android.nfc.NfcAdapter mNfcAdapter = android.nfc.NfcAdapter.getDefaultAdapter(cordova.getActivity());
        // subscribeOn the main thread makes the enableForegroundDispatch call run there, since
        // foreground dispatch must be enabled from the main thread.
        Observable.just(mNfcAdapter)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<android.nfc.NfcAdapter>() {
                    @Override
                    public void accept(android.nfc.NfcAdapter nfcAdapter) throws Exception {
                        PendingIntent pendingIntent = createPendingIntent();
                        // Null intent filters and tech lists send every discovered tag to this
                        // activity while it is in the foreground.
                        nfcAdapter.enableForegroundDispatch(cordova.getActivity(), pendingIntent, null, null);
                    }
                })
                .subscribe(new Consumer<android.nfc.NfcAdapter>() {
                    @Override
                    public void accept(android.nfc.NfcAdapter nfcAdapter) throws Exception {
                        // On a restart from onResume isStart is already true, so dispatch is
                        // re-enabled without repeating the acknowledgement.
                        if (!isStart) {
                            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, "nfc started!");
                            mPlugin.setKeepCallback(true);
                            startContext.sendPluginResult(mPlugin);
                            isStart = true;
                        }
                    }
                });
    }

    private void stopNfc() {
        final android.nfc.NfcAdapter mNfcAdapter = android.nfc.NfcAdapter.getDefaultAdapter(cordova.getActivity());
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(cordova.getActivity());
        }
        // stopContext is null if "stop" was never called, as when onDestroy runs first; dispatch
        // is still disabled and isStart cleared.
        if (stopContext != null) {
            stopContext.success("nfc stop");
        }
        isStart = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A non-null startContext means some "start" was requested, possibly by an earlier
        // instance since the field is static, so dispatch is torn down.
        if (startContext != null) {
            stopNfc();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        this.parseMessage(intent);
    }

    /**
     * NDEF_DISCOVERED produces one "ndef-mime" event; TECH_DISCOVERED produces one event for each
     * tech-list entry that is NdefFormatable or Ndef; TAG_DISCOVERED produces a plain "tag" event.
     */
    private void parseMessage(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            android.nfc.Tag tag = intent.getParcelableExtra(android.nfc.NfcAdapter.EXTRA_TAG);
            Parcelable[] messages = intent.getParcelableArrayExtra((android.nfc.NfcAdapter.EXTRA_NDEF_MESSAGES));
            if (action.equals(android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED)) {
                Ndef ndef = Ndef.get(tag);
                fireNdefEvent(NDEF_MIME, ndef, messages);
            } else if (action.equals(android.nfc.NfcAdapter.ACTION_TECH_DISCOVERED)) {
                for (String tagTech : tag.getTechList()) {
                    if (tagTech.equals(NdefFormatable.class.getName())) {
                        fireNdefFormatableEvent(tag);
                    } else if (tagTech.equals(Ndef.class.getName())) {
                        Ndef ndef = Ndef.get(tag);
                        fireNdefEvent(NDEF, ndef, messages);
                    }
                }
            }
            // A separate if rather than else-if, though it can only match when neither branch
            // above did.
            if (action.equals(android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED)) {
                fireTagEvent(tag);
            }
        }
    }


    /**
     * Events are dropped when no "start" has stored a context.
     */
    private void fireNdefEvent(String type, Ndef ndef, Parcelable[] messages) {
        JSONObject jsonObject = buildNdefJSON(ndef, messages);
        String tag = jsonObject.toString();

        if (startContext != null) {
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, tag);
            mPlugin.setKeepCallback(true);
            startContext.sendPluginResult(mPlugin);
        }
    }

    private void fireNdefFormatableEvent(android.nfc.Tag tag) {
        JSONObject jsonObject = NfcBean.tagToJSON(NDEF_FORMATABLE, tag);
        String command = jsonObject.toString();
        if (startContext != null) {
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, command);
            mPlugin.setKeepCallback(true);
            startContext.sendPluginResult(mPlugin);
        }
    }

    private void fireTagEvent(android.nfc.Tag tag) {
        JSONObject jsonObject = NfcBean.tagToJSON(TAG_DEFAULT, tag);
        String command = jsonObject.toString();
        if (startContext != null) {
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, command);
            mPlugin.setKeepCallback(true);
            startContext.sendPluginResult(mPlugin);
        }
    }


    /**
     * Begins from NfcBean.ndefToJSON and adds fields only when ndef is null but the intent carried
     * messages. For example, with two messages the first is converted into "ndefMessage", "type"
     * is set, and the count 2 is logged. With an empty array nothing is added.
     */
    JSONObject buildNdefJSON(Ndef ndef, Parcelable[] messages) {
        JSONObject json = NfcBean.ndefToJSON(ndef);

        // ndef is null for peer-to-peer
        // try parsing ndefMessage
        if (ndef == null && messages != null) {
            try {
                if (messages.length > 0) {
                    NdefMessage message = (NdefMessage) messages[0];
                    json.put("ndefMessage", NfcBean.messageToJSON(message));
                    // guessing type, could be another type
                    json.put("type", "NDEF Push Protocol");
                }
                if (messages.length > 1) {
                    MLog.e("Expected one ndefMessage but found " + messages.length);
                }
            } catch (JSONException e) {
                // On a conversion failure the object is returned with whatever fields were already
                // set.
                MLog.e("Failed to convert ndefMessage into json");
            }
        }

        return json;
    }


    /**
     * 再次打开应用时，如果已打开nfc则需要再次开启nfc，否则不能读取nfc信息
     */
    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        // Because isStart is already true here, startNfc re-enables dispatch without sending the
        // acknowledgement a second time.
        if (isStart) {
            startNfc();
        }
    }

}
