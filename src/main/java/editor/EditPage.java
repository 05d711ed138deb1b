package editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A feature room's viewer page: the fragment that the removal and slim rooms add to their viewer
 * area (R.id.viewerLayout, above the bottom panel). The room hides or shows the page's view while
 * it works (setPageHidden).
 */
public class EditPage extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** The page's view; null before the page is created or after it is destroyed. */
    public View getPageView() {
        return getView();
    }
}
