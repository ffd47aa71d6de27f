/*
 * Room data access for the Photo table, reading and writing rows as HideFile values through the
 * Photo entity. Each count and listing comes in a blocking form and a LiveData form, which Room
 * re-runs whenever the table changes. getTargetFile matches logicPath when isLogic is true,
 * because Room binds it as 1, and matches realFilePath when it is false.
 */
package com.talrobex.hide.dao.content

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.file.Photo

@Dao
abstract interface PhotoDao : AbstractDao {

    /**
     * count(realFilePath) skips any row whose realFilePath is null.
     */
    @Query("SELECT count(realFilePath) from $tableName")
    override fun getCountSync(): Int

    /**
     * The query adds no wildcards, so each argument must carry its own % to act as a prefix match.
     * A row that matches both patterns still counts once.
     */
    @Query("SELECT count(realFilePath) from $tableName where realFilePath like :internalRoot or realFilePath like :exSdcardRoot")
    override fun getCurValidCountSync(internalRoot: String, exSdcardRoot: String): Int

    @Delete(entity = Photo::class)
    override fun deleteFile(files: List<HideFile>): Int

    /**
     * Returns null when the folder has no rows.
     */
    @Query("select * from $tableName where parent=:folderName order by lastModified desc limit 1")
    override fun getLatestModifiedFilesSync(folderName: String): HideFile?

    @Query("SELECT * from $tableName WHERE (:isLogic>0  AND logicPath=:path) or (:isLogic<=0 AND realFilePath=:path)")
    override fun getTargetFile(path: String, isLogic: Boolean): HideFile?

    @Query("SELECT * from $tableName WHERE parent=:folderName")
    override fun getFolderSubFiles(folderName: String): LiveData<List<HideFile>>

    @Query("SELECT * from $tableName")
    override fun getFilesSync(): List<HideFile>

    /**
     * REPLACE deletes any stored row whose key clashes before it inserts, so importing the same
     * file again overwrites the earlier row.
     */
    @Insert(entity = Photo::class, onConflict = OnConflictStrategy.REPLACE)
    override fun importFile(files: List<HideFile>)

    @Update(entity = Photo::class)
    override fun moveFile(files: List<HideFile>): Int

    @Query("SELECT * from $tableName")
    override fun getFiles(): LiveData<List<HideFile>>

    @Query("SELECT * from $tableName WHERE parent=:folderName order by lastModified desc")
    override fun getFolderSubFilesSync(folderName: String): List<HideFile>

    @Query("SELECT count(realFilePath) from $tableName")
    override fun getCount(): LiveData<Int>

    @Query("Delete from $tableName where realFilePath=:realPath")
    override fun deleteFile(realPath: String): Int

    companion object {
        const val tableName = "Photo"
    }
}
