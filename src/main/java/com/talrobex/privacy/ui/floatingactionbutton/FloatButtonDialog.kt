/*
 * Shows a full-screen, transparent dialog holding a FloatingActionsMenu that expands as soon as it
 * appears and closes the dialog when it collapses, when Back is pressed, or when any button or the
 * background is tapped. The arguments bundle drives it: actionType picks icons, titles and
 * statistic names, currentDirName picks the "folder" or "last" statistic category, and the
 * from-main flag and the action list decide which buttons show. onActivityCreated first sets up
 * the window and button visibility, then calls initView to attach the listeners. Each button
 * closes the dialog, hands off to a launcher helper or a constructor callback, and most of them
 * report a click statistic.
 */
package com.talrobex.privacy.ui.floatingactionbutton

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
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.talrobex.framework.utils.DirNameCache
import com.talrobex.privacy.R
import com.talrobex.privacy.ext.setGone as gone
import com.talrobex.privacy.ext.setVisible as visible
import com.talrobex.privacy.hider.dialog.HiderAddFolderDialog
import com.talrobex.privacy.ui.activity.operation.dialog.DialogManager
import com.talrobex.privacy.util.openSelectedDirectory
import com.talrobex.privacy.util.requestAlbumPermission
import com.talrobex.privacy.util.requestMediaPermission
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.util.stats.getAddButtonText
import com.talrobex.privacy.util.stats.getFloatFolderIcon
import com.talrobex.privacy.util.stats.getFloatIcon
import com.talrobex.privacy.util.stats.getImportImageName
import com.talrobex.privacy.util.stats.getImportTitleRes
import com.talrobex.privacy.util.stats.getNewFolderImageName

/**
 * showCreateFolderDialog runs after a folder is created, and importApp runs from the import-app
 * button, whose Boolean result is ignored. Because both parameters have defaults, Kotlin also
 * generates a no-argument constructor; an instance re-created through it has both callbacks null,
 * so those actions then do nothing.
 */
class FloatButtonDialog(private val showCreateFolderDialog: (() -> Unit)? = null, private val importApp: (() -> Boolean)? = null) : DialogFragment(), DialogInterface.OnKeyListener {

    /**
     * Kept in a field so the folder dialog's own cancel and success callbacks can dismiss it.
     */
    private var mHiderFolderDialog: HiderAddFolderDialog? = null
    /**
     * Stored so initView can make a tap anywhere on the layout close the dialog.
     */
    private var rootView: View? = null
    /**
     * Read from the arguments once, on first use; an empty string when the key or the bundle is
     * absent.
     */
    private val actionType by lazy { arguments?.getString("actionType") ?: "" }

    private fun initView() {
        // Collapsing the menu closes the whole dialog, so toggling the menu shut is enough to
        // leave; expanding needs no extra work.
        requireView().findViewById<FloatingActionsMenu>(R.id.multiple_actions).setOnFloatingActionsMenuUpdateListener(
                object : FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
                    override fun onMenuExpanded() {

                    }

                    override fun onMenuCollapsed() {
                        dismiss()
                    }
                })

        // Posted to the view's queue so the menu expands once the dialog is attached, rather than
        // during setup.
        requireView().findViewById<FloatingActionsMenu>(R.id.multiple_actions).post {
            requireView().findViewById<FloatingActionsMenu>(R.id.multiple_actions).toggle()
        }

        //外部文件导入
        requireView().findViewById<FloatingActionButton>(R.id.action_import_file).setOnClickListener {
            dismiss()
            // Skipped when the fragment has no activity; the directory name falls back to an empty
            // string when it is missing.
            activity?.let {
                openSelectedDirectory(it, actionType, arguments?.getString(CURRENT_DIR_NAME, "") ?: "")
                arguments?.getString(CURRENT_DIR_NAME, "")
                // Empty or missing currentDirName gives "folder", anything else gives "last"; for
                // example "Trip" gives "last".
                val category = if(arguments?.getString(CURRENT_DIR_NAME, "").isNullOrEmpty()) "folder" else "last"
                StatisticsReporter.getInstance().sendStatisticWithExpands("space", "list_add_select_click", arrayOf(category, getImportImageName(actionType)), false)
            }
        }
        //拍照
        requireView().findViewById<FloatingActionButton>(R.id.action_take_photo).setOnClickListener {
            dismiss()
            activity?.let {
                //跳转界面前判断下是否需要存储权限
                requestMediaPermission(it)
                val category = if(arguments?.getString(CURRENT_DIR_NAME, "").isNullOrEmpty()) "folder" else "last"
                StatisticsReporter.getInstance().sendStatisticWithExpands("space", "list_add_select_click", arrayOf(category, "take_photo"), false)
            }
        }
        //录像
        requireView().findViewById<FloatingActionButton>(R.id.action_take_video).setOnClickListener {
            dismiss()
            activity?.let {
                //跳转界面前判断下是否需要存储权限
                requestAlbumPermission(it)
                val category = if(arguments?.getString(CURRENT_DIR_NAME, "").isNullOrEmpty()) "folder" else "last"
                StatisticsReporter.getInstance().sendStatisticWithExpands("space", "list_add_select_click", arrayOf(category, "take_video"), false)
            }
        }
        //新建图集
        requireView().findViewById<FloatingActionButton>(R.id.action_add_album).setOnClickListener {
            dismiss()
            // With no context, neither the folder dialog nor the statistic is sent.
            val context = context ?: return@setOnClickListener
            showCreateFolder(actionType, context)
            val category = if(arguments?.getString(CURRENT_DIR_NAME, "").isNullOrEmpty()) "folder" else "last"
            StatisticsReporter.getInstance().sendStatisticWithExpands("space", "list_add_select_click", arrayOf(category, getNewFolderImageName(actionType)), false)
        }

        //导入App
        requireView().findViewById<FloatingActionButton>(R.id.action_import_app).setOnClickListener {
            dismiss()
            // Only dismisses and runs the callback; this button reports no statistic.
            importApp?.invoke()
        }
        //点任意位置
        rootView?.setOnClickListener {
            dismiss()
        }
        //选择文件夹导入功能
        requireView().findViewById<FloatingActionButton>(R.id.action_add_from_folder).setOnClickListener {

            dismiss()
            activity?.let {
                // showAlbum = true is what sets this button apart from the import-file button,
                // which calls the same helper without it.
                openSelectedDirectory(it, actionType, arguments?.getString(CURRENT_DIR_NAME, "") ?: "", showAlbum = true)
            }
            // Unlike the import-file handler, this statistic is sent even when there is no
            // activity.
            val category = if(arguments?.getString(CURRENT_DIR_NAME, "").isNullOrEmpty()) "folder" else "last"
            StatisticsReporter.getInstance().sendStatisticWithExpands("space", "list_add_select_click", arrayOf(category, getImportStatisticsFolder(actionType)), false)

        }
    }

    /**
     * Matches actionType by position in SpaceStorage.actionTypes: index 2 gives the document name
     * and index 3 the music name. Any other type, an empty one included, gives an empty string.
     */
    private fun getImportStatisticsFolder(actionType: String): String {
        return when (actionType) {
            SpaceStorage.actionTypes[2] -> {
                "import_doc_folder"
            }
            SpaceStorage.actionTypes[3] -> {
                "import_music_folder"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * All window and button setup runs only when the dialog has a window; initView runs in either
     * case.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        dialog?.window?.let {
            val mShowsDialog = showsDialog
            // With showsDialog briefly false, the base class skips its own dialog wiring, so the
            // content view, owner activity and cancel behaviour are set by hand below. The flag is
            // then restored.
            showsDialog = false
            super.onActivityCreated(savedInstanceState)

            showsDialog = mShowsDialog
            view?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                dialog?.setContentView(it)
            }
            activity?.let { dialog!!.setOwnerActivity(it) }

            // Cancel is turned off here; Back is handled in onKey and outside taps by the rootView
            // listener.
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setOnKeyListener(this)

            // Looks up the platform title divider by name and clears its colour; with no context
            // it falls back to NO_ID.
            val dividerId = context?.resources?.getIdentifier("android:id/titleDivider", null, null)
            dialog?.findViewById<View>(dividerId ?: View.NO_ID)?.setBackgroundColor(Color.TRANSPARENT)

            // Transparent and full-screen, so the inflated layout covers the screen and catches
            // background taps.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            arguments?.let { bundle ->
                val fromMain = bundle.getBoolean(DIALOG_FRAGMENT_FROM_MAIN, true)
                if(!fromMain){
                    requireView().findViewById<FloatingActionButton>(R.id.action_add_album).gone()
                    requireView().findViewById<FloatingActionButton>(R.id.action_import_app).gone()

                }
                // A present action list overrides everything above: all six buttons are hidden,
                // then only the listed ones are shown. For example, ["action_take_photo",
                // "action_import_app"] leaves just those two. Unknown strings are ignored.
                val actionList = bundle.getStringArrayList(DIALOG_ACTION_LIST)
                actionList?.let { list ->
                    requireView().findViewById<FloatingActionButton>(R.id.action_import_file).gone()
                    requireView().findViewById<FloatingActionButton>(R.id.action_take_photo).gone()
                    requireView().findViewById<FloatingActionButton>(R.id.action_take_video).gone()
                    requireView().findViewById<FloatingActionButton>(R.id.action_add_album).gone()
                    requireView().findViewById<FloatingActionButton>(R.id.action_import_app).gone()
                    requireView().findViewById<FloatingActionButton>(R.id.action_add_from_folder).gone()
                    list.forEach { action ->
                        when(action){
                            DIALOG_ARRAY_LIST[0]->{
                                requireView().findViewById<FloatingActionButton>(R.id.action_import_file).visible()
                                // Title and icon come from actionType, so one button serves every
                                // content type.
                                requireView().findViewById<FloatingActionButton>(R.id.action_import_file).title = context?.resources?.getString( getImportTitleRes(actionType))
                                requireView().findViewById<FloatingActionButton>(R.id.action_import_file).setIcon(getFloatIcon(actionType))
                            }
                            DIALOG_ARRAY_LIST[1]->{
                                requireView().findViewById<FloatingActionButton>(R.id.action_take_photo).visible()
                            }
                            DIALOG_ARRAY_LIST[2]->{
                                requireView().findViewById<FloatingActionButton>(R.id.action_take_video).visible()
                            }
                            DIALOG_ARRAY_LIST[3]->{
                                requireView().findViewById<FloatingActionButton>(R.id.action_add_album).visible()
                                requireView().findViewById<FloatingActionButton>(R.id.action_add_album).title = context?.resources?.getString(getAddButtonText(actionType))
                                requireView().findViewById<FloatingActionButton>(R.id.action_add_album).setIcon(getFloatFolderIcon(actionType))
                            }
                            DIALOG_ARRAY_LIST[4]->{
                                requireView().findViewById<FloatingActionButton>(R.id.action_import_app).visible()
                            }
                            // The sixth key, "action_import_from_folder", maps to the
                            // add-from-folder button even though the id names differ.
                            DIALOG_ARRAY_LIST[5]->{
                                requireView().findViewById<FloatingActionButton>(R.id.action_add_from_folder).visible()
                            }
                        }
                    }
                }
            }
        }
        initView()
    }

    private fun showCreateFolder(actionType: String, context: Context) {
        // The title and message depend on whether actionType is a photo or video action. On
        // success the dialog closes, the constructor callback runs, and the new folder name is
        // cached under actionType.
        mHiderFolderDialog = HiderAddFolderDialog.Builder(context)
                .setFolderKey(actionType)
                .setTitle(context.getString(if (SpaceStorage.isPhotoOrVideoAction(actionType)) R.string.popup_add_new else R.string.popup_add_new_folder))
                .setMessage(context.getString(if (SpaceStorage.isPhotoOrVideoAction(actionType)) R.string.new_album_info else R.string.new_folder_info))
                .setCancelListener { _, _ -> mHiderFolderDialog?.dismiss() }
                .setCreateCallback(object : HiderAddFolderDialog.FolderOperateCallback {
                    override fun OnFolderOperateSuccess(folderName: String?) {
                        mHiderFolderDialog?.dismiss()
                        showCreateFolderDialog?.invoke()
                        DirNameCache.save(actionType, folderName)
                    }
                })
                .build()
        // Shown through DialogManager rather than by calling show directly.
        DialogManager.safetyShowDialog(context, mHiderFolderDialog)

    }

    /**
     * Works as a toggle: it closes the dialog if it is showing, otherwise it shows it under the
     * given tag. Nothing happens when checkStorageSpace returns true.
     */
    fun click(context: Context, supportFragmentManager: FragmentManager, dialogFragment: String) {
        if(SpaceStorage.checkStorageSpace(context)) return
        if (dialog?.isShowing == true) {
            dismiss()
        } else {
            show(supportFragmentManager, dialogFragment)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container, because onActivityCreated moves it into the
        // dialog by hand.
        rootView = inflater.inflate(R.layout.item_float_button, container, false)
        return rootView
    }

    companion object {
        const val DIALOG_ACTION_LIST = "dialogActionList"
        const val DIALOG_FRAGMENT = "dialogFragment"
        /**
         * The order matters, because onActivityCreated matches buttons by index into this list.
         */
        val DIALOG_ARRAY_LIST = arrayListOf(
                "action_import_file", "action_take_photo", "action_take_video", "action_add_album", "action_import_app","action_import_from_folder")
        const val DIALOG_FRAGMENT_FROM_MAIN = "dialogFragmentFromMain"
        const val CURRENT_DIR_NAME = "currentDirName"


    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes the dialog and consumes the key; all other keys are passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss()
            return true
        }
        return false
    }

}
