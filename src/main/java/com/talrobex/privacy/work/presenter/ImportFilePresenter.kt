/*
 * Builds the album list for the import screen. On a worker thread it loads the albums for the
 * action type and scans each album's items. It keeps only albums with at least one matching image
 * or video and sets their count and cover. It stores the result in AlbumDataManager, then notifies
 * the view on the main thread.
 */
package com.talrobex.privacy.work.presenter

import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.media.isImage
import com.talrobex.hide.media.isVideo
import com.talrobex.privacy.base.BasePresenter
import com.talrobex.privacy.ui.activity.importfile.AlbumDataManager
import com.talrobex.privacy.util.album.AlbumContentLoader
import com.talrobex.privacy.util.album.AlbumInfo
import com.talrobex.privacy.util.album.AlbumsLoader
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.work.contract.ImportFileContract
import java.util.ArrayList

/**
 * 加载相册数据的presenter
 */
class ImportFilePresenter : BasePresenter<ImportFileContract.IView>(), ImportFileContract.IPresenter {
    private var firstPath: String? = null
    private var secondPath: String? = null


    override fun loadAlbumData(actionType: String) {
        ThreadUtils.runOnWorker {
            // Without a context nothing is loaded and the view is never notified.
            context?.let {
                val albumsLoader = AlbumsLoader(it)
                val listAlbum = albumsLoader.load(actionType)

                //删除0个item的文件夹
                val albumsList = listAlbum.toMutableList()
                // Albums with no matching item are collected here and removed after the loop.
                // Removing them inside the for loop would throw ConcurrentModificationException.
                var emptyAlbums = ArrayList<AlbumInfo>()
                for (albumItem in albumsList) {
                    val mediaFileLoader = AlbumContentLoader(it)
                    val itemList = mediaFileLoader.load(albumItem, actionType).toMutableList()
                    val matchingItems = ArrayList<HideFile>()
                    for (item in itemList) {
                        var fileContains = false
                        // actionTypes[0] keeps only images. Every other action type keeps only
                        // videos.
                        if (actionType == SpaceStorage.actionTypes[0]) {
                            if (item.isImage()) {
                                fileContains = true
                            }
                        } else {
                            if (item.isVideo()) {
                                fileContains = true
                            }
                        }
                        if (fileContains) {
                            matchingItems.add(item)
                        }
                    }
                    if (matchingItems.isEmpty()) {
                        emptyAlbums.add(albumItem)
                    } else {
                        // Example: under actionTypes[0], an album holding 3 images and 2 videos
                        // gets count 3, and the first image's path becomes its cover.
                        albumItem.count = matchingItems.size.toLong()
                        albumItem.coverPath = matchingItems.get(0).path
                    }
                    // listItem holds every loaded item, not just the matching ones, so its size
                    // can differ from count.
                    albumItem.listItem = itemList

                }
                albumsList.removeAll(emptyAlbums)
                // The result is shared through AlbumDataManager, not passed in the view callback.
                AlbumDataManager.listAlbum = albumsList
                ThreadUtils.runOnMain { view?.loadAlbumDataSucceed() }
            }
        }
    }


}
