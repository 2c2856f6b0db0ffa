/*
 * Shows one sticker package's cover and name with a download button, and installs the package when
 * the button is tapped. The tap creates or restarts a FileDownloader task that saves the zip as a
 * file named resource in the package's folder. A weakly held listener moves the progress button
 * and, on completion, calls unzipStickerPackage. On an io thread, that method checks that every
 * zip entry stays inside the folder, extracts the archive, reads emoticon.json, makes sticker
 * paths absolute and stores the stickers, then reports to the finish listener on the main thread.
 * A pause, a download error, a missing file or an unzip failure puts the button back to its
 * download label.
 */
package com.drarezo.sticker.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.drarezo.sticker.R;
import com.drarezo.sticker.R2;
import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.database.StickerDaoFactory;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.sticker.model.StickerPackage;
import com.branoro.common.sdk.IReport;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.IOUtils;
import com.branoro.common.sdk.util.ZipUtils;
import com.branoro.filedownloader.MideaFileDownloadListener;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StickerDownloadFragment extends RxFragment {

    /**
     * Arguments key under which newInstance stores the package as JSON for onCreate to read back.
     */
    private static final String ARG_STICKER_PACKAGE = "stickerPackage";
    @BindView(R2.id.icon)
    ImageView icon;
    @BindView(R2.id.package_name)
    TextView packageName;
    @BindView(R2.id.progress_bar)
    StickerProgressButton progressBar;
    private StickerPackage mStickerPackage;
    private OnDownloadFinishListener mOnDownloadFinishListener;
    /**
     * Null until the first tap; later taps restart this same task instead of creating another.
     */
    private BaseDownloadTask task;
    /**
     * One listener for the fragment's life. The task holds it, and it holds the fragment only
     * weakly.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener(this);


    /**
     * The package is kept in the arguments (as JSON), so a fragment the system makes again with
     * the no-arg constructor still has it. The listener lives only in a field: such a fragment has
     * none.
     */
    public static StickerDownloadFragment newInstance(StickerPackage stickerPackage, OnDownloadFinishListener onDownloadFinishListener) {
        StickerDownloadFragment fragment = new StickerDownloadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STICKER_PACKAGE, new Gson().toJson(stickerPackage));
        fragment.setArguments(args);
        fragment.mOnDownloadFinishListener = onDownloadFinishListener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance.
        mStickerPackage = new Gson().fromJson(getArguments().getString(ARG_STICKER_PACKAGE), StickerPackage.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_download, container, false);
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Glide.with(getContext())
                .load(mStickerPackage.getBigPicUrl())
                .apply(new RequestOptions()
                .placeholder(R.drawable.sticker_ic_loading)
                .error(R.drawable.sticker_ic_loading_failed))
                .into(icon);
        packageName.setText(mStickerPackage.getName());
        progressBar.setText(R.string.sticker_download);
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a pack URL nothing is downloaded; the user only sees a toast.
                if (TextUtils.isEmpty(mStickerPackage.getPackUrl())) {
                    Toast.makeText(getActivity().getApplicationContext(), "PackUrl can not be null", Toast.LENGTH_SHORT).show();
                } else {
                    // The first tap creates the task. Later taps restart it only when it is not
                    // running, so tapping during a download does nothing; reuse() resets a paused,
                    // failed or finished task so start() can run it again.
                    if (task == null) {
                        // The zip is saved as a file named resource inside the package folder and
                        // later unzipped beside itself. getSavePath() is joined without a
                        // separator, so it must end with one: a save path of /s/ and an id of 7
                        // give /s/7/resource.
                        File file = new File(StickerCore.getInstance(getContext()).getSavePath() + mStickerPackage.getId() + File.separator + "resource");
                        // The downloader writes to this exact path, so the package folder is
                        // created first.
                        if (!file.getParentFile().exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            file.getParentFile().mkdirs();
                        }
                        task = FileDownloader.getImpl().create(mStickerPackage.getPackUrl()).setPath(file.getPath()).setListener(downloadListener);
                        task.start();
                    } else {
                        if (!task.isRunning()) {
                            task.reuse();
                            task.start();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null) {
            // Stops an active download when the view goes; the paused callback then resets the
            // button.
            task.pause();
        }
    }

    //将zip包解压
    public void unzipStickerPackage(String filePath) {
        // A missing file resets the button, and the chain emits nothing, so neither consumer runs.
        Observable.just(new File(filePath))
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        if (file.exists()) {
                            return true;
                        } else {
                            reset();
                        }
                        return false;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(new Function<File, StickerPackage>() {
                    @Override
                    public StickerPackage apply(File file) throws Exception {
                        // The package folder's path; sticker paths that already start with it are
                        // left unchanged below.
                        String fillActualPathPrefix = file.getParentFile().getPath();

                        // Every entry name is checked before extraction, so an archive with an
                        // entry such as ../x throws an IOException before any file is written, and
                        // that exception goes to the error consumer.
                        checkZipEntries(file, file.getParentFile());
                        ZipUtils.unZipFile(file, file.getParentFile());

                        // emoticon.json is expected at the top level of the extracted archive.
                        File descriptionFile = new File(file.getParentFile(), "emoticon.json");
                        FileInputStream inputStream = new FileInputStream(descriptionFile);
                        String descriptionString = IOUtils.toString(inputStream);
                        IOUtils.closeQuietly(inputStream);
                        StickerPackage stickerPackage = new Gson().fromJson(descriptionString, StickerPackage.class);

                        List<Sticker> stickerList = stickerPackage.getStickerList();
                        // Each sticker gets this package's id, and relative picture paths are
                        // joined to the folder: with folder /s/7, a.png becomes /s/7/a.png.
                        // checkInside then rejects any path that leaves the folder; /s/7/../b.png
                        // resolves to /s/b.png and throws.
                        for (Sticker sticker : stickerList) {
                            sticker.setPackageId(mStickerPackage.getId());
                            if (!sticker.getSmallPicUrl().startsWith(fillActualPathPrefix)) {
                                sticker.setSmallPicUrl(file.getParentFile() + File.separator + sticker.getSmallPicUrl());
                            }
                            checkInside(file.getParentFile(), sticker.getSmallPicUrl());
                            if (!sticker.getBigPicUrl().startsWith(fillActualPathPrefix)) {
                                sticker.setBigPicUrl(file.getParentFile() + File.separator + sticker.getBigPicUrl());
                            }
                            checkInside(file.getParentFile(), sticker.getBigPicUrl());
                        }

                        // Stickers are stored before the result is emitted; an insert failure goes
                        // to the error consumer and resets the button.
                        StickerDaoFactory.getStickerDao(getContext()).insert(stickerList);

                        // The result is the package passed to newInstance (as read back from the
                        // arguments) with the parsed stickers attached. Only the sticker list is
                        // taken from the parsed package.
                        mStickerPackage.setStickerList(stickerList);
                        return mStickerPackage;
                    }
                })
                .compose(StickerDownloadFragment.this.<StickerPackage>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StickerPackage>() {
                    @Override
                    public void accept(StickerPackage stickerPackage) throws Exception {
                        // Runs on the main thread after the stickers are stored; the emitted
                        // package itself is not passed on.
                        if (mOnDownloadFinishListener != null) {
                            mOnDownloadFinishListener.onFinished();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The exception is reported only when the application object implements
                        // IReport; it is always logged, and the button is reset so the user can
                        // retry.
                        if (getContext().getApplicationContext() instanceof IReport) {
                            ((IReport) getContext().getApplicationContext()).reportException(throwable);
                        }
                        MLog.e(throwable);
                        reset();
                    }
                });

    }

    public void reset() {
        // Returns the progress button to state 0 with the download label, as before the first tap.
        progressBar.setState(0);
        progressBar.setCurrentText(R.string.sticker_download);
    }

    private static void checkInside(File dir, String path) throws IOException {
        // The trailing separator keeps sibling folders from passing: for dir /s/7 the base is
        // /s/7/, so /s/70/a fails. Canonical paths resolve .. and symbolic links before the
        // comparison, and the folder's own path also fails because it lacks the separator.
        String base = dir.getCanonicalPath() + File.separator;
        if (!new File(path).getCanonicalPath().startsWith(base)) {
            throw new IOException("Path is outside of " + dir.getPath() + ": " + path);
        }
    }

    private static void checkZipEntries(File zip, File dir) throws IOException {
        // Only the entry names in the archive are read here; the file is closed in finally even
        // when a check throws.
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                // Each entry name is joined to the target folder, and the result must stay inside
                // it.
                checkInside(dir, new File(dir, entries.nextElement().getName()).getPath());
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Called on the main thread once a downloaded package is unzipped and its stickers are stored.
     */
    public interface OnDownloadFinishListener {
        void onFinished();
    }

    private static class FileDownloadListener extends MideaFileDownloadListener {

        /**
         * Weak, so the task holding this listener does not keep a destroyed fragment reachable;
         * each callback does nothing once the reference is cleared.
         */
        private WeakReference<StickerDownloadFragment> fragment;

        public FileDownloadListener(StickerDownloadFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            if (fragment.get() != null) {
                fragment.get().unzipStickerPackage(task.getTargetFilePath());
            }
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (fragment.get() != null) {
                // A queued download starts the bar at 0 with the downloading label.
                fragment.get().progressBar.setProgress(0);
                fragment.get().progressBar.setCurrentText(R.string.downloading);
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (fragment.get() != null) {
                // Skipped when the total is unknown or zero, which avoids division by zero. The
                // long cast keeps soFarBytes * 100 from overflowing int: 30,000,000 bytes times
                // 100 is 3,000,000,000. For 512 of 2048 bytes the bar shows 25.
                if (totalBytes > 0) {
                    fragment.get().progressBar.setProgress((int) ((long) soFarBytes * 100 / totalBytes));
                }
                fragment.get().progressBar.invalidate();
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // A pause, including the one from onDestroyView, returns the button to its download
            // label; the next tap restarts the task through reuse().
            reset();
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            // After a failure the task is kept, so the next tap retries it with reuse() and
            // start().
            reset();
        }

        /**
         * Forwards to the fragment's reset while the fragment is still reachable.
         */
        public void reset() {
            if (fragment.get() != null) {
                fragment.get().reset();
            }
        }
    }
}
