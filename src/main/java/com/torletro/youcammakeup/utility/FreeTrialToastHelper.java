package com.torletro.youcammakeup.utility;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import appcontext.ContextHolder;

import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;

/**
 * Inserts a fake toast view for the free trial into a container already in the layout.
 */
public class FreeTrialToastHelper {
    /**
     * The activity layout must contain a view with id freeTrialFakeToastContainer.
     *
     * @param activity A valid activity
     * @return null if insertion failed, else the container
     */
    @Nullable
    public static ViewGroup addFakeToastToActivity(@Nullable Activity activity) {
        // Dead or finishing activities are skipped, so nothing is inflated into them.
        if (!ConditionalGuards.isActivityAlive(activity)) {
            return null;
        }

        // Check header view
        final ViewGroup container = (ViewGroup) activity.findViewById(R.id.freeTrialFakeToastContainer);
        if (container == null) {
            // There is no header view in the layout
            return null;
        }

        // Create and return
        final View child = LayoutInflater.from(activity).inflate(R.layout.free_trial_fake_toast_b, container, false);
        if (child == null) {
            return null;
        }
        setPremiumButtonText(child);

        // Each call adds another child, so repeated calls stack toasts in the container.
        container.addView(child);

        return container;
    }

    /**
     * The fragment layout must contain a view with id freeTrialFakeToastContainer.
     *
     * @param fragment A valid fragment
     * @return null if insertion failed, else the container
     */
    @Nullable
    public static ViewGroup addFakeToastToFragment(@Nullable Fragment fragment, View parentView) {
        if (!ConditionalGuards.isFragmentAdded(fragment)) {
            return null;
        }

        // Check header view
        View root = parentView != null ? parentView : fragment.requireView();
        final ViewGroup container = (ViewGroup) root.findViewById(R.id.freeTrialFakeToastContainer);
        if (container == null) {
            // There is no header view in the layout
            return null;
        }

        // Create and return
        final View child = LayoutInflater.from(fragment.getContext()).inflate(R.layout.free_trial_fake_toast_b, container, false);
        if (child == null) {
            return null;
        }
        setPremiumButtonText(child);

        container.addView(child);

        return container;
    }

    /**
     * you can use this for caching the text if needed.
     */
    public static String getTryoutToastText(int timeLeft) {
        final Context context = ContextHolder.getContext();
        if (timeLeft <= 1) {
            return context.getString(R.string.tryout_time_toast_group_b, Math.max(timeLeft, 0));
        } else {
            return context.getString(R.string.tryout_times_toast_group_b, timeLeft);
        }
    }
    
    private static void setPremiumButtonText(View child) {
        final Context context = ContextHolder.getContext();
        final TextView premiumBtn = (TextView) child.findViewById(R.id.freeTrialFakeToastPremiumButton);
        if (premiumBtn != null) {
            // The button reads "unlock premium" when any pro SKU exists, and "free trial"
            // otherwise.
            premiumBtn.setText(context.getString(IAPPrefHelper.hasAnyProSku() ? R.string.free_trial_unlock_premium_button : R.string.free_trial_free_trial_button));
        }
    }
}
