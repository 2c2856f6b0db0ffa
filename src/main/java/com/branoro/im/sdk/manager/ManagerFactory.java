package com.branoro.im.sdk.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's managers by name. A manager interface of this package gets its implementation
 * com.branoro.im.sdk.impl.NameImpl on first use; any other class only what was put.
 */
public class ManagerFactory {
    private static final Map<String, Object> MANAGERS = new ConcurrentHashMap<>();

    private ManagerFactory() {
    }

    public static <T> T getManager(Class<T> clazz) {
        Object manager = MANAGERS.get(clazz.getName());
        if (manager == null && clazz.isInterface() && clazz.getPackage() == ManagerFactory.class.getPackage()) {
            synchronized (MANAGERS) {
                manager = MANAGERS.get(clazz.getName());
                if (manager == null) {
                    try {
                        manager = Class.forName("com.branoro.im.sdk.impl." + clazz.getSimpleName() + "Impl").newInstance();
                    } catch (Exception e) {
                        throw new IllegalStateException("no implementation of " + clazz.getName(), e);
                    }
                    MANAGERS.put(clazz.getName(), manager);
                }
            }
        }
        return clazz.cast(manager);
    }

    public static void put(String name, Object manager) {
        MANAGERS.put(name, manager);
    }

    public static void remove(String name) {
        MANAGERS.remove(name);
    }
}

