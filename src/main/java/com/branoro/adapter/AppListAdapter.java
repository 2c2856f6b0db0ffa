/*
 * Feeds a RecyclerView list in which each category name becomes a sticky header row followed by
 * its module rows. setModules flattens the modules through handleData into Wrapper entries that
 * flag headers, and getItemViewType picks the holder type from that flag. Module rows show the
 * name, icon, size and a state-dependent action button. Clicks on the button, the name or the row
 * all go to one listener along with the clicked view. notifyItemProgress writes download events
 * into the matching module and rebinds its row.
 */
package com.branoro.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.AppListHolder;
import com.branoro.adapter.holder.AppListStickyHolder;
import com.branoro.bean.AppBean;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.widget.StickyHeaders;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.type.AppSortMode;
import com.branoro.widget.GroupDividerItemDecoration;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaders,
        StickyHeaders.ViewSetup {

    protected static final int VIEW_TYPE_CONTENT = 0;
    protected static final int VIEW_TYPE_HEADER = 1;
    /**
     * Flattened display list: header wrappers hold the category name, and content wrappers hold a
     * ModuleInfo.
     */
    protected List<Wrapper> itemList;
    String lastHeader = "";
    int headerCount = 0;
    int sectionFirstPosition = 0;
    private OnItemClickListener mOnItemClickListener;
    /**
     * When true, the running row number is hidden.
     */
    private boolean showByCategory;

    public AppListAdapter(boolean showByCategory) {
        this.showByCategory = showByCategory;
        this.itemList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_HEADER) {
            holder = new AppListStickyHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_app_list_sticky_header, parent, false));
        } else {
            holder = new AppListHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_adapter_app_list, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Wrapper wrapper = itemList.get(position);
        if (holder instanceof AppListStickyHolder) {
            AppListStickyHolder appListStickyHolder = (AppListStickyHolder) holder;
            appListStickyHolder.title.setText(wrapper.obj.toString());
        } else {
            final ModuleInfo moduleInfo = (ModuleInfo) wrapper.obj;
            final AppListHolder appListHolder = (AppListHolder) holder;

            appListHolder.itemView.setTag(moduleInfo.getIdentifier());
            // The number counts positions over the flattened list, so headers advance it too.
            // Example: in X, A, B, Y, C the module C shows 5.
            appListHolder.number.setText(String.valueOf(position + 1));
            appListHolder.number.setVisibility(showByCategory ? View.GONE : View.VISIBLE);
            appListHolder.appname.setText(moduleInfo.getName());
            GlideApp.with(holder.itemView.getContext())
                    .load(URL.getDownloadUrl(moduleInfo.getIcon()))
                    .placeholder(com.branoro.wrap.R.drawable.appicon)
                    .into(appListHolder.icon);
            // The button style follows the app-wide sort mode held by AppBean.
            if(AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE) {
                ModuleUIHelper.updateProgressButton(moduleInfo, appListHolder.button);
            }else {
                ModuleUIHelper.updateProgressButton4Category(moduleInfo, appListHolder.button);
            }
            // getSize is scaled by 1024 before FileUtil formats it.
            appListHolder.appsize.setText(FileUtil.convertFileSize(moduleInfo.getSize() * 1024));
            appListHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(appListHolder.button, moduleInfo);
                    }
                }
            });
            appListHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(appListHolder.itemView,
                                moduleInfo);
                    }
                }
            });
            // A row that is followed by a header, or is the last row overall, gets FULL; other
            // rows get BEGIN.
            if ((position + 1 < itemList.size() && itemList.get(position + 1).isHeader) || position == itemList.size() - 1) {
                appListHolder.mType = GroupDividerItemDecoration.Type.FULL;
            } else {
                appListHolder.mType = GroupDividerItemDecoration.Type.BEGIN;
            }
            appListHolder.appname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(appListHolder.appname, moduleInfo);
                    }
                }
            });

            // setCompoundDrawables draws with the drawable's own bounds, hence setBounds. The
            // guide icon is dropped when there is no H5 guide URL, which also clears an icon left
            // by a recycled row.
            Drawable drawable = ContextCompat.getDrawable(appListHolder.appname.getContext(),
                    R.drawable.mc_ic_h5_guide);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            if (TextUtils.isEmpty(moduleInfo.getH5GuideUrl())) {
                drawable = null;
            }
            appListHolder.appname.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setModules(List<ModuleInfo> modules) {
        // A null or empty list returns early and leaves the previous rows displayed.
        if (modules == null || modules.isEmpty()) {
            return;
        }
        itemList.clear();
        lastHeader = null;
        sectionFirstPosition = 0;
        headerCount = 0;
        handleData(modules);
        notifyDataSetChanged();
    }

    /**
     * Modules are appended first, while size counts the final index each row will have once
     * headers are in. A header index is recorded whenever a module's category differs from the
     * previous module's. Headers are then inserted in ascending key order, and each lands at its
     * final index because all earlier headers are already in place. Example: A(X), B(X), C(Y)
     * gives headers X at 0 and Y at 3, yielding X, A, B, Y, C. A category that reappears after
     * another category gets a second header.
     */
    protected void handleData(List<ModuleInfo> modules) {
        Iterator<ModuleInfo> iterable = modules.iterator();
        SparseArray<String> array = new SparseArray<>();
        int size = 0, position;
        String lastCategoryName = null;
        while (iterable.hasNext()) {
            ModuleInfo module = iterable.next();
            itemList.add(new Wrapper(size, false, module));
            // The first module always opens a section; the extra increment reserves the slot for
            // its header.
            if (size == 0) {
                position = 0;
                lastCategoryName = module.getCategoryName();
                array.put(position, module.getCategoryName());
                size++;
            } else if (!TextUtils.equals(lastCategoryName, module.getCategoryName())) {
                position = size;
                lastCategoryName = module.getCategoryName();
                array.put(position, lastCategoryName);
                size++;
            }
            size++;
        }
        for (int i = 0; i < array.size(); i++) {
            int key = array.keyAt(i);
            itemList.add(array.keyAt(i), new Wrapper(key, true, array.get(key)));
        }
    }

    public void notifyItemProgress(RefreshModuleProgressEvent event) {
        int size = itemList.size();
        for (int i = 0; i < size; i++) {
            Wrapper wrapper = itemList.get(i);
            // Only the first non-header row with this identifier is updated. The raw progress is
            // stored in the tag without a cap, and notifyItemChanged without a payload rebinds the
            // row in full.
            if (!wrapper.isHeader && TextUtils.equals(((ModuleInfo) wrapper.obj).getIdentifier(),
                    event.getModuleId())) {
                ModuleInfo module = ((ModuleInfo) wrapper.obj);
                module.setState(event.getState());
                module.setTag(event.getProgress());
                // State 3 copies the current build number into the old-build field.
                if (module.getState() == 3) {
                    module.setOldBuildNo(module.getBuildNo());
                }
                MLog.d(String.format(Locale.getDefault(), "%s notify index:%d,state:%d,progress:%d;",
                        module.getName(),
                        i,
                        event.getState(),
                        event.getProgress()));
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public boolean isStickyHeader(int position) {
        return position < getItemCount() && getItemViewType(position) == VIEW_TYPE_HEADER;
    }

    @Override
    public void setupStickyHeaderView(View stickyHeader) {
        ViewCompat.setElevation(stickyHeader, 5);
    }

    @Override
    public void teardownStickyHeaderView(View stickyHeader) {
        ViewCompat.setElevation(stickyHeader, 0);
    }

    /**
     * One flattened row; for a header, sectionFirstPosition is the header's own index in the final
     * list.
     */
    protected final static class Wrapper {
        public int sectionFirstPosition;
        public boolean isHeader;
        public Object obj;

        public Wrapper(int sectionFirstPosition, boolean isHeader, Object obj) {
            this.sectionFirstPosition = sectionFirstPosition;
            this.isHeader = isHeader;
            this.obj = obj;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, ModuleInfo module);
    }
}
