/*
 * Lets the user browse storage volumes and folders and pick files to import. Navigation runs
 * through loadData, which either lists the storage roots itself or asks the presenter to load one
 * folder; the presenter's answer comes back through loadFileSucceed, which fills the adapter with
 * enterable folder rows and selectable file rows. goBack climbs to parent folders and, when there
 * are several volumes, back to the root list. The selection lives in
 * AlbumDataManager.listSelectItem, which drives the bottom button text and the select-all
 * statistic, and it is cleared when the activity is destroyed.
 */
package com.talrobex.privacy.ui.activity.importfile

import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.talrobex.framework.utils.FileExtensionUtils
import com.talrobex.framework.utils.log.Logger
import com.talrobex.hide.DocumentsUtils
import com.talrobex.privacy.R
import com.talrobex.privacy.ads.AdManager
import com.talrobex.privacy.base.BaseActivity
import com.talrobex.privacy.baseadapter.BaseAdapterItem
import com.talrobex.privacy.ext.setGone as gone
import com.talrobex.privacy.ext.setVisible as visible
import com.talrobex.privacy.model.FileDirSelectModel
import com.talrobex.privacy.model.LayoutElementModel
import com.talrobex.privacy.ui.activity.operation.dialog.DialogManager
import com.talrobex.privacy.ui.activity.operation.dialog.LoadSdPermissionsDialog
import com.talrobex.privacy.ui.adapter.operation.FileDirSelectAdapter
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.util.storage.FileListLoader
import com.talrobex.privacy.util.storage.FileTypeMatcher
import com.talrobex.privacy.util.storage.HybridFileParcelable
import com.talrobex.privacy.util.storage.LayoutElementParcelable
import com.talrobex.privacy.util.storage.StorageUtils
import com.talrobex.privacy.work.contract.FileDirSelectContract
import com.talrobex.privacy.work.presenter.FileDirSelectPresenter
import kotlinx.android.synthetic.main.activity_filedir_select.*
import java.io.File

/**
 * 文件夹选择页面
 */
class FileDirSelectActivity : BaseActivity<FileDirSelectPresenter>(), FileDirSelectContract.IView {
    private var fileDirSelectAdapter: FileDirSelectAdapter? = null

    /**
     * The setter updates the path label before storing the value, so every navigation step
     * refreshes the header; null or "" shows the internal storage label instead of a path.
     */
    private var currentPath: String? = null
        set(value) {
            if (value.isNullOrEmpty()) {
                textViewPath.text = resources.getString(R.string.internal_storage)
            } else {
                textViewPath.text = File(value).absolutePath
            }
            field = value
        }

    /**
     * Bottom button label with the live selection count, e.g. three selected items give the
     * hide_count text followed by " ( 3 )".
     */
    private val hideMessage: String
        get() = getString(R.string.hide_count) + " ( " + AlbumDataManager.listSelectItem.size + " )"

    /**
     * Read once from the launching intent, or "" when absent; it is passed on to the presenter,
     * the rows, the permission dialog and every statistic.
     */
    private val actionType: String by lazy { intent.getStringExtra("actionType") ?: "" }

    // 存储根目录路径 -> 显示名称
    private var home = LinkedHashMap<String, String>()

    override fun createPresenter(): FileDirSelectPresenter {
        return FileDirSelectPresenter()
    }

    /**
     * 根据路径生成列表项，home中的路径使用对应的显示名称
     */
    private fun getLayoutElementParcelable(path: String): LayoutElementParcelable {
        // The entry gets size 0 and a lastModified time read from disk; a path recorded in home as
        // a storage root is shown by its volume label rather than its raw path.
        val file = File(path)
        val hybridFileParcelable = HybridFileParcelable(
            file.path, FileTypeMatcher.match(file),
            file.lastModified(), 0L, true
        )
        val layoutElementParcelable = FileListLoader.createLayoutElement(hybridFileParcelable, this)
        if (home.containsKey(layoutElementParcelable.path)) {
            layoutElementParcelable.setDisplayName(home[layoutElementParcelable.path])
        }

        return layoutElementParcelable
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_filedir_select
    }


    override fun initView() {
        initToolbar(getString(R.string.title_file_select))
        initBottomAction()

        // Selecting a row refreshes the bottom button and the menu and reports the file's type
        // tag; opening a row loads that folder.
        fileDirSelectAdapter = FileDirSelectAdapter(clickItemSelectListener = {
            initBottomAction()
            invalidateOptionsMenu()
            StatisticsReporter.getInstance().sendStatisticWithExpands(
                "space_import",
                "import_click_files",
                arrayOf(actionType, FileExtensionUtils.fileTypeTag(it.file.path)),
                false
            )
        }, clickItemAddListener = {
            Logger.d(TAG, "${it?.path} need permission:${DocumentsUtils.needsSdcardPermission(this)}")
            Logger.d(TAG, "All volume paths=$home")
            if (it?.path != null && home.containsKey(it.path) && it.path == SpaceStorage.spaceRoot && DocumentsUtils.needsSdcardPermission(
                    this
                )
            ) {
                // Only when the opened entry is a storage root, equals SpaceStorage.spaceRoot and
                // still lacks SD card permission is the permission dialog shown instead of
                // loading.
                LoadSdPermissionsDialog(this, actionType).show()
            } else {
                // The progress dialog opened here is dismissed at the start of loadFileSucceed.
                DialogManager.showCommonProgressDialog(this)
                loadData(it?.path)
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = fileDirSelectAdapter
        // A null extra means no start folder, so loadData begins at the storage roots.
        loadData(intent.getStringExtra(TARGET_CURRENT_DIR_PATH))
    }

    override fun loadFileSucceed(list: ArrayList<LayoutElementParcelable>?) {
        DialogManager.cancelDialogForLoading()

        Logger.d(TAG, "currentPath) +${list?.map { it.path }}")
        // Only an empty list shows the empty layout; a null list takes the else branch and hands
        // null rows to the adapter.
        if (list != null && list.size == 0) {
            layoutEmpty.visible()
            fileDirSelectAdapter?.setData(arrayListOf<BaseAdapterItem>())
        } else {
            layoutEmpty.gone()
            recyclerView.scrollToPosition(0)

            fileDirSelectAdapter?.let {
                // Directories become LayoutElementModel rows so they can be entered. Everything
                // else becomes a selectable FileDirSelectModel.
                val rows: ArrayList<BaseAdapterItem>? = list?.map { element ->
                    if (element.isDirectory) {
                        LayoutElementModel(element, actionType = actionType)
                    } else {
                        FileDirSelectModel(element, actionType)
                    }
                }?.let { arrayListOf<BaseAdapterItem>().also { items -> items.addAll(it) } }
                fileDirSelectAdapter?.setData(rows)
            }
        }
        // Rebuilds the menu so the select-all item matches the rows just shown.
        invalidateOptionsMenu()

    }

    /**
     * 处理上一级
     */
    private fun goBack(): Boolean {
        // The file system root has no parent, so false lets the activity close.
        if (currentPath == "/") {
            return false
        }
        val currentPathTemp = currentPath

        // At a storage root: with one volume there is nothing above it, so back closes the screen;
        // with several, the root list is shown.
        if (currentPathTemp != null && home.containsKey(currentPathTemp)) {
            if (home.size == 1) {
                return false
            } else if (home.size > 1) {
                currentPath?.run {
                    val layout = arrayListOf<LayoutElementParcelable>()
                    layout.addAll(home.keys.map { getLayoutElementParcelable(it) })
                    loadFileSucceed(layout)
                    // Cleared after the roots are shown, so the header reads internal storage and
                    // the next back press finds no path and returns false, closing the activity.
                    currentPath = null
                    return true
                }
            }
        }
        Logger.d(TAG, "currentPath+ goBack) +${currentPath}")
        // Inside a volume, back loads the parent folder; if the current folder no longer exists,
        // false lets the activity close.
        currentPath?.run {
            val file = File(this)
            return if (file.exists()) {
                loadData(file.parent)
                true
            } else
                false
        }
        return false
    }

    private fun loadData(currentDir: String?) {
        // Assigned first so the header label changes before any loading starts.
        currentPath = currentDir
        Logger.d(TAG, "currentPath) +${currentPath}")
        if (currentPath.isNullOrEmpty()) {
            StorageUtils.getStorageDirectories(this)?.apply storages@{
                // Only the first two volumes get labels in home; any further volume is listed by
                // path and is not treated as a root by goBack.
                forEachIndexed { index, layoutElementParcelable ->
                    when (index) {
                        0 -> home[layoutElementParcelable.path] = resources.getString(R.string.internal_storage)
                        1 -> home[layoutElementParcelable.path] = resources.getString(R.string.expand_storage)
                    }
                }
                Logger.d(TAG, home)
                // A single volume is opened directly through the presenter, skipping a one-entry
                // root list.
                if (this.size == 1) {
                    currentPath = this.get(0).path
                    Logger.d(TAG, "currentPath_result) +${currentPath}")

                    presenter.loadData(currentPath, actionType)
                } else {
                    // With several volumes, or none, the root list is built locally without the
                    // presenter; zero volumes give an empty list and so the empty layout.
                    arrayListOf<LayoutElementParcelable>().apply {
                        addAll(this@storages.map { getLayoutElementParcelable(it.path) })
                    }.run {
                        loadFileSucceed(this)
                    }
                }
            }
        } else {
            // A concrete folder is always loaded by the presenter, whose result arrives in
            // loadFileSucceed.
            presenter.loadData(currentPath, actionType)
        }
    }

    override fun onBackPressed() {
        // goBack returning true means it navigated in the app, so the press is consumed.
        if (goBack()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Before the adapter exists the menu is left as inflated.
        val data = fileDirSelectAdapter?.data ?: return true

        // The select-all item appears only when at least one file row that is not a folder is
        // present; its icon shows whether everything is currently selected.
        data.filterIsInstance<FileDirSelectModel>().firstOrNull { !it.file.isDirectory }?.apply {
            menu?.findItem(R.id.action_select)?.isVisible = true
            if (fileDirSelectAdapter?.isSelectAll == true) {
                menu?.findItem(R.id.action_select)?.setIcon(R.drawable.icon_move_select)
            } else
                menu?.findItem(R.id.action_select)?.setIcon(R.drawable.icon_move_normal)
        } ?: run {
            menu?.findItem(R.id.action_select)?.isVisible = false
        }

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * 全选操作
     */
    private fun updateAllSelect() {
        // Toggles select-all; the statistic then sends the current selection count when selecting,
        // or "0" when deselecting.
        fileDirSelectAdapter?.let { it.isSelectAll = !it.isSelectAll }
        StatisticsReporter.getInstance().sendStatisticWithExpands(
            "space_import",
            "import_click_all",
            arrayOf(
                actionType,
                if (fileDirSelectAdapter!!.isSelectAll) AlbumDataManager.listSelectItem.size.toString() else "0"
            ),
            false
        )
        invalidateOptionsMenu()
        // The rows are redrawn and the bottom button refreshed so both reflect the toggled state.
        fileDirSelectAdapter?.notifyDataSetChanged()
        initBottomAction()
    }

    override fun actionProgress(count: Int, totalCount: Int) {
    }

    override fun moveFileSucceed(hideCount: Int) {
    }

    override fun onDestroy() {
        // The selection list is shared outside this screen, so it is emptied here to keep the next
        // screen from starting with stale items.
        AlbumDataManager.listSelectItem.clear()

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // A splash ad is requested every time the activity returns to the foreground.
        AdManager.getInstance().loadSplashAd(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_select -> {
                updateAllSelect()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.picture_select, menu)
        // This screen reuses the picture selection menu but has no cloud state, so that item is
        // hidden.
        menu?.findItem(R.id.action_cloud_state)?.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    private fun initBottomAction() {
        // The action button is enabled only with at least one selected item; the click listener is
        // reattached on every refresh.
        imageViewAction?.isEnabled = AlbumDataManager.listSelectItem.size > 0
        imageViewAction.text = hideMessage
        imageViewAction.setOnClickListener(BottomActionClickListener(this))
    }

    companion object {
        private val TAG = FileDirSelectActivity::class.java.simpleName

        val tag: String
            get() = TAG
        const val CURRENT_SELECT_DIR_NAME = "currentSelectDirName"
        const val TARGET_CURRENT_DIR_PATH = "targetCurrentDirPath"
        /**
         * Passing a null currentTargetPath opens the screen at the storage roots; actionType is
         * required and travels as the "actionType" extra.
         */
        fun start(activity: Context, currentTargetPath: String? = null, actionType: String, currentSelectDirName: String? = null) {
            val intent = Intent(activity, FileDirSelectActivity::class.java)
            intent.putExtra(TARGET_CURRENT_DIR_PATH, currentTargetPath)
            intent.putExtra("actionType", actionType)
            intent.putExtra(CURRENT_SELECT_DIR_NAME, currentSelectDirName)
            activity.startActivity(intent)
        }
    }
}
