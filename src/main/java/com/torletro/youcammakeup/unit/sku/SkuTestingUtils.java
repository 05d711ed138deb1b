/*
 * Provides a developer dialog for SKU testing: a switch that stores a flag in the "SkuTestUnit"
 * tagged preferences, and two actions that back up or restore SKU data. Backup and restore each
 * wrap their file and database work in a ListenableFutureTask that runs on AsyncTask's thread pool
 * while a busy indicator is shown. The task's success or failure callback shows a toast and closes
 * that indicator. Both actions share one backup folder under the developer directory, which holds
 * the exported union database file and a copy of the downloaded "sku" folder; restore expects
 * exactly the layout that backup writes.
 */
package com.torletro.youcammakeup.unit.sku;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.dialog.BaseDialog;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.torletro.youcammakeup.kernelctrl.DeveloperPaths;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.TaggedPreferences;

import futures.FutureUtils;
import futures.TaskCallback;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * This class is for SKU development/testing only.
 */
public class SkuTestingUtils {
    /**
     * Also serves as the store for the KEY_ENABLE_SKU_INFO flag written by the dialog's switch.
     */
    public static final TaggedPreferences logger = new TaggedPreferences("SkuTestUnit");
    /**
     * Fixed location shared by backup and restore; backup empties it before each export.
     */
    public static final String backupPath = DeveloperPaths.DEVELOPER_DIR + "sku_backup/";

    public static TaggedPreferences getLogger() {
        return logger;
    }

    public static String getBackupPath() {
        return backupPath;
    }

    public static class SkuTestDialog extends BaseDialog {
        public SkuTestDialog(Activity activity) {
            super(activity, R.layout.dialog_test_sku_features);
        }

        @SuppressLint("SetTextI18n")
        private void setupViews() {
            findViewById(R.id.close_sku_testing).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            final View showSkuInfo = findViewById(R.id.show_sku_information);
            ((TextView)showSkuInfo.findViewById(R.id.bc_selector_left_text)).setText("Show Sku Information");
            // The switch starts from the stored flag (false when never set) and writes each change
            // straight back, so the setting outlives the dialog.
            final CompoundButton showSkuInfoSwitch = showSkuInfo.findViewById(R.id.item_switch);
            showSkuInfoSwitch.setChecked(getLogger().getBoolean("KEY_ENABLE_SKU_INFO", false));
            showSkuInfoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getLogger().putBoolean("KEY_ENABLE_SKU_INFO", isChecked);
                }
            });

            final View backupToSD = findViewById(R.id.backup_data_to_sd);
            ((TextView)backupToSD.findViewById(R.id.bc_goto_left_text)).setText("Backup Sku Data To SD card");
            backupToSD.setOnClickListener(backupClickListener);

            final View restoreFromSD = findViewById(R.id.restore_data_from_sd);
            ((TextView)restoreFromSD.findViewById(R.id.bc_goto_left_text)).setText("Restore Sku Data From SD card");
            restoreFromSD.setOnClickListener(restoreClickListener);
        }

        /**
         * Requires the owning activity to be a BaseFragmentActivity, because the cast is needed to
         * show the busy indicator; any other activity throws ClassCastException here, before the
         * task is created.
         */
        private void backupSkuData(View v) {
            final BusySession busySession = ((BaseFragmentActivity)getActivity()).showBusyIndicator();
            final ListenableFutureTask<Void> future = ListenableFutureTask.create(new Callable<Void>() {
                @Override
                public Void call() throws IOException {
                    final File dstFolder = new File(getBackupPath());
                    // Any earlier backup is wiped first so the folder holds only this run's files.
                    // If a later step throws, the folder is left partial and the failure toast
                    // reports the exception.
                    FileUtils.deleteRecursively(dstFolder);
                    dstFolder.mkdirs();

                    final DatabaseOpenHelper unionDb = DatabaseOpenHelper.UnionDbHelper.INSTANCE.getChannelHelper();
                    // The exported database file and the copied sku folder are the two entries the
                    // restore listener checks for before it touches live data.
                    unionDb.exportTo(dstFolder);

                    final File skuFolder = new File(DownloadFolderHelper.getDownloadFolder(), "sku");
                    final File dstSkuFolder = new File(dstFolder, "sku");
                    FileUtils.copyFileOrDirectory(skuFolder, dstSkuFolder);
                    return null;
                }
            });

            // Both success and failure close the busy indicator.
            FutureUtils.addCallback(future, new TaskCallback<Void>() {
                @Override
                public void onSuccess(Void value) {
                    ToastUtils.showToastMessageDefaultGravity("back sku data to sd card");
                    busySession.close();
                }

                @Override
                public void onFailure(Throwable t) {
                    ToastUtils.showToastMessageDefaultGravity("back sku data to sd card failed: " + t);
                    busySession.close();
                }
            });
            // The task is started only after its callback is attached, and the click handler
            // returns immediately while the work continues on the pool.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(future);
        }

        /**
         * Field initialisers run when the dialog is constructed, before onCreate calls setupViews,
         * so both listeners exist by the time they are attached to views.
         */
        public final View.OnClickListener backupClickListener = SkuTestDialog.this::backupSkuData;
        public final View.OnClickListener restoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BusySession busySession = ((BaseFragmentActivity)getActivity()).showBusyIndicator();
                final ListenableFutureTask<Void> future = ListenableFutureTask.create(new Callable<Void>() {
                    @Override
                    public Void call() throws IOException, InterruptedException, ExecutionException {
                        final File srcFolder = new File(getBackupPath());
                        final DatabaseOpenHelper unionDb = DatabaseOpenHelper.UnionDbHelper.INSTANCE.getChannelHelper();
                        // Both the database file and the sku folder must be present; otherwise
                        // this throws before any live data is closed or deleted, and the failure
                        // callback reports the missing backup.
                        if (!new File(srcFolder, unionDb.getDatabaseName()).exists() || !new File(srcFolder, "sku").exists()) {
                            throw new IOException("backup not found in " + srcFolder);
                        }
                        // close DB
                        unionDb.close();
                        // delete origin DB
                        unionDb.clearData();
                        // restore DB
                        final File srcDb = new File(srcFolder, unionDb.getDatabaseName());
                        // The backed-up file is copied into the app's database path under the same
                        // name only after close and clearData have run, so the old database is
                        // gone before the copy.
                        final File dstDb = Globals.getInstance().getDatabasePath(unionDb.getDatabaseName());
                        FileUtils.copyFileOrDirectory(srcDb, dstDb);
                        // get() blocks this pool thread until re-initialisation finishes, so the
                        // SKU files are replaced only after the database is reloaded; an
                        // initialisation failure surfaces as ExecutionException in the failure
                        // callback.
                        unionDb.initData().get();

                        final File srcSkuFolder = new File(srcFolder, "sku");
                        final File dstSkuFolder = new File(DownloadFolderHelper.getDownloadFolder(), "sku");
                        // The current sku folder is deleted first so files missing from the backup
                        // do not linger after the copy.
                        FileUtils.deleteRecursively(dstSkuFolder);
                        FileUtils.copyFileOrDirectory(srcSkuFolder, dstSkuFolder);
                        return null;
                    }
                });

                FutureUtils.addCallback(future, new TaskCallback<Void>() {
                    @Override
                    public void onSuccess(Void value) {
                        ToastUtils.showToastMessageDefaultGravity("restore sku data from sd card");
                        busySession.close();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ToastUtils.showToastMessageDefaultGravity("restore sku data from sd card failed: " + t);
                        busySession.close();
                    }
                });
                // Runs the restore on AsyncTask's shared pool; the busy indicator stays up until
                // either callback closes it.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(future);
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // setupViews finds views in the dialog's layout, so it runs after the superclass
            // onCreate rather than in the constructor.
            setupViews();
        }
    }
}
