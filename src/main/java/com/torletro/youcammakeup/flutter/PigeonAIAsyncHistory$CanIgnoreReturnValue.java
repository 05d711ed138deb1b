package com.torletro.youcammakeup.flutter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose return value may be ignored.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
/*package*/ @interface PigeonAIAsyncHistory$CanIgnoreReturnValue {}
