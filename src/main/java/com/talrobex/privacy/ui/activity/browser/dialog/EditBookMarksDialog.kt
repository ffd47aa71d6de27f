/*
 * Shows a dialog, anchored at the bottom of the screen, that edits the name and url of an existing
 * bookmark. Building the dialog sets its layout, makes it full width and fills both fields with
 * the cursor at the end of each. Confirm rejects a blank name or a blank url, then rejects a url
 * that another bookmark already stores. If both checks pass, it writes the new values into the
 * same BookMarkInfo, saves it through AlbumHelper, dismisses, and passes that object to
 * clickItemListener. Cancel and touches outside the dialog only dismiss it.
 */
package com.talrobex.privacy.ui.activity.browser.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.talrobex.privacy.R
import com.talrobex.privacy.hidefile.BookMarkInfo
import com.talrobex.privacy.gen.BookMarksInfoDao
import com.talrobex.privacy.ui.activity.operation.dialog.BaseCommonDialog
import com.talrobex.privacy.util.ToastHelper
import com.talrobex.privacy.util.album.AlbumHelper
import kotlinx.android.synthetic.main.item_edit_book_marks.*

class EditBookMarksDialog(
    context: Context,
    private val bookMarksInfo: BookMarkInfo,
    val clickItemListener: (bookMarksInfo: BookMarkInfo) -> Unit
) : BaseCommonDialog(context) {
    init {
        init(context)
    }

    private fun init(context: Context) {
        setContentView(R.layout.item_edit_book_marks)
        // The attributes are assigned back to the window so it picks up the changed width and
        // height.
        window!!.attributes.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            window?.attributes = this
        }
        window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        editTextViewName.setText(bookMarksInfo.name)
        // The cursor goes to the end of the text, or to 0 when the name is null; for example, the
        // name "News" puts the cursor at 4.
        editTextViewName.setSelection(bookMarksInfo.name?.length ?: 0)
        editTextViewUrl.setText(bookMarksInfo.url)
        editTextViewUrl.setSelection(bookMarksInfo.url?.length ?: 0)
        textCancel.setOnClickListener {
            dismiss()
        }
        textConfirm.setOnClickListener {
            // The trim check also rejects a title made only of spaces, such as "   ".
            if (editTextViewName.text.isNullOrEmpty() || editTextViewName.text.trim().isEmpty()) {
                ToastHelper.showToastAsync(context.resources.getString(R.string.please_enter_title))
                return@setOnClickListener
            }

            if (editTextViewUrl.text.isNullOrEmpty() || editTextViewUrl.text.trim().isEmpty()) {
                ToastHelper.showToastAsync(context.resources.getString(R.string.please_enter_url))
                return@setOnClickListener
            }

            // another bookmark (not this one) already uses the same url
            val list =
                AlbumHelper.getInstance().queryBookmarks().where(
                    BookMarksInfoDao.Properties.Url.eq(editTextViewUrl.text.toString().trim())
                )
                    .list().filter { it.id != bookMarksInfo.id }
            if (list.isNotEmpty()) {
                ToastHelper.showToastAsync(context.resources.getString(R.string.the_url_already_exists))
                return@setOnClickListener
            }
            // Only the url is trimmed, so spaces around the title are kept as typed.
            bookMarksInfo.name = editTextViewName.text.toString()
            bookMarksInfo.url = editTextViewUrl.text.toString().trim()

            // The caller's BookMarkInfo is changed in place before it is saved, so the listener
            // below receives the same object with its new values.
            AlbumHelper.getInstance().updateBookmark(bookMarksInfo)
            dismiss()
            clickItemListener(bookMarksInfo)
        }
    }
}
