/*
 * Declares a memberless annotation that is kept only in source, so it never reaches compiled
 * classes.
 */
package lib.discretescrollview.transform;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Pivot$Axis {}
