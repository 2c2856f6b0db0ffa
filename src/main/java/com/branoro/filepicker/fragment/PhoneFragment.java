package com.branoro.filepicker.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.adapter.PhoneAdapter;
import com.branoro.filepicker.type.SortType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Browses the phone's storage from its root: folders first, then files, sorted by name, time or
 * size; names starting with "." are hidden unless asked for. Tapping a folder opens it, back goes
 * up again.
 */
public class PhoneFragment extends Fragment {

    private File root;
    private File current;
    private boolean showHidden;
    private SortType sortType = SortType.NAME;
    private PhoneAdapter adapter;
    private TextView pathView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_picker_fragment_phone, container, false);
        pathView = (TextView) view.findViewById(R.id.file_picker_phone_path);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.file_picker_phone_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PhoneAdapter(getContext(), new ArrayList<File>());
        adapter.setActivity((FilePickerAcitivty) getActivity());
        adapter.setOnItemClickListener(new PhoneAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(File file, int position) {
                open(file);
            }
        });
        list.setAdapter(adapter);
        root = Environment.getExternalStorageDirectory();
        open(root);
        return view;
    }

    public boolean isShowHidden() {
        return showHidden;
    }

    public void updateFileList(SortType type) {
        sortType = type;
        open(current);
    }

    public void updateFileList(boolean showHidden) {
        this.showHidden = showHidden;
        open(current);
    }

    /** Goes up a folder; false when already at the root. */
    public boolean goBack() {
        if (current == null || root == null || current.equals(root) || current.getParentFile() == null) {
            return false;
        }
        open(current.getParentFile());
        return true;
    }

    private void open(File dir) {
        if (dir == null || adapter == null) {
            return;
        }
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        adapter.setFiles(list(dir));
        adapter.notifyDataSetChanged();
    }

    private List<File> list(File dir) {
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (showHidden || !child.getName().startsWith(".")) {
                    files.add(child);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                switch (sortType) {
                    case TIME:
                        return Long.compare(b.lastModified(), a.lastModified());
                    case SIZE:
                        return Long.compare(b.length(), a.length());
                    default:
                        return a.getName().compareToIgnoreCase(b.getName());
                }
            }
        });
        return files;
    }
}
