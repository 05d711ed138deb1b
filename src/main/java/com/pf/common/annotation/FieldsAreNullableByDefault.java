/*
 * Marker annotation that, by being meta-annotated as Nullable with a field-level type qualifier
 * default, makes fields in the annotated scope nullable unless stated otherwise.
 */
package com.pf.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.Nullable;
import javax.annotation.meta.TypeQualifierDefault;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Nullable
@TypeQualifierDefault(ElementType.FIELD)
public @interface FieldsAreNullableByDefault {}
