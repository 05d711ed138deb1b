/*
 * Declares the views of a card that holds a title, an image, a guideline and a video player view
 * inside a CardView, plus the click handler variable. The view fields are final and set once in
 * the constructor. mEventHandler stays mutable and is read by VideoCardBindingImpl only when a
 * click arrives, so whatever value it holds at that moment decides what the click does.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.utility.DomainClickHandler;
import com.google.android.exoplayer2.ui.PlayerView;

public abstract class VideoCardBinding extends ViewDataBinding {
    @Bindable
    public DomainClickHandler mEventHandler;

    @NonNull
    public final CardView mCardView;

    @NonNull
    public final AppCompatTextView mTitleView;

    @NonNull
    public final ImageView mImageView;

    @NonNull
    public final Guideline mGuideline;

    @NonNull
    public final PlayerView mPlayerView;

    public VideoCardBinding(Object _bindingComponent,
                            View _root,
                            int _localFieldCount,
                            CardView mCardView,
                            AppCompatTextView mTitleView,
                            ImageView mImageView,
                            Guideline mGuideline,
                            PlayerView mPlayerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.mCardView = mCardView;
        this.mTitleView = mTitleView;
        this.mImageView = mImageView;
        this.mGuideline = mGuideline;
        this.mPlayerView = mPlayerView;
    }
}
