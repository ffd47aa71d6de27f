/*
 * Marker for functions whose completion registers a fragment as active.
 */
package com.talrobex.privacy.aop

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class FragmentCreateAspect
