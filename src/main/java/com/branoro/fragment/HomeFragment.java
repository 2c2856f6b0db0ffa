package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.api.HomePage;
import com.drarezo.http.result.Result;
import com.branoro.event.FoundCountEvent;
import com.branoro.event.RefreshAppBadgeEvent;
import com.branoro.event.RefreshFoundCountEvent;
import com.branoro.events.BottomBarEvent;
import com.branoro.events.RefreshHomeUnreadEvent;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.result.FindSetting;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.widget.BounceCircle;
import com.branoro.widget.NestRadioGroup;
import com.branoro.widget.RoundNumber;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.CustomAspect;
import com.solrorix.dc.aop.MeOptionAspect;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * MainActivity's home: the five tabs (messages, contacts, apps, discover, me) behind the bottom
 * radio group, each a fragment in its own container, with the unread counts on the tab buttons.
 * The layout, the first tab and the app and me fragments come from the aspects.
 */
public class HomeFragment extends McBaseFragment implements HomePage {

    private static final JoinPoint.StaticPart LAYOUT_VIEW_PART;
    private static final JoinPoint.StaticPart SHOW_FIRST_FRAGMENT_PART;
    private static final JoinPoint.StaticPart CREATE_ME_FRAGMENT_PART;

    static {
        Factory factory = new Factory("HomeFragment.java", HomeFragment.class);
        LAYOUT_VIEW_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "layoutView", "com.branoro.fragment.HomeFragment",
                "android.view.LayoutInflater:android.view.ViewGroup", "inflater:container", "", "android.view.View"), 118);
        SHOW_FIRST_FRAGMENT_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showFirstFragment", "com.branoro.fragment.HomeFragment",
                "", "", "", "void"), 160);
        CREATE_ME_FRAGMENT_PART = factory.makeSJP("method-execution", factory.makeMethodSig("4", "createMeFragment", "com.branoro.fragment.HomeFragment",
                "", "", "", "com.branoro.fragment.McBaseFragment"), 200);
    }

    @BindView(R.id.home_rg)
    NestRadioGroup home_rg;
    @BindView(R.id.container_message)
    View container_message;
    @BindView(R.id.container_contact)
    View container_contact;
    @BindView(R.id.container_app)
    View container_app;
    @BindView(R.id.container_found)
    View container_found;
    @BindView(R.id.container_found_web)
    View container_found_web;
    @BindView(R.id.container_me)
    View container_me;
    @BindView(R.id.message_count_tv)
    RoundNumber message_count_tv;
    @BindView(R.id.app_count_tv)
    TextView app_count_tv;
    @BindView(R.id.me_count_tv)
    TextView me_count_tv;
    @BindView(R.id.message_rbtn)
    RadioButton message_rbtn;
    @BindView(R.id.contact_rbtn)
    RadioButton contact_rbtn;
    @BindView(R.id.app_rbtn)
    public RadioButton app_rbtn;
    @BindView(R.id.found_rbtn)
    RadioButton found_rbtn;
    @BindView(R.id.me_rbtn)
    RadioButton me_rbtn;
    @BindView(R.id.circle)
    BounceCircle circle;
    @BindView(R.id.found_count_tv)
    TextView found_count_tv;
    @BindView(R.id.found_layout)
    View found_layout;

    private MessageFragment messageFragment;
    private ContactGroupFragment contactFragment;
    private McBaseFragment appFragment;
    private FoundFragment foundFragment;
    private McBaseFragment meFragment;
    private Fragment curFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = layoutView(inflater, container);
        ButterKnife.bind(this, view);
        return view;
    }

    // replaced by CustomAspect.homeLayoutView
    public View layoutView(LayoutInflater inflater, ViewGroup container) {
        JoinPoint point = Factory.makeJP(LAYOUT_VIEW_PART, this, this, inflater, container);
        return CustomAspect.aspectOf().homeLayoutView(point);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        home_rg.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(NestRadioGroup group, int checkedId) {
                if (checkedId == R.id.message_rbtn) {
                    showMessageFragment();
                } else if (checkedId == R.id.contact_rbtn) {
                    showContactFragment();
                } else if (checkedId == R.id.app_rbtn) {
                    showAppFragment();
                } else if (checkedId == R.id.found_rbtn) {
                    showFoundFragment();
                } else if (checkedId == R.id.me_rbtn) {
                    showMeFragment();
                }
            }
        });
        container_found_web.setVisibility(View.GONE);
        showFirstFragment();
    }

    // replaced by CustomAspect.weaveToHomeFirstFragment
    public void showFirstFragment() {
        JoinPoint point = Factory.makeJP(SHOW_FIRST_FRAGMENT_PART, this, this);
        CustomAspect.aspectOf().weaveToHomeFirstFragment((ProceedingJoinPoint) point);
    }

    // replaced by CustomAspect.createFoundWebFragment
    protected McBaseFragment createAppFragment() {
        return CustomAspect.aspectOf().createFoundWebFragment();
    }

    // replaced by MeOptionAspect.createMeFragment
    protected McBaseFragment createMeFragment() {
        JoinPoint point = Factory.makeJP(CREATE_ME_FRAGMENT_PART, this, this);
        return MeOptionAspect.aspectOf().createMeFragment((ProceedingJoinPoint) point);
    }

    public void showMessageFragment() {
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
        }
        show(messageFragment, R.id.container_message);
    }

    public void showContactFragment() {
        if (contactFragment == null) {
            contactFragment = new ContactGroupFragment();
        }
        show(contactFragment, R.id.container_contact);
    }

    public void showAppFragment() {
        if (appFragment == null) {
            appFragment = createAppFragment();
        }
        show(appFragment, R.id.container_app);
    }

    public void showFoundFragment() {
        show(getFoundFragment(), R.id.container_found);
    }

    public void showMeFragment() {
        if (meFragment == null) {
            meFragment = createMeFragment();
        }
        show(meFragment, R.id.container_me);
    }

    private FoundFragment getFoundFragment() {
        if (foundFragment == null) {
            foundFragment = new FoundFragment();
        }
        return foundFragment;
    }

    /**
     * Shows the tab's container alone, adds the fragment to it the first time, and tells the
     * fragments which one the user sees.
     */
    private void show(Fragment fragment, int containerId) {
        if (fragment == curFragment) {
            return;
        }
        container_message.setVisibility(containerId == R.id.container_message ? View.VISIBLE : View.GONE);
        container_contact.setVisibility(containerId == R.id.container_contact ? View.VISIBLE : View.GONE);
        container_app.setVisibility(containerId == R.id.container_app ? View.VISIBLE : View.GONE);
        container_found.setVisibility(containerId == R.id.container_found ? View.VISIBLE : View.GONE);
        container_me.setVisibility(containerId == R.id.container_me ? View.VISIBLE : View.GONE);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.add(containerId, fragment);
        }
        transaction.commitNowAllowingStateLoss();
        if (curFragment != null) {
            curFragment.setUserVisibleHint(false);
        }
        curFragment = fragment;
        fragment.setUserVisibleHint(true);
    }

    /**
     * The discover entries of the platform: the discover tab shows only when there are some.
     */
    public void loadFindSettingMam() {
        MapSDK.provideMapRestClient(getContext()).getFindSetting()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<FindSetting>>() {
                    @Override
                    public void onSuccess(Result<FindSetting> result) throws Exception {
                        if (found_layout == null || !result.isSuccess() || result.getData() == null) {
                            return;
                        }
                        FindSetting setting = result.getData();
                        boolean hasEntries = setting.getFindMenuList() != null && !setting.getFindMenuList().isEmpty();
                        found_layout.setVisibility(hasEntries ? View.VISIBLE : View.GONE);
                        getFoundFragment().update(setting);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
    }

    @Override
    public Fragment getCurFragment() {
        return curFragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private static void showCount(TextView view, int count) {
        if (view == null) {
            return;
        }
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        view.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshHomeUnreadEvent event) {
        showCount(message_count_tv, event.getCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(RefreshAppBadgeEvent event) {
        showCount(app_count_tv, event.count);
    }

    /**
     * The discover entries depend on the user, so they are loaded again after each login.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onEvent(AuthEvent event) {
        if (event.getAuthType() == AuthType.LOGIN_SUCCESS && isAdded()) {
            loadFindSettingMam();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(FoundCountEvent event) {
        showCount(found_count_tv, event.getCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshFoundCountEvent event) {
        if (found_layout != null && event.getLists() != null) {
            found_layout.setVisibility(event.getLists().isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BottomBarEvent event) {
        if (home_rg != null) {
            ((View) home_rg.getParent()).setVisibility(event.visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A tab's unread number from an H5 page: index 0 to 4 are the tabs from messages to me.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(final UpdateTabUnreadEvent event) {
        final TextView[] counts = {message_count_tv, null, app_count_tv, found_count_tv, me_count_tv};
        if (event.index < 0 || event.index >= counts.length || getActivity() == null) {
            return;
        }
        int count;
        try {
            count = Integer.parseInt(event.identifier);
        } catch (NumberFormatException e) {
            count = 0;
        }
        final int unread = count;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCount(counts[event.index], unread);
            }
        });
    }
}
