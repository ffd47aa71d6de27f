package com.talrobex.hide

import android.app.Application
import android.os.Environment
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.impl.NoMediaLock
import com.talrobex.hide.operator.V2FileOperator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/**
 * The vault jobs through HideFileManager, the engine set up the way the application does it
 * (a storage volume handed to HideCore), with no v1 data on the device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HideFileManagerTest {

    private lateinit var context: Application
    private lateinit var root: File

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        root = Environment.getExternalStorageDirectory()
        val volume = StorageVolume.StorageVolumeBuilder(
            context, ".ldsPs", root.absolutePath, "", FileDatabaseOperations(), V2FileOperator(NoMediaLock())
        ).build()
        HideCore.HidePathUtils.init(volume)
    }

    private fun picture(name: String, content: String = name): File =
        File(root, "DCIM/Camera/$name").apply { parentFile!!.mkdirs(); writeText(content) }

    private fun hide(source: File, album: String): List<HideFile> {
        val target = HideFilePaths.getTargetFolderPath(context, false, album, HideFile.FileType.PHOTO)
        val file = HideFile().apply {
            hidePath = source.absolutePath
            type = HideFile.FileType.PHOTO.name
        }
        return HideFileManager.hideFiles(HideFile.FileType.PHOTO, listOf(file), target, true)!!
    }

    private fun photoRows(album: String) = FileDatabase.getInstance(context).photoDao().getFolderSubFilesSync(album)

    @Test
    fun hidingAPictureMovesItIntoTheVaultAndWritesItsRow() {
        val source = picture("hide1.jpg")
        val hidden = hide(source, "AlbumHide").single()

        assertFalse(source.exists())
        val vault = File(root, ".ldsPs/hide_v2").absolutePath
        assertTrue(hidden.realFilePath.startsWith(vault))
        assertEquals("hide1.jpg", File(hidden.realFilePath).readText())
        val row = photoRows("AlbumHide").single()
        assertEquals(hidden.realFilePath, row.realFilePath)
        assertEquals(source.absolutePath, row.originalPath)
        assertEquals("hide1.jpg", row.fileName)
    }

    @Test
    fun unhidingPutsThePictureBackAndDropsItsRow() {
        val source = picture("unhide1.jpg")
        val hidden = hide(source, "AlbumUnhide")

        val restored = HideFileManager.unHideFiles(hidden, "", false)

        assertEquals(1, restored.size)
        assertEquals("unhide1.jpg", source.readText())
        assertTrue(photoRows("AlbumUnhide").isEmpty())
    }

    @Test
    fun movingChangesTheFolderOfTheRow() {
        val hidden = hide(picture("move1.jpg"), "AlbumFrom")
        val target = HideFilePaths.getTargetFolderPath(context, false, "AlbumTo", HideFile.FileType.PHOTO)

        HideFileManager.moveFiles(hidden, target)

        assertTrue(photoRows("AlbumFrom").isEmpty())
        assertEquals(hidden[0].realFilePath, photoRows("AlbumTo").single().realFilePath)
        assertTrue(HidePathUtils.listFiles(HideFile.FileType.PHOTO, true).any { it.name == "AlbumTo" })
    }

    @Test
    fun deleteGoesToTheRecycleBinAndRestoreBringsItBack() {
        val hidden = hide(picture("recycle1.jpg"), "AlbumRecycle")
        val realPath = hidden[0].realFilePath

        HideFileManager.deleteFiles(hidden, true)
        assertTrue(photoRows("AlbumRecycle").isEmpty())
        val inBin = HidePathUtils.loadRecycleFiles(true).filter { it.realFilePath == realPath }
        assertEquals(1, inBin.size)
        assertTrue(File(realPath).exists())

        assertEquals(1, HideFileManager.restoreFiles(inBin))
        assertEquals(realPath, photoRows("AlbumRecycle").single().realFilePath)
        assertTrue(HidePathUtils.loadRecycleFiles(true).none { it.realFilePath == realPath })
    }

    @Test
    fun purgingFromTheRecycleBinDeletesTheFileAndItsRow() {
        val hidden = hide(picture("purge1.jpg"), "AlbumPurge")
        val realPath = hidden[0].realFilePath
        HideFileManager.deleteFiles(hidden, true)
        val inBin = HidePathUtils.loadRecycleFiles(true).filter { it.realFilePath == realPath }

        HideFileManager.deleteFiles(inBin, false)

        assertFalse(File(realPath).exists())
        assertTrue(HidePathUtils.loadRecycleFiles(true).none { it.realFilePath == realPath })
    }

    @Test
    fun picturesWithTheSameNameAreKeptApartAndUnhideDoesNotOverwrite() {
        val first = hide(picture("same.jpg", "first"), "AlbumClash").single()
        val second = hide(picture("same.jpg", "second"), "AlbumClash").single()
        assertNotEquals(first.realFilePath, second.realFilePath)
        assertEquals(2, photoRows("AlbumClash").size)

        HideFileManager.unHideFiles(listOf(first), "", false)
        HideFileManager.unHideFiles(listOf(second), "", false)

        val camera = File(root, "DCIM/Camera")
        val restored = camera.listFiles()!!.filter { it.name.startsWith("same") }.map { it.readText() }.sorted()
        assertEquals(listOf("first", "second"), restored)
    }

    @Test
    fun missingFilesAreNeitherHiddenNorRecorded() {
        val gone = File(root, "DCIM/Camera/gone.jpg")
        val target = HideFilePaths.getTargetFolderPath(context, false, "AlbumGone", HideFile.FileType.PHOTO)
        val file = HideFile().apply {
            hidePath = gone.absolutePath
            type = HideFile.FileType.PHOTO.name
        }

        val result = HideFileManager.hideFiles(HideFile.FileType.PHOTO, listOf(file), target, true)

        assertTrue(result!!.isEmpty())
        assertTrue(photoRows("AlbumGone").isEmpty())
        val hidden = hide(picture("vanish.jpg"), "AlbumGone")
        File(hidden[0].realFilePath).delete()
        assertTrue(HideFileManager.unHideFiles(hidden, "", false).isEmpty())
    }

    @Test
    fun withNoSdCardRootEveryFileIsInternal() {
        HideFilePaths.setStorageRootPath(root.absolutePath, "")

        assertFalse(HideFilePaths.hasExSdcard())
        assertFalse(HideFilePaths.isExternalSdCardFile(root.absolutePath + "/DCIM/a.jpg"))
        val hidden = hide(picture("internal.jpg"), "AlbumInternal").single()
        assertTrue(hidden.realFilePath.startsWith(root.absolutePath + "/.ldsPs/hide_v2"))
    }
}
