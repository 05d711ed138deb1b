/*
 * Shows the latest locally stored skin analysis record: it loads the record on a background
 * scheduler, then fills a radar chart, one row per score, the record date, an avatar and a health
 * summary. Control runs from onCreate or onNewIntent through init, which inflates the layout,
 * binds views and starts loadRecord, to onRecordLoaded on the main thread, and then to
 * showRecordDetails, which calls the chart, row, avatar and summary binders in turn. The fields
 * currentRecord and selectedScore are shared by these binders, the click listeners and the detail
 * dialog, and scoreViews is indexed by Score ordinal throughout. Tapping the avatar opens a detail
 * dialog, and a deletion made there triggers a reload of the stored record. Analytics events are
 * sent on show, leave, back, home and the various clicks.
 */
package com.torletro.youcammakeup.skincare;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.clflurry.YMKAcneCamEvent;
import com.torletro.youcammakeup.clflurry.YMKAcneDiagnosticEvent;
import com.torletro.youcammakeup.clflurry.SkinDiaryEvent;
import com.torletro.youcammakeup.clflurry.SkincarePreviewEvent;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.skincare.unit.SkinCareAiDaily;
import com.torletro.youcammakeup.skincare.unit.SkinCareAiDaily.Score;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.github.mikephil.charting.data.RadarEntry;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewThrottler2;
import com.pf.common.utility.ResourceUtils;

import com.github.mikephil.charting.charts.RadarChart;
import com.pf.common.AppContext;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerImage;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import app.skincare.detail.SkinCareDetailDialog;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.multilayer.IntentLauncher;

import io.reactivex.Single;

import com.bumptech.glide.request.RequestOptions;

import rx.Observers;

import skincare.SkinCareAiEngine;

import w.ScrollView;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class SkinCareAiDailyActivity extends BaseFragmentActivity {

    private static final String TAG_SkinCareAiDailyActivity = "SkinCareAiDailyActivity";

    @Nullable public ScrollView detailScrollView;
    @Nullable public View scorePanel;
    @Nullable public View redDot;
    @Nullable public View analyzeButton;
    @Nullable public View summaryContainer;
    @Nullable public TextView summaryTitle;
    @Nullable public View healthScoreContainer;
    @Nullable public TextView healthScoreValue;
    @Nullable public TextView healthStatus;
    @Nullable public TextView healthComment;
    @Nullable public TextView recordDate;
    @Nullable public ImageView avatarImage;
    @Nullable public RadarChart radarChart;
    @Nullable public SkinCareAiDaily.Score selectedScore;
    @Nullable public SkinCareAiDaily.SkinRecord currentRecord;
    @Nullable public SkinCareDetailDialog dialog;
    /**
     * Each slot corresponds to one entry of scoreStringIds, and slots are read back by Score
     * ordinal, so scoreStringIds must hold one view id per Score constant, in ordinal order.
     */
    public final ScoreHolder[] scoreViews = new ScoreHolder[SkinCareAiDaily.scoreStringIds.length];
    /**
     * Built together with the activity instance and handed to the detail dialog; onCreate
     * subscribes to it only to log a failure.
     */
    public final Single<SkinCareAiEngine> engineLoader = SkinCareAiCtrl.prepareEngine();
    @SuppressLint("SimpleDateFormat")
    public final DateFormat dateFormat = new SimpleDateFormat("yyyy/M/d, h:mm a");
    /**
     * Shared by every throttled click and long-click listener on this screen.
     */
    public final ViewThrottler2 debouncer = new ViewThrottler2();
    /**
     * Set on the first scroll event and sent with trackScreenLeave; nothing in this class clears
     * it once it is true.
     */
    public boolean scrolled;
    /**
     * Taken from the IS_FROM_AI_AGENT extra on each init call; updateHeaderVisibility hides the
     * bottom bar when it is true.
     */
    public boolean isFromAiAgent = false;

    public final View.OnClickListener backClickListener = debouncer.throttleClickListener(this::onBackButtonClick);
    public final View.OnClickListener homeClickListener = debouncer.throttleClickListener(this::onHomeButtonClick);

    public final View.OnClickListener scoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the tapped row is already selected, the listener returns early, so a repeated
            // tap neither changes the selection nor sends another event.
            if (v.isSelected()) {
                return;
            }

            selectScoreFromView(v);

            // selectScoreFromView has just updated selectedScore, so the event key describes the
            // newly tapped row.
            SkinDiaryEvent.newBuilder(scoreKeyOf(selectedScore))
                    .send();
        }
    };

    public final View.OnClickListener avatarClickListener = debouncer.throttleClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog opens only when there is a record with an original photo URL; an empty
            // URL string means the photo was deleted, so a toast is shown instead.
            if (currentRecord != null && currentRecord.originalUrl != null) {
                if(currentRecord.originalUrl.toString().isEmpty()){
                    ToastUtils.showToastMessageDefaultGravity(
                            Globals.getInstance().getString(R.string.skin_care_photo_deleted));
                return;
            }
                SkinDiaryEvent.newBuilder("click_photo")
                    .send();
                // The leave event is sent here, before the dialog shows, because onPause skips it
                // while the dialog is showing.
                trackScreenLeave();
                dialog = new SkinCareDetailDialog(SkinCareAiDailyActivity.this, currentRecord,
                        SkinCareAiDailyActivity.this, selectedScore, engineLoader);
                dialog.show();
                // The listener is set after show(), so a dismissal before this line would not
                // reach onDialogDismissed.
                dialog.setOnDismissListener(di -> onDialogDismissed(di));
            }
        }

        private void onDialogDismissed(DialogInterface d) {
            if (dialog.isDeleted()) {
                // Reload the stored record after the shown one was deleted
                final SkinCareAiDaily.SkinRecord originalRecord = currentRecord;
                Single.fromCallable(SkinCareAiDaily::getLocalSkinRecord)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Observers.fromConsumer(r -> onRecordUpdated(originalRecord, r)));
            }

            // Clearing the reference lets onPause and onResume treat the screen as the plain diary
            // again, and the show event marks its return.
            dialog = null;
            SkinDiaryEvent.newBuilder("show")
                    .setAcneRingShow(false)
                    .setShopCartShow(false)
                    .send();
        }

        // The display is redrawn only when the reloaded record has the same date as the old one
        // and is flagged deleted, or when no record remains. For example, a null reload clears the
        // chart and rows to placeholders, while a reload that returns a different record leaves
        // the current display as it is.
        private void onRecordUpdated(SkinCareAiDaily.SkinRecord originalRecord, @Nullable SkinCareAiDaily.SkinRecord record) {
            highlightSelectedScore();

            if (record != null && originalRecord != null
                && originalRecord.date.equals(record.date) && record.isDeleted) {
                showRecordDetails(record);
            } else if (record == null) {
                showRecordDetails(null);
            }
        }
    });

    /**
     * Attached only when the test config enables it; returning true consumes the long press so the
     * click listener does not also fire.
     */
    public final View.OnLongClickListener avatarLongClickListener = debouncer.throttleLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ToastUtils.showToastMessageDefaultGravity("Processing...");
            SkinCareAiDaily.saveSkinRecordToFile(currentRecord);
            return true;
        }
    });

    /**
     * Fixes the radial axis at 0 to 100 with 11 forced labels, which gives web rings at every 10
     * (0, 10, ..., 100). Labels are hidden and touch is disabled, so highlights come only from
     * bindRadarChart.
     */
    public static void styleRadarChart(RadarChart radarChart) {
        radarChart.setWebLineWidth(0.33f);
        radarChart.setWebLineWidthInner(0.33f);
        radarChart.setWebAlpha(255);
        radarChart.setWebColor(0xF7D8E2);
        radarChart.setWebColorInner(0xF7D8E2);
        radarChart.setTouchEnabled(false);
        radarChart.getLegend().setEnabled(false);
        radarChart.getDescription().setEnabled(false);
        radarChart.getYAxis().setAxisMinimum(0);
        radarChart.getYAxis().setAxisMaximum(100);
        radarChart.getYAxis().setDrawLabels(false);
        radarChart.getYAxis().setLabelCount(11, true);

        MarkerImage markerView = new MarkerImage(AppContext.getContext(), R.drawable.image_skin_circle_ai_diary_radar_chart_marker);
        float width = ResourceUtils.getDimensionPixels(R.dimen.t6dp);
        // Shifting by half the marker width in both directions centres the marker image on each
        // vertex.
        markerView.setOffset(-width / 2, -width / 2);
        radarChart.setMarker(markerView);
    }

    /**
     * A record counts as empty when all six of these metrics are zero; the chart and the score
     * rows then fall back to the basic score set.
     */
    public static boolean isEmptyRecord(@NonNull SkinCareAiDaily.SkinRecord record) {
        return record.eyebag == 0 && record.redness == 0 && record.oiliness == 0 && record.pore == 0
                && record.moisture == 0 && record.radiance == 0;
    }

    private void onBackButtonClick(View v) {
        handleBackPressed();
    }

    private void onHomeButtonClick(View v) {
        // Goes to the launcher and finishes this screen before sending the home event.
        IntentLauncher.goToLauncher(this);
        finish();

        SkinDiaryEvent.newBuilder("home")
                .send();
    }

    public static void logEngineError(Throwable t) {
        Log.errorWithThrowable(TAG_SkinCareAiDailyActivity, "prepare SkinCareAiEngine failed", t);
    }

    /**
     * A null or non-empty record gets the extended score set, and only a present but empty record
     * gets the basic set. Each score becomes one entry whose value is getScoreValue(record, 0) and
     * whose data is the score title, and the x-axis labels read those titles back.
     */
    public static void bindRadarChart(RadarChart radarChart, @Nullable SkinCareAiDaily.SkinRecord record) {
        final List<SkinCareAiDaily.Score> scores;
        if (record == null || !isEmptyRecord(record)) {
            scores = SkinCareAiDaily.extendedScores;
        } else {
            scores = SkinCareAiDaily.basicScores;
        }

        final Highlight[] highlights = new Highlight[scores.size()];
        final List<RadarEntry> entries = new ArrayList<>(scores.size());
        for (int i = 0; i < scores.size(); ++i) {
            SkinCareAiDaily.Score score = scores.get(i);
            // One highlight per index, all on data set 0 (the only set), makes the marker image
            // appear at every vertex and not just at a tapped one.
            highlights[i] = new Highlight(i, 0, -1);
            entries.add(new RadarEntry(score.getScoreValue(record, 0),
                    score.getTitle()));
        }

        radarChart.getXAxis().setAxisMinimum(0);
        // With n entries the axis spans 0 to n-1, and forcing n labels puts one label on each
        // spoke. For example, 6 entries give labels at 0 through 5.
        radarChart.getXAxis().setAxisMaximum(entries.size() - 1);
        radarChart.getXAxis().setLabelCount(entries.size(), true);
        radarChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // The label position is cast to an index into entries, and the title stored as
                // entry data becomes the spoke label.
                return entries.get((int) value).getData().toString();
            }
        });

        final RadarDataSet dataSet = new RadarDataSet(entries, "");
        dataSet.setDrawValues(false);
        // The outline is transparent, so only the filled area shows the scores.
        dataSet.setColor(Color.TRANSPARENT);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(0xFDEBF0);
        dataSet.setFillAlpha(255);
        dataSet.setDrawHighlightIndicators(false);
        radarChart.setData(new RadarData(dataSet));
        // Highlights refer to entry indices in the data just set, so they must come after setData.
        radarChart.highlightValues(highlights);

        radarChart.invalidate();
    }

    /**
     * Runs on every create and new intent. setContentView replaces the whole view tree, so
     * bindViews must rebind every field before loadRecord fills them.
     */
    private void init() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("IS_FROM_AI_AGENT", false)) {
            isFromAiAgent = true;
        } else {
            isFromAiAgent = false;
        }
        setContentView(R.layout.activity_skin_care_ai_daily);
        bindViews();
        loadRecord();
    }

    @NonNull
    public final String scoreKeyOf(Score score) {
        switch(score) {
            case SPOT: return "spot";
            case WRINKLE: return "wrinkle";
            case TEXTURE: return "texture";
            case DARK_CIRCLE: return "dark_circle";
            case EYEBAG: return "eyebag";
            case REDNESS: return "redness";
            case OILINESS: return "oiliness";
            case PORE: return "pores";
            case MOISTURE: return "moisture";
            case RADIANCE: return "radiance";
            case ALL:
            default: return "all";
        }
    }

    public final void highlightSelectedScore() {
        // A null selection falls back to the ALL row, so exactly one row's view is selected after
        // this call.
        selectScoreFromView(scoreViews[(selectedScore == null ? Score.ALL : selectedScore).ordinal()]
                .getView());
    }

    private void bindViews() {
        detailScrollView = (ScrollView) findViewById(R.id.skinDetailListView);
        // The detail list is cast to w.ScrollView because the scroll listener method comes from
        // that type; any scroll marks the session as scrolled.
        detailScrollView.setOnScrollViewListener((v, sl, st, oldsl, oldst) -> onDetailScroll(v, sl, st, oldsl, oldst));
        final View ageHeader = findViewById(R.id.ageHeader);
        scorePanel         = findViewById(R.id.scorePanel);

        final View backButton = findViewById(R.id.back_button);
        if (backButton != null) {
            backButton.setOnClickListener(backClickListener);
        }
        final View backHome = findViewById(R.id.back_home);
        if (backHome != null) {
            backHome.setOnClickListener(homeClickListener);
        }

        // The date and avatar views are looked up inside ageHeader, so the layout must contain
        // that header.
        recordDate         = ((TextView) ageHeader.findViewById(R.id.record_date));
        avatarImage        = ((ImageView) ageHeader.findViewById(R.id.post_avatar));
        radarChart = findViewById(R.id.skinScoreRadarChart);
        styleRadarChart(radarChart);

        this.scorePanel.setActivated(true);
        for (int i = 0; i < scoreViews.length; i++) {
            // The loop index serves as the Score ordinal for both the view id lookup and the
            // holder's camera button.
            scoreViews[i] = new ScoreHolder(scorePanel.findViewById(SkinCareAiDaily.scoreStringIds[i]), i);
            // The shared score listener is wrapped by the debouncer again for each row.
            scoreViews[i].getView().setOnClickListener(debouncer.throttleClickListener(this.scoreClickListener));
        }

        redDot             = findViewById(R.id.skinRedDot);
        analyzeButton      = findViewById(R.id.analyzeSkinBtn);
        analyzeButton.setOnClickListener(this::onAnalyzeSkinClick);

        summaryContainer = findViewById(R.id.skinSummaryContainer);
        summaryTitle = (TextView) findViewById(R.id.summaryTitleTextView);
        healthScoreContainer = findViewById(R.id.skinHealthScoreContainer);
        healthScoreValue = (TextView) findViewById(R.id.skinHealthScoreValue);
        healthStatus = (TextView) findViewById(R.id.skinHealthStatus);
        healthComment = (TextView) findViewById(R.id.skinHealthComment);

        // Called after all fields are assigned, because it reads scorePanel and summaryContainer.
        updateHeaderVisibility();
    }

    /**
     * Every holder compares itself by identity with the given view and selects or deselects
     * itself. selectedScore changes only when some holder matched; otherwise all rows end up
     * deselected but the field keeps its old value.
     */
    public final void selectScoreFromView(View selectedView) {
        int selectedIndex = -1;
        for (int i = 0; i < scoreViews.length; ++i) {
            if (scoreViews[i].selectIfMatches(selectedView)) {
                selectedIndex = i;
            }
        }

        if (selectedIndex != -1 && (selectedScore == null || selectedIndex != selectedScore.ordinal())) {
            selectedScore = Score.values()[selectedIndex];
        }
    }

    public final void trackScreenLeave() {
        // Sent with a null operation key; it reports whether the detail list was scrolled during
        // this visit.
        SkinDiaryEvent.newBuilder(null).setTookAcnePhotos(false).setScroll(scrolled).setViewPast(false).send();
    }

    public final void onDetailScroll(final ScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        scrolled = true;
    }

    /**
     * The home button and the score panel are hidden unconditionally, and the summary is shown.
     * The score rows are still bound by showRecordDetails even though their panel is gone.
     */
    public final void updateHeaderVisibility() {
        final View backHome = findViewById(R.id.back_home);
        if (backHome != null) {
            backHome.setVisibility(View.GONE);
        }
        final View bottomBar = findViewById(R.id.bottomBar);
        if (bottomBar != null) {
            bottomBar.setVisibility(isFromAiAgent ? View.GONE : View.VISIBLE);
        }
        if (scorePanel != null) {
            scorePanel.setVisibility(View.GONE);
        }
        if (summaryContainer != null) {
            summaryContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the analysis screen with the back-target-finish flag and isFirstCreate set to false;
     * this activity is not finished.
     */
    public final void onAnalyzeSkinClick(View view) {
        SkinDiaryEvent.newBuilder("analyze_skin").send();
        final Intent intent = new Intent(SkinCareAiDailyActivity.this, SkinCareAiActivity.class);
        intent.putExtra(ResourceUtils.getString4(R.string.BACK_TARGET_FINISH), true);
        intent.putExtra("isFirstCreate", false);
        startActivity(intent);
    }

    public final void loadRecord() {
        // The SELECTED_SCORE extra, when present, must be a valid Score ordinal; the default of -1
        // keeps the current selection.
        final int selectedIndex = getIntent().getIntExtra("SELECTED_SCORE", -1);
        if (selectedIndex != -1) {
            selectedScore = SkinCareAiDaily.Score.values()[selectedIndex];
        }
        // The stored record is read on the computation scheduler, and the result is delivered on
        // the main thread because onRecordLoaded touches views.
        Single.fromCallable(SkinCareAiDaily::getLocalSkinRecord)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Observers.fromConsumer(r -> onRecordLoaded(r)));
    }

    /**
     * A null record hides the score, status and comment but keeps the container and title visible.
     * Otherwise the total sets the wording: 80 or more is excellent, 60 to 79 is good, and below
     * 60 is fair, so 75 shows the good texts and 80 shows the excellent ones.
     */
    public final void bindSummary(@Nullable SkinCareAiDaily.SkinRecord record) {
        if (summaryContainer == null) {
            return;
        }

        summaryContainer.setVisibility(View.VISIBLE);
        if (summaryTitle != null) {
            summaryTitle.setText(R.string.skin_health_summary);
        }

        final boolean hasRecord = record != null;
        if (healthScoreContainer != null) {
            healthScoreContainer.setVisibility(hasRecord ? View.VISIBLE : View.GONE);
        }
        if (healthStatus != null) {
            healthStatus.setVisibility(hasRecord ? View.VISIBLE : View.GONE);
        }
        if (healthComment != null) {
            healthComment.setVisibility(hasRecord ? View.VISIBLE : View.GONE);
        }
        if (!hasRecord) {
            return;
        }

        if (healthScoreValue != null) {
            healthScoreValue.setText(String.valueOf(record.totalScore));
        }
        if (healthStatus != null && healthComment != null) {
            if (record.totalScore >= 80) {
                healthStatus.setText(R.string.your_skin_health_is_excellent);
                healthComment.setText(R.string.skin_health_comment_excellent);
            } else if (record.totalScore >= 60) {
                healthStatus.setText(R.string.your_skin_health_is_good);
                healthComment.setText(R.string.skin_health_comment_good);
            } else {
                healthStatus.setText(R.string.your_skin_health_is_fair);
                healthComment.setText(R.string.skin_health_comment_fair);
            }
        }
    }

    public final void onRecordLoaded(@Nullable SkinCareAiDaily.SkinRecord record) {
        highlightSelectedScore();

        showRecordDetails(record);

        if (record != null && record.avatarUrl != null) {
            // The avatar URL is stored on this activity's own intent as AvatarThumbnail, so later
            // readers of getIntent can find it.
            getIntent().putExtra("AvatarThumbnail", record.avatarUrl.toString());
        }
    }

    /**
     * Reads currentRecord, which showRecordDetails has just set to the same record. With an
     * original photo it loads the avatar circle-cropped, keeps the current drawable as placeholder
     * and falls back to the mugshot on error; without one it loads the mugshot. The click listener
     * is attached in both cases and performs its own URL checks.
     */
    public final void bindAvatar(@Nullable SkinCareAiDaily.SkinRecord record) {
        if (currentRecord != null && currentRecord.originalUrl != null && !currentRecord.originalUrl.toString().isEmpty()) {
            avatarImage.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(this)
                    .load(record.avatarUrl)
                    .apply(new RequestOptions()
                            .placeholder(avatarImage.getDrawable())
                            .error(R.drawable.bc_avatar_mugshot)
                            .circleCrop())
                    .into(avatarImage);
        } else {
            com.bumptech.glide.Glide.with(this)
                    .load(R.drawable.bc_avatar_mugshot)
                    .into(avatarImage);
        }

        avatarImage.setOnClickListener(avatarClickListener);
        if (TestConfigHelper.getInstance().isEnableRetrieveSkincare()) {
            avatarImage.setOnLongClickListener(avatarLongClickListener);
        }
    }

    public final void showRecordDetails(@Nullable SkinCareAiDaily.SkinRecord record) {
        // Set first because bindAvatar and the avatar listeners read currentRecord and not the
        // parameter.
        this.currentRecord = record;

        // 1. Radar chart
        bindRadarChart(this.radarChart, record);

        // 2. Scores
        final boolean isEmpty = record != null && isEmptyRecord(record);
        for (Score score : Score.values()) {
            // For an empty record, only the rows of the basic score set stay visible, which
            // matches the spokes drawn by bindRadarChart.
            if (isEmpty && !SkinCareAiDaily.basicScores.contains(score)) {
                scoreViews[score.ordinal()].getView().setVisibility(View.GONE);
            } else {
                scoreViews[score.ordinal()].getView().setVisibility(View.VISIBLE);
                if (record == null) {
                    // -1 means no value: the text is blank, the camera button shows and the row is
                    // disabled.
                    scoreViews[score.ordinal()].bindScore(-1, false);
                } else {
                    scoreViews[score.ordinal()].bindScore(score.getScoreValue(record, 0), true);
                }
            }
        }

        // 3. Date and avatar
        recordDate.setText(record == null ? "" : dateFormat.format(record.date));
        bindAvatar(record);

        // 4. Summary
        bindSummary(record);
    }

    @Override
    public boolean navigateToBackTarget() {
        // When the intent carries a class under the BACK_TARGET_CLASS key, that class is started
        // and this screen is finished. With SKINCAM_BACK_TO_MAKEUPCAM set, CameraActivity is
        // forwarded as the new screen's own back target, and the camera facing flag is passed
        // through; without a class, the base behaviour applies.
        final String keyClass = getResources().getString(R.string.BACK_TARGET_CLASS);
        final Class<?> clz = (Class<?>) getIntent().getSerializableExtra(keyClass);
        final boolean skincamBackToMakeup = getIntent().getBooleanExtra("SKINCAM_BACK_TO_MAKEUPCAM", false);
        if (clz != null) {
            final Intent intent = new Intent(SkinCareAiDailyActivity.this, clz);
            if (skincamBackToMakeup) {
                intent.putExtra(keyClass, CameraActivity.class);
            }
            intent.putExtra("CAMERA_FACING_BACK", getIntent().getBooleanExtra("CAMERA_FACING_BACK", false));
            startActivity(intent);
            finish();
            return true;
        }
        return super.navigateToBackTarget();
    }

    @Override
    public boolean handleBackPressed() {
        SkinDiaryEvent.newBuilder("back")
                .send();
        // The back event is sent before the base class handles navigation.
        return super.handleBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BeautifierManager.ensureInstance();
        // Passing null means the superclass restores no saved state; the screen is rebuilt from
        // the stored record instead.
        super.onCreate(null);
        Log.debug(TAG_SkinCareAiDailyActivity, "Create");

        // Paired with the release in onDestroy, so each created instance holds exactly one
        // reference.
        VenusLiveHolder.getInstance().acquireReference();

        init();
        // Only the error path is observed; a successfully prepared engine is used through
        // engineLoader by the dialog.
        engineLoader.subscribe(Observers.onError(SkinCareAiDailyActivity::logEngineError));
    }

    @Override
    public void onDestroy() {
        VenusLiveHolder.getInstance().releaseReference();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled here only for a complete press, meaning it was tracked and not canceled,
        // and only when no fragment is on the back stack; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && getSupportFragmentManager().getBackStackEntryCount() == 0
                && event.isTracking()
                && !event.isCanceled()) {
            handleBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rebuilds the layout and reloads the record for the new intent.
        init();
    }

    @Override
    public void onPause() {
        // While the detail dialog is showing, the leave event was already sent when it opened, so
        // it is skipped to avoid a duplicate.
        if (dialog == null || !dialog.isShowing()) {
            trackScreenLeave();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Globals.getInstance().setPausedViewName(null);

        // A showing dialog means the user returns to the preview, so the preview event is sent;
        // otherwise the diary show event is sent.
        if (dialog != null && dialog.isShowing()) {
            SkincarePreviewEvent.newBuilder("show")
                    .setPage("diary_preview")
                    .send();
        }else {
            SkinDiaryEvent.newBuilder("show")
                    .setAcneRingShow(false)
                    .setShopCartShow(false)
                    .send();
        }
    }

    /**
     * Wraps one score row and its subviews, looked up once. Every method tolerates a missing row
     * view or subview. As an inner class it can call scoreKeyOf and start activities from this
     * screen.
     */
    public class ScoreHolder {
        public final View view;
        public TextView scoreValue;
        public TextView scoreText;
        public View scoreContainer;
        public View cameraButton;

        public ScoreHolder(View view, int index) {
            this.view = view;
            if (view != null) {
                scoreValue = (TextView) view.findViewById(R.id.score_value);
                scoreText = (TextView) view.findViewById(R.id.score_text);
                scoreContainer = view.findViewById(R.id.score_container);
                cameraButton = view.findViewById(R.id.camera_button);
            }
            if (cameraButton != null) {
                cameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder's index is the Score ordinal, so the event key and the
                        // analysis launch belong to this row's score.
                        com.torletro.youcammakeup.skincare.unit.SkinCareAiDaily.Score selectedScore = SkinCareAiDaily.Score.values()[index];
                        SkinDiaryEvent.newBuilder(scoreKeyOf(selectedScore))
                                .send();

                        // Both event sources are set before the analysis screen starts, so events
                        // sent from there are attributed to the diary ring.
                        YMKAcneCamEvent.setSourceWithDetail(YMKAcneCamEvent.Source.SKIN_DIARY_RING, null);
                        YMKAcneDiagnosticEvent.setSourceWithDetail(YMKAcneDiagnosticEvent.Source.SKIN_DIARY_RING, null);

                        Intent intent = new Intent(SkinCareAiDailyActivity.this, SkinCareAiActivity.class);
                        intent.putExtra(ResourceUtils.getString4(R.string.BACK_TARGET_FINISH), true);
                        startActivity(intent);
                    }
                });
            }
        }

        public View getView() {
            return view;
        }

        /**
         * Disabling a row first clears its selection. The label text stays enabled when the value
         * is -1, so a row with no data keeps an enabled label: for -1 with enabled false, the row,
         * container and value are disabled but the text is not.
         */
        public void setScoreEnabled(int value, boolean enabled) {
            if (view != null) {
                if (view.isSelected() && !enabled) {
                    view.setSelected(false);
                }
                view.setEnabled(enabled);
                if (scoreContainer != null) {
                    scoreContainer.setEnabled(enabled);
                }
                if (scoreValue != null) {
                    scoreValue.setEnabled(enabled);
                }
                if (scoreText != null) {
                    scoreText.setEnabled(value == -1 || enabled);
                }
            }
        }

        public void bindScore(int value, boolean enableScore) {
            if (scoreValue != null) {
                scoreValue.setText(value >= 0 ? String.valueOf(value) : "");
            }

            applyEmptyState(value == -1);
            // The row is enabled for a positive value or when enableScore is set. Every row bound
            // from a record passes true, so a 0 score shows "0" and stays enabled, while the
            // null-record placeholder -1 disables it.
            setScoreEnabled(value, value > 0 || enableScore);
        }

        /**
         * True shows the camera button, hides the score container, deselects a selected row and
         * resets the label to normal style. False does the reverse and keeps any existing
         * selection and style.
         */
        public final void applyEmptyState(boolean shouldEnableButton) {
            if (cameraButton != null) {
                cameraButton.setVisibility(shouldEnableButton ? View.VISIBLE : View.GONE);
            }

            if (scoreContainer != null) {
                scoreContainer.setVisibility(shouldEnableButton ? View.GONE : View.VISIBLE);
            }

            if (view != null && view.isSelected()) {
                view.setSelected(!shouldEnableButton);
            }

            if (scoreText != null) {
                final Typeface tf = scoreText.getTypeface();
                // A label without a typeface is treated as normal style.
                scoreText.setTypeface(null, shouldEnableButton || tf == null ? Typeface.NORMAL : tf.getStyle());
            }
        }

        /**
         * Matches by identity, and setSelected is called only when the state actually changes; a
         * holder without a view never matches.
         */
        public boolean selectIfMatches(View otherView) {
            if (view != null) {
                final boolean match = view == otherView;
                if (match != view.isSelected()) {
                    view.setSelected(match);
                }
                return match;
            }

            return false;
        }
    }
}
