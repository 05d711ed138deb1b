/*
 * Checks that a shown EdgeToEdgeDialogFragment pads its window's decor view by the system bar
 * insets it receives, and that it calls its dismiss listener when dismissed.
 */
package dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class EdgeToEdgeDialogFragmentTest {

    @Test
    public void shownDialogPadsForTheBarsAndReportsDismissal() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EdgeToEdgeDialogFragment fragment = new EdgeToEdgeDialogFragment();
        AtomicBoolean dismissed = new AtomicBoolean();
        // An AtomicBoolean holds the flag, because the lambda cannot assign a local variable.
        fragment.setDismissListener(dialog -> dismissed.set(true));
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        // show only commits a transaction. Executing the pending transactions and idling the main
        // looper lets the dialog exist before getDialog is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        View decor = fragment.getDialog().getWindow().getDecorView();
        // Insets of 50 at the top and 30 at the bottom are dispatched straight to the decor view,
        // and the padding is expected to equal them.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 50, 0, 30))
                .build();
        ViewCompat.dispatchApplyWindowInsets(decor, insets);
        assertEquals(50, decor.getPaddingTop());
        assertEquals(30, decor.getPaddingBottom());

        fragment.dismiss();
        // Idling again lets any work that dismissal posted to the main looper run before the flag
        // is read.
        ShadowLooper.idleMainLooper();
        assertTrue(dismissed.get());
    }
}
