/*
 * Shows the files of one hidden-media folder as a four-column grid or a list, and lets the user
 * select, sort and act on them. It also passes cloud-sync and native-ad events into the screen.
 * The presenter loads files through onFileAction and answers with loadLocalFileSuccess, which
 * fills the adapter, re-sorts it with the saved sortInfo and switches the empty view on or off.
 * Item clicks go through clickItemUpdateUi, which asks the presenter to show or hide the bottom
 * action bar. initView must run first, since it creates the adapter, the bottom bar and the ad
 * scene that the menu, resume and callback methods use; onDestroy undoes the ad and sync listener
 * registrations.
 */
package com.talrobex.privacy.ui.activity.operation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talrobex.cloudbackup.CloudSyncManager as CloudEventUtils
import com.talrobex.cloudbackup.CloudTaskListener as SyncCallback
import com.talrobex.cloudbackup.data.CloudEntity
import com.talrobex.framework.utils.log.Logger
import com.talrobex.google.account.GoogleAccountManager
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.media.isImage
import com.talrobex.hide.media.isVideo
import com.talrobex.privacy.R
import com.talrobex.privacy.ads.AdConstants
import com.talrobex.privacy.ads.AdManager
import com.talrobex.privacy.base.BaseActivity
import com.talrobex.privacy.cloud.CloudSyncManager
import com.talrobex.privacy.divider.DividerGridItemDecoration
import com.talrobex.privacy.ext.setGone
import com.talrobex.privacy.ext.setInvisible
import com.talrobex.privacy.ext.setVisible
import com.talrobex.privacy.ui.activity.cloud.CloudBackupActivity
import com.talrobex.privacy.ui.activity.cloud.CloudBackupSettingActivity
import com.talrobex.privacy.ui.activity.importfile.AlbumDataManager
import com.talrobex.privacy.ui.activity.operation.dialog.SortFileDialog
import com.talrobex.privacy.ui.adapter.operation.OperationAdapter
import com.talrobex.privacy.ui.floatingactionbutton.AddFloatingActionButton
import com.talrobex.privacy.ui.floatingactionbutton.FloatButtonDialog
import com.talrobex.privacy.ui.widget.GuidePopWindow
import com.talrobex.privacy.ui.widget.recycler.SimpleItemAnimator
import com.talrobex.privacy.util.DensityUtils
import com.talrobex.privacy.util.DoubleClickCheck
import com.talrobex.privacy.util.GoogleSignInHelper
import com.talrobex.privacy.util.requestAlbumPermission
import com.talrobex.privacy.util.requestMediaPermission
import com.talrobex.privacy.util.trackLastListEvent
import com.talrobex.privacy.util.RateUsHelper
import com.talrobex.privacy.util.RequestPermissionsUtils
import com.talrobex.privacy.util.updateTitleCloudStatus
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.util.stats.getCloudClick2Event
import com.talrobex.privacy.util.stats.getGuideNextTimeEvent
import com.talrobex.privacy.util.stats.getGuideShowEvent
import com.talrobex.privacy.util.stats.getGuideTurnOnEvent
import com.talrobex.privacy.util.stats.getShortDialogItems
import com.talrobex.privacy.work.appconfig.PrivacySettings
import com.talrobex.privacy.work.contract.BaseOperationImageContract
import com.talrobex.privacy.work.presenter.OperationImageHideUiHidePresenter
import java.io.File
import java.util.Comparator

/**
 * Acts at once as the presenter's view, a cloud-sync task listener and an ad-load listener, so
 * callbacks from all three change the same adapter, menu and toolbar state held below.
 */
class OperationImageHideActivity : BaseActivity<OperationImageHideUiHidePresenter>(), BaseOperationImageContract.IView, BaseUiView, SyncCallback, AdManager.AdEventListener {
    companion object {
        const val TAG = "MediaList"
        /**
         * Intent extra keys shared by start and the readers in this class; the folder path under
         * this key is also tested for "recycle" to choose the recycle variant of the bottom bar.
         */
        const val OPERATION_IMAGE_HIDE_CODE = "operationImageHideCode"
        const val OPERATION_IMAGE_NAME_HIDE_CODE = "operationImageNameHideCode"
        const val OPERATION_IMAGE_IS_DIR_CLICK = "operationImageIsDirClick"
        const val OPERATION_IMAGE_FORM_IMPORT = "operationImageImport"
        /**
         * Request code that onActivityResult answers with a full reload through updateUi(null).
         */
        const val PREVIEW_CODE = 110

        /**
         * Puts the folder path, display name, action type and both flags into extras. The launch
         * happens only when context is an Activity, because startActivityForResult needs one; any
         * other context does nothing.
         */
        fun start(
            context: Context,
            dirPath: String,
            displayName: String,
            actionType: String,
            requestCode: Int,
            isDirClick: Boolean = false,
            isImport: Boolean = false,
        ) {
            val intent = Intent(context, OperationImageHideActivity::class.java)
            intent.putExtra(OPERATION_IMAGE_HIDE_CODE, dirPath)
            intent.putExtra(OPERATION_IMAGE_NAME_HIDE_CODE, displayName)
            // This literal key must match the one read by the lazy actionType property.
            intent.putExtra("actionType", actionType)
            intent.putExtra(OPERATION_IMAGE_IS_DIR_CLICK, isDirClick)
            intent.putExtra(OPERATION_IMAGE_FORM_IMPORT, isImport)
            if (context is Activity) {
                context.startActivityForResult(
                    intent,
                    requestCode
                )
            }
        }
    }

    /**
     * Null until initRecyclerView runs, which is why every use goes through a safe call.
     */
    var adapter: OperationAdapter? = null
    /**
     * Captured in onCreateOptionsMenu; before that, cloud callbacks and onResume reach the menu
     * item through null-safe calls and change nothing.
     */
    private var mMainMenu: Menu? = null
    /**
     * Loaded per action type in initView and replaced on every sortData call, so a reload keeps
     * the order the user last chose.
     */
    private var sortInfo: SortFileDialog.SortInfo? = null
    /**
     * Falls back to an empty string when the extra is missing, so every comparison with an action
     * name is simply false.
     */
    private val actionType by lazy { intent.getStringExtra("actionType") ?: "" }
    private val folderPath by lazy { intent.getStringExtra(OPERATION_IMAGE_HIDE_CODE) ?: "" }
    var cloudWindowGuide: GuidePopWindow? = null
    /**
     * Set when the cloud menu item opens another screen, so the next onResume reloads the files
     * once and then clears it.
     */
    private var mFromCloudSettingPage = false
    /**
     * Clicks less than 1000 ms after the last allowed one are rejected.
     */
    private val doubleClickCheck = DoubleClickCheck(1000)
    /**
     * Resolved on first use; initViewVisibility reads it right after inflating one of the two
     * bottom-bar stubs.
     */
    private val webBottomView: View by lazy {
        findViewById(R.id.webBottomView)
    }
    /**
     * Pixel height of the bottom bar: 47dp for the index-5 action type and 67dp otherwise. It is
     * handed to every presenter call that expands or collapses the bar.
     */
    private var measuredHeight = 0
    /**
     * Null when the action type has no native-ad scene; it then skips ad loading, showing and
     * cleanup.
     */
    private var acceptNativeScene: String? = null
    private var mNativeContainer: View? = null
    /**
     * Blocks a second native-ad show while one is shown or a show is under way.
     */
    private var mIsNativeAdShowing = false

    /**
     * Only the photo and video action types get a native-ad scene; every other type gets null.
     */
    private fun getAcceptSceneForNativeAd(actionType: String): String? {
        return when (actionType) {
            "action_photo" -> AdConstants.AdScene.sceneImportPhotoNative
            "action_video" -> AdConstants.AdScene.sceneImportVideoNative
            else -> null
        }
    }

    /**
     * Builds a new dialog on every access, so its arguments always come from the current intent
     * and action type.
     */
    private val floatButtonDialog: FloatButtonDialog
        get() {
            val dialog = FloatButtonDialog()
            val bundle = Bundle()
            bundle.putBoolean("dialogFragmentFromMain", false)
            // The menu entries come from getShortDialogItems for this screen's action type.
            bundle.putStringArrayList("dialogActionList", ArrayList(getShortDialogItems(actionType)))
            val dirPath = intent.getStringExtra(OPERATION_IMAGE_HIDE_CODE) ?: ""
            // Passes only the last path segment, for example "/x/y/Trip" gives "Trip"; a missing
            // path gives an empty name.
            bundle.putString("currentDirName", File(dirPath).name)
            bundle.putBoolean(
                OPERATION_IMAGE_IS_DIR_CLICK,
                intent.getBooleanExtra(OPERATION_IMAGE_IS_DIR_CLICK, false)
            )
            bundle.putString("actionType", actionType)
            dialog.arguments = bundle
            return dialog
        }

    /**
     * isUpdate false marks the first load of this screen, so the list statistics below are sent
     * only once and not on each refresh.
     */
    override fun loadLocalFileSuccess(listModel: MutableList<HideFile>?, isUpdate: Boolean) {
        // For the index-5 action type the file count is sent as text; a null list sends the text
        // "null".
        if (!isUpdate && actionType == SpaceStorage.actionTypes[5]) {
            StatisticsReporter.getInstance().sendStatisticWithExtra(
                "space", "recycle_list_show", listModel?.size.toString(), false
            )
        }

        if (!isUpdate) {
            trackLastListEvent(listModel?.size ?: 0, actionType)
        }
        // Lưu lại thứ tự đang sắp xếp
        listModel?.let { files ->
            updateSubTitle(files)
            adapter?.let {
                it.setData(files)
            }

            // The recycle list keeps the order the presenter delivered it in.
            if (actionType != "action_recycle") {
                sortData(sortInfo)
            }
        }
        if (isFirst) {
            listModel?.forEach { file ->
                if (!file.isImage()) {
                    file.isVideo()
                }
            }
            // Cleared after the first delivered list, so the loop above runs only once per
            // activity.
            isFirst = false
        }
        // The empty view is shown only when the adapter holds a data list with no HideFile in it;
        // a missing adapter or a null list hides it.
        if (adapter != null && adapter?.data != null) {
            val dataList = adapter?.data?.filterIsInstance<HideFile>()
            if (dataList?.isEmpty() == true) {
                findViewById<View>(R.id.layoutEmpty).setVisible()
            } else {
                findViewById<View>(R.id.layoutEmpty).setGone()
            }
        } else {
            findViewById<View>(R.id.layoutEmpty).setGone()
        }
        // Menu items are refreshed against the new data, for example the select-all state after
        // files are removed.
        presenter.updateCreateMenuUi(mMainMenu, adapter, actionType)
    }

    /**
     * A presenter-driven refresh is handled like a long click, so the bottom bar is shown and
     * every row is redrawn.
     */
    override fun updateAdapterSingleChoice() {
        clickItemUpdateUi(true)
    }

    /**
     * Keeps the title, menu and bottom bar in step with the selection. isAllSelect is true when
     * the selected count equals the data size, for example 5 of 5; it is also true for 0 of 0.
     */
    private fun clickItemUpdateUi(isLongClick: Boolean) {
        val selectedCount = adapter?.selectItemInfoList?.size ?: 0
        adapter?.isAllSelect = adapter?.data?.size == selectedCount
        // Forces onPrepareOptionsMenu to run again, which updates the menu through the presenter.
        invalidateOptionsMenu()
        val count = adapter?.data?.size ?: 0
        if (adapter?.isSingleChoice == true) {
            if (isLongClick) {
                Logger.log(TAG, "--clickItemUpdateUi-${isLongClick}--${actionType}")
                // The last argument is true when the folder path contains "recycle", and the
                // presenter uses it for the recycle form of the bar.
                presenter.showBottomView(
                    webBottomView,
                    adapter,
                    this@OperationImageHideActivity,
                    measuredHeight,
                    findViewById(R.id.multiple_actions),
                    intent.getStringExtra(OPERATION_IMAGE_HIDE_CODE)?.contains("recycle") == true
                )
            }
            // 选中item之后标题变成选中x个
            findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.tv_title).text =
                String.format(
                    getString(R.string.selected_item_title),
                    (adapter?.selectItemInfoList?.size ?: 0).toString()
                )
            // The subtitle stays hidden while the title shows the selected count.
            findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.tv_subtitle).setGone()
        } else {
            // When selection mode is off, the presenter collapses the bar and gets the item count
            // to restore the normal title.
            presenter.hideBottomView(
                webBottomView,
                intent,
                findViewById(R.id.toolbar),
                measuredHeight,
                count,
                findViewById(R.id.multiple_actions),
                intent.getStringExtra(OPERATION_IMAGE_HIDE_CODE)?.contains("recycle") == true
            )
        }
        // Only a long click redraws every row, since that is when selection mode may have just
        // started or ended.
        if (isLongClick) {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows the rating dialog only when all of these hold: the screen was opened from import, the
     * setting allows it, the action maps to a type of zero or more, and the import count is at
     * least 3. For example a count of 2 shows nothing.
     */
    private fun showFiveStarDialogIfNeed(
        context: Context,
        actionType: String,
        isFromImport: Boolean,
    ) {
        if (!isFromImport) return
        if (!PrivacySettings.getCanShowFiveStarInImportFile()) return
        val fiveStarType = RateUsHelper.mapActionToType(actionType)
        if (fiveStarType < 0) return
        // 从导入界面跳转过来 触发5星控制逻辑
        // 导入次数达到3次展示5星
        if (PrivacySettings.getImportFileCount() >= 3
            && RateUsHelper.showRateDialog(context, fiveStarType, null)
        ) {
            // The count is reset only when showRateDialog reports that the dialog was shown.
            PrivacySettings.setImportFileCount(0)
        }
    }

    /**
     * Order matters: sortInfo must be set before files arrive, and the adapter must exist before
     * onFileAction, because loaded data goes into the adapter and is sorted there.
     */
    override fun initView() {
        sortInfo = SortFileDialog.loadSortInfo(actionType)
        mNativeContainer = findViewById(R.id.native_root)
        val acceptSceneForNativeAd = getAcceptSceneForNativeAd(actionType)
        acceptNativeScene = acceptSceneForNativeAd
        if (acceptSceneForNativeAd != null) {
            // Registers for load events so onLoaded can show the ad; onDestroy removes this
            // listener for the same scene.
            AdManager.getInstance().addLoadListener(acceptSceneForNativeAd, this)
        }
        initRecyclerView()
        initToolbar(getMainTitle())
        presenter.onFileAction(folderPath, actionType, false)
        initViewVisibility()
        findViewById<AddFloatingActionButton>(R.id.multiple_actions).setOnClickListener {
            if (!doubleClickCheck.isClickAllowed()) {
                return@setOnClickListener
            }
            StatisticsReporter.getInstance()
                .sendStatisticWithExtra("space", "list_add_click", "last", false)
            // A new FloatButtonDialog is built here through the getter above.
            floatButtonDialog.click(
                this@OperationImageHideActivity,
                supportFragmentManager, "dialogFragment"
            )
        }
        val isFromImport = intent.getBooleanExtra(OPERATION_IMAGE_FORM_IMPORT, false)
        if (isFromImport) {
            // Deferred with post so the guide popup is anchored only after the views are attached.
            findViewById<RecyclerView>(R.id.recyclerViewOperation).post {
                // On one visit from import, either the cloud guide or the rating dialog appears,
                // never both; the guide takes priority.
                if (showCloudGuideWindow()) {
                    PrivacySettings.setCloudHasShowPopWindow(actionType, true)
                } else {
                    showFiveStarDialogIfNeed(this, actionType, isFromImport)
                }
            }
        }
    }

    /**
     * An empty list gives an empty subtitle; 12 files fill the total_files format with 12.
     */
    private fun updateSubTitle(dataList: List<HideFile>) {
        val subTitle = if (dataList.isNotEmpty()) {
            String.format(
                context!!.resources.getString(R.string.total_files),
                dataList.size
            )
        } else ""
        initToolbarSubTitle(subTitle)
    }

    /**
     * The index-5 action type uses the recycle-bin title; every other type uses the display name
     * passed to start.
     */
    private fun getMainTitle(): String {
        return if (actionType == SpaceStorage.actionTypes[5]) {
            resources.getString(R.string.recycle_bin)
        } else {
            intent.getStringExtra(OPERATION_IMAGE_NAME_HIDE_CODE) ?: ""
        }
    }

    private fun initViewVisibility() {
        // dp2px turns the dp height into pixels for the device density, so the bar is the same
        // physical size on every screen.
        measuredHeight = if (actionType == SpaceStorage.actionTypes[5]) {
            // 需要转换成PX
            DensityUtils.dp2px(this, 47.0f)
        } else {
            DensityUtils.dp2px(this, 67.0f)
        }
        // The add button is hidden for any folder path containing "recycle" and also for the
        // index-5 action type below.
        if (intent.getStringExtra(OPERATION_IMAGE_HIDE_CODE)?.contains("recycle") == true) {
            findViewById<AddFloatingActionButton>(R.id.multiple_actions).setGone()
        }
        if (actionType == SpaceStorage.actionTypes[5]) {
            findViewById<AddFloatingActionButton>(R.id.multiple_actions).setGone()
            findViewById<TextView>(R.id.textViewDes).setVisible()
            // Exactly one bottom-bar stub is inflated, so webBottomView resolves to the recycle or
            // the normal variant.
            findViewById<ViewStub>(R.id.webBottomViewRecycle).inflate()
        } else {
            findViewById<ViewStub>(R.id.webBottomViewNormal).inflate()
            webBottomView.findViewById<LinearLayout>(R.id.layoutRotate).setGone()
        }
        // 默认隐藏
        val layoutParams = webBottomView.layoutParams
        // A height of 0 collapses the bar until the presenter expands it to measuredHeight.
        layoutParams.height = 0
        webBottomView.layoutParams = layoutParams
    }

    // 展示引导气泡 true-被展示出来
    private fun showCloudGuideWindow(): Boolean {
        // The guide is skipped once it has been shown for this action type, or when Drive is
        // authorized, or when a Google account is stored.
        if (PrivacySettings.getCloudHasShowPopWindow(actionType)
            || GoogleSignInHelper.isDriveAuthorized()
            || !TextUtils.isEmpty(PrivacySettings.getGoogleAccount())
        ) {
            return false
        }
        if (cloudWindowGuide == null) {
            cloudWindowGuide = GuidePopWindow(this)
        }
        // A guide that is still showing is dismissed before it is shown again with new listeners.
        cloudWindowGuide?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // Moves the popup right by a quarter of the screen width minus 50dp. For example 1080px
        // wide at density 3 gives 270 - 150 = 120px.
        val offsetX = DensityUtils.getScreenWidth(this) * 0.25 - DensityUtils.dp2px(this, 50.0f)
        // The flag is saved before the popup shows, so the guide appears at most once per action
        // type whichever button closes it.
        PrivacySettings.setCloudHasShowPopWindow(actionType, true)
        cloudWindowGuide?.setCancelListener {
            // 云盘引导弹窗way1点击“下次再说”按钮
            StatisticsReporter.getInstance()
                .sendStatistic("cloud", getGuideNextTimeEvent(actionType), false)
            cloudWindowGuide?.dismiss()
        }
        cloudWindowGuide?.setConfirmListener {
            // 点击了去开启
            // 云盘引导弹窗点击way1点击“立即开启”按钮
            StatisticsReporter.getInstance()
                .sendStatistic("cloud", getGuideTurnOnEvent(actionType), false)
            startActivity(
                CloudBackupActivity.createIntent("from_main")
            )
            cloudWindowGuide?.dismiss()
        }
        // Anchored below the toolbar, shifted by offsetX and with no vertical offset.
        cloudWindowGuide?.showAsDropDown(
            findViewById(R.id.toolbar), offsetX.toInt(), 0
        )
        // 上报云盘引导气泡的显示
        StatisticsReporter.getInstance()
            .sendStatistic("cloud", getGuideShowEvent(actionType), false)
        return true
    }

    private fun initRecyclerView() {
        // Action types at index 0 and 1 get a four-column grid; all others get a single-column
        // list.
        if (actionType == SpaceStorage.actionTypes[0]
            || actionType == SpaceStorage.actionTypes[1]
        ) {
            findViewById<RecyclerView>(R.id.recyclerViewOperation).layoutManager =
                GridLayoutManager(this, 4)
        } else {
            findViewById<RecyclerView>(R.id.recyclerViewOperation).layoutManager =
                LinearLayoutManager(this)
        }
        findViewById<RecyclerView>(R.id.recyclerViewOperation).itemAnimator = SimpleItemAnimator()
        findViewById<RecyclerView>(R.id.recyclerViewOperation).addItemDecoration(
            DividerGridItemDecoration(
                this
            )
        )
        // The click callback uses only the long-click flag; the other two arguments are ignored.
        val adapter = OperationAdapter(true, actionType) { isLongClick, _, _ ->
            clickItemUpdateUi(isLongClick)
        }
        findViewById<RecyclerView>(R.id.recyclerViewOperation).adapter = adapter
        this.adapter = adapter
    }

    override fun createPresenter(): OperationImageHideUiHidePresenter {
        return OperationImageHideUiHidePresenter(this, actionType)
    }

    override fun getLayoutId(): Int = R.layout.activity_operation_image_hide

    /**
     * No confirm action exists on this screen.
     */
    override fun confirmClick() = Unit

    override fun onBackPressed() {
        // In selection mode, back leaves selection mode and rebuilds the menu instead of closing
        // the screen.
        if (adapter?.isSingleChoice == true) {
            presenter.handleTitleBottomUi(
                adapter,
                webBottomView,
                intent,
                findViewById(R.id.toolbar),
                measuredHeight,
                findViewById(R.id.multiple_actions),
                intent.getStringExtra(OPERATION_IMAGE_HIDE_CODE)?.contains("recycle") == true
            )
            invalidateOptionsMenu()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        Log.d(TAG, "$actionType---onCreateOptionsMenu--" + adapter?.isSingleChoice + "----" + adapter?.isAllSelect)
        menuInflater.inflate(R.menu.picture_select, menu)
        mMainMenu = menu
        // The cloud item's icon is set once the menu exists; before that, onResume could not reach
        // it.
        updateTitleCloudStatus(mMainMenu?.findItem(R.id.action_cloud_state), actionType)
        // 回收站隐藏云同步入口
        if (TextUtils.equals(actionType, "action_recycle")) {
            // The recycle bin has no cloud-sync entry.
            mMainMenu?.findItem(R.id.action_cloud_state)?.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?):Boolean {
        Log.d(TAG, "$actionType---onPrepareOptionsMenu--" + adapter?.isSingleChoice + "----" + adapter?.isAllSelect)
        // Runs after each invalidateOptionsMenu, so selection changes are reflected in the menu
        // items.
        presenter.updateCreateMenuUi(menu, adapter, actionType)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d(TAG, "$actionType---onOptionsItemSelected--" + adapter?.isSingleChoice + "----" + adapter?.isAllSelect)
        when (item.itemId) {
            R.id.action_select -> {
                // The presenter changes the selection, then the UI is refreshed as a normal click,
                // which updates the bar and title without redrawing every row.
                presenter.updateMenuUI(item, adapter, sortInfo) {
                    clickItemUpdateUi(false)
                }
            }

            R.id.action_cloud_state -> {
                StatisticsReporter.getInstance()
                    .sendStatistic("cloud", getCloudClick2Event(actionType), false)
                // A user who has granted permissions goes to the backup settings; anyone else goes
                // to the backup onboarding screen.
                if (GoogleAccountManager.getInstance(this).hasPermissions()) {
                    startActivity(
                        CloudBackupSettingActivity.createIntent(
                            "from_main")
                    )
                } else {
                    startActivity(
                        CloudBackupActivity.createIntent(
                            "from_main"
                        )
                    )
                }
                // Either way, the files are reloaded in onResume when the user comes back, so
                // their cloud status is current.
                mFromCloudSettingPage = true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reward and native ads are loaded only for the grid action types, index 0 and 1.
        if (actionType == SpaceStorage.actionTypes[0]
            || actionType == SpaceStorage.actionTypes[1]
        ) {
            AdManager.getInstance().loadRewardAd(this)
            AdManager.getInstance().loadAdForScene(this, acceptNativeScene)
        }
        // Registered on every resume and removed only in onDestroy.
        CloudSyncManager.addListener(this)
        AdManager.getInstance().loadSplashAd(this)
        updateTitleCloudStatus(mMainMenu?.findItem(R.id.action_cloud_state), actionType)
        if (mFromCloudSettingPage) {
            // Reloads once after returning from a cloud screen; the flag is cleared so later
            // resumes do not reload.
            presenter.onFileAction(folderPath, actionType, true)
            mFromCloudSettingPage = false
            // 已经展示出来了 再反馈onResume的时候 要隐藏
            if (PrivacySettings.getCloudHasShowPopWindow(actionType)) {
                cloudWindowGuide?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Removes the ad listener and the scene's ad, closes the guide and clears the shared
     * AlbumDataManager list.
     */
    override fun onDestroy() {
        super.onDestroy()
        acceptNativeScene?.let {
            AdManager.getInstance().destroyAdByScene(it)
            AdManager.getInstance().removeLoadListener(it, this)
        }
        if (cloudWindowGuide?.isShowing == true) {
            cloudWindowGuide?.dismiss()
        }
        AlbumDataManager.listItem.clear()
        CloudSyncManager.removeListener(this)
    }

    /**
     * Compares the file's modified time, read from disk on every comparison; java.io.File gives 0
     * for a missing file, so missing files sort first.
     */
    class ModifiedTimeAscComparator : Comparator<HideFile> {
        override fun compare(o1: HideFile, o2: HideFile): Int =
            compareValues(File(o1.path).lastModified(), File(o2.path).lastModified())
    }

    class NameAscComparator : Comparator<HideFile> {
        override fun compare(o1: HideFile, o2: HideFile): Int =
            compareValues(o1.name, o2.name)
    }

    /**
     * Compares the file size on disk; java.io.File also gives 0 for a missing file here.
     */
    class SizeAscComparator : Comparator<HideFile> {
        override fun compare(o1: HideFile, o2: HideFile): Int =
            compareValues(File(o1.path).length(), File(o2.path).length())
    }

    /**
     * Ascending name order used when sortType is outside 0 to 2.
     */
    class NameSortComparator : Comparator<HideFile> {
        override fun compare(o1: HideFile, o2: HideFile): Int {
            return compareValues(o1.name, o2.name)
        }
    }

    /**
     * The arguments are swapped compared with the ascending version, which reverses the order.
     */
    class ModifiedTimeDescComparator : Comparator<HideFile> {
        override fun compare(o1: HideFile, o2: HideFile): Int =
            compareValues(File(o2.path).lastModified(), File(o1.path).lastModified())
    }

    class NameDescComparator : Comparator<HideFile> {
        override fun compare(o1: HideFile, o2: HideFile): Int =
            compareValues(o2.name, o1.name)
    }

    class SizeDescComparator : Comparator<HideFile> {
        override fun compare(o1: HideFile, o2: HideFile): Int =
            compareValues(File(o2.path).length(), File(o1.path).length())
    }

    /**
     * Descending name order used when sortType is outside 0 to 2.
     */
    class NameDescSortComparator : Comparator<HideFile> {
        override fun compare(o1: HideFile, o2: HideFile): Int {
            return compareValues(o2.name, o1.name)
        }
    }

    /**
     * Sorts a copy of the adapter data and puts the result back. TOP gives ascending and DOWN
     * descending order; sortType 0 is modified time, 1 name and 2 size. For example DOWN with type
     * 2 lists the largest file first. Any other model, or a null sortInfo, keeps the current order
     * but still resets the data.
     */
    override fun sortData(sortInfo: SortFileDialog.SortInfo?) {
        this.sortInfo = sortInfo
        var sortedList: List<HideFile> = adapter?.data?.toMutableList() ?: mutableListOf()

        if (sortInfo?.sortModel == SortFileDialog.SortModel.TOP) {
            // 0-修改时间 1-名称 2-大小
            val comparator: Comparator<HideFile> = when (sortInfo?.sortType) {
                0 -> ModifiedTimeAscComparator()
                1 -> NameAscComparator()
                2 -> SizeAscComparator()

                else -> NameSortComparator()
            }
            // sortedWith is a stable sort, so equal keys keep their previous relative order.
            sortedList = sortedList.sortedWith(comparator)
        } else if (sortInfo?.sortModel == SortFileDialog.SortModel.DOWN) {
            val comparator: Comparator<HideFile> = when (sortInfo?.sortType) {
                0 -> ModifiedTimeDescComparator()
                1 -> NameDescComparator()
                2 -> SizeDescComparator()
                else -> NameDescSortComparator()
            }
            sortedList = sortedList.sortedWith(comparator)
        }
        // The adapter receives a new ArrayList, not a list it already holds.
        val sortedData = ArrayList<HideFile>()
        sortedData.addAll(sortedList)
        adapter?.setData(sortedData)
    }

    private var isFirst = true
    /**
     * "share_tag" only redraws the rows and resets the select icon when nothing is selected. Any
     * other tag, null included, reloads the files and leaves selection mode.
     */
    override fun updateUi(tag: String?) {
        Logger.log(TAG, "updateUi" + tag)
        if ("share_tag" == tag) {
            if (adapter?.selectItemInfoList.isNullOrEmpty()) {
                mMainMenu?.findItem(R.id.action_select)?.setIcon(R.drawable.icon_select_all)
            }
            adapter?.notifyDataSetChanged()
        } else {
            presenter.onFileAction(folderPath, actionType, true)
            if (adapter?.isSingleChoice == true) {
                presenter.handleTitleBottomUi(
                    adapter,
                    webBottomView,
                    intent,
                    findViewById(R.id.toolbar),
                    measuredHeight,
                    findViewById(R.id.multiple_actions),
                    intent.getStringExtra(OPERATION_IMAGE_HIDE_CODE)?.contains("recycle") == true
                )
            }
            invalidateOptionsMenu()
        }
    }

    /**
     * Requests 10011 and 10012 follow two paths: if any permission was denied, the tip dialog
     * opens; if all were granted, they go on to the media or album request. Request 10010 only
     * handles the denial case.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 10010) {
            if (checkPermission(grantResults)) {
                RequestPermissionsUtils.openPermissionTipDialogAfterPermissionDeny(this@OperationImageHideActivity)
            }
        } else if (requestCode == 10011) {
            if (checkPermission(grantResults)) {
                RequestPermissionsUtils.openPermissionTipDialogAfterPermissionDeny(this@OperationImageHideActivity)
            } else {
                requestMediaPermission(this@OperationImageHideActivity)
            }
        } else if (requestCode == 10012) {
            if (checkPermission(grantResults)) {
                RequestPermissionsUtils.openPermissionTipDialogAfterPermissionDeny(this@OperationImageHideActivity)
            } else {
                requestAlbumPermission(this@OperationImageHideActivity)
            }
        }
    }

    // 有任一权限未授予时返回true
    private fun checkPermission(grantResults: IntArray): Boolean {
        return grantResults.any { it != PackageManager.PERMISSION_GRANTED }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result changes nothing.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            PREVIEW_CODE -> updateUi(null)
            // Requests 104 and 105 pass this screen's own display-name extra, not the returned
            // data, to the presenter.
            104 -> presenter.hideImageFile(
                intent?.getStringExtra(OPERATION_IMAGE_NAME_HIDE_CODE)
            )

            105 -> presenter.hideVideoFile(
                intent?.getStringExtra(OPERATION_IMAGE_NAME_HIDE_CODE)
            )

            // Request 106 gives the returned data to the reminder dialog and then reloads the
            // list.
            106 -> {
                presenter.showReminderDialog(
                    data,
                    intent.getStringExtra(OPERATION_IMAGE_NAME_HIDE_CODE) ?: ""
                )
                updateUi(null)
            }
            else -> {}
        }
    }

    /**
     * Sync events in progress update the matching row's cloud status and switch the menu icon to
     * the syncing state; the recycle bin ignores them.
     */
    override fun onStart(entity: CloudEntity?) {
        //如果是回收站直接返回
        if (TextUtils.equals(actionType, "action_recycle")) {
            return
        }
        if (entity != null) {
            if (CloudEventUtils.isSyncType(entity.event)) {
                adapter?.refreshCloudStatus(entity)
                mMainMenu?.findItem(R.id.action_cloud_state)?.setIcon(R.drawable.ic_sync_sync_state)
                updateTitleCloudStatus(mMainMenu?.findItem(R.id.action_cloud_state), actionType)
            }
        }
    }

    override fun onComplete(entity: CloudEntity?) {
        //如果是回收站直接返回
        if (TextUtils.equals(actionType, "action_recycle")) {
            return
        }
        // A full backup is started here only when the event code is 4, the screen is not paused
        // and no local backup exists.
        if (entity != null && entity.event == 4 && !isPaused
            && !CloudSyncManager.hasLocalBackup()
        ) {
            //自动上传完成后没有本地备份则同时触发本地备份
            CloudSyncManager.runFullBackup(false, null)
        }
        // Each sync-type event updates the row's status and the menu title icon to the final
        // state.
        if (entity != null && CloudEventUtils.isSyncType(entity.event)) {
            adapter?.refreshCloudStatus(entity)
            updateTitleCloudStatus(mMainMenu?.findItem(R.id.action_cloud_state), actionType)
        }
    }

    override fun onError(errorCode: Int, entity: CloudEntity?, e: Exception?) {
        if (TextUtils.equals(actionType, "action_recycle")) {
            //如果是回收站直接返回
            return
        }
        // Failed sync events still update the row and menu, so a row never keeps showing an
        // unfinished sync.
        if (entity != null && CloudEventUtils.isSyncType(entity.event)) {
            adapter?.refreshCloudStatus(entity)
            updateTitleCloudStatus(mMainMenu?.findItem(R.id.action_cloud_state), actionType)
        }
    }

    /**
     * Each loaded scene triggers a show attempt; showPreviewFileNative stops a second ad from
     * showing.
     */
    override fun onLoaded(scene: String?) {
        Logger.log(TAG, "native ad for scene：" + scene + " loaded")
        showPreviewFileNative()
    }

    /**
     * Does nothing when the screen has no ad scene, an ad is already shown or the activity is
     * finishing. The container is made invisible during the attempt; a success makes it visible
     * and a failure removes it from the layout.
     */
    fun showPreviewFileNative() {
        acceptNativeScene?.let { scene ->
            if (mIsNativeAdShowing || isFinishing) {
                return
            }
            mNativeContainer?.setInvisible()
            // The return value marks an ad as showing before the callback arrives; onShowFailed
            // sets the flag back to false so a later onLoaded can try again.
            mIsNativeAdShowing = AdManager.getInstance().showNativeAdInView(
                this,
                scene,
                mNativeContainer as? ViewGroup,
                object : AdManager.AdShowCallback() {
                    override fun onShowFailed() {
                        mIsNativeAdShowing = false
                        Logger.log("AdMgr", "showImportFileNativeAd Failed")
                        mNativeContainer?.setGone()
                    }

                    override fun onShowSuccess() {
                        mNativeContainer?.setVisible()
                        Logger.log("AdMgr", "showImportFileNativeAd Success")
                    }
                }
            )
            // A synchronous false from showNativeAdInView collapses the container just as
            // onShowFailed does.
            if (!mIsNativeAdShowing) {
                mNativeContainer?.setGone()
            }
        }
    }
}
