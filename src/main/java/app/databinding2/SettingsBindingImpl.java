/*
 * Builds the settings screen binding from a 20-slot view array in which eight slots are bindings
 * of included layouts. The constructor casts the slots into fields, links each included binding to
 * this one and marks everything dirty. After that, a change reported by an included binding
 * reaches onFieldChange, which sets that child's bit in dirtyFlags. invalidateAll and
 * hasPendingBindings fan out to all eight children. executeBindings clears this binding's flags
 * and then executes each child, so the whole screen rebinds in one pass.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvivel.credit.ui.MyNestedScrollView;

import app.resources2.BillingState;

public class SettingsBindingImpl extends SettingsBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;

    static {
        // Twenty slots cover the root, three containers, eight included layouts and eight plain
        // views with ids, at indices 0 to 19.
        includedLayouts = new ViewDataBinding.IncludedLayouts(20);
        // Includes placed inside the view at slot 1: the warning banner, profile, my-credit and
        // account-manager layouts land in slots 4, 5, 8 and 11, in the same order as the layout
        // ids.
        includedLayouts.setIncludes(1,
                new String[]{"settings_warning_banner", "settings_profile", "settings_my_credit", "settings_account_manager"},
                new int[]{4, 5, 8, 11},
                new int[]{R.layout.settings_warning_banner, R.layout.settings_profile,
                        R.layout.settings_my_credit, R.layout.settings_account_manager});
        // The two banner layouts inside the slot 2 footer take slots 6 and 7.
        includedLayouts.setIncludes(2,
                new String[]{"ycp_banner", "ycp_banner_subscribed"},
                new int[]{6, 7},
                new int[]{R.layout.ycp_banner, R.layout.ycp_banner_subscribed});
        // The preference list and item layouts inside the slot 3 container take slots 9 and 10.
        includedLayouts.setIncludes(3,
                new String[]{"settings_preference_list_layout", "settings_preference_item_layout"},
                new int[]{9, 10},
                new int[]{R.layout.settings_preference_list_layout, R.layout.settings_preference_item_layout});
    }

    @Nullable
    public static final SparseIntArray viewsWithIds;

    static {
        // Plain views found by id fill the remaining slots 12 to 19; each slot must be unique and
        // less than 20, the array size passed to mapBindings.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.creditSettingsCloseBtn, 12);
        viewsWithIds.put(R.id.scrollView, 13);
        viewsWithIds.put(R.id.divider, 14);
        viewsWithIds.put(R.id.premiumBannerPP, 15);
        viewsWithIds.put(R.id.premiumBannerToS, 16);
        viewsWithIds.put(R.id.preferenceItemsLayout, 17);
        viewsWithIds.put(R.id.signUpHintContainer, 18);
        viewsWithIds.put(R.id.signUpHint, 19);
    }

    /**
     * Bits 0x1 to 0x80 each mark a change in one included binding, matching local field ids 0 to
     * 7, and 0x100 marks a full invalidation. The initial -1 sets every bit until the
     * constructor's invalidateAll runs.
     */
    public long dirtyFlags = -1L;

    public SettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, includedLayouts, viewsWithIds));
    }

    public SettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 here is the number of local fields, one per included binding, which is why
        // onFieldChange handles ids 0 to 7.
        super(bindingComponent, root, 8
                , (SettingsBinding2)bindings[11]
                , (ImageView)bindings[12]
                , (View)bindings[14]
                , (SettingsMyCreditBinding)bindings[8]
                , (LinearLayout)bindings[17]
                , (LayoutWithGuidelinesBinding)bindings[6]
                , (AppCompatTextView)bindings[15]
                , (PremiumBannerPlanBase)bindings[7]
                , (AppCompatTextView)bindings[16]
                , (SettingsProfileBinding)bindings[5]
                , (ListItemBase)bindings[10]
                , (LinearLayout)bindings[3]
                , (PreferenceCategoryBase)bindings[9]
                , (MyNestedScrollView)bindings[13]
                , (TextView)bindings[19]
                , (FrameLayout)bindings[18]
                , (WarningBinding)bindings[4]
        );
        // Links the included binding to this one as its containing binding, so the child's rebind
        // requests are forwarded to this screen instead of being scheduled on their own.
        setContainedBinding(this.settingsAccountManager);
        // The three container views at slots 0, 1 and 2 are kept in fields declared in this class,
        // and their tags are cleared once mapBindings has used them.
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (LinearLayout)bindings[1];
        this.contentLayout.setTag(null);
        this.footerLayout = (RelativeLayout)bindings[2];
        this.footerLayout.setTag(null);
        setContainedBinding(this.settingsMyCredit);
        setContainedBinding(this.ycpBanner);
        setContainedBinding(this.ycpBannerSubscribed);
        setContainedBinding(this.settingsProfile);
        setContainedBinding(this.settingsPreferenceItemLayout);
        // settingsListLayout is a plain container already stored by the parent, so only its tag is
        // cleared; it is not linked as a binding.
        this.settingsListLayout.setTag(null);
        setContainedBinding(this.settingsPreferenceList);
        setContainedBinding(this.settingsWarningBanner);
        setRootTag(root);
        // Runs last because it calls into every child binding, and all of them must be assigned by
        // this point.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags rather than adding to them, dropping any pending child bits
            // because a full rebind covers them.
            dirtyFlags = 0x100L;
        }
        // Each child is invalidated too, so a full refresh of this screen also refreshes every
        // included section before requestRebind schedules the pass.
        this.settingsWarningBanner.invalidateAll();
        this.settingsProfile.invalidateAll();
        this.ycpBanner.invalidateAll();
        this.ycpBannerSubscribed.invalidateAll();
        this.settingsMyCredit.invalidateAll();
        this.settingsPreferenceList.invalidateAll();
        this.settingsPreferenceItemLayout.invalidateAll();
        this.settingsAccountManager.invalidateAll();
        requestRebind();

    }

    @Override
    public boolean hasPendingBindings() {
        // This binding's own flags are checked under the lock; the child checks run outside it and
        // stop at the first child that reports pending work.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (this.settingsWarningBanner.hasPendingBindings()) {
            return true;
        }
        if (this.settingsProfile.hasPendingBindings()) {
            return true;
        }
        if (this.ycpBanner.hasPendingBindings()) {
            return true;
        }
        if (this.ycpBannerSubscribed.hasPendingBindings()) {
            return true;
        }
        if (this.settingsMyCredit.hasPendingBindings()) {
            return true;
        }
        if (this.settingsPreferenceList.hasPendingBindings()) {
            return true;
        }
        if (this.settingsPreferenceItemLayout.hasPendingBindings()) {
            return true;
        }
        if (this.settingsAccountManager.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Example: a change from the warning banner arrives with localFieldId 1; if its fieldId
        // equals BillingState.STATE_NORMAL, bit 0x2 is set and true is returned to ask for a
        // rebind. Any id outside 0 to 7 returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeSettingsProfile((SettingsProfileBinding) object, fieldId);
            case 1 :
                return onChangeSettingsWarningBanner((WarningBinding) object, fieldId);
            case 2 :
                return onChangeYcpBannerSubscribed((PremiumBannerPlanBase) object, fieldId);
            case 3 :
                return onChangeSettingsMyCredit((SettingsMyCreditBinding) object, fieldId);
            case 4 :
                return onChangeYcpBanner((LayoutWithGuidelinesBinding) object, fieldId);
            case 5 :
                return onChangeSettingsPreferenceItem((ListItemBase) object, fieldId);
            case 6 :
                return onChangeSettingsPreferenceList((PreferenceCategoryBase) object, fieldId);
            case 7 :
                return onChangeSettingsAccountManager((SettingsBinding2) object, fieldId);
        }
        return false;
    }

    public final boolean onChangeSettingsProfile(SettingsProfileBinding settingsProfile, int fieldId) {
        // Only a field id equal to BillingState.STATE_NORMAL counts as a change; any other id
        // leaves the flags alone and returns false. Each handler below uses the same test and
        // differs only in the bit it sets.
        if (fieldId == BillingState.STATE_NORMAL) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeSettingsWarningBanner(WarningBinding settingsWarningBanner, int fieldId) {
        if (fieldId == BillingState.STATE_NORMAL) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeYcpBannerSubscribed(PremiumBannerPlanBase ycpBannerSubscribed, int fieldId) {
        if (fieldId == BillingState.STATE_NORMAL) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeSettingsMyCredit(SettingsMyCreditBinding settingsMyCredit, int fieldId) {
        if (fieldId == BillingState.STATE_NORMAL) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeYcpBanner(LayoutWithGuidelinesBinding ycpBanner, int fieldId) {
        if (fieldId == BillingState.STATE_NORMAL) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeSettingsPreferenceItem(ListItemBase settingsPreferenceItem, int fieldId) {
        if (fieldId == BillingState.STATE_NORMAL) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeSettingsPreferenceList(PreferenceCategoryBase settingsPreferenceList, int fieldId) {
        if (fieldId == BillingState.STATE_NORMAL) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeSettingsAccountManager(SettingsBinding2 settingsAccountManager, int fieldId) {
        if (fieldId == BillingState.STATE_NORMAL) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Flags are cleared first, under the lock, so a change that arrives while the children
        // execute sets a new bit and is not lost.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        // Runs each included binding's pending work now, inside this binding's pass, instead of
        // waiting for it to be scheduled separately.
        ViewDataBinding.executeBindingsOn(this.settingsWarningBanner);
        ViewDataBinding.executeBindingsOn(this.settingsProfile);
        ViewDataBinding.executeBindingsOn(this.ycpBanner);
        ViewDataBinding.executeBindingsOn(this.ycpBannerSubscribed);
        ViewDataBinding.executeBindingsOn(this.settingsMyCredit);
        ViewDataBinding.executeBindingsOn(this.settingsPreferenceList);
        ViewDataBinding.executeBindingsOn(this.settingsPreferenceItemLayout);
        ViewDataBinding.executeBindingsOn(this.settingsAccountManager);
    }

    /**
     * Fields for the root and the two containers at slots 0, 1 and 2, which the parent class does
     * not declare.
     */
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final RelativeLayout footerLayout;
}
