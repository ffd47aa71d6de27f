/*
 * Base row presenter for a grid of selectable media files. bind first sizes the cell and loads the
 * thumbnail, then calls setSelectStatus and setOnClickEvent, which do nothing here and are left
 * for subclasses. A video's duration comes from a cached extra or from an asynchronous retrieval,
 * whose result is cached and applied through rebindWhenGetExtra. onClickItem toggles a file in
 * selectItemInfoList, refuses an addition while needGrantExternalSDPermission is true, and tells
 * clickItemListener whether the file was added.
 */
package com.talrobex.privacy.adaptermvp.operationimage

import android.text.TextUtils
import android.text.format.DateUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talrobex.hide.HideFilePaths
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.media.isImage
import com.talrobex.hide.media.isVideo
import com.talrobex.privacy.R
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.ext.setGone
import com.talrobex.privacy.ext.setInvisible
import com.talrobex.privacy.ext.setVisible
import com.talrobex.privacy.util.DensityUtils
import com.talrobex.privacy.util.HideFileExtraCache
import com.talrobex.privacy.util.HideFileExtraRetriever
import com.talrobex.privacy.util.checkActionAllowed
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.view.OperationImageView
import java.io.File

/**
 * onClickItem changes selectItemInfoList in place, so the caller sees every addition and removal.
 */
open class OperationImageBasePresenter(
    view: OperationImageView,
    private val selectItemInfoList: MutableList<HideFile>,
    private val clickItemListener: (isLongClick: Boolean, hideFile: HideFile, isAdd: Boolean) -> Unit,
) : BaseDataPresenter<OperationImageView, HideFile>(view) {

    companion object {
        private val TAG = OperationImageBasePresenter::class.java.simpleName
        val tag get() = TAG
    }

    open fun initView(hideFile: HideFile) {
        // Lays out four square cells per row: the screen width minus 15dp on each side, minus
        // three 7dp gaps, divided by four. At 1080px and a density of 3, space is 1080 - 90 = 990,
        // and the cell is (990 - 63) / 4 = 231px after integer division.
        val space =
            DensityUtils.getScreenWidth(view.context) - 2 * DensityUtils.dp2px(view.context, 15f)
        val imageSize = (space - 3 * DensityUtils.dp2px(view.context, 7f)) / 4
        view.findViewById<ImageView>(R.id.imageView).layoutParams.height = imageSize
        view.findViewById<ImageView>(R.id.imageView).layoutParams.width = imageSize
        view.findViewById<ProgressBar>(R.id.pbLoading).setVisible()

        // Both callbacks return false, so Glide keeps its default handling of the result. Only a
        // successful load hides the spinner.
        val requestListener =
            object : RequestListener<String, GlideDrawable?> {

                override fun onException(
                    e: Exception?,
                    model: String?,
                    target: Target<GlideDrawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: GlideDrawable?,
                    model: String?,
                    target: Target<GlideDrawable?>?,
                    isFromMemoryCache: Boolean,
                    isFirstResource: Boolean
                ): Boolean {
                    view.findViewById<ProgressBar>(R.id.pbLoading).setGone()
                    return false
                }
            }
        Glide.with(view.context).load(hideFile.path).listener(requestListener)
            .into(view.findViewById<ImageView>(R.id.imageView))
        // The duration group shows for any file whose name does not mark it as an image.
        if (hideFile.isImage()) {
            view.findViewById<ConstraintLayout>(R.id.layoutGroup).setGone()
        } else {
            view.findViewById<ConstraintLayout>(R.id.layoutGroup).setVisible()
        }
        // The tag records which path this view is bound to, so a late retrieval result can be
        // checked against it.
        view.findViewById<ConstraintLayout>(R.id.layoutGroup).tag = hideFile.path
        val extra = HideFileExtraCache.getHideFileExtra(hideFile.path)
        if (extra != null) {
            rebindWhenGetExtra(hideFile, extra)
        }
        // A cached extra is applied at once. Retrieval still runs when nothing is cached or when
        // the cached extra is playable, and it refreshes the cached entry.
        if (extra == null || extra.isPlayable) {
            HideFileExtraRetriever.retrieveExtra(hideFile).observe(
                view.context as LifecycleOwner,
                Observer<HideFileExtraRetriever.MediaExtra> {
                    it ?: return@Observer
                    // Drops results whose displayName does not match the path in the tag, so the
                    // view keeps the data of the file it now shows.
                    if (!TextUtils.equals(it.displayName, view.findViewById<ConstraintLayout>(R.id.layoutGroup).getTag() as String)) {
                        return@Observer
                    }
                    HideFileExtraCache.cacheHideFileExtra(
                        hideFile.path, it
                    )
                    rebindWhenGetExtra(hideFile, it)
                }
            )
        }
    }

    /**
     * Checks only when an external SD card exists, and only the first selected file that
     * SpaceStorage.isHidden reports. The result is true when that file's action type is not
     * allowed yet. It is false when there is no such file or the file has no action type.
     */
    fun needGrantExternalSDPermission(): Boolean {
        // need path permission
        if (HideFilePaths.hasExSdcard()) {
            val externalHideFile =
                selectItemInfoList
                    .find { SpaceStorage.isHidden(File(it.path)) }
            if (externalHideFile != null) {
                val action =
                    SpaceStorage.toActionType(externalHideFile)
                if (action != null) {
                    return !checkActionAllowed(view.context, action)
                }
            }
        }
        return false
    }

    /**
     * Order matters: the view is set up before subclasses apply selection state and click
     * handling.
     */
    override fun bind(model: HideFile) {
        initView(model)
        setSelectStatus(model)
        setOnClickEvent(model)
    }

    open fun setOnClickEvent(hideFile: HideFile) {
    }

    open fun setSelectStatus(hideFile: HideFile) {
    }

    open fun rebindWhenGetExtra(hideFile: HideFile, extra: HideFileExtraRetriever.MediaExtra) {
        if (hideFile.isVideo()) {
            // durationMs is cut to whole seconds first, so 95500 ms becomes 95 s and shows as
            // 01:35.
            view.findViewById<TextView>(R.id.textDuration).text =
                DateUtils.formatElapsedTime(extra.durationMs / 1000)
        }
    }

    /**
     * Toggles hideFile in selectItemInfoList by equality. isHide decides what a removed file
     * shows: the normal move icon when true, and an invisible select icon when false.
     */
    fun onClickItem(hideFile: HideFile, isLongClick: Boolean, isHide: Boolean = true) {
        // remove from selected
        if (selectItemInfoList.contains(hideFile)) {
            selectItemInfoList.remove(hideFile)
            if (isHide) {
                view.findViewById<ImageView>(R.id.imageViewSelect).setVisible()
                view.findViewById<ImageView>(R.id.imageViewSelect)
                    .setImageResource(R.drawable.icon_move_normal)
            } else {
                view.findViewById<ImageView>(R.id.imageViewSelect).setInvisible()
            }
            clickItemListener(isLongClick, hideFile, false)
        } else {
            // add to selected
            selectItemInfoList.add(hideFile)
            // The item is added first because this check scans selectItemInfoList. If permission is
            // still needed, the item is removed again and the listener is not called.
            if (needGrantExternalSDPermission()) {
                selectItemInfoList.remove(hideFile)
            } else {
                view.findViewById<ImageView>(R.id.imageViewSelect)
                    .setImageResource(R.drawable.icon_select)
                view.findViewById<ImageView>(R.id.imageViewSelect).setVisible()
                clickItemListener(isLongClick, hideFile, true)
            }
        }
    }
}
