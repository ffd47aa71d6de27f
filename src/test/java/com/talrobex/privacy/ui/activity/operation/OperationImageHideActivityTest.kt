package com.talrobex.privacy.ui.activity.operation

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talrobex.hide.HideFileManager
import com.talrobex.hide.HidePathUtils
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.ui.activity.operation.service.OperationIntentService
import com.talrobex.privacy.util.stats.SpaceStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * From the vault folder screen: a long press selects the hidden picture, the bottom bar's
 * unhide button opens UnHideFileDialog, and confirming it puts the picture back where it came
 * from and empties the folder list.
 */
@RunWith(RobolectricTestRunner::class)
class OperationImageHideActivityTest {

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(condition())
    }

    /** Pictures (or files of another type) hidden in the vault folder of that name, and that folder's screen showing them. */
    private fun openFolder(
        name: String, count: Int = 1, type: HideFile.FileType = HideFile.FileType.PHOTO,
        action: String = SpaceStorage.photoAction, extension: String = "jpg"
    ): Pair<File, OperationImageHideActivity> {
        val context = RuntimeEnvironment.getApplication()
        // The device's shared storage volume, with free room on it.
        ShadowEnvironment.addExternalDir(SpaceStorage.externalRoot)
        ShadowStatFs.registerStats(SpaceStorage.externalRoot, 1_000_000, 500_000, 500_000)
        val sources = (1..count).map { File(SpaceStorage.externalRoot, "DCIM/Camera/$name$it.$extension").apply { parentFile!!.mkdirs(); writeText(name) } }
        val dirPath = SpaceStorage.getActionDir(action) + File.separator + name
        HideFileManager.hideFiles(type, sources.map { HidePathUtils.createHideFile(type, it.absolutePath)!! }, dirPath, true)

        val intent = Intent(context, OperationImageHideActivity::class.java)
            .putExtra(OperationImageHideActivity.OPERATION_IMAGE_HIDE_CODE, dirPath)
            .putExtra(OperationImageHideActivity.OPERATION_IMAGE_NAME_HIDE_CODE, name)
            .putExtra("actionType", action)
        val folder = Robolectric.buildActivity(OperationImageHideActivity::class.java, intent).setup().get()
        waitFor { folder.adapter?.data?.isNotEmpty() == true }
        val list = folder.findViewById<RecyclerView>(R.id.recyclerViewOperation)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return sources[0] to folder
    }

    private fun firstRow(folder: OperationImageHideActivity): View =
        folder.findViewById<RecyclerView>(R.id.recyclerViewOperation).findViewHolderForAdapterPosition(0)!!.itemView

    /** The row showing the hidden file with that real path, laid out in the screen's list. */
    private fun rowOf(screen: OperationImageHideActivity, realPath: String): View {
        val list = screen.findViewById<RecyclerView>(R.id.recyclerViewOperation)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val position = screen.adapter!!.data.indexOfFirst { (it as? HideFile)?.realFilePath == realPath }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun hiddenIn(album: String) = HidePathUtils.loadFiles(HideFile.FileType.PHOTO, album, true)

    @Test
    fun unhidingFromTheFolderScreenPutsThePictureBack() {
        val context = RuntimeEnvironment.getApplication()
        val (source, folder) = openFolder("Back")
        firstRow(folder).performLongClick()
        ShadowLooper.idleMainLooper()

        folder.findViewById<View>(R.id.webBottomView).findViewById<View>(R.id.imageRight).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textConfirm).performClick()
        runStartedService()

        waitFor { folder.adapter?.data?.isEmpty() == true }
        assertEquals("Back", source.readText())
    }

    /** The folder screen lays out in its window with room for its list, the picture in it and the add button. */
    @Test
    fun theFolderScreenGivesItsListAndAddButtonRoom() {
        val (_, folder) = openFolder("Room")
        val root = folder.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.width, root.height)

        for (view in listOf(folder.findViewById<View>(R.id.recyclerViewOperation), firstRow(folder), folder.findViewById<View>(R.id.multiple_actions))) {
            val shown = Rect()
            assertTrue(view.getGlobalVisibleRect(shown) && shown.width() > 0 && shown.height() > 0)
        }
    }

    /** A document album lists its file while Google Drive was never signed in. */
    @Test
    fun aDocumentAlbumOpensBeforeAnyDriveSignIn() {
        val (_, folder) = openFolder("Papers", type = HideFile.FileType.DOC, action = SpaceStorage.docAction, extension = "pdf")
        assertTrue(firstRow(folder).height > 0)
    }

    /** The preview's rotate button turns the shown picture, so the folder list reloads. */
    @Test
    fun rotatingInThePreviewAsksTheFolderToReload() {
        val (_, folder) = openFolder("Turn")
        firstRow(folder).performClick()
        val previewIntent: Intent = shadowOf(folder).nextStartedActivity
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, previewIntent).setup().get()
        ShadowLooper.idleMainLooper()

        preview.findViewById<View>(R.id.webBottomView).findViewById<View>(R.id.layoutRotate).performClick()
        preview.onBackPressed()

        assertEquals(Activity.RESULT_OK, shadowOf(preview).resultCode)
    }

    /** The folder's delete moves the picture to the bin; the bin's delete purges its file and row. */
    @Test
    fun deletingFromTheRecycleBinPurgesThePicture() {
        val (_, folder) = openFolder("Purge")
        val realPath = hiddenIn("Purge").single().realFilePath
        rowOf(folder, realPath).performLongClick()
        // The bottom bar drops a tap within 500 ms of the last one, which a previous test may have made.
        Thread.sleep(600)
        folder.findViewById<View>(R.id.webBottomView).findViewById<View>(R.id.imageHome).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textConfirm).performClick()
        runStartedService()
        assertTrue(HidePathUtils.loadRecycleFiles(true).any { it.realFilePath == realPath })

        val binIntent = Intent(RuntimeEnvironment.getApplication(), OperationImageHideActivity::class.java)
            .putExtra(OperationImageHideActivity.OPERATION_IMAGE_HIDE_CODE, SpaceStorage.getActionDir(SpaceStorage.recycleAction) + "/Default")
            .putExtra(OperationImageHideActivity.OPERATION_IMAGE_NAME_HIDE_CODE, "Default")
            .putExtra("actionType", SpaceStorage.recycleAction)
        val bin = Robolectric.buildActivity(OperationImageHideActivity::class.java, binIntent).setup().get()
        waitFor { bin.adapter?.data?.any { (it as? HideFile)?.realFilePath == realPath } == true }
        Thread.sleep(600)
        rowOf(bin, realPath).performLongClick()
        bin.findViewById<View>(R.id.webBottomView).findViewById<View>(R.id.imageRight).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textConfirm).performClick()
        runStartedService()

        assertFalse(File(realPath).exists())
        assertTrue(HidePathUtils.loadRecycleFiles(true).none { it.realFilePath == realPath })
    }

    /** Two pictures picked in the folder screen go to the album chosen in MoveFileDialog. */
    @Test
    fun movingTwoPicturesPutsThemInTheChosenAlbum() {
        val (_, folder) = openFolder("MoveFrom", 2)
        HidePathUtils.createFolder(HideFile.FileType.PHOTO, "MoveTo", false)
        val paths = hiddenIn("MoveFrom").map { it.realFilePath }
        rowOf(folder, paths[0]).performLongClick()
        Thread.sleep(600)
        rowOf(folder, paths[1]).performClick()
        Thread.sleep(600)
        folder.findViewById<View>(R.id.webBottomView).findViewById<View>(R.id.imageCollect).performClick()

        val dialog = ShadowDialog.getLatestDialog()
        val albums = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { (albums.adapter?.itemCount ?: 0) > 1 }
        albums.measure(0, 0)
        albums.layout(0, 0, 1080, 1920)
        (0 until albums.adapter!!.itemCount).map { albums.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.textViewName)?.text == "MoveTo" }.performClick()
        dialog.findViewById<View>(R.id.textConfirm).performClick()
        runStartedService()

        assertTrue(hiddenIn("MoveFrom").isEmpty())
        assertEquals(paths.sorted(), hiddenIn("MoveTo").map { it.realFilePath }.sorted())
    }
}

/** Runs the OperationIntentService intent the dialog handed to startService, as Android delivers it. */
fun runStartedService() {
    val service: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
    assertEquals(OperationIntentService::class.java.name, service.component!!.className)
    val controller = Robolectric.buildService(OperationIntentService::class.java, service).create().startCommand(0, 1)
    ShadowLooper.getAllLoopers().filter { it.thread.name.startsWith("IntentService[") && it.thread.isAlive }
        .forEach { shadowOf(it).idle() }
    ShadowLooper.idleMainLooper()
    controller.destroy()
}
