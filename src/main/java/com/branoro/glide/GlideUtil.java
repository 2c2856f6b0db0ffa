package com.branoro.glide;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.model.MultiOrgUser;
import com.branoro.model.OrganizationUser;
import com.solrorix.dc.R;

/**
 * Head pictures: a colleague's (his photo from the org directory, a colleague of another company's
 * directory by his app key), a group's (one of the built-in group heads "group_head_0N" or a
 * picture url) and any picture url; and pausing Glide while a list flings.
 */
public final class GlideUtil {

    private static final String[] GROUP_HEADS = {"group_head_01", "group_head_02", "group_head_03",
            "group_head_04", "group_head_05", "group_head_06"};
    private static final int[] GROUP_HEAD_RES = {R.drawable.group_head_01, R.drawable.group_head_02,
            R.drawable.group_head_03, R.drawable.group_head_04, R.drawable.group_head_05, R.drawable.group_head_06};

    private GlideUtil() {
    }

    public static void createContactHead(ImageView imageView, String uid) {
        createContactHead(imageView, uid, true, null);
    }

    /** A colleague's head by uid; circle crops it round. */
    public static void createContactHead(ImageView imageView, String uid, boolean circle, RequestListener<Drawable> listener) {
        if (TextUtils.isEmpty(uid)) {
            imageView.setImageResource(R.drawable.mc_default_head);
            return;
        }
        OrganizationUser user = OrganizationUserDao.getInstance().queryForId(uid, null);
        if (user == null) {
            user = new OrganizationUser();
            user.setUid(uid);
            user.setAppkey(CommonApplication.getApp().getBaseAppKey());
        }
        loadContactHead(imageView, user, listener, circle);
    }

    /** The sender's head of a message; a sender of another company's directory by his app key. */
    public static void createContactHead(ImageView imageView, IMMessage message) {
        String fApp = message.getfApp();
        if (!TextUtils.isEmpty(fApp) && !TextUtils.equals(fApp, MIMClient.getAppKey())) {
            Organization.renderMultiProfilePhoto(imageView, new MultiOrgUser(fApp, message.getFId()), false)
                    .apply(headOptions(true))
                    .into(imageView);
        } else {
            createContactHead(imageView, message.getFId());
        }
    }

    public static void loadContactHead(ImageView imageView, OrganizationUser user, RequestListener<Drawable> listener) {
        loadContactHead(imageView, user, listener, true);
    }

    private static void loadContactHead(ImageView imageView, OrganizationUser user, RequestListener<Drawable> listener, boolean circle) {
        if (user == null) {
            imageView.setImageResource(R.drawable.mc_default_head);
            return;
        }
        Organization.renderProfilePhoto(imageView, user)
                .apply(headOptions(circle))
                .listener(listener)
                .into(imageView);
    }

    /** A group's head picture: built-in by name, else its url. */
    public static void createGroupHead(ImageView imageView, String headPhoto) {
        int builtIn = builtInGroupHead(headPhoto);
        if (builtIn != 0) {
            imageView.setImageResource(builtIn);
        } else {
            Glide.with(imageView)
                    .load(OrgGlideLoaders.photoUrl(headPhoto))
                    .apply(new RequestOptions().placeholder(R.drawable.group_head_01).error(R.drawable.group_head_01))
                    .into(imageView);
        }
    }

    /** A group's head; force fetches a changed picture again instead of the cached one. */
    public static void loadGroupHead(ImageView imageView, TeamInfo teamInfo, boolean force) {
        String head = teamInfo == null ? null : teamInfo.getHeadinfo();
        int builtIn = builtInGroupHead(head);
        if (builtIn != 0) {
            imageView.setImageResource(builtIn);
            return;
        }
        RequestOptions options = new RequestOptions().placeholder(R.drawable.group_head_01).error(R.drawable.group_head_01);
        if (force) {
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())));
        }
        Glide.with(imageView).load(OrgGlideLoaders.photoUrl(head)).apply(options).into(imageView);
    }

    public static void loadHeadFromUrl(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.mc_default_head);
            return;
        }
        Glide.with(imageView)
                .load(OrgGlideLoaders.photoUrl(url))
                .apply(headOptions(true))
                .into(imageView);
    }

    /** Stops starting pictures (a list flings). */
    public static void pause() {
        Glide.with(CommonApplication.getAppContext()).pauseRequests();
    }

    public static void resume() {
        Glide.with(CommonApplication.getAppContext()).resumeRequests();
    }

    private static RequestOptions headOptions(boolean circle) {
        RequestOptions options = new RequestOptions().placeholder(R.drawable.mc_default_head).error(R.drawable.mc_default_head);
        return circle ? options.circleCrop() : options;
    }

    /** The built-in group head a name starts with (an empty name is the first), else 0. */
    private static int builtInGroupHead(String head) {
        if (TextUtils.isEmpty(head)) {
            return GROUP_HEAD_RES[0];
        }
        for (int i = 0; i < GROUP_HEADS.length; i++) {
            if (head.startsWith(GROUP_HEADS[i])) {
                return GROUP_HEAD_RES[i];
            }
        }
        return 0;
    }
}
