/*
 * Configures and starts single-file downloads, can unpack the result into an extract directory,
 * and can register a started handle in a shared holder under its key. DownloadHandleBuilder
 * collects the settings, and build creates a DownloadHandle and starts it at once on the given
 * NetworkTaskManager. The handle turns its settings into a DownloadTask and submits it to the
 * manager. It then chains two steps onto the returned future: unzip into a temporary directory,
 * then move the unpacked entries into the extract directory. Progress from the task is forwarded
 * through notifyProgress, and the temporary directory is deleted in both the success and failure
 * callbacks.
 */
package com.pf.common.network;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.network.DownloadTask.DownloadTaskBuilder;
import com.pf.common.network.DownloadTask.TaskKey;
import com.pf.common.network.NetworkTaskManager.TaskPriority;
import com.pf.common.utility.FileUtils;

import java.io.File;
import java.net.URI;

import futures.FutureChain;
import io.reactivex.Single;
import validation.Preconditions2;

public final class DownloadHandles {

    /**
     * Handles get into the shared holder only through build when startOnCreate is set, so a
     * download built without it cannot be found here; the result is nullable.
     */
    @Nullable
    public static FileDownloader findHandle(@NonNull TaskKey key) {
        Preconditions2.checkNotNull(key);
        return DownloadUnitHolder.INSTANCE.getUnit(key);
    }

    /**
     * Public, mutable download settings. uri must be set before build, because the DownloadHandle
     * constructor rejects a null uri; extractDir, when set, replaces file as the place the result
     * ends up.
     */
    static public final class DownloadHandleBuilder {

        public URI uri;
        public File file;
        public int concurrency;
        /**
         * Integer.MAX_VALUE stands for "no timeout set": createTask forwards the timeout only when
         * it differs from this value.
         */
        public int timeout = Integer.MAX_VALUE;
        public TaskPriority priority = TaskPriority.NORMAL;
        public TaskKey key = DownloadKey.nullKey;
        public DownloadListener reporter = DownloadListener.EMPTY;
        public File extractDir;
        public boolean cacheEnabled;
        public boolean startOnCreate;
        public boolean isUnzip;

        /**
         * Sets startOnCreate, which makes build register the handle under key so findHandle can
         * return it later.
         */
        public DownloadHandleBuilder enableCache() {
            startOnCreate = true;
            return this;
        }

        public DownloadHandleBuilder setFile(@NonNull File file) {
            this.file = Preconditions2.checkNotNull(file);
            return this;
        }

        public DownloadHandleBuilder setConcurrency(int concurrency) {
            this.concurrency = concurrency;
            return this;
        }

        public DownloadHandleBuilder setKey(@NonNull TaskKey key) {
            this.key = Preconditions2.checkNotNull(key, "key can't be null");
            return this;
        }

        public DownloadHandleBuilder setReporter(DownloadListener reporter) {
            this.reporter = reporter;
            return this;
        }

        public DownloadHandleBuilder setPriority(@NonNull TaskPriority priority) {
            this.priority = Preconditions2.checkNotNull(priority, "priority can't be null");
            return this;
        }

        public DownloadHandleBuilder setTimeout(int ms) {
            this.timeout = ms;
            return this;
        }

        public DownloadHandleBuilder setUri(@NonNull URI uri) {
            this.uri = Preconditions2.checkNotNull(uri);
            return this;
        }

        public DownloadHandleBuilder setExtractDir(@NonNull File extractDir) {
            this.extractDir = Preconditions2.checkNotNull(extractDir);
            return this;
        }

        /**
         * Only start() reads this field; calling start() without setting it fails the null check
         * there.
         */
        public NetworkTaskManager networkTaskManager;

        /** The manager that start() runs the download on. */
        public DownloadHandleBuilder setNetworkTaskManager(@NonNull NetworkTaskManager networkTaskManager) {
            this.networkTaskManager = Preconditions2.checkNotNull(networkTaskManager);
            return this;
        }

        /** Builds and starts the download on the manager given to setNetworkTaskManager; emits the file when done. */
        public Single<KeyValue.FileValue> start() {
            return build(Preconditions2.checkNotNull(networkTaskManager, "networkTaskManager can't be null")).observeDefault();
        }

        /**
         * The handle is started before it is registered, so the download is already running when
         * it becomes visible to findHandle.
         */
        public FileDownloader build(@NonNull NetworkTaskManager connector) {
            DownloadHandle handle = new DownloadHandle(this);
            handle.start(connector);
            if (startOnCreate)
                DownloadUnitHolder.INSTANCE.putUnit(key, handle);

            return handle;
        }
    }

    /**
     * One started download. Its FileDownloadTask base receives extractDir when set, otherwise
     * file. task is volatile so that getProgress, called on other threads, sees the DownloadTask
     * that createTask assigns.
     */
    static public final class DownloadHandle extends FileDownloadTask {
        public final URI uri;
        public final File file;
        public final File extractDir;
        public final boolean isUnzip;
        public final int concurrency;
        public final int timeout;
        public final TaskPriority priority;
        public final TaskKey key;
        public final DownloadListener reporter;
        public final boolean cacheEnabled;
        /**
         * Set by the unzip step and read by deleteTemp in both callbacks; it stays null when no
         * extract directory is configured.
         */
        public File tempDir;
        public volatile DownloadTask task;

        public DownloadHandle(@NonNull DownloadHandleBuilder builder) {
            super(builder.key, builder.extractDir == null ? builder.file : builder.extractDir);
            uri = Preconditions2.checkNotNull(builder.uri);
            this.file = builder.file;
            extractDir = builder.extractDir;
            concurrency = builder.concurrency;
            timeout = builder.timeout;
            priority = builder.priority;
            key = builder.key;
            reporter = builder.reporter;
            isUnzip = builder.isUnzip;
            cacheEnabled = builder.cacheEnabled;
        }

        /**
         * Reports 0 until createTask has assigned task, then reports that task's own progress.
         */
        @Override
        public double getProgress() {
            if (task != null)
                return task.getProgress();
            else
                return 0;
        }

        public void start(@NonNull NetworkTaskManager connector) {

            // The file future completes with the downloaded file when extractDir is null;
            // otherwise it completes with extractDir after both chained steps have run. A throw in
            // either step fails the chain, and onFailure then runs.
            getFileFuture().setFuture(
                    FutureChain.from(createTask(connector))
                            .then(new Function<File, File>() {
                                @javax.annotation.Nullable
                                @Override
                                public File apply(@javax.annotation.Nullable File dir) {
                                    // When an extract directory is set, the downloaded file passed
                                    // in as dir is unzipped into "<parent>/tmp/<key>". For
                                    // example, /data/a.zip with a key whose string form is k is
                                    // unpacked into /data/tmp/k. The archive is then deleted, and
                                    // the temp dir is passed on.
                                    if (extractDir != null && dir != null) {
                                        tempDir = new File(dir.getParent() + "/tmp/" + key);
                                        UnzipHelper.unzipFile(dir, tempDir);

                                        // The archive is deleted only after unzipFile returns; if
                                        // unzipping throws, the archive is kept and the chain
                                        // fails.
                                        FileUtils.deleteRecursively(dir);

                                        dir = tempDir;
                                    }
                                    return dir;
                                }
                            })
                            .then(new Function<File, File>() {
                                @javax.annotation.Nullable
                                @Override
                                public File apply(@javax.annotation.Nullable File dir) {
                                    // Moves each top-level entry of the temp dir into extractDir,
                                    // creating extractDir if needed and deleting any same-named
                                    // entry first. The step's result becomes extractDir.
                                    if (extractDir != null && dir != null) {
                                        if (!extractDir.exists())
                                            extractDir.mkdirs();

                                        File[] files = dir.listFiles();
                                        for (File f : files) {
                                            File target = new File(extractDir.getPath() + "/" + f.getName());

                                            if (target.exists())
                                                FileUtils.deleteRecursively(target);

                                            // A failed rename throws and fails the future. Entries
                                            // moved before the failure stay in extractDir, and the
                                            // rest are removed with the temp dir.
                                            if (f.renameTo(target)) {

                                            } else {
                                                throw new RuntimeException("rename failed");
                                            }
                                        }
                                        dir = extractDir;
                                    }
                                    return dir;
                                }
                            })
                            .addCallback(new FutureCallback<File>() {
                                             private void deleteTemp() {
                                                 if (tempDir != null)
                                                     FileUtils.deleteRecursively(tempDir);
                                             }

                                             @Override
                                             public void onSuccess(File result) {
                                                 deleteTemp();
                                             }

                                             @Override
                                             public void onFailure(@NonNull Throwable t) {
                                                 // Unless isUnzip is set, the downloaded file (file,
                                                 // not extractDir) is deleted on failure; the temp
                                                 // dir is removed either way.
                                                 if (!isUnzipped(DownloadHandle.this))
                                                     FileUtils.deleteRecursively(getFile(DownloadHandle.this));

                                                 deleteTemp();
                                             }
                                         }, CallingThread.ANY
                            ));

        }

        /**
         * Static accessors on a handle; the anonymous callbacks above use two of them.
         */
        public static boolean isUnzipped(DownloadHandle dHandle) {
            return dHandle.isUnzip;
        }

        public static File getFile(DownloadHandle dHandle) {
            return dHandle.file;
        }

        public static File getTempDir(DownloadHandle dHandle) {
            return dHandle.tempDir;
        }

        public static File setTempDir(DownloadHandle dHandle, File tempDir) {
            dHandle.tempDir = tempDir;
            return tempDir;
        }

        public static File getExtractDir(DownloadHandle dHandle) {
            return dHandle.extractDir;
        }

        public static TaskKey getKey(DownloadHandle dHandle) {
            return dHandle.key;
        }

        /**
         * Copies the handle's settings into a DownloadTask and stores it in task so getProgress
         * can read it. It forwards the task's progress to this handle's listeners and returns the
         * manager's future for the downloaded file.
         */
        public final ListenableFuture<File> createTask(NetworkTaskManager connector) {
            DownloadTaskBuilder builder = new DownloadTaskBuilder(uri, file)
                    .setPriority(priority)
                    .setConcurrency(concurrency)
                    .setKey(key)
                    .setReporter(reporter)
                    .setAllowResume(isUnzip)
                    .setCacheEnabled(cacheEnabled)
                    ;
            // A timeout is passed on only when one was set; otherwise the task builder keeps its
            // own default.
            if (timeout != Integer.MAX_VALUE)
                builder.setTimeout(timeout);

            task = builder.build();
            // The listener is added before the task is submitted, so it is already in place for
            // every progress report that compute makes.
            task.addListener(new ProgressListener() {
                @Override
                public void onProgress(@FloatRange double progress) {
                    notifyProgress(progress);
                }
            });

            return connector.download(task);
        }
    }
}
