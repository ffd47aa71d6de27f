/*
 * Shared contract implemented by AudioDao and DocDao, so callers can add, update, delete, look up
 * and count hidden files through one type. Methods ending in Sync return their results directly,
 * while getFiles, getFolderSubFiles and getCount return LiveData.
 */
package com.talrobex.hide.dao.content

import androidx.lifecycle.LiveData
import com.talrobex.hide.file.HideFile

interface AbstractDao{

    fun getFiles(): LiveData<List<HideFile>>
    fun getFilesSync(): List<HideFile>
    fun importFile(files: List<HideFile>)
    fun deleteFile(files: List<HideFile>): Int
    fun moveFile(files: List<HideFile>): Int
    fun deleteFile(realPath: String): Int
    fun getFolderSubFiles(folderName: String): LiveData<List<HideFile>>
    fun getFolderSubFilesSync(folderName: String): List<HideFile>
    fun getTargetFile(path: String,isLogic:Boolean): HideFile?
    fun getCount(): LiveData<Int>
    fun getCountSync(): Int
    fun getCurValidCountSync(internalRoot:String, exSdcardRoot:String): Int
    fun getLatestModifiedFilesSync(folderName: String):HideFile?
}
