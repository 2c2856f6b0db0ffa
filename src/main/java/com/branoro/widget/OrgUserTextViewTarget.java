package com.branoro.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.bumptech.glide.request.transition.Transition;
import com.branoro.model.OrganizationUser;

/**
 * Shows a colleague's name in a text view once the org directory has him (Glide loads the user).
 */
public class OrgUserTextViewTarget extends OrgUserViewTarget<TextView> {

    public OrgUserTextViewTarget(TextView view) {
        super(view);
    }

    @Override
    public void onResourceReady(@NonNull OrganizationUser user, @Nullable Transition<? super OrganizationUser> transition) {
        getView().setText(user.getName());
    }
}
