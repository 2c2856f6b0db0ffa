/*
 * Shows the user's favourite modules and all available modules, and lets the user change which
 * modules are favourites and their order. In view mode a horizontal strip shows the favourites.
 * Edit mode is entered by the setting button or by a long press in the full list, and swaps the
 * strip for a draggable grid that starts with a header row. Each edit changes the adapters and
 * allFavList at once and is recorded as a net addition or removal in addList and removeList;
 * doUpdate sends these to ModuleBean together with the new order. Data is read from ModuleDao on
 * the IO scheduler, and refresh() reloads both lists and leaves edit mode.
 */
package com.solrorix.dc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.log.MLog;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.rest.bean.ModuleHeader;
import com.branoro.widget.itemtouch.SimpleItemTouchHelperCallback;
import com.solrorix.dc.R;
import com.solrorix.dc.adapter.DcFavHorizontalAdapter;
import com.solrorix.dc.adapter.DcWorkPlaceGridAdapter;
import com.solrorix.dc.adapter.holder.DcAppModuleHolder;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DcAppStoreActivity extends McBaseActivity {

	@BindView(R.id.fav_list_edit)
	RecyclerView editFavList;
	@BindView(R.id.fav_list)
	RecyclerView favList;
	@BindView(R.id.all_list)
	RecyclerView allList;
	@BindView(R.id.cancel)
	View cancel;
	@BindView(R.id.ok)
	View ok;
	@BindView(R.id.fav_layout)
	View favLayout;
	@BindView(R.id.setting)
	TextView setting;
	@BindView(R.id.title)
	TextView title;
	@BindView(R.id.scrollview)
	NestedScrollView scrollView;
	DcFavHorizontalAdapter favAdapter;
	DcWorkPlaceGridAdapter favEditAdapter;
	DcWorkPlaceGridAdapter allAppAdapter;
	ModuleBean moduleBean;
	ModuleDao moduleDao;
	/**
	 * Current favourites; only the favourite query in handleAppData sets it, so it is null until
	 * that query delivers, and the edit handlers change it in place.
	 */
	private List<ModuleInfo> allFavList;
	/**
	 * Net favourites added since the last refresh; toggleAddAndRemove keeps a module from sitting
	 * in this list and removeList at once.
	 */
	private List<ModuleInfo> addList = new ArrayList<ModuleInfo>();
	private List<ModuleInfo> removeList = new ArrayList<ModuleInfo>();
	/**
	 * Starts from the launch extra and is switched by the setting button, a long press in the full
	 * list, or refresh().
	 */
	boolean edit = false;
	/**
	 * Read by isLongPressDragEnabled; set on long click from the pressed favourite's display type.
	 */
	private boolean isMove;
	/**
	 * Grid column count, and also the widest span any item may take.
	 */
	private static final int COLUMN_NUM = 4;

	@Override
	public boolean hasActionbar() {
		return false;
	}

	/**
	 * The edit flag chooses whether the screen opens in edit mode.
	 */
	public static void start(Context context, boolean edit) {
		Intent intent = new Intent(context, DcAppStoreActivity.class);
		intent.putExtra("edit", edit);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc_app_store_activity);
		ButterKnife.bind(this);
		edit = this.getIntent().getBooleanExtra("edit", false);
		moduleBean = ModuleBean.getInstance(this);
		moduleDao = ModuleDao.getInstance(this);
		afterView();
	}

	private void afterView() {
		favEditAdapter = new DcWorkPlaceGridAdapter(this,2,edit);
		final GridLayoutManager favManager = new GridLayoutManager(this, COLUMN_NUM);
		favManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// A span below zero or above the column count falls back to a full row, so both -1
				// and 6 give 4.
				int size = favEditAdapter.getItemSpanSize(position);
				if (size < 0 || size > favManager.getSpanCount()) {
					size = favManager.getSpanCount();
				}
				return size;
			}
		});
		favEditAdapter.setOnItemClick(new DcWorkPlaceGridAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int pos, ModuleInfo module) {
				if (edit == false) {
					//非编辑模式，点击图标进入模块
					ModuleUIHelper.handleModuleClick(DcAppStoreActivity.this, module);
				} else {
					// Removal rebuilds the grid from a copy of its current order without the
					// module, letting refreshView re-add the header; the full list is then told
					// the module is no longer a favourite.
					if (favEditAdapter.getData().contains(module)) {
						//编辑模式，点击图标移除
						allFavList.remove(module);
						List<ModuleInfo> ordered = new ArrayList<ModuleInfo>(favEditAdapter.getModules());
						ordered.remove(module);
						refreshView(ordered);
						allAppAdapter.notifyItemChanged(module, false);
						toggleAddAndRemove(module, false);
					}
				}
			}
		});
		favEditAdapter.setOnItemLongClickListener(new DcWorkPlaceGridAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(DcAppModuleHolder holder, ModuleInfo module) {
				if (edit) {
					// Dragging is armed only for favourites whose display type is not 1; a press
					// on anything else leaves isMove as it was.
					if (module != null && module.isFavorite()) {
						isMove = module.getDisplayType() != 1;
					}
				}
			}
		});
		editFavList.setLayoutManager(favManager);
		editFavList.setAdapter(favEditAdapter);
		editFavList.setNestedScrollingEnabled(false);
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(favEditAdapter) {

			@Override
			public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
				// Items of display type 1 are fixed slots, so nothing can be dropped over them; a
				// position with no item accepts a drop.
				int position = target.getAdapterPosition();
				if (favEditAdapter.getItem(position) != null) {
					ModuleInfo moduleInfo = (ModuleInfo) favEditAdapter.getItem(position);
					return moduleInfo.getDisplayType() != 1;
				}
				return true;
			}

			@Override
			public boolean isLongPressDragEnabled() {
				return isMove;
			}

			@Override
			public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				// Positions with no item get zero flags, so they can be neither dragged nor
				// swiped.
				return favEditAdapter.getItem(viewHolder.getAdapterPosition()) == null ? makeMovementFlags(0, 0) : super.getMovementFlags(recyclerView, viewHolder);
			}
		};
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(editFavList);
		allAppAdapter = new DcWorkPlaceGridAdapter(this,1,edit);
		allAppAdapter.setHasPadding(true);
		final GridLayoutManager allManager = new GridLayoutManager(this, COLUMN_NUM);

		allManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int size = allAppAdapter.getItemSpanSize(position);
				if (size < 0 || size > allManager.getSpanCount()) {
					size = allManager.getSpanCount();
				}
				return size;
			}
		});
		allAppAdapter.setOnItemClick(new DcWorkPlaceGridAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int pos, ModuleInfo module) {
				if (edit == false) {
					//非编辑模式，点击图标进入模块
					ModuleUIHelper.handleModuleClick(DcAppStoreActivity.this, module);
				} else {
					// Seven favourites is the cap and is checked before the duplicate check, so
					// with 7 favourites every tap only shows the toast.
					if (allFavList.size() >= 7) {
						Toast.makeText(DcAppStoreActivity.this,"应用上限为7个", Toast.LENGTH_SHORT).show();
					} else {
						//编辑模式，点击图标添加
						if (!favEditAdapter.getData().contains(module)) {
							// Appends to the grid's backing list and notifies an insertion at the
							// new count; the full list then marks the module as a favourite, and
							// it is recorded as a net addition.
							favEditAdapter.getData().add(module);
							allFavList.add(module);
							favEditAdapter.notifyItemInserted(favEditAdapter.getItemCount());
							allAppAdapter.notifyItemChanged(module, true);
							toggleAddAndRemove(module, true);
						}
					}
				}
			}
		});
		allAppAdapter.setOnLongClickListener(new DcWorkPlaceGridAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(DcAppModuleHolder holder, ModuleInfo module) {
				// A long press in view mode switches to edit mode first, so the same press can
				// then arm dragging.
				if (edit == false) {
					edit = !edit;
					refreshEdit();
				}
				if (edit) {
					if (module != null && module.isFavorite()) {
						isMove = module.getDisplayType() != 1;
					}
				}
			}
		});
		allList.setLayoutManager(allManager);
		allList.setAdapter(allAppAdapter);
		allList.setNestedScrollingEnabled(false);
		favAdapter = new DcFavHorizontalAdapter(this);
		favList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		favList.setAdapter(favAdapter);
		favList.setNestedScrollingEnabled(false);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Asks before leaving only in edit mode with pending changes; otherwise it closes
				// at once.
				if (edit && needCancelTips()) {
					cancelTips();
				} else {
					finish();
				}
			}
		});
		// Without a long-running module task, the screen shows loading, asks ModuleBean for
		// widgets and leaves the lists empty until refresh() runs; otherwise it loads the data at
		// once.
		if (moduleBean.hasLongTimeTask() == false) {
			showLoading();
			moduleBean.getWidgets();
		} else {
			refresh();
		}
		// Only the first click in each second gets through, so a double tap cannot send two saves.
		RxView.clicks(ok).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
			@Override
			public void accept(Object o) throws Exception {
				doUpdate();
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				MLog.e(throwable);
			}
		});
		// The same one-second throttle applies; this button and a long press in the full list are
		// the two ways into edit mode.
		RxView.clicks(setting).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
			@Override
			public void accept(Object o) throws Exception {
				edit = true;
				refreshEdit();
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				MLog.e(throwable);
			}
		});
	}

	/**
	 * Swaps between the favourite strip and the edit grid and sets both adapters to the same mode;
	 * the ok button is visible only in edit mode.
	 */
	private void refreshEdit() {
		if (edit) {
			title.setText("设置应用");
			favLayout.setVisibility(View.GONE);
			editFavList.setVisibility(View.VISIBLE);
			allAppAdapter.setIsEdit(true);
			favEditAdapter.setIsEdit(true);
			ok.setVisibility(View.VISIBLE);
			// Posted so the scroll to the top runs after the visibility changes above have been
			// laid out.
			new Handler().post(new Runnable() {
				public void run() {
					scrollView.fullScroll(View.FOCUS_UP);
				}
			});
		} else {
			favLayout.setVisibility(View.VISIBLE);
			editFavList.setVisibility(View.GONE);
			allAppAdapter.setIsEdit(false);
			favEditAdapter.setIsEdit(false);
			ok.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps addList and removeList as net changes with no duplicates. An add that undoes a pending
	 * removal only drops the module from removeList, and a removal undoes a pending add the same
	 * way. For example, adding A puts it in addList, and removing A afterwards takes it out again,
	 * so both lists end empty.
	 */
	private void toggleAddAndRemove(ModuleInfo moduleInfo, boolean add) {
		if (add) {
			if (!removeList.contains(moduleInfo) && !addList.contains(moduleInfo)) {
				addList.add(moduleInfo);
			}
			if (removeList.contains(moduleInfo)) {
				removeList.remove(moduleInfo);
			}
		} else {
			if (!addList.contains(moduleInfo) && !removeList.contains(moduleInfo)) {
				removeList.add(moduleInfo);
			}
			if (addList.contains(moduleInfo)) {
				addList.remove(moduleInfo);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MdEvent.RefreshModuleEvent event) {
		refresh();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RefreshModuleFailEvent event) {

	}

	/**
	 * Always leaves edit mode. addList and removeList start anew here; the lists a save handed on
	 * stay as they were.
	 */
	private void refresh() {
		edit = false;
		addList = new ArrayList<ModuleInfo>();
		removeList = new ArrayList<ModuleInfo>();
		refreshEdit();
		hideLoading();
		handleAppData();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RefreshModuleProgressEvent event) {
		// Passes each progress event to both grids so that either one can update its item.
		allAppAdapter.notifyItemProgress(event);
		favEditAdapter.notifyItemProgress(event);
	}

	/**
	 * True when any net addition or removal is pending.
	 */
	private boolean needCancelTips() {
		return addList.size() > 0 || removeList.size() > 0;
	}

	private void cancelTips() {
		// Save runs doUpdate and keeps the screen open; cancel drops the changes by finishing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dc_app_warm_tips)
				.setMessage(R.string.dc_app_workplace_delete_tips)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doUpdate();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		if (dialog != null) {
			McDialogFragment.newInstance(dialog).show(getSupportFragmentManager());
		}
	}

	private void doUpdate() {
		// Sends additions, then removals, each only if its list is non-empty; the new order from
		// the edit grid is always sent. Loading stays on until refresh() hides it.
		showLoading();
		if (addList.size() > 0) {
			moduleBean.addFavorite(addList, false);
		}
		if (removeList.size() > 0) {
			moduleBean.removeFavorite(removeList);
		}
		List<ModuleInfo> newFavList = favEditAdapter.getModules();
		moduleBean.updateSort(getSort(newFavList));
	}

	public String[] getSort(List<ModuleInfo> list) {
		List<String> sort = new ArrayList<String>();
		// Collects identifiers in grid order and skips nulls and the header, so [header, A, B]
		// gives [A's id, B's id].
		for (Object item : list) {
			if (isModule(item)) {
				sort.add(((ModuleInfo) item).getIdentifier());
			}
		}
		return sort.toArray(new String[sort.size()]);
	}

	private boolean isModule(Object o) {
		// True only when the runtime class is ModuleInfo itself or a supertype of it; a
		// ModuleHeader, which is stored as a ModuleInfo and so is a subclass, gives false.
		return o != null && o.getClass().isAssignableFrom(ModuleInfo.class);
	}

	@SuppressLint("CheckResult")
	private void handleAppData() {
		// Two independent queries run on the IO scheduler and deliver on the main thread in no
		// fixed order. The first fills allFavList and the favourite views, and the second fills
		// the full list with category headers. Failures are only logged.
		Flowable.fromCallable(new Callable<List<ModuleInfo>>() {
			@Override
			public List<ModuleInfo> call() throws Exception {
				return moduleDao.queryForFavorite();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ModuleInfo>>() {
			@Override
			public void accept(List<ModuleInfo> moduleInfos) throws Exception {
				allFavList=moduleInfos;
				refreshView(allFavList);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				MLog.e(throwable);
			}
		});
		Flowable.fromCallable(new Callable<List<ModuleInfo>>() {
			@Override
			public List<ModuleInfo> call() throws Exception {
				return moduleDao.queryForEffective();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ModuleInfo>>() {
			@Override
			public void accept(List<ModuleInfo> moduleInfos) throws Exception {
				addHeader(moduleInfos);
				allAppAdapter.setData(moduleInfos);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				MLog.e(throwable);
			}
		});
	}

	private void refreshView(List<ModuleInfo> list) {
		// Keeps favourites that are not headers, in list order. The strip gets at most 7 items and
		// the edit grid at most 8 including the header, so 5 favourites give 5 in the strip and
		// the header plus 5 in the grid.
		List<ModuleInfo> infos = new ArrayList<ModuleInfo>();
		for (ModuleInfo moduleInfo : list) {
			if (moduleInfo.isFavorite()&&!(moduleInfo instanceof ModuleHeader)) {
				infos.add(moduleInfo);
			}
		}
		favAdapter.setData(infos.size() > 7 ? infos.subList(0, 7) : infos);
		infos.add(0, new ModuleHeader(getString(R.string.dc_app_workplace_fav_title), getString(R.string.dc_app_workplace_drag_tips)));
		favEditAdapter.setData(infos.size() > 8 ? infos.subList(0, 8) : infos);

	}

	private void addHeader(List<ModuleInfo> moduleInfos) {
		// Sorts the list in place, then inserts a ModuleHeader before each run of one category.
		// Category order comes from ModuleBean's seq values, highest first, and an unknown
		// category or a failed lookup counts as 0.
		HashMap<String, Integer> cateSeqMap = new HashMap<>();
		try {
			List<CategoryInfo> categoryInfos = moduleBean.category();
			for (CategoryInfo categoryInfo : categoryInfos) {
				cateSeqMap.put(categoryInfo.getName(), categoryInfo.getSeq());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Collections.sort(moduleInfos, new Comparator<ModuleInfo>() {
			@Override
			public int compare(ModuleInfo o1, ModuleInfo o2) {
				//category seq
				int seq1 = 0;
				int seq2 = 0;
				// Within a category, lower seqShopping comes first; across categories with seq 5
				// and seq 2, every module of the first sorts before every module of the second.
				if (TextUtils.equals(o1.getCategoryName(), o2.getCategoryName())) {
					return o1.getSeqShopping() - o2.getSeqShopping();
				} else {
					seq1 = cateSeqMap.get(o1.getCategoryName()) == null ? 0 : cateSeqMap.get(o1.getCategoryName());
					seq2 = cateSeqMap.get(o2.getCategoryName()) == null ? 0 : cateSeqMap.get(o2.getCategoryName());
					return seq2 - seq1;
				}
			}
		});

		String lastCategory = null;
		// An insert at i shifts the current item to i+1, where its category now matches, so each
		// run gets one header: A1, A2, B1 becomes header A, A1, A2, header B, B1. Leading items
		// with a null category get no header, because lastCategory starts as null.
		for (int i = 0; i < moduleInfos.size(); ++i) {
			ModuleInfo item = moduleInfos.get(i);

			if (!TextUtils.equals(item.getCategoryName(), lastCategory)) {
				lastCategory = item.getCategoryName();
				moduleInfos.add(i, new ModuleHeader(lastCategory));
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back with unsaved changes shows the prompt and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && edit && needCancelTips()) {
			cancelTips();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

}
