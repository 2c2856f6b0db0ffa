package com.branoro.map.sdk.bean;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.model.VersionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * What native screens hand to the next H5 module they open (its extras, the module a scan opens
 * and the scan's extras), the phone-shake sensor for pages, and the app update last found.
 * A page takes the extras once: reading them clears them.
 */
public class PluginBean {

    /** Acceleration (beyond gravity, m/s²) that counts as a shake. */
    private static final float SHAKE_THRESHOLD = 12f;
    /** A second shake within this many milliseconds is the same shake. */
    private static final long SHAKE_INTERVAL = 1000;

    private static PluginBean instance;

    private final Context context;
    private JSONObject extras;
    private String openIdentifier;
    private String scanExtras;
    private VersionInfo newVersionInfo;
    private SensorEventListener shakeListener;

    private PluginBean(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PluginBean getInstance(Context context) {
        if (instance == null) {
            instance = new PluginBean(context);
        }
        return instance;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    /** Extras given as JSON text; text that is not a JSON object clears them. */
    public void setExtrasStr(String extras) {
        try {
            this.extras = TextUtils.isEmpty(extras) ? null : new JSONObject(extras);
        } catch (JSONException e) {
            MLog.e(e);
            this.extras = null;
        }
    }

    /** Extras made of name/value pairs. */
    public void createExtra(Map<String, String> values) {
        this.extras = new JSONObject(values);
    }

    /** The extras for a page, which takes them: they are cleared. */
    public JSONObject getExtra(Context context, JSONArray args) {
        return getExtra(context, args, null);
    }

    /** The extras for a page, with the given values added; they are cleared. */
    public JSONObject getExtra(Context context, JSONArray args, Map map) {
        JSONObject result = new JSONObject();
        try {
            if (extras != null) {
                result = new JSONObject(extras.toString());
            }
            if (map != null) {
                for (Object entry : map.entrySet()) {
                    Map.Entry e = (Map.Entry) entry;
                    result.put(String.valueOf(e.getKey()), e.getValue());
                }
            }
        } catch (JSONException e) {
            MLog.e(e);
        }
        extras = null;
        return result;
    }

    public String getOpenIdentifier() {
        return openIdentifier;
    }

    public void setOpenIdentifier(String openIdentifier) {
        this.openIdentifier = openIdentifier;
    }

    public String getScanExtras() {
        return scanExtras;
    }

    public void setScanExtras(String scanExtras) {
        this.scanExtras = scanExtras;
    }

    public VersionInfo getNewVersionInfo() {
        return newVersionInfo;
    }

    public void setNewVersionInfo(VersionInfo newVersionInfo) {
        this.newVersionInfo = newVersionInfo;
    }

    /** A URL's query parameters, as a JSON object. */
    public static JSONObject getQueryParam(String url) {
        JSONObject params = new JSONObject();
        Uri uri = Uri.parse(url);
        try {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return params;
    }

    /** A module link's parameters; its "extras" become the extras of the module it opens. */
    public JSONObject getUrlExtras(String url) {
        JSONObject params = getQueryParam(url);
        String urlExtras = params.optString("extras");
        if (!TextUtils.isEmpty(urlExtras)) {
            setExtrasStr(urlExtras);
        }
        return params;
    }

    /** Calls back on each shake of the phone until shakeStop. */
    public void shakeStart(final ShakeCallBack callBack) {
        shakeStop();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return;
        }
        shakeListener = new SensorEventListener() {
            private long last;

            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0], y = event.values[1], z = event.values[2];
                double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
                long now = System.currentTimeMillis();
                if (force > SHAKE_THRESHOLD && now - last > SHAKE_INTERVAL) {
                    last = now;
                    callBack.OnShake();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        manager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void shakeStop() {
        if (shakeListener != null) {
            SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (manager != null) {
                manager.unregisterListener(shakeListener);
            }
            shakeListener = null;
        }
    }

    public interface ShakeCallBack {
        void OnShake();
    }
}
