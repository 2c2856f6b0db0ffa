package jp.wasabeef.recyclerview.animators.holder;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for AnimateViewHolder of the recyclerview-animators library (Maven Central serves only
 * 1.1.0, which lacks it, and the AndroidX 4.x): a view holder that runs its own add and remove
 * animations when one of the library's item animators asks it to.
 */
public abstract class AnimateViewHolder extends RecyclerView.ViewHolder {

    public AnimateViewHolder(View itemView) {
        super(itemView);
    }

    /** Before the add animation: nothing to prepare by default. */
    public void preAnimateAddImpl() {
    }

    /** Before the remove animation: nothing to prepare by default. */
    public void preAnimateRemoveImpl() {
    }

    public abstract void animateAddImpl(ViewPropertyAnimatorListener listener);

    public abstract void animateRemoveImpl(ViewPropertyAnimatorListener listener);
}
