/*
 * Shows the import screen as a header row, followed by the cached album list from AlbumDataManager
 * for the two album action types. On start it registers a local broadcast receiver. It then either
 * asks the presenter to load albums behind a progress dialog or fills the adapter from the cache.
 * Results arrive through loadAlbumDataSucceed or the loadSucceed broadcast. A RESULT_OK return
 * with code 0x6a finishes this screen with a hide count, and onDestroy empties the shared album
 * cache.
 */
package com.talrobex.privacy.ui.activity.importfile

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.talrobex.privacy.R
import com.talrobex.privacy.ads.AdConstants
import com.talrobex.privacy.ads.AdManager
import com.talrobex.privacy.base.BaseActivity
import com.talrobex.privacy.ext.setGone
import com.talrobex.privacy.ext.setVisible
import com.talrobex.privacy.model.LayoutElementModel
import com.talrobex.privacy.ui.adapter.importfile.ImportFileAdapter
import com.talrobex.privacy.ui.dialog.CommonProgressDialog
import com.talrobex.privacy.ui.widget.SafeLinearLayoutManager
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.work.contract.ImportFileContract
import com.talrobex.privacy.work.presenter.ImportFilePresenter

import kotlinx.android.synthetic.main.activity_import_file.*

class ImportFileActivity : BaseActivity<ImportFilePresenter>(), ImportFileContract.IView {

    // A missing extra yields an empty string instead of null, so the comparisons against
    // SpaceStorage.actionTypes never see null.
    private val actionType: String by lazy { intent.getStringExtra("actionType") ?: "" }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The dialog is always hidden, but the list is rebuilt only when the shared album list
            // has entries. An empty result leaves the screen unchanged.
            commonProgressDialog.dismiss()
            if (AlbumDataManager.listAlbum.isNotEmpty()) {
                loadAlbumDataSucceed()
            }
        }
    }

    private val commonProgressDialog: CommonProgressDialog by lazy {
        CommonProgressDialog(context, false)
    }

    var adapter: ImportFileAdapter? = null

    private fun initLocalBroadcast() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.talrobex.privacy.loadSucceed")
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)
    }

    private fun loadData() {
        if (actionType == SpaceStorage.actionTypes[0] || actionType == SpaceStorage.actionTypes[1]) {
            // A load starts only when the cache is empty and no load is running. If a load is
            // already in progress, the adapter is filled at once with just the header row. The
            // receiver can refresh it when a loadSucceed broadcast arrives.
            if (AlbumDataManager.listAlbum.isEmpty() && !AlbumDataManager.isLoadAlbumIng) {
                commonProgressDialog.show()
                presenter.loadAlbumData(actionType)
            } else {
                commonProgressDialog.dismiss()
                setAdapterData()
            }
        } else {
            setAdapterData()
        }
    }

    private fun setAdapterData() {
        val list = mutableListOf<Any>()
        // The header element, which opens the folder picker, always comes first, so the list
        // passed to the adapter is never empty.
        list.add(LayoutElementModel(enabled = false, actionType = actionType))
        if (actionType == SpaceStorage.actionTypes[0]
            || actionType == SpaceStorage.actionTypes[1]
        ) {
            list.addAll(AlbumDataManager.listAlbum)
        }
        adapter?.setData(list)

        // Because the header is always added, the empty layout shows only when getData returns
        // null or empty, which includes a null adapter.
        if (adapter?.getData().isNullOrEmpty()) {
            layoutEmpty.setVisible()
        } else {
            layoutEmpty.setGone()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_import_file
    }

    override fun createPresenter(): ImportFilePresenter {
        return ImportFilePresenter()
    }

    override fun initView() {
        initLocalBroadcast()
        adapter = ImportFileAdapter(actionType, intent.getStringExtra("currentSelectDirName"))
        recyclerView.layoutManager = SafeLinearLayoutManager(context)
        recyclerView.adapter = adapter
        initToolbar(R.string.add_file)
        loadData()
    }

    override fun loadAlbumDataSucceed() {
        commonProgressDialog.dismiss()
        setAdapterData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The code 0x6a is the same one start uses to launch this screen. The hide count is
        // forwarded to this screen's caller; a null result intent forwards null instead of a
        // count.
        if (resultCode == Activity.RESULT_OK && requestCode == 0x6a) {
            val intent = Intent()
            intent.putExtra("selectHideCount", data?.getIntExtra("selectHideCount", 0))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        // Clears the shared album cache so that the next instance's loadData starts a fresh load.
        // This is the only shared list cleared here.
        AlbumDataManager.listAlbum.clear()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (actionType == SpaceStorage.actionTypes[0]
            || actionType == SpaceStorage.actionTypes[1]
        ) {
            // Ads load only for the two album action types. Only the literal "action_photo" picks
            // the photo native scene; any other album type gets the video scene. The splash ad
            // below loads for every type.
            AdManager.getInstance().loadRewardAd(this)
            AdManager.getInstance().loadAdForScene(
                this, if (actionType == "action_photo") AdConstants.AdScene.sceneImportPhotoNative
                else AdConstants.AdScene.sceneImportVideoNative
            )
        }
        AdManager.getInstance().loadSplashAd(this)
    }

    companion object {
        fun start(
            activity: Activity,
            actionType: String,
            currentSelectDirName: String? = null,
        ) {
            val intent = Intent(activity, ImportFileActivity::class.java)
            intent.putExtra("actionType", actionType)
            intent.putExtra("currentSelectDirName", currentSelectDirName)
            activity.startActivityForResult(intent, 0x6a)
        }
    }
}
