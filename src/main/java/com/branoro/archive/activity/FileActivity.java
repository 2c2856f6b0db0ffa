/*
 * Browses one directory per screen. It reads a start path and a title from the intent extras,
 * loads that directory's entries on an IO thread once storage read permission is held, and shows
 * them through FileItemAdapter. Tapping a folder opens a new instance of this activity for that
 * folder. Tapping a .rar, .zip or .7z file posts an ArchiveEvent on the default EventBus, and any
 * other file is handed to FileUtils to open. The view and adapter must exist before any load,
 * because the load result is pushed straight into the adapter; the pending load is disposed in
 * onDestroy.
 */
package com.branoro.archive.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branoro.archive.adapter.FileItemAdapter;
import com.branoro.archive.bean.FileInfo;
import com.branoro.archive.util.FileUtils;
import com.branoro.commonui.AppManager;
import com.branoro.commonui.event.ArchiveEvent;
import com.solrorix.dc.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class FileActivity extends ArchiveBaseActivity implements FileItemAdapter.FileItemClickListener {
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 1;

    private List<FileInfo> mCurFileInfoList;
    private FileItemAdapter fileItemAdapter;
    RecyclerView fileStorageList;
    private String filePath;
    private String displayName;
    private Disposable loadDisposable;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads only when the first result is granted; a denial leaves the list empty, and nothing
        // asks again.
        if (requestCode == REQUEST_READ_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPathInfo(filePath);
        }
    }

    @Override
    protected void onDestroy() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        afterView();
        initData();
        initView();
        // Below API level M no runtime request can be made, so if the check fails there the list
        // simply stays empty.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadPathInfo(filePath);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    private void initView() {
        getCustomActionBar().setTitle(displayName);
    }


    private void initData() {
        mCurFileInfoList = new ArrayList<>();
        // Falls back to the external storage root when no FILE_PATH extra is given, and to an
        // empty title when no DISPLAY_NAME is given.
        filePath = getIntent().getExtras()
                .getString("FILE_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());
        displayName = getIntent().getExtras().getString("DISPLAY_NAME", "");
    }


    private void loadPathInfo(final String path) {
        // The field is then replaced by the list read on the IO thread, and that same list object
        // is given to the adapter. Click positions from the adapter therefore index exactly the
        // entries shown.
        mCurFileInfoList.clear();
        loadDisposable = Observable.<List<FileInfo>>create(new ObservableOnSubscribe<List<FileInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FileInfo>> e) throws Exception {
                mCurFileInfoList = FileUtils.getInfoListFromPath(path);
                e.onNext(mCurFileInfoList);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FileInfo>>() {
                    @Override
                    public void accept(List<FileInfo> fileInfos) throws Exception {
                        fileItemAdapter.setDataList(mCurFileInfoList);
                        // Each load starts the view at the top of the new listing.
                        fileStorageList.smoothScrollToPosition(0);
                    }
                });
    }

    private void afterView() {
        fileStorageList = (RecyclerView) findViewById(R.id.file_storage_list);
        fileStorageList.setLayoutManager(new LinearLayoutManager(this));
        fileItemAdapter = new FileItemAdapter(this, this);
        fileStorageList.setAdapter(fileItemAdapter);

    }

    @Override
    public void fileItemOnClickListener(int position, View view) {
        FileInfo fileInfo = mCurFileInfoList.get(position);
        if (!fileInfo.isFolder()) {
            String path = fileInfo.getAbsolutePath();
            int dotIndex = path.lastIndexOf('.');
            // Takes everything from the last dot and lowercases it, e.g. "/sdcard/Backup.ZIP"
            // gives ".zip" and goes to the archive branch. A path with no dot gives "" and is
            // opened as a plain file.
            String extensionName = dotIndex >= 0 ? path.substring(dotIndex).toLowerCase(Locale.US) : "";
            //解压压缩文件
            if (extensionName.endsWith(".rar") || extensionName.endsWith(".zip") || extensionName.endsWith(".7z")) {
                EventBus.getDefault().post(new ArchiveEvent(path, fileInfo.getFileName()));
            } else {
                // Builds whose package name contains "boe" open through FileUtils.open with the
                // whole FileInfo; all others pass the path and the name to openFile.
                if (getApplicationContext().getPackageName().contains("boe")){
                    FileUtils.open(fileInfo,this);
                } else {
                    FileUtils.openFile(path, fileInfo.getFileName(), this);
                }

            }

        } else {
            // Each folder gets its own activity on the back stack, so Back returns to the parent
            // listing. The child's FILE_PATH comes from getFilePath(), not getAbsolutePath().
            startActivity(new Intent(AppManager.getCurrentActivity(), FileActivity.class)
                    .putExtra("FILE_PATH", fileInfo.getFilePath())
                    .putExtra("DISPLAY_NAME", fileInfo.getFileName()));
        }
    }
}
