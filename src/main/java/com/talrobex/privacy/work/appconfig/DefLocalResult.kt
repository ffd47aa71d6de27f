/*
 * Source-retained lint annotation that limits an annotated Int parameter to ON (1) or OFF (0).
 */
package com.talrobex.privacy.work.appconfig

import androidx.annotation.IntDef

@Retention(
    AnnotationRetention.SOURCE
)
@IntDef(value = [DefLocalResult.ON, DefLocalResult.OFF])
@Target(
    AnnotationTarget.VALUE_PARAMETER,
)
annotation class DefLocalResult {
    companion object {
        const val ON = 1
        const val OFF = 0
    }
}
