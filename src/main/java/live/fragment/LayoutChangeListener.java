/*
 * One-shot layout listener that hides a panel view after its first layout and queues the view's
 * slide-in animation behind the fragment's pending Completable.
 */
package live.fragment;

import android.view.View;

import com.pf.common.rx.hangup.RxHangUpCompletable;
import com.pf.common.utility.ConditionalGuards;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

public class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final LiveBaseFragment fragment;
    public ConditionalGuards.Condition hangUpHandle;

    public LayoutChangeListener(LiveBaseFragment fragment) {
        this.fragment = fragment;
        this.hangUpHandle = ConditionalGuards.fragmentCondition(fragment);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removing itself first keeps later layout passes from hiding the view and subscribing
        // again.
        v.removeOnLayoutChangeListener(this);
        v.setVisibility(View.INVISIBLE);
        // SlideInAction runs on the main thread once pendingSubject completes, unless the guard
        // hangs up first. Errors are dropped, and the subscription is handed to the fragment's
        // disposables.
        this.fragment.addDisposable(this.fragment.pendingSubject.observeOn(AndroidSchedulers.mainThread()).compose(RxHangUpCompletable.hangUp(this.hangUpHandle)).subscribe(new SlideInAction(this, v), Functions.emptyConsumer()));
    }
}
