/*
 * Extracts a zip file with zip4j into the FileInfo's archive path. doUnArchive checks the paths,
 * opens the file with UTF-8 entry names and creates the output directory. An encrypted zip first
 * asks for a password through PasswordDialog on the UI thread; otherwise extraction starts at
 * once. doExtractFile walks the entry headers on an IO thread, skips any entry whose resolved path
 * lies outside the output directory, then reports the result on the main thread. On failure the
 * output directory is removed, and a wrong password also shows a toast.
 */
package com.branoro.archive.archive;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.branoro.archive.bean.FileInfo;
import com.branoro.archive.dialog.PasswordDialog;
import com.branoro.archive.util.Utils;
import com.solrorix.dc.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class ZipArchive extends BaseArchive {
    private Activity context;
    private IArchiveListener listener;
    private Dialog dialog;

    public ZipArchive(Activity context) {
        this.context = context;
    }

    @Override
    public void doArchive(File[] files, String destPath) {

    }

    @Override
    public void doUnArchive(FileInfo fileInfo, String pwd, final IArchiveListener listener) {
        final String srcFile = fileInfo.getAbsolutePath();
        final String unRarPath = fileInfo.getArchivePath();
        this.listener = listener;

        // An empty path or a missing source file ends here quietly, without any listener callback.
        if (TextUtils.isEmpty(srcFile) || TextUtils.isEmpty(unRarPath)) {//判断文件路径的合法性
            return;
        }

        File file = new File(srcFile);

        if (!file.exists()) {
            return;
        }

        file.getName();
        try {
            final ZipFile zFile = new ZipFile(srcFile);
            // Entry names are decoded as UTF-8.
            zFile.setFileNameCharset("utf-8");
            File filePath = new File(unRarPath);
            // The directory is made only when nothing exists at that path, and mkdir creates just
            // the last level of it.
            if (!filePath.isFile()) {
                if (!filePath.exists()) {
                    filePath.mkdir();
                }
            }
            //如果有密码
            if (zFile.isEncrypted()) {
                // Each confirmed password starts a new extraction attempt. The dialog is kept in a
                // field so that success can dismiss it.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PasswordDialog passwordDialog = new PasswordDialog(context, new PasswordDialog.DialogOnClickListener() {
                            @Override
                            public void confirmOnClickListener(String password) {
                                doExtractFile(zFile, unRarPath, context, password);
                            }
                        });
                        dialog = passwordDialog.showDialog();
                    }
                });
            } else {
                doExtractFile(zFile,unRarPath, context,"");
            }
        } catch (ZipException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. For example, with dir
     * "/data/out", the entry "../x" resolves to "/data/x", which lacks the prefix "/data/out/", so
     * the result is false. The appended separator also keeps "/data/outside/x" from matching.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    private void doExtractFile(final ZipFile zFile, final String unRarPath, final Activity activity,final String password) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                if (!TextUtils.isEmpty(password)) {
                    zFile.setPassword(password);
                }
                for (int i = 0; i < zFile.getFileHeaders().size(); i++) {
                    FileHeader fh = (FileHeader) zFile.getFileHeaders().get(i);
                    String entrypath;
                    if (fh.isFileNameUTF8Encoded()) {
                        entrypath = fh.getFileName().trim();
                    } else {
                        entrypath = fh.getFileName().trim();
                    }
                    // Backslash separators become forward slashes, e.g. "docs\a.txt" becomes
                    // "docs/a.txt", so the containment check sees real path levels.
                    entrypath = entrypath.replaceAll("\\\\", "/");
                    // This File is used only for the log line below.
                    File entryFile = new File(unRarPath + entrypath);
                    Log.d(TAG, "unrar entry file :" + entryFile.getPath());
                    // Entries that would land outside the output directory are skipped, and the
                    // others go on.
                    if (!isInsideDir(new File(unRarPath), new File(unRarPath, entrypath))) {
                        continue;
                    }
                    // zip4j writes the entry under unRarPath using the name stored in its header.
                    zFile.extractFile(fh, unRarPath);
                }
                // A single 0 is sent once every entry has been handled; skipped entries do not
                // change it.
                e.onNext(0);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Set only when a password was asked for.
                if (dialog != null) {
                    dialog.dismiss();
                }
                listener.onEndArchive();
            }
        },new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A wrong password is recognized by this substring of the zip4j message; other
                // errors give no toast.
                if (throwable.getMessage().contains("Wrong Password?")) {
                    Toast.makeText(activity,activity.getResources().getString(R.string.archive_pwd_error), Toast.LENGTH_SHORT).show();
                }
                // Removes the whole output directory, including entries already extracted before
                // the failure.
                if (new File(unRarPath).exists()){
                    Utils.removeFile(new File(unRarPath));
                }
            }
        });
    }
}
