/*
 * Shows the result of a finished clean, boost or private-message flow from a
 * CleanResultHeaderModel passed in the intent, under a list of recommendation rows with an
 * optional native ad on top. initView reads the model, starts the header animation and registers
 * the ad and home-key listeners. When the header animation ends, onHeaderAnimationEnd binds the
 * adapter and slides the list in. When an ad load reaches onLoaded, refreshNativeAd posts
 * showNativeAd, which inserts one ad row at index 0 of the list the adapter shares. A back press
 * may show an interstitial instead of closing, guided by two flags, and most user actions send a
 * statistics event.
 */
package com.talrobex.privacy.ui.activity.clean;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ads.AdConstants;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.application.AppStateHolder;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.ui.adapter.clean.CommonClearResultAdapter;
import com.talrobex.privacy.ui.animation.CenterLayoutAnimator;
import com.talrobex.privacy.ui.widget.clean.BaseAnimationListener;
import com.talrobex.privacy.ui.widget.clean.CleanResultView;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.browser.EventDispatcher;
import com.talrobex.privacy.work.clean.result.CleanResultContract;
import com.talrobex.privacy.work.listener.ResultClickListener;
import com.talrobex.privacy.work.model.clean.AdItemModel;
import com.talrobex.privacy.work.model.clean.BaseCleanResultItemModel;
import com.talrobex.privacy.work.model.clean.CleanResultHeaderModel;
import com.talrobex.privacy.work.model.clean.CleanResultWrapper;
import com.talrobex.privacy.work.model.clean.FunctionRecommendItemModel;
import com.talrobex.privacy.work.presenter.clean.CleanResultPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Result page shown after a clean, boost or private-message flow. The header model type picks the
 * ad scenes and statistics: type 1 (TRASH_CLEAR_TYPE) maps to clean, type 2 (MEMORY_CLEAR_TYPE) to
 * boost ("quick") and type 3 (PRIVATE_MSG_CLEAN_ALL_TYPE) to the message box ("private_msg").
 */
public class ClearResultActivity extends BaseActivity<CleanResultPresenter> implements CleanResultContract.CleanResultView2, ResultClickListener, CenterLayoutAnimator.HeaderAnimationListener, AdManager.AdEventListener, AdManager.AdInteractionListener {

    /**
     * Origin values passed to FunctionRecommendItemModel.createIntent by onResultViewClick, one
     * for each header type.
     */
    public static final String FROM_CLEAN_RESULT_PAGE = "from_clean_result_page";
    public static final String FROM_BOOST_RESULT_PAGE = "from_boost_result_page";

    public static final String  FROM_PRIVACY_RESULT_PAGE="from_private_msg_result_page";
    private static final String TAG = ClearResultActivity.class.getSimpleName();

    /**
     * Intent extra key of the Parcelable header model, read by initView and onNewIntent.
     */
    protected static final String KEY_HEADER_MODEL = "key_header_model";
    private RelativeLayout mCleanResultLayout;
    private ImageView mIvResultOk;
    protected TextView mTvResult;
    private CleanResultView mResultListView;
    private CommonClearResultAdapter mAdapter;
    private CleanResultHeaderModel mHeaderModel;
    /**
     * The same list instance is handed to the adapter, so later addAll and add(0, ...) calls
     * change what the adapter shows without building a new adapter.
     */
    private final List<CleanResultWrapper<? extends BaseCleanResultItemModel>> mCleanResultModels = new ArrayList<>();
    private CenterLayoutAnimator mAnimHelper;
    /**
     * Read from the intent extra show_privacy_insert_ad_success, and only for the private-message
     * type. While it is false, a back press tries the private-message interstitial first.
     */
    private boolean isPrivacyInsertShowSuccess =false;
    /**
     * Holds the result of the latest tryShowInsertAd call. Once it is true, the next back press
     * closes the page instead of trying another interstitial.
     */
    private boolean isFirstShowOnce = false;
    private EventDispatcher.HomeKeyListener mHomeKeyObserver;

    /**
     * Opts out of startWithAppLock; initView also dismisses any lock through AppLockManager.
     */
    @Override
    protected boolean startWithAppLock() {
        return false;
    }

    public static Intent createIntent(Context context, CleanResultHeaderModel headerModel) {
        return createIntent(context, headerModel, null);
    }

    /**
     * The from extra is added only for a non-empty value, so both null and empty are left out.
     */
    public static Intent createIntent(Context context, CleanResultHeaderModel headerModel, String from) {
        Intent intent = new Intent(context, ClearResultActivity.class);
        intent.putExtra(KEY_HEADER_MODEL, headerModel);
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        return intent;
    }

    public static void start(Context context, CleanResultHeaderModel headerModel) {
        context.startActivity(createIntent(context, headerModel));
    }


    public static void start(Context context, CleanResultHeaderModel headerModel, String from) {
        context.startActivity(createIntent(context, headerModel,from));
    }

    /**
     * Only the trash and memory types request an interstitial, and for any other type
     * isFirstShowOnce keeps its previous value. This runs once, posted from initView, and again
     * from onBackPressed.
     */
    private void tryShowInsertAd(CleanResultHeaderModel headerModel) {
        final int type = headerModel.type;
        if (type == CleanResultView.TRASH_CLEAR_TYPE) {
            isFirstShowOnce = AdManager.getInstance().showInsertAd(this, AdConstants.AdScene.sceneCleanResultInsert);
        } else if(type == CleanResultView.MEMORY_CLEAR_TYPE)
            isFirstShowOnce = AdManager.getInstance().showInsertAd(this, AdConstants.AdScene.sceneBoostResultInsert);
    }

    /**
     * 获取当前场景对应的广告场景
     */
    protected String getAdScene() {
        // Uses the same mapping as getNativeAdScene. This scene keys the load listener and the ad
        // destroyed in onDestroy, and an unmapped type yields an empty string.
        if (mHeaderModel.type == CleanResultView.MEMORY_CLEAR_TYPE) {
            return AdConstants.AdScene.sceneBoostResultNative;
        } else if(mHeaderModel.type == CleanResultView.PRIVATE_MSG_CLEAN_ALL_TYPE){
            return AdConstants.AdScene.sceneMsgBoxNative;
        }else if (mHeaderModel.type == CleanResultView.TRASH_CLEAR_TYPE) {
            return AdConstants.AdScene.sceneCleanResultNative;
        }
        return "";
    }
    /**
     * The private-message type is not mapped and falls through to the empty string. Its
     * interstitial is requested in onBackPressed with scenePrivateMessageEnterInsert.
     */
    protected String getInsertAdScene() {
        if (mHeaderModel.type == CleanResultView.MEMORY_CLEAR_TYPE) {
            return AdConstants.AdScene.sceneBoostResultInsert;
        } else if (mHeaderModel.type == CleanResultView.TRASH_CLEAR_TYPE) {
            return AdConstants.AdScene.sceneCleanResultInsert;
        }
        return "";
    }

    protected String getNativeAdScene() {
        if (mHeaderModel.type == CleanResultView.MEMORY_CLEAR_TYPE) {
            return AdConstants.AdScene.sceneBoostResultNative;
        }else if (mHeaderModel.type == CleanResultView.TRASH_CLEAR_TYPE) {
            return AdConstants.AdScene.sceneCleanResultNative;
        }else if(mHeaderModel.type == CleanResultView.PRIVATE_MSG_CLEAN_ALL_TYPE){
            return AdConstants.AdScene.sceneMsgBoxNative;
        }
        return "";
    }

    @Override
    public int getResultType() {
        return mHeaderModel.type;
    }

    @Override
    protected CleanResultPresenter createPresenter() {
        return new CleanResultPresenter();
    }

    /**
     * The third statistics value tells whether the list has rows: Null when it is empty, otherwise
     * clean_show for boost and quick_show for clean. Example: a boost result with two rows sends
     * quick, quick_result_show, clean_show. Private-message results send nothing here, and the
     * list may already hold the ad row if showNativeAd ran before the header animation ended.
     */
    @Override
    public void initCleanResultView() {
        mCleanResultLayout.setClipChildren(true);
        if (CollectionUtils.isEmpty(mCleanResultModels)) {
            if(mHeaderModel.type == CleanResultView.MEMORY_CLEAR_TYPE){
                StatisticsReporter.getInstance().sendStatisticWithExtra("quick",  "quick_result_show", "Null", false);

            }else if(mHeaderModel.type == CleanResultView.TRASH_CLEAR_TYPE){
                StatisticsReporter.getInstance().sendStatisticWithExtra("clean",  "clean_result_show", "Null", false);
            }

        } else {
            if(mHeaderModel.type == CleanResultView.MEMORY_CLEAR_TYPE){
                StatisticsReporter.getInstance().sendStatisticWithExtra("quick",  "quick_result_show", "clean_show", false);

            }else if(mHeaderModel.type == CleanResultView.TRASH_CLEAR_TYPE){
                StatisticsReporter.getInstance().sendStatisticWithExtra("clean",  "clean_result_show", "quick_show", false);
            }

        }
        // The adapter is attached here at the end of the header animation, and showNativeAd
        // attaches it again when it adds an ad row.
        mResultListView.setAdapter(mAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clean_result;
    }

    @Override
    protected void initView() {
        // Two zero animation resources turn off the window transition into this page.
        overridePendingTransition(0,0);
        CleanResultHeaderModel headerModel =(CleanResultHeaderModel) getIntent().getParcelableExtra(KEY_HEADER_MODEL);
        mHeaderModel=headerModel;
        // Without a header model the page closes at once and mHeaderModel stays null. onDestroy
        // checks for that before undoing registrations that never happened.
        if (headerModel == null) {
            Logger.info(TAG, "headerModel is null");
            finish();
            return;
        }
        initToolbar(getString(headerModel.titleRes));
        mCleanResultLayout = (RelativeLayout) findViewById(R.id.layout_clean_result);
        mIvResultOk = (ImageView) findViewById(R.id.iv_ok);
        mTvResult = (TextView) findViewById(R.id.tv_result);
        mResultListView = (CleanResultView) findViewById(R.id.result_list);
        mTvResult.setText(mHeaderModel.title);
        Logger.info(TAG, "onScreenInit");

        // 播放 header 动画
        mAnimHelper = new CenterLayoutAnimator(this, this);
        // Animates the check icon and title with an offset of minus 50 dp in pixels. This activity
        // is also passed as the HeaderAnimationListener, whose onHeaderAnimationEnd binds and
        // shows the list.
        mAnimHelper.startCenterLayoutAnimation(mIvResultOk, mTvResult, -DensityUtils.dpToPx(this, 50));
        // Posted to the layout's queue, so the interstitial request runs after initView has
        // returned rather than inside it.
        mCleanResultLayout.post(new Runnable() {
            @Override
            public void run() {
                tryShowInsertAd(mHeaderModel);
            }
        });


        AppLockManager.getInstance().dismissLock(getApplicationContext());
        // Registers this activity as the load listener for the scene, and its onLoaded refreshes
        // the native ad row; onDestroy removes it.
        AdManager.getInstance().addLoadListener(getAdScene(), this);
        AppStateHolder.setCleanHeaderModel(mHeaderModel);
        // The observer reacts only to the homekey reason. It reports boost results as quick and
        // every other type, private-message included, as clean.
        if (mHomeKeyObserver == null) {
            mHomeKeyObserver = new EventDispatcher.HomeKeyListener() {
                @Override
                protected void onEvent(String reason) {
                    if (TextUtils.equals("homekey", reason)) {
                        if (mHeaderModel == null)
                            return;
                        if(mHeaderModel.type == CleanResultView.MEMORY_CLEAR_TYPE){
                            StatisticsReporter.getInstance().sendStatisticWithExtra("quick",  "quick_result_click", "home", false);
                        } else {
                            StatisticsReporter.getInstance().sendStatisticWithExtra("clean",  "clean_result_click", "home", false);
                        }

                    }
                }
            };
        }
        // The adapter is built before the items are loaded, and it still sees them because it
        // holds the same list.
        mAdapter = new CommonClearResultAdapter(mCleanResultModels, this, this,getResultType());
        mCleanResultModels.addAll(presenter.loadItems(getResultType(), false));
        // Registered once per create and removed in onDestroy.
        EventDispatcher.getInstance().addObserver(mHomeKeyObserver);
        //判断隐私保险箱是否进行插屏广告预加载成功-
        if (mHeaderModel.type == CleanResultView.PRIVATE_MSG_CLEAN_ALL_TYPE) {
            Intent intent = getIntent();
            isPrivacyInsertShowSuccess = intent.getBooleanExtra("show_privacy_insert_ad_success", false);
        }
        // Ad clicks for the native scene arrive at onAdClick; onDestroy removes this listener.
        AdManager.getInstance().addInteractionListener(getNativeAdScene(), this);

        // This show event carries mFrom and is separate from the row-count event sent later by
        // initCleanResultView. The private-message type sends none.
        if (mHeaderModel.type  == CleanResultView.TRASH_CLEAR_TYPE) {

            StatisticsReporter.getInstance().sendStatisticWithExtra("clean",  "clean_result_show", mFrom, false);

        } else if (mHeaderModel.type == CleanResultView.MEMORY_CLEAR_TYPE) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("quick",  "quick_result_show", mFrom, false);
        }

    }

    @Override
    public void onAdClick(String scene) {
        // Only private-message results report ad clicks.
        if (mHeaderModel.type == CleanResultView.PRIVATE_MSG_CLEAN_ALL_TYPE) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("private_msg", "result_page_click", "ad_click", false);
        }

    }

    @Override
    public void onAdDismiss(String scene) {
    }

    @Override
    public void onBackPressed() {

        // Statistics go out first, whether or not the page then closes. A private-message page
        // without a preloaded interstitial tries the private-message interstitial and stays open
        // if it shows. Otherwise, if no insert ad has shown yet, tryShowInsertAd runs once more
        // and the page stays open only if that succeeds. In every other case the page closes.
        if (mHeaderModel.type == CleanResultView.MEMORY_CLEAR_TYPE) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("quick",  "quick_result_click", "back", false);
        } else if (mHeaderModel.type == CleanResultView.PRIVATE_MSG_CLEAN_ALL_TYPE) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("private_msg", "result_page_back", mFrom, false);
        } else {
            StatisticsReporter.getInstance().sendStatisticWithExtra("clean",  "clean_result_click", "back", false);

        }
        //首次广告回退，通知隐私保险箱触发插屏广告展示
        if (mHeaderModel.type == CleanResultView.PRIVATE_MSG_CLEAN_ALL_TYPE && !isPrivacyInsertShowSuccess) {
            boolean res = AdManager.getInstance().showInsertAd(this, AdConstants.AdScene.scenePrivateMessageEnterInsert);
            if (res) {
                StatisticsReporter.getInstance().sendStatistic("private_msg", "show_back_ad", false);
            } else {
                //重置onBackPressed执行父类方法，关闭Activity
                super.onBackPressed();
            }
        } else if (!isFirstShowOnce) {
            // Example: a clean result whose first interstitial did not show reaches this call. If
            // the ad shows now, the page stays open, and the next back press closes it because
            // isFirstShowOnce is then true. A private-message page with the preload flag set also
            // lands here, but tryShowInsertAd does nothing for that type, so the page closes.
            tryShowInsertAd(mHeaderModel);
            if (isFirstShowOnce) {
                if (mHeaderModel.type == CleanResultView.TRASH_CLEAR_TYPE) {
                    StatisticsReporter.getInstance().sendStatistic("clean", "show_back_ad", false);
                } else if (mHeaderModel.type == CleanResultView.MEMORY_CLEAR_TYPE) {
                    StatisticsReporter.getInstance().sendStatistic("quick", "show_back_ad", false);
                }
            } else {
                super.onBackPressed();
            }
        } else {
            //重置onBackPressed执行父类方法，关闭Activity
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHeaderModel == null) {
            return;
        }
        // Reached only when initView had a header model. The same scenes used to register are used
        // to unregister, and the scene's ad is destroyed.
        AdManager.getInstance().removeLoadListener(getAdScene(), this);
        AdManager.getInstance().destroyAdByScene(getAdScene());
        // mAnimHelper is set whenever mHeaderModel is, so the null check above covers it too.
        mAnimHelper.cancelAnimations();
        if(mHomeKeyObserver != null){
            EventDispatcher.getInstance().deleteObserver(mHomeKeyObserver);
            mHomeKeyObserver=null;
        }
        AdManager.getInstance().removeInteractionListener(getNativeAdScene(), this);
    }

    @Override
    public void onHeaderAnimationEnd() {
        Logger.info(TAG, "onHeaderAnimationEnd");
        // Binding waits for the header animation, and then the list slides in.
        initCleanResultView();
        showCleanResultView();
    }

    @Override
    public void onLoaded(String adName) {
        refreshNativeAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CleanResultHeaderModel headerModel = intent.getParcelableExtra(KEY_HEADER_MODEL);
        // If either model is missing nothing happens. A new intent with the same type is ignored,
        // and a different type starts this page again through start with the new model.
        if (headerModel != null && mHeaderModel != null) {
            if (headerModel.type == mHeaderModel.type) {
                return;
            }
            start(this, headerModel);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the clickHistory entry that showNativeAd adds, but only when the page is really
        // closing, not on an ordinary pause.
        if(isFinishing()){
            AdManager.getInstance().clickHistory.remove(getNativeAdScene());
        }
    }

    @Override
    public void onResultItemClick(CleanResultWrapper viewModel, String from) {
        if (viewModel == null) {
            return;
        }
        if (viewModel.item == null) {
        }
    }

    @Override
    public void onResultViewClick(View view, CleanResultWrapper wrapper, int position) {
        if (wrapper == null) return;
        BaseCleanResultItemModel model = wrapper.item;
        if (model == null) return;

        // Only function-recommendation rows open another screen, with the origin chosen from the
        // header type. An unmapped type leaves the intent null, so nothing starts.
        if (model instanceof FunctionRecommendItemModel) {
            FunctionRecommendItemModel recommendModel = (FunctionRecommendItemModel) model;
            Intent intent = null;
            if (mHeaderModel.type == CleanResultView.PRIVATE_MSG_CLEAN_ALL_TYPE) {
                intent = recommendModel.createIntent(this, recommendModel.type, FROM_PRIVACY_RESULT_PAGE);
                // Function id TYPE_TRASH is reported as clean_click; every other id is reported as
                // boost_click.
                if(recommendModel.type==BaseCleanResultItemModel.TYPE_TRASH){
                    StatisticsReporter.getInstance().sendStatisticWithExtra("private_msg", "result_page_click", "clean_click", false);
                }else{
                    StatisticsReporter.getInstance().sendStatisticWithExtra("private_msg", "result_page_click", "boost_click", false);
                }

            } else if (mHeaderModel.type == CleanResultView.TRASH_CLEAR_TYPE) {
                intent = recommendModel.createIntent(this, recommendModel.type, FROM_CLEAN_RESULT_PAGE);
            } else if (mHeaderModel.type == CleanResultView.MEMORY_CLEAR_TYPE) {
                intent = recommendModel.createIntent(this, recommendModel.type, FROM_BOOST_RESULT_PAGE);
            }
            if (intent != null) {

                startActivity(intent);
            }
        }

        // This statistic is sent for any clicked row, recommendation or not, as long as the
        // wrapper and its item are non-null.
        if (mHeaderModel.type == CleanResultView.MEMORY_CLEAR_TYPE) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("quick",  "quick_result_click", "click_clean", false);

        } else if (mHeaderModel.type == CleanResultView.TRASH_CLEAR_TYPE) {

            StatisticsReporter.getInstance().sendStatisticWithExtra("clean",  "clean_result_click", "click_quick", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both ads are requested on every resume for the scenes of the current header type. For
        // the private-message type the insert scene passed is the empty string.
        AdManager.getInstance().loadInterstitialAd(this, getInsertAdScene());
        AdManager.getInstance().loadNativeAd(this, getNativeAdScene());
    }

    protected void refreshNativeAd() {
        // Skipped while closing, before the adapter exists, or while the adapter already reports
        // an ad. The insertion itself is posted to the list view's queue.
        if (isFinishing())
            return;
        if (mAdapter != null && !mAdapter.isAdShowing()) {
            mResultListView.post(this::showNativeAd);
            Logger.info("AdMgr", "ClearResultActivity -> refresh Native Ad");
        }
    }

    @Override
    public void showCleanResultView() {
        // Slides the list in with the arguments 300 and 100 dp in pixels, then calls the
        // afterAnimEnd hook.
        mResultListView.showWithTranslationAnim(300, DensityUtils.dpToPx(this, 100), new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.info(TAG, "showCleanResultView animEnd");
                afterAnimEnd();
            }
        });
    }

    /**
     * Empty hook for subclasses, run when the list's entry animation ends.
     */
    protected void afterAnimEnd() {
    }

    protected void showNativeAd() {
        if (isFinishing())
            return;
        String adScene = getAdScene();
        boolean isRecommendAdded = false;
        // Keeps the list to at most one ad row: the scan stops at the first AdItemModel, and then
        // nothing is added.
        for (final CleanResultWrapper model : mCleanResultModels) {
            if (model.item instanceof AdItemModel) {
                // 列表中已经添加了 广告
                isRecommendAdded = true;
                break;
            }
        }

        if (!isRecommendAdded) {
            boolean show = AdManager.getInstance().showNativeAd(this, adScene);
            // A row is added only when AdManager reports the ad as shown. It goes in at index 0,
            // so it sits above the recommendations.
            if (show) {
                AdItemModel adItemModel = new AdItemModel(adScene);
                CleanResultWrapper wrapper = new CleanResultWrapper<AdItemModel>(1, adItemModel);
                mCleanResultModels.add(0, wrapper);

                if (mHeaderModel.type == CleanResultView.PRIVATE_MSG_CLEAN_ALL_TYPE) {
                    StatisticsReporter.getInstance().sendStatisticWithExtra("private_msg", "result_native", mFrom, false);

                }

                // Setting the adapter again makes the list rebind with the new first row.
                mResultListView.setAdapter(mAdapter);
                // The contains check stores the scene in clickHistory only once, and onPause
                // removes it when the page finishes.
                if (!AdManager.getInstance().clickHistory.contains(getNativeAdScene())) {
                    AdManager.getInstance().clickHistory.add(getNativeAdScene());
                }
            }
        }

    }

}
