/*
 * Binds the AbstractDao contract to the Audio table through Room. Inserts replace rows on a key
 * conflict, while list deletes and moveFile match rows by primary key; the other members are SQL
 * queries. LiveData queries emit again when the table changes, and the Sync ones run on the
 * calling thread.
 */
package com.talrobex.hide.dao.content

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.talrobex.hide.file.Audio
import com.talrobex.hide.file.HideFile

@Dao
abstract interface AudioDao: AbstractDao {
    @Insert(entity = Audio::class, onConflict = OnConflictStrategy.REPLACE)
    override fun importFile(files: List<HideFile>)

    @Delete(entity = Audio::class)
    override fun deleteFile(files: List<HideFile>): Int

    @Query("SELECT * from " + TABLE_NAME)
    /**
     * @return livedata
     */
    override fun getFiles(): LiveData<List<HideFile>>

    @Query("SELECT * from " + TABLE_NAME)
    override fun getFilesSync(): List<HideFile>

    @Query("SELECT * from " + TABLE_NAME + " WHERE parent=:folderName")
    override fun getFolderSubFiles(folderName: String): LiveData<List<HideFile>>

    @Query("SELECT * from " + TABLE_NAME + " WHERE parent=:folderName order by lastModified desc")
    override fun getFolderSubFilesSync(folderName: String): List<HideFile>

    /**
     * Room binds the Boolean as 1 or 0, so true matches on logicPath and false matches on
     * realFilePath; for example, getTargetFile(p, true) only accepts rows whose logicPath equals
     * p.
     */
    @Query("SELECT * from " + TABLE_NAME + " WHERE (:isLogic>0  AND logicPath=:path) or (:isLogic<=0 AND realFilePath=:path)")
    override fun getTargetFile(path: String, isLogic: Boolean): HideFile?

    @Query("Delete from " + TABLE_NAME + " where realFilePath=:realPath")
    override fun deleteFile(realPath: String): Int

    @Query("SELECT count(realFilePath) from " + TABLE_NAME)
    override fun getCount(): LiveData<Int>

    @Query("SELECT count(realFilePath) from " + TABLE_NAME)
    override fun getCountSync(): Int

    @Update(entity = Audio::class)
    override fun moveFile(files: List<HideFile>): Int

    /**
     * LIKE treats both arguments as patterns, so callers must add wildcards such as a trailing %
     * to match by prefix; without a wildcard the comparison is exact apart from ASCII case.
     */
    @Query("SELECT count(realFilePath) from $TABLE_NAME where realFilePath like :internalRoot or realFilePath like :exSdcardRoot")
    override  fun getCurValidCountSync(internalRoot:String, exSdcardRoot:String): Int

    @Query("select * from ${TABLE_NAME} where parent=:folderName order by lastModified desc limit 1")
    override  fun getLatestModifiedFilesSync(folderName: String):HideFile?



    companion object {
        const val TABLE_NAME: String = "Audio"
    }
}
