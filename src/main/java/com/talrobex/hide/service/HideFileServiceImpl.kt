/*
 * Answers every HideFileService call by asking each provider in the factory's getFileOperations
 * list in turn and combining what they return. Counts are summed, file lists are concatenated in
 * provider order, FileEntry lists are merged by path, and the newest file in a folder is picked by
 * lastModified. No state is kept between calls, and every call asks the factory again.
 */
package com.talrobex.hide.service

import android.content.Context
import com.talrobex.hide.file.FileEntry
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.file.fallback.DatabaseProviderFactory

class HideFileServiceImpl(private val databaseFactory: DatabaseProviderFactory) :
    HideFileService {
    override fun countFilesByType(context: Context, fileType: HideFile.FileType): Int {
        var count = 0
        // With no providers the loop never runs and the count stays 0.
        for (provider in databaseFactory.getFileOperations()) {
            count += provider.countFiles(context, fileType)
        }
        return count
    }

    override fun countAllFiles(context: Context): Int {
        var count = 0
        for (provider in databaseFactory.getFileOperations()) {
            count += provider.getFileCount(context)
        }
        return count
    }


    //获取合并后的文件类型统计
    override fun getMergedFiles(
        context: Context,
        fileType: HideFile.FileType,
        countType: Boolean
    ): List<FileEntry> {
        val combinedEntries: MutableList<FileEntry> = ArrayList()

        //遍历所有的数据库获取列表进行合并
        for (provider in databaseFactory.getFileOperations()) {
            val entries: List<FileEntry> = provider.listFileEntries(
                context,
                fileType,
                countType
            )
            combinedEntries.addAll(entries)
        }

        // 合并相同路径的文件并计数
        val mergedMap: MutableMap<String, FileEntry> = HashMap()
        // Entries that share a path collapse into the first one seen, and its count absorbs the
        // others. For example, counts of 3 and 2 from two providers for the same path give one
        // entry with count 5. The kept entry object is changed in place.
        for (entry in combinedEntries) {
            val path = entry.path
            if (mergedMap.containsKey(path)) {
                val existingEntry = mergedMap[path]!!
                existingEntry.count = existingEntry.count + entry.count
            } else {
                mergedMap[path] = entry
            }
        }

        // Result order follows the HashMap, not the provider order.
        return ArrayList<FileEntry>(mergedMap.values)
    }

    //获取文件夹详情
    override fun getFilesInFolder(
        context: Context,
        fileType: HideFile.FileType,
        folder: String
    ): List<HideFile> {
        val result: MutableList<HideFile> = ArrayList()
        // Results are appended without removing duplicates, so a file returned by two providers
        // appears twice.
        for (provider in databaseFactory.getFileOperations()) {
            val list: List<HideFile> = provider.listFilesInFolder(context, fileType, folder)
            result.addAll(list)
        }
        return result
    }

    override fun getFilesByType(context: Context, fileType: HideFile.FileType): List<HideFile> {
        val combinedEntries: MutableList<HideFile> = ArrayList()
        for (provider in databaseFactory.getFileOperations()) {
            val entries: List<HideFile> = provider.listFilesOfType(context, fileType)
            combinedEntries.addAll(entries)
        }
        return combinedEntries
    }

    override fun getAllFiles(context: Context): List<HideFile> {
        val combinedEntries: MutableList<HideFile> = ArrayList()
        for (provider in databaseFactory.getFileOperations()) {
            val entries: List<HideFile> = provider.listAllFiles(context)
            combinedEntries.addAll(entries)
        }
        return combinedEntries
    }

    override fun getLatestFileInFolder(
        context: Context,
        fileType: HideFile.FileType,
        folderPath: String
    ): HideFile? {
        val candidates: MutableList<HideFile> = java.util.ArrayList<HideFile>()
        for (provider in databaseFactory.getFileOperations()) {
            val file: HideFile? = provider.findFile(context, fileType, folderPath)
            if (file != null) {
                candidates.add(file)
            }
        }
        var latest: HideFile? = null
        // Starting at Long.MIN_VALUE, together with accepting when latest is null, lets the first
        // candidate always win its comparison.
        var latestTime = Long.MIN_VALUE //初始最小值，便于更新
        for (file in candidates) {
            val currentTime = file.getLastModified()
            // The strict comparison keeps the earlier candidate on a tie, and with no candidates
            // latest stays null.
            if (latest == null || latestTime < currentTime) {
                latestTime = currentTime
                latest = file
            }
        }
        return latest
    }

}
