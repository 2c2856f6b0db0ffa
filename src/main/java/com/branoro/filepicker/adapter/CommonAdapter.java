/*
 * Binds a list of FileInfo records to recycler rows that show each file's name, type icon, size
 * and modification time, with a checkbox that toggles whether the file's path is selected. The
 * selection state lives in the FilePickerAcitivty passed to setActivity. The adapter queries it
 * with containsPath on bind and updates it with handleFilePath on click, so setActivity must be
 * called before the first row is bound. Long presses go to an optional listener with the row
 * position and record.
 */
package com.branoro.filepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.model.FileInfo;
import com.branoro.filepicker.utils.PickerUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class CommonAdapter extends RecyclerView.Adapter<CommonHolder> {

    /**
     * Rows to show. A null list gives an empty adapter through getItemCount, and null entries are
     * skipped in onBindViewHolder.
     */
    private List<FileInfo> list;
    private LayoutInflater inflater;
    private FilePickerAcitivty activity;
    private Context context;

    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Resource format string that is filled with the size text first and the timestamp text
     * second.
     */
    private String descStr;

    public void setList(List<FileInfo> list) {
        this.list = list;
    }

    public CommonAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        descStr = context.getString(R.string.file_picker_desc);
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new CommonHolder(inflater.inflate(R.layout.file_picker_common_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final CommonHolder holder, final int position) {
        final FileInfo fileInfo = list.get(position);
        if(fileInfo != null) {
            // Name, size and date are read from the file on disk at getData(), so they reflect the
            // file as it is when the row is bound.
            final File file = new File(fileInfo.getData());
            Log.d("CommonAdapter","CommonAdapter "+ position + " "+file.getPath());
            holder.file_picker_item_name.setText(file.getName());

            String suffix = PickerUtil.getExtensionName(file.getName());
            holder.file_picker_item_icon.setImageResource(PickerUtil.getFileIcon(suffix));

            // The checkbox is set from the activity's selection set, not from holder state,
            // because holders are reused for other positions.
            holder.file_picker_item_check.setChecked(activity.containsPath(file.getPath()));

            holder.file_picker_item_desc.setText(String.format(descStr, PickerUtil.formatFileSize(file.length()),formatDateToYMDHM(file.lastModified())));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = holder.file_picker_item_check.isChecked();
                    // Unchecking is always allowed. Checking is refused with a toast once
                    // isPickerMax reports the limit, so the checkbox and the activity's set change
                    // together.
                    if(isChecked){
                        holder.file_picker_item_check.setChecked(false);
                        activity.handleFilePath(false,file.getPath());
                    }else{
                        if(activity.isPickerMax()){
                            Toast.makeText(activity.getApplicationContext(),activity.toastStr,Toast.LENGTH_SHORT).show();
                        }else{
                            holder.file_picker_item_check.setChecked(true);
                            activity.handleFilePath(true,file.getPath());
                        }

                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onItemLongClickListener != null) {
                        onItemLongClickListener.onLongClick(position,fileInfo);
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });

        }
    }

    /**
     * Builds a new formatter on each call, using the default locale and time zone, and produces
     * year-month-day followed by a 24-hour hour:minute.
     */
    public String formatDateToYMDHM(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(millis);
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void setActivity(FilePickerAcitivty activity){
        this.activity = activity;
    }

    public interface OnItemLongClickListener{
        void onLongClick(int position,FileInfo fileInfo);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
