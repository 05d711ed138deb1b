/*
 * Holds the seven views of the launcher layout: the root ConstraintLayout, two button layouts (one
 * an ObservableRelativeLayout), two ImageViews and two TextViews. The constructor only stores the
 * views it is given. A subclass must find them and pass them in parameter order, and no binding
 * logic lives here.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class LauncherBaseBinding extends ViewDataBinding {

    // views
    @NonNull
    public final ImageView cameraImage;
    @NonNull
    public final TextView cameraMakeupTextView;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final RelativeLayout launcherMakeupCamBtn;
    @NonNull
    public final com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout launcherNaturalMakeupBtn;
    @NonNull
    public final ImageView photoMakeupImage;
    @NonNull
    public final TextView photoMakeupTextView;

    public LauncherBaseBinding(final Object bindingComponent, final View root, final int localFieldCount
        , final ImageView cameraImage
        , final TextView cameraMakeupTextView
        , final ConstraintLayout rootLayout
        , final RelativeLayout launcherMakeupCamBtn
        , final com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout launcherNaturalMakeupBtn
        , final ImageView photoMakeupImage
        , final TextView photoMakeupTextView
        ) {
        // localFieldCount tells the base class how many observable fields to track; the shown
        // subclass passes 0.
        super(bindingComponent, root, localFieldCount);
        this.cameraImage = cameraImage;
        this.cameraMakeupTextView = cameraMakeupTextView;
        this.rootLayout = rootLayout;
        this.launcherMakeupCamBtn = launcherMakeupCamBtn;
        this.launcherNaturalMakeupBtn = launcherNaturalMakeupBtn;
        this.photoMakeupImage = photoMakeupImage;
        this.photoMakeupTextView = photoMakeupTextView;
    }

}
