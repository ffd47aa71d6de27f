package com.talrobex.privacy.ui.activity.importfile

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.ui.activity.operation.OperationImageActivity
import com.talrobex.privacy.ui.activity.operation.OperationImageHideActivity
import com.talrobex.privacy.ui.activity.operation.runStartedService
import com.talrobex.privacy.util.stats.SpaceStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/**
 * From the screens: the gallery album of a picture made here is opened from ImportFileActivity,
 * the picture is picked in OperationImageActivity and hidden through SelectHideFileDialog and the
 * progress dialog; OperationIntentService moves it and the vault folder screen then lists it.
 */
@RunWith(RobolectricTestRunner::class)
class ImportFileActivityTest {

    /** The device's media store, answering from the pictures the test made. */
    class TestMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection)
            if (args?.firstOrNull() != MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString()) return cursor
            pictures.filter { it.exists() }.forEach { file ->
                cursor.addRow(projection!!.map {
                    when (it) {
                        MediaStore.MediaColumns.BUCKET_ID -> file.parent.hashCode().toString()
                        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME -> file.parentFile!!.name
                        MediaStore.MediaColumns.DATA -> file.absolutePath
                        MediaStore.MediaColumns.MIME_TYPE -> "image/jpeg"
                        MediaStore.MediaColumns.SIZE -> file.length()
                        else -> null
                    }
                })
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(condition())
    }

    private fun clickRow(list: RecyclerView, position: Int) {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun <T : Activity> open(from: Activity, cls: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun aPictureImportedFromItsAlbumShowsInTheVaultFolder() {
        val context = RuntimeEnvironment.getApplication()
        // The device's shared storage volume, with free room on it.
        ShadowEnvironment.addExternalDir(SpaceStorage.externalRoot)
        ShadowStatFs.registerStats(SpaceStorage.externalRoot, 1_000_000, 500_000, 500_000)
        Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        val picture = File(SpaceStorage.externalRoot, "DCIM/Trip/beach.jpg")
            .apply { parentFile!!.mkdirs(); writeText("beach") }
        pictures.add(picture)

        val import = Robolectric.buildActivity(
            ImportFileActivity::class.java,
            Intent(context, ImportFileActivity::class.java).putExtra("actionType", SpaceStorage.photoAction)
        ).setup().get()
        val albums = import.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { (albums.adapter?.itemCount ?: 0) > 1 }
        clickRow(albums, 1)

        val album = open(import, OperationImageActivity::class.java)
        clickRow(album.findViewById(R.id.recyclerView), 0)
        album.findViewById<View>(R.id.textViewHide).performClick()
        // SelectHideFileDialog: no vault album yet, so a new one is made from its last row.
        val select = latestDialog()
        val folders = select.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { (folders.adapter?.itemCount ?: 0) > 0 }
        clickRow(folders, folders.adapter!!.itemCount - 1)
        latestDialog().findViewById<EditText>(R.id.input_filed).setText("Trip")
        latestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { select.isShowing && folders.adapter!!.itemCount == 2 }
        select.findViewById<View>(R.id.textConfirm).performClick()
        ShadowLooper.idleMainLooper()
        latestDialog().findViewById<View>(R.id.textConfirm).performClick()
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)

        runStartedService()
        assertFalse(picture.exists())

        // The "done" dialog opens the vault folder the picture went to.
        latestDialog().findViewById<View>(R.id.textConfirm).performClick()
        ShadowLooper.idleMainLooper()
        val folder = open(album, OperationImageHideActivity::class.java)
        waitFor { folder.adapter?.data?.isNotEmpty() == true }
        val shown = folder.adapter!!.data.filterIsInstance<HideFile>().single()
        assertEquals("beach.jpg", shown.fileName)
        assertTrue(File(shown.realFilePath).exists())
        assertNotNull(shown)
    }

    /** A file ticked in the folder browser and hidden into a new folder; the result opens that folder. */
    @Test
    fun hidingFromTheFolderBrowserEndsOnTheTargetFolder() {
        val context = RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir(SpaceStorage.externalRoot)
        ShadowStatFs.registerStats(SpaceStorage.externalRoot, 1_000_000, 500_000, 500_000)
        // The new-folder dialog checks this test's storage directory, not the one SpaceStorage kept.
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000)
        val budget = File(SpaceStorage.externalRoot, "Download/budget.csv").apply { parentFile!!.mkdirs(); writeText("a,b") }
        val browser = Robolectric.buildActivity(
            FileDirSelectActivity::class.java,
            Intent(context, FileDirSelectActivity::class.java).putExtra("actionType", SpaceStorage.docAction)
                .putExtra(FileDirSelectActivity.TARGET_CURRENT_DIR_PATH, budget.parent)
        ).setup().get()
        val files = browser.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { (files.adapter?.itemCount ?: 0) > 0 }
        clickRow(files, 0)
        browser.findViewById<View>(R.id.imageViewAction).performClick()
        val select = latestDialog()
        val folders = select.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { (folders.adapter?.itemCount ?: 0) > 0 }
        val count = folders.adapter!!.itemCount
        clickRow(folders, count - 1)
        latestDialog().findViewById<EditText>(R.id.input_filed).setText("Sheets")
        latestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { select.isShowing && folders.adapter!!.itemCount == count + 1 }
        select.findViewById<View>(R.id.textConfirm).performClick()
        ShadowLooper.idleMainLooper()
        latestDialog().findViewById<View>(R.id.textConfirm).performClick()
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        waitFor { shadowOf(context).peekNextStartedService() != null }
        runStartedService()
        assertFalse(budget.exists())

        latestDialog().findViewById<View>(R.id.textConfirm).performClick()
        ShadowLooper.idleMainLooper()
        val folder = shadowOf(browser).nextStartedActivity
        assertEquals(OperationImageHideActivity::class.java.name, folder.component!!.className)
        assertEquals("Sheets", folder.getStringExtra(OperationImageHideActivity.OPERATION_IMAGE_NAME_HIDE_CODE))
        assertTrue(browser.isFinishing)
    }

    companion object {
        val pictures = mutableListOf<File>()
    }
}
