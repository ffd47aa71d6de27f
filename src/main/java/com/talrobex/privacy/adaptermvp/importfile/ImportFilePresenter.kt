/*
 * Binds one album row of the import list: the cover through Glide, the album name, and the item
 * count with an image or video label. Tapping the row reports a statistics event and opens
 * OperationImageActivity with the album's files.
 */
package com.talrobex.privacy.adaptermvp.importfile

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.ui.activity.operation.OperationImageActivity
import com.talrobex.privacy.util.album.AlbumInfo
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.util.stats.SpaceStorage

class ImportFilePresenter(
    view: ImportFileView,
    private val actionType: String,
    val currentSelectDirName: String? = null,
) :
    BaseDataPresenter<ImportFileView, AlbumInfo>(view) {

    /**
     * Each label is resolved once per presenter, on first use, from the view's context.
     */
    private val image by lazy { view.context.getString(R.string.image) }
    private val video by lazy { view.context.getString(R.string.video) }

    @SuppressLint("SetTextI18n")
    override fun bind(model: AlbumInfo) {
        Glide.with(view.context).load(model.coverPath).into(view.findViewById<ImageView>(R.id.imageView))
        val titleView = view.findViewById<TextView>(R.id.textViewTitle)
        titleView.text = model.displayName
        // Only an actionType equal to the first SpaceStorage.actionTypes entry gets the image
        // label, and any other value gets video. A count of 12 therefore shows "12 " followed by
        // the label string.
        view.findViewById<TextView>(R.id.textViewDes).text =
            model.count.toString() + " " + if (actionType == SpaceStorage.actionTypes[0]) image else video
        view.setOnClickListener {
            StatisticsReporter.getInstance()
                .sendStatisticWithExpands("space_import", "import_click_folder", arrayOf(actionType, model.displayName), false)
            // Passes a new ArrayList built from the album's items, together with the current
            // directory name.
            OperationImageActivity.start(
                view.context,
                ArrayList<HideFile>(model.listItem),
                model.displayName,
                actionType,
                106,
                currentSelectDirName
            )
        }
    }

}
