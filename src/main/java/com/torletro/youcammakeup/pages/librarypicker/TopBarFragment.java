/*
 * Runs the library picker's top bar, which holds a title, two back views, a camera button and a
 * right-hand cancel text, and shows or hides each one according to the current ViewType and
 * RightButtonAction. onCreateView binds the views, fills the title for the current album and
 * registers for album id changes; onDestroyView unregisters. Album names are loaded off the main
 * thread, and the title falls back to a fixed string for id -1, a null or empty name, or a failed
 * load. Back clicks go to the LibraryViewFragment in the activity, and cancel-text clicks go to
 * the RightButtonListener along with the current action. setViewType, setRightButtonAction and the
 * camera visibility setters use view fields that are set only in onCreateView, so they need the
 * view to exist first.
 */
package com.torletro.youcammakeup.pages.librarypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import album.model2.AlbumItem;

import app.multilayer.MediaStoreHelper;
import com.torletro.youcammakeup.CameraLauncher;
import app.multilayer.DisposableHost;

import com.pf.common.AppContext;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.FragmentUtils;
import com.pf.common.utility.Log;

import java.util.UUID;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@UiThread
public class TopBarFragment extends Fragment implements StatusManager.OnAlbumIdChangeListener {
    /**
     * A new random value on each process start, so the id is stable only within one run.
     */
    public static final UUID ID = UUID.randomUUID();
    public ViewType viewType;
    /**
     * Remembers the last requested visibility so PHOTO_ZOOM_VIEW can restore it; ALBUM_VIEW and
     * PHOTO_VIEW ignore it.
     */
    public boolean cameraButtonVisible;
    /**
     * Gates every visibility update: while false the camera button stays GONE whatever visibility
     * is requested.
     */
    public boolean cameraButtonEnabled;
    public TextView titleText;
    public View backButtonContainer;
    public View backTextButton;
    public View cameraButton;
    public TextView rightCancelText;
    public RightButtonListener rightButtonListener;
    public RightButtonAction rightButtonAction = RightButtonAction.NONE;
    public boolean enabled = true;
    /** The back button's style as the hosting page asks for it (its own numbering; kept for the bar). */
    public int backButtonType;
    /**
     * Shared by both back views, so the icon container and the text button behave the same.
     */
    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TopBarFragment.this.handleButtonBackClicked();
        }
    };
    public final View.OnClickListener rightButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks that arrive before a listener is set are dropped.
            if (TopBarFragment.this.rightButtonListener != null) {
                TopBarFragment.this.rightButtonListener.onRightButtonClick(TopBarFragment.this.rightButtonAction);
            }
        }
    };

    public void setBackButtonType(int backButtonType) {
        this.backButtonType = backButtonType;
    }

    /**
     * Looks the library fragment up by its container id in the activity; a missing activity or a
     * fragment of another type throws, and that is caught and logged instead of crashing.
     */
    public void handleButtonBackClicked() {
        try {
            LibraryViewFragment fragment = (LibraryViewFragment) requireActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_library_view);
            if (fragment != null) {
                fragment.handleBack();
            }
        } catch (Exception e) {
            Log.e("TopBarFragment", "handleButtonBackClicked " + e);
        }
    }

    public final void onAlbumLoaded(AlbumItem album) {
        // The album name arrives asynchronously, so the view may already be gone when this runs.
        if (FragmentUtils.isAlive(this)) {
            String name;
            if (album != null) {
                name = album.getDisplayName();
            } else {
                name = null;
            }
            if (name != null && !name.isEmpty()) {
                titleText.setText(name);
            } else {
                titleText.setText(AppContext.getContext().getString(R.string.LibraryView_Makeup_title));
            }
        }
    }

    /**
     * Shows the fixed title; the error itself is not reported.
     */
    public final void onAlbumLoadFailed(Throwable e) {
        titleText.setText(AppContext.getContext().getString(R.string.LibraryView_Makeup_title));
    }

    /**
     * Builds the camera intent from the current activity's extras, sets LauncherActivity as the
     * back target and marks the current settings to be kept, then launches the camera and finishes
     * the picker.
     */
    public void openCamera() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String backTargetKey = Globals.getInstance().getString(R.string.BACK_TARGET_CLASS);
        Intent intent = new Intent().putExtras(activity.getIntent()).putExtra(backTargetKey, LauncherActivity.class)
                .putExtra("KEEP_CURRENT_SETTING", true);
        // A source already carried by the incoming intent is kept; ALBUM_CAM is recorded only when
        // none is present.
        if (intent.getExtras() != null && intent.getExtras().get("Source") == null) {
            YMKLiveCamEvent.Source.ALBUM_CAM.putToIntent(intent);
        }
        // The downloaded-template extra copied from the incoming intent is not passed on to the
        // camera.
        if (intent.hasExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE")) {
            intent.removeExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
        }
        CameraLauncher.launch(activity, intent);
        activity.finish();
    }

    public void clickCameraButton() {
        cameraButton.performClick();
    }

    /**
     * Only stores the flag; it takes effect at the next visibility update, for example from
     * onResume or setViewType.
     */
    public void setCameraButtonEnabled(boolean enabled) {
        cameraButtonEnabled = enabled;
    }

    public void setCameraButtonVisible(boolean visible) {
        cameraButtonVisible = visible;
        updateCameraButtonVisibility(visible);
    }

    /** The camera button is the bar's action button. */
    public void setActionButtonVisible(boolean visible) {
        setCameraButtonVisible(visible);
    }

    public void setBackEnabled(boolean enabled) {
        if (backButtonContainer != null) {
            backButtonContainer.setEnabled(enabled);
        }
        if (backTextButton != null) {
            backTextButton.setEnabled(enabled);
        }
    }

    public void setRightButtonListener(RightButtonListener rightButtonListener) {
        this.rightButtonListener = rightButtonListener;
    }

    public void setCameraButtonClickListener(View.OnClickListener listener) {
        cameraButton.setOnClickListener(listener);
    }

    public void setRightButtonAction(RightButtonAction rightButtonAction) {
        this.rightButtonAction = rightButtonAction;
        updateRightButton();
    }

    /**
     * ALBUM_VIEW and PHOTO_VIEW request the camera button, and the request is still subject to
     * cameraButtonEnabled. PHOTO_ZOOM_VIEW hides the title, shows the text back button and
     * restores the last requested camera visibility.
     */
    public void setViewType(@NonNull ViewType type) {
        viewType = type;
        switch (type) {
            case ALBUM_VIEW:
                backButtonContainer.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                updateCameraButtonVisibility(true);
                backTextButton.setVisibility(View.GONE);
                rightCancelText.setVisibility(View.INVISIBLE);
                setRightButtonAction(RightButtonAction.NONE);
                break;
            case PHOTO_VIEW:
                backButtonContainer.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                updateCameraButtonVisibility(true);
                backTextButton.setVisibility(View.GONE);
                // With viewType already set to PHOTO_VIEW, SELECT makes updateRightButton hide the
                // cancel text and show the back and camera buttons.
                setRightButtonAction(RightButtonAction.SELECT);
                break;
            case PHOTO_ZOOM_VIEW:
                backButtonContainer.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.INVISIBLE);
                updateCameraButtonVisibility(cameraButtonVisible);
                backTextButton.setVisibility(View.VISIBLE);
                setRightButtonAction(RightButtonAction.NONE);
                break;
            default:
                break;
        }
    }

    public final void updateCameraButtonVisibility(boolean visible) {
        // For example, cameraButtonEnabled false and visible true give GONE, and only true with
        // true gives VISIBLE.
        cameraButton.setVisibility(cameraButtonEnabled && visible ? View.VISIBLE : View.GONE);
    }

    public final void updateTitle(long albumId) {
        TextView title = titleText;
        if (title == null) {
            return;
        }
        // An id of -1 skips the background load and shows the fixed title straight away.
        if (albumId == -1L) {
            title.setText(AppContext.getContext().getString(R.string.LibraryView_Makeup_title));
        } else {
            FragmentActivity activity = getActivity();
            // Album name is loaded in the background, then shown on the main thread
            Disposable disposable = Single.fromCallable(() -> MediaStoreHelper.getInstance().getAlbum(albumId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onAlbumLoaded, this::onAlbumLoadFailed);
            // Only a DisposableHost activity can cancel the load. Otherwise the subscription
            // lives until it completes.
            if (activity instanceof DisposableHost) {
                ((DisposableHost) activity).addDisposable(disposable);
            }
        }
    }

    /**
     * In PHOTO_VIEW the title is anchored left of the cancel text; SELECT and CANCEL return early
     * with that anchor. In any other case, including NONE in PHOTO_VIEW, the code falls through to
     * the anchor at the end. addRule on the same verb replaces the earlier anchor, so the last
     * call decides where the title ends.
     */
    public final void updateRightButton() {
        if (viewType == ViewType.PHOTO_VIEW) {
            ((RelativeLayout.LayoutParams) titleText.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.topToolBarRightCancelText);
            switch (rightButtonAction) {
                case SELECT:
                    rightCancelText.setVisibility(View.GONE);
                    backButtonContainer.setVisibility(View.VISIBLE);
                    updateCameraButtonVisibility(true);
                    return;
                case CANCEL:
                    rightCancelText.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the back button's layout space, so the bar does not shift
                    // while cancelling.
                    backButtonContainer.setVisibility(View.INVISIBLE);
                    updateCameraButtonVisibility(false);
                    return;
                default:
                    break;
            }
        }
        ((RelativeLayout.LayoutParams) titleText.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.topToolBarApplyBtnContainer);
        rightCancelText.setVisibility(View.GONE);
        backButtonContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAlbumIdChange(long albumId) {
        // Ignores notifications for an id that is no longer current. For example, a call with 5
        // while the current id is 7 leaves the title unchanged.
        if (StatusManager.getInstance().getCurrentAlbumId() != albumId) {
            return;
        }
        updateTitle(albumId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_bar, container, false);
        titleText = (TextView) view.findViewById(R.id.moduleTitle);
        // titleText must be bound before this call; otherwise updateTitle returns early and the
        // title is never filled.
        updateTitle(StatusManager.getInstance().getCurrentAlbumId());
        // Paired with the removal in onDestroyView, so the registration lasts only as long as the
        // view.
        StatusManager.getInstance().addAlbumIdChangeListener(this);
        (backButtonContainer = view.findViewById(R.id.topToolBarBackBtnContainer)).setOnClickListener(backClickListener);
        (backTextButton = view.findViewById(R.id.topToolBarBackTextBtn)).setOnClickListener(backClickListener);
        cameraButton = view.findViewById(R.id.topToolBarCameraBtn);
        (rightCancelText = (TextView) view.findViewById(R.id.topToolBarRightCancelText)).setOnClickListener(rightButtonClickListener);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        StatusManager.getInstance().removeAlbumIdChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-hides the button each time the fragment resumes while it is disabled; enabling it
        // does not show it here.
        if (!cameraButtonEnabled) {
            updateCameraButtonVisibility(false);
        }
    }

    /**
     * The cancel text's current role; PHOTO_VIEW reads it to lay out the right side of the bar.
     */
    public enum RightButtonAction {
        NONE,
        SELECT,
        CANCEL
    }

    /**
     * Receives the action that was current at the moment of the click.
     */
    public interface RightButtonListener {
        void onRightButtonClick(RightButtonAction action);
    }

    /**
     * Selects which combination of bar controls setViewType shows.
     */
    public enum ViewType {
        PHOTO_VIEW,
        ALBUM_VIEW,
        PHOTO_ZOOM_VIEW
    }
}
