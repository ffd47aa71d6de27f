/*
 * Loads the album folders and posts the callback to the main thread only when at least one exists;
 * otherwise nothing is called.
 */
package com.talrobex.privacy.util.album

import android.content.Context
import com.talrobex.framework.utils.ThreadUtils

class NonEmptyAlbumNotifier(
    private val context: Context,
    private val callback: () -> Unit
) : Runnable {
    override fun run() {
        if (!AlbumHelper.AlbumFolderHelper.loadAlbumFolders(context).isNullOrEmpty()) {
            ThreadUtils.runOnMainThread {
                callback()
            }
        }
    }
}
