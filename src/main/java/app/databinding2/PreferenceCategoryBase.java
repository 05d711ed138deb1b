/*
 * Holds a category label and the layout that lists its preferences as final fields, which a
 * subclass constructor sets once.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class PreferenceCategoryBase extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.TextView categoryName;
    @NonNull
    public final android.widget.LinearLayout preferenceListLayout;

    public PreferenceCategoryBase(Object bindingComponent, View root, int localFieldCount
        , android.widget.TextView categoryName
        , android.widget.LinearLayout preferenceListLayout
    ) {
        // The component, root and local field count go to ViewDataBinding unchanged.
        super(bindingComponent, root, localFieldCount);
        this.categoryName = categoryName;
        this.preferenceListLayout = preferenceListLayout;
    }
}
