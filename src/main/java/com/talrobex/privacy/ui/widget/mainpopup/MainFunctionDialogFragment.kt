/*
 * Shows a full-screen, transparent dialog whose shortcut items slide into place when it opens and
 * slide away when one is tapped. The view is inflated in onCreateView, then onActivityCreated sets
 * up the window and computes pixel distances, and initLayout binds views, wires clicks and starts
 * the opening animation, in that order. A tap runs the close animation, then reports a
 * CLICK_TYPE_* code to the registered OnMainFunPopupClickListener. getClickType turns that code
 * into one of the TYPE_TYPE_* strings. One shared fragment is handed out through instance.
 */
package com.talrobex.privacy.ui.widget.mainpopup

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.talrobex.privacy.R
import com.talrobex.privacy.util.RequestPermissionsUtils
import com.talrobex.privacy.work.appconfig.PrivacySettings

class MainFunctionDialogFragment : DialogFragment(), DialogInterface.OnKeyListener {

    companion object {
        private const val TAG = "MainFunctionPopup"
        /**
         * Always returns the one fragment held in InstanceHolder, so every caller shares its
         * listener, views and showing state.
         */
        val instance: MainFunctionDialogFragment
            get() = InstanceHolder.fragment
        /**
         * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 310dp at density 2.75
         * gives 852.5 + 0.5 = 853. Returns 0 when there is no context.
         */
        fun dpToPx(context: Context?, dpValue: Float): Int {
            if (context == null) return 0
            val scale = context.resources.displayMetrics.density
            return (dpValue * scale + 0.5f).toInt()
        }

        const val TYPE_TYPE_CANCEL = "cancel"
        const val TYPE_TYPE_IMAGES = "pictures"
        const val TYPE_TYPE_VIDEOS = "videos"
        const val TYPE_TYPE_DOCS = "docs"
        const val TYPE_TYPE_AUDIOS = "audios"
        const val TYPE_TYPE_NOTES = "notes"
        const val TYPE_TYPE_TAKE_PHOTO = "take_photo"
        const val TYPE_TYPE_TAKE_VIDEO = "take_video"
        const val TYPE_TYPE_GO_BROWSER = "network"

        const val CLICK_TYPE_ADD = 0
        const val CLICK_TYPE_IMAGES = 1
        const val CLICK_TYPE_VIDEOS = 2
        const val CLICK_TYPE_DOCS = 3
        const val CLICK_TYPE_AUDIOS = 4
        const val CLICK_TYPE_NOTES = 5
        const val CLICK_TYPE_TAKE_PHOTO = 6
        const val CLICK_TYPE_TAKE_VIDEO = 7
        const val CLICK_TYPE_GO_BROWSER = 8
    }

    private var rootView: View? = null
    private var rlClick: RelativeLayout? = null
    private var ivBtn: ImageView? = null
    private var llPictures: LinearLayout? = null
    private var llVideos: LinearLayout? = null
    private var llDocs: LinearLayout? = null
    private var llAudios: LinearLayout? = null
    private var llNotes: LinearLayout? = null
    private var llTakePhoto: LinearLayout? = null
    private var llTakeVideo: LinearLayout? = null
    private var llGoBrowser: LinearLayout? = null

    private var secondaryContainer: LinearLayout? = null

    /**
     * top的像素值
     */
    var top = 0
    /**
     * Pixel distances the close animation moves items down by: top is 310dp and bottom is 210dp,
     * both set in onActivityCreated.
     */
    var bottom = 0
    /**
     * translationY keyframes for the opening animation: items start bottom pixels low, pass 60,
     * overshoot to -30, hold, then settle at 0.
     */
    var animatorProperty: FloatArray

    private var listener: OnMainFunPopupClickListener? = null

    private fun clearAnimation() {
        llPictures?.clearAnimation()
        llVideos?.clearAnimation()
        llDocs?.clearAnimation()
        llAudios?.clearAnimation()
        llNotes?.clearAnimation()
        llTakePhoto?.clearAnimation()
        llTakeVideo?.clearAnimation()
        llGoBrowser?.clearAnimation()
    }

    /**
     * Starts the close animation before notifying the listener. Without camera permission the
     * dialog is dismissed right away, before the listener runs. A tap on the backdrop (rootView)
     * matches no branch, so it only closes the dialog.
     */
    private val functionClickListener = View.OnClickListener { v ->
        val hasCameraPermission =
            RequestPermissionsUtils.checkCameraPermissions(context as Activity)
        closeWithAnima(hasCameraPermission)
        if (v == rlClick) {
            listener?.onFunItemClick(CLICK_TYPE_ADD)
        } else if (v == llPictures) {
            listener?.onFunItemClick(CLICK_TYPE_IMAGES)
        } else if (v == llVideos) {
            listener?.onFunItemClick(CLICK_TYPE_VIDEOS)
        } else if (v == llDocs) {
            listener?.onFunItemClick(CLICK_TYPE_DOCS)
        } else if (v == llAudios) {
            listener?.onFunItemClick(CLICK_TYPE_AUDIOS)
        } else if (v == llNotes) {
            listener?.onFunItemClick(CLICK_TYPE_NOTES)
        } else if (v == llTakePhoto) {
            listener?.onFunItemClick(CLICK_TYPE_TAKE_PHOTO)
        } else if (v == llTakeVideo) {
            listener?.onFunItemClick(CLICK_TYPE_TAKE_VIDEO)
        } else if (v == llGoBrowser) {
            listener?.onFunItemClick(CLICK_TYPE_GO_BROWSER)
        }
    }


    /**
     * Receives one of the CLICK_TYPE_* codes; pass it to getClickType to get the matching string.
     */
    interface OnMainFunPopupClickListener {
        fun onFunItemClick(index: Int)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val window = dialog?.window
        if (window != null) {
            // The dialog is neither cancelable nor closed by an outside touch, so only taps and
            // the back key in onKey can close it.
            super.onActivityCreated(savedInstanceState)
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setOnKeyListener(this)

            context?.resources?.let {
                // Resolves the platform title divider by its full resource name and makes it
                // transparent if it exists.
                val dividerId =
                    it.getIdentifier("android:id/titleDivider", null, null)
                dialog?.findViewById<View>(dividerId)?.setBackgroundColor(Color.TRANSPARENT)
            }
            // A transparent, MATCH_PARENT window lets the layout's own backdrop fill the screen
            // and catch taps.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.attributes.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // This runs after onCreateView, so rootView is already inflated when initLayout
        // dereferences it.
        top = dpToPx(context, 310f)
        bottom = dpToPx(context, 210f)
        // Must be set before initLayout, because openPopupWindowAction reads these keyframes. The
        // first value depends on bottom, which is computed just above.
        animatorProperty = floatArrayOf(bottom.toFloat(), 60f, -30f, -30f, 0f)
        initLayout()
    }

    private fun initLayout() {
        rlClick = rootView!!.findViewById(R.id.rl_click)
        ivBtn = rootView!!.findViewById(R.id.add_img)
        llPictures = rootView!!.findViewById(R.id.pictures)
        llVideos = rootView!!.findViewById(R.id.videos)
        llDocs = rootView!!.findViewById(R.id.docs)
        llAudios = rootView!!.findViewById(R.id.audios)
        llNotes = rootView!!.findViewById(R.id.notes)
        // INVISIBLE rather than GONE, so the notes item still takes up its slot.
        llNotes?.visibility =
            if (PrivacySettings.getAppSystemMemorandumEnable())  View.VISIBLE else View.INVISIBLE
        llTakePhoto = rootView!!.findViewById(R.id.tako_photo)
        llTakeVideo = rootView!!.findViewById(R.id.take_video)
        secondaryContainer = rootView!!.findViewById(R.id.secondary_container)
        llGoBrowser = rootView!!.findViewById(R.id.browser)
        // When memo is disabled, removing and re-adding puts the browser item before the hidden
        // notes item, so the empty slot sits last in the container.
        if (secondaryContainer != null) {
            if (!PrivacySettings.getAppSystemMemorandumEnable()) {
                secondaryContainer!!.removeView(llNotes)
                secondaryContainer!!.removeView(llGoBrowser)
                secondaryContainer!!.addView(llGoBrowser)
                secondaryContainer!!.addView(llNotes)
            }
        }
        // rootView shares the listener, so a tap on the empty backdrop also closes the dialog.
        rootView?.setOnClickListener(functionClickListener)
        rlClick?.setOnClickListener(functionClickListener)
        llPictures?.setOnClickListener(functionClickListener)
        llVideos?.setOnClickListener(functionClickListener)
        llDocs?.setOnClickListener(functionClickListener)
        llAudios?.setOnClickListener(functionClickListener)
        llNotes?.setOnClickListener(functionClickListener)
        llTakePhoto?.setOnClickListener(functionClickListener)
        llTakeVideo?.setOnClickListener(functionClickListener)
        llGoBrowser?.setOnClickListener(functionClickListener)
        openPopupWindowAction()
    }

    /**
     * Turns the add icon from 0 to 135 degrees over 200ms. Each item runs the same keyframes with
     * its own duration, from 430 to 700ms, so they settle at staggered times.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun openPopupWindowAction() {
        val rotateAnimator =
            ObjectAnimator.ofFloat(ivBtn, "rotation", 0f, 135f)
        rotateAnimator.setDuration(200)
        rotateAnimator.start()
        startAnimation(llPictures, 700, animatorProperty)
        startAnimation(llVideos, 650, animatorProperty)
        startAnimation(llDocs, 530, animatorProperty)
        startAnimation(llAudios, 500, animatorProperty)
        startAnimation(llNotes, 600, animatorProperty)
        startAnimation(llTakePhoto, 430, animatorProperty)
        startAnimation(llTakeVideo, 580, animatorProperty)
        startAnimation(llGoBrowser, 600, animatorProperty)
    }


    /**
     * Moves the view from its place down by distance pixels. Callers pass top or bottom.
     */
    private fun closeAnimation(view: View?, duration: Int, distance: Int) {
        // Always starts from 0, whatever translation the view has at that moment.
        val animator = ObjectAnimator.ofFloat(view, "translationY", 0f, distance.toFloat())
        animator.setDuration(duration.toLong())
        animator.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.dialog_main_function, container, false)
        return rootView
    }

    /**
     * Back closes the dialog without the slide-out animation and consumes the key. All other keys
     * pass through.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss()
            return true
        }
        return false
    }

    fun setOnMainFunPopupClickListener(listener: OnMainFunPopupClickListener?) {
        this.listener = listener
    }

    /**
     * Toggles: dismisses the dialog if it is showing, otherwise shows it under the given tag.
     */
    fun showDialog(supportFragmentManager: FragmentManager, dialogFragment: String) {
        if (dialog?.isShowing == true) {
            dismiss()
        } else {
            show(supportFragmentManager, dialogFragment)
        }
    }

    /**
     * Guarded so the delayed close posted in closeWithAnima does nothing if the dialog was already
     * dismissed. Allowing state loss lets that late call succeed after the state is saved.
     */
    fun close() {
        if (isAdded && isShowing) {
            clearAnimation()
            dismissAllowingStateLoss()
        }
    }

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun getClickType(type: Int): String {
        // Any code without its own case, including CLICK_TYPE_ADD (0) or e.g. 42, maps to
        // TYPE_TYPE_CANCEL.
        return when (type) {
            CLICK_TYPE_IMAGES -> TYPE_TYPE_IMAGES
            CLICK_TYPE_VIDEOS -> TYPE_TYPE_VIDEOS
            CLICK_TYPE_DOCS -> TYPE_TYPE_DOCS
            CLICK_TYPE_AUDIOS -> TYPE_TYPE_AUDIOS
            CLICK_TYPE_NOTES -> TYPE_TYPE_NOTES
            CLICK_TYPE_TAKE_PHOTO -> TYPE_TYPE_TAKE_PHOTO
            CLICK_TYPE_TAKE_VIDEO -> TYPE_TYPE_TAKE_VIDEO // 录制视频
            CLICK_TYPE_GO_BROWSER -> TYPE_TYPE_GO_BROWSER
            else -> TYPE_TYPE_CANCEL
        }
    }


    /**
     * The spread operator passes every keyframe in distance to the animator as a separate value.
     */
    private fun startAnimation(view: View?, duration: Int, distance: FloatArray) {
        val animator = ObjectAnimator.ofFloat(view, "translationY", *distance)
        animator.setDuration(duration.toLong())
        animator.start()
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun closeWithAnima(hasStoragePermission: Boolean) {
        // Does nothing until initLayout has bound the views, so before that the dialog is not
        // closed here either.
        if (ivBtn == null || rlClick == null) return
        val rotateAnimator =
            ObjectAnimator.ofFloat(ivBtn, "rotation", 135f, 0f)
        rotateAnimator.setDuration(300)
        rotateAnimator.start()

        closeAnimation(llPictures, 300, top)
        closeAnimation(llVideos, 200, top)
        closeAnimation(llDocs, 200, top)
        closeAnimation(llAudios, 300, top)
        // Notes, take photo and take video move down by bottom. The other items move by top.
        closeAnimation(llNotes, 300, bottom)
        closeAnimation(llTakePhoto, 200, bottom)
        closeAnimation(llTakeVideo, 300, bottom)
        closeAnimation(llGoBrowser, 300, top)
        // With the flag true, dismissal waits 300ms, the longest close duration, so the slide-out
        // is visible. With it false, the dialog closes immediately.
        if (hasStoragePermission) {
            rlClick!!.postDelayed({ close() }, 300)
        } else {
            close()
        }
    }

    //延迟处理
    private class InstanceHolder {
        companion object {
            val instance = InstanceHolder()
            var fragment = MainFunctionDialogFragment()
        }
    }

    init {
        // Gives the non-null property a value at construction. The real keyframes replace it in
        // onActivityCreated.
        animatorProperty = FloatArray(0)
    }
}
