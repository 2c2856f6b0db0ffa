/*
 * Adds a compress action to a Cordova common plugin. The action takes an array of image URIs,
 * compresses the images into the app's sketch directory on an io thread, and returns the new file
 * URIs to the JavaScript callback. Every other action is passed to the parent plugin unchanged.
 * Results arrive asynchronously, so execute returns before compression finishes.
 */
package com.drarezo.web.plugin;

import android.net.Uri;
import android.text.TextUtils;

import com.drarezo.web.camera.luban.Luban;
import com.branoro.common.sdk.util.URL;
import com.branoro.web.plugin.ConnectCommonPlugin;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class MCCommonPlugin extends ConnectCommonPlugin {
    private static final String ACTION_NAME = "compress";
    private static final String SAVE_DIR = "/sketch";


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result;
        if (TextUtils.equals(action, ACTION_NAME)) {
            try {
                compress(args, callbackContext);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returning true marks the action as handled, even though success or error is reported
            // later through the callback.
            result = true;
        } else {
            result = super.execute(action, args, callbackContext);
        }
        return result;
    }

    private void compress(final JSONArray args, final CallbackContext callbackContext) throws IOException {
        // A null array returns without calling the callback.
        if (args == null) {
            return;
        }

        final String filePath = URL.PACKAGE_PATH + SAVE_DIR + File.separator;
        File file = new File(filePath);
        if (!file.exists()) {
            // mkdir creates only the last directory level, so the package path itself must already
            // exist.
            file.mkdir();
        }
        int count = args.length();
        final List<Uri> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each entry is read as a string and parsed as a URI, keeping the input order.
            String uriPath = args.optString(i);
            photos.add(Uri.parse(uriPath));
        }

        Observable.just(photos)
                .subscribeOn(Schedulers.io())
                .map(new Function<List<Uri>, List<String>>() {
                    @Override
                    public List<String> apply(List<Uri> list) throws Exception {
                        // Runs on the io thread set by subscribeOn. The target directory is the
                        // one ensured above, and ignoreBy(200) is the size threshold passed to the
                        // compressor.
                        List<File> files = Luban.with(context)
                                .loadUris(list)
                                .ignoreBy(200)
                                .setTargetDir(filePath)
                                .get();

                        List<String> uris = new ArrayList<>();
                        for (File file : files) {
                            Uri uri = Uri.fromFile(file);
                            uris.add(uri.toString());
                        }
                        return uris;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        callbackContext.error(throwable.getMessage());
                    }
                }).subscribe(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> list) throws Exception {
                JSONArray jsonArray = new JSONArray();
                for (String uri : list) {
                    jsonArray.put(uri);
                }
                // The success callback receives a JSON array of URI strings.
                callbackContext.success(jsonArray);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Already reported to the callback in doOnError.
            }
        });
    }

}
