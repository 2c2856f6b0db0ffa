package com.solrorix.dc.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.events.SessionChangeEvent;
import com.branoro.fragment.McBaseFragment;
import com.branoro.rest.bean.DcOrderResult;
import com.branoro.rest.bean.DcTemplate;
import com.solrorix.dc.R;
import com.solrorix.dc.adapter.TaskFragmentAdapter;
import com.solrorix.dc.presenter.DcTaskPresenter;
import com.solrorix.dc.presenter.impl.DcTaskPresenterImpl;
import com.solrorix.dc.view.DcTaskView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's pending property orders and tasks in one list, with their total; a changed session
 * (a new push) asks the server for the count again.
 */
public class TaskFragment extends McBaseFragment implements DcTaskView {

    private final TaskFragmentAdapter adapter = new TaskFragmentAdapter();
    private final List<DcOrderResult> orders = new ArrayList<>();
    private final List<DcOrderResult> tasks = new ArrayList<>();
    private TextView titleTv;
    private DcTaskPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_fragment_task, container, false);
        titleTv = view.findViewById(R.id.title_tv);
        RecyclerView recyclerView = view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        presenter = new DcTaskPresenterImpl(this);
        presenter.queryPendingOrderList();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SessionChangeEvent event) {
        if (presenter != null) {
            presenter.queryPendingOrderCountByMidea();
        }
    }

    @Override
    public void refreshOrder(List<DcOrderResult> orders, Map<String, DcTemplate> templates) {
        this.orders.clear();
        if (orders != null) {
            this.orders.addAll(orders);
        }
        showAll();
    }

    @Override
    public void refreshTask(List<DcOrderResult> tasks, Map<String, DcTemplate> templates) {
        this.tasks.clear();
        if (tasks != null) {
            this.tasks.addAll(tasks);
        }
        showAll();
    }

    private void showAll() {
        List<DcOrderResult> all = new ArrayList<>(orders);
        all.addAll(tasks);
        adapter.setDatas(all);
    }

    @Override
    public void refreshTitle(int totalCount) {
        titleTv.setText(getString(R.string.dc_task_title, totalCount));
    }

    @Override
    public void finishRequest() {
        hideLoading();
    }
}
