package compare;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import viewer.ViewerInfo;

/**
 * The "before" image shown while the compare button is held: the activity puts this fragment in
 * its R.id.compareView container, builds the compare bitmap (the image without the current edit)
 * and hands it over with {@link #setCompareBitmap(Bitmap)}. The bitmap is drawn where the viewer
 * draws the image (the host's {@link ViewerInfo} matrix), and the host is told to hide its viewer
 * while the bitmap shows and to show it again on {@link #release()} / when the view goes away.
 * The bitmap stays the caller's: the fragment never recycles it.
 */
public class CompareFragment extends Fragment {

    /** What the fragment needs from the screen it compares on. */
    public interface Host {
        /** Where the viewer draws the image now; null draws the bitmap fit to the view. */
        @Nullable
        ViewerInfo getViewerInfo();

        /** comparing = the before image shows (the viewer may hide under it). */
        void onCompareStateChanged(boolean comparing, boolean makeupDataChanged);
    }

    /**
     * The same host under the names the emulation-removal screen uses: it hides its viewer while
     * comparing and tells its listeners the change came from compare.
     */
    public interface Callback extends Host {
        void onViewerVisibilityChanged(boolean isHidden, boolean fromCompare);

        @Override
        default void onCompareStateChanged(boolean comparing, boolean makeupDataChanged) {
            onViewerVisibilityChanged(comparing, true);
        }
    }

    @Nullable
    private Host host;
    @Nullable
    private ImageView imageView;
    @Nullable
    private Bitmap compareBitmap;
    private boolean showing;

    public void setHost(@Nullable Host host) {
        this.host = host;
    }

    public void setCallback(@Nullable Callback callback) {
        setHost(callback);
    }

    /**
     * The image as the session started (its first state's buffer) as a bitmap, built on the IO
     * scheduler. Fails when the session holds no state or buffer.
     */
    @NonNull
    public static Single<Bitmap> createCompareBitmap(@Nullable final SessionManager sessionManager) {
        return Single.fromCallable(() -> {
            if (sessionManager == null) {
                throw new IllegalStateException("no session to compare with");
            }
            SessionState state = sessionManager.getInitialState();
            ImageBufferWrapper buffer = state == null ? null : state.getImageBuffer();
            Bitmap bitmap = buffer == null ? null : buffer.toBitmap();
            if (bitmap == null) {
                throw new IllegalStateException("the session's first state has no image buffer");
            }
            return bitmap;
        }).subscribeOn(Schedulers.io());
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ImageView view = new ImageView(inflater.getContext());
        view.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView = view;
        if (compareBitmap != null) {
            show(compareBitmap);
        }
        return view;
    }

    /** Shows the before image (now, or once the view exists). */
    public void setCompareBitmap(@Nullable Bitmap bitmap) {
        compareBitmap = bitmap;
        if (bitmap == null) {
            hide();
        } else if (imageView != null) {
            show(bitmap);
        }
    }

    @Nullable
    public Bitmap getCompareBitmap() {
        return compareBitmap;
    }

    private void show(@NonNull Bitmap bitmap) {
        ImageView view = imageView;
        if (view == null) {
            return;
        }
        ViewerInfo info = host == null ? null : host.getViewerInfo();
        if (info != null && info.imageWidth > 0 && info.imageHeight > 0) {
            // The viewer's matrix maps image pixels; the bitmap may have another size.
            Matrix matrix = new Matrix();
            matrix.setScale(info.imageWidth / (float) bitmap.getWidth(),
                    info.imageHeight / (float) bitmap.getHeight());
            matrix.postConcat(info.matrix);
            view.setScaleType(ImageView.ScaleType.MATRIX);
            view.setImageMatrix(matrix);
        } else {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        view.setImageBitmap(bitmap);
        if (!showing) {
            showing = true;
            if (host != null) {
                host.onCompareStateChanged(true, false);
            }
        }
    }

    private void hide() {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        if (showing) {
            showing = false;
            if (host != null) {
                host.onCompareStateChanged(false, false);
            }
        }
    }

    /** Drops the bitmap from the view (without recycling it) and gives the viewer back. */
    public void release() {
        hide();
        compareBitmap = null;
    }

    @Override
    public void onDestroyView() {
        hide();
        imageView = null;
        super.onDestroyView();
    }
}
