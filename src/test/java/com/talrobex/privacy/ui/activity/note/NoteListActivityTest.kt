package com.talrobex.privacy.ui.activity.note

import android.app.Activity
import android.content.Intent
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
import org.robolectric.shadows.ShadowLooper

/**
 * J19 from the screens: a note typed in NoteEditActivity, opened from the list's add button, is
 * saved with the done button and the list shows it when the editor returns.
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

    @Test
    fun aNoteTypedInTheEditorShowsInTheList() {
        val context = RuntimeEnvironment.getApplication()
        // MainActivity, once storage access is granted: the notes database, then the vault root.
        ExternalSqlLiteManager.getInstance().init(context)
        AppContextHolder.init(context)

        val list = Robolectric.buildActivity(NoteListActivity::class.java).setup().get()
        list.findViewById<android.view.View>(R.id.note_add).performClick()
        val editIntent: Intent = shadowOf(list).nextStartedActivity
        assertEquals(NoteEditActivity::class.java.name, editIntent.component!!.className)

        val edit = Robolectric.buildActivity(NoteEditActivity::class.java, editIntent).setup().get()
        edit.mTitleEdit.setText("Shopping")
        edit.mContentEdit.setText("milk, bread")
        edit.findViewById<android.view.View>(R.id.note_done).performClick()
        waitFor { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)

        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        waitFor { list.mAdapter.data.isNotEmpty() }
        val note = list.mAdapter.data.single()
        assertEquals("Shopping", note.title)
        assertEquals("milk, bread", note.content)
    }
}
