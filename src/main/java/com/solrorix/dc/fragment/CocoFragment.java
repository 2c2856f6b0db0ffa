/*
 * Shows up to four task, calendar, conference and IMIP items for one day and opens a plugin page
 * when an item or the footer is tapped. onViewCreated queries the shared Coco REST client for a
 * day window derived from the dateFlag argument. The reply either fills the list through
 * refreshCocoView or reveals the empty view. A tap writes a JSON extras object onto the shared
 * PluginBean, then startCoco launches the plugin; a RefreshCocoEvent repeats the query.
 */
package com.solrorix.dc.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.branoro.adapter.FooterAdapter;
import com.branoro.adapter.holder.FooterHolder;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.fragment.McBaseFragment;
import com.branoro.map.sdk.bean.PluginBean;
import com.solrorix.dc.R;
import com.solrorix.dc.adapter.DcCocoAdapter;
import com.solrorix.dc.coco.CocoBean;
import com.solrorix.dc.coco.CocoDetail;
import com.solrorix.dc.coco.CocoRequest;
import com.solrorix.dc.coco.CocoResult;
import com.solrorix.dc.event.RefreshCocoEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CocoFragment extends McBaseFragment {
    @BindView(R.id.coco_recycle)
    RecyclerView mCocoRecyclerView;
    FooterAdapter.FooterViewAdapter mCocoFooterAdapter;
    /**
     * Day offset from today, read from the arguments: 0 means today, 1 tomorrow, and so on.
     */
    private int dateFlag;
    private Unbinder mUnbinder;
    private final CompositeDisposable mCocoDisposables = new CompositeDisposable();
    PluginBean pluginBean;
    @BindView(R.id.coco_empty_view)
    View cocoEmptyView;
    private static long oneDayMillions = 3600 * 1000 * 24;

    public static CocoFragment newItem(int dateFlag) {
        CocoFragment fragment = new CocoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("dateFlag", dateFlag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_fragment_coco_view, container, false);
        try {
            // If the arguments are missing, the exception is swallowed and dateFlag stays 0, so
            // the fragment queries today.
            dateFlag = getArguments().getInt("dateFlag");
        } catch (Exception e) {

        }
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // clear() disposes in-flight requests so their callbacks never touch views that unbind()
        // is about to null, and it leaves the container usable when the view is recreated.
        mCocoDisposables.clear();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        pluginBean = PluginBean.getInstance(mContext);
        getCocoData();
    }

    private void getCocoData() {
        CocoRequest request = new CocoRequest();
        // The window runs from local midnight to 23:59:59 of the day that lies dateFlag days from
        // today.
        request.setStartTime(getMimMillionsInTheDay());
        request.setEndTime(getMaxMillionsInTheDay());
        // The network call runs on the io scheduler and both callbacks run on the main thread,
        // where views may be touched. The subscription is kept so that onDestroyView can cancel
        // it.
        mCocoDisposables.add(CocoBean.getInstance(getActivity()).getCocoRestClient().getCalendarSortInfo(request)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CocoResult>() {
            @Override
            public void accept(CocoResult listResult) throws Exception {
                MLog.d("coco_data:" + listResult);
                // The empty view appears for a failed result, a missing payload, a missing details
                // list or zero details; only a non-empty list reaches refreshCocoView.
                if (listResult.isSuccess() && listResult.getData() != null && listResult.getData().getDetails() != null && listResult.getData().getDetails().size() > 0) {
                    refreshCocoView(listResult.getData().getDetails());
                } else {
                    cocoEmptyView.setVisibility(View.VISIBLE);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                cocoEmptyView.setVisibility(View.VISIBLE);
                MLog.e(throwable);
            }
        }));
    }

    /**
     * Builds a fresh item adapter on every call but reuses a single footer adapter. It merges them
     * so the footer follows the items, and caps the list at four rows.
     */
    private void refreshCocoView(List<CocoDetail> data) {
        cocoEmptyView.setVisibility(View.GONE);
        DcCocoAdapter adapter = new DcCocoAdapter(getActivity());
        if (mCocoFooterAdapter == null)
            initFooter();
        MergeAdapter mergeAdapter = new MergeAdapter(adapter, mCocoFooterAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mCocoRecyclerView.setLayoutManager(layoutManager);
        mCocoRecyclerView.setNestedScrollingEnabled(true);
        mCocoRecyclerView.setBackgroundResource(R.color.white);
        mCocoRecyclerView.setAdapter(mergeAdapter);
        // Example: 7 details show rows 0 to 3 and make the footer visible, while 4 or fewer
        // details show every row and hide the footer. subList is a view over the original list.
        if (data.size() > 4) {
            mCocoFooterAdapter.setVisible(true);
            data = data.subList(0, 4);
        } else {
            mCocoFooterAdapter.setVisible(false);
        }
        adapter.setData(data);
        adapter.setOnItemClickListener(new DcCocoAdapter.OnItemClickListener() {
            @Override
            public void onClick(CocoDetail data) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Page name: calendar items map to SCHEDULE_DETAIL, otherwise tasks map to
                    // MISSION_DETAIL, and anything else maps to MEETING_DETAIL.
                    jsonObject.put("name", data.isCalendar() ? WorkplaceFragment.SCHEDULE_DETAIL : data.isTask() ? WorkplaceFragment.MISSION_DETAIL : WorkplaceFragment.MEETING_DETAIL);
                    JSONObject paramsJSONObject = new JSONObject();
                    paramsJSONObject.put("id", data.getId());
                    // IMIP items override that choice: the icon "meeting" gives MEETING_DETAIL and
                    // any other icon gives SCHEDULE_DETAIL. Their params also gain fromIMIP and
                    // the start date.
                    if (data.isImip()) {
                        paramsJSONObject.put("fromIMIP", true);
                        paramsJSONObject.put("date", data.getStart());
                        if (!TextUtils.isEmpty(data.getIcon()) && TextUtils.equals(data.getIcon(), "meeting")) {
                            jsonObject.put("name", WorkplaceFragment.MEETING_DETAIL);
                        } else {
                            jsonObject.put("name", WorkplaceFragment.SCHEDULE_DETAIL);
                        }
                    }
                    jsonObject.put("params", paramsJSONObject);
                } catch (JSONException e) {
                    // On a JSON error the partly built object is still stored and the page is
                    // still launched.
                    e.printStackTrace();
                }
                // The extras are stored on the PluginBean instance before startCoco launches the
                // page.
                pluginBean.setExtras(jsonObject);
                startCoco();
            }
        });
    }

    /**
     * Delivered on the main thread, so getCocoData may update views; it re-runs the query for the
     * same day window.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshCocoEvent event) {
        getCocoData();
    }

    private void startCoco() {
        // A package name containing "test" selects the sit plugin identifier and any other name
        // selects the prod one; both request an update check.
        if (getActivity().getPackageName().contains("test")) {
            WebHelper.intent(getActivity())
                    .identifier("com.drarezo.mx.coco.mc.sit")
                    .updateCheck(true)
                    .from(From.MAIN)
                    .start();
        } else {
            WebHelper.intent(getActivity())
                    .identifier("com.drarezo.mx.coco.mc.prod")
                    .updateCheck(true)
                    .from(From.MAIN)
                    .start();
        }
    }

    /**
     * The footer row shows the search_more_record string and opens the schedule home when tapped.
     * It starts hidden until refreshCocoView sets its visibility.
     */
    void initFooter() {
        mCocoFooterAdapter = new FooterAdapter.FooterViewAdapter(R.layout.view_adapter_search_footer) {
            @Override
            public void onBindViewHolder(FooterHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                ((TextView) holder.itemView).setText(R.string.search_more_record);
            }
        };
        mCocoFooterAdapter.setOnItemClickListener(new FooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                startCocoList();
            }
        });
        mCocoFooterAdapter.setVisible(false);
    }

    /**
     * Opens the plugin at SCHEDULE_HOME with no params, which is the full list behind the footer.
     */
    private void startCocoList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", WorkplaceFragment.SCHEDULE_HOME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pluginBean.setExtras(jsonObject);
        startCoco();
    }

    private long getMaxMillionsInTheDay() {
        // The time part is a literal in the pattern, so formatting yields today's date at
        // 23:59:59. Parsing it back in the default time zone gives that instant, and then dateFlag
        // whole days are added; for example, dateFlag 2 adds 172,800,000 ms.
        String time = DateFormatUtils.format(new Date(), "yyyy-MM-dd 23:59:59");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long millisecond = 0;
        try {
            millisecond = formatter.parse(time).getTime() + (oneDayMillions * dateFlag);//毫秒
        } catch (ParseException e) {
            // A parse failure leaves the result at 0.
            e.printStackTrace();
        }
        return millisecond;
    }

    private long getMimMillionsInTheDay() {
        // Same steps as getMaxMillionsInTheDay but with 00:00:00, giving local midnight shifted by
        // dateFlag days.
        String time = DateFormatUtils.format(new Date(), "yyyy-MM-dd 00:00:00");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long millisecond = 0;
        try {
            millisecond = formatter.parse(time).getTime() + (oneDayMillions * dateFlag);//毫秒
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millisecond;
    }

}
