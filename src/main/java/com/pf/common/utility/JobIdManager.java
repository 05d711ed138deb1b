/*
 * Declares a marker annotation kept only in source and dropped at compile time.
 */
package com.pf.common.utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface JobIdManager {}
