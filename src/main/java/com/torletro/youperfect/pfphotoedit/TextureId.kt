/*
 * Runtime-visible marker annotation for fields, readable through reflection.
 */
package com.torletro.youperfect.pfphotoedit

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class TextureId
