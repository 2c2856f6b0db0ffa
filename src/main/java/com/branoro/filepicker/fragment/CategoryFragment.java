package com.branoro.filepicker.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.adapter.CommonAdapter;
import com.branoro.filepicker.adapter.GalleryGridAdapter;
import com.branoro.filepicker.model.FileInfo;
import com.branoro.filepicker.type.CategoryType;
import com.branoro.filepicker.utils.PickerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The phone's files by kind (documents, pictures, videos, audio, archives, installers), found
 * through the media store. A kind opens its file list; pictures show as a grid.
 */
public class CategoryFragment extends Fragment {

    private static final CategoryType[] SHOWN = {CategoryType.DOCUMENT, CategoryType.PICTURE,
            CategoryType.VIDEO, CategoryType.AUDIO, CategoryType.ZIP, CategoryType.APK};

    private RecyclerView files;
    private TextView empty;
    private Disposable loading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_picker_fragment_category, container, false);
        ViewGroup tabs = (ViewGroup) view.findViewById(R.id.file_picker_category_tabs);
        files = (RecyclerView) view.findViewById(R.id.file_picker_category_files);
        empty = (TextView) view.findViewById(R.id.file_picker_category_empty);
        String[] names = getResources().getStringArray(R.array.file_picker_categories);
        for (int i = 0; i < SHOWN.length; i++) {
            final CategoryType type = SHOWN[i];
            TextView tab = (TextView) inflater.inflate(R.layout.file_picker_category_tab, tabs, false);
            tab.setText(names[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(type);
                }
            });
            tabs.addView(tab);
        }
        show(CategoryType.DOCUMENT);
        return view;
    }

    private void show(final CategoryType type) {
        if (loading != null) {
            loading.dispose();
        }
        loading = Observable.fromCallable(new java.util.concurrent.Callable<List<FileInfo>>() {
            @Override
            public List<FileInfo> call() {
                return query(type);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FileInfo>>() {
                    @Override
                    public void accept(List<FileInfo> list) {
                        showFiles(type, list);
                    }
                });
    }

    private void showFiles(CategoryType type, List<FileInfo> list) {
        FilePickerAcitivty activity = (FilePickerAcitivty) getActivity();
        if (activity == null) {
            return;
        }
        if (type == CategoryType.PICTURE) {
            GalleryGridAdapter adapter = new GalleryGridAdapter(activity);
            adapter.setActivity(activity);
            adapter.setList(list);
            files.setLayoutManager(new GridLayoutManager(activity, 4));
            files.setAdapter(adapter);
        } else {
            CommonAdapter adapter = new CommonAdapter(activity);
            adapter.setActivity(activity);
            adapter.setList(list);
            files.setLayoutManager(new LinearLayoutManager(activity));
            files.setAdapter(adapter);
        }
        empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The media store's files of this kind (by extension), newest first. */
    private List<FileInfo> query(CategoryType type) {
        List<FileInfo> list = new ArrayList<>();
        String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED};
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    projection, null, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                if (file.isFile() && PickerUtil.getCategory(PickerUtil.getExtensionName(file.getName())) == type) {
                    list.add(new FileInfo(path, file.getName(), cursor.getLong(1), cursor.getLong(2) * 1000));
                }
            }
        } catch (Exception ignored) {
            // Without the storage permission nothing is listed.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }
}
