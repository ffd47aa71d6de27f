package com.talrobex.privacy.ui.activity.operation.service

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.talrobex.framework.utils.AppContext
import com.talrobex.hide.FileDatabase
import com.talrobex.hide.HideCore
import com.talrobex.hide.HideFilePaths
import com.talrobex.hide.HidePathUtils
import com.talrobex.hide.StorageVolume
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.impl.NoMediaLock
import com.talrobex.privacy.database.AppDatabase
import com.talrobex.privacy.ui.activity.operation.support.V1DatabaseProvider
import com.talrobex.privacy.ui.activity.operation.support.V1FileOperator
import com.talrobex.privacy.util.stats.SpaceStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The vault jobs from the app side: the dialogs' OperationIntentService.start* calls build the
 * intent, the service started with that intent runs it on its worker thread and reports through
 * ListenerManager; the engine is set up as PrivacySpaceApplication.initFileManager does it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OperationIntentServiceTest {

    private lateinit var context: Application
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // PrivacySpaceApplication: context, greenDAO, then initFileManager.
        AppContext.init(context)
        AppDatabase.init(context)
        val volume = StorageVolume.StorageVolumeBuilder(
            context, ".ldsPs", SpaceStorage.externalRoot, SpaceStorage.spaceRoot,
            V1DatabaseProvider(), V1FileOperator(NoMediaLock())
        ).build()
        HideCore.HidePathUtils.init(volume)
        // The test device has no removable card.
        HideFilePaths.setStorageRootPath(SpaceStorage.externalRoot, "")
    }

    /** Runs the intent the start* call handed to startService, the way Android delivers it. */
    private fun runStartedService() {
        val intent: Intent = shadowOf(context).nextStartedService
        val controller = Robolectric.buildService(OperationIntentService::class.java, intent).create().startCommand(0, 1)
        ShadowLooper.getAllLoopers().filter { it.thread.name.startsWith("IntentService[") && it.thread.isAlive }
            .forEach { shadowOf(it).idle() }
        shadowOf(Looper.getMainLooper()).idle()
        controller.destroy()
    }

    private fun picture(name: String): File =
        File(SpaceStorage.externalRoot, "DCIM/Camera/$name").apply { parentFile!!.mkdirs(); writeText(name) }

    private fun photoRows(album: String) = FileDatabase.getInstance(context).photoDao().getFolderSubFilesSync(album)

    /** SelectHideFileDialog: the album folder under the photo action's dir, originals removed. */
    private fun hide(source: File, album: String): List<HideFile> {
        val dirPath = SpaceStorage.getActionDir(SpaceStorage.photoAction) + File.separator + album
        val item = HidePathUtils.createHideFile(HideFile.FileType.PHOTO, source.absolutePath)!!
        OperationIntentService.startHideFile(context, SpaceStorage.photoAction, dirPath, true, mutableListOf(item))
        runStartedService()
        return photoRows(album)
    }

    @Test
    fun hidingAPictureMovesItUnderTheVaultFolderWithItsRow() {
        val listener = object : ListenerManager.MoveFileListener {
            override fun onTaskStarted(tag: String) {}
            override fun onProgress(tag: String, count: Int, totalCount: Int) {}
            override fun onMoveFile(tag: String, count: Int, isSelect: Boolean) { events.add("$tag:$count") }
        }
        ListenerManager.registerListener(listener)
        val source = picture("svc_hide.jpg")

        val row = hide(source, "SvcHide").single()
        ListenerManager.unRegisterListener(listener)

        assertFalse(source.exists())
        assertTrue(row.realFilePath.startsWith(File(SpaceStorage.externalRoot, ".ldsPs").absolutePath))
        assertEquals("svc_hide.jpg", File(row.realFilePath).readText())
        assertEquals(source.absolutePath, row.originalPath)
        assertEquals(listOf("${OperationIntentService.hideFileTag}:1"), events)
    }

    @Test
    fun unhidePutsThePictureBack() {
        val source = picture("svc_unhide.jpg")
        val rows = hide(source, "SvcUnhide")

        OperationIntentService.startUnHideFile(context, SpaceStorage.photoAction, false, "", rows)
        runStartedService()

        assertEquals("svc_unhide.jpg", source.readText())
        assertTrue(photoRows("SvcUnhide").isEmpty())
    }

    @Test
    fun moveReparentsTheRow() {
        val rows = hide(picture("svc_move.jpg"), "SvcFrom")

        // MoveFileDialog hands over the target folder's name.
        OperationIntentService.startMoveFileDir(context, SpaceStorage.photoAction, "SvcTo", rows)
        runStartedService()

        assertTrue(photoRows("SvcFrom").isEmpty())
        assertEquals(rows[0].realFilePath, photoRows("SvcTo").single().realFilePath)
    }

    @Test
    fun deleteGoesToTheRecycleBinAndRestoreBringsItBack() {
        val rows = hide(picture("svc_bin.jpg"), "SvcBin")
        val realPath = rows[0].realFilePath

        // DeleteFileDialog outside the trash with the "move to recycle bin" choice.
        OperationIntentService.startDeleteFile(context, SpaceStorage.photoAction, true, false, rows)
        runStartedService()
        assertTrue(photoRows("SvcBin").isEmpty())
        val inBin = HidePathUtils.loadRecycleFiles(true).filter { it.realFilePath == realPath }
        assertEquals(1, inBin.size)

        OperationIntentService.startUnHideFile(context, SpaceStorage.recycleAction, true, "", inBin)
        runStartedService()
        assertEquals(realPath, photoRows("SvcBin").single().realFilePath)
        assertTrue(File(realPath).exists())
    }

    @Test
    fun twoOperationsStartedBeforeEitherRunsEachKeepTheirOwnFiles() {
        val moved = hide(picture("svc_first.jpg"), "SvcPair")
        val binned = hide(picture("svc_second.jpg"), "SvcPair").filter { it.realFilePath != moved[0].realFilePath }

        OperationIntentService.startMoveFileDir(context, SpaceStorage.photoAction, "SvcPairTo", moved)
        OperationIntentService.startDeleteFile(context, SpaceStorage.photoAction, true, false, binned)
        runStartedService()
        runStartedService()

        assertEquals(moved[0].realFilePath, photoRows("SvcPairTo").single().realFilePath)
        assertTrue(photoRows("SvcPair").isEmpty())
        assertEquals(1, HidePathUtils.loadRecycleFiles(true).count { it.realFilePath == binned.single().realFilePath })
    }
}
