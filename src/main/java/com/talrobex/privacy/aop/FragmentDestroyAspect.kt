/*
 * Marker for functions before which a fragment stops being tracked as active.
 */
package com.talrobex.privacy.aop

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class FragmentDestroyAspect
