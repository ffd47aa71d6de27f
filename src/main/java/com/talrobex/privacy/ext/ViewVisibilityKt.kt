/*
 * Shorthand visibility setters for views; the Boolean form hides with GONE, so hidden views take
 * no layout space.
 */
package com.talrobex.privacy.ext

import android.view.View

fun View.setGone() {
    visibility = View.GONE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
