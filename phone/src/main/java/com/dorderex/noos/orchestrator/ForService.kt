/*
 * Annotation kept at runtime so reflection can detect it on annotated elements.
 */
package com.dorderex.noos.orchestrator

@Retention(AnnotationRetention.RUNTIME)
annotation class ForService
