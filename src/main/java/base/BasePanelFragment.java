package base;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The base of the edit screen's full-screen panel fragments (ValsavelPanel): a fragment that
 * names the activity it is attached to as its host.
 */
public abstract class BasePanelFragment extends Fragment {

    /** The activity that hosts the panel, or null while the fragment is detached. */
    @Nullable
    public FragmentActivity getHostActivity() {
        return getActivity();
    }
}
