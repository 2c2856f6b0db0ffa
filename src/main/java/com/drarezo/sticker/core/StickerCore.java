package com.drarezo.sticker.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.drarezo.sticker.R;
import com.drarezo.sticker.database.StickerDaoFactory;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.sticker.model.StickerImageRender;
import com.drarezo.sticker.model.StickerPackage;
import com.branoro.common.sdk.util.URL;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The sticker library: where packages are saved, the packages the sticker server offers (the app
 * platform server, URL.ROOT_URL), drawing a sticker, and Glide's loading of panel items.
 */
public final class StickerCore {

    private static final String SAVE_DIR = "sticker";
    private static StickerCore instance;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();

    private StickerCore(Context context) {
        this.context = context;
        Glide.get(context).getRegistry().prepend(StickerImageRender.class, InputStream.class, new RenderLoaderFactory(context));
    }

    public static synchronized StickerCore getInstance(Context context) {
        if (instance == null) {
            instance = new StickerCore(context.getApplicationContext());
        }
        return instance;
    }

    /** The folder packages are saved in, ending with a separator (a package goes to its id's folder). */
    public String getSavePath() {
        File dir = new File(context.getFilesDir(), SAVE_DIR);
        return dir.getAbsolutePath() + File.separator;
    }

    /** The packages the sticker server offers to the app of this app key, with absolute urls. */
    public Observable<List<StickerPackage>> getPackages(final String appKey) {
        return Observable.fromCallable(new Callable<List<StickerPackage>>() {
            @Override
            public List<StickerPackage> call() throws Exception {
                HttpUrl url = HttpUrl.get(URL.getDownloadUrl("emoticon/packages")).newBuilder()
                        .addQueryParameter("appKey", appKey).build();
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("sticker packages: HTTP " + response.code());
                    }
                    JsonObject result = new JsonParser().parse(response.body().string()).getAsJsonObject();
                    if (!result.has("data") || !result.get("data").isJsonArray()) {
                        return Collections.emptyList();
                    }
                    List<StickerPackage> packages = new Gson().fromJson(result.get("data"),
                            new TypeToken<ArrayList<StickerPackage>>() { }.getType());
                    for (StickerPackage stickerPackage : packages) {
                        stickerPackage.setBigPicUrl(URL.getDownloadUrl(stickerPackage.getBigPicUrl()));
                        stickerPackage.setPackUrl(URL.getDownloadUrl(stickerPackage.getPackUrl()));
                    }
                    return packages;
                }
            }
        });
    }

    /** A sticker's picture from the sticker server (a sticker of a package not downloaded here). */
    public InputStream openRemote(Sticker sticker) throws IOException {
        Response response = client.newCall(new Request.Builder().url(remoteUrl(sticker)).build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("sticker " + sticker.getRenderId() + ": HTTP " + response.code());
        }
        return response.body().byteStream();
    }

    private static String remoteUrl(Sticker sticker) {
        return URL.getDownloadUrl("emoticon/package/" + sticker.getPackageId() + "/sticker/" + sticker.getId());
    }

    /**
     * Shows a sticker of a message: its big picture from the downloaded package, else from the
     * sticker server.
     */
    public static void render(ImageView imageView, Sticker sticker) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.sticker_ic_loading)
                .error(R.drawable.sticker_ic_loading_failed);
        if (sticker == null) {
            imageView.setImageResource(R.drawable.sticker_ic_loading_failed);
            return;
        }
        Context context = imageView.getContext();
        Sticker local = StickerDaoFactory.getStickerDao(context).query(sticker.getPackageId(), sticker.getId());
        Object model;
        if (local != null && local.getBigPicUrl() != null && new File(local.getBigPicUrl()).exists()) {
            model = new File(local.getBigPicUrl());
        } else {
            model = remoteUrl(sticker);
        }
        Glide.with(context).load(model).apply(options).into(imageView);
    }

    /** Loads a panel item (an emoji or a sticker) through its own getInputStream. */
    private static final class RenderLoaderFactory implements ModelLoaderFactory<StickerImageRender, InputStream> {
        private final Context context;

        RenderLoaderFactory(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ModelLoader<StickerImageRender, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ModelLoader<StickerImageRender, InputStream>() {
                @Override
                public LoadData<InputStream> buildLoadData(@NonNull StickerImageRender render, int width, int height, @NonNull Options options) {
                    return new LoadData<>(new ObjectKey(render.getRenderId()), new RenderFetcher(context, render));
                }

                @Override
                public boolean handles(@NonNull StickerImageRender render) {
                    return true;
                }
            };
        }

        @Override
        public void teardown() {
        }
    }

    private static final class RenderFetcher implements DataFetcher<InputStream> {
        private final Context context;
        private final StickerImageRender render;
        private InputStream stream;

        RenderFetcher(Context context, StickerImageRender render) {
            this.context = context;
            this.render = render;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                stream = render.getInputStream(context);
                callback.onDataReady(stream);
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }

        @Override
        public void cancel() {
            render.cancel();
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
