package com.talrobex.privacy.ui.activity.note

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.talrobex.hide.AppContextHolder
import com.talrobex.privacy.R
import com.talrobex.privacy.database.ExternalSqlLiteManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * From the screens: a note typed in NoteEditActivity, opened from the list's add button, is
 * saved with the done button and the list shows it when the editor returns; the list's edit mode
 * deletes it.
 */
@RunWith(RobolectricTestRunner::class)
class NoteListActivityTest {

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(condition())
    }

    /** The list screen, with a note typed in the editor its add button opens and saved with done. */
    private fun listWithNote(title: String, content: String): NoteListActivity {
        val context = RuntimeEnvironment.getApplication()
        // MainActivity, once storage access is granted: the notes database, then the vault root.
        ExternalSqlLiteManager.getInstance().init(context)
        AppContextHolder.init(context)

        val list = Robolectric.buildActivity(NoteListActivity::class.java).setup().get()
        list.findViewById<android.view.View>(R.id.note_add).performClick()
        val editIntent: Intent = shadowOf(list).nextStartedActivity
        assertEquals(NoteEditActivity::class.java.name, editIntent.component!!.className)

        val edit = Robolectric.buildActivity(NoteEditActivity::class.java, editIntent).setup().get()
        edit.mTitleEdit.setText(title)
        edit.mContentEdit.setText(content)
        edit.findViewById<android.view.View>(R.id.note_done).performClick()
        waitFor { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)

        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        waitFor { list.mAdapter.data.any { it.title == title } }
        return list
    }

    @Test
    fun aNoteTypedInTheEditorShowsInTheList() {
        val list = listWithNote("Shopping", "milk, bread")
        val note = list.mAdapter.data.single { it.title == "Shopping" }
        assertEquals("milk, bread", note.content)
    }

    /** A long press opens edit mode, a tap selects the note, the bottom bar's delete and the dialog's confirm remove it. */
    @Test
    fun aNoteSelectedInEditModeIsDeleted() {
        val list = listWithNote("Old note", "to delete")
        val rows = list.findViewById<RecyclerView>(R.id.note_list)
        val position = list.mAdapter.data.indexOfFirst { it.title == "Old note" }
        val row = rows.findViewHolderForAdapterPosition(position)!!.itemView
        row.performLongClick()
        row.performClick()
        assertTrue(list.mAdapter.selectedNotes.any { it.title == "Old note" })

        list.findViewById<android.view.View>(R.id.note_bottom_del_container).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.confirm).performClick()

        // The list drops the note only once the database reports it deleted.
        waitFor { list.mAdapter.data.none { it.title == "Old note" } }
    }
}
