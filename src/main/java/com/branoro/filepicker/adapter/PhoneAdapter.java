/*
 * Lists the entries of a device folder, showing directories as navigable rows and plain files as
 * selectable rows. A directory row shows its child count and a more-indicator, and it passes
 * clicks to the OnItemClickListener, which decides how to open it. A file row shows its size and
 * type icon and toggles its path in the FilePickerAcitivty selection through handleFilePath,
 * limited by isPickerMax. setActivity must be called before any file row is bound. setFiles
 * replaces the list without notifying the RecyclerView, so the caller has to do that.
 */
package com.branoro.filepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.utils.PickerUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class PhoneAdapter extends RecyclerView.Adapter<PhoneHolder> {

    /**
     * Current folder contents. A null list gives an empty adapter.
     */
    private List<File> files;
    private Context context;
    private LayoutInflater inflater;

    private FilePickerAcitivty activity;

    private OnItemClickListener onItemClickListener;


    /**
     * Format string that receives the size-or-count text first and the timestamp text second.
     */
    private String descStr;
    /**
     * Format string that receives a directory's child count. An unreadable directory shows 0.
     */
    private String totalStr;

    public PhoneAdapter(Context context, List<File> files) {
        inflater = LayoutInflater.from(context);
        this.files = files;
        this.context = context;
        descStr = context.getString(R.string.file_picker_desc);
        totalStr = context.getString(R.string.file_picker_total);
    }

    @Override
    public PhoneHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new PhoneHolder(inflater.inflate(R.layout.file_picker_phone_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final PhoneHolder holder, final int position) {
        final File file = files.get(position);
        // Files that no longer exist at bind time are shown as an empty row with no click action.
        if(file != null && file.exists()) {
            holder.file_picker_item_name.setText(file.getName());

            String desc;
            if(file.isDirectory()){
                // list() returns null for directories that cannot be read
                String[] children = file.list();
                int count = children != null ? children.length : 0;
                // The count fills totalStr first, and that text takes the size slot of descStr, so
                // directory and file rows share one description layout.
                desc = String.format(descStr,String.format(totalStr,count),formatDateToYMDHM(file.lastModified()));
                holder.file_picker_item_icon.setImageResource(R.drawable.fdr);
                // Directories cannot be selected, so their checkbox is hidden and the
                // more-indicator marks them as navigable.
                holder.file_picker_item_check.setVisibility(View.GONE);
                holder.file_picker_item_more.setVisibility(View.VISIBLE);
            }else{
                desc = String.format(descStr,PickerUtil.formatFileSize(file.length()),formatDateToYMDHM(file.lastModified()));

                String suffix = PickerUtil.getExtensionName(file.getName());
                holder.file_picker_item_icon.setImageResource(PickerUtil.getFileIcon(suffix));
                holder.file_picker_item_check.setVisibility(View.VISIBLE);
                holder.file_picker_item_more.setVisibility(View.GONE);

                // The checked state comes from the activity, so a reused holder never keeps
                // another row's tick.
                holder.file_picker_item_check.setChecked(activity.containsPath(file.getPath()));
            }
            holder.file_picker_item_desc.setText(desc);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isDirectory is checked again at click time, so the item is handled according
                    // to what it is when clicked.
                    if(file.isDirectory()){
                        if(onItemClickListener != null){
                            onItemClickListener.onItemClick(file,position);
                        }
                    }else{
                        boolean isChecked = holder.file_picker_item_check.isChecked();
                        if(isChecked){
                            holder.file_picker_item_check.setChecked(false);
                            activity.handleFilePath(false,file.getPath());
                        }else{
                            // Adding is refused with a toast at the limit, but removing always
                            // goes through.
                            if(activity.isPickerMax()){
                                Toast.makeText(activity.getApplicationContext(),activity.toastStr,Toast.LENGTH_SHORT).show();
                            }else{
                                holder.file_picker_item_check.setChecked(true);
                                activity.handleFilePath(true,file.getPath());
                            }
                        }
                    }
                }
            });
        }else{
            // Every view touched by the normal branch is reset here, because holders are recycled
            // and would otherwise still show the previous row.
            holder.file_picker_item_name.setText("");
            holder.file_picker_item_desc.setText("");
            holder.file_picker_item_icon.setImageDrawable(null);
            holder.file_picker_item_check.setVisibility(View.GONE);
            holder.file_picker_item_more.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * Builds a new formatter on each call, using the default locale and time zone, and produces
     * year-month-day plus 24-hour time.
     */
    public String formatDateToYMDHM(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(millis);
    }

    @Override
    public int getItemCount() {
        return files != null ? files.size() : 0;
    }

    public interface OnItemClickListener{
        void onItemClick(File file,int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public void setFiles(List<File> files){
        this.files = files;
    }

    public void setActivity(FilePickerAcitivty activity){
        this.activity = activity;
    }
}
