/*
 * Lists the hidden folders of one category, chosen by the "actionType" intent extra, in a
 * four-column grid. Loading runs off the main thread: FolderLoadRunnable lists the folders, drops
 * reserved names and builds FileDirtModel items. It then posts UpdateAdapterRunnable, which fills
 * the adapter and calls sortData. sortData re-reads the adapter's items, orders them by the
 * current sort info and appends four BlankModel items. The presenter handles item menus, sorting
 * and import or restore results, and calls back through sortData and onLoadFolderData. While
 * resumed, the activity is a cloud sync listener whose start, error and complete events refresh
 * the cloud-state menu icon.
 */
package com.talrobex.privacy.ui.activity.importfile

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talrobex.cloudbackup.CloudTaskListener as SyncCallback
import com.talrobex.cloudbackup.CloudSyncManager as SyncEvents
import com.talrobex.cloudbackup.data.CloudEntity
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.framework.utils.log.Logger
import com.talrobex.google.account.GoogleAccountManager
import com.talrobex.hide.file.FileEntry
import com.talrobex.privacy.R
import com.talrobex.privacy.ads.AdConstants
import com.talrobex.privacy.ads.AdManager
import com.talrobex.privacy.base.BaseActivity
import com.talrobex.privacy.baseadapter.BaseAdapterItem
import com.talrobex.privacy.cloud.CloudSyncManager
import com.talrobex.privacy.model.BlankModel
import com.talrobex.privacy.model.FileDirtModel
import com.talrobex.privacy.ui.activity.cloud.CloudBackupActivity
import com.talrobex.privacy.ui.activity.cloud.CloudBackupSettingActivity
import com.talrobex.privacy.ui.activity.operation.dialog.SortFileDialog
import com.talrobex.privacy.ui.adapter.operation.FileDirAdapter
import com.talrobex.privacy.ui.floatingactionbutton.AddFloatingActionButton
import com.talrobex.privacy.ui.floatingactionbutton.FloatButtonDialog
import com.talrobex.privacy.util.DoubleClickCheck
import com.talrobex.privacy.util.openActionTarget
import com.talrobex.privacy.util.requestAlbumPermission
import com.talrobex.privacy.util.requestMediaPermission
import com.talrobex.privacy.util.trackFolderListEvent
import com.talrobex.privacy.util.RequestPermissionsUtils
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.util.stats.getCategoryTitle
import com.talrobex.privacy.util.stats.getCloudClickEvent
import com.talrobex.privacy.util.stats.getDialogItems
import com.talrobex.privacy.util.updateTitleCloudStatus
import com.talrobex.privacy.work.contract.FileDirListContract
import com.talrobex.privacy.work.presenter.FileDirListPresenter

class FileDirListActivity : BaseActivity<FileDirListPresenter>(), FileDirListContract.IView, SyncCallback {
    /**
     * Read lazily, so the intent is only touched when first used and not while the activity is
     * being constructed. A missing extra becomes an empty string, which then flows to the
     * presenter, the adapter, the statistics calls and the ad checks.
     */
    private val actionType: String by lazy { intent.getStringExtra("actionType")?:"" }
    var adapter: FileDirAdapter? = null
    private var mMainMenu: Menu? = null
    private var sortInfo: SortFileDialog.SortInfo? = null
    /**
     * A single 800 ms instance guards both the add button and the sort menu item.
     */
    private var doubleClickCheck = DoubleClickCheck(800)
    /**
     * Makes trackFolderListEvent fire only for the first completed load of this activity instance,
     * not for the reload in each onResume.
     */
    private var isFirstEnter = true

    override fun createPresenter(): FileDirListPresenter {
        return FileDirListPresenter(actionType)
    }

    /**
     * Returns true when any result is not granted, so true means "denied". An empty array (for
     * example a cancelled request) returns true and is handled as denied.
     */
    private fun checkPermission(grantResults: IntArray): Boolean {
        if (grantResults.isEmpty()) {
            return true
        }
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return true
            }
        }
        return false
    }

    /**
     * The getter builds a new dialog with fresh arguments on every access, so each allowed click
     * shows its own instance. The dialog's callback reloads the folders with refresh set to false.
     */
    private val floatButtonDialog: FloatButtonDialog?
        get() {
            val dialog = FloatButtonDialog({ loadData(false) })
            val bundle = Bundle()
            bundle.putStringArrayList("dialogActionList", ArrayList(getDialogItems(actionType)))
            bundle.putString("actionType", actionType)
            dialog.arguments = bundle
            return dialog
        }

    /**
     * Runs on a background thread through loadData. Only the inner UpdateAdapterRunnable touches
     * the adapter, and it is posted to the main thread.
     */
    inner class FolderLoadRunnable(private val refresh: Boolean) : Runnable {
        inner class UpdateAdapterRunnable(private val list: List<FileDirtModel>) : Runnable {
            override fun run() {
                // The background load may finish after the activity is destroyed; in that case the
                // result is dropped instead of being pushed into a dead adapter.
                if (isDestroyed) return
                if (isFirstEnter) {
                    isFirstEnter = false
                    trackFolderListEvent(list.size, actionType)
                }
                // The order matters: sortData reads adapter.data, so the raw list must be in the
                // adapter first, and sortData then replaces it with the sorted list plus blank
                // padding.
                adapter?.setData(list)
                sortData(sortInfo)
            }
        }

        override fun run() {
            val type = SpaceStorage.toHideFileType(actionType)
            val files = com.talrobex.hide.AppContextHolder.HidePathUtils.listFiles(type, refresh)
            val filterCallback = ArrayList<FileEntry>()
            for (file in files) {
                // Folders whose names are in SpaceStorage.reservedNames are never shown, whatever
                // the refresh flag.
                if (!SpaceStorage.reservedNames.contains(file.name)) {
                    filterCallback.add(file)
                }
            }
            val list = ArrayList<FileDirtModel>(filterCallback.size)
            for (file in filterCallback) {
                val path = com.talrobex.hide.HideFilePaths.getTargetFolderPath(this@FileDirListActivity, false, file.name, type)
                val model = FileDirtModel(file.name, path, file, actionType)
                // folderSize holds the file's modified time rather than a size, so the "time"
                // comparators order folders by that timestamp.
                model.folderSize = file.modifiedTime
                list.add(model)
            }
            Logger.log("FileManager", "Load folders in file dir list, type=" + SpaceStorage.toHideFileType(actionType) + "  count=" + list.size)
            ThreadUtils.runOnMainThread(UpdateAdapterRunnable(list))
        }
    }

    /**
     * The refresh flag is passed unchanged to HidePathUtils.listFiles. onResume passes true, while
     * the float dialog callback passes false.
     */
    private fun loadData(refresh: Boolean) {
        ThreadUtils.runOnBackground(FolderLoadRunnable(refresh))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_filedirlist
    }

    override fun initView() {
        // Sort info is restored before any load, so the first UpdateAdapterRunnable already
        // applies the saved order.
        sortInfo = SortFileDialog.loadSortInfo(actionType, true)
        adapter = FileDirAdapter(actionType, { fileDirtModel, customPopMenu -> presenter.showItemMenu(fileDirtModel, actionType, customPopMenu) }, { fileDirtModel, customPopMenu -> presenter.showItemMoreMenu(fileDirtModel, actionType, customPopMenu) })
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // Four columns, the same as the number of BlankModel items that sortData appends after the
        // folders.
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = adapter
        val multipleActions = findViewById<AddFloatingActionButton>(R.id.multiple_actions)
        multipleActions.setOnClickListener {
            StatisticsReporter.getInstance().sendStatisticWithExtra("space", "list_add_click", "folder", false)
            if (doubleClickCheck.isClickAllowed()) {
                floatButtonDialog?.click(this@FileDirListActivity, supportFragmentManager, "dialogFragment")
            }
        }
        initToolbar(getCategoryTitle(actionType))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled. Request code 104 reports a finished import and 105 a finished
        // restore; any other code is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 104) {
                presenter.onImportFinished()
            } else if(requestCode==105){
                presenter.onRestoreFinished()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.picture_select, menu)
        this.mMainMenu = menu
        // The shared "picture_select" menu is reused, with its select item's icon swapped to a
        // sort icon. The cloud icon is set here and refreshed again in onResume and the sync
        // callbacks.
        mMainMenu?.findItem(R.id.action_select)?.setIcon(R.drawable.icon_sort)
        val stateMenuItem = mMainMenu?.findItem(R.id.action_cloud_state)
        updateTitleCloudStatus(stateMenuItem,actionType)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_select -> {
                if (doubleClickCheck.isClickAllowed()) {
                    presenter.sortFolders(actionType, sortInfo)
                }
            }
            R.id.action_cloud_state -> {
                StatisticsReporter.getInstance().sendStatistic("cloud", getCloudClickEvent(actionType), false)
                // If the Google account already has the needed permissions, the user goes to the
                // backup settings. Otherwise they go to CloudBackupActivity, both with the
                // "from_main" source.
                if (GoogleAccountManager.getInstance(this).hasPermissions()) {
                    startActivity(CloudBackupSettingActivity.createIntent("from_main"))
                } else {
                    startActivity(CloudBackupActivity.createIntent("from_main"))
                }
            }
        }
        // Every item falls through to super, so its return value is what gets reported.
        return super.onOptionsItemSelected(item)
    }

    /**
     * T is unchecked: each comparator casts to FileDirtModel, so a list holding any other item
     * type throws ClassCastException. sortData filters to FileDirtModel first.
     */
    class FileSizeAscComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o1 as FileDirtModel).file.size, (o2 as FileDirtModel).file.size)
        }

    }

    class FileNameAscComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o1 as FileDirtModel).file.name, (o2 as FileDirtModel).file.name)
        }
    }

    class FileTimeAscComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // Compares folderSize, which FolderLoadRunnable fills with the modified time.
            // Ascending therefore puts the oldest folder first.
            return compareValues((o1 as FileDirtModel).folderSize, (o2 as FileDirtModel).folderSize)
        }
    }

    /**
     * Same ordering as FileNameAscComparator, used for any sortType other than 0, 1 or 2.
     */
    class FileNameAscAltComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o1 as FileDirtModel).file.name, (o2 as FileDirtModel).file.name)
        }
    }

    /**
     * The descending comparators swap the arguments instead of negating the result. For example,
     * sizes 10 and 30 give compareValues(30, 10) > 0, so 30 comes first.
     */
    class FileSizeDescComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o2 as FileDirtModel).file.size, (o1 as FileDirtModel).file.size)
        }
    }

    class FileNameDescComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o2 as FileDirtModel).file.name, (o1 as FileDirtModel).file.name)
        }
    }

    class FileTimeDescComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o2 as FileDirtModel).folderSize, (o1 as FileDirtModel).folderSize)
        }
    }

    class FileNameDescAltComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o2 as FileDirtModel).file.name, (o1 as FileDirtModel).file.name)
        }
    }


    override fun onResume() {
        super.onResume()
        val stateMenuItem = mMainMenu?.findItem(R.id.action_cloud_state)
        updateTitleCloudStatus(stateMenuItem,actionType)
        // Ads load only for the first two SpaceStorage action types. Of those, "action_photo" gets
        // the photo import native scene and the other gets the video scene.
        if (actionType == SpaceStorage.actionTypes[0] || actionType == SpaceStorage.actionTypes[1]) {
            AdManager.getInstance().loadRewardAd(this)
            val scene = if (actionType == "action_photo") AdConstants.AdScene.sceneImportPhotoNative else AdConstants.AdScene.sceneImportVideoNative
            AdManager.getInstance().loadAdForScene(this, scene)
        }
        AdManager.getInstance().loadSplashAd(this)
        // Folders reload with refresh on every resume, so changes made in other screens appear on
        // return.
        loadData(true)
        // Registered here and removed in onPause, so sync callbacks only update the menu while the
        // activity is in the foreground.
        CloudSyncManager.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        // Closes any open item popup so it does not linger while the activity is not visible.
        adapter?.dismissPopMenu()
    }

    override fun onLoadFolderData(refresh: Boolean) {
        loadData(refresh)
    }

    override fun sortData(info: SortFileDialog.SortInfo?) {
        // Stored so the next load's UpdateAdapterRunnable reuses this order.
        this.sortInfo = info
        val data = adapter?.data
        val list = mutableListOf<FileDirtModel>()
        // Only FileDirtModel items are kept, which removes the BlankModel padding from the
        // previous pass so blanks are neither sorted nor duplicated.
        if (adapter != null && data != null) {
            for (item in data) {
                if (item is FileDirtModel) {
                    list.add(item)
                }
            }
        }
        // Sort mode TOP is ascending and DOWN is descending. sortType 0 is size, 1 is name, 2 is
        // modified time, and any other value is name. For example, DOWN with type 2 puts the
        // newest folder first. A null info or another mode keeps the adapter's current order.
        val sortList = when {
            info?.sortModel == SortFileDialog.SortModel.TOP -> {
                when (info.sortType) {
                    0 -> list.sortedWith(FileSizeAscComparator())
                    1 -> list.sortedWith(FileNameAscComparator())
                    2 -> list.sortedWith(FileTimeAscComparator())
                    else -> list.sortedWith(FileNameAscAltComparator())
                }
            }
            info?.sortModel == SortFileDialog.SortModel.DOWN -> {
                when (info.sortType) {
                    0 -> list.sortedWith(FileSizeDescComparator())
                    1 -> list.sortedWith(FileNameDescComparator())
                    2 -> list.sortedWith(FileTimeDescComparator())
                    else -> list.sortedWith(FileNameDescAltComparator())
                }
            }
            else -> {
                list
            }
        }
        Logger.log("SortInfo", sortList.size)
        val newData = mutableListOf<BaseAdapterItem>()
        newData.addAll(sortList)
        // Four blanks always follow the folders, even when there are no folders at all.
        newData.addAll((1..4).map { BlankModel() })
        adapter?.setData(newData)
    }

    override fun onError(errorCode: Int, entity: CloudEntity?, e: java.lang.Exception?) {
        // Only sync-type events refresh the icon; other cloud events are ignored here.
        if (entity != null && SyncEvents.isSyncType(entity.event)) {
            val stateMenuItem = mMainMenu?.findItem(R.id.action_cloud_state)
            updateTitleCloudStatus(stateMenuItem,actionType)
        }
    }

    override fun onComplete(entity: CloudEntity?) {
        // A full backup starts only when the event code is 4, the activity is not paused and
        // CloudSyncManager reports no local backup.
        if (entity != null && entity.event == 4
            && !isPaused && !CloudSyncManager.hasLocalBackup()
        ) {
            CloudSyncManager.runFullBackup(false, null)
        }
        if (entity != null && SyncEvents.isSyncType(entity.event)) {
            val stateMenuItem = mMainMenu?.findItem(R.id.action_cloud_state)
            updateTitleCloudStatus(stateMenuItem,actionType)
        }
    }

    override fun onStart(entity: CloudEntity?) {
        if (entity != null && SyncEvents.isSyncType(entity.event)) {
            val stateMenuItem = mMainMenu?.findItem(R.id.action_cloud_state)
            updateTitleCloudStatus(stateMenuItem,actionType)
        }
    }

    override fun onPause() {
        super.onPause()
        CloudSyncManager.removeListener(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // For each request code, any denial leads to the permission tip screen. Full grant
        // continues to that code's next step.
        if (requestCode == 10010) {
            // 10010 goes on to openActionTarget, 10011 requests the media permission next and
            // 10012 requests the album permission next.
            if (checkPermission(grantResults)) {
                RequestPermissionsUtils.openPermissionTipDialogAfterPermissionDeny(this)
            } else {
                openActionTarget(this, actionType)
            }
        } else if (requestCode == 10011) {
            if (checkPermission(grantResults)) {
                RequestPermissionsUtils.openPermissionTipDialogAfterPermissionDeny(this)
            } else {
                requestMediaPermission(this)
            }
        } else if (requestCode == 10012) {
            if (checkPermission(grantResults)) {
                RequestPermissionsUtils.openPermissionTipDialogAfterPermissionDeny(this)
            } else {
                requestAlbumPermission(this)
            }
        }
    }

    companion object {
        /**
         * A null actionType is stored as a null extra, which the lazy actionType property turns
         * into an empty string.
         */
        fun start(activity: Context, actionType: String?) {
            val intent = Intent(activity, FileDirListActivity::class.java)
            intent.putExtra("actionType", actionType)
            activity.startActivity(intent)
        }
    }
}
