package base;

import androidx.fragment.app.Fragment;

/**
 * The app's base fragment. Its flag sets name the four default buttons of the edit screen's
 * bottom bar (which of them shows).
 */
public abstract class BaseFragment extends Fragment {

    public static class ButtonFlags {
        public boolean first;
        public boolean second;
        public boolean third;
        public boolean fourth;
    }

    /** {@link ButtonFlags} under another name. */
    public static class Flags extends ButtonFlags {
    }
}
