/*
 * RecyclerView adapter for a grid of workplace modules in which ModuleHeader entries render as
 * full category rows and ModuleInfo entries render as app cells with icon, name, progress bar,
 * task badge and add, delete and update icons. Positions past the end of the data render as empty
 * placeholders, which fillRow adds so the last row of four cells is complete. Small state changes
 * are sent as Bundle payloads whose KEY_PROGRESS, KEY_COUNT or KEY_EDIT flag makes the payload
 * bind redraw just that part of a cell. The mode bit flags and mIsEdit together decide which edit
 * icons appear, and clicks, long clicks and drags are passed to listeners the caller registers.
 */
package com.solrorix.dc.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding2.view.RxView;
import com.branoro.bean.AppBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.rest.bean.ModuleHeader;
import com.branoro.type.AppSortMode;
import com.branoro.widget.itemtouch.ItemTouchHelperAdapter;
import com.solrorix.dc.R;
import com.solrorix.dc.adapter.holder.DcAppModuleHolder;
import com.solrorix.dc.adapter.holder.DcCategoryHolder;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements ItemTouchHelperAdapter so drag gestures reorder the data list itself, which getSort
 * then reports.
 */
public class DcWorkPlaceGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Bit flags that can be combined, so a mode of 3 enables both the add and the delete icon
     * while editing.
     */
    public static final int MODE_ADD = 1;
    public static final int MODE_DEL = 1<<1;
    /**
     * Keys of the boolean flags in a payload Bundle; each flag set to true redraws one part of a
     * module cell.
     */
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_COUNT = "count";
    private static final String KEY_EDIT = "edit";

    // When adding view type, you need to update onCreateViewHolder
    // and onBindViewHolder methods as well.
    public static final int VIEW_TYPE_CATEGORY = 1;
    public static final int VIEW_TYPE_MODULE = 2;
    /**
     * Returned for positions with no entry, either past the end of data when fillRow pads the
     * count or for a null entry.
     */
    public static final int VIEW_TYPE_EMPTY = 3;

    private Context context;

    /**
     * Owned by the adapter: setData copies into it, while getData hands out this same list, so
     * changes to that list skip notification.
     */
    private List<ModuleInfo> data = new ArrayList<>();

    /**
     * Read only by getItemCount; changing it does not notify, so it takes effect on the next count
     * query.
     */
    private boolean fillRow;
    private boolean hasPadding;

    protected boolean mIsEdit = false;

    private OnDataChangeListener mOnDataChangeListener;


    public int mode;

    /**
     * Reused probe for searchByIdentifier; indexOf compares with equals, so a match depends on how
     * ModuleInfo defines equality on an object holding only an identifier.
     */
    private ModuleInfo searchTemp = new ModuleInfo();

    public DcWorkPlaceGridAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public DcWorkPlaceGridAdapter(Context context, int mode, boolean isEdit) {
        this.context = context;
        this.mode = mode;
        mIsEdit = isEdit;
    }

    /**
     * A null list is treated as empty and reported to the listener as 0; the listener runs before
     * notifyDataSetChanged.
     */
    public void setData(List<ModuleInfo> moduleHeaders) {
        List<ModuleInfo> list = moduleHeaders;
        if (list == null) {
            list = new ArrayList<>();
        }
        data.clear();
        data.addAll(list);
        if(mOnDataChangeListener!=null)
            mOnDataChangeListener.onChange(moduleHeaders == null ? 0 : moduleHeaders.size());
        notifyDataSetChanged();
    }

    public void setFillRow(boolean fillRow) {
        this.fillRow = fillRow;
    }

    public void setHasPadding(boolean hasPadding) {
        this.hasPadding = hasPadding;
    }


    /**
     * One listener receives clicks on the cell, on the delete icon and on the add icon; the View
     * argument tells them apart.
     */
    private OnItemClickListener onItemClick;

    public void setOnItemClick(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ModuleInfo module);
    }

    private OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemLongClickListener {
        void onItemLongClick(DcAppModuleHolder v, ModuleInfo module);
    }

    /**
     * Sets the same field as setOnItemLongClickListener.
     */
    public void setOnLongClickListener(OnItemLongClickListener onLongClickListener) {
        mOnItemLongClickListener = onLongClickListener;
    }

    /**
     * The entry is put back at toPosition only when isModule holds, so the order in data follows
     * the drag and getSort reflects it.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        ModuleInfo module = data.remove(fromPosition);
        if (null!=module){
            if (isModule(module))
                data.add(toPosition, module);
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Swipe dismissal leaves data unchanged.
     */
    @Override
    public void onItemDismiss(int position) {
    }


    /**
     * Placeholders use the module layout and DcAppModuleHolder so their bind can set icon_iv;
     * unknown types fall back to the category layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case VIEW_TYPE_CATEGORY:
                viewHolder = new DcCategoryHolder(LayoutInflater.from(context).inflate(R.layout.dc_view_workplace_category, parent, false));
                break;
            case VIEW_TYPE_MODULE:
                viewHolder = new DcAppModuleHolder(LayoutInflater.from(context).inflate(R.layout.view_favorite_list_item, parent, false));
                break;
            case VIEW_TYPE_EMPTY:
                viewHolder = new DcAppModuleHolder(LayoutInflater.from(context).inflate(R.layout.view_favorite_list_item, parent, false));
                break;
            default:
                viewHolder = new DcCategoryHolder(LayoutInflater.from(context).inflate(R.layout.dc_view_workplace_category, parent, false));
                break;
        }
        return viewHolder;
    }

    /**
     * getItem returns null past the end of data, which yields VIEW_TYPE_EMPTY; an entry that is
     * neither category nor module gets the default from super, which the full bind ignores.
     */
    @Override
    public int getItemViewType(int position) {
        Object model = getItem(position);
        if (model == null) {
            return VIEW_TYPE_EMPTY;
        }

        if (isCategory(model)) {
            return VIEW_TYPE_CATEGORY;
        } else if (isModule(model)) {
            return VIEW_TYPE_MODULE;
        }
        return super.getItemViewType(position);
    }

    /**
     * Only payloads.get(0) is read, as a Bundle, and each flag in it redraws one part of the cell;
     * no payload or a placeholder position falls back to a full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty() || getItem(position) == null) {
            onBindViewHolder(holder, position);
            return;
        }

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MODULE:
                Bundle bundle = (Bundle) payloads.get(0);
                ModuleInfo module = (ModuleInfo) getItem(position);
                DcAppModuleHolder moduleHolder = (DcAppModuleHolder) holder;

                // The module tag holds the progress percent set by notifyItemProgress; a null tag
                // counts as 0.
                if (bundle.getBoolean(KEY_PROGRESS)) {
                    updateProgress(moduleHolder, module.getState(), module.getTag() == null ? 0 : (int) module.getTag());

                    // Unlike refreshUpdateState, this path checks only modType 1, and not whether the
                    // module is already stored.
                    if (!mIsEdit && module.getModType() != 1 && ((module.isUpdatable() && !module.isBusy()) || (module.getState() == 0 && AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES) || module.getState() == 1)) {
                        moduleHolder.update_iv.setVisibility(View.VISIBLE);
                    } else {
                        moduleHolder.update_iv.setVisibility(View.GONE);
                    }
                }

                // The badge caps its text, so 150 tasks show "99+" and 7 tasks show "7"; a count
                // of 0 or less hides it.
                if (bundle.getBoolean(KEY_COUNT)) {
                    if (module.getTaskCount() > 0) {
                        moduleHolder.num_tv.setVisibility(View.VISIBLE);
                        if (module.getTaskCount() > 99) {
                            moduleHolder.num_tv.setText("99+");
                        } else {
                            moduleHolder.num_tv.setText(String.valueOf(module.getTaskCount()));
                        }
                    } else {
                        moduleHolder.num_tv.setVisibility(View.GONE);
                    }
                }

                // Recomputes the delete and add icons with the same rules as renderModuleView,
                // then the update icon, after setIsEdit changes the edit flag.
                if (bundle.getBoolean(KEY_EDIT)) {
                    if ((mode & MODE_DEL) == MODE_DEL && module.isDeletable() && mIsEdit) {
                        moduleHolder.del_iv.setVisibility(View.VISIBLE);
                    } else {
                        moduleHolder.del_iv.setVisibility(View.GONE);
                    }
                    if ((mode & MODE_ADD) == MODE_ADD && !module.isFavorite() && mIsEdit) {
                        moduleHolder.add_iv.setVisibility(View.VISIBLE);
                    } else {
                        moduleHolder.add_iv.setVisibility(View.GONE);
                    }
                    refreshUpdateState(moduleHolder, module);
                }
                break;
            default:
                onBindViewHolder(holder, position);
                break;
        }
    }

    /**
     * States 5, 6 and 2 show the bar at the tag percent; any other state hides it and resets it to
     * 0 so a recycled holder keeps no old value.
     */
    private void updateProgress(DcAppModuleHolder moduleHolder, int state, int tag) {
        if (state == 5 || state == 6 || state == 2) {
            moduleHolder.progress_bar.setVisibility(View.VISIBLE);
            moduleHolder.progress_bar.setPercent(tag);
        } else {
            moduleHolder.progress_bar.setVisibility(View.GONE);
            moduleHolder.progress_bar.setPercent(0);
        }
    }

    /**
     * Full bind chosen by view type; a placeholder only gets the empty placeholder image.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object model = getItem(position);
        switch (getItemViewType(position)) {
            case VIEW_TYPE_CATEGORY:
                DcCategoryHolder categoryHolder = (DcCategoryHolder) holder;
                ModuleHeader category = (ModuleHeader) model;
                renderCategoryView(categoryHolder, position, category);
                break;
            case VIEW_TYPE_MODULE:
                DcAppModuleHolder moduleHolder = (DcAppModuleHolder) holder;
                ModuleInfo module = (ModuleInfo) model;
                renderModuleView(moduleHolder, position, module);
                break;
            case VIEW_TYPE_EMPTY:
                DcAppModuleHolder placeholderHolder = (DcAppModuleHolder) holder;
                placeholderHolder.icon_iv.setImageResource(R.drawable.dc_workplace_empty_placeholder);
                break;
            default:
                break;
        }
    }

    /**
     * The padding view is only made visible here, when hasPadding is set; a null tips value
     * becomes an empty string, and the tips view may be absent from the layout.
     */
    private void renderCategoryView(DcCategoryHolder holder, int position, ModuleHeader category) {
        if (hasPadding) {
            holder.padding.setVisibility(View.VISIBLE);
        }
        holder.title.setText(category.category);

        String tips = category.tips;
        if (tips == null) {
            tips = "";
        }
        if(holder.tips!=null)
            holder.tips.setText(tips);
    }

    /**
     * Events for identifiers not in data are ignored. Progress is capped at 95, so 100 is stored
     * as 95, and state 2 forces 95 whatever the event reports; state 3 copies the current version
     * and build number into the old fields. The cell then gets a KEY_PROGRESS payload.
     */
    public void notifyItemProgress(RefreshModuleProgressEvent event) {
        ModuleInfo module = searchByIdentifier(event.getModuleId());
        if (module != null) {
            module.setState(event.getState());

            module.setTag(Math.min(95,event.getProgress()));

            if(event.getState() == 3){
                module.setOldVersion(module.getVersion());
                module.setOldBuildNo(module.getBuildNo());
            }

            if (event.getState() == 2) {
                module.setTag(95);
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_PROGRESS, true);
            notifyItemChanged(getData().indexOf(module), bundle);
        }
    }

    /**
     * Returns null when indexOf gives -1 or the stored entry is null.
     */
    private ModuleInfo searchByIdentifier(String identifier) {
        searchTemp.setIdentifier(identifier);
        int index = getData().indexOf(searchTemp);

        if (index > -1) {
            ModuleInfo m = getData().get(index);
            if (null!=m){
                return m;
            }
        }
        return null;
    }

    /**
     * The cell view's tag is set to the module identifier. A null module tag draws the bar at 0
     * percent; otherwise the tag's class is checked against Integer before unboxing, and when the
     * check fails the bar is left as it was.
     */
    protected void renderModuleView(DcAppModuleHolder holder, int position, ModuleInfo module) {
        holder.itemView.setTag(module.getIdentifier());
        holder.name_tv.setText(module.getName());

        Object tag = module.getTag();
        
        
        if (null==tag){
            updateProgress(holder, module.getState(), 0);
        } else {
            if (tag.getClass().isAssignableFrom(Integer.class)){
                updateProgress(holder, module.getState(), (int) module.getTag());
            }
        }
    
        GlideApp.with(context).load(URL.getDownloadUrl(module.getIcon())).placeholder(R.drawable.appicon).into(holder.icon_iv);

        if ((mode & MODE_DEL) == MODE_DEL && module.isDeletable() && mIsEdit) {
            holder.del_iv.setVisibility(View.VISIBLE);
        } else {
            holder.del_iv.setVisibility(View.GONE);
        }

        if ((mode & MODE_ADD) == MODE_ADD && !module.isFavorite() && mIsEdit) {
            holder.add_iv.setVisibility(View.VISIBLE);
        } else {
            holder.add_iv.setVisibility(View.GONE);
        }

        refreshUpdateState(holder, module);

        // throttleFirst passes the first click and drops further clicks within 500 ms; the
        // position is read when the click fires, not when the cell was bound.
        RxView.clicks(holder.itemView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (onItemClick != null) {
                    onItemClick.onItemClick(holder.itemView, holder.getAdapterPosition(), module);
                }
            }
        });

        RxView.clicks(holder.del_iv).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (onItemClick != null) {
                    onItemClick.onItemClick(holder.del_iv, holder.getAdapterPosition(), module);
                }
            }
        });

        RxView.clicks(holder.add_iv).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (onItemClick != null) {
                    onItemClick.onItemClick(holder.add_iv, holder.getAdapterPosition(), module);
                }
            }
        });

        // Consumes the long click only when a listener is set, so without one the event passes on.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean ret = false;
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(holder, module);
                    ret = true;
                }
                return ret;
            }
        });

        // Same badge rule as the KEY_COUNT payload path.
        if (module.getTaskCount() > 0) {
            holder.num_tv.setVisibility(View.VISIBLE);
            if (module.getTaskCount() > 99) {
                holder.num_tv.setText("99+");
            } else {
                holder.num_tv.setText(String.valueOf(module.getTaskCount()));
            }
        } else {
            holder.num_tv.setVisibility(View.GONE);
        }

        // Reports ACTION_DOWN to the touch listener and returns false so click and long click
        // handling still run.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN&& mOnItemTouchListener!=null) {
                    mOnItemTouchListener.onItemTouch(holder);
                }
                return false;
            }
        });

    }


    /**
     * Precedence groups the condition as A || B || (C && D && E). The icon is hidden while
     * editing, for modType 3, or when the module is busy or is not updatable and isExits holds,
     * unless its state is 1, or its state is 0 in CATEGORY_YES mode. For example, a busy module of
     * modType 2 in state 1 outside edit mode shows the icon.
     */
    private void refreshUpdateState(DcAppModuleHolder holder, ModuleInfo module) {
        if (mIsEdit || module.getModType() == 3
                || ((!module.isUpdatable() && ModuleBean.getInstance(holder.update_iv.getContext()).isExits(module))|| module.isBusy())
                && module.getState() != 1
                && (module.getState() != 0 || AppBean.getInstance().getMode() != AppSortMode.CATEGORY_YES)) {
            holder.update_iv.setVisibility(View.GONE);
        } else {
            holder.update_iv.setVisibility(View.VISIBLE);

            // Modules of type 1 never show the update button
            if(module.getModType() == 1){
                holder.update_iv.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The flag is stored before notifying, so the payload bind reads the new value.
     */
    public void setIsEdit(boolean flag) {
        this.mIsEdit = flag;
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_EDIT, true);

        // The KEY_EDIT payload refreshes only the delete, add and update icons on every row. Placeholder
        // rows fall back to a full bind.
        notifyItemRangeChanged(0, getItemCount(), bundle);

    }

    public boolean getIsEdit() {
        return mIsEdit;
    }

    /**
     * With fillRow, data.get(0) is taken as the header and the modules after it are rounded up to
     * a multiple of four. For 6 entries, moduleSize is 5, 5 / 4 = 1 plus 1 extra gives 2 rows, so
     * the count is 2 * 4 + 1 = 9 and positions 6 to 8 are placeholders. A single entry gives 5,
     * the header plus four placeholders.
     */
    @Override
    public int getItemCount() {
        int total = 0;

        if (fillRow) {
            // Pads the modules after the header so the last row of four is full
            if (data == null || data.isEmpty()) {
                total = 0;
            } else if (data.size() <= 1) {
                total = 5;
            } else {
                int moduleSize = data.size() - 1;
                int extra = moduleSize % 4 == 0 ? 0 : 1;
                total = (moduleSize / 4 + extra) * 4 + 1;
            }
        } else {
            if (data == null || data.isEmpty()) {
                total = 0;
            } else {
                total = data.size();
            }
        }
        return total;

    }

    /**
     * Positions at or past data.size() give null, which getItemViewType maps to a placeholder.
     */
    public Object getItem(int position) {
        if (position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    /**
     * When data is empty the live data list itself is returned; otherwise a new list holding only
     * modules, without headers.
     */
    public List<ModuleInfo> getModules() {
        List<ModuleInfo> list;
        if (data.isEmpty()) {
            list = data;
        } else {
            list = new ArrayList<>();
            for (Object item : data) {
                if (isModule(item)) {
                    list.add((ModuleInfo) item);
                }
            }
        }
        return list;
    }

    /**
     * Only the first module with a matching identifier is refreshed. The badge is redrawn from the
     * module's own getTaskCount, so the count must be set on the module before this call.
     */
    public void notifyItemTaskCount(@NonNull String identifier, int taskCount) {
        for (int idx = 0; idx < data.size(); idx++) {
            Object item = data.get(idx);
            if (isModule(item) && TextUtils.equals(((ModuleInfo) item).getIdentifier(), identifier)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(KEY_COUNT, true);
                notifyItemChanged(idx, bundle);
                break;
            }
        }
    }


    /**
     * When the module is the only one under its header, meaning the next position is not a module
     * and the previous one is a category, both are removed. Removing index position - 1 twice
     * works because the first removal shifts the module down into that index. For [H, M, H2, M2],
     * removing position 1 leaves [H2, M2] and reports range 0 to 1 as removed.
     */
    public synchronized void removeModule(int position) {
        if (getItemViewType(position) == VIEW_TYPE_MODULE) {
            if (position > 0
                    && getItemViewType(position + 1) != VIEW_TYPE_MODULE
                    && getItemViewType(position - 1) == VIEW_TYPE_CATEGORY) {
                data.remove(position - 1);
                data.remove(position - 1);
                notifyItemRangeRemoved(position - 1, 2);
            } else {
                data.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Module identifiers in current display order, headers skipped; used to persist the order
     * after drags.
     */
    public String[] getSort() {
        List<String> sort = new ArrayList<>();
        for (Object item : data) {
            if (isModule(item)) {
                sort.add(((ModuleInfo) item).getIdentifier());
            }
        }
        return sort.toArray(new String[sort.size()]);
    }

    public static interface OnDataChangeListener {
        public void onChange(int count);
    }

    public void setOnDataChangeListener(OnDataChangeListener l) {
        this.mOnDataChangeListener = l;
    }

    /**
     * ModuleHeader entries are excluded even though they sit in the ModuleInfo list.
     */
    private boolean isModule(Object model) {
        return model != null && model instanceof ModuleInfo && !(model instanceof ModuleHeader);
    }

    private boolean isCategory(Object model) {
        return model != null && model instanceof ModuleHeader;
    }

    public List<ModuleInfo> getData() {
        return data;
    }

    /**
     * Module and placeholder cells get span 1; category rows and unknown types get -1 for the
     * caller to interpret.
     */
    public int getItemSpanSize(int position) {
        if (getItemViewType(position) == VIEW_TYPE_CATEGORY) {
            return -1;
        } else if (getItemViewType(position) == VIEW_TYPE_MODULE) {
            return 1;
        } else if (getItemViewType(position) == VIEW_TYPE_EMPTY) {
            return 1;
        }
        return -1;
    }

    /**
     * Display type becomes 2 when adding and 3 otherwise, followed by a full rebind without a
     * payload; nothing happens if info is not in data.
     */
    public void notifyItemChanged(ModuleInfo info, boolean isAdd) {
        int position = getData().indexOf(info);
        if (position != -1) {
            getData().get(position).setDisplayType(isAdd ? 2 : 3);
            notifyItemChanged(position);
        }
    }

    /**
     * Receives the ACTION_DOWN touches reported by each module cell's touch listener.
     */
    private OnItemTouchListener mOnItemTouchListener;

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    public interface OnItemTouchListener {
        void onItemTouch(DcAppModuleHolder holder);
    }

}
