/*
 * Shows one stored skin record in a dialog. Once the dialog is visible, it loads the original
 * photo with Glide and runs face detection, skin analysis and overall scoring on the engine from
 * scoreSource. It then selects the starting score panel, which asks the engine for an analyzed
 * bitmap. After that it fills the panels from the record and wires their click listeners. Each
 * panel click picks a set of feature names and swaps in a new analyzed bitmap; a long press shows
 * the original until the finger lifts. onCreate must bind views before onShow calls loadImage. The
 * live-engine reference taken in onCreate is released by dismiss.
 */
package app.skincare.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.torletro.youcammakeup.clflurry.SkincarePreviewEvent;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.torletro.youcammakeup.skincare.SkinCareAiCtrl;
import com.torletro.youcammakeup.skincare.SkinCareLegendPanel;
import com.torletro.youcammakeup.skincare.unit.SkinCareAiDaily;
import com.torletro.youcammakeup.unit.BusySession;
import com.google.common.collect.ImmutableList;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.ViewThrottler2;

import common.AppCommon;
import app.dialog.BaseDialog;
import skincare.SkinCareAiEngine;
import app.multilayer.ActivityHost;
import rxhelper.RxActions;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import w.dialogs.AlertDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Set;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import androidx.core.graphics.Insets;

/**
 * Registers itself as the show listener in onCreate, so image loading and analysis start only
 * after the dialog is on screen and all views are bound.
 */
public final class SkinCareDetailDialog extends BaseDialog implements DialogInterface.OnShowListener {
    /**
     * One throttler is shared by the delete button and every score panel, so rapid repeated taps
     * on these views are filtered by the same helper.
     */
    public final ViewThrottler2 helper = new ViewThrottler2();
    public final SkinCareAiDaily.SkinRecord record;
    public final ActivityHost progressDialogs;
    /**
     * Every analysis step flatMaps this Single, so each step subscribes to it again and gets the
     * engine however the Single supplies it.
     */
    public final Single<SkinCareAiEngine> scoreSource;
    /**
     * The category selected first once the initial analysis completes; its ordinal indexes
     * scorePanels.
     */
    public final SkinCareAiDaily.Score score;

    public View backButton;
    public View deleteButton;
    public ImageView detailImage;

    /**
     * Becomes true only after a confirmed delete has updated or saved the record; callers read it
     * through isDeleted after dismissal.
     */
    public boolean deleted;
    /**
     * Guards the release in dismiss so that repeated dismiss calls release the live reference at
     * most once per acquire.
     */
    private boolean holdsLiveReference;
    /**
     * The Glide-loaded photo, shown again while the user long-presses the image.
     */
    public Bitmap originalBitmap;
    /**
     * Latest bitmap from analyzeImageAsync; dismiss recycles it and sets it to null.
     */
    public Bitmap resultBitmap;
    /**
     * Sized from scoreViewIds but indexed by Score ordinals in selectScore and setScoreValue, so
     * scoreViewIds needs at least one entry per Score value.
     */
    public final ScorePanel[] scorePanels = new ScorePanel[SkinCareAiDaily.scoreViewIds.length];
    public View scorePanel;
    public SkinCareLegendPanel legend;

    /**
     * Uses the device default locale. Only showDetails uses this formatter, which matters because
     * SimpleDateFormat is not safe to share across threads.
     */
    @SuppressLint("SimpleDateFormat")
    public final DateFormat dateFormat = new SimpleDateFormat("yyyy/M/d, h:mm a");

    public SkinCareDetailDialog(@NonNull Activity activity, @NonNull SkinCareAiDaily.SkinRecord record, @NonNull ActivityHost progressDialogs, SkinCareAiDaily.Score score, Single<SkinCareAiEngine> scoreSource) {
        super(activity, R.layout.dialog_new_skin_care_detail);
        this.record = record;
        this.progressDialogs = progressDialogs;
        this.score = score;
        this.scoreSource = scoreSource;
    }

    /**
     * Looks up the views and builds one ScorePanel per id in scoreViewIds. It also hooks up the
     * back and delete buttons and creates the legend. Score panels get their click listeners
     * later, in createPanelList, not here.
     */
    private void bindViews() {
        backButton = findViewById(R.id.skinCareDetailBackButton);
        detailImage = findViewById(R.id.detail_image);
        scorePanel = findViewById(R.id.scorePanel);
        deleteButton = findViewById(R.id.skinCareDetailDeleteButton);

        // The score area stays hidden but keeps its layout space until showDetails makes it
        // visible with the record's values.
        scorePanel.setVisibility(View.INVISIBLE);
        scorePanel.setActivated(true);

        for (int i = 0; i < scorePanels.length; i++) {
            // Panel i wraps the view for scoreViewIds[i], which keeps array position equal to
            // Score ordinal.
            scorePanels[i] = new ScorePanel(findViewById(SkinCareAiDaily.scoreViewIds[i]));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Deletion goes through a confirmation dialog, and the throttled listener keeps double
        // taps from stacking several of them.
        deleteButton.setOnClickListener(helper.throttleClickListener(deleteClickListener));

        legend = new SkinCareLegendPanel(getActivity(), findViewById(R.id.skinCareAiLegendContainer));
    }

    /**
     * Clears the pressed state when disabling, so a panel cannot stay drawn as pressed after it
     * stops taking clicks.
     */
    public static void setPanelEnabled(View panel, boolean enabled) {
        if (!enabled) {
            panel.setPressed(false);
        }
        panel.setClickable(enabled);
    }

    /**
     * Covers the back button and the score panels only; the delete button is not touched.
     */
    private void setAllClickable(boolean enabled) {
        setPanelEnabled(backButton, enabled);
        for (ScorePanel panel : scorePanels) {
            setPanelEnabled(panel.getView(), enabled);
        }
    }

    /**
     * Either shows an error dialog or starts a Glide bitmap load. A successful load triggers the
     * analysis chain, and a failed load offers retry or close.
     */
    public final void loadImage() {
        // With no URL there is nothing to load, so no busy indicator is opened and OK just closes
        // the detail dialog.
        if (record.originalUrl == null) {
            new AlertDialog.ThemedBuilder(getActivity()).setNoTitleStyle()
                    .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    }).setMessage(R.string.network_not_available).show4();
            return;
        } else {
            // This session is closed either in the load-failure branch or when the analysis chain
            // terminates, covering success and error alike.
            final BusySession progressDialog = progressDialogs.showBusyIndicator(500L, 0);
            Glide.with(getActivity()).asBitmap().load(record.originalUrl).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // The dialog work is posted to the main thread because Glide listener
                    // callbacks are not guaranteed to arrive there.
                    AppCommon.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.close();
                            // When connected, Retry calls loadImage again, which opens a fresh
                            // busy session; offline, only OK is offered. Both branches show the
                            // same message.
                            if (NetworkUtils.isNetworkConnected(AppCommon.getContext())) {
                                new AlertDialog.ThemedBuilder(getActivity()).setNoTitleStyle()
                                        .setPositiveButton(R.string.more_retry, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadImage();
                                            }
                                        })
                                        .setNegativeButton(R.string.dialog_Cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dismiss();
                                            }
                                        })
                                        .setMessage(R.string.network_not_available).show4();
                            } else {
                                new AlertDialog.ThemedBuilder(getActivity()).setNoTitleStyle()
                                        .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dismiss();
                                            }
                                        }).setMessage(R.string.network_not_available).show4();
                            }
                        }
                    });
                    // Returning false leaves the failure unhandled by the listener, so Glide still
                    // notifies its target as usual.
                    return false;
                }

                @Override
                public boolean onResourceReady(final Bitmap result, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // Display is posted to the main thread, while analysis starts right away on
                    // the same bitmap instance.
                    AppCommon.runOnMainThread(() -> applyLoadedBitmap(result));

                    // Face detection, skin analysis and overall score run on the loaded photo in turn.
                    SkinCareDetailDialog.this.scoreSource.flatMapCompletable(engine -> engine.detectFaceAsync(result)
                            .flatMap(faceRect -> engine.getSkinAnalysisAsync(SkinCareAiCtrl.analysisFeatures))
                            .flatMap(list -> engine.getOverallScoreAsync())
                            .ignoreElement()).observeOn(AndroidSchedulers.mainThread()).doOnTerminate(progressDialog::close).subscribe(new CompletableObserver() {
                        // Closes the whole detail dialog, not just the alert. It is used by the
                        // error dialog's OK button.
                        private void dismissDialog(DialogInterface dialog, int which) {
                            dismiss();
                        }

                        // Runs only after the starting panel's analyzed image is requested. Until
                        // then the score area stays hidden and panels have no click listeners.
                        private void bindAndCollectPanels() {
                            showDetails();
                            createPanelList();
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Any failure in the chain lands here, including a failure to obtain
                            // the engine, and it is reported as no face detected.
                            Log.errorWithThrowable("SkinCareDetailDialog", "SkinCareAiEngine.setImage() failed", error);
                            new AlertDialog.ThemedBuilder(getActivity()).setNoTitleStyle()
                                    .setPositiveButton(R.string.dialog_Ok, (dialog, which) -> dismissDialog(dialog, which))
                                    .setMessage(R.string.selfie_no_face_detected).show4();
                        }

                        @Override
                        public void onComplete() {
                            // onScoreClick returns at once if the panel is already selected.
                            // Otherwise it selects the panel, sends the event and requests its
                            // analyzed image. The panels are filled and wired only after that
                            // request terminates without error.
                            SkinCareDetailDialog.this.onScoreClick(SkinCareDetailDialog.this.scorePanels[SkinCareDetailDialog.this.score.ordinal()].getView())
                                    .subscribe(RxActions.fromRunnable(() -> this.bindAndCollectPanels()),
                                            e -> Log.errorWithThrowable("SkinCareDetailDialog", "[onComplete]", e));
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                        }
                    });

                    // False again lets Glide deliver the bitmap to its target normally.
                    return false;
                }

                private void applyLoadedBitmap(Bitmap bitmap) {
                    originalBitmap = bitmap;
                    // Guards against the image view not having been bound yet.
                    if (detailImage != null) {
                        detailImage.setImageBitmap(bitmap);
                    }
                }
            }).submit();
        }
    }

    /**
     * Fills the date and every score panel from the stored record, not from the fresh analysis,
     * then shows the legend.
     */
    public final void showDetails() {
        // The record's date is shown in the time view.
        final TextView dateView = findViewById(R.id.skinDetailTime);
        // With the pattern "yyyy/M/d, h:mm a", minutes are zero-padded and hours run 1 to 12.
        // For example, 14:05 formats as "2:05 PM".
        String dateStr = dateFormat.format(record.date);
        dateView.setText(dateStr);

        // Makes the score area visible, which bindViews left invisible.
        if (scorePanel != null) {
            scorePanel.setVisibility(View.VISIBLE);
        }
        // Each call writes one record field into the panel at that Score's ordinal.
        setScoreValue(SkinCareAiDaily.Score.ALL, record.totalScore);
        setScoreValue(SkinCareAiDaily.Score.SPOT, record.spot);
        setScoreValue(SkinCareAiDaily.Score.WRINKLE, record.wrinkle);
        setScoreValue(SkinCareAiDaily.Score.TEXTURE, record.texture);
        setScoreValue(SkinCareAiDaily.Score.DARK_CIRCLE, record.darkCircle);
        setScoreValue(SkinCareAiDaily.Score.EYEBAG, record.eyebag);
        setScoreValue(SkinCareAiDaily.Score.REDNESS, record.redness);
        setScoreValue(SkinCareAiDaily.Score.OILINESS, record.oiliness);
        setScoreValue(SkinCareAiDaily.Score.PORE, record.pore);
        setScoreValue(SkinCareAiDaily.Score.MOISTURE, record.moisture);
        setScoreValue(SkinCareAiDaily.Score.RADIANCE, record.radiance);

        legend.show();
    }

    /**
     * Logs the delete event before asking. Confirming removes the files and blanks the record's
     * links. It then updates the record locally, or saves it if no update happened, and closes the
     * dialog.
     */
    public final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SkincarePreviewEvent.newBuilder("delete").setPage("diary_preview").send();
            new AlertDialog.ThemedBuilder(getActivity()).setNoTitleStyle()
                    .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Must run before the URLs are overwritten below, because deleteFiles
                            // reads them to find the files.
                            deleteFiles(record);
                            // The record is kept and flagged rather than removed, with empty URIs
                            // and a null uid in place of its links.
                            record.avatarUrl = Uri.parse("");
                            record.originalUrl = Uri.parse("");
                            record.uid = null;
                            record.isDeleted = true;

                            // If no existing local record was updated, the flagged record is saved
                            // as a new local entry.
                            boolean isUpdate = SkinCareAiDaily.updateLocalSkinRecord(record);
                            Log.debug("SkinCareDetailDialog", "isUpdate=" + isUpdate);
                            if (!isUpdate) {
                                SkinCareAiDaily.saveLocalSkinRecord(record);
                            }

                            // Set before dismiss so the flag is already true when dismissal is
                            // handled.
                            deleted = true;
                            dismiss();
                        }
                    })
                    .setNegativeButton(R.string.common_Cancel, null)
                    .setMessage(R.string.skin_care_delete_photo_dialog_title)
                    .show4();
        }
    };

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Maps a panel view to an event name, a set of engine feature names and a Score, then
     * delegates to selectDetail. A panel that is already selected, or an unknown view, yields an
     * already-completed Completable with no new analysis.
     */
    public final Completable onScoreClick(View view) {
        if (view.isSelected()) {
            return Completable.complete();
        }

        final String eventName;
        final Set<String> detailNames;
        final SkinCareAiDaily.Score score;

        // Matches by view identity against the panel at each Score's ordinal, not by view id.
        if (view == scorePanels[SkinCareAiDaily.Score.ALL.ordinal()].getView()) {
            eventName = "all";
            // ALL asks for every detail feature at once; each other panel asks for one feature
            // name.
            detailNames = SkinCareAiCtrl.allDetailFeatures;
            score = SkinCareAiDaily.Score.ALL;
        } else if (view == scorePanels[SkinCareAiDaily.Score.SPOT.ordinal()].getView()) {
            eventName = "spot";
            detailNames = Collections.singleton("age_spot");
            score = SkinCareAiDaily.Score.SPOT;
        } else if (view == scorePanels[SkinCareAiDaily.Score.WRINKLE.ordinal()].getView()) {
            eventName = "wrinkle";
            detailNames = Collections.singleton("wrinkle");
            score = SkinCareAiDaily.Score.WRINKLE;
        } else if (view == scorePanels[SkinCareAiDaily.Score.TEXTURE.ordinal()].getView()) {
            eventName = "texture";
            detailNames = Collections.singleton("texture");
            score = SkinCareAiDaily.Score.TEXTURE;
        } else if (view == scorePanels[SkinCareAiDaily.Score.DARK_CIRCLE.ordinal()].getView()) {
            eventName = "dark_circle";
            detailNames = Collections.singleton("dark_circle_v2");
            score = SkinCareAiDaily.Score.DARK_CIRCLE;
        } else if (view == scorePanels[SkinCareAiDaily.Score.EYEBAG.ordinal()].getView()) {
            eventName = "eye_bag";
            detailNames = Collections.singleton("eye_bag");
            score = SkinCareAiDaily.Score.EYEBAG;
        } else if (view == scorePanels[SkinCareAiDaily.Score.REDNESS.ordinal()].getView()) {
            eventName = "redness";
            detailNames = Collections.singleton("redness");
            score = SkinCareAiDaily.Score.REDNESS;
        } else if (view == scorePanels[SkinCareAiDaily.Score.OILINESS.ordinal()].getView()) {
            eventName = "oiliness";
            detailNames = Collections.singleton("oiliness");
            score = SkinCareAiDaily.Score.OILINESS;
        } else if (view == scorePanels[SkinCareAiDaily.Score.PORE.ordinal()].getView()) {
            eventName = "pores";
            detailNames = Collections.singleton("pore");
            score = SkinCareAiDaily.Score.PORE;
        } else if (view == scorePanels[SkinCareAiDaily.Score.MOISTURE.ordinal()].getView()) {
            eventName = "moisture";
            detailNames = Collections.singleton("moisture");
            score = SkinCareAiDaily.Score.MOISTURE;
        } else if (view == scorePanels[SkinCareAiDaily.Score.RADIANCE.ordinal()].getView()) {
            eventName = "radiance";
            detailNames = Collections.singleton("radiance");
            score = SkinCareAiDaily.Score.RADIANCE;
        } else {
            Log.error("SkinCareDetailDialog", "[onScoreClick] unknown panel");
            return Completable.complete();
        }

        // The returned Completable completes when the analyzed bitmap for these features arrives.
        return selectDetail(eventName, detailNames, score);
    }

    /**
     * Collects each ScorePanel's view and gives all of them the shared throttled click listener.
     */
    public final void createPanelList() {
        View[] scorePanels = new View[this.scorePanels.length];
        for (int i = 0; i < this.scorePanels.length; i++) {
            scorePanels[i] = this.scorePanels[i].getView();
        }
        setClickListeners(scorePanels);
    }

    public final void setClickListeners(View... panels) {
        for (View panel : panels) {
            // Null views are skipped instead of failing.
            if (panel != null) {
                panel.setOnClickListener(helper.throttleClickListener(scoreClickListener));
            }
        }
    }

    /**
     * The Completable returned here is dropped, but the analysis still runs because
     * switchDetailImage subscribes to it internally.
     */
    public final View.OnClickListener scoreClickListener = v -> SkinCareDetailDialog.this.onScoreClick(v);

    /**
     * Opens a busy indicator and requests an analyzed bitmap for the given features. It shows the
     * result, or dismisses the dialog on error.
     */
    public final Completable switchDetailImage(Set<String> detailNames) {
        final BusySession progressDialog = progressDialogs.showBusyIndicator(500L, 0);
        // cache() makes the internal subscription and any subscriber of the returned Completable
        // share one analysis. For example, the onComplete path subscribes twice but
        // analyzeImageAsync runs once.
        final Single single = scoreSource.flatMap(engine -> engine.analyzeImageAsync(ImmutableList.copyOf(detailNames)))
                .cache().observeOn(AndroidSchedulers.mainThread());
        // The busy session closes whether analysis succeeds or fails.
        single.doOnTerminate(progressDialog::close).subscribe(new SingleObserver<Bitmap>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                applyResultBitmap(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                Log.errorWithThrowable("SkinCareDetailDialog", "[switchDetailImage]", e);
                // An analysis error closes the whole dialog, not just the busy indicator.
                dismiss();
            }
        });
        return single.ignoreElement();
    }

    /**
     * Marks only the panel matching score as selected, clearing all others; passing null clears
     * every panel. The legend is then told the same score.
     */
    public final void selectScore(@Nullable SkinCareAiDaily.Score score) {
        for (SkinCareAiDaily.Score item : SkinCareAiDaily.Score.values()) {
            scorePanels[item.ordinal()].setSelected(score == item);
        }
        legend.showScore(score);
    }

    public final void setScoreValue(SkinCareAiDaily.Score category, int score) {
        scorePanels[category.ordinal()].setScore(score);
    }

    public final Completable selectDetail(String name, Set<String> detailNames, SkinCareAiDaily.Score score) {
        // Selection happens first, so a second tap on the same panel hits the isSelected early
        // return in onScoreClick.
        selectScore(score);

        SkincarePreviewEvent.newBuilder(name).setPage("diary_preview").send();

        return switchDetailImage(detailNames);
    }

    /**
     * Only resultBitmap is recycled here. originalBitmap comes from Glide and is left alone. The
     * live holder reference taken in onCreate is released once, on the first dismissal after it.
     */
    @Override
    public void dismiss() {
        // Dismisses first, then releases the bitmap the dialog itself produced.
        super.dismiss();
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        // Paired with the acquire in onCreate; the flag stops a second dismiss from releasing
        // twice.
        if (holdsLiveReference) {
            holdsLiveReference = false;
            VenusLiveHolder.getInstance().releaseReference();
        }
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
        // Pads the root by the system bar heights so content sits between the status and
        // navigation bars.
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(0, systemInsets.top, 0, systemInsets.bottom);
        // Consuming the insets stops child views from applying the same padding again.
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A reference on the live engine is taken before anything can use it, and it is paired
        // with releaseReference() in dismiss().
        VenusLiveHolder.getInstance().acquireReference();
        holdsLiveReference = true;

        bindViews();

        setOnShowListener(this);

        SkincarePreviewEvent.newBuilder("show").setPage("diary_preview").send();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Starts the load only once the dialog is showing and all views from bindViews exist.
        loadImage();
    }

    /**
     * Treats each URI string as a file path and deletes it if it exists. A failed delete is
     * logged, not thrown, and a null record does nothing.
     */
    public final void deleteFiles(SkinCareAiDaily.SkinRecord record) {
        if (record == null) {
            return;
        }

        File f = new File(record.originalUrl.toString());
        if (f.exists()) {
            if (!f.delete()) Log.error("SkinCareDetailDialog", "original file delete failed");
        }
        f = new File(record.avatarUrl.toString());
        if (f.exists()) {
            if (!f.delete()) Log.error("SkinCareDetailDialog", "thumbnail file delete failed");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void applyResultBitmap(Bitmap result) {
        // Stored even when null, and panels and back are made clickable in either case.
        this.resultBitmap = result;
        if (result != null) {
            // The compare listeners are attached only once a real result exists, so there is
            // always something to switch back to.
            detailImage.setImageBitmap(result);
            detailImage.setOnLongClickListener(originalLongClickListener);
            detailImage.setOnTouchListener(compareTouchListener);
        }
        setAllClickable(true);
    }

    public final View.OnLongClickListener originalLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returns false so the long press is not consumed; the touch listener then restores
            // the result on ACTION_UP.
            detailImage.setImageBitmap(originalBitmap);
            SkincarePreviewEvent.newBuilder("view_original").setPage("diary_preview").send();
            return false;
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    public final View.OnTouchListener compareTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Lifting the finger puts the analyzed image back. Returning false keeps normal touch
            // handling, which the long-click detection relies on.
            if (MotionEvent.ACTION_UP == e.getAction()) {
                detailImage.setImageBitmap(resultBitmap);
            }
            return false;
        }
    };

    /**
     * Wraps one panel view with the score and selection behavior inherited from ScoreViews.
     */
    public static final class ScorePanel extends SkinCareAiDaily.ScoreViews {
        public ScorePanel(View view) {
            super(view);
        }
    }
}
