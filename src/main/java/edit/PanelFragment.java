package edit;

import androidx.fragment.app.Fragment;

/**
 * Type of EditViewActivity's panelFragment field (a fragment the editor removes when it is set). No line of the
 * program calls a member of its own, so it holds none.
 */
public class PanelFragment extends Fragment {
}
