/*
 * Source-only marker annotation with no members; the compiler discards it.
 */
package com.torletro.youcammakeup.database.ymk.effect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EffectTemplateFormat$Flags {
}
