/*
 * Binds one folder row in a hidden-items list: the folder name, a cover thumbnail, a background
 * image, a tap that opens the folder and a long press that opens a rename/delete popup menu. The
 * popup is built once in init, with its menu chosen by whether the action type is photo/video, and
 * bind only rewires its item listener to the current model. The cover path comes from the hidden
 * file for the folder, is checked on disk, and is stored in FolderThumbCache under the folder
 * name. bind then reads that cache back to set the final thumbnail and background.
 */
package com.talrobex.privacy.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.talrobex.framework.utils.log.Logger
import com.talrobex.hide.AppContextHolder
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.ext.setGone as gone
import com.talrobex.privacy.ext.setVisible as visible
import com.talrobex.privacy.model.FileDirtModel
import com.talrobex.privacy.ui.activity.operation.OperationImageHideActivity
import com.talrobex.privacy.ui.adapter.operation.FileDirAdapter
import com.talrobex.privacy.util.ClickDebouncer
import com.talrobex.privacy.util.FolderThumbCache
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.util.stats.getDirIconRes
import com.talrobex.privacy.view.FileDirView
import java.io.File

class FileDirPresenter(view: FileDirView, val actionType: String, val adapter: FileDirAdapter, private val clickAddItemListener: (FileDirtModel, PopupMenu) -> Unit, private val clickDeleteItemListener: (FileDirtModel, PopupMenu) -> Unit,) :
    BaseDataPresenter<FileDirView, FileDirtModel>(view) {

    /**
     * Declared above the init block so its null initializer runs first and the menu built in init
     * is not overwritten; bind and the long press rely on it being non-null.
     */
    var mPopMenu: PopupMenu? = null

    override fun bind(model: FileDirtModel) {

        // Replaced on every bind so a recycled row's menu acts on the model bound last; returning
        // true marks any item click as handled.
        mPopMenu!!.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_rename -> {
                    clickAddItemListener(model, mPopMenu!!)
                }

                R.id.action_delete_folder -> {
                    clickDeleteItemListener(model, mPopMenu!!)
                }
            }
            true
        }

        view.findViewById<TextView>(R.id.textView).text = model.file.name
        // Stores the verified cover path in FolderThumbCache, which the read just below depends
        // on.
        rebindHideFile(
            model,
            AppContextHolder.HidePathUtils.getHideFile(
                SpaceStorage.toHideFileType(actionType), model.folderPath
            )
        )
        // If rebindHideFile returned early, this is whatever was cached earlier for this folder
        // name, so the thumbnail set here wins over the one set above.
        val filePath = FolderThumbCache.getImage(model.folderName)
        val imageViewBg = view.findViewById<ImageView>(R.id.imageViewBg)
        if (TextUtils.isEmpty(filePath) || !SpaceStorage.isPhotoOrVideoAction(actionType)) {
            imageViewBg.gone()
        } else {
            imageViewBg.visible()
        }
        bindFolderThumb(filePath)
        view.setOnClickListener {
            // Repeated taps inside the debounce window are dropped so the activity is not opened
            // twice.
            if (ClickDebouncer.isFrequentClick()) return@setOnClickListener

            OperationImageHideActivity.start(
                view.context,
                model.folderPath,
                model.file.name,
                model.actionType,
                2,
                true,
            )

        }
        view.setOnLongClickListener {
            // Returning true consumes the long press so the tap listener does not also fire.
            mPopMenu!!.show()
            true
        }

    }

    fun dismissPopMenu() {
        mPopMenu?.dismiss()
    }

    fun action() {}



    private fun bindFolderThumb(filePath: String?) {
        // Uses the folder icon for the action type as the placeholder; the crop runs before the
        // rounding transform.
        Glide.with(view.context).load(filePath)
            .transform(
                CenterCrop(view.context), GlideRoundTransform(view.context, 5)
            )
            .placeholder(getDirIconRes(actionType))
            .into(view.findViewById<ImageView>(R.id.imageView))

    }

    private fun rebindHideFile(model: FileDirtModel, file: HideFile?) {
        // A hidden file whose folder name differs from the model's belongs to another folder, so
        // nothing is bound or cached for it.
        if (file != null && !TextUtils.equals(model.folderName, file.folderName)) return
        var filePath: String? = file?.path.toString()
        // An empty path or one that no longer exists on disk becomes "", e.g. a deleted cover file
        // leads to an empty cache entry and a hidden background.
        if (filePath.orEmpty().isEmpty() || !File(filePath.orEmpty()).exists()) {
            filePath = ""
        }
        Logger.log("OperationImageUtils", "getAlbumCover===== ${file?.path}")
        bindFolderThumb(filePath)
        FolderThumbCache.cacheImage(model.folderName, filePath.orEmpty())
        val imageViewBg = view.findViewById<ImageView>(R.id.imageViewBg)
        if (SpaceStorage.isPhotoOrVideoAction(actionType)) {
            if (filePath.orEmpty().isEmpty()) {
                imageViewBg.gone()
            } else {
                imageViewBg.visible()
            }
        } else {
            //不是图片去除背景
            imageViewBg.gone()
        }

    }

    init {
        // Photo/video folders get the image menu and all other types get the file menu; both
        // anchor on the thumbnail view.
        if (SpaceStorage.isPhotoOrVideoAction(actionType)) {
            initPopupMenu(view, R.menu.menu_img_operate)
        } else {
            initPopupMenu(view, R.menu.menu_file_operate)
        }
    }
    private fun initPopupMenu(view: View, menu: Int) {
        mPopMenu = PopupMenu(view.context, view.findViewById(R.id.imageView)).apply {
            menuInflater.inflate(menu, this.menu)
        }
        forceShowIcon(view.context)
    }

    /**
     * Reads the popup's internal helper by reflection to show menu icons; if that fails, the stack
     * trace is printed and the menu still opens without icons.
     */
    @SuppressLint("RestrictedApi")
    private fun forceShowIcon(context: Context) {
        try {
            mPopMenu?.javaClass!!.run {
                getDeclaredField("mPopup").run {
                    isAccessible = true
                    (get(mPopMenu) as MenuPopupHelper).setForceShowIcon(true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
