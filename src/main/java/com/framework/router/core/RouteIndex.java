package com.framework.router.core;

import android.content.Context;
import android.util.Log;

import com.framework.router.facade.annotation.Route;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the classes marked with @Route, once, at the first navigation: in the class folders of
 * the class path when the app runs from them (a JVM, tests), else in the app's dex files (a
 * device), skipping the libraries' packages there.
 */
public final class RouteIndex {

    private static final String TAG = "RouteIndex";
    private static final byte[] ROUTE_DESCRIPTOR =
            ("L" + Route.class.getName().replace('.', '/') + ";").getBytes(Charset.forName("UTF-8"));
    private static final String[] LIBRARY_PREFIXES = {"android.", "androidx.", "java.", "javax.", "kotlin.",
            "kotlinx.", "dalvik.", "com.google.", "com.android.", "okhttp3.", "okio.", "io.reactivex.",
            "com.bumptech.", "org.json.", "org.apache.", "retrofit2.", "com.squareup.", "org.jetbrains.",
            "org.intellij."};

    private RouteIndex() {
    }

    /**
     * path -> class, from every @Route class found.
     */
    public static Map<String, Class<?>> load(Context context) {
        ClassLoader loader = RouteIndex.class.getClassLoader();
        List<String> names = scanClassFolders(loader);
        if (names.isEmpty() && context != null) {
            names = scanDex(context);
        }
        Map<String, Class<?>> routes = new HashMap<>();
        for (String name : names) {
            try {
                Class<?> clazz = Class.forName(name, false, loader);
                Route route = clazz.getAnnotation(Route.class);
                if (route != null) {
                    routes.put(route.path(), clazz);
                }
            } catch (Throwable e) {
                // a class that cannot load (a missing library) holds no route we can open
            }
        }
        return routes;
    }

    private static List<String> scanClassFolders(ClassLoader loader) {
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> roots = loader.getResources("");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (!"file".equals(url.getProtocol())) {
                    continue;
                }
                File root = new File(url.toURI());
                walk(root, root.getPath().length() + 1, names);
            }
        } catch (Exception e) {
            Log.w(TAG, "class folders not readable", e);
        }
        return names;
    }

    /**
     * Class files whose bytes name the Route annotation.
     */
    private static void walk(File dir, int rootLength, List<String> names) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                String pkg = file.getPath().substring(Math.min(rootLength, file.getPath().length()))
                        .replace(File.separatorChar, '.') + ".";
                if (!isLibrary(pkg)) {
                    walk(file, rootLength, names);
                }
            } else if (file.getName().endsWith(".class") && contains(read(file), ROUTE_DESCRIPTOR)) {
                String path = file.getPath().substring(rootLength);
                names.add(path.substring(0, path.length() - ".class".length()).replace(File.separatorChar, '.'));
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static List<String> scanDex(Context context) {
        List<String> names = new ArrayList<>();
        try {
            dalvik.system.DexFile dex = new dalvik.system.DexFile(context.getPackageCodePath());
            Enumeration<String> entries = dex.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement();
                if (!isLibrary(name) && !name.contains("$")) {
                    names.add(name);
                }
            }
            dex.close();
        } catch (IOException e) {
            Log.w(TAG, "dex not readable", e);
        }
        return names;
    }

    private static boolean isLibrary(String name) {
        for (String prefix : LIBRARY_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static boolean contains(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
