/*
 * Glide ViewTarget base that delivers an OrganizationUser resource to a view of type T.
 */
package com.branoro.widget;

import android.view.View;

import com.bumptech.glide.request.target.ViewTarget;
import com.branoro.model.OrganizationUser;

public abstract class OrgUserViewTarget<T extends View> extends ViewTarget<T, OrganizationUser> {
    public OrgUserViewTarget(T view) {
        super(view);
    }
}
