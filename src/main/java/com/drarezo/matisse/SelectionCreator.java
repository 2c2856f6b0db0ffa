package com.drarezo.matisse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;

import java.util.Set;

/**
 * The settings of one pick: what may be chosen, how many, and how the picker shows them.
 */
public final class SelectionCreator {

    private final Matisse matisse;
    private final Intent intent;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.intent = new Intent(matisse.getActivity(), MatisseActivity.class);
        String[] names = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            names[i++] = type.getMimeTypeName();
        }
        intent.putExtra(MatisseActivity.EXTRA_MIME_TYPES, names);
        intent.putExtra(MatisseActivity.EXTRA_MAX, 1);
        intent.putExtra(MatisseActivity.EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Numbers the chosen pictures in the order they were picked. */
    public SelectionCreator countable(boolean countable) {
        intent.putExtra(MatisseActivity.EXTRA_COUNTABLE, countable);
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        intent.putExtra(MatisseActivity.EXTRA_MAX, maxSelectable);
        return this;
    }

    /** The size of a grid thumbnail, as a part of its cell (0, 1]. */
    public SelectionCreator thumbnailScale(float scale) {
        if (scale <= 0f || scale > 1f) {
            throw new IllegalArgumentException("Thumbnail scale must be between (0.0, 1.0]");
        }
        intent.putExtra(MatisseActivity.EXTRA_THUMBNAIL_SCALE, scale);
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    /** Offers the "original" box; its state comes back as Matisse.isOriginal. */
    public SelectionCreator checkOrigin(boolean enable) {
        intent.putExtra(MatisseActivity.EXTRA_CHECK_ORIGIN, enable);
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        intent.putExtra(MatisseActivity.EXTRA_ORIENTATION, orientation);
        return this;
    }

    /** The intent that opens the picker (for a caller that starts it itself). */
    public Intent getIntent() {
        return intent;
    }

    public void forResult(int requestCode) {
        Activity activity = matisse.getActivity();
        if (activity == null) {
            return;
        }
        Fragment fragment = matisse.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
