/*
 * Binds one hidden image item in the operation list: it draws the selection marker, wires tap and
 * long-press handlers, and shows a cloud-backup badge once media extras arrive. The shared
 * adapter's isSingleChoice flag chooses the mode, and a long press switches it on. In that mode a
 * tap goes to onClickItem; otherwise a tap opens PreviewActivity over all adapter items. The
 * selection list is shared with the base presenter, and setSelectStatus checks membership in it.
 */
package com.talrobex.privacy.adaptermvp.operationimage

import android.widget.ImageView
import com.talrobex.hide.HideFilePaths
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.ext.setGone as gone
import com.talrobex.privacy.ext.setInvisible as hide
import com.talrobex.privacy.ext.setVisible as show
import com.talrobex.privacy.ui.activity.operation.PreviewActivity
import com.talrobex.privacy.ui.adapter.operation.OperationAdapter
import com.talrobex.privacy.util.GoogleSignInHelper
import com.talrobex.privacy.util.HideFileExtraRetriever.MediaExtra
import com.talrobex.privacy.util.checkActionAllowed
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.view.OperationImageView
import com.talrobex.privacy.work.appconfig.PrivacySettings
import java.io.File

class OperationItemImageHidePresenter(view: OperationImageView, val actionType: String, private val selectItemInfoList: MutableList<HideFile>, private val adapter: OperationAdapter, clickItemListener: Function3<Boolean, HideFile, Boolean, Unit>) : OperationImageBasePresenter(view, selectItemInfoList, clickItemListener) {
    /**
     * In single-choice mode the marker is always shown, as icon_select for items in the shared
     * selection list and icon_move_normal for the rest; outside that mode it is made invisible, so
     * it still takes up its space.
     */
    override fun setSelectStatus(hideFile: HideFile) {
        when {
            selectItemInfoList.contains(hideFile) && adapter.isSingleChoice -> {
                view.findViewById<ImageView>(R.id.imageViewSelect).show()
                view.findViewById<ImageView>(R.id.imageViewSelect).setImageResource(R.drawable.icon_select)
            }
            adapter.isSingleChoice -> {
                view.findViewById<ImageView>(R.id.imageViewSelect).show()
                view.findViewById<ImageView>(R.id.imageViewSelect).setImageResource(R.drawable.icon_move_normal)
            }
            else -> view.findViewById<ImageView>(R.id.imageViewSelect).hide()
        }
    }

    override fun setOnClickEvent(hideFile: HideFile) {
        // Both listeners are set again on every bind, so a reused view never keeps the handlers of
        // the other mode.
        if (adapter.isSingleChoice) {
            view.setOnClickListener {
                onClickItem(hideFile, false, true)
            }
            view.setOnLongClickListener(null)
        } else {
            view.setOnClickListener {
                // Files on the external SD card have to pass an extra check before they can be previewed
                if (HideFilePaths.hasExSdcard() && SpaceStorage.isHidden(File(hideFile.path))) {
                    // When no action type can be derived for the file, the tap does nothing. This
                    // local exists only inside the if block, so PreviewActivity below receives the
                    // constructor's actionType.
                    val actionType = SpaceStorage.toActionType(hideFile) ?: return@setOnClickListener
                    if (!checkActionAllowed(view.context, actionType)) {
                        return@setOnClickListener
                    }

                }
                PreviewActivity.start(
                    view.context,
                    actionType,
                    ArrayList(adapter.data),
                    adapter.data.indexOf(hideFile)
                )
            }
            view.setOnLongClickListener {
                StatisticsReporter.getInstance().sendStatisticWithExtra("space", "recycle_list_click", "long_press", false)
                // Setting the shared flag puts the whole adapter into single-choice mode before
                // the pressed item is selected; returning true consumes the long press.
                adapter.isSingleChoice = true
                onClickItem(hideFile, true, true)
                view.findViewById<ImageView>(R.id.backup_state).gone()
                true
            }
        }
    }

    override fun rebindWhenGetExtra(hideFile: HideFile, extra: MediaExtra) {
        super.rebindWhenGetExtra(hideFile, extra)
        updateCloudStateImage(extra.mediaType)
    }

    private fun updateCloudStateImage(syncState: Int) {
        // The badge needs backup enabled in settings, Drive authorization, a non-zero state and
        // multi-choice mode; if any one fails, it is set to gone.
        if (PrivacySettings.getAppSystemCloudBackup() && GoogleSignInHelper.isDriveAuthorized() && syncState != 0 && !adapter.isSingleChoice) {
            view.findViewById<ImageView>(R.id.backup_state).show()
            // 1: backup running, 3 and 4: backed up, anything else: backup failed
            when (syncState) {
                1 -> view.findViewById<ImageView>(R.id.backup_state).setImageResource(R.drawable.ic_backup_runing)
                3,
                4 -> view.findViewById<ImageView>(R.id.backup_state).setImageResource(R.drawable.ic_backup_complete)
                else -> view.findViewById<ImageView>(R.id.backup_state).setImageResource(R.drawable.ic_backup_error)
            }
        } else {
            view.findViewById<ImageView>(R.id.backup_state).gone()
        }

    }
}
