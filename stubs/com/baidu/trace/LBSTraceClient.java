/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace; no registry serves it): the trace client.
 * Baidu's trace service cannot be had; the client keeps the tracks itself, in this process:
 * starting a trace binds the entity, gathering takes the phone's newest fix (LocationManager, GPS
 * and network) every gather interval (seconds), asks the custom-attribute listener for the point's
 * attributes and keeps the point under the entity's name; a history query answers the kept points
 * between its times. Results reach the listeners on the main thread with error number 0, or 1
 * when there is no trace started or no provider.
 */
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.LocationMode;
import com.baidu.trace.model.OnCustomAttributeListener;
import com.baidu.trace.model.OnTraceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LBSTraceClient {

    /** The kept tracks, by entity name. */
    private static final Map<String, List<TrackPoint>> TRACKS = new HashMap<>();

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int gatherInterval = 5;
    private LocationMode locationMode = LocationMode.High_Accuracy;
    private OnTraceListener traceListener;
    private OnCustomAttributeListener attributeListener;
    private Trace trace;
    private boolean gathering;

    private final LocationListener freshFixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable gather = new Runnable() {
        @Override
        public void run() {
            if (!gathering || trace == null) {
                return;
            }
            Location fix = newestFix();
            if (fix != null) {
                long time = System.currentTimeMillis();
                Map<String, String> attributes = attributeListener == null ? null
                        : attributeListener.onTrackAttributeCallback(time);
                synchronized (TRACKS) {
                    List<TrackPoint> points = TRACKS.get(trace.getEntityName());
                    if (points == null) {
                        points = new ArrayList<>();
                        TRACKS.put(trace.getEntityName(), points);
                    }
                    points.add(new TrackPoint(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), time / 1000, attributes));
                }
            }
            if (gathering) {
                main.postDelayed(this, gatherInterval * 1000L);
            }
        }
    };

    public LBSTraceClient(Context context) {
        this.context = context;
    }

    /** Seconds between gathered points and between uploads. */
    public void setInterval(int gatherInterval, int packInterval) {
        if (gatherInterval > 0) {
            this.gatherInterval = gatherInterval;
        }
    }

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setOnTraceListener(OnTraceListener listener) {
        this.traceListener = listener;
    }

    public void setOnCustomAttributeListener(OnCustomAttributeListener listener) {
        this.attributeListener = listener;
    }

    public void startTrace(Trace trace, OnTraceListener listener) {
        if (listener != null) {
            traceListener = listener;
        }
        this.trace = trace;
        report(new Report() {
            public void to(OnTraceListener l) {
                l.onBindServiceCallback(0, "success");
                l.onStartTraceCallback(0, "success");
            }
        });
    }

    public void stopTrace(Trace trace, OnTraceListener listener) {
        if (listener != null) {
            traceListener = listener;
        }
        final boolean wasStarted = this.trace != null;
        stopGathering();
        this.trace = null;
        report(new Report() {
            public void to(OnTraceListener l) {
                l.onStopTraceCallback(wasStarted ? 0 : 1, wasStarted ? "success" : "trace not started");
            }
        });
    }

    public void startGather(OnTraceListener listener) {
        if (listener != null) {
            traceListener = listener;
        }
        final boolean ok = trace != null && requestFixes();
        if (ok && !gathering) {
            gathering = true;
            main.post(gather);
        }
        report(new Report() {
            public void to(OnTraceListener l) {
                l.onStartGatherCallback(ok ? 0 : 1, ok ? "success" : "no trace or no location provider");
            }
        });
    }

    public void stopGather(OnTraceListener listener) {
        if (listener != null) {
            traceListener = listener;
        }
        stopGathering();
        report(new Report() {
            public void to(OnTraceListener l) {
                l.onStopGatherCallback(0, "success");
            }
        });
    }

    public void queryHistoryTrack(final HistoryTrackRequest request, final OnTrackListener listener) {
        final List<TrackPoint> found = new ArrayList<>();
        synchronized (TRACKS) {
            List<TrackPoint> points = TRACKS.get(request.entityName);
            if (points != null) {
                int threshold = request.processOption == null ? 0 : request.processOption.getRadiusThreshold();
                for (TrackPoint point : points) {
                    boolean inTime = (request.startTime == 0 || point.getLocTime() >= request.startTime)
                            && (request.endTime == 0 || point.getLocTime() <= request.endTime);
                    if (inTime && (threshold <= 0 || point.getRadius() <= threshold)) {
                        found.add(point);
                    }
                }
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onHistoryTrackCallback(new HistoryTrackResponse(request.tag, request.entityName, found));
                }
            }
        });
    }

    public void clear() {
        stopGathering();
        trace = null;
        traceListener = null;
        attributeListener = null;
    }

    private void stopGathering() {
        gathering = false;
        main.removeCallbacks(gather);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(freshFixes);
        }
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (locationMode != LocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (locationMode != LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private boolean requestFixes() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean any = false;
        if (manager != null) {
            for (String provider : providers()) {
                try {
                    if (manager.isProviderEnabled(provider)) {
                        manager.requestLocationUpdates(provider, gatherInterval * 1000L, 0, freshFixes, Looper.getMainLooper());
                        any = true;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission or no such provider
                }
            }
        }
        return any;
    }

    private Location newestFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        if (manager != null) {
            for (String provider : providers()) {
                try {
                    Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                        newest = fix;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission or no such provider
                }
            }
        }
        return newest;
    }

    private interface Report {
        void to(OnTraceListener listener);
    }

    private void report(final Report report) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (traceListener != null) {
                    report.to(traceListener);
                }
            }
        });
    }
}
