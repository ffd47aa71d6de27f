/*
 * Shows a sheet at the bottom of the screen where the user types a URL and an optional title, then
 * saves them as a new bookmark. The confirm handler checks the URL, builds a BookMarkInfo stamped
 * with the current time in milliseconds and inserts it through AlbumHelper. It then closes the
 * dialog and only after that hands the new bookmark to clickItemListener. Cancel, or a touch
 * outside, closes the dialog without saving.
 */
package com.talrobex.privacy.ui.activity.browser.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.talrobex.privacy.R
import com.talrobex.privacy.hidefile.BookMarkInfo
import com.talrobex.privacy.ui.activity.operation.dialog.BaseCommonDialog
import com.talrobex.privacy.util.ToastHelper
import com.talrobex.privacy.util.album.AlbumHelper

class AddBookMarksDialog(context: Context, val clickItemListener: (BookMarkInfo) -> Unit) : BaseCommonDialog(context) {
    init {
        init(context)
    }

    private fun init(context: Context) {
        setContentView(R.layout.item_add_book_marks)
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
            val editTextView = findViewById<EditText>(R.id.editTextView)
            val url = editTextView.text

            // Empty or whitespace-only input shows a prompt and leaves the dialog open, so the
            // user can correct it.
            if (url.isNullOrEmpty() || url.trim().isEmpty()) {
                ToastHelper.showToastAsync(this@AddBookMarksDialog.context.getString(R.string.please_enter_url))
                return@setOnClickListener
            }
            // A trimmed URL with no dot, such as "localhost", is rejected, while "  example.com "
            // passes and is later stored as typed, spaces included.
            if (!url.trim().contains(".")) {
                ToastHelper.showToastAsync(context.resources.getString(R.string.invalid_url))
                return@setOnClickListener
            }
            val editTitle = findViewById<EditText>(R.id.editTitle)
            // A whitespace-only title becomes an empty string and any other title is kept as
            // typed, so name is null only when the field's text is null.
            val name = editTitle.text?.let {
                when {
                    it.toString().isEmpty() -> ""
                    it.toString().trim().isEmpty() -> ""
                    else -> it.toString()
                }
            }
            val bookMarksInfo = BookMarkInfo(null, name, null, url.toString(), System.currentTimeMillis())
            AlbumHelper.getInstance().insertBookmark(bookMarksInfo)
            // The dialog is dismissed before the callback runs, so the listener sees it already
            // closed.
            dismiss()
            clickItemListener.invoke(bookMarksInfo)

        }
    }
}
