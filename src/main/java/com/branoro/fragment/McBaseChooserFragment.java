package com.branoro.fragment;

/**
 * A page of the contact choosers (ContactChooserActivity, ContactBookChooserActivity): the host
 * calls refresh when its selection changes, and a page goes back to the one before it with
 * popBackStack.
 */
public abstract class McBaseChooserFragment extends McBaseFragment {

    /** The host's selection changed: show it. */
    public abstract void refresh();

    /** Back to the previous page of the host's back stack. */
    protected void popBackStack() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
