package editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import page.BasePageFragment;

/**
 * A feature room's viewer page: the fragment that the removal and slim rooms add to their viewer
 * area (R.id.viewerLayout, above the bottom panel). The room hides or shows the page's view while
 * it works (setPageHidden). As a page it becomes the app's current page (Globals.pageHolder),
 * where the slim room's panel finds the page's viewer (ShapeBaseFragment.initViews).
 */
public class EditPage extends BasePageFragment {

    /** No child is attached to the page: the rooms add their panels beside it. */
    @Override
    public void attachChild(Fragment f) {
    }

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
