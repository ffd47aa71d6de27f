/*
 * Asks the user to confirm removing one bookmark, in a sheet at the bottom of the screen. Confirm
 * deletes the bookmark through AlbumHelper, closes the sheet and then passes the same bookmark to
 * clickItemListener. Cancel, or a touch outside the sheet, closes it without deleting anything or
 * calling back.
 */
package com.talrobex.privacy.ui.activity.browser.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.talrobex.privacy.R
import com.talrobex.privacy.hidefile.BookMarkInfo
import com.talrobex.privacy.ui.activity.operation.dialog.BaseCommonDialog
import com.talrobex.privacy.util.album.AlbumHelper

class DeleteMarksDialog(context: Context, private val bookMarksInfo: BookMarkInfo, val clickItemListener: (BookMarkInfo) -> Unit) : BaseCommonDialog(context) {
    init {
        init(context)
    }

    private fun init(context: Context) {
        setContentView(R.layout.item_delete_book_marks)
        val layoutParams = window!!.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        findViewById<TextView>(R.id.textCancel).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            // Deletion runs before the callback, so a listener that reloads bookmarks will find
            // this one already removed.
            AlbumHelper.getInstance().deleteBookmark(bookMarksInfo)
            dismiss()
            clickItemListener.invoke(bookMarksInfo)
        }
    }
}
