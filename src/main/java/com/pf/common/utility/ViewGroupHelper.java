package com.pf.common.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class that simplifies working with a group of views. This group can for example be fetched from either an activity or a dialog.
 * 
 */
public final class ViewGroupHelper implements Iterable<View> {
	
	public static final ViewGroupHelper EMPTY = new ViewGroupHelper(null);
	
	public final Iterable<View> views;	

	public ViewGroupHelper(Iterable<? extends View> views) {
		if( views == null ) {
			// A null iterable gives an empty group rather than failing on iteration.
			this.views = Collections.emptySet();
		} else {
			// Null views are dropped, so the actions below never see null.
			this.views = IterableUtils.skipNulls((Iterable<View>) views);
		}
	}
	
	public static ViewGroupHelper fromActivity( final Activity activity, Object ... elements ) {
		return collectViews( new ViewProvider() {
			@Override
			public View findView( int id ) {
				return activity.findViewById(id);
			}
		}, elements);
	}
	
	public static ViewGroupHelper fromDialog( final Dialog dialog, Object ... elements ) {
		return collectViews( new ViewProvider() {
			@Override
			public View findView( int id ) {
				return dialog.findViewById(id);
			}
		}, elements);		
	}
	
	public static ViewGroupHelper fromView( final View v, Object ... elements ) {
		return collectViews( new ViewProvider() {
			@Override
			public View findView( int id ) {
				return v.findViewById(id);
			}
		}, elements);		
	}
	
	public static ViewGroupHelper fromFragment( final Fragment fragment, Object ... elements ) {
		// When ids are passed, the fragment must already have its view. getView() is null before
		// the view is created and after it is destroyed.
		return fromView(fragment.getView(), elements);
	}	
	
	/**
	 * Collects views from view ids (looked up through the provider), views and other
	 * ViewGroupHelper instances. Null elements are skipped.
	 */
	public static ViewGroupHelper collectViews( ViewProvider viewProvider, Object ... elements ) {
		List<View> allViews = new ArrayList<>();
		for( Object element : elements ) {
			View view = null;
			if( element == null ) {
				// ignore
			}
			else if( element instanceof Number ) {
				// Any Number is accepted and truncated by intValue(). An id that finds no view
				// yields null, which is skipped below.
				view = viewProvider.findView(((Number)element).intValue());				
			}
			else if( element instanceof View ) {
				view = (View)element;
			}
			else if( element instanceof ViewGroupHelper ) {
				// The views of a nested group are added directly, so view stays null for this
				// element.
				IterableUtils.addAll(allViews, ((ViewGroupHelper)element).views );
			} 
			else {
				// Any other type is rejected, including ids given as strings.
				throw new IllegalArgumentException( "Invalid argument " + element );
			}
			
			if( view != null ) {
				allViews.add(view);
			}
		}
		
		return wrap(allViews);
	}
	
	/**
	 * Helper method that wraps the supplied views in a ViewGroupHelper instance. Any null view will be skipped.
	 * 
	 * @param views The views to wrap.
	 * @return A ViewGroupHelper instance.
	 */
	public static ViewGroupHelper wrap( Iterable<? extends View> views ) {
		return new ViewGroupHelper(views);
	}
	
	/**
	 * Helper method that wraps the supplied views in a {@code ViewGroupHelper} instance.
	 * Any null view will be skipped.
	 * 
	 * @param views The views to wrap.
	 * @return A ViewGroupHelper instance.
	 */
	public static ViewGroupHelper of( View ... views ) {
		return wrap( Arrays.asList(views) );
	}	

	/** The view with the given id under root (the form the edit panels call). */
	public static ViewGroupHelper of( View root, int id ) {
		return fromView(root, id);
	}

	/** The view with the given id under root (another name of {@link #of(View, int)}). */
	public static ViewGroupHelper findAll( View root, int id ) {
		return fromView(root, id);
	}
	
	/**
	 * Sets the background drawable of the view.
	 * 
	 * @param v The target view.
	 * @param background The drawable to apply as the background.
	 */
	@TargetApi(16)
	public static void setBackgroundCompat( View v, Drawable background ) {
		// View.setBackground exists from API level 16, hence the target annotation.
		v.setBackground(background);
	}
	
	public ViewGroupHelper visible() {
		return setVisibility( View.VISIBLE );
	}
	
	public ViewGroupHelper invisible() {
		return setVisibility( View.INVISIBLE );
	}
	
	public ViewGroupHelper gone() {
		return setVisibility( View.GONE );
	}
	
	public ViewGroupHelper setVisibility( int visibility ) {
		for( View view : views ) {
			view.setVisibility(visibility);
		}
		return this;
	}

	public interface ViewProvider {
		View findView( int id );
	}
	
	/**
	 * An action performed on each view of the group.
	 */
	public interface ViewAction {
		void perform( View target );
	}
	
	/**
	 * Performs all actions on every view of the group.
	 */
	public ViewGroupHelper applyAll( Iterable<? extends ViewAction> actions ) {
		for( View view : views ) {
			// All actions run on one view before moving on to the next view.
			for( ViewAction action : actions ) {
				action.perform(view);
			}
		}
		
		return this;
	}
	
	public ViewGroupHelper applyActions( ViewAction ... actions ) {
		return applyAll( Arrays.asList(actions) );
	}
	
	public ViewGroupHelper setBackground( Drawable background ) {
		for( View view : views ) {
			setBackgroundCompat( view, background );
		}
		
		return this;
	}	
	
	public ViewGroupHelper setClickable( boolean clickable ) {
		for( View view : views ) {
			view.setClickable(clickable);
		}
		
		return this;
	}		
	
	public ViewGroupHelper setEnabled( boolean enabled ) {
		for( View view : views ) {
			view.setEnabled(enabled);
		}
		
		return this;
	}
	
	public ViewGroupHelper setPressed( boolean pressed ) {
		for( View view : views ) {
			view.setPressed(pressed);
		}
		
		return this;
	}	

	public ViewGroupHelper setActivated( boolean activated ) {
		for( View view : views ) {
			view.setActivated(activated);
		}
		
		return this;
	}

	public ViewGroupHelper setOnTouchListener( View.OnTouchListener listener ) {
		for( View view : views ) {
			view.setOnTouchListener(listener);
		}

		return this;
	}
	
	/**
	 * Iterates the filtered views, so iteration never yields null.
	 */
	@Override public Iterator<View> iterator() {
		return views.iterator();
	}
}
