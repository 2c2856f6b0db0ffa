/*
 * Shows a list of modules in a pull-to-refresh recycler view, with an empty placeholder when there
 * are none. newInstance stores a type argument; onViewCreated reads it, configures the list,
 * adapter and pull listener, and loads data once. handleData queries the module DAO on an io
 * thread, choosing the query by the current AppBean mode, and refreshView applies the result on
 * the main thread. EventBus handlers reload the list after refresh failures, deletions, refreshes
 * and download interruptions, while progress events update single rows. Item clicks open a guide
 * page or a detail screen, or go through openModule, which adds, updates, opens or removes a
 * favorite depending on its state and mode.
 */
package com.branoro.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.R;
import com.branoro.activity.ModuleDetailActivity;
import com.branoro.adapter.AppListAdapter;
import com.branoro.bean.AppBean;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.StickyHeadersLinearLayoutManager;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.type.AppSortMode;
import com.branoro.widget.GroupDividerItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppStoreFragment extends McBaseFragment implements AppListAdapter.OnItemClickListener {

    /**
     * Bundle key for the list type; TYPE_CATEGORY (1) turns on the adapter's category mode and
     * skips the top padding, any other value is treated as the plain list.
     */
    public static final String TYPE_ARG = "type";
    public static final int TYPE_CATEGORY = 1;

    @BindView(com.solrorix.dc.R.id.pull_refresh_layout)
    PullToRefreshRecyclerView mRefreshLayout;

    /**
     * Not bound by ButterKnife; afterViews takes it from mRefreshLayout, so it stays null until
     * then.
     */
    RecyclerView mRecyclerView;

    @BindView(R.id.empty_layout)
    View emptyLayout;

    private AppListAdapter mAdapter;
	private ModuleDao moduleDao;
	private ModuleBean moduleBean;
	private int type;

    public static AppStoreFragment newInstance(int type) {
        AppStoreFragment fragment = new AppStoreFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE_ARG, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.solrorix.dc.R.layout.fragment_app_store, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so the fragment has to be created through
        // newInstance; without the key the type reads as 0, the non-category case.
        type = getArguments().getInt(TYPE_ARG);
        afterViews();
    }

	/**
	 * Reads mRefreshLayout, so it must run after ButterKnife.bind in onCreateView; it ends with
	 * the first data load.
	 */
	void afterViews() {
		moduleDao = ModuleDao.getInstance(mContext);
		moduleBean = ModuleBean.getInstance(mContext);

		mRecyclerView = mRefreshLayout.getRefreshableView();
        mAdapter = new AppListAdapter(type == TYPE_CATEGORY);
        mAdapter.setOnItemClickListener(this);
        if (type != TYPE_CATEGORY) {
            // Only the non-category list gets a 5dp top padding, converted to pixels for the
            // screen density.
            mRecyclerView.setPadding(0, ScreenUtil.dip2px(getContext(), 5), 0, 0);
        }
		mRecyclerView.setLayoutManager(new StickyHeadersLinearLayoutManager<>(getContext()));
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // With change animations off, row updates such as progress changes redraw in place instead
        // of cross-fading.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
		mRecyclerView.addItemDecoration(new GroupDividerItemDecoration(
				ContextCompat.getDrawable(mContext, R.drawable.mc_recyclerview_divider),
				ContextCompat.getDrawable(mContext, R.drawable.selector_list_item)));
		mRecyclerView.setAdapter(mAdapter);

		mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
			@Override
			public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// Pulling only asks moduleBean to fetch widgets; the spinner stops only when
				// handleData later reaches refreshView, for example after a RefreshModuleEvent or
				// RefreshModuleFailEvent.
				moduleBean.getWidgets();
			}
		});

		handleData();
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        handleData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RefreshModuleProgressEvent event) {
		// Progress is passed straight to the adapter without querying the database again.
		mAdapter.notifyItemProgress(event);
	}

	void handleData() {
		handleData(false);
	}

	/**
	 * With reset true, moduleBean.fixState runs on the io thread before the query; only the
	 * DownloadInterruption handler passes true.
	 */
	void handleData(final boolean reset) {
		Observable.create(new ObservableOnSubscribe<List<ModuleInfo>>() {
			@Override
			public void subscribe(ObservableEmitter<List<ModuleInfo>> e) throws Exception {
				if (reset) {
					moduleBean.fixState();
				}
                List<ModuleInfo> modules;
                // CATEGORY_NONE uses queryForEffective; any other mode uses
                // queryForEffectiveByCategory.
                if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE) {
					modules = moduleDao.queryForEffective();
				} else {
					modules = moduleDao.queryForEffectiveByCategory();
				}
                e.onNext(modules);
				e.onComplete();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(this.<List<ModuleInfo>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
				.subscribe(new Consumer<List<ModuleInfo>>() {
					@Override
					public void accept(List<ModuleInfo> modules) throws Exception {
						refreshView(modules);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// A failed query is only logged; onRefreshComplete is not called on this
						// path.
						MLog.e(throwable);
					}
				});
    }

	private void refreshView(List<ModuleInfo> modules) {
		// mRefreshLayout is null once the views have been unbound, so nothing is touched then.
		if (mRefreshLayout != null) {
			mRefreshLayout.onRefreshComplete();
			// A null or empty list shows the placeholder and hides the list, and the adapter keeps
			// whatever modules it had before.
			if (modules != null && !modules.isEmpty()) {
                emptyLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mAdapter.setModules(modules);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(View view, final ModuleInfo module) {
        // The name opens the module's H5 guide with the AppStore user agent when it has one; the
        // button goes to openModule, and any other clicked view opens the detail screen.
        switch (view.getId()) {
            case com.solrorix.dc.R.id.app_name:
                if (!TextUtils.isEmpty(module.getH5GuideUrl())) {
                    WebHelper.intent(mActivity).from(From.WEB).url(module.getH5GuideUrl()).userAgent(UserAgentType.AppStore).start();
                    break;
                }
                // no guide page: fall through and open the module
            case com.solrorix.dc.R.id.button:
                openModule(module);
                break;
            default:
				ModuleDetailActivity.start(getContext(), module);
				break;
		}
	}

	private void openModule(final ModuleInfo module) {
		// Checks run in order: a busy module only gets a toast; a non-favorite is added after the
		// Wi-Fi check; state 3 opens or removes it; any other state updates it, or only removes it
		// in category mode.
		if (module.isBusy()) {
			ToastBean.getInstance().showToast(com.solrorix.dc.R.string.app_installing);
		} else if (!module.isFavorite()) {
			showUpdateTipsDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					moduleBean.addFavorite(module);
				}
			});
        } else if (module.getState() == 3) {
            // In CATEGORY_NONE the module opens only if ModuleUIHelper.filter allows it; in
            // CATEGORY_YES with display type 1, or in any other mode, nothing happens.
            if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE) {
                if (ModuleUIHelper.filter(mActivity, module)) {
					ModuleUIHelper.openModule(mActivity, module);
				}
			} else if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES && module.getDisplayType() != 1) {
                ModuleBean.getInstance(getContext()).removeFavorite(module);
			}
		} else {
			// In CATEGORY_YES the method returns before the update dialog, so such modules are
			// never updated from here, only removed when display type is not 1.
			if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES) {
				if (module.getDisplayType() != 1) {
					ModuleBean.getInstance(getContext()).removeFavorite(module);
				}
				return;
			}
			showUpdateTipsDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					moduleBean.update(module);
				}
			});
        }
    }

    private void showUpdateTipsDialog(@NonNull DialogInterface.OnClickListener listener) {
        // On Wi-Fi the listener runs at once with a null dialog and which 0, so listeners must not
        // rely on either; otherwise a dialog asks first and only the download button runs it.
        if (SystemUtil.isWifiConnected(mActivity)) {
            listener.onClick(null, 0);
        } else {
            McDialogFragment.newInstance(new AlertDialog.Builder(mActivity)
                    .setTitle(com.solrorix.dc.R.string.dialog_alert_title)
                    .setMessage(com.solrorix.dc.R.string.no_wifi_download_tips)
                    .setNegativeButton(com.solrorix.dc.R.string.cancel, null)
                    .setPositiveButton(com.branoro.wrap.R.string.download, listener)
                    .create()).show(getChildFragmentManager());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DownloadInterruption event) {
		// An interrupted download reloads with reset, so moduleBean.fixState runs before the list
		// is queried.
		handleData(true);
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.ModuleDeleteEvent event) {
        handleData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MdEvent.RefreshModuleEvent event) {
		handleData();
	}
}
