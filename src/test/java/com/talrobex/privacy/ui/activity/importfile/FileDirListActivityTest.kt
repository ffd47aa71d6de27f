package com.talrobex.privacy.ui.activity.importfile

import android.content.Intent
import android.view.ViewGroup
import com.talrobex.hide.HidePathUtils
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.model.FileDirtModel
import com.talrobex.privacy.util.stats.SpaceStorage
import org.junit.Assert.assertEquals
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

/** The albums screen's sort button opens SortFileDialog, and its name arrows reorder the albums. */
@RunWith(RobolectricTestRunner::class)
class FileDirListActivityTest {

    @Test
    fun sortingByNameThroughTheSortDialogReordersTheAlbums() {
        ShadowEnvironment.addExternalDir(SpaceStorage.externalRoot)
        ShadowStatFs.registerStats(SpaceStorage.externalRoot, 1_000_000, 500_000, 500_000)
        listOf("Bb", "Cc", "Aa").forEach { HidePathUtils.createFolder(HideFile.FileType.PHOTO, it, false) }
        val intent = Intent(RuntimeEnvironment.getApplication(), FileDirListActivity::class.java).putExtra("actionType", SpaceStorage.photoAction)
        val albums = Robolectric.buildActivity(FileDirListActivity::class.java, intent).setup().get()
        val names = { albums.adapter!!.data.mapNotNull { (it as? FileDirtModel)?.file?.name } }
        val end = System.currentTimeMillis() + 10_000
        while (names().size < 3 && System.currentTimeMillis() < end) { Thread.sleep(10); ShadowLooper.idleMainLooper() }

        // The dialog's middle column sorts by name, its upper row ascending and its lower descending.
        for ((row, order) in listOf(R.id.layoutTop to listOf("Aa", "Bb", "Cc"), R.id.layoutDown to listOf("Cc", "Bb", "Aa"))) {
            Thread.sleep(600)
            shadowOf(albums).clickMenuItem(R.id.action_select)
            (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(row).getChildAt(1) as ViewGroup).getChildAt(0).performClick()
            assertEquals(order, names())
        }
    }
}
