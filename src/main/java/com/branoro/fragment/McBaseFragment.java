package com.branoro.fragment;

import com.branoro.commonui.fragment.BaseFragment;

/**
 * Base of the app's fragments: the loading dialog, the Rx lifecycle bindings, the disposables and
 * the EventBus registration (guarded, so a fragment that registers itself, like HomeFragment, is
 * not registered twice) all come from BaseFragment.
 */
public class McBaseFragment extends BaseFragment {
}
