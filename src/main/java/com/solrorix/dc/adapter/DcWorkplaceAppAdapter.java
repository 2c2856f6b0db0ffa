package com.solrorix.dc.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding2.view.RxView;
import com.branoro.adapter.holder.AppModuleHolder;
import com.branoro.bean.AppBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.type.AppSortMode;
import com.solrorix.dc.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ModuleAdapter 包含：更新进度和未读条数
 */
public class DcWorkplaceAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Payload keys for partial binds. A Bundle with one of these set to true refreshes only that
     * part of the row instead of running a full rebind.
     */
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_COUNT = "count";

    protected boolean mIsEdit;
    private Context context;
    private List<ModuleInfo> data = new ArrayList<>();
    private OnItemClickListener onItemClick;
    private OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Reused lookup probe. searchByIdentifier sets only its identifier and passes it to indexOf,
     * so matching depends on how ModuleInfo.equals treats that field.
     */
    private ModuleInfo searchTemp = new ModuleInfo();
    private OnDataChangeListener mOnDataChangeListener;

    public DcWorkplaceAppAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later edits to the caller's list do not
     * show. A null argument empties the list, and the listener then gets 0.
     */
    public void setData(List<ModuleInfo> data) {
        List<ModuleInfo> nru;
        if (data == null)
            nru = new ArrayList<>();
        else
            nru = data;
        this.data.clear();
        this.data.addAll(nru);
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onChange(data == null ? 0 : data.size());
        }
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_favorite_list_item, parent, false);
        return new AppModuleHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind. Otherwise only the first payload is read, and
        // it must be a Bundle, as built by notifyItemProgress or notifyItemTaskCount.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Bundle bundle = (Bundle) payloads.get(0);
            final ModuleInfo info = (ModuleInfo) getItem(position);
            AppModuleHolder h = (AppModuleHolder) holder;
            if (bundle.getBoolean(KEY_PROGRESS)) {
                // The tag holds the progress as an Integer. A null tag counts as 0.
                updateProgress(h, info.getState(), info.getTag() == null ? 0 : (int) info.getTag());
                // Update badge is only shown outside edit mode
                if (!mIsEdit && (info.isUpdatable() && !info.isBusy()
                        || info.getState() == 0 && AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES
                        || info.getState() == 1)) {
                    // Reached when not editing and any one of these holds: updatable and not busy,
                    // state 0 in CATEGORY_YES sort mode, or state 1. && binds tighter than ||.
                    h.update_iv.setVisibility(View.VISIBLE);
                } else {
                    h.update_iv.setVisibility(View.GONE);
                }
            }
            if (bundle.getBoolean(KEY_COUNT)) {
                // A zero or negative count hides the badge.
                if (info.getTaskCount() > 0) {
                    h.num_tv.setVisibility(View.VISIBLE);
                    h.num_tv.setText(String.valueOf(info.getTaskCount()));
                } else {
                    h.num_tv.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        if (item != null && holder != null) {
            AppModuleHolder h = (AppModuleHolder) holder;
            ModuleInfo info = (ModuleInfo) item;
            renderModuleView(h, position, info);
        }
    }

    private void updateProgress(AppModuleHolder holder, int state, int progress) {
        // Progress bar is shown only for states 5, 6 and 2
        if (state == 5 ||
                state == 6 ||
                state == 2) {
            holder.progress_bar.setVisibility(View.VISIBLE);
            holder.progress_bar.setPercent(progress);
        } else {
            holder.progress_bar.setVisibility(View.GONE);
            // Reset to 0 so a recycled holder does not carry an old percent into the next visible
            // state.
            holder.progress_bar.setPercent(0);
        }
    }

    protected void renderModuleView(final AppModuleHolder holder, final int position, final ModuleInfo module) {
        holder.itemView.setTag(module.getIdentifier());
        holder.name_tv.setText(module.getName());

        Object tag = module.getTag();
        if (tag == null)
            updateProgress(holder, module.getState(), 0);
        else if (tag.getClass().isAssignableFrom(Integer.class))
            updateProgress(holder, module.getState(), (int) module.getTag());

        // An empty icon uses the bundled image. A "drawable:" value goes to Glide as is. Anything
        // else is resolved through URL.getDownloadUrl first.
        if (TextUtils.isEmpty(module.getIcon())) {
            holder.icon_iv.setImageResource(R.drawable.appicon);
        } else if (module.getIcon().startsWith("drawable:")) {
            GlideApp.with(context).load(module.getIcon()).placeholder(R.drawable.appicon).into(holder.icon_iv);
        } else {
            String url = URL.getDownloadUrl(module.getIcon());
            GlideApp.with(context).load(url).placeholder(R.drawable.appicon).into(holder.icon_iv);

        }
        if (module.isDeletable() && mIsEdit) {
            holder.del_iv.setVisibility(View.VISIBLE);
        } else {
            holder.del_iv.setVisibility(View.GONE);
        }

        // throttleFirst lets the first click through and drops further clicks for 500 ms, so a
        // double tap fires once.
        RxView.clicks(holder.itemView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (null != onItemClick
                                && !mIsEdit) { //If edit state ,this is not response.
                            // The position is read at click time, so it reflects moves made since
                            // the bind. It is NO_POSITION (-1) while the item is being removed.
                            onItemClick.onItemClick(holder.itemView, holder.getAdapterPosition(), module);
                        }
                    }
                });
        RxView.clicks(holder.del_iv)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Goes to the same listener with del_iv as the view. del_iv is only
                        // visible in edit mode and only for deletable modules.
                        if (null != onItemClick)
                            onItemClick.onItemClick(holder.del_iv, holder.getAdapterPosition(), module);
                    }
                });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long press counts as consumed only when a listener is set.
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(holder);
                    return true;
                }
                return false;
            }
        });
        if (module.getTaskCount() > 0) {
            holder.num_tv.setVisibility(View.VISIBLE);
            holder.num_tv.setText(String.valueOf(module.getTaskCount()));
        } else {
            holder.num_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Rows with an unknown module id are ignored. Only the progress part of the row is rebound,
     * which also recomputes the update badge.
     */
    public void notifyItemProgress(RefreshModuleProgressEvent e) {
        ModuleInfo moduleInfo = searchByIdentifier(e.getModuleId());
        if (moduleInfo != null) {
            //刷新列表状态
            moduleInfo.setState(e.getState());
            // Progress is capped at 95. For example, 100 is stored as 95 and 40 stays 40.
            moduleInfo.setTag(Math.min(95, e.getProgress()));
            if (e.getState() == 3) {
                //刷新本地版本号
                moduleInfo.setOldVersion(moduleInfo.getVersion());
                moduleInfo.setOldBuildNo(moduleInfo.getBuildNo());
            }
            if(e.getState() == 2){
                // State 2 always stores 95, whatever progress the event reported.
                moduleInfo.setTag(95);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_PROGRESS, true);
            notifyItemChanged(data.indexOf(moduleInfo), bundle);
        }
    }

    /**
     * Returns the first element equal to the probe, or null if there is none.
     */
    private ModuleInfo searchByIdentifier(String identifier) {
        searchTemp.setIdentifier(identifier);
        int index = data.indexOf(searchTemp);
        return index > -1 ? data.get(index) : null;

    }

    @Override
    public int getItemCount() {
        if (data == null || data.isEmpty())
            return 0;
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * A non-empty list comes back as a new shallow copy. An empty list comes back as the backing
     * list itself, so edits to that result reach the adapter.
     */
    public List<ModuleInfo> getModules() {
        List<ModuleInfo> list;
        if (!data.isEmpty()) {
            list = new ArrayList<>();
            for (ModuleInfo module : data) {
                list.add(module);
            }
            return list;
        }
        return data;
    }

    /**
     * The count argument is not stored. The row re-reads getTaskCount(), so the ModuleInfo must
     * already hold the new value. Only the first row with a matching identifier is refreshed.
     */
    public void notifyItemTaskCount(@NonNull String identifier, int count) {
        ModuleInfo m;
        for (int i = 0; i < data.size(); i++) {
            m = data.get(i);
            if (TextUtils.equals(m.getIdentifier(), identifier)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(KEY_COUNT, true);
                notifyItemChanged(i, bundle);
                return;
            }
        }
    }

    /**
     * pos must be a valid index. synchronized only orders this call against other synchronized
     * calls on this adapter.
     */
    public synchronized void removeModule(int pos) {
        data.remove(pos);
        notifyItemRemoved(pos);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ModuleInfo moduleInfo);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(AppModuleHolder holder);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.mOnDataChangeListener = listener;
    }

    public interface OnDataChangeListener {
        void onChange(int count);
    }

    /**
     * Identifiers in current display order.
     */
    public String[] getSort() {
        List<String> sort = new ArrayList<>();
        for (ModuleInfo info : data) {
            sort.add(info.getIdentifier());
        }
        return sort.toArray(new String[sort.size()]);
    }

    /**
     * Returns the backing list itself. Changes made through it skip adapter notifications.
     */
    public List<ModuleInfo> getData() {
        return data;
    }
}
