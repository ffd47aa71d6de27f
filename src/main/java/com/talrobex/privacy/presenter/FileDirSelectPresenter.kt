/*
 * Binds one selectable folder entry in a pick list: its title, an icon or preview, and a check
 * mark. Selection lives in the shared AlbumDataManager.listSelectItem, so state survives rebinding
 * and is visible to other code that reads that list. A tap toggles the entry in that list, updates
 * the mark at once and then notifies the optional listener.
 */
package com.talrobex.privacy.presenter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrobex.framework.utils.log.Logger
import com.talrobex.privacy.R
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.model.FileDirSelectModel
import com.talrobex.privacy.ui.activity.importfile.AlbumDataManager
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.view.FileDirSelectView

class FileDirSelectPresenter(view: FileDirSelectView, private val clickItemSelectListener: ((FileDirSelectModel) -> Unit)? = null) : BaseDataPresenter<FileDirSelectView, FileDirSelectModel>(view) {


    override fun bind(model: FileDirSelectModel) {

        view.findViewById<TextView>(R.id.textViewTitle).text = model.file.title
        // Membership is tested with contains, so it depends on how FileDirSelectModel defines
        // equality; a rebound row shows its saved state.
        if (AlbumDataManager.listSelectItem.contains(model)) {
            view.findViewById<ImageView>(R.id.imageSelect)
                .setImageResource(R.drawable.icon_move_select)
        } else {
            view.findViewById<ImageView>(R.id.imageSelect)
                .setImageResource(R.drawable.icon_move_normal)
        }

        if (SpaceStorage.isPhotoOrVideoAction(model.actionType)) {
            val photoPath = model.file.icon.path
            // Falls back to the icon resource when the entry has no preview path.
            Glide.with(view.context).load(photoPath?: model.file.icon.resId)
                .into(view.findViewById<ImageView>(R.id.imageView))
        } else {
            Glide.with(view.context).load(model.file.icon.resId)
                .into(view.findViewById<ImageView>(R.id.imageViewFile))
            // Sets the same resource directly as well, so the icon appears without waiting for
            // Glide.
            view.findViewById<ImageView>(R.id.imageViewFile)
                .setImageResource(model.file.icon.resId)
        }
        Logger.log("SelectHideFileDialog", model.file.icon)
        Logger.log("SelectHideFileDialog", SpaceStorage.isPhotoOrVideoAction(model.actionType))
        view.setOnClickListener {
            // The list is updated before the listener runs, so the callback sees the new
            // selection.
            if (AlbumDataManager.listSelectItem.contains(model)) {
                view.findViewById<ImageView>(R.id.imageSelect)
                    .setImageResource(R.drawable.icon_move_normal)
                AlbumDataManager.listSelectItem.remove(model)
            } else {
                view.findViewById<ImageView>(R.id.imageSelect)
                    .setImageResource(R.drawable.icon_move_select)
                AlbumDataManager.listSelectItem.add(model)
            }
            clickItemSelectListener?.invoke(model)
        }
    }

}
