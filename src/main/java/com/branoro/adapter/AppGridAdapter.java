/*
 * Backs a RecyclerView grid whose single list mixes module entries, category headings and spacer
 * entries, and picks a holder type from each element's class. setData fills the list and keeps a
 * deep-copied snapshot in oldData, so restoreOldSort can undo drag reordering done through
 * onItemMove. getSort reports the module order that results. Progress, task-count and edit-mode
 * changes are sent as Bundle payloads, so onBindViewHolder redraws only the affected views, while
 * a full bind also wires the click, long-click and touch callbacks. Category rows act as sticky
 * headers and span every column in a staggered grid.
 */
package com.branoro.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.AppCategoryHolder;
import com.branoro.adapter.holder.AppCategoryMarginHolder;
import com.branoro.adapter.holder.AppModuleHolder;
import com.branoro.bean.AppBean;
import com.branoro.common.sdk.util.McParcelableUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.widget.StickyHeaders;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.type.AppSortMode;
import com.branoro.widget.itemtouch.ItemTouchHelperAdapter;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

public class AppGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter,
        StickyHeaders,
        StickyHeaders.ViewSetup {
    /**
     * View type codes returned by getItemViewType and used by onCreateViewHolder; category rows
     * are the sticky headers.
     */
    public static final int VIEW_TYPE_CATEGORY = 1;
    public static final int VIEW_TYPE_MODULE = 2;
    public static final int VIEW_TYPE_CATEGORY_MARGIN = 3;
    /**
     * Bundle keys used as boolean payload flags; each flag marks one part of a module row to
     * redraw without a full bind.
     */
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_COUNT = "count";
    private static final String KEY_EDIT = "edit";
    /**
     * Edit mode shows delete icons on deletable modules, hides update badges and blocks the row
     * click callback.
     */
    protected boolean mIsEdit;
    /**
     * data is the displayed list; oldData is the snapshot that restoreOldSort puts back.
     */
    private List<Object> data = new ArrayList<>();
    private List<Object> oldData = new ArrayList<>();
    private OnItemClickListener onItemClick;
    /**
     * Reused lookup probe for searchByIdentifier; each search overwrites its identifier.
     */
    private ModuleInfo searchTemp = new ModuleInfo();
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemTouchListener mOnItemTouchListener;
    private Context context;
    private OnDataChangeListener mOnDataChangeListener;

    public AppGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * 配置列表数据
     */
    public void setData(List list) {
        // Copies the caller's list, so later adds or removals on it do not change the adapter; a
        // null list becomes empty.
        List<Object> tmp = list == null ? new ArrayList<>() : new ArrayList<>(list);
        tmp = sortList(tmp);
        data.clear();
        data.addAll(tmp);
        oldData.clear();
        // The snapshot is made with McParcelableUtil.deepCopy for the classes from
        // getDeepCopyClass. If that throws, the trace is printed and oldData stays empty, so a
        // later restoreOldSort shows an empty list.
        try {
            oldData.addAll(McParcelableUtil.deepCopy(data, getDeepCopyClass()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.mOnDataChangeListener != null) {
            // The listener gets the size of the list passed in, or 0 for null.
            mOnDataChangeListener.onChange(list == null ? 0 : list.size());
        }
        notifyDataSetChanged();
    }

    /**
     * Returns its input unchanged, so items keep the caller's order.
     */
    private List<Object> sortList(List<Object> tmp) {
        return tmp;
    }

    /**
     * Classes handed to the deep copy in setData; it is protected, so a subclass can override it
     * to add more.
     */
    protected Class[] getDeepCopyClass() {
        return new Class[]{ModuleInfo.class, CategoryInfo.class};
    }

    public void setOnItemClick(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Removes the dragged element and puts it back at toPosition only when it is a module;
        // getSort then reports the new order and restoreOldSort can undo it.
        Object prev = data.remove(fromPosition);
        if (isModule(prev)) {
            data.add(toPosition, prev);
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * 恢复旧排序
     */
    public void restoreOldSort() {
        // setData copies oldData into its own list before it clears oldData, so the snapshot
        // survives being passed back in; a fresh deep copy is then taken of the restored order.
        setData(oldData);
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // An out-of-range position gets the superclass type 0, which matches no case here and
        // falls to the default category holder.
        switch (viewType) {
            case VIEW_TYPE_CATEGORY:
                holder = new AppCategoryHolder(LayoutInflater.from(context).inflate(R.layout.view_favorite_list_category, parent, false));
                break;
            case VIEW_TYPE_MODULE:
                holder = new AppModuleHolder(LayoutInflater.from(context).inflate(R.layout.view_favorite_list_item, parent, false));
                break;
            case VIEW_TYPE_CATEGORY_MARGIN:
                holder = new AppCategoryMarginHolder(LayoutInflater.from(context).inflate(R.layout.view_favorite_list_margin, parent, false));
                break;
            default:
                holder = new AppCategoryHolder(LayoutInflater.from(context).inflate(R.layout.view_favorite_list_category, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Modules are checked before categories; any other element, including null, becomes a
        // spacer row.
        return position >= 0 && position < data.size() ?
                (isModule(data.get(position)) ?
                        VIEW_TYPE_MODULE
                        :
                        isCategory(data.get(position)) ?
                                VIEW_TYPE_CATEGORY
                                :
                                VIEW_TYPE_CATEGORY_MARGIN)
                :
                super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise only the first payload Bundle is
        // read, so flags carried by any later coalesced bundles are not applied.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            switch (holder.getItemViewType()) {
                case VIEW_TYPE_MODULE:
                    Bundle bundle = (Bundle) payloads.get(0);
                    ModuleInfo module = (ModuleInfo) getItem(position);
                    AppModuleHolder appModuleHolder = (AppModuleHolder) holder;
                    if (bundle.getBoolean(KEY_PROGRESS)) {
                        // The tag holds the progress written by notifyItemProgress; a null tag
                        // counts as 0.
                        updateProgress(appModuleHolder, module.getState(), module.getTag() == null ? 0 : (int) module.getTag());
                        renderUpdateBadge(appModuleHolder, module);
                    }
                    if (bundle.getBoolean(KEY_COUNT)) {
                        if (module.getTaskCount() > 0) {
                            appModuleHolder.num_tv.setVisibility(View.VISIBLE);
                            appModuleHolder.num_tv.setText(String.valueOf(module.getTaskCount()));
                        } else {
                            appModuleHolder.num_tv.setVisibility(View.GONE);
                        }
                    }
                    // setIsEdit sends this flag to every row; only the delete icon is toggled
                    // here, and the update badge is not recomputed.
                    if (bundle.getBoolean(KEY_EDIT)) {
                        if (module.isDeletable() && mIsEdit) {
                            appModuleHolder.del_iv.setVisibility(View.VISIBLE);
                        } else {
                            appModuleHolder.del_iv.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    // Category and spacer rows have no partial-update path and are rebound in
                    // full.
                    onBindViewHolder(holder, position);
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Object o = getItem(position);
        // getItem already throws for an out-of-range position, so this guard covers only null
        // elements and holders.
        if (o == null || holder == null) {
            return;
        }
        switch (getItemViewType(position)) {
            case VIEW_TYPE_CATEGORY:
                renderCategoryView((AppCategoryHolder) holder, position, (CategoryInfo) o);
                break;
            case VIEW_TYPE_MODULE:
                renderModuleView((AppModuleHolder) holder, position, (ModuleInfo) o);
                break;
            case VIEW_TYPE_CATEGORY_MARGIN:
                renderCategoryMarginView((AppCategoryMarginHolder) holder);
                break;
        }
    }

    private void renderCategoryMarginView(AppCategoryMarginHolder holder) {
    }

    private void renderCategoryView(AppCategoryHolder holder, int position, CategoryInfo o) {
        CategoryInfo category = o;
        holder.title.setText(category.getName());
    }

    /**
     * Full bind of a module row; it is protected, so subclasses can override it. The listeners
     * capture this module object but read the position through getAdapterPosition at click time,
     * so a row moved by dragging reports its current index.
     */
    protected void renderModuleView(final AppModuleHolder holder, int position, ModuleInfo o) {
        final ModuleInfo module = o;
        holder.itemView.setTag(module.getIdentifier());
        holder.name_tv.setText(module.getName());
        // Progress is taken from the tag only when the tag is exactly an Integer; any other tag
        // type leaves the bar as the recycled view last had it.
        Object tag = module.getTag();
        if (tag == null) {
            updateProgress(holder, module.getState(), 0);
        } else if (tag.getClass().isAssignableFrom(Integer.class)) {
            updateProgress(holder, module.getState(), (int) module.getTag());
        }

        // Icons with a "drawable:" prefix go straight to Glide; other non-empty values are
        // resolved as download paths through URL.getDownloadUrl.
        if (TextUtils.isEmpty(module.getIcon())) {
            holder.icon_iv.setImageResource(com.branoro.wrap.R.drawable.appicon);
        } else if (module.getIcon().startsWith("drawable:")) {
            GlideApp.with(context)
                    .load(module.getIcon())
                    .placeholder(com.branoro.wrap.R.drawable.appicon)
                    .into(holder.icon_iv);
        } else {
            GlideApp.with(context)
                    .load(URL.getDownloadUrl(module.getIcon()))
                    .placeholder(com.branoro.wrap.R.drawable.appicon)
                    .into(holder.icon_iv);
        }
        if (module.isDeletable() && mIsEdit) {
            holder.del_iv.setVisibility(View.VISIBLE);
        } else {
            holder.del_iv.setVisibility(View.GONE);
        }

        renderUpdateBadge(holder, module);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row click is dropped in edit mode, while the delete icon click below reaches
                // the same listener in any mode; the clicked view is passed so the two can be told
                // apart.
                if (onItemClick != null && !mIsEdit) {
                    onItemClick.onItemClick(v, holder.getAdapterPosition(), module);
                }
            }
        });
        holder.del_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onItemClick(v, holder.getAdapterPosition(), module);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed only when a listener is set; otherwise the event goes
                // on to other handlers.
                boolean consumed = false;
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(holder);
                    consumed = true;
                }
                return consumed;
            }
        });
        if (module.getTaskCount() > 0) {
            holder.num_tv.setVisibility(View.VISIBLE);
            holder.num_tv.setText(String.valueOf(module.getTaskCount()));
        } else {
            holder.num_tv.setVisibility(View.GONE);
        }
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reports finger-down to the touch listener and returns false, so the click and
                // long-click listeners still receive the gesture.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mOnItemTouchListener != null) {
                    mOnItemTouchListener.onItemTouch(holder);
                }
                return false;
            }
        });
    }

    private void updateProgress(AppModuleHolder holder, int state, int progress) {
        // Only states 2, 5 and 6 show the bar. Every other state hides it and resets it to 0, so a
        // recycled holder starts empty.
        if (state == 5 || state == 6 || state == 2) {
            holder.progress_bar.setVisibility(View.VISIBLE);
            holder.progress_bar.setPercent(progress);
        } else {
            holder.progress_bar.setVisibility(View.GONE);
            holder.progress_bar.setPercent(0F);
        }
    }

    public void setIsEdit(boolean isEdit) {
        mIsEdit = isEdit;
        // Only the KEY_EDIT flag is set, so module rows just toggle their delete icons; the range
        // covers every row, and non-module rows rebind in full.
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_EDIT, true);
        if (this.mOnDataChangeListener != null) {
            mOnDataChangeListener.onChange(data == null ? 0 : data.size());
        }
        notifyItemRangeChanged(0, getItemCount(), bundle);
    }

    public boolean getIsEdit() {
        return mIsEdit;
    }

    @Override
    public int getItemCount() {
        // Both null and empty data report 0.
        return data == null || data.isEmpty() ? 0 : data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public boolean isStickyHeader(int position) {
        // Category rows are the sticky headers; spacer rows are not.
        return position < getItemCount() && getItemViewType(position) == VIEW_TYPE_CATEGORY;
    }

    @Override
    public void setupStickyHeaderView(View stickyHeader) {
        ViewCompat.setElevation(stickyHeader, 10);
    }

    @Override
    public void teardownStickyHeaderView(View stickyHeader) {
        ViewCompat.setElevation(stickyHeader, 0);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // A category header in a staggered grid is set to full span so it covers every column
        // instead of taking a single cell beside modules.
        if ((lp != null) && (lp instanceof StaggeredGridLayoutManager.LayoutParams)) {
            if (isStickyHeader(holder.getLayoutPosition())) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    public List<ModuleInfo> getModules() {
        List<ModuleInfo> modules;
        // When the list is empty, the adapter's own list object is returned rather than a new one.
        // Otherwise a new list holds the module elements in display order.
        if (data.isEmpty()) {
            modules = (List) data;
        } else {
            modules = new ArrayList<ModuleInfo>();
            for (Object object : data) {
                if (isModule(object)) {
                    modules.add((ModuleInfo) object);
                }
            }
        }
        return modules;
    }

    public void notifyItemProgress(RefreshModuleProgressEvent event) {
        // Example: an event with progress 100 stores 95 in the tag. State 2 also forces 95, and
        // state 3 copies the version and build number into the old-version fields. The bind code
        // reads this Integer tag back.
        ModuleInfo moduleInfo = searchByIdentifier(event.getModuleId());
        if (moduleInfo != null) {
            moduleInfo.setState(event.getState());
            moduleInfo.setTag(Math.min(95, event.getProgress()));
            if (event.getState() == 3) {
                moduleInfo.setOldVersion(moduleInfo.getVersion());
                moduleInfo.setOldBuildNo(moduleInfo.getBuildNo());
            }
            if (event.getState() == 2) {
                moduleInfo.setTag(95);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_PROGRESS, true);
            // A KEY_PROGRESS payload redraws only the progress bar and the update badge.
            notifyItemChanged(data.indexOf(moduleInfo), bundle);
        }
    }

    private ModuleInfo searchByIdentifier(String moduleId) {
        searchTemp.setIdentifier(moduleId);
        // List.indexOf calls equals on the probe, so ModuleInfo.equals decides the match for a
        // probe that carries only the identifier; -1 gives null.
        int indexOf = data.indexOf(searchTemp);
        return indexOf > -1 ? (ModuleInfo) data.get(indexOf) : null;
    }

    public void notifyItemTaskCount(@NonNull String moduleId, int taskCount) {
        // Only the first module with this identifier is refreshed; the badge text is read from
        // that module's getTaskCount when the payload is bound.
        for (int i = 0; i < data.size(); i++) {
            Object value = data.get(i);
            if (isModule(value) && TextUtils.equals(((ModuleInfo) value).getIdentifier(), moduleId)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(KEY_COUNT, true);
                notifyItemChanged(i, bundle);
                break;
            }
        }
    }

    /*
     * 删除模块
     */
    public void removeModule(int pos) {
        // Removes by index; oldData keeps the removed module until resetOldModules or setData
        // replaces it.
        data.remove(pos);
        notifyItemRemoved(pos);
    }

    public void resetOldModules() {
        // Makes the current order the restore point. Unlike setData, this copies references, so
        // oldData shares its module objects with data.
        List<Object> saveData = new ArrayList<>(data);
        oldData.clear();
        oldData.addAll(saveData);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * 设置手指按压的监听器
     */
    public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        this.mOnItemTouchListener = onItemTouchListener;
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.mOnDataChangeListener = onDataChangeListener;
    }

    /**
     * Module identifiers in current display order; categories and spacers are skipped.
     */
    public String[] getSort() {
        List<String> sorts = new ArrayList<>();
        for (Object object : data) {
            if (isModule(object)) {
                sorts.add(((ModuleInfo) object).getIdentifier());
            }
        }
        return sorts.toArray(new String[sorts.size()]);
    }

    private boolean isModule(Object o) {
        // True when the element's runtime class is ModuleInfo or one of its supertypes; an
        // instance of a ModuleInfo subclass does not match.
        return o != null && o.getClass().isAssignableFrom(ModuleInfo.class);
    }

    private boolean isCategory(Object o) {
        return o != null && o.getClass().isAssignableFrom(CategoryInfo.class);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<Object> getData() {
        return data;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(AppModuleHolder holder);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ModuleInfo info);
    }

    public interface OnItemTouchListener {
        void onItemTouch(AppModuleHolder holder);
    }

    public interface OnDataChangeListener {
        void onChange(int size);
    }

    private void renderUpdateBadge(AppModuleHolder holder, ModuleInfo module) {
        // The badge is shown only outside edit mode and for a mod type other than 3. Within that,
        // it needs one of three cases: the module is updatable or ModuleBean.isExits is false for
        // it, and it is not busy; its state is 1; or its state is 0 while the app sorts by
        // category. Example: a type 1 module that passes these checks is still hidden by the check
        // below.
        if (!mIsEdit
                && module.getModType() != 3
                && (((module.isUpdatable()
                || !ModuleBean.getInstance(holder.update_iv.getContext()).isExits(module))
                && !module.isBusy())
                || module.getState() == 1
                || (module.getState() == 0 && AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES))) {
            holder.update_iv.setVisibility(View.VISIBLE);
            if (module.getModType() == 1) {
                holder.update_iv.setVisibility(View.GONE);
            }
        } else {
            holder.update_iv.setVisibility(View.GONE);
        }
    }
}
