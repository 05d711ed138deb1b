/*
 * Holds the views of a bottom bar made of three frame containers and a divider, plus a nested
 * EditToolsBinding for an included toolbar layout. The constructor stores them once in final
 * fields, and a concrete subclass supplies the values.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BottomBarBinding extends ViewDataBinding {

	/**
	 * A binding, not a view: the included toolbar's own views are reached through it.
	 */
	@NonNull
	public final EditToolsBinding toolbarInclude;

	@NonNull
	public final View divider;

	@NonNull
	public final FrameLayout leftContainer;

	@NonNull
	public final FrameLayout centerContainer;

	@NonNull
	public final FrameLayout rightContainer;

	public BottomBarBinding(Object component, View view, int fieldCount, EditToolsBinding toolbarInclude, View divider, FrameLayout leftContainer, FrameLayout centerContainer, FrameLayout rightContainer) {
		super(component, view, fieldCount);
		this.toolbarInclude = toolbarInclude;
		this.divider = divider;
		this.leftContainer = leftContainer;
		this.centerContainer = centerContainer;
		this.rightContainer = rightContainer;
	}
}
