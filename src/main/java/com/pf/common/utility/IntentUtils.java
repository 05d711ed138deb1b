package com.pf.common.utility;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.context.PfCommon;

@SuppressWarnings("unused")
public final class IntentUtils {
	
	/**
	 * Finds the activity behind the supplied context by unwrapping context wrappers,
	 * or {@code null} if there is none.
	 */
	public static @Nullable Activity findActivity( @NonNull Context context ) {
		if( context instanceof Activity ) {
			return (Activity)context;
		}
		else if( context instanceof ContextWrapper ) {
			// Walks down nested wrappers until it reaches an Activity or a context that is not a
			// wrapper. A wrapper with a null base context ends with null.
			return findActivity(((ContextWrapper)context).getBaseContext());
		}
	
		return null;
	}
	
	/**
	 * Checks whether the component is in the given package and its class name starts with the given prefix.
	 */
	public static boolean matchesComponent( @NonNull ComponentName resName, @NonNull String pkg, @NonNull String cls ) {
		// The package must match exactly, but the class only by prefix, so "Foo" also matches
		// "FooBar".
		return resName.getPackageName().equals(pkg) && resName.getClassName().startsWith(cls);
	}	
	
	/**
	 * Checks whether the activity the intent resolves to matches the package and any of the class name prefixes.
	 */
	public static boolean matchesAnyComponent( @NonNull Intent intent, @NonNull String pkg, @NonNull String ... cls ) {
		// Resolved through the application context's package manager. If no activity handles the
		// intent, the answer is false.
		ComponentName resName = intent.resolveActivity(PfCommon.getContext().getPackageManager());
		if( resName == null ) {
			return false;
		}
		Log.debug( "Activities", "Forward intent package=" + resName.getPackageName() + ", class=" + resName.getClassName() );
		
		// With no prefixes given, the loop never runs and the result is false.
		for( String c : cls ) {
			if( matchesComponent( resName, pkg, c )) {
				return true;
			}
		}
		
		return false;		
	}	
	
}
