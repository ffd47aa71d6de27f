/*
 * Lifecycle pair for the web clients: onCreate hands over the hosting activity and destroy drops
 * held references.
 */
package com.talrobex.privacy.ui.activity.browser.webview

import android.app.Activity

interface WebClientLifeCircle {
    fun destroy()
    fun onCreate(activity: Activity)
}
