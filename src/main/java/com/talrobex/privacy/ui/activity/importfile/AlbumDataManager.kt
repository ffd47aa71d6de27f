/*
 * Holds process-wide mutable lists that import screens share: album entries, file items, the
 * current selection in several forms and preview data. It also keeps a queue of activity entries.
 * Only the loading flag is volatile, and every caller works on these same list instances.
 */
package com.talrobex.privacy.ui.activity.importfile

import androidx.appcompat.app.AppCompatActivity

import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.model.FileDirSelectModel
import com.talrobex.privacy.util.album.AlbumInfo

import java.lang.ref.WeakReference
import java.util.LinkedList

object AlbumDataManager {
    /** 相册数据是否正在加载 */
    @Volatile
    var isLoadAlbumIng = false

    var listItem: MutableList<HideFile> = ArrayList()

    var listAlbum: MutableList<AlbumInfo> = mutableListOf()

    var listSelectItemInfo: MutableList<HideFile> = ArrayList()

    var listSelectItem: MutableList<FileDirSelectModel> = mutableListOf()

    var listSelectOp: MutableList<HideFile> = ArrayList()

    var previewData: MutableList<HideFile> = ArrayList()


    data class ModelNode(
        val actionType: String,
        val activity: WeakReference<AppCompatActivity>
    )

    var linkedList = LinkedList<ModelNode>()


    fun addAllSelectItems(items: List<FileDirSelectModel>) {
        if (items.isNotEmpty()) {
            listSelectItem.addAll(items)
        }
    }

    /**
     * Resets only the selection and preview lists. listItem, listAlbum, listSelectItemInfo and
     * linkedList keep their contents.
     */
    fun clearData() {
        listSelectItem.clear()
        listSelectOp.clear()
        previewData.clear()
    }

}
