/*
 * Marker annotation kept at runtime so reflection can read it.
 */
package com.dorderex.noos.ops

@Retention(AnnotationRetention.RUNTIME)
annotation class ForModel
