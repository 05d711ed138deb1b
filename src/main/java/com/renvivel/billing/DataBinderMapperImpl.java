/*
 * Resolves a data-binding object for an inflated layout. It maps the layout resource ID to a small
 * index, checks the root view's tag, and then constructs the matching binding class. getDataBinder
 * reads viewIdToLayoutIndex, switches on the index and compares the view tag with the
 * "layout/<name>_0" string of the same layout, while getLayoutId goes the other way, from a tag
 * string to a layout ID, through LayoutTagMap. Both tables are static, filled once when their
 * class loads, and shared by every call, and collectDependencies adds the androidx base adapters
 * mapper alongside this one.
 */
package com.renvivel.billing;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.databinding2.AlertDialogBindingImpl;
import app.databinding2.BindAccountBindingImpl;
import databinding.BottomSheetSignUpTestbedLayoutBindingImpl;
import app.databinding2.BulletItemBindingImpl;
import app.databinding2.CreditHistoryBindingImpl;
import app.databinding2.CreditItemBindingImpl;
import app.databinding2.CreditSettingsBinding;
import app.databinding2.EmailVerificationBindingImpl;
import app.databinding2.ListItemBinding;
import app.databinding2.PreferenceCategoryBinding;
import app.databinding2.PremiumBannerDescBinding;
import app.databinding2.PremiumBannerPlanBinding;
import app.databinding2.ProfileEditBindingImpl;
import app.databinding2.SettingsBindingImpl;
import app.databinding2.SettingsBindingImpl2;
import app.databinding2.SettingsMyCreditBindingImpl;
import app.databinding2.SettingsProfileBindingImpl;
import app.databinding2.SignUpBindingImpl;
import app.databinding2.SignUpBindingImpl2;
import app.databinding2.SignUpOptionsBindingImpl;
import app.databinding2.SignUpVerificationItemBindingImpl;
import app.databinding2.ToggleRowBindingImpl;
import app.databinding2.TutorialDialogBindingImpl;
import app.databinding2.VerificationCodeBindingImpl;
import app.databinding2.WarningBindingImpl;


/**
 * Supporting a new layout takes three matching edits: an index entry in viewIdToLayoutIndex, a
 * case in the single-view getDataBinder that checks the tag and builds the binding, and a tag
 * entry in LayoutTagMap. A layout left out of the index table makes getDataBinder return null for
 * it even if the other two edits exist.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keys are layout resource IDs, not view IDs, and values run from 1 to 25. The value 0 is
     * never stored, because SparseIntArray.get returns 0 for a missing key and getDataBinder reads
     * 0 as a layout this mapper does not handle. The initial capacity of 25 matches the number of
     * entries.
     */
    public static final SparseIntArray viewIdToLayoutIndex = new SparseIntArray(25);

    static {
        // Each index here must equal the case number in getDataBinder that builds this layout's
        // binding. Renumbering one side without the other pairs a layout with another layout's tag
        // string, so a correctly tagged view would throw IllegalArgumentException at bind time.
        viewIdToLayoutIndex.put(R.layout.bind_account_dialog, 1);
        viewIdToLayoutIndex.put(R.layout.bottom_sheet_sign_up_fragment_layout, 2);
        viewIdToLayoutIndex.put(R.layout.bottom_sheet_sign_up_testbed_layout, 3);
        viewIdToLayoutIndex.put(R.layout.complete_profile_dialog, 4);
        viewIdToLayoutIndex.put(R.layout.credit_history_item_layout, 5);
        viewIdToLayoutIndex.put(R.layout.credit_history_list_layout, 6);
        viewIdToLayoutIndex.put(R.layout.credit_settings_layout, 7);
        viewIdToLayoutIndex.put(R.layout.credit_tutorial_dialog, 8);
        viewIdToLayoutIndex.put(R.layout.settings_account_manager, 9);
        viewIdToLayoutIndex.put(R.layout.settings_my_credit, 10);
        viewIdToLayoutIndex.put(R.layout.settings_my_credit_history, 11);
        viewIdToLayoutIndex.put(R.layout.settings_preference_item_layout, 12);
        viewIdToLayoutIndex.put(R.layout.settings_preference_list_layout, 13);
        viewIdToLayoutIndex.put(R.layout.settings_preference_switch_item_layout, 14);
        viewIdToLayoutIndex.put(R.layout.settings_profile, 15);
        viewIdToLayoutIndex.put(R.layout.settings_warning_banner, 16);
        viewIdToLayoutIndex.put(R.layout.sign_up_email_layout, 17);
        viewIdToLayoutIndex.put(R.layout.sign_up_email_main_layout, 18);
        viewIdToLayoutIndex.put(R.layout.sign_up_entrance_layout, 19);
        viewIdToLayoutIndex.put(R.layout.sign_up_verification_item_layout, 20);
        viewIdToLayoutIndex.put(R.layout.sign_up_verification_layout, 21);
        viewIdToLayoutIndex.put(R.layout.text_with_bullet, 22);
        viewIdToLayoutIndex.put(R.layout.yce_alert_dialog, 23);
        viewIdToLayoutIndex.put(R.layout.ycp_banner, 24);
        viewIdToLayoutIndex.put(R.layout.ycp_banner_subscribed, 25);
    }

    /**
     * Returns a new list on each call holding only the mapper from the androidx data binding base
     * adapters package, sized 1 for that single entry.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Finds the binding for one root view. Example: a layoutId equal to
     * R.layout.credit_settings_layout looks up index 7, and case 7 then requires the tag
     * "layout/credit_settings_layout_0" and returns a new SettingsBindingImpl. The same layout
     * with any other tag throws IllegalArgumentException naming the received tag, and a layoutId
     * absent from the table skips the switch and returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A missing key reads as 0, so an unknown layout fails the next check instead of throwing.
        int localizedLayoutId = viewIdToLayoutIndex.get(layoutId);
        // The tag is only read for layouts this mapper knows; for any other layout the method
        // returns null without touching the view.
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A known layout whose root has no tag is an error rather than a miss, so the caller
            // gets an exception instead of null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case calls equals on a string literal, so a tag that is not a String with
            // exactly that text fails the match and throws IllegalArgumentException.
            switch (localizedLayoutId) {
                case 1: {
                    if ("layout/bind_account_dialog_0".equals(tag)) {
                        return new BindAccountBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for bind_account_dialog is invalid. Received: " + tag);
                }
                case 2: {
                    if ("layout/bottom_sheet_sign_up_fragment_layout_0".equals(tag)) {
                        // This layout gets SignUpBindingImpl, while case 18 builds the separate
                        // class SignUpBindingImpl2 for sign_up_email_main_layout.
                        return new SignUpBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for bottom_sheet_sign_up_fragment_layout is invalid. Received: " + tag);
                }
                case 3: {
                    if ("layout/bottom_sheet_sign_up_testbed_layout_0".equals(tag)) {
                        return new BottomSheetSignUpTestbedLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for bottom_sheet_sign_up_testbed_layout is invalid. Received: " + tag);
                }
                case 4: {
                    if ("layout/complete_profile_dialog_0".equals(tag)) {
                        return new ProfileEditBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for complete_profile_dialog is invalid. Received: " + tag);
                }
                case 5: {
                    if ("layout/credit_history_item_layout_0".equals(tag)) {
                        return new CreditItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for credit_history_item_layout is invalid. Received: " + tag);
                }
                case 6: {
                    if ("layout/credit_history_list_layout_0".equals(tag)) {
                        return new CreditHistoryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for credit_history_list_layout is invalid. Received: " + tag);
                }
                case 7: {
                    if ("layout/credit_settings_layout_0".equals(tag)) {
                        // credit_settings_layout is bound by SettingsBindingImpl, while
                        // settings_account_manager in case 9 gets SettingsBindingImpl2.
                        return new SettingsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for credit_settings_layout is invalid. Received: " + tag);
                }
                case 8: {
                    if ("layout/credit_tutorial_dialog_0".equals(tag)) {
                        return new TutorialDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for credit_tutorial_dialog is invalid. Received: " + tag);
                }
                case 9: {
                    if ("layout/settings_account_manager_0".equals(tag)) {
                        return new SettingsBindingImpl2(component, view);
                    }
                    throw new IllegalArgumentException("The tag for settings_account_manager is invalid. Received: " + tag);
                }
                case 10: {
                    if ("layout/settings_my_credit_0".equals(tag)) {
                        return new SettingsMyCreditBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for settings_my_credit is invalid. Received: " + tag);
                }
                case 11: {
                    if ("layout/settings_my_credit_history_0".equals(tag)) {
                        // The class built for settings_my_credit_history is CreditSettingsBinding,
                        // while credit_settings_layout in case 7 uses SettingsBindingImpl. When
                        // changing a case, match it by the layout name in the tag, not by the
                        // binding class name.
                        return new CreditSettingsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for settings_my_credit_history is invalid. Received: " + tag);
                }
                case 12: {
                    if ("layout/settings_preference_item_layout_0".equals(tag)) {
                        return new ListItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for settings_preference_item_layout is invalid. Received: " + tag);
                }
                case 13: {
                    if ("layout/settings_preference_list_layout_0".equals(tag)) {
                        return new PreferenceCategoryBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for settings_preference_list_layout is invalid. Received: " + tag);
                }
                case 14: {
                    if ("layout/settings_preference_switch_item_layout_0".equals(tag)) {
                        return new ToggleRowBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for settings_preference_switch_item_layout is invalid. Received: " + tag);
                }
                case 15: {
                    if ("layout/settings_profile_0".equals(tag)) {
                        return new SettingsProfileBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for settings_profile is invalid. Received: " + tag);
                }
                case 16: {
                    if ("layout/settings_warning_banner_0".equals(tag)) {
                        return new WarningBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for settings_warning_banner is invalid. Received: " + tag);
                }
                case 17: {
                    if ("layout/sign_up_email_layout_0".equals(tag)) {
                        return new EmailVerificationBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for sign_up_email_layout is invalid. Received: " + tag);
                }
                case 18: {
                    if ("layout/sign_up_email_main_layout_0".equals(tag)) {
                        return new SignUpBindingImpl2(component, view);
                    }
                    throw new IllegalArgumentException("The tag for sign_up_email_main_layout is invalid. Received: " + tag);
                }
                case 19: {
                    if ("layout/sign_up_entrance_layout_0".equals(tag)) {
                        return new SignUpOptionsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for sign_up_entrance_layout is invalid. Received: " + tag);
                }
                case 20: {
                    if ("layout/sign_up_verification_item_layout_0".equals(tag)) {
                        return new SignUpVerificationItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for sign_up_verification_item_layout is invalid. Received: " + tag);
                }
                case 21: {
                    if ("layout/sign_up_verification_layout_0".equals(tag)) {
                        return new VerificationCodeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for sign_up_verification_layout is invalid. Received: " + tag);
                }
                case 22: {
                    if ("layout/text_with_bullet_0".equals(tag)) {
                        return new BulletItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for text_with_bullet is invalid. Received: " + tag);
                }
                case 23: {
                    if ("layout/yce_alert_dialog_0".equals(tag)) {
                        return new AlertDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for yce_alert_dialog is invalid. Received: " + tag);
                }
                case 24: {
                    if ("layout/ycp_banner_0".equals(tag)) {
                        return new PremiumBannerDescBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for ycp_banner is invalid. Received: " + tag);
                }
                case 25: {
                    if ("layout/ycp_banner_subscribed_0".equals(tag)) {
                        return new PremiumBannerPlanBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for ycp_banner_subscribed is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layouts missing from viewIdToLayoutIndex, because each stored index
        // from 1 to 25 has a case, and every case either returns or throws.
        return null;
    }

    /**
     * Handles a layout whose root is several views by checking the tag of the first view only. For
     * a known layout whose first view has no tag it throws RuntimeException. In every other case,
     * including a null or empty array, it returns null, since no binding is constructed here.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // This check comes first so that views[0] below cannot throw on a null or empty array.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = viewIdToLayoutIndex.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Reverse lookup used when only the tag is known. Example: "layout/settings_profile_0" yields
     * R.layout.settings_profile, which viewIdToLayoutIndex maps to 15, while a null or unlisted
     * tag yields 0.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = LayoutTagMap.layoutTagIds.get(tag);
        // Unboxing a null Integer would throw NullPointerException, so a tag missing from the map
        // becomes 0 before the int is returned.
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Holds the tag-to-layout table for getLayoutId. Its 25 keys are the same strings the switch
     * in getDataBinder compares against, so a tag changed in one place must be changed in the
     * other. Because the map is in its own nested class, it is filled when LayoutTagMap is first
     * used rather than when the outer class loads.
     */
    public static class LayoutTagMap {
        public static final HashMap<String, Integer> layoutTagIds = new HashMap<String, Integer>(25);

        static {
            // The "_0" suffix is part of each key, so a tag string without it finds nothing and
            // getLayoutId returns 0.
            layoutTagIds.put("layout/bind_account_dialog_0", R.layout.bind_account_dialog);
            layoutTagIds.put("layout/bottom_sheet_sign_up_fragment_layout_0", R.layout.bottom_sheet_sign_up_fragment_layout);
            layoutTagIds.put("layout/bottom_sheet_sign_up_testbed_layout_0", R.layout.bottom_sheet_sign_up_testbed_layout);
            layoutTagIds.put("layout/complete_profile_dialog_0", R.layout.complete_profile_dialog);
            layoutTagIds.put("layout/credit_history_item_layout_0", R.layout.credit_history_item_layout);
            layoutTagIds.put("layout/credit_history_list_layout_0", R.layout.credit_history_list_layout);
            layoutTagIds.put("layout/credit_settings_layout_0", R.layout.credit_settings_layout);
            layoutTagIds.put("layout/credit_tutorial_dialog_0", R.layout.credit_tutorial_dialog);
            layoutTagIds.put("layout/settings_account_manager_0", R.layout.settings_account_manager);
            layoutTagIds.put("layout/settings_my_credit_0", R.layout.settings_my_credit);
            layoutTagIds.put("layout/settings_my_credit_history_0", R.layout.settings_my_credit_history);
            layoutTagIds.put("layout/settings_preference_item_layout_0", R.layout.settings_preference_item_layout);
            layoutTagIds.put("layout/settings_preference_list_layout_0", R.layout.settings_preference_list_layout);
            layoutTagIds.put("layout/settings_preference_switch_item_layout_0", R.layout.settings_preference_switch_item_layout);
            layoutTagIds.put("layout/settings_profile_0", R.layout.settings_profile);
            layoutTagIds.put("layout/settings_warning_banner_0", R.layout.settings_warning_banner);
            layoutTagIds.put("layout/sign_up_email_layout_0", R.layout.sign_up_email_layout);
            layoutTagIds.put("layout/sign_up_email_main_layout_0", R.layout.sign_up_email_main_layout);
            layoutTagIds.put("layout/sign_up_entrance_layout_0", R.layout.sign_up_entrance_layout);
            layoutTagIds.put("layout/sign_up_verification_item_layout_0", R.layout.sign_up_verification_item_layout);
            layoutTagIds.put("layout/sign_up_verification_layout_0", R.layout.sign_up_verification_layout);
            layoutTagIds.put("layout/text_with_bullet_0", R.layout.text_with_bullet);
            layoutTagIds.put("layout/yce_alert_dialog_0", R.layout.yce_alert_dialog);
            layoutTagIds.put("layout/ycp_banner_0", R.layout.ycp_banner);
            layoutTagIds.put("layout/ycp_banner_subscribed_0", R.layout.ycp_banner_subscribed);
        }
    }
}
