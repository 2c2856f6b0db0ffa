/*
 * Shows image files as a grid of thumbnails loaded with Glide, each with a mask and a checkbox for
 * selection. The size of each load target is computed from the image's own bounds so that its
 * shorter side equals a quarter of the display width. Selection state belongs to the
 * FilePickerAcitivty set through setActivity: binding reads it with containsPath, and clicks
 * change it with handleFilePath after checking isPickerMax. Each row's Glide target is kept in the
 * image view's tag so that a recycled holder can cancel its earlier load before starting a new
 * one.
 */
package com.branoro.filepicker.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.model.FileInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryHolder> {

    /**
     * Items to show. getItemCount treats a null list as empty.
     */
    private List<FileInfo> list;
    private LayoutInflater inflater;
    private Context context;

    private OnItemLongClickListener onItemLongClickListener;
    private FilePickerAcitivty activity;

    /**
     * Length in pixels of the shorter thumbnail side, fixed at construction as display width / 4.
     * On a display 1080 pixels wide it is 270.
     */
    private int sideLength;

    public GalleryGridAdapter(Context context) {
        this.sideLength = getDisplayWidth(context)/4;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public GalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryHolder(inflater.inflate(R.layout.file_picker_view_chat_gallery_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final GalleryHolder holder, final int position) {
        final FileInfo fileInfo = list.get(position);
        if(fileInfo != null) {
            final String path = fileInfo.getData();
            // Reads only the image header to size the target before the full load starts.
            int[] size = calcGalleryImageSize(path, sideLength);

            // Clearing the earlier target stops a slow load for the row's previous item from
            // landing in this reused view after the new image.
            Object previous = holder.file_picker_item_iv.getTag();
            if (previous instanceof SimpleTarget) {
                Glide.with(context).clear((SimpleTarget<?>) previous);
            }

            // fitCenter scales the decoded image into the computed width and height while keeping
            // its aspect ratio.
            SimpleTarget<Drawable> target = Glide.with(context)
                    .load(new File(path))
                    .apply(new RequestOptions().fitCenter())
                    .into(new SimpleTarget<Drawable>(size[0],size[1]) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            holder.file_picker_item_iv.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // Placeholder shown while the file is being decoded.
                            holder.file_picker_item_iv.setImageResource(R.drawable.mc_file_downloading);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            holder.file_picker_item_iv.setImageDrawable(errorDrawable);
                        }
                    });
            holder.file_picker_item_iv.setTag(target);

            boolean isChecked = activity.containsPath(path);
            // Mask and checkbox both come from the activity's set, so a reused holder shows this
            // item's state rather than the previous one's.
            holder.file_picker_item_mask.setVisibility(isChecked?View.VISIBLE:View.GONE);
            holder.file_picker_item_check.setChecked(isChecked);
            holder.file_picker_item_iv.invalidate();

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = holder.file_picker_item_check.isChecked();
                    // Unchecking always succeeds. A new selection is rejected with the activity's
                    // toast text while isPickerMax is true.
                    if(isChecked){
                        holder.file_picker_item_check.setChecked(false);
                        activity.handleFilePath(false,path);
                    }else{
                        if(activity.isPickerMax()){
                            Toast.makeText(activity.getApplicationContext(),activity.toastStr,Toast.LENGTH_SHORT).show();
                        }else{
                            holder.file_picker_item_check.setChecked(true);
                            activity.handleFilePath(true,path);
                        }
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(position, fileInfo);
                    }
                    // True consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * Returns {width, height} for the Glide target. The shorter side becomes sideLength and the
     * longer side is scaled by the image's ratio using integer division. With sideLength 270, a
     * 4000x3000 image gives 360x270 and a 3000x4000 image gives 270x360. When the decoded height
     * is 0, the default 360x360 is returned.
     */
    private int[] calcGalleryImageSize(String path, int sideLength) {
        int[] size = new int[]{360, 360};

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With this flag only outWidth and outHeight are filled, and no bitmap pixels are
        // allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        int width = opts.outWidth;
        int height = opts.outHeight;

        if (height != 0) {
            if (width >= height) {
                size[0] = sideLength * width / height;
                size[1] = sideLength;
            } else {
                size[0] = sideLength;
                size[1] = sideLength * height / width;
            }
        }

        return size;
    }

    private int getDisplayWidth(Context context){
        int w;
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Prefer Display.getSize via reflection, fall back to the deprecated getWidth
        try{
            Method getSize = Display.class.getMethod("getSize", new Class[]{Point.class});
            Point p = new Point();
            getSize.invoke(display, p);
            // After getSize fills the Point, its x is the display width in pixels.
            w = p.x;
        }catch(Exception e){
            // Any reflection failure falls back to getWidth, so the method returns a width on
            // every path.
            w = display.getWidth();
        }
        return w;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(int position,FileInfo fileInfo);
    }

    public void setList(List<FileInfo> list) {
        this.list = list;
    }

    public void setActivity(FilePickerAcitivty activity){
        this.activity = activity;
    }
}
