/*
 * Drives a list screen of hidden files for one action type: it sets menu icons and selection
 * behaviour, opens the sort and hide-file dialogs, and animates a bottom action bar in and out.
 * Callers pass in the adapter, menu and view objects, and it changes the adapter's selection list
 * and single-choice flag directly. showBottomView hands the selected HideFile items to the
 * inherited onFileOperation. handleTitleBottomUi clears that selection before hideBottomView
 * collapses the bar and resets the toolbar title and count. Hide requests check free space first
 * and then show a SelectHideFileDialog whose pick opens the chosen directory.
 */
package com.talrobex.privacy.work.presenter

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.talrobex.framework.utils.AdLogUtils.Logger
import com.talrobex.privacy.util.DensityUtils
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.base.BaseActivity
import com.talrobex.privacy.ext.setGone
import com.talrobex.privacy.ext.setVisible
import com.talrobex.privacy.ui.activity.operation.BaseUiView
import com.talrobex.privacy.ui.activity.operation.dialog.DialogManager
import com.talrobex.privacy.ui.activity.operation.dialog.SelectHideFileDialog
import com.talrobex.privacy.ui.activity.operation.dialog.SortFileDialog
import com.talrobex.privacy.ui.adapter.operation.OperationAdapter
import com.talrobex.privacy.ui.dialog.CommonPromptDialog
import com.talrobex.privacy.ui.floatingactionbutton.FloatingActionButton
import com.talrobex.privacy.util.DoubleClickCheck
import com.talrobex.privacy.util.openDirectoryAndCloseOthers
import com.talrobex.privacy.util.ToastHelper
import com.talrobex.privacy.util.album.AlbumHelper
import com.talrobex.privacy.util.hideFileSucceedFromIntent
import com.talrobex.privacy.util.storage.StorageUtils
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.util.stats.StatisticsReporter

import java.io.File

/**
 * Works for one actionType, which decides the menu icon, the toolbar title and which directory
 * space checks and dialogs target; uiView is used only when it is a BaseActivity.
 */
class OperationImageHideUiHidePresenter constructor(private val uiView: BaseUiView? = null, val actionType: String) :
    BaseOperationImageHidePresenter() {
    /**
     * Built with 800L and used only in updateMenuUI, so that repeated taps cannot open the sort
     * dialog again and again.
     */
    private val doubleClickCheck = DoubleClickCheck(800L)

    /**
     * Returns null when uiView is null or is not a BaseActivity.
     */
    fun getBaseUiViewContext(): Context? = (uiView as? BaseActivity<*>)

    /**
     * Returns true when space is short, so callers stop on true. It cancels any open DialogManager
     * dialog and shows a toast first. For example, with 1000 MB free the limit is 880 MB, so a 900
     * MB size gives true.
     */
    private fun checkSpace(filePath: String, dir: String): Boolean {
        val file = File(filePath)
        val floatSize = file.length().toFloat()
        // Keep a margin: the file may use at most 88% of the free space on the target volume
        val availableSize =
            StorageUtils.getAvailableSize(File(SpaceStorage.getActionDir(dir)).getParent()) * 0.88f
        if (floatSize > availableSize) {
            DialogManager.cancelDialog()
            ToastHelper.showToastAsync(context?.getString(R.string.space_deficiency))
            return true
        }
        return false
    }

    /**
     * One menu item has three jobs. In selection mode it toggles select-all. Otherwise, for the
     * action type that hideBottomView titles as the recycle bin, it enters selection mode. For any
     * other type it opens the sort dialog.
     */
    fun updateMenuUI(
        item: MenuItem,
        adapter: OperationAdapter?,
        sortInfo: SortFileDialog.SortInfo?,
        clickListener: () -> Unit
    ) {
        adapter?.let {
            if (adapter.isSingleChoice) {
                // Clearing first means the addAll below cannot add items that were already
                // selected twice, and the deselect branch ends with an empty list.
                adapter.selectItemInfoList.clear()
                if (adapter.isAllSelect) {
                    adapter.notifyDataSetChanged()
                    adapter.isAllSelect = false
                    // The icon now offers the opposite action, matching what updateCreateMenuUi
                    // picks for the same isAllSelect value.
                    item.setIcon(R.drawable.icon_select_all)
                } else {
                    adapter.selectItemInfoList.addAll(adapter.getData())
                    adapter.notifyDataSetChanged()
                    adapter.isAllSelect = true
                    item.setIcon(R.drawable.icon_select)
                }
                // Runs after either toggle, so the caller can refresh its own UI to match the new
                // selection.
                clickListener()
            } else if (actionType == SpaceStorage.actionTypes[5]) {
                adapter.isSingleChoice = true
                view?.updateAdapterSingleChoice()
                StatisticsReporter.getInstance()
                    .sendStatisticWithExtra("space", "recycle_list_click", "del", false)
            } else if (doubleClickCheck.isClickAllowed()) {
                StatisticsReporter.getInstance()
                    .sendStatisticWithExtra("space", "sort_click", actionType, false)
                showSortDialog(actionType, sortInfo)
            }
        }
    }

    /**
     * Shows nothing when space is short or when uiView is not a BaseActivity.
     */
    fun hideImageFile(currentDir: String? = null) {
        Logger.log("hideImageFile——before", "---${AlbumHelper.AlbumFolderHelper.imageDir()}")
        val albumDir = AlbumHelper.AlbumFolderHelper.imageDir()
        if (this.checkSpace(albumDir, actionType)) return
        Logger.log("hideImageFile", "$albumDir---${AlbumHelper.AlbumFolderHelper.imageDir()}")
        (uiView as? BaseActivity<*>)?.run {
            // The dialog gets a single entry built from the image album directory. Its callback
            // passes the picked value to openDirectoryAndCloseOthers along with actionType.
            SelectHideFileDialog(
                this, true, actionType, currentDir,
                mutableListOf(AlbumHelper.AlbumFolderHelper.toImageHideFile(albumDir)), {
                    getBaseUiViewContext()?.apply {
                        openDirectoryAndCloseOthers(
                            this,
                            actionType,
                            it
                        )
                    }
                }).let {
                getBaseUiViewContext()?.apply {
                    DialogManager.safetyShowDialog(this, it)
                }

            }
        }
    }

    /**
     * Same flow as hideImageFile, but with the video album directory and toVideoHideFile.
     */
    fun hideVideoFile(currentDir: String? = null) {
        val sourceDir = AlbumHelper.AlbumFolderHelper.videoDir()
        if (this.checkSpace(sourceDir, actionType)) return
        (uiView as? BaseActivity<*>)?.run {
            SelectHideFileDialog(
                this, true, actionType, currentDir,
                mutableListOf(AlbumHelper.AlbumFolderHelper.toVideoHideFile(sourceDir)), {
                    getBaseUiViewContext()?.apply {
                        openDirectoryAndCloseOthers(
                            this,
                            actionType,
                            it
                        )
                    }
                }).let {
                getBaseUiViewContext()?.apply {
                    DialogManager.safetyShowDialog(this, it)
                }
            }
        }
    }


    fun showSortDialog(actionType: String, sortInfo: SortFileDialog.SortInfo?) {
        context?.apply {
            // The dialog is built with the presenter's context but shown on view's context.
            val sortFileDialog = SortFileDialog(this, sortInfo, actionType) {
                // The choice is saved before view re-sorts, so the same order survives reopening.
                SortFileDialog.saveSortInfo(actionType, it)
                view?.sortData(it)
            }
            // Nothing is shown, and no statistic is sent, when view or its context is null.
            DialogManager.safetyShowDialog(view?.context ?: return, sortFileDialog)
            StatisticsReporter.getInstance().sendStatisticWithExtra("space", "sort_pop_show", actionType, false)
        }
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals path and builds a content URI
     * from its _ID. If no row matches and the file exists, it inserts a row and returns the URI
     * from that insert. It returns null when neither holds.
     */
    fun getImageContentUri(context: Context, path: String): Uri? {
        val cursor: Cursor? = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ", arrayOf(path), null
        )
        return try { if (cursor != null && cursor.moveToFirst()) {

            val id: Int =
                cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            val baseUri = Uri.parse("content://media/external/images/media")
            Uri.withAppendedPath(baseUri, "" + id)
        } else {
            if (File(path).exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                null
            }
        }
        } finally {
            // Runs on every branch, including the insert, so the query cursor is closed whatever
            // is returned.
            cursor?.close()
        }
    }

    /**
     * A null uri throws at the !! and lands in the catch, so the result is null. Any exception
     * thrown while opening or decoding also gives null. The descriptor is opened read-only.
     */
    fun getBitmapFromUri(context: Context, uri: Uri?): Bitmap? {
        try {
            val parcelFileDescriptor = context.contentResolver.openFileDescriptor(
                uri!!,
                "r"
            )
            if (parcelFileDescriptor != null) {
                val fileDescriptor =
                    parcelFileDescriptor.fileDescriptor
                val image = if (fileDescriptor != null) {
                    BitmapFactory.decodeFileDescriptor(fileDescriptor)
                } else {
                    return null
                }
                parcelFileDescriptor.close()
                return image
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return null
    }

    /**
     * Builds a success dialog whose message comes from hideFileSucceedFromIntent. It has a 55dp
     * square icon with 24dp above and 19dp below it. It returns without showing anything when
     * context or data is null.
     */
    fun showReminderDialog(data: Intent?, cameraName: String) {
        val activityContext = context ?: return
        val size = DensityUtils.dp2px(activityContext, 55f)
        val iconLayoutParams = LinearLayout.LayoutParams(size, size)
        iconLayoutParams.topMargin = DensityUtils.dp2px(activityContext, 24f)
        iconLayoutParams.bottomMargin = DensityUtils.dp2px(activityContext, 19f)
        var hideFileSucceedFromIntentDialog: CommonPromptDialog? = null
        val builder = CommonPromptDialog.Builder(activityContext)
        if (data == null) return
        // The confirm listener reads this var when it is clicked, after the assignment, so it can
        // dismiss the dialog it belongs to.
        hideFileSucceedFromIntentDialog =
            builder.setMessage(
                hideFileSucceedFromIntent(
                    data,
                    activityContext,
                    cameraName
                )
            )
                .setIcon(ContextCompat.getDrawable(activityContext, R.drawable.icon_copy_success))
                .setIconLayoutParams(iconLayoutParams)
                .setCancelOnTouchOutside(true)
                .setConfirmButton(
                    context?.getString(R.string.DONE) ?: "",
                    DialogInterface.OnClickListener { _, _ ->
                        hideFileSucceedFromIntentDialog?.dismiss()
                    }).create()
        safetyShowDialog(hideFileSucceedFromIntentDialog)
    }

    /**
     * Shows the dialog only when context is an Activity that is not finishing and the dialog is
     * not null; in every other case it does nothing.
     */
    fun safetyShowDialog(dialog: Dialog?) {
        (context as? Activity)?.let {
            if (it.isFinishing || dialog == null) return
            dialog.show()
        }
    }

    /**
     * Expands the bottom bar to measuredHeight. Outside the trash, it also fades the floating
     * button out over 500 and sets it gone once the fade ends, so it no longer takes taps.
     */
    fun showBottomView(
        layoutBottom: View, adapter: OperationAdapter?, baseUiView: BaseUiView,
        measuredHeight: Int, multipleActions: FloatingActionButton,
        isInTrash: Boolean
    ) {
        startAnimation(layoutBottom, true, measuredHeight)
        if (!isInTrash) {
            multipleActions.animate().alpha(0.0f).setDuration(500)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        multipleActions.setGone()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                }).start()
        }
        // With no adapter, an empty list is passed, so onFileOperation still gets a non-null list.
        var hideFileItems: MutableList<HideFile> = adapter?.selectItemInfoList ?: ArrayList()
        onFileOperation(
            layoutBottom, actionType, baseUiView, hideFileItems,
            AlbumHelper.AlbumFolderHelper.hideInfoDao
        )
    }

    fun handleTitleBottomUi(
        adapter: OperationAdapter?, layoutBottom: View, intent: Intent,
        toolbar: View, measuredHeight: Int, multipleActions: FloatingActionButton,
        isInTrash: Boolean
    ) {
        // The selection is cleared and single-choice mode turned off before the refresh, so the
        // list redraws without checked items.
        adapter?.selectItemInfoList?.clear()
        adapter?.isSingleChoice = false
        adapter?.notifyDataSetChanged()

        // Only HideFile entries are counted for the "total files" subtitle.
        var totalSize = adapter?.getData()?.filterIsInstance<HideFile>()?.size ?: 0
        hideBottomView(
            layoutBottom, intent, toolbar, measuredHeight, totalSize,
            multipleActions, isInTrash
        )
    }

    fun updateCreateMenuUi(menu: Menu?, adapter: OperationAdapter?, actionType: String) {
        menu?.findItem(R.id.action_select)?.setVisible(true)
        if (adapter != null && adapter.isSingleChoice) {
            if (adapter.isAllSelect) {
                menu?.findItem(R.id.action_select)?.setIcon(R.drawable.icon_select)
            } else {
                menu?.findItem(R.id.action_select)?.setIcon(R.drawable.icon_select_all)
            }
        } else {
            val filterFileItems = adapter?.getData()?.filterIsInstance<HideFile>()
            if (filterFileItems != null && filterFileItems.size == 0) {
                menu?.findItem(R.id.action_select)?.setVisible(false)
                return
            } else if (actionType == SpaceStorage.actionTypes[5]) {
                menu?.findItem(R.id.action_select)?.setIcon(R.drawable.icon_menu_delete)
            } else {
                menu?.findItem(R.id.action_select)?.setIcon(R.drawable.icon_sort)
            }
        }
    }


    /**
     * Reverses showBottomView by collapsing the bar and fading the button back in. The animations
     * start before the context check below, so they run even when context is null and only the
     * toolbar update is skipped.
     */
    fun hideBottomView(
        layoutBottom: View, intent: Intent,
        toolbar: View, measuredHeight: Int, itemCount: Int, multipleActions: FloatingActionButton,
        isInTrash: Boolean
    ) {
        startAnimation(layoutBottom, false, measuredHeight)
        if (!isInTrash) {
            multipleActions.animate().alpha(1.0f).setDuration(500)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The button is made visible again only if view is still present when the
                        // fade ends.
                        if (view != null) {
                            multipleActions.setVisible()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                }).start()
        }
        val context = context ?: return
        val tvTitle =
            toolbar.findViewById<TextView>(R.id.tv_title)
        tvTitle?.setText(
            if (actionType != SpaceStorage.actionTypes[5]) {
                // The title comes from the "operationImageNameHideCode" intent extra, or is empty
                // when that extra is absent.
                intent.getStringExtra("operationImageNameHideCode") ?: ""
            } else {
                context.getResources()?.getString(R.string.recycle_bin)
            }
        )
        // For example, itemCount 3 is formatted into the total_files string and the subtitle is
        // shown; 0 hides the subtitle entirely.
        if (itemCount > 0) {
            toolbar.findViewById<TextView>(R.id.tv_subtitle)?.text =
                String.format(context.getResources().getString(R.string.total_files), itemCount)
            toolbar.findViewById<TextView>(R.id.tv_subtitle)?.setVisible()
        } else {
            toolbar.findViewById<TextView>(R.id.tv_subtitle)?.setGone()
        }
    }

    /**
     * showOrHide true grows the view's height from 0 to measuredHeight while alpha goes from 0 to
     * 1; false runs both the other way. A measuredHeight of 0 skips the animation and leaves the
     * height unchanged.
     */
    private fun startAnimation(view: View, showOrHide: Boolean, measuredHeight: Int) {
        if (measuredHeight == 0) {
            return
        }
        val layoutParams = view.getLayoutParams()
        val valueAnimator: ValueAnimator
        val objectAnimator: ObjectAnimator
        if (!showOrHide) {
            valueAnimator = ValueAnimator.ofInt(measuredHeight, 0)
            objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0f)
        } else {
            valueAnimator = ValueAnimator.ofInt(0, measuredHeight)
            objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1.0f)
        }
        // Each frame writes the animated height into the same LayoutParams and sets them again,
        // because the view only lays out again with the new height after setLayoutParams.
        valueAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            layoutParams.height = animation.getAnimatedValue() as Int
            view.setLayoutParams(layoutParams)
        })
        val set = AnimatorSet()
        // The 500 set here applies to both child animators, so height and alpha finish together.
        set.setDuration(500)
        set.playTogether(valueAnimator, objectAnimator)
        set.start()
    }

}
