/*
 * Action run when the fragment's pending Completable finishes. It plays the
 * panel_slide_fade_in_top animator on the view that LayoutChangeListener hid, with an
 * AnimationEndListener attached.
 */
package live.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import app.ui.DeviceCheck;
import io.reactivex.functions.Action;

public class SlideInAction implements Action {

    public final LayoutChangeListener layoutListener;
    public final View view;

    public SlideInAction(LayoutChangeListener layoutChangeListener, View v) {
        this.layoutListener = layoutChangeListener;
        this.view = v;
    }

    @Override
    public void run() {
        // Uses the fragment's activity as context, so the fragment must still be attached when the
        // action runs.
        Animator animator = AnimatorInflater.loadAnimator(this.layoutListener.fragment.getActivity(), R.animator.panel_slide_fade_in_top);
        animator.setTarget(this.view);
        animator.addListener(new AnimationEndListener(this));
        DeviceCheck.instantAnimator(animator).start();
        // Restores visibility after LayoutChangeListener set the view INVISIBLE.
        this.view.setVisibility(View.VISIBLE);
    }
}
