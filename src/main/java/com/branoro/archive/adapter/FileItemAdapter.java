/*
 * Binds a list of FileInfo entries to storage_list_item rows. Each row shows an icon picked from
 * the entry's file type and the entry's name. Folders get a sub-item count and a right arrow;
 * files get a formatted byte size and an open label. Row taps are passed with their bound position
 * to the FileItemClickListener given at construction. The list starts empty and is replaced as a
 * whole through setDataList.
 */
package com.branoro.archive.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.archive.bean.FileInfo;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

public class FileItemAdapter extends RecyclerView.Adapter<FileItemAdapter.ViewHolder> {

    private Activity mActivity;
    private FileItemClickListener fileItemClickListener;
    private List<FileInfo> mFileInfoList;

    public FileItemAdapter(Activity activity, FileItemClickListener listener) {
        mActivity = activity;
        fileItemClickListener=listener;
        mFileInfoList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.storage_list_item, parent, false);
        ViewHolder holder = new ViewHolder(rootView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int originPosition) {
        final int position = originPosition;
        FileInfo mInfo = mFileInfoList.get(position);
        // The unknown-file icon stays when the type matches none of the cases below.
        int mFileIcon = R.drawable.mc_file_unknown;
        switch (mInfo.getFileType()) {
            case folderFull:
                mFileIcon = R.drawable.icon_folder_full;
                break;
            case folderEmpty:
                mFileIcon = R.drawable.icon_folder_empty;
                break;
            case filearchive:
                mFileIcon = R.drawable.icon_file_archive;
                break;
            case file7z:
                mFileIcon = R.drawable.mc_file_7z;
                break;
            case filerar:
                mFileIcon = R.drawable.mc_file_rar;
                break;
            case filezip:
                mFileIcon = R.drawable.mc_file_zip;
                break;
            case fileexcel:
                mFileIcon = R.drawable.mc_file_excel;
                break;
            case fileimg:
                mFileIcon = R.drawable.mc_file_img;
                break;
            case filepdf:
                mFileIcon = R.drawable.mc_file_pdf;
                break;
            case fileppt:
                mFileIcon = R.drawable.mc_file_ppt;
                break;
            case filetxt:
                mFileIcon = R.drawable.mc_file_txt;
                break;
            case fileword:
                mFileIcon = R.drawable.mc_file_word;
                break;
        }
        if (mInfo.isFolder()) {
            holder.rightArrowImg.setVisibility(View.VISIBLE);
            holder.openFileTv.setVisibility(View.GONE);
            // The sub-item count is formatted into the R.string.item template.
            holder.subCount.setText(mActivity.getString(R.string.item,
                    (mInfo.getSubCount())));
        } else {
            holder.rightArrowImg.setVisibility(View.GONE);
            holder.openFileTv.setVisibility(View.VISIBLE);
            // Formatter.formatFileSize turns the raw byte length into a short, locale-aware size
            // string such as a value in kB or MB.
            holder.subCount.setText(Formatter.formatFileSize(mActivity, mInfo.getFileLength()));
        }
        holder.itemView.setTag(mInfo);
        holder.fileName.setText(mInfo.getFileName());
        holder.icon.setImageResource(mFileIcon);
        // The listener captures the position at bind time. Because notifyDataSetChanged rebinds
        // every row, the captured index always refers to the current list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileItemClickListener.fileItemOnClickListener(position,v);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mFileInfoList.size();
    }

    /**
     * Keeps the caller's list object itself, so the activity and this adapter index the same
     * entries.
     */
    public void setDataList(List<FileInfo> dataList) {
        mFileInfoList = dataList;
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView subCount;
        TextView fileName;
        ImageView icon;
        ImageView rightArrowImg;
        TextView openFileTv;

        public ViewHolder(View itemView) {
            super(itemView);
            subCount = itemView.findViewById(R.id.file_sub_count);
            fileName = itemView.findViewById(R.id.file_item_name);
            icon = itemView.findViewById(R.id.file_item_icon);
            rightArrowImg = itemView.findViewById(R.id.right_arrow_img);
            openFileTv = itemView.findViewById(R.id.open_file_tv);
        }
    }

    public interface FileItemClickListener {
        /**
         * Receives the adapter position of the tapped row and its view.
         */
        void fileItemOnClickListener(int position, View view);
    }
}
