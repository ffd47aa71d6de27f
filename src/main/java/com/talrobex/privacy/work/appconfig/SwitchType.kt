/*
 * Source-retained lint annotation for Int parameters holding the single bits 1, 2 and 4; flag =
 * true also accepts their bitwise combinations.
 */
package com.talrobex.privacy.work.appconfig

import androidx.annotation.IntDef

@Retention(
    AnnotationRetention.SOURCE
)
@IntDef(
    value = [SwitchType.FLAG_ONE, SwitchType.FLAG_TWO, SwitchType.FLAG_FOUR],
    flag = true
)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class SwitchType {
    companion object {
        const val FLAG_ONE = 1
        const val FLAG_TWO = 2
        const val FLAG_FOUR = 4
    }
}
