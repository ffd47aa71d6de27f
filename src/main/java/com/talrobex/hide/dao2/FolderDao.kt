/*
 * Room access to the Folder table, whose rows are FileEntry values looked up by a type name and a
 * folder name.
 */
package com.talrobex.hide.dao2

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.talrobex.hide.file.FileEntry

@Dao
interface FolderDao {

    /**
     * group by name leaves one row per name, and SQLite takes the other columns from an arbitrary
     * row of that group.
     */
    @Query("select * from Folder where type=:typeName group by name")
    fun getFolders(typeName: String): LiveData<List<FileEntry>>

    /**
     * Returns null when no folder of that type and name exists.
     */
    @Query("select * from Folder where type=:typeName and name=:folderName")
    fun getFolder(typeName: String, folderName: String): FileEntry?

    @Delete(entity = FileEntry::class)
    fun deleteFolders(folders: List<FileEntry>)

    @Query("select * from Folder where type=:typeName group by name")
    fun getFoldersSync(typeName: String): List<FileEntry>

    @Update(entity = FileEntry::class)
    fun updateFolders(folders: List<FileEntry>)

    @Insert(entity = FileEntry::class, onConflict = OnConflictStrategy.REPLACE)
    fun insertFolders(folders: List<FileEntry>)
}
