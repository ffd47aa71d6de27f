/*
 * Room data access for the Video table, with the same queries as the photo DAO but bound to the
 * Video entity and table, so the two stay separate stores. Blocking methods return results
 * directly, and the LiveData methods re-run when Video changes. getTargetFile searches logicPath
 * when isLogic is true and realFilePath when it is false.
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
import com.talrobex.hide.file.Video

@Dao
abstract interface VideoDao : AbstractDao {

    @Query("SELECT count(realFilePath) from $tableName")
    override fun getCountSync(): Int

    @Query("SELECT count(realFilePath) from $tableName where realFilePath like :internalRoot or realFilePath like :exSdcardRoot")
    override fun getCurValidCountSync(internalRoot: String, exSdcardRoot: String): Int

    @Delete(entity = Video::class)
    override fun deleteFile(files: List<HideFile>): Int

    @Query("select * from $tableName where parent=:folderName order by lastModified desc limit 1")
    override fun getLatestModifiedFilesSync(folderName: String): HideFile?

    @Query("SELECT * from $tableName WHERE (:isLogic>0  AND logicPath=:path) or (:isLogic<=0 AND realFilePath=:path)")
    override fun getTargetFile(path: String, isLogic: Boolean): HideFile?

    @Query("SELECT * from $tableName WHERE parent=:folderName")
    override fun getFolderSubFiles(folderName: String): LiveData<List<HideFile>>

    @Query("SELECT * from $tableName")
    override fun getFilesSync(): List<HideFile>

    @Insert(entity = Video::class, onConflict = OnConflictStrategy.REPLACE)
    override fun importFile(files: List<HideFile>)

    /**
     * Rows are matched by the entity's primary key and the result counts the rows changed. An
     * entry with no stored match is skipped and adds nothing to that count.
     */
    @Update(entity = Video::class)
    override fun moveFile(files: List<HideFile>): Int

    @Query("SELECT * from $tableName")
    override fun getFiles(): LiveData<List<HideFile>>

    /**
     * Orders by newest lastModified first, unlike the unordered LiveData listing.
     */
    @Query("SELECT * from $tableName WHERE parent=:folderName order by lastModified desc")
    override fun getFolderSubFilesSync(folderName: String): List<HideFile>

    @Query("SELECT count(realFilePath) from $tableName")
    override fun getCount(): LiveData<Int>

    /**
     * Removes only the exact realFilePath match and returns 0 when none exists.
     */
    @Query("Delete from $tableName where realFilePath=:realPath")
    override fun deleteFile(realPath: String): Int

    companion object {
        const val tableName = "Video"
    }
}
