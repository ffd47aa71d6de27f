/*
 * Shows a centered, non-cancelable dialog with the SD permission message. Its confirm button
 * closes it and opens SdGuideActivity for a result with REQUEST_CODE_SD_GUIDE. The statistic is
 * sent at construction, even when show later displays nothing.
 */
package com.talrobex.privacy.ui.activity.operation.dialog

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import com.talrobex.privacy.R
import com.talrobex.privacy.ui.activity.notification.guide.SdGuideActivity
import com.talrobex.privacy.util.SdkVersion
import com.talrobex.privacy.util.stats.StatisticsReporter
import kotlinx.android.synthetic.main.item_sd_permissions.*

class LoadSdPermissionsDialog(context: Context, actionType: String) : BaseCommonDialog(context) {

    companion object {
        /**
         * Public, so the host can match the guide activity's result against it.
         */
        const val REQUEST_CODE_SD_GUIDE = 1050
    }

    init {
        init(context, actionType)
    }

    private fun init(context: Context, actionType: String) {
        setContentView(R.layout.item_sd_permissions)
        window!!.attributes = window!!.attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window!!.setGravity(Gravity.CENTER)
        // With neither outside touch nor back able to close it, confirm is the only way out.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        textView.text = context.resources.getString(R.string.load_sd_permission)
        textConfirm.setOnClickListener {
            dismiss()
            // A context that is not an Activity is passed on as null.
            SdGuideActivity.gotoSdGuideActivity(context as? Activity, REQUEST_CODE_SD_GUIDE)
        }
        StatisticsReporter.getInstance().sendStatisticWithExtra("space_import", "import_move_sdcard_tips", actionType, false)
    }

    override fun show() {
        // Below Lollipop the dialog never appears, so the guide cannot be opened from it.
        if (!SdkVersion.isAtLeastLollipop()) return
        super.show()
    }
}
