/*
 * Room DAO for the Doc table, built the same way as the Audio DAO so that either one can be used
 * through AbstractDao. Inserts replace rows on a key conflict, and both delete methods return how
 * many rows were removed.
 */
package com.talrobex.hide.dao.content

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.talrobex.hide.file.Doc
import com.talrobex.hide.file.HideFile

@Dao
abstract interface DocDao: AbstractDao {
    @Insert(entity = Doc::class, onConflict = OnConflictStrategy.REPLACE)
    override fun importFile(files: List<HideFile>)

    @Delete(entity = Doc::class)
    override fun deleteFile(files: List<HideFile>): Int

    @Query("SELECT * from " + TABLE_NAME)
    /**
     * @return livedata
     */
    override fun getFiles(): LiveData<List<HideFile>>

    @Query("SELECT * from " + TABLE_NAME)
    override fun getFilesSync(): List<HideFile>

    /**
     * Unlike the Sync variant below, this live query applies no ordering, so rows come back in
     * whatever order SQLite returns them.
     */
    @Query("SELECT * from " + TABLE_NAME + " WHERE parent=:folderName")
    override fun getFolderSubFiles(folderName: String): LiveData<List<HideFile>>

    @Query("SELECT * from " + TABLE_NAME + " WHERE parent=:folderName order by lastModified desc")
    override fun getFolderSubFilesSync(folderName: String): List<HideFile>

    @Query("SELECT * from " + TABLE_NAME + " WHERE (:isLogic>0  AND logicPath=:path) or (:isLogic<=0 AND realFilePath=:path)")
    override   fun getTargetFile(path: String, isLogic: Boolean): HideFile?

    @Query("Delete from " + TABLE_NAME + " where realFilePath=:realPath")
    override fun deleteFile(realPath: String): Int

    /**
     * count(realFilePath) skips rows whose realFilePath is NULL, so it can be lower than the
     * number of rows in the table.
     */
    @Query("SELECT count(realFilePath) from " + TABLE_NAME)
    override   fun getCount(): LiveData<Int>

    @Query("SELECT count(realFilePath) from " + TABLE_NAME)
   override  fun getCountSync(): Int

    @Update(entity = Doc::class)
    override  fun moveFile(files: List<HideFile>): Int

    @Query("SELECT count(realFilePath) from $TABLE_NAME where realFilePath like :internalRoot or realFilePath like :exSdcardRoot")
    override  fun getCurValidCountSync(internalRoot:String, exSdcardRoot:String): Int

    /**
     * Sorting newest first and keeping one row gives the most recently modified file in the
     * folder, or null when the folder has no rows.
     */
    @Query("select * from ${TABLE_NAME} where parent=:folderName order by lastModified desc limit 1")
    override   fun getLatestModifiedFilesSync(folderName: String):HideFile?


    companion object {
        const val TABLE_NAME: String = "Doc"
    }
}
