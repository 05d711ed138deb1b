/*
 * Declares the abstract binding for a featured launcher card: six view fields plus two bindable
 * inputs, the LauncherBannerItem shown and the DomainClickHandler that receives clicks. Callers
 * inflate it through the static methods and supply both inputs through the abstract setters, which
 * the concrete subclass implements to record dirty state and schedule a rebind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.utility.DomainClickHandler;
import com.google.android.exoplayer2.ui.PlayerView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import launcher.LauncherBannerItem;

public abstract class ItemLauncherFeaturedBinding extends ViewDataBinding {

    @NonNull
    public final CardView cardRoot;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final ImageView cardImage;

    @NonNull
    public final ImageView premiumIcon;

    @NonNull
    public final ImageView cardLabel;

    @NonNull
    public final PlayerView videoPlayer;

    /**
     * Read directly by the subclass during binding and at click time; assign it through
     * setFeaturedItem so that a rebind is scheduled.
     */
    @Bindable
    public LauncherBannerItem featuredItem;

    /**
     * May stay null, in which case the subclass ignores clicks.
     */
    @Bindable
    public DomainClickHandler clickHandler;

    /**
     * View parameters are matched by position, and several share the ImageView type, so the
     * subclass must pass them in this order; a swap would still compile.
     */
    public ItemLauncherFeaturedBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                          CardView cardRoot, AppCompatTextView titleText, ImageView cardImage, ImageView premiumIcon, ImageView cardLabel, PlayerView videoPlayer)
    {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardRoot = cardRoot;
        this.titleText = titleText;
        this.cardImage = cardImage;
        this.premiumIcon = premiumIcon;
        this.cardLabel = cardLabel;
        this.videoPlayer = videoPlayer;
    }

    public abstract void setFeaturedItem(@Nullable LauncherBannerItem item);

    public abstract void setClickHandler(@Nullable DomainClickHandler clickHandler);

    @NonNull
    public static ItemLauncherFeaturedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot)
    {
        // Delegates with the default component from DataBindingUtil.
        return inflateInternal(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    @Deprecated
    public static ItemLauncherFeaturedBinding inflateInternal(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component)
    {
        // The cast requires the item_launcher_featured layout to resolve to a subclass of this
        // type.
        return (ItemLauncherFeaturedBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_launcher_featured, root, attachToRoot, component);
    }

}
