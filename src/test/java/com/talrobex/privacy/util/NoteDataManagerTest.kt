package com.talrobex.privacy.util

import android.app.Application
import android.os.Looper
import com.talrobex.framework.utils.AppContext
import com.talrobex.hide.AppContextHolder
import com.talrobex.hide.HideCore
import com.talrobex.hide.StorageVolume
import com.talrobex.hide.impl.NoMediaLock
import com.talrobex.privacy.database.AppDatabase
import com.talrobex.privacy.ui.activity.operation.support.V1DatabaseProvider
import com.talrobex.privacy.ui.activity.operation.support.V1FileOperator
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.database.ExternalSqlLiteManager
import com.talrobex.privacy.hidefile.MemoItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A note saved through NoteDataManager (as NoteEditPresenter does) lands in lds_backup.db
 * under the vault's database folder and is read back by the list query.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NoteDataManagerTest {

    /** The manager answers on the main thread after its background work. */
    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        var result: Any? = NONE
        start { result = it }
        val end = System.currentTimeMillis() + 10_000
        while (result === NONE && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    @Test
    fun aNoteIsSavedAndReadBack() {
        val context = RuntimeEnvironment.getApplication()
        AppContext.init(context)
        AppDatabase.init(context)
        HideCore.HidePathUtils.init(StorageVolume.StorageVolumeBuilder(
            context, ".ldsPs", SpaceStorage.externalRoot, SpaceStorage.spaceRoot,
            V1DatabaseProvider(), V1FileOperator(NoMediaLock())
        ).build())
        // MainActivity, once storage access is granted: the notes database, then the vault root
        // (the notes DAO reopens the database on each call).
        ExternalSqlLiteManager.getInstance().init(context)
        AppContextHolder.init(context)
        val note = MemoItem().apply {
            title = "Shopping"
            content = "milk, bread"
            date = 1234L
        }

        val saved: Boolean = await { done ->
            NoteDataManager.instance.insert(note, object : NoteDataManager.ICommonResult {
                override fun onResult(result: Boolean) = done(result)
            })
        }
        val notes: List<MemoItem>? = await { done ->
            NoteDataManager.instance.queryAll(object : NoteDataManager.IQueryAllResult {
                override fun onResult(list: List<MemoItem>?) = done(list)
            })
        }

        assertTrue(saved)
        val read = notes!!.single()
        assertEquals("Shopping", read.title)
        assertEquals("milk, bread", read.content)
        assertEquals(1234L, read.date)
        assertEquals(1, NoteDataManager.instance.queryAllCount())
    }

    private companion object {
        val NONE = Any()
    }
}
