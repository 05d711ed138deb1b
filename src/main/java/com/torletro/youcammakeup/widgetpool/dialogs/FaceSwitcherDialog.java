/*
 * Shows a dialog over the photo where the user picks one of the detected faces or adds one by
 * hand, then reports the result to a DismissListener. On create it copies the face list, the
 * selected faces and the current index from FaceDataUnit. It then maps each face into window
 * coordinates over the pan-zoom viewer and gives the rectangles to the face view once the viewer
 * is ready. Tapping a face changes selectedIndex, and tapping empty space starts the add-face
 * flow, which opens the activity's manual-adjust dialog and appends the returned face. Apply
 * reports the local lists, while cancel or Back deletes the faces added here from the engine and
 * reports FaceDataUnit's lists.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKSelectFaceEvent;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.pf.common.AppContext;
import com.pf.common.android.DismissGuard;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ClickWrapper;
import com.pf.common.utility.Log;
import face.data.FaceData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import w.FaceSwitcherView;
import app.dialog.BaseDialog;
import widgetpool.panzoomview.BaseImageView;
import widgetpool.panzoomview.PanZoomView;

public class FaceSwitcherDialog extends BaseDialog
{
    /**
     * The reason given to DismissListener: USER_CANCELLED comes from the cancel button or the Back
     * key, and SELECT_FACE comes from the apply button.
     */
    public enum DismissType
    {
        USER_CANCELLED,
        SELECT_FACE,
    }

    protected DismissListener listener;
    public interface DismissListener {
        /**
         * faceIndex indexes into faceList. On apply all three arguments are the dialog's working
         * copies; on cancel they are read fresh from FaceDataUnit.
         */
        void onDismiss(final DismissType type, final int faceIndex, final List<FaceData> faceList, final List<FaceData> selectedFaceList);
    }

    private static final String TAG = "FaceSwitcherDialog";

    private final Handler handler = new Handler();

    /**
     * Working copies filled in loadFaceData. Faces added in this dialog are appended, so any
     * entries beyond FaceDataUnit's own count are the new ones that cancel removes from the
     * engine.
     */
    private final List<FaceData> faceList = new ArrayList<>();
    private final List<FaceData> selectedFaces = new ArrayList<>();
    /**
     * Index into faceList of the highlighted face. Taps update it, and after an add it points at
     * the last entry.
     */
    private int selectedIndex;
    /**
     * True while the manual-adjust dialog is open, which stops the dismiss guard from sending
     * another show event.
     */
    private boolean addingFace;
    private Bitmap image;
    private FaceSwitcherView faceView;
    private PanZoomView panZoomView;
    private View addFaceButton;

    private final DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(final DialogInterface di, final int keyCode, final KeyEvent event) {
            // Back is acted on at key-up only and is routed through cancelListener, so it also
            // removes added faces. Returning true consumes the key.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                cancelListener.onClick(null);
                return true;
            }
            return false;
        }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP: {
                    // A non-negative hit is used as a face index. Any other value counts as a tap
                    // on empty space and runs the add-face button's listener.
                    final int hit = faceView.faceAt(event.getX(), event.getY());

                    if (hit >= 0) {
                        faceView.setSelectedFacePosition(hit);
                        selectedIndex = hit;
                    }
                    else {
                        addFaceButton.performClick();
                    }
                }

                default: {
                    break;
                }
            }
            // Returning true for every action, including ACTION_DOWN, keeps the later events of
            // the gesture coming, so ACTION_UP is delivered here.
            return true;
        }
    };

    public FaceSwitcherDialog(Activity activity) {
        super(activity, R.layout.face_switcher);

        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.WindowNoAnimation);
        }

        // The guard's trigger sends the show event again unless a manual add is in progress.
        // dismissWithResult releases it.
        dismissGuard = new DismissGuard(activity)
        {
            @Override
            protected void onTrigger()
            {
                if (!addingFace) {
                    showSelector();
                }
            }
        };
    }

    public void setImage(final Bitmap indicatorImage)
    {
        image = indicatorImage;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Face data must load before initViews, because refreshFaceRects maps faceList and
        // highlights selectedIndex.
        super.onCreate(savedInstanceState);
        loadFaceData();
        initViews();
        sendShowEvent();
    }

    private void loadFaceData() {
        faceList.addAll(FaceDataUnit.getFaceList());
        selectedFaces.addAll(FaceDataUnit.getSelectedFaces());
        selectedIndex = FaceDataUnit.getCurrentFaceIndex();
    }

    private List<FaceData> getFaceList() {
        return faceList;
    }

    private static void sendShowEvent() {
        new YMKSelectFaceEvent.Builder(YMKSelectFaceEvent.Operation.SHOW).send();
    }

    private final DismissGuard dismissGuard;

    static void showSelector()
    {
        sendShowEvent();
    }

    private void initViews()
    {
        // The host activity must implement ClickWrapperHost, or this cast throws
        // ClassCastException.
        final ClickWrapper clickWrapper = ((ClickWrapper.ClickWrapperHost) getActivity()).getClickWrapper();

        panZoomView = (PanZoomView) findViewById(R.id.faceSwitcherPanZoomView);
        panZoomView.setDrawingImage(image);
        // faceView is still unassigned on this first call, so it takes the retry branch and posts
        // itself. The rectangles are set on a later loop, once faceView exists and the viewer is
        // ready.
        refreshFaceRects();

        faceView = (FaceSwitcherView) findViewById(R.id.faceSwitcherView);
        faceView.setOnTouchListener(touchListener);
        setOnKeyListener(keyListener);
        // The face view stays disabled until refreshFaceRects has supplied rectangles.
        faceView.setEnabled(false);

        final View cancelButton = findViewById(R.id.faceSwitcherActionBarCancelButton);
        final View applyButton = findViewById(R.id.faceSwitcherActionBarApplyButton);

        addFaceButton = findViewById(R.id.faceSwitcherActionBarAddFaceButton);
        addFaceButton.setVisibility(View.VISIBLE);
        applyButton.setOnClickListener(clickWrapper.wrap(applyListener));
        cancelButton.setOnClickListener(clickWrapper.wrap(cancelListener));
        addFaceButton.setOnClickListener(clickWrapper.wrap(addFaceListener));
        // This intent extra picks the title text and is false when absent.
        final boolean isMultiFastAndHasNotApplyLiveEffect = getActivity().getIntent().getBooleanExtra("HAIR_CAM_IS_MULTI_FACE_AND_HAS_NOT_APPLY_LIVE_EFFECT", false);
        final TextView selectTitle = (TextView)findViewById(R.id.faceSwitcherTitle);
        selectTitle.setText(isMultiFastAndHasNotApplyLiveEffect ? AppContext.getContext().getText(R.string.select_face_and_keep_hair_color) : AppContext.getContext().getText(R.string.face_view_display_desc_select));
    }

    private void refreshFaceRects()
    {
        // Retries through the handler on each loop, with no limit, until faceView is set and
        // panZoomView is ready.
        if (faceView != null && panZoomView.isReady()) {
            faceView.setFaces(
                calculateFaceRectangles2(panZoomView, panZoomView.getCurImageInfo()),
                selectedIndex);
            faceView.setEnabled(true);
        } else {
            // The viewer is not ready yet, try again on the next loop
            final Runnable refresher = new Runnable() {
                @Override
                public void run() {
                    refreshFaceRects();
                }
            };
            handler.post(refresher);
        }
    }

    public void setDismissListener(final DismissListener listener) {
        this.listener = listener;
    }

    /**
     * Treats each rectangle from convertFacesToView as an offset from the viewer centre and scales
     * it by the matrix X scale. For example, width 1000, MTRANS_X 10 and scale 2 give centre X 500
     * + 20 = 520, so a face left of -50 lands at 520 - 100 = 420.
     */
    private List<RectF> calculateFaceRectangles2(final View viewer, final BaseImageView.ImageInfo viewerInfo) {
        final List<RectF> rects = new ArrayList<>();

        // Getting viewer's offset in window and calculating top margin in the dialog
        final int[] deviceLoc = new int[2];
        viewer.getLocationInWindow(deviceLoc);
        final int topMargin = deviceLoc[1];

        if (viewerInfo == null) {
            Log.d(TAG, "FaceSwitcherDialog::calculateFaceRectangles(), error. viewerInfo == null");
        }
        // A null viewerInfo is logged first and then throws NullPointerException here.
        Objects.requireNonNull(viewerInfo);

        List<FaceData> image2ScreenFaceList = VenusHelper.convertFacesToView(viewerInfo.image, viewerInfo.view, getFaceList(), viewerInfo.orientation);

        final float[] matrixValues = new float[9];
        viewerInfo.matrix.getValues(matrixValues);
        // The X scale is applied to both axes.
        final float viewerZoomRatio = matrixValues[Matrix.MSCALE_X];
        final float viewerCenterX = viewer.getWidth() / 2.0f + matrixValues[Matrix.MTRANS_X] * viewerZoomRatio;
        // topMargin shifts the Y coordinates by the viewer's vertical offset in the window. No
        // horizontal offset is added.
        final float viewerCenterY = viewer.getHeight() / 2.0f + matrixValues[Matrix.MTRANS_Y] * viewerZoomRatio + topMargin;

        for(final FaceData detectedFace : image2ScreenFaceList) {
            rects.add(new RectF(
                    viewerCenterX + detectedFace.getFaceRect().getLeft() * viewerZoomRatio,
                    viewerCenterY + detectedFace.getFaceRect().getTop() * viewerZoomRatio,
                    viewerCenterX + detectedFace.getFaceRect().getRight() * viewerZoomRatio,
                    viewerCenterY + detectedFace.getFaceRect().getBottom() * viewerZoomRatio
            ));
        }

        return rects;
    }

    private final View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Log.d(TAG, "click apply button. current face index: " + selectedIndex + ", face list size: " + faceList.size());
            new YMKSelectFaceEvent.Builder(YMKSelectFaceEvent.Operation.CONFIRM).send();
            // Reports the working copies, including any faces added during this session.
            closeDialog(DismissType.SELECT_FACE, selectedIndex, faceList, selectedFaces);
        }
    };

    private void closeDialog(final DismissType type, final int faceIndex, final List<FaceData> faceList, final List<FaceData> selectedFaces) {
        Log.d(TAG, "closeDialog, type: " + type + ", face index: " + faceIndex + ", face list size: " + faceList.size());
        dismissWithResult(type, faceIndex, faceList, selectedFaces);
    }

    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Log.d(TAG, "click cancel button. current face index: " + selectedIndex + ", face list size: " + faceList.size());
            new YMKSelectFaceEvent.Builder(YMKSelectFaceEvent.Operation.CANCEL).send();
            deleteUnwantedFaces();
            // Reports FaceDataUnit's state rather than the local copies, so selection changes made
            // here are discarded.
            closeDialog(DismissType.USER_CANCELLED, FaceDataUnit.getCurrentFaceIndex(), FaceDataUnit.getFaceList(), FaceDataUnit.getSelectedFaces());
        }

        // Removes the faces added in this dialog from the engine
        private void deleteUnwantedFaces() {
            // Example: FaceDataUnit holds 2 faces and faceList holds 4, so faces at index 3 and
            // then 2 are deleted from the engine.
            final int facelistSize = faceList.size();
            final int orignalFaceListSize = FaceDataUnit.getFaceList().size();
            if (facelistSize > FaceDataUnit.getFaceList().size()) {
                for (int i = facelistSize - 1; i >= orignalFaceListSize; --i) {
                    final boolean ret = VenusHelper.getVenusProxy().deleteFaceInfo(faceList.get(i).getFaceRect());
                    Log.d(TAG, "deleteUnWantedFaceInfoFromVenus ret: " + ret);
                }
            }
        }
    };

    private final View.OnClickListener addFaceListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Does nothing if the access check on the activity fails.
            if(!AccessChecker.check(getActivity()).pass()) {
                return;
            }

            // Adding works only when the host is an EditViewActivity; for other hosts the click
            // does nothing.
            if(getActivity() instanceof EditViewActivity) {
                switch(v.getId()) {
                    case R.id.faceSwitcherActionBarAddFaceButton: {
                        new YMKSelectFaceEvent.Builder(YMKSelectFaceEvent.Operation.ADD_FACE_ICON).send();
                        break;
                    }

                    case R.id.faceSwitcherView: {
                        new YMKSelectFaceEvent.Builder(YMKSelectFaceEvent.Operation.CLICK_TO_ADD_FACE).send();
                        break;
                    }
                }
                // Set before the manual dialog opens so the guard's trigger skips the show event
                // in the meantime. faceList.size() is passed as the new face's index.
                addingFace = true;
                ((EditViewActivity) getActivity()).showManualAdjustDialog(faceList.size(), null, new ManualAdjustDialog.ManualAdjustListener() {
                    @Override
                    public void onCancel() {
                        addingFace = false;
                        showSelector();
                    }

                    @Override
                    public void onFaceAdded(final FaceData face) {
                        // An invalid rectangle is dropped and addingFace is left unchanged. The
                        // toast appears only in debuggable builds.
                        if (!FaceDataUnit.isValidRect(face.getFaceRect())) {
                            if (AppContext.isDebuggable() && AccessChecker.check(getActivity()).pass())
                            {
                                ((BaseFragmentActivity)getActivity()).showToastMessage("invalid faceRect");
                            }
                            return;
                        } else {
                            addingFace = false;
                            showSelector();
                            faceList.add(face);
                            selectedFaces.add(face);
                            // The new face becomes the selection, and the refresh redraws every
                            // rectangle with it highlighted.
                            selectedIndex = faceList.size() - 1;
                            refreshFaceRects();
                        }
                    }
                });
            }
        }
    };

    @Override
    @Deprecated
    public void dismiss() {
        // The plain dismiss is blocked, so closing goes through dismissWithResult and the listener
        // always gets a result.
        throw new UnsupportedOperationException();
    }

    private void dismissWithResult(final DismissType type, final int faceIndex, final List<FaceData> faceList, final List<FaceData> selectedFaces) {
        // Closes the window, then releases the guard, then notifies the listener if one is set.
        super.dismiss();
        dismissGuard.release();
        if (listener != null) {
            listener.onDismiss(type, faceIndex, faceList, selectedFaces);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Consumes every touch that reaches the dialog itself.
        return true;
    }
}
