/*
 * Shows a bottom sheet that names one bookmark and offers edit, delete or cancel. Edit and delete
 * each close this sheet, open the matching follow-up dialog for the same bookmark and then log a
 * statistics event that carries the bookmark's URL. When a follow-up dialog reports its result, a
 * nested callback forwards this sheet's bookmark to clickItemListener, so the caller learns of the
 * change after this sheet is gone. The mFrom value chooses which of two sets of event names is
 * logged.
 */
package com.talrobex.privacy.ui.activity.browser.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrobex.privacy.R
import com.talrobex.privacy.hidefile.BookMarkInfo
import com.talrobex.privacy.ui.activity.operation.dialog.BaseCommonDialog
import com.talrobex.privacy.util.stats.StatisticsReporter

class BookMarksOperationDialog(context: Context, from: Int, private val bookMarksInfo: BookMarkInfo, val clickItemListener: (BookMarkInfo) -> Unit) : BaseCommonDialog(context) {
    /**
     * The value 1 selects the "main_" event names, and any other value, such as 0 or 2, selects
     * the "home_" names.
     */
    private var mFrom = from

    init {
        init(context)
    }

    private fun init(context: Context) {
        setContentView(R.layout.item_oper_book_marks)
        val layoutParams = window!!.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        val textView = findViewById<TextView>(R.id.textView)
        // Only the bookmark's name is shown here, not its URL.
        textView.text = bookMarksInfo.name

        findViewById<TextView>(R.id.textCancel).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.textEdit).setOnClickListener(EditClickListener(context))

        findViewById<TextView>(R.id.textDelete).setOnClickListener(DeleteClickListener(context))
    }


    inner class EditClickListener(private val context: Context) : View.OnClickListener {

        override fun onClick(v: View?) {
            // This sheet closes before the edit dialog appears, so the two are never on screen
            // together.
            dismiss()
            // EditResultCallback is an inner class, so it can still reach this sheet's
            // clickItemListener and bookMarksInfo after the sheet has been dismissed.
            EditBookMarksDialog(context, bookMarksInfo, EditResultCallback()).show()
            if (mFrom == 1) {
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", "main_mark_edit_show", bookMarksInfo.url, false)
            } else {
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", "home_mark_edit_show", bookMarksInfo.url, false)
            }
        }

        // Passes this dialog's bookmark on, not the edited one handed in.
        inner class EditResultCallback : (BookMarkInfo) -> Unit {
            override fun invoke(it: BookMarkInfo) {
                clickItemListener.invoke(bookMarksInfo)
            }

        }
    }


    inner class DeleteClickListener(private val context: Context) : View.OnClickListener {
        override fun onClick(v: View?) {
            dismiss()
            // The steps run in the same order as edit: close this sheet, show DeleteMarksDialog,
            // then log the event. DeleteMarksDialog does the actual removal and only then calls
            // back.
            DeleteMarksDialog(context, bookMarksInfo, DeleteResultCallback()).show()
            if (mFrom == 1) {
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", "main_mark_delete_show", bookMarksInfo.url, false)
            } else {
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", "home_mark_delete_show", bookMarksInfo.url, false)
            }
        }

        /**
         * Forwards this sheet's bookmark, the same object that DeleteMarksDialog removed, to the
         * outer listener.
         */
        inner class DeleteResultCallback : (BookMarkInfo) -> Unit {
            override fun invoke(it: BookMarkInfo) {
                clickItemListener.invoke(bookMarksInfo)
            }

        }
    }
}
