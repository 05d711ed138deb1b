package com.torletro.youcammakeup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.pages.librarypicker.LibraryViewFragment;
import com.torletro.youcammakeup.pages.librarypicker.TopBarFragment;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.PermissionHint;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

import app.permissions.PermissionRequest;

import threading.NamedThreadFactory;
import threading.ThreadPool;

/**
 * The photo library picker: albums, the photo grid and the zoom page (LibraryViewFragment, under a
 * TopBarFragment). A chosen photo opens the editor (getEditViewClass) with the picker's extras; the
 * AI pickers override launchEditView to open their own screens. The intent's
 * "LibraryPickerActivity_STATE" tells who opened the picker.
 */
public class LibraryPickerActivity extends BaseFragmentActivity {

    /** Which media the picker lists. */
    public enum QueryType {
        PHOTO,
        VIDEO,
        BOTH
    }

    /** Who opened the picker (source) and whether that page waits behind it. */
    public static class State implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String source;
        private final boolean fromCallingPage;

        public State() {
            this(null, false);
        }

        public State(String source) {
            this(source, false);
        }

        public State(String source, boolean fromCallingPage) {
            this.source = source;
            this.fromCallingPage = fromCallingPage;
        }

        public String getSource() {
            return source;
        }
    }

    /** Uses a store template on the photo that the picker returns. */
    public static class TemplateUseHandler {
        public final LibraryPickerActivity activity;

        public TemplateUseHandler(LibraryPickerActivity activity) {
            this.activity = activity;
        }
    }

    private static volatile boolean ready;

    public TopBarFragment topBar;
    public TopBarFragment mTopBar;
    @Nullable
    public LibraryViewFragment mLibraryFragment;
    private State state;
    private ThreadPool pickerExecutor;
    private final PermissionHint permissionHint = new PermissionHint();
    private boolean navigateBack;
    private boolean templateApplied;
    private boolean pfConsoleDownloading;
    private boolean pfConsoleDownloaded;
    @Nullable
    private Runnable pendingLaunch;

    /** True while a picker is shown and not busy. */
    public static boolean isReady() {
        return ready;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_picker);
        final Serializable given = getIntent().getSerializableExtra("LibraryPickerActivity_STATE");
        state = given instanceof State ? (State) given : createState();
        pickerExecutor = ThreadPool.newFixedThreadPool(4, NamedThreadFactory.namedCounting("LIBRARY_PICKER_EXECUTOR"));
        inflateLibraryStub();
        final Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
        mLibraryFragment = page instanceof LibraryViewFragment ? (LibraryViewFragment) page : null;
        topBar = (TopBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_top_bar);
        mTopBar = topBar;
        setupTopBar();
        // The library page shows nothing until the photos may be read; the picker asks with the
        // photo picker's hint (as the editor does) and starts the page again once they are granted.
        if (mLibraryFragment != null) {
            permissionHint.checkPermissions(this, getLifecycle(), PermissionHint.Type.PHOTO_PICKER,
                    PermissionRequest.getStoragePermissions(), Collections.emptyList(), null,
                    mLibraryFragment::reInitAfterPermissionsGranted);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ready = true;
        trackPageView();
        onScreenShown();
    }

    @Override
    public void onPause() {
        ready = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ready = false;
        pendingLaunch = null;
        if (pickerExecutor != null) {
            pickerExecutor.shutdown();
        }
        super.onDestroy();
    }

    /** Back goes through the library page (zoom page -> grid -> albums -> leave). */
    @Override
    public void handleBackPress() {
        if (mLibraryFragment != null) {
            mLibraryFragment.handleBack();
        } else {
            super.handleBackPress();
        }
    }

    public State createState() {
        return new State("editView");
    }

    public State getPickerState() {
        return state;
    }

    /** Inflates the library page into the layout; each picker has its own page. */
    public void inflateLibraryStub() {
        final ViewStub stub = findViewById(R.id.fragment_library_view_stub);
        if (stub != null) {
            stub.inflate();
        }
    }

    public void setupTopBar() {
    }

    public void trackPageView() {
    }

    public void onScreenShown() {
    }

    /** Called once the photo grid is on screen. */
    public void onPhotoViewShown() {
    }

    /** The picker is busy (true) or done: the panel is hidden meanwhile. */
    public void onLoadingChanged(boolean show) {
        setPanelVisible(!show);
    }

    public void setPanelVisible(boolean show) {
        if (topBar != null && topBar.getView() != null) {
            topBar.getView().setVisibility(show ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        }
    }

    public QueryType getQueryType() {
        // The grid's fragment takes the extra off the intent when it reads it (initQueryType).
        if (mLibraryFragment != null && mLibraryFragment.mQueryType != null) {
            return mLibraryFragment.mQueryType;
        }
        final Serializable type = getIntent().getSerializableExtra("picker_query_type");
        return type instanceof QueryType ? (QueryType) type : QueryType.PHOTO;
    }

    public boolean isPhotoMode() {
        return getQueryType() == QueryType.PHOTO;
    }

    /** The thread pool the photo grid loads its pages on. */
    public ThreadPool getPickerConfig() {
        return pickerExecutor;
    }

    public boolean hasCallingPage() {
        return state != null && state.fromCallingPage;
    }

    /** With nothing under the picker, leaving it goes to the launcher. */
    public boolean shouldReturnToLauncher() {
        return isTaskRoot();
    }

    /** Whether the last back press stayed inside the picker. */
    public void setNavigateBack(boolean navigateBack) {
        this.navigateBack = navigateBack;
    }

    public boolean isNavigateBack() {
        return navigateBack;
    }

    /** A photo chosen outside the grid (e.g. from Google Photos). */
    public void onCustomImageSelected(long imageId) {
        launchEditView(imageId);
    }

    public void openPhotoZoom(long imageId) {
        launchEditView(imageId);
    }

    /** Opens the editor on the photo and leaves the picker. */
    public void launchEditView(long imageId) {
        StatusManager.getSharedInstance().setImageIdWithOwner(imageId, UUID.randomUUID());
        final Intent intent = prepareIntent(new Intent(this, getEditViewClass()).putExtras(getIntent()));
        final Runnable launch = () -> launchIntent(intent, true);
        if (!deferUntilReady(launch, isPhotoMode())) {
            launch.run();
        }
    }

    public Class<?> getEditViewClass() {
        return EditViewActivity.class;
    }

    /** Extras this picker adds to the editor's intent. */
    public void addIntentExtras(Intent intent) {
    }

    public Intent prepareIntent(Intent intent) {
        addIntentExtras(intent);
        return intent;
    }

    public static Intent getIntentFromZoomView(Intent intent) {
        return intent.putExtra("ShowZoomView", true);
    }

    public void launchIntent(Intent intent, boolean finishPicker) {
        startActivity(intent);
        if (finishPicker) {
            finish();
        }
    }

    /**
     * Holds the launch back while the console items are still downloading (true); it runs once they are in.
     */
    public boolean deferUntilReady(Runnable launch, boolean photoMode) {
        if (pfConsoleDownloading && !pfConsoleDownloaded) {
            pendingLaunch = launch;
            onLoadingChanged(true);
            return true;
        }
        return false;
    }

    /** Drops what the editor session holds (the intent picker keeps more). */
    public void releaseAllState() {
        StatusManager.getSharedInstance().setImageIds(null);
    }

    public void releaseSessionState() {
    }

    public static void setPfConsoleDownloading(LibraryPickerActivity activity, boolean downloading) {
        activity.pfConsoleDownloading = downloading;
    }

    public static void setPfConsoleDownloaded(LibraryPickerActivity activity, boolean downloaded) {
        activity.pfConsoleDownloaded = downloaded;
        final Runnable launch = activity.pendingLaunch;
        if (downloaded && launch != null) {
            activity.pendingLaunch = null;
            activity.runOnUiThread(() -> {
                activity.onLoadingChanged(false);
                launch.run();
            });
        }
    }

    /** Puts the template on the picker's intent, so the editor opened with it uses the template. */
    public static void startTemplateUse(LibraryPickerActivity activity, @NonNull DownloadUseUtils.UseTemplate template) {
        activity.getIntent().putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", template);
    }

    public static void setTemplateApplied(LibraryPickerActivity activity, boolean applied) {
        activity.templateApplied = applied;
        DownloadUseUtils.setTemplateApplied(applied);
    }

    /** After the template was used the picker returns its extras to the page that opened it. */
    public static Runnable getSuccessCallback(LibraryPickerActivity activity) {
        return () -> finishWithResult(activity, createResultIntent(activity));
    }

    public static Runnable getFailureCallback(LibraryPickerActivity activity) {
        return () -> setTemplateApplied(activity, false);
    }

    public static Intent createResultIntent(LibraryPickerActivity activity) {
        return new Intent().putExtras(activity.getIntent()).putExtra("TEMPLATE_APPLIED", activity.templateApplied);
    }

    public static void finishWithResult(LibraryPickerActivity activity, Intent result) {
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
