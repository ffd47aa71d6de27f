package com.talrobex.privacy.ui.activity.operation

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talrobex.hide.HideFileManager
import com.talrobex.hide.HidePathUtils
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.ui.activity.operation.service.OperationIntentService
import com.talrobex.privacy.util.stats.SpaceStorage
import org.junit.Assert.assertEquals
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
 * J15 from the vault folder screen: a long press selects the hidden picture, the bottom bar's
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

    /** A picture hidden in the vault folder of that name, and that folder's screen showing it. */
    private fun openFolder(name: String): Pair<File, OperationImageHideActivity> {
        val context = RuntimeEnvironment.getApplication()
        // The device's shared storage volume, with free room on it.
        ShadowEnvironment.addExternalDir(SpaceStorage.externalRoot)
        ShadowStatFs.registerStats(SpaceStorage.externalRoot, 1_000_000, 500_000, 500_000)
        val source = File(SpaceStorage.externalRoot, "DCIM/Camera/$name.jpg").apply { parentFile!!.mkdirs(); writeText(name) }
        val dirPath = SpaceStorage.getActionDir(SpaceStorage.photoAction) + File.separator + name
        HideFileManager.hideFiles(
            HideFile.FileType.PHOTO, listOf(HidePathUtils.createHideFile(HideFile.FileType.PHOTO, source.absolutePath)!!), dirPath, true
        )

        val intent = Intent(context, OperationImageHideActivity::class.java)
            .putExtra(OperationImageHideActivity.OPERATION_IMAGE_HIDE_CODE, dirPath)
            .putExtra(OperationImageHideActivity.OPERATION_IMAGE_NAME_HIDE_CODE, name)
            .putExtra("actionType", SpaceStorage.photoAction)
        val folder = Robolectric.buildActivity(OperationImageHideActivity::class.java, intent).setup().get()
        waitFor { folder.adapter?.data?.isNotEmpty() == true }
        val list = folder.findViewById<RecyclerView>(R.id.recyclerViewOperation)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return source to folder
    }

    private fun firstRow(folder: OperationImageHideActivity): View =
        folder.findViewById<RecyclerView>(R.id.recyclerViewOperation).findViewHolderForAdapterPosition(0)!!.itemView

    @Test
    fun unhidingFromTheFolderScreenPutsThePictureBack() {
        val context = RuntimeEnvironment.getApplication()
        val (source, folder) = openFolder("Back")
        firstRow(folder).performLongClick()
        ShadowLooper.idleMainLooper()

        folder.findViewById<View>(R.id.webBottomView).findViewById<View>(R.id.imageRight).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textConfirm).performClick()
        val service: Intent = shadowOf(context).nextStartedService
        assertEquals(OperationIntentService::class.java.name, service.component!!.className)
        val controller = Robolectric.buildService(OperationIntentService::class.java, service).create().startCommand(0, 1)
        ShadowLooper.getAllLoopers().filter { it.thread.name.startsWith("IntentService[") && it.thread.isAlive }
            .forEach { shadowOf(it).idle() }
        controller.destroy()

        waitFor { folder.adapter?.data?.isEmpty() == true }
        assertEquals("Back", source.readText())
    }

    /** J14: the preview's rotate button turns the shown picture, so the folder list reloads. */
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
}
