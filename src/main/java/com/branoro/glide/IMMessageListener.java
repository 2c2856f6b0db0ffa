package com.branoro.glide;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solrorix.dc.R;

/**
 * Listens to the loading of a message's image: when the file server no longer has the file
 * (IMMessageFetcher.FileExpireException), the view shows the out-of-date picture instead of the
 * error one.
 */
public class IMMessageListener<T> implements RequestListener<T> {

    private final ImageView imageView;

    public IMMessageListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
        if (e != null && e.getRootCauses() != null) {
            for (Throwable cause : e.getRootCauses()) {
                if (cause instanceof IMMessageFetcher.FileExpireException) {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.chat_image_load_ood);
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
