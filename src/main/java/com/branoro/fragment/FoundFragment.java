/*
 * Shows the discovery tab: a vertical list of menu entries, an empty view when there are none, and
 * a title-bar button that opens CaptureActivity once camera permission is granted. Menu data
 * arrives through update(), which sorts and filters it into the data field but does not touch the
 * adapter. The list is pushed to the adapter the next time the tab becomes visible. An EventBus
 * event can also replace the adapter contents directly on the main thread.
 */
package com.branoro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.aop.IShowTipsAop;
import com.branoro.R;
import com.branoro.adapter.FoundAdapter;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.event.RefreshFoundCountEvent;
import com.branoro.map.sdk.rest.result.FindMenuList;
import com.branoro.map.sdk.rest.result.FindSetting;
import com.solrorix.dc.aop.CustomAspect;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundFragment extends McBaseAccessFragment implements IShowTipsAop {

    @BindView(R.id.empty_layout)
    View empty_layout;

    @BindView(com.solrorix.dc.R.id.found_app_list)
    RecyclerView found_app_list;
    @BindView(com.solrorix.dc.R.id.mc_common_title_left)
    TextView mc_common_title_left;

    @BindView(com.solrorix.dc.R.id.mc_common_title)
    TextView mc_common_title;
    @BindView(com.solrorix.dc.R.id.mc_common_title_right_ibtn)
    ImageButton mc_common_title_right_ibtn;
    private FoundAdapter foundAdapter;

    /**
     * Handed to the adapter at construction. update() later replaces this reference, so a new list
     * reaches the adapter only through setUserVisibleHint.
     */
    private List<FindMenuList> data = new ArrayList<>();
    boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(com.solrorix.dc.R.layout.fragment_found, container, false);
        ButterKnife.bind(this, contentView);
        init();
        return contentView;
    }

    private void init() {
        mc_common_title.setText(com.branoro.wrap.R.string.found);
        mc_common_title_left.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        foundAdapter = new FoundAdapter(data);
        found_app_list.setLayoutManager(linearLayoutManager);
        found_app_list.setAdapter(foundAdapter);
        initScan();
    }

    private void initScan() {
        mc_common_title_right_ibtn.setImageResource(com.solrorix.dc.R.drawable.mc_ic_scanning);
        mc_common_title_right_ibtn.setVisibility(View.VISIBLE);

        mc_common_title_right_ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The permission result arrives asynchronously and is dropped if the fragment is
                // destroyed first; a refusal only shows a toast.
                RxPermissionsUtils.request(FoundFragment.this.getContext(), "android.permission.CAMERA")
                        .compose(FoundFragment.this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    Intent intent = new Intent();
                                    intent.setClass(mActivity, CaptureActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(mActivity, com.solrorix.dc.R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter null check skips visibility calls that come before onCreateView has bound
        // the views.
        if (isVisibleToUser && foundAdapter != null) {
            firstLoad = false;
            foundAdapter.setData(this.data);
            // The item count is read after setData, so the empty view matches the list just set.
            if (foundAdapter.getItemCount() == 0) {
                empty_layout.setVisibility(View.VISIBLE);
            } else {
                empty_layout.setVisibility(View.GONE);
            }

            if (data != null && data.size() > 0) {
                refreshCount(data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (foundAdapter != null && data != null && data.size() > 0) {
            refreshCount(data);
        }
    }

    private void refreshCount(List<FindMenuList> lists) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshFoundCountEvent event) {
        List<FindMenuList> lists = event.getLists();
        // A null or empty event list is ignored and the current menu stays; a non-empty one is
        // filtered in place and shown at once.
        if (lists != null && lists.size() > 0) {
            foundAdapter.setData(initFindMenuData(lists));
            foundAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshAccess() {

    }


    public void update(FindSetting findSetting) {
        if (findSetting.getFindMenuList() != null) {
            // Orders by menu group, then by seq within a group. Two entries of the same group with
            // seq 2 and 5 compare as 2 - 5 = -3, so seq 2 comes first. The list inside findSetting
            // is sorted in place.
            Collections.sort(findSetting.getFindMenuList(), new Comparator<FindMenuList>() {
                @Override
                public int compare(FindMenuList o1, FindMenuList o2) {
                    int x = o1.getFindMenuGroup().compareTo(o2.getFindMenuGroup());
                    if (x == 0) {
                        return o1.getSeq() - o2.getSeq();
                    }
                    return x;
                }
            });
            // Nothing is shown yet; the tab's next visibility change hands this list to the
            // adapter.
            this.data = initFindMenuData(findSetting.getFindMenuList());
        }
    }

    @Override
    public void showTips(boolean isShow) {

    }


    public FoundAdapter getFoundAdapter() {
        return foundAdapter;
    }

    public List<FindMenuList> getData() {
        return data;
    }

    // Drops the first menu entry pointing at the chat widget unless CustomAspect.isWuye() allows it
    private List<FindMenuList> initFindMenuData(List<FindMenuList> lists) {
        // The list passed in is changed in place and returned, so callers keep the same object.
        if (lists != null) {
            for (FindMenuList findMenuList : lists) {
                String hrefContent = findMenuList.getHrefContent();
                if (!TextUtils.isEmpty(hrefContent)) {
                    try {
                        // getString throws when the text is not JSON or lacks the key; such
                        // entries are logged and kept.
                        String identifier = new JSONObject(hrefContent).getString("mc_widget_identifier");
                        if (TextUtils.equals("com.branoro.manager.mideaChat", identifier) && !CustomAspect.isWuye()) {
                            // Returning right after the removal stops the for-each before it would
                            // step over the list it just changed.
                            lists.remove(findMenuList);
                            return lists;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return lists;
    }
}
