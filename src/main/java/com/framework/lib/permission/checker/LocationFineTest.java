/*
 * Reports whether fine location looks usable. An enabled GPS or passive provider gives true at
 * once; otherwise the result is still true when the device has no GPS feature or the GPS provider
 * reports itself disabled. False therefore needs GPS present and enabled, but neither provider
 * listed as enabled.
 */
package com.framework.lib.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.framework.lib.application.FrameworkInitializer;

import java.util.List;

class LocationFineTest implements PermissionTest {

    @Override
    public boolean test() throws Throwable {
        final LocationManager manager = (LocationManager) FrameworkInitializer.getContext().getSystemService(Context.LOCATION_SERVICE);
        final List<String> providers = manager.getProviders(true);

        boolean result;

        final boolean gps = providers.contains(LocationManager.GPS_PROVIDER);
        final boolean passive = providers.contains(LocationManager.PASSIVE_PROVIDER);

        if (gps || passive) {
            result = true;
        } else {
            final boolean nonexistent = !FrameworkInitializer.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
            result = nonexistent || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        return result;
    }

}
