/*
 * Seeds the platform's internal DNS cache with fixed host-to-IP mappings for later InetAddress
 * lookups. The constructor finds the static cache by reflection, on InetAddress before API 24 and
 * on Inet6AddressImpl from 24 on, and looks up one of two put signatures. If a step fails it logs
 * and leaves both methods null, so later puts do nothing. put builds an address once per host,
 * keeps it in a local map, and writes it into the platform cache on each call.
 */
package com.garvira.comm.utils;

import android.os.Build;

import com.garvira.PLog;
import com.garvira.sportal.entry.IPHost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SPHostsCache {

    private Object addressCache = null;
    private Method put1 = null;
    private Method put2 = null;
    private Map<String, InetAddress[]> localCache;

    public SPHostsCache() {
        try {
            localCache = new HashMap<>();
            Field faddressCache;
            if (Build.VERSION.SDK_INT < 24) {
                faddressCache = InetAddress.class.getDeclaredField("addressCache");
            } else {
                faddressCache = Class.forName("java.net.Inet6AddressImpl").getDeclaredField("addressCache");
            }
            faddressCache.setAccessible(true);
            addressCache = faddressCache.get(null);
            Class<?> cacheKlass = addressCache.getClass();
            try {
                // The two-argument put is tried first, and the variant with an extra int only if
                // it does not exist, so at most one method is set.
                put1 = cacheKlass.getDeclaredMethod("put", String.class, InetAddress[].class);
            } catch (NoSuchMethodException e) {
                put2 = cacheKlass.getDeclaredMethod("put", String.class, int.class, InetAddress[].class);
            }
        } catch (Exception ex) {
            PLog.i(ex.getLocalizedMessage());
            PLog.v(ex);
        }
    }

    public void flushCache(List<IPHost> iphosts) {
        for (IPHost iphost : iphosts) {
            put(iphost.host, iphost.ip);
        }
    }

    public void put(String hostname, String ip) {
        // An address already built for a host is reused, so a later call with a different ip for
        // that host keeps the first ip until clear is called.
        InetAddress[] addr = localCache.get(hostname);
        if (addr == null) {
            addr = new InetAddress[]{SPNetUtil.buildInet4Address(hostname, ip)};
            localCache.put(hostname, addr);
        }

        put(hostname, addr);
    }

    public void clear() {
        // Only the local map is cleared; entries already written to the platform cache stay there.
        localCache.clear();
    }

    private void put(String hostname, InetAddress[] addresses) {
        try {
            if (put1 != null) {
                put1.invoke(addressCache, hostname, addresses);
            } else if (put2 != null) {
                // The extra int argument is always passed as 0.
                put2.invoke(addressCache, hostname, 0, addresses);
            }
        } catch (Exception ex) {
            PLog.i(ex.getLocalizedMessage());
            PLog.v(ex);
        }
    }
}
