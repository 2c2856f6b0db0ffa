/*
 * Extracts an archive through P7ZipApi, running a command line built by Command.getExtractCmd from
 * the source path, the FileInfo's archive path and a password. The command runs on an IO thread,
 * and its integer result is handled on the main thread. A result of 0 closes any password dialog
 * and calls onEndArchive, 2 asks for a password or reports a wrong one, and -1, set here when the
 * source file is missing, shows a not-found toast. The dialog field carries state across retries:
 * while it is set, a password has already been asked for.
 */
package com.branoro.archive.archive;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.hzy.libp7zip.P7ZipApi;
import com.branoro.archive.bean.FileInfo;
import com.branoro.archive.command.Command;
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

public class RarAnd7ZipArchive extends BaseArchive {
    private Activity activity;
    private Dialog dialog = null;
    private IArchiveListener listener;

    public RarAnd7ZipArchive(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void doArchive(File[] files, String destPath) {

    }

    @Override
    public void doUnArchive(FileInfo fileInfo, final String password, final IArchiveListener listener) {
        this.listener = listener;
        final String srcFile = fileInfo.getAbsolutePath();
        final String unRarPath = fileInfo.getArchivePath();
        runCommand(srcFile, unRarPath, password);
    }

    /**
     * Also reached again from the password dialog, each time with a new password and the same
     * source and target.
     */
    private void runCommand(final String srcFile, final String unRarPath, final String password) {
        final String cmd = Command.getExtractCmd(srcFile, unRarPath, password);
        Observable.<Integer>create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                File file = new File(srcFile);
                int flag;
                if (file.exists()) {
                    // Only the results 0, 2 and -1 are handled below. Any other value falls
                    // through the switch with no toast and no listener call.
                    flag = P7ZipApi.executeCommand(cmd);
                } else {
                    flag = -1;
                }
                e.onNext(flag);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                switch (integer) {
                    //0   :执行成功
                    case 0:
                        if (dialog != null) {
                            dialog.dismiss();
                            // Cleared so that a later extraction through this instance starts the
                            // password flow afresh.
                            dialog = null;
                        }
                        listener.onEndArchive();
                        break;
                    //2:密码错误
                    case 2:
                        // The first code 2 opens the password dialog. Later codes 2 from retries
                        // only show a toast, and the same dialog stays up for another attempt.
                        if (dialog == null) {
                            PasswordDialog passwordDialog = new PasswordDialog(activity, new PasswordDialog.DialogOnClickListener() {
                                @Override
                                public void confirmOnClickListener(String password) {
                                    // Deletes whatever the failed attempt wrote to the output
                                    // directory before running the command again.
                                    Utils.removeFile(new File(unRarPath));
                                    runCommand(srcFile, unRarPath, password);
                                }
                            });
                            dialog = passwordDialog.showDialog();
                        } else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.archive_pwd_error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    //-1:文件不存在
                    case -1:
                        Toast.makeText(activity, activity.getResources().getString(R.string.file_err_not_found), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }
}
