/*
 * Room data access for the recycle bin table: HideFile objects are written and removed as
 * RecycleBin rows, and read back as plain lists, as live lists sorted newest first, as rows older
 * than a cutoff, or as counts.
 */
package com.talrobex.hide.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.file.RecycleBin

/**
 * 回收站表的插入、删除与查询
 */

@Dao
abstract interface RecycleDao {

    /**
     * REPLACE means a file whose primary key is already in the bin overwrites that row instead of
     * failing the batch.
     */
    @Insert(entity = RecycleBin::class, onConflict = OnConflictStrategy.REPLACE)
    fun importFile(files: List<HideFile>)

    @Delete(entity = RecycleBin::class)
    fun deleteFile(files: List<HideFile>): Int

    @Query("SELECT * from " + TABLE_NAME + " order by lastModified desc")
    fun getRecycleFilesSync(): List<HideFile>

    /**
     * The cutoff is inclusive, so a row whose lastModified equals expiredMills is returned.
     */
    @Query("SELECT * from " + TABLE_NAME + " WHERE lastModified<=:expiredMills")
    fun getExpiredFilesSync(expiredMills: Long): List<HideFile>

    @Query("SELECT * from " + TABLE_NAME + " order by lastModified desc")
    fun getRecycleFiles(): LiveData<List<HideFile>>

    @Delete(entity = RecycleBin::class)
    fun deleteExpiredFiles(files: List<HideFile>)

    @Query("SELECT count(realFilePath) from " + TABLE_NAME)
    fun getCountSync(): Int

    @Query("SELECT count(realFilePath) from " + TABLE_NAME + " where realFilePath like :internalRoot or realFilePath like :exSdcardRoot")
    fun getCurValidCountSync(internalRoot: String, exSdcardRoot: String): Int

    companion object {
        const val TABLE_NAME: String = "RecycleBin"
    }
}
