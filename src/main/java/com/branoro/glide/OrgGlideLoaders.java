package com.branoro.glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.signature.ObjectKey;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.model.MultiOrgUser;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;

import java.io.InputStream;

/**
 * What Glide loads for the org directory and IM messages (register, at the app's start): a colleague's head
 * picture (his photo url, with the session's token), the head of a user of another company's
 * directory, and a colleague himself, fresh from the directory, for the views that show his name.
 */
public final class OrgGlideLoaders {

    private OrgGlideLoaders() {
    }

    /** Adds the loaders to Glide (ConnectApplication, at start). */
    public static void register(Context context, Registry registry) {
        registry.append(IMMessage.class, InputStream.class, new IMMessageFetcher.Factory());
        registry.append(OrganizationUser.class, InputStream.class, new UserPhotoFactory());
        registry.append(MultiOrgUser.class, InputStream.class, new MultiUserPhotoFactory());
        registry.append(OrganizationUser.class, OrganizationUser.class, new UserInfoFactory(context));
        registry.append(OrganizationUser.class, OrganizationUser.class, new UserDecoder());
    }

    /** The photo url of a user, with the token the picture server asks for. */
    static GlideUrl photoUrl(String photo) {
        String token = CommonApplication.getApp() == null ? null : CommonApplication.getApp().getAccessToken();
        LazyHeaders.Builder headers = new LazyHeaders.Builder();
        if (!TextUtils.isEmpty(token)) {
            headers.addHeader("accessToken", token);
        }
        return new GlideUrl(photo, headers.build());
    }

    /** OrganizationUser -> his photo. */
    public static class UserPhotoLoader implements ModelLoader<OrganizationUser, InputStream> {
        private final ModelLoader<GlideUrl, InputStream> urlLoader;

        UserPhotoLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
            this.urlLoader = urlLoader;
        }

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull OrganizationUser user, int width, int height, @NonNull Options options) {
            return urlLoader.buildLoadData(photoUrl(user.getPhoto()), width, height, options);
        }

        @Override
        public boolean handles(@NonNull OrganizationUser user) {
            return !TextUtils.isEmpty(user.getPhoto());
        }
    }

    public static class UserPhotoFactory implements ModelLoaderFactory<OrganizationUser, InputStream> {
        @NonNull
        @Override
        public ModelLoader<OrganizationUser, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new UserPhotoLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }

    /** MultiOrgUser -> the photo of that user as the local directory knows him. */
    public static class MultiUserPhotoLoader implements ModelLoader<MultiOrgUser, InputStream> {
        private final ModelLoader<GlideUrl, InputStream> urlLoader;

        MultiUserPhotoLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
            this.urlLoader = urlLoader;
        }

        private static String photo(MultiOrgUser user) {
            OrganizationUser stored = OrganizationUserDao.getInstance().queryForId(user.getUid(), user.getAppkey());
            return stored == null ? null : stored.getPhoto();
        }

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull MultiOrgUser user, int width, int height, @NonNull Options options) {
            return urlLoader.buildLoadData(photoUrl(photo(user)), width, height, options);
        }

        @Override
        public boolean handles(@NonNull MultiOrgUser user) {
            return !TextUtils.isEmpty(photo(user));
        }
    }

    public static class MultiUserPhotoFactory implements ModelLoaderFactory<MultiOrgUser, InputStream> {
        @NonNull
        @Override
        public ModelLoader<MultiOrgUser, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new MultiUserPhotoLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }

    /** OrganizationUser -> the same user as the directory server has him now (the stored one offline). */
    public static class UserInfoLoader implements ModelLoader<OrganizationUser, OrganizationUser> {
        private final Context context;

        UserInfoLoader(Context context) {
            this.context = context;
        }

        @Override
        public LoadData<OrganizationUser> buildLoadData(@NonNull final OrganizationUser user, int width, int height, @NonNull Options options) {
            return new LoadData<>(new ObjectKey("user_" + user.getAppkey() + "_" + user.getUid()), new DataFetcher<OrganizationUser>() {
                @Override
                public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super OrganizationUser> callback) {
                    OrganizationUser fresh = user;
                    try {
                        fresh = Organization.getInstance(context)
                                .getUser(OrgRequestHeaderBuilder.min(), user.getUid(), user.getAppkey()).blockingFirst();
                    } catch (Exception e) {
                        // offline: the stored user
                    }
                    callback.onDataReady(fresh);
                }

                @Override
                public void cleanup() {
                }

                @Override
                public void cancel() {
                }

                @NonNull
                @Override
                public Class<OrganizationUser> getDataClass() {
                    return OrganizationUser.class;
                }

                @NonNull
                @Override
                public DataSource getDataSource() {
                    return DataSource.REMOTE;
                }
            });
        }

        @Override
        public boolean handles(@NonNull OrganizationUser user) {
            return !TextUtils.isEmpty(user.getUid());
        }
    }

    public static class UserInfoFactory implements ModelLoaderFactory<OrganizationUser, OrganizationUser> {
        private final Context context;

        public UserInfoFactory(Context context) {
            this.context = context.getApplicationContext();
        }

        @NonNull
        @Override
        public ModelLoader<OrganizationUser, OrganizationUser> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new UserInfoLoader(context);
        }

        @Override
        public void teardown() {
        }
    }

    /** The user is the resource itself. */
    public static class UserDecoder implements ResourceDecoder<OrganizationUser, OrganizationUser> {
        @Override
        public boolean handles(@NonNull OrganizationUser source, @NonNull Options options) {
            return true;
        }

        @Override
        public Resource<OrganizationUser> decode(@NonNull OrganizationUser source, int width, int height, @NonNull Options options) {
            return new SimpleResource<>(source);
        }
    }
}
