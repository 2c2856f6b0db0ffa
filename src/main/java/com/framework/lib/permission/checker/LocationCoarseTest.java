/*
 * Reports whether coarse, network-based location looks usable. An enabled network provider gives
 * true at once; otherwise the result is still true when the device lacks the network-location
 * feature or the network provider reports itself disabled. False therefore needs the feature
 * present and the provider enabled, yet missing from the enabled-provider list.
 */
package com.framework.lib.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.framework.lib.application.FrameworkInitializer;

import java.util.List;

class LocationCoarseTest implements PermissionTest {

    @Override
    public boolean test() throws Throwable {
        final LocationManager manager = (LocationManager) FrameworkInitializer.getContext().getSystemService(Context.LOCATION_SERVICE);
        final List<String> providers = manager.getProviders(true);

        boolean result;

        final boolean network = providers.contains(LocationManager.NETWORK_PROVIDER);
        if (network) {
            result = true;
        } else {
            final boolean nonexistent = !FrameworkInitializer.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
            result = nonexistent || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        return result;
    }

}
