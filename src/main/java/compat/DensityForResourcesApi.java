/*
 * Forwards to Resources.getValueForDensity, which fills the caller's TypedValue for the given id
 * at the requested density; @DoNotInline keeps the call in this separate method instead of inlined
 * into callers.
 */
package compat;

import android.content.res.Resources;
import android.util.TypedValue;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi
public class DensityForResourcesApi {
  @DoNotInline
  public static void getValueForDensity(@NonNull Resources res, int id, int density,
      @NonNull TypedValue typedValue, boolean resolveRefs) {
    res.getValueForDensity(id, density, typedValue, resolveRefs);
  }
}
