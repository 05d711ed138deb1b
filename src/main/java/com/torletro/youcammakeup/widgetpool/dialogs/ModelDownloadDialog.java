/*
 * Runs a two-stage dialog: the ask stage offers download now or later, and the download stage
 * shows progress and a cancel button, with showProgress switching the views between them. Starting
 * subscribes to the chosen ModelType's download on an IO thread while a main-thread handler polls
 * its progress every half second. Every exit (later, cancel, back, success or error) goes through
 * finish, which stops polling, disposes the download, tells both listeners once and closes the
 * dialog. Success is judged by isReady after the loader completes, not by the value the loader
 * emits.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.skincare.SkinCareAiFileDownloader;
import com.torletro.youperfect.kernelctrl.ContentAwareFill;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import valsavel.ValsavelModelManager;
import model.loader.BodyTunerModelLoader;
import model.loader.ModelLoader;
import model.loader.PhotoRepairModelLoader;
import model.loader.SodModelLoader;

/**
 * Asks whether to download the model a feature needs, then downloads it with its loader and shows
 * the progress. The listeners hear true once the model's files are in place, false when the user
 * declines or cancels, or the download fails.
 */
public class ModelDownloadDialog extends DialogFragment {
    private static final String TAG = "ModelDownloadDialog";
    /**
     * Interval between progress reads while downloading; each read re-posts itself with this
     * delay.
     */
    private static final long PROGRESS_POLL_MS = 500;

    /** The models a feature may need, each downloaded by its own loader. */
    public enum ModelType {
        SOD {
            @Override
            Single<Boolean> download() {
                return SodModelLoader.INSTANCE.prepareModelSingle();
            }

            @Override
            boolean isReady() {
                return SodModelLoader.INSTANCE.isModelFilePresent();
            }

            @Override
            double getProgress() {
                return SodModelLoader.INSTANCE.getDownloadProgress();
            }
        },
        Clair {
            @Override
            Single<Boolean> download() {
                return ModelLoader.initModel();
            }

            @Override
            boolean isReady() {
                return ModelLoader.isModelDownloaded();
            }

            @Override
            double getProgress() {
                return ModelLoader.getDownloadProgress();
            }
        },
        BodyTuner {
            @Override
            Single<Boolean> download() {
                return BodyTunerModelLoader.INSTANCE.prepareModelSingle();
            }

            @Override
            boolean isReady() {
                return BodyTunerModelLoader.hasAllModelFiles();
            }

            @Override
            double getProgress() {
                return BodyTunerModelLoader.INSTANCE.getDownloadProgress();
            }
        },
        PhotoRepair {
            @Override
            Single<Boolean> download() {
                return PhotoRepairModelLoader.INSTANCE.downloadModelIfNeeded();
            }

            @Override
            boolean isReady() {
                return PhotoRepairModelLoader.INSTANCE.hasAllModelFiles();
            }

            @Override
            double getProgress() {
                return PhotoRepairModelLoader.INSTANCE.getDownloadProgress();
            }
        },
        AiRemoval {
            @Override
            Single<Boolean> download() {
                return ContentAwareFill.getInstance().createFillSingle();
            }

            @Override
            boolean isReady() {
                return ContentAwareFill.getInstance().hasModelFile();
            }

            @Override
            double getProgress() {
                // The fill engine's ratio is divided by 100.0 to give the fraction the other
                // constants return, so 40 becomes 0.4.
                return ContentAwareFill.getInstance().getModelDownloadRatio() / 100.0;
            }
        },
        AiSkinCare {
            @Override
            Single<Boolean> download() {
                // The skin care download completes without a value, so completion is mapped to
                // true; success is still decided by isReady.
                return SkinCareAiFileDownloader.instance.prepareModels().toSingleDefault(true);
            }

            @Override
            boolean isReady() {
                return SkinCareAiFileDownloader.instance.areAllModelsDownloaded();
            }

            @Override
            double getProgress() {
                // No progress is reported, so updateProgress shows an indeterminate bar with empty
                // text.
                return -1;
            }
        },
        VALSAVEL {
            @Override
            Single<Boolean> download() {
                return ValsavelModelManager.prepareModelSingle();
            }

            @Override
            boolean isReady() {
                return ValsavelModelManager.isModelReady();
            }

            @Override
            double getProgress() {
                return ValsavelModelManager.getProgress();
            }
        };

        /** Starts the download; completes when the loader has finished. */
        abstract Single<Boolean> download();

        /** Whether the model's files are in place. */
        abstract boolean isReady();

        /** The fraction downloaded, or a negative value when the loader tells none. */
        abstract double getProgress();
    }

    /** Hears whether the model is ready after the dialog. */
    public interface DownloadListener {
        /**
         * Called once per dialog, with the same value ResultListener gets, and before it.
         */
        void onDownloadResult(boolean isSuccess);
    }

    public interface ResultListener {
        void onResult(boolean isSuccess);
    }

    public interface Callback {
        void onResult(boolean isSuccess);
    }

    @Nullable private ModelType modelType;
    @Nullable @StringRes private Integer descriptionRes;
    @Nullable private DownloadListener downloadListener;
    @Nullable private ResultListener resultListener;
    @Nullable private DialogInterface.OnDismissListener dismissListener;
    /**
     * The running subscription; it stays set after finish, so the guard in startDownload also
     * blocks a second start.
     */
    @Nullable private Disposable download;
    /**
     * Guards sendResult so that the later, cancel, back and download paths together tell the
     * listeners only once.
     */
    private boolean resultSent;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so handler.removeCallbacks matches the posted runnable; a new method
     * reference on each post would not be found.
     */
    private final Runnable progressPoll = this::updateProgress;

    /**
     * Bound in onCreateView; updateProgress returns early while progressBar is still null.
     */
    private TextView progressText;
    private ProgressBar progressBar;

    /** Used when the system recreates the dialog; without a model type it closes at once. */
    public ModelDownloadDialog() {
    }

    public ModelDownloadDialog(ModelType modelType) {
        this(modelType, null);
    }

    public ModelDownloadDialog(ModelType modelType, @Nullable @StringRes Integer descriptionRes) {
        this.modelType = modelType;
        this.descriptionRes = descriptionRes;
    }

    public void setDownloadListener(@Nullable DownloadListener listener) {
        downloadListener = listener;
    }

    public void setResultListener(@Nullable ResultListener listener) {
        resultListener = listener;
    }

    public void setDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_model_download, container, false);
        TextView description = root.findViewById(R.id.askDownloadDescription);
        if (descriptionRes != null) {
            description.setText(descriptionRes);
        } else {
            description.setVisibility(View.GONE);
        }
        TextView start = root.findViewById(R.id.startDownloadBtn);
        start.setText(R.string.common_download_now);
        start.setOnClickListener(v -> startDownload(root));
        TextView later = root.findViewById(R.id.laterDownloadBtn);
        later.setText(R.string.bc_dialog_button_later);
        later.setOnClickListener(v -> finish(false));
        ((TextView) root.findViewById(R.id.progessDescription)).setText(R.string.downloading);
        progressText = root.findViewById(R.id.modelDownloadProgressText);
        progressBar = root.findViewById(R.id.modelDownloadProgressBar);
        // Progress is set as a whole percent from 0 to 100.
        progressBar.setMax(100);
        TextView cancel = root.findViewById(R.id.cancelBtn);
        cancel.setText(R.string.bc_dialog_button_cancel);
        cancel.setOnClickListener(v -> finish(false));
        // The dialog opens in the ask stage.
        showProgress(root, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation by the system the fields are unset, so there is nothing to download and
        // the dialog closes without telling any listener.
        if (modelType == null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Each view shows in exactly one stage: the confirm container, description, start and later
     * buttons while asking; the progress container, its text, bar and cancel button while
     * downloading.
     */
    private static void showProgress(View root, boolean downloading) {
        root.findViewById(R.id.confirmDialogContainer).setVisibility(downloading ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.askDownloadDescription).setVisibility(downloading ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.startDownloadBtn).setVisibility(downloading ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.laterDownloadBtn).setVisibility(downloading ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.progressDialogContainer).setVisibility(downloading ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.progessDescription).setVisibility(downloading ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.modelDownloadProgressText).setVisibility(downloading ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.modelDownloadProgressBar).setVisibility(downloading ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.cancelBtn).setVisibility(downloading ? View.VISIBLE : View.GONE);
    }

    private void startDownload(View root) {
        final ModelType type = modelType;
        // A second tap, or a start after finish, finds download set and does nothing.
        if (type == null || download != null) {
            return;
        }
        showProgress(root, true);
        // Reads progress once right away so the bar is not blank for the first interval; this call
        // also starts the polling chain.
        updateProgress();
        // defer calls the loader on subscription, which subscribeOn moves to an IO thread;
        // observeOn brings the result back to the main thread, where finish touches the views.
        download = Single.defer(type::download)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // Whatever the loader answers, only files in place count as success.
                .subscribe(started -> finish(type.isReady()), error -> {
                    Log.warnWithThrowable(TAG, "download of " + type + " failed", error);
                    finish(false);
                });
    }

    private void updateProgress() {
        ModelType type = modelType;
        if (type == null || progressBar == null) {
            return;
        }
        double progress = type.getProgress();
        // A negative value means the loader reports no progress, which gives an indeterminate bar.
        boolean known = progress >= 0;
        progressBar.setIndeterminate(!known);
        if (known) {
            // Clamped to 1.0 and rounded: 0.456 gives 46 and shows 46%, while 1.2 gives 100.
            int percent = (int) Math.round(Math.min(1.0, progress) * 100);
            progressBar.setProgress(percent);
            progressText.setText(percent + "%");
        } else {
            progressText.setText("");
        }
        // Re-posts itself until finish, onDismiss or onDestroy removes the runnable.
        handler.postDelayed(progressPoll, PROGRESS_POLL_MS);
    }

    /** Tells the listeners once, then closes. */
    private void finish(boolean isSuccess) {
        // Stopping the poll and disposing first keeps a late progress read or loader result from
        // running after the dialog closes; disposing a subscription that has already finished does
        // nothing.
        handler.removeCallbacks(progressPoll);
        if (download != null) {
            download.dispose();
        }
        sendResult(isSuccess);
        // Dismissing needs the fragment to be attached; when it is not, only the listeners are
        // told.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * downloadListener hears first, then resultListener, both with the same value.
     */
    private void sendResult(boolean isSuccess) {
        if (resultSent) {
            return;
        }
        resultSent = true;
        if (downloadListener != null) {
            downloadListener.onDownloadResult(isSuccess);
        }
        if (resultListener != null) {
            resultListener.onResult(isSuccess);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or outside touch counts as declining.
        finish(false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every close stops the poll, including one that did not go through finish; the dismiss
        // listener hears each close, after the result listeners when finish caused it.
        handler.removeCallbacks(progressPoll);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDestroy() {
        // Disposing keeps the loader's result from reaching finish after the fragment is gone.
        handler.removeCallbacks(progressPoll);
        if (download != null) {
            download.dispose();
        }
        super.onDestroy();
    }
}
