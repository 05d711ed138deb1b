/*
 * Holds the seven views of the search panel layout: an EditText, a RecyclerView, a Button, an
 * ImageView and three plain views. The constructor stores each view it is given. Subclasses locate
 * the views and must pass them in this parameter order, since the three plain View parameters
 * would accept one another without a compile error.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SearchPanelBaseBinding extends ViewDataBinding {

    // views
    @NonNull
    public final View backgroundBelow;
    @NonNull
    public final ImageView backgroundImage;
    @NonNull
    public final View bottomContainer;
    @NonNull
    public final Button confirmButton;
    @NonNull
    public final EditText searchEditText;
    @NonNull
    public final RecyclerView stateListRecyclerView;
    @NonNull
    public final View whiteBackground;

    public SearchPanelBaseBinding(final Object bindingComponent, final View root, final int localFieldCount
        , final View backgroundBelow
        , final ImageView backgroundImage
        , final View bottomContainer
        , final Button confirmButton
        , final EditText searchEditText
        , final RecyclerView stateListRecyclerView
        , final View whiteBackground
        ) {
        // localFieldCount is passed through unchanged; the shown subclass uses 0.
        super(bindingComponent, root, localFieldCount);
        this.backgroundBelow = backgroundBelow;
        this.backgroundImage = backgroundImage;
        this.bottomContainer = bottomContainer;
        this.confirmButton = confirmButton;
        this.searchEditText = searchEditText;
        this.stateListRecyclerView = stateListRecyclerView;
        this.whiteBackground = whiteBackground;
    }

}
