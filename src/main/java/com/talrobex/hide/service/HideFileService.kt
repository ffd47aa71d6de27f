/*
 * Contract for reading hidden files of one type or of all types, as plain lists, folder contents,
 * merged FileEntry lists, the newest file in a folder, or counts. Each call takes a Context and
 * returns its result directly.
 */
package com.talrobex.hide.service

import android.content.Context
import com.talrobex.hide.file.FileEntry
import com.talrobex.hide.file.HideFile

interface HideFileService {
    fun getMergedFiles(
        context: Context,
        fileType: HideFile.FileType,
        countType: Boolean
    ): List<FileEntry>

    fun getFilesInFolder(
        context: Context,
        fileType: HideFile.FileType,
        folder: String
    ): List<HideFile>

    fun getFilesByType(
        context: Context,
        fileType: HideFile.FileType
    ): List<HideFile>

    fun getAllFiles(
        context: Context
    ): List<HideFile>

    fun getLatestFileInFolder(
        context: Context,
        fileType: HideFile.FileType,
        folderPath: String
    ): HideFile?

    fun countFilesByType(
        context: Context,
        fileType: HideFile.FileType
    ): Int

    fun countAllFiles(
        context: Context
    ): Int
}
