/*
 * Declares a confirm-click callback and a UI refresh taking an optional tag.
 */
package com.talrobex.privacy.ui.activity.operation

interface BaseUiView {
    fun confirmClick()
    fun updateUi(tag: String? = null)
}
