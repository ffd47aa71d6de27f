/*
 * Shows a swipeable pager of HideFile items taken from the shared AlbumDataManager list, with a
 * page counter in the toolbar and a bottom action bar set up by PreviewPresenter. start() fills
 * the shared list and passes the index and action type; initView then builds one PreviewFragment
 * per item, opens the pager at the clamped index and keeps targetItemInfoList holding just the
 * item on screen. Rotation and updateUi set needRefreshData, which makes the exit paths in
 * confirmClick, finishWithoutAnim, onBackPressed and updateUi return RESULT_OK. When updateUi
 * removes the current item, the pager and bottom bar are rebuilt from the shorter list, or the
 * screen finishes once it is empty unless the tag is "unHideFileTag".
 */
package com.talrobex.privacy.ui.activity.operation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.ads.AdConstants
import com.talrobex.privacy.ads.AdManager
import com.talrobex.privacy.base.BaseActivity
import com.talrobex.privacy.base.BaseFragmentStateAdapter
import com.talrobex.privacy.base.BaseOnPageChangeListener
import com.talrobex.privacy.ext.setGone
import com.talrobex.privacy.ext.setVisible
import com.talrobex.privacy.ui.activity.importfile.AlbumDataManager
import com.talrobex.privacy.ui.activity.operation.fragment.PreviewFragment
import com.talrobex.privacy.util.album.AlbumHelper
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.work.contract.PreviewContract
import com.talrobex.privacy.work.presenter.PreviewPresenter

// 图片预览
class PreviewActivity : BaseActivity<PreviewPresenter>(), PreviewContract.IView, BaseUiView {

    /**
     * Set after a rotation or an updateUi call; when true, each exit path calls
     * setResult(RESULT_OK) before finishing.
     */
    private var needRefreshData = false

    // 上个页面state
    @Volatile
    var viewPagerIndexPre: Int = 0

    // 操作选择的item
    private val targetItemInfoList = mutableListOf<HideFile>()

    // 旋转角度的集合
    private var rotateAngleList = mutableListOf<Float>()

    /**
     * Empty when the extra is missing; only "action_video" is compared, so any other value takes
     * the image path.
     */
    private val actionType by lazy { intent.getStringExtra("actionType") ?: "" }

    /**
     * True while the toolbar and bottom bar are slid into view; toggled by updateTitleBottomUI.
     */
    private var isShowBottomView = true

    // 图片、视频的item集合
    private var itemList = mutableListOf<HideFile>()

    override fun getLayoutId(): Int = R.layout.activity_preview

    override fun createPresenter(): PreviewPresenter = PreviewPresenter()

    /**
     * Does nothing while items remain; it only closes the screen once the list is empty.
     */
    override fun confirmClick() {
        if (itemList.isEmpty()) {
            if (needRefreshData) setResult(RESULT_OK)
            finish()
        }
    }

    private fun finishWithoutAnim() {
        if (needRefreshData) setResult(RESULT_OK)
        finish()
        // Called after finish() so the closing transition runs with no animation; used when an
        // interstitial ad was shown.
        overridePendingTransition(0, 0)
    }

    /**
     * Builds new fragment instances on every call, each receiving its item under
     * "preview_fragment_file_code", so a rebuild after a removal gets fresh pages.
     */
    private fun getFragments(list: List<HideFile>): List<PreviewFragment> = list.map {
        (Fragment.instantiate(this, PreviewFragment::class.java.name) as PreviewFragment).apply {
            val bundle = Bundle().apply {
                putSerializable("preview_fragment_file_code", it)
            }
            arguments = bundle
        }
    }

    // 底部状态栏
    private fun initBottomView(itemList: List<HideFile>, fragments: List<PreviewFragment>) {
        // Videos hide the rotate button; images get a rotate listener instead.
        if (actionType == "action_video") {
            StatisticsReporter.getInstance().sendStatistic("space_tools", "preview_video_show", false)
            findViewById<View>(R.id.webBottomView).findViewById<LinearLayout>(R.id.layoutRotate).setGone()
        } else {
            StatisticsReporter.getInstance().sendStatistic("space_tools", "preview_img_show", false)
            findViewById<View>(R.id.webBottomView).findViewById<LinearLayout>(R.id.layoutRotate).setOnClickListener {
                // Indexes the fragment list captured when this listener was set; updateUi calls
                // initBottomView again so the listener tracks the rebuilt list.
                val curFragment = fragments[findViewById<ViewPager>(R.id.viewPager).currentItem]
                // If the page's view is not created yet, nothing rotates and needRefreshData stays
                // unchanged.
                curFragment.view?.findViewById<View>(R.id.imageViewImage)?.let {
                    presenter.rotateImage(it, findViewById<ViewPager>(R.id.viewPager).currentItem, itemList)
                    needRefreshData = true
                }
            }
        }
        presenter.initBottomView(findViewById(R.id.webBottomView), actionType, targetItemInfoList, AlbumHelper.AlbumFolderHelper.hideInfoDao, this)
    }

    private fun initData(itemList: MutableList<HideFile>) {
        val fragments = getFragments(itemList)
        // start() rejects negative indexes, but the index may still be past the end. It is then
        // clamped to the last item.
        intent.getIntExtra(PREVIEW_INDEX_CODE, 0).coerceAtMost(maxOf(itemList.size - 1, 0)).let {
            viewPagerIndexPre = it
            // The counter is 1-based: clamped index 2 of 3 items reads "3 / 3".
            initToolbar("${it + 1} / ${itemList.size}", R.drawable.na_back_white)
            // 初始化viewPage
            initViewPage(fragments, it)
            this.itemList = itemList
            // A negative index from the intent fails the first test and selects the last item; an
            // empty list selects nothing.
            when {
                it in 0 until itemList.size -> updateSelectItemList(itemList[it])
                itemList.isNotEmpty() -> updateSelectItemList(itemList[itemList.size - 1])
                else -> {
                }
            }
            // 底部状态栏
            initBottomView(itemList, fragments)
        }
    }

    private fun initViewPage(list: List<PreviewFragment>, index: Int) {
        findViewById<ViewPager>(R.id.viewPager).apply {
            // A new adapter on each call replaces the old one, which is how updateUi rebuilds the
            // pages.
            adapter = BaseFragmentStateAdapter(supportFragmentManager, list)
            currentItem = index
        }
    }

    // viewpage滑动监听
    private fun initViewPageListener() {
        // Added once in initView, after the starting page is set, so that first page never reaches
        // onPageSelected; this is why initData selects its item directly.
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : BaseOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                initToolbar("${position + 1} / ${itemList.size}", R.drawable.na_back_white)
                // Rotate visibility is reapplied on every page change because it depends only on
                // actionType.
                if (actionType != "action_video") findViewById<View>(R.id.webBottomView).findViewById<LinearLayout>(R.id.layoutRotate).setVisible()
                else findViewById<View>(R.id.webBottomView).findViewById<LinearLayout>(R.id.layoutRotate).setGone()
                updateSelectItemList(itemList[position])
                if (viewPagerIndexPre != position && (viewPagerIndexPre in 0 until itemList.size)) {
                    viewPagerIndexPre = position
                }
            }
        })
    }

    /**
     * Both branches leave exactly one element, the given file.
     */
    private fun updateSelectItemList(file: HideFile) {
        targetItemInfoList.run {
            if (isEmpty()) {
                add(file)
            } else {
                clear()
                add(file)
            }
        }
    }

    override fun initView() {
        // Data must be set up before the listener is attached; see initViewPageListener.
        initData((AlbumDataManager.listItem))
        initViewPageListener()
    }

    companion object {
        const val PREVIEW_CODE = "PreviewCode"
        const val PREVIEW_INDEX_CODE = "PreviewIndexCode"
        /**
         * Does nothing for an empty list, a negative index or a non-Activity context. It replaces
         * the shared list's contents, and results return under request code
         * OperationImageHideActivity.PREVIEW_CODE.
         */
        fun start(context: Context, actionType: String, itemInfo: ArrayList<HideFile>, index: Int) {
            if (itemInfo.isNotEmpty() && index >= 0) {
                val intent = Intent(context, PreviewActivity::class.java)
                // The shared list is replaced before launch because the new screen reads it in
                // initView.
                AlbumDataManager.listItem.clear()
                AlbumDataManager.listItem.addAll(itemInfo)
                intent.putExtra(PREVIEW_INDEX_CODE, index)
                intent.putExtra("actionType", actionType)
                (context as? Activity)?.startActivityForResult(intent, OperationImageHideActivity.PREVIEW_CODE)
            }
        }
    }

    override fun onBackPressed() {
        StatisticsReporter.getInstance().sendStatistic("space", "preview_back_click", false)
        // When the ad reports it was shown, the screen closes without animation instead of taking
        // the default back behaviour.
        if (AdManager.getInstance().showInsertAd(this, AdConstants.AdScene.scenePreviewPhotosInsert)) {
            finishWithoutAnim()
            return
        }
        // The result must be set before super.onBackPressed finishes the activity.
        if (needRefreshData) setResult(RESULT_OK)
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        AdManager.getInstance().loadSplashAd(this)
    }

    // 控制状态栏显示与隐藏
    fun updateTitleBottomUI(forceHiddenUI: Boolean = false) {
        if (isShowBottomView || forceHiddenUI) {
            isShowBottomView = false
            findViewById<View>(R.id.webBottomView).animate().translationY(findViewById<View>(R.id.webBottomView).measuredHeight.toFloat()).setDuration(300)
            findViewById<Toolbar>(R.id.toolbar).animate().translationY(-(findViewById<Toolbar>(R.id.toolbar).measuredHeight.toFloat())).setDuration(300)
        } else {
            isShowBottomView = true
            findViewById<View>(R.id.webBottomView).animate().translationY(0f).setDuration(300)
            findViewById<Toolbar>(R.id.toolbar).animate().translationY(0f).setDuration(300)
        }
    }

    override fun updateUi(tag: String?) {
        needRefreshData = true
        // Requires a non-empty itemList, since removeAt on the pager's current index throws
        // otherwise.
        val position = findViewById<ViewPager>(R.id.viewPager).currentItem
        itemList.removeAt(position)
        if (itemList.isNotEmpty()) {
            val fragments = getFragments(itemList)
            // Keeps the same slot when possible: with 3 items, removing position 0 stays at 0 (the
            // former second item), while removing position 2 moves to 1.
            val index = if (position in 0 until itemList.size) position else itemList.size - 1
            viewPagerIndexPre = index
            // Rebuilt so the rotate listener uses the new fragment list.
            initBottomView(itemList, fragments)
            updateSelectItemList(itemList[index])
            // fragments.size equals itemList.size here, since there is one fragment per item.
            initToolbar("${index + 1} / ${fragments.size}", R.drawable.na_back_white)
            initViewPage(fragments, index)
        } else {
            if (needRefreshData) setResult(RESULT_OK)
            // With "unHideFileTag" the screen stays open even though the list is empty.
            if (tag != "unHideFileTag") {
                finish()
            }
        }
    }
}
